/*
 * Refers to a related article only by its numeric Long id.
 */
package com.velmelor.app.data.model

data class RelatedArticle(
    val id: Long
)
