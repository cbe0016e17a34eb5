/*
 * Describes one media item by type, link and caption, all required.
 */
package com.velmelor.app.data.model

data class Media(
    val type: String,
    val link: String,
    val caption: String
)
