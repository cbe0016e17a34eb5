package com.velmelor.app.data.model

/**
 * Response model for newsletters API
 */
data class NewslettersResponse(
    val newsletters: List<Newsletter>
)
