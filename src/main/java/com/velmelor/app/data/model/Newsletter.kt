package com.velmelor.app.data.model

/**
 * Model representing a newsletter
 */
data class Newsletter(
    val group_id: String,
    val group_title: String,
    val group_subtitle: String,
    val group_description: String,
    val membership_plus: Boolean,
    val subscribed: Boolean? = false
)
