/*
 * Holds a purchase result: an optional message, empty by default, and a required subscription
 * flag.
 */
package com.velmelor.app.data.model

data class PurchaseResponse(
    val mesage:String?="",
    val isSubscribed:Boolean
)
