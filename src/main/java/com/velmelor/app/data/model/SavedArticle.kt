/*
 * Holds an article record read from JSON through Gson. Only id, slug and title are required; the
 * rest are nullable or have defaults. SerializedName maps snake_case keys such as wp_id onto the
 * camelCase properties.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class SavedArticle(
    val id: Long,
    @SerializedName("wp_id")
    val wpId: Long? = null,
    val slug: String,
    val title: String,
    val tag: String? = null,
    @SerializedName("tag_url")
    val tagUrl: String? = null,
    @SerializedName("article_intro")
    val articleIntro: String? = null,
    @SerializedName("featured_image")
    val featuredImage: String? = null,
    @SerializedName("web_url")
    val webUrl: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("editorial_slug")
    val editorialSlug: String? = null,
    @SerializedName("is_saved")
    val isSaved: Boolean = false
)
