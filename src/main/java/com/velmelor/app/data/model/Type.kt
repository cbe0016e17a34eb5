/*
 * Plain data holder pairing a numeric id with a name and slug.
 */
package com.velmelor.app.data.model

data class Type(
    val id: Int,
    val name: String,
    val slug: String
)
