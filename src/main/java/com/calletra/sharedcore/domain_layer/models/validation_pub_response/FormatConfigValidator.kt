/*
 * Defines the per-format check used by AdUnitConfigDataValidator. isInValidConfig decides whether
 * an ad unit configuration is invalid, and getErrorMessage is then asked for the text to report.
 * Both receive the serialization library from the caller.
 */
package com.calletra.sharedcore.domain_layer.models.validation_pub_response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

internal interface FormatConfigValidator {
    fun getErrorMessage(
        adUnitConfigData: AdUnitConfigScheme,
        serializationLibrary: SerializationLibrary
    ): String

    fun isInValidConfig(
        adUnitConfigData: AdUnitConfigScheme,
        serializationLibrary: SerializationLibrary
    ): Boolean

    companion object {
        /**
         * Used for items without a format. It never reports invalid, so AdUnitConfigDataValidator
         * never asks it for its message.
         */
        val Default: FormatConfigValidator = object : FormatConfigValidator {
            override fun getErrorMessage(
                adUnitConfigData: AdUnitConfigScheme,
                serializationLibrary: SerializationLibrary
            ): String =
                "this is the default format validator, create a custom one for r89ConfigId: ${adUnitConfigData.r89configId} with format ${adUnitConfigData.formatTypeString}"


            override fun isInValidConfig(
                adUnitConfigData: AdUnitConfigScheme,
                serializationLibrary: SerializationLibrary
            ): Boolean = false

        }
    }
}
