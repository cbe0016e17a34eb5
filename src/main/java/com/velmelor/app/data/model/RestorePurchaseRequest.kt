/*
 * Pairs a receipt id with an editorial slug; both are required, non-null strings.
 */
package com.velmelor.app.data.model

data class RestorePurchaseRequest(
    val receiptId: String,
    val editorialSlug: String
)
