/*
 * Pairs an editorial slug with an article id, which is a String here although SavedArticle uses a
 * Long id.
 */
package com.velmelor.app.data.model

data class SavedArticleRequest(
    val editorialSlug: String,
    val articleId: String
)
