package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Request model for posting a comment
 */
data class PostCommentRequest(
    val comment: String,
    val name: String,
    @SerializedName("location_id") val locationId: Int? = null
)
