/*
 * Serializable generic wrapper that puts any payload of type T under a data field.
 */
package com.calletra.sharedcore.data_layer.schemes_models

import kotlinx.serialization.Serializable

@Serializable
data class GeneralDataScheme<T>(
    val data: T
)
