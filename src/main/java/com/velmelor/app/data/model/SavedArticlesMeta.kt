package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Meta (pagination / counts) for saved articles response.
 */
data class SavedArticlesMeta(
    val total: Int? = null,
    @SerializedName("per_page")
    val perPage: Int? = null,
    @SerializedName("current_page")
    val currentPage: Int? = null,
    @SerializedName("last_page")
    val lastPage: Int? = null,
    val offset: Int? = null,
    val from: Int? = null,
    val to: Int? = null,
    @SerializedName("has_more")
    val hasMore: Boolean? = null
)
