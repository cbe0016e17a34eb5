/*
 * Request body carrying a single push token, held in a mutable var.
 */
package com.velmelor.app.data.model

data class SetPushTokenRequest(
    var pushToken: String
)
