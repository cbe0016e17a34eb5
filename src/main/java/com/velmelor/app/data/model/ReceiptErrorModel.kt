/*
 * Pairs the receipt, term, product and editorial slug identifiers with an error text.
 */
package com.velmelor.app.data.model

data class ReceiptErrorModel(
    val receiptId: String,
    val termId: String,
    val productId: String,
    val editorialSlug: String,
    val error: String,
)
