package com.velmelor.app.data.model

/**
 * Request model for fetching news feed with filters
 */
data class NewsFeedRequest(
    val edition: String? = null,
    val categories: String? = null,
    val tags: String? = null,
    val search: String? = null
)
