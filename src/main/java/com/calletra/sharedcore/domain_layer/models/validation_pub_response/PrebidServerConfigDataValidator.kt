/*
 * Validates the Prebid Server configuration of a publisher response. It must exist and have a
 * non-blank account id, a non-blank host and a positive server timeout. Checks run in order, and
 * the first failing one is returned.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class PrebidServerConfigDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.prebidServerConfigData == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data is null")
            )

        if (data.prebidServerConfigData.accountId.isNullOrBlank())
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Account Id is null or blank")
            )

        if (data.prebidServerConfigData.host.isNullOrBlank())
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Host is null or blank")
            )

        // The null check must come before the comparison below, which relies on the smart cast to
        // a non-null timeout.
        if (data.prebidServerConfigData.serverTimeout == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Server Timeout is null")
            )

        // A timeout of 0 or any negative value is rejected, and any value above 0 passes.
        if (data.prebidServerConfigData.serverTimeout <= 0)
            return Result.failure(
                R89Error.PublisherDataNotValid("Prebid Server Config Data Server Timeout is less than or equal to 0")
            )



        return Result.success(Unit)
    }
}
