package com.velmelor.app.data.model

// Response data structure
data class GetArticlesResponse(
    val homepage: List<Article>
)
