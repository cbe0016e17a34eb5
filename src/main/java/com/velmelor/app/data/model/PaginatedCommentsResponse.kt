package com.velmelor.app.data.model

/**
 * Response model for paginated comments
 */
data class PaginatedCommentsResponse(
    val data: List<Comment> = emptyList(),
    val meta: CommentsPaginationMeta = CommentsPaginationMeta()
)
