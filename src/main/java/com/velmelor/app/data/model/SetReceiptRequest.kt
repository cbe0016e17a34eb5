/*
 * Request body pairing receipt and product ids with a term id and editorial slug.
 */
package com.velmelor.app.data.model

data class SetReceiptRequest(
    val receiptId: String,
    val termId: String,
    val productId: String,
    val editorialSlug: String
)
