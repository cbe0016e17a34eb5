package com.velmelor.app.data.model

/**
 * Menu item data model that supports nested structure
 */
data class MenuItem(
    val name: String,
    val showOnMobile: Boolean,
    val slug: String,
    val items: List<MenuItem>?,
    val type: String,
    val href: String? = null
)
