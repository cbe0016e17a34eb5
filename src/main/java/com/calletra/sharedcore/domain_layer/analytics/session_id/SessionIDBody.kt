/*
 * Serializable record of one analytics session, holding its identifiers and its start and end
 * times as plain strings.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import kotlinx.serialization.Serializable

@Serializable
data class SessionIDBody(
    val uuid: String,
    val sessionID: String,
    val sessionStart: String,
    val sessionEnd: String,
    val idfa: String
)
