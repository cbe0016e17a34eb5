/*
 * Validates the consent management data of a publisher response and returns the first problem
 * found. The data and its library must be present, while the id and code id are demanded only when
 * the library is DEFAULT, so any other library type passes once it is non-null.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class CMPDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.cmpData == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("CMP Data is null")
            )

        if (data.cmpData.cmpLibrary == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("CMP Library is null")
            )

        // For example, a DEFAULT library with a cmpId but a blank cmpCodeId fails on the second
        // inner check.
        if (data.cmpData.cmpLibrary == SchemeCMPLibraryType.DEFAULT) {
            if (data.cmpData.cmpId == null)
                return Result.failure(
                    R89Error.PublisherDataNotValid("CmpId is null or blank")
                )

            if (data.cmpData.cmpCodeId.isNullOrBlank())
                return Result.failure(
                    R89Error.PublisherDataNotValid("CmpCodeId is null or blank")
                )
        }

        return Result.success(Unit)
    }
}
