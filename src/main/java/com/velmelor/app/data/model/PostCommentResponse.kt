package com.velmelor.app.data.model

/**
 * Response model for comment operations
 */
data class PostCommentResponse(
    val code: Int,
    val message: String,
    val comment: Int
)
