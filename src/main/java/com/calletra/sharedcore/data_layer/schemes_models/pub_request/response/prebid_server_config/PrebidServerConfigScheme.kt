/*
 * Holds Prebid Server account, host, status endpoint and timeout settings decoded by
 * kotlinx.serialization; each field accepts an explicit JSON null.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config

import kotlinx.serialization.Serializable

@Serializable
data class PrebidServerConfigScheme(
    val accountId: String?,
    val host: String?,
    val customStatusEndPoint: String?,
    val serverTimeout: Int?
)
