package com.velmelor.app.data.model

/** Request body carrying topics and an editorial slug. */
data class SetTopicsRequest(
    val topics: List<Topic>,
    val editorialSlug: String
)
