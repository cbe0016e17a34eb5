/*
 * Immutable, serializable server connection settings; only the custom status endpoint may be null.
 */
package com.calletra.sharedcore.domain_layer.models.prebid_server

import kotlinx.serialization.Serializable

@Serializable data class PrebidServerConfigData(
  val accountId: String,
  val host: String,
  val customStatusEndPoint: String?,
  val serverTimeout: Int
)
