package com.velmelor.app.data.model

/**
 * Saved articles response. Contains message, data (list of saved articles), and meta (pagination).
 */
data class SavedArticlesResponse(
    val message: String,
    val data: List<SavedArticle>,
    val meta: SavedArticlesMeta? = null
)
