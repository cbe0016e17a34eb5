/*
 * Contract for validators that each check one part of a publisher response and return success or a
 * failure.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme

internal interface PublisherResponseValidator {
    fun checkResponseData(data: PublisherScheme): Result<Unit>
}
