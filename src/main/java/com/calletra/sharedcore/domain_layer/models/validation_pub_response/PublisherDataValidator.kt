/*
 * Checks that a publisher response carries a publisher id, an app id and a name, stopping at the
 * first one that is null or blank.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class PublisherDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        // Blank includes strings of only whitespace, so "  " is rejected just like null or empty.
        if (data.publisherId.isNullOrBlank())
            return Result.failure(
                R89Error.PublisherDataNotValid("Publisher Id is null or blank")
            )

        if (data.appId.isNullOrBlank())
            return Result.failure(
                R89Error.PublisherDataNotValid("App Id is null or blank")
            )

        if (data.name.isNullOrBlank())
            return Result.failure(
                R89Error.PublisherDataNotValid("Name is null or blank")
            )


        return Result.success(Unit)
    }
}
