/*
 * Holds comment paging state that Gson fills from snake_case JSON keys.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class CommentsPaginationMeta(
    @SerializedName("next_cursor") val nextCursor: String? = null,
    @SerializedName("has_more") val hasMore: Boolean = false,
    @SerializedName("page_size") val pageSize: Int? = null
)
