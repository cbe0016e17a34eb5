/*
 * Pairs the receipt, term, product and editorial slug identifiers with a subscription flag and a
 * response message.
 */
package com.velmelor.app.data.model

data class ReceiptModel(
    val receiptId: String,
    val termId: String,
    val productId: String,
    val editorialSlug: String,
    val isSubscribe:Boolean,
    val responseMessage:String
)
