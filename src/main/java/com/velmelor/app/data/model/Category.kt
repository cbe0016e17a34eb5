/*
 * One category in an article's categories list, with its own wp_id.
 */
package com.velmelor.app.data.model

data class Category(
    val id: Int,
    val name: String,
    val slug: String,
    val wp_id:Int
)
