package com.velmelor.app.data.model

/**
 * Menu response model for navigation items
 */
data class MenuResponse(
    val topics: List<MenuItem>
)
