/*
 * Serializable app target settings: a store URL and a domain, each null when absent.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config

import kotlinx.serialization.Serializable

@Serializable
data class TargetConfigAppScheme(
    val storeUrl: String? = null,
    val domain: String? = null
)
