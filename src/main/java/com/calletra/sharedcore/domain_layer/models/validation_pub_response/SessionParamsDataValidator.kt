/*
 * Checks that a publisher response has session params with an end timer duration, returning the
 * first missing value as a failure.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

internal class SessionParamsDataValidator : PublisherResponseValidator {
    override fun checkResponseData(data: PublisherScheme): Result<Unit> {
        if (data.sessionParamsV2 == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("SessionParams is null")
            )

        // Only presence is checked here, not the value of the duration.
        if (data.sessionParamsV2.sessionEndTimerDurationInSeconds == null)
            return Result.failure(
                R89Error.PublisherDataNotValid("SessionEndTimerDurationInSeconds is null")
            )

        return Result.success(Unit)
    }
}
