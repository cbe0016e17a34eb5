/*
 * Runs each injected publisher-response validator over a PublisherScheme and, if any returns a
 * failure, throws a single PublisherDataNotValid holding every failure message, one per line.
 */
package com.calletra.sharedcore.data_layer.repositories_impl

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.PublisherResponseValidator

internal class DataValidator(
    private val publisherResponseValidators: List<PublisherResponseValidator>,
) {
    @Throws(R89Error.PublisherDataNotValid::class)
    fun checkOrThrowPublisherData(
        data: PublisherScheme,
    ) {
        var errors = ""
        var isException = false

        // There is no early exit, so all validators run and their messages collect in list order.
        publisherResponseValidators.forEach { validator ->
            validator.checkResponseData(data).onFailure {
                errors += it.message + "\n"
                isException = true
            }
        }

        // An empty validator list never throws.
        if (isException) throw R89Error.PublisherDataNotValid(errors)
    }
}
