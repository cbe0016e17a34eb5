/*
 * Checks that the publisher response carries target app config with a non-blank storeUrl and
 * domain, and fails on the first missing value in that order.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

class TargetConfigAppDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.targetConfigAppData == null) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data is null"))
        }

        // Only the first failing check is reported, so a response with both fields blank returns
        // only this message.
        if (data.targetConfigAppData.storeUrl.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data App Id is null or blank"))
        }

        if (data.targetConfigAppData.domain.isNullOrBlank()) {
            return Result.failure(R89Error.PublisherDataNotValid("Target Config App Data Domain is null or blank"))
        }

        return Result.success(Unit)
    }
}
