package com.velmelor.app.data.model

// Edition Entity
data class Editorial(
    val id: Int,
    val name: String,
    val slug: String,
    val shortName: String,
    val icon: String,
    val logo: String,
    val pianoAid: String
)
