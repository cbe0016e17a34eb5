/*
 * Holds a subscription flag with nullable term and product ids.
 */
package com.velmelor.app.data.model

data class GetReceiptResponse(val isUserSubscribed: Boolean, val termId: String?, val productId: String?)
