/*
 * Pairs the list of tags with the list of categories.
 */
package com.velmelor.app.data.model

data class GetAllTopicsResponse(
    val tags: List<Tag>,
    val categories: List<Category>
)
