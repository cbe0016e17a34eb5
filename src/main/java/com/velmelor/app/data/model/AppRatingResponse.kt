/*
 * Holds ten required Boolean flags; unlike the profile models, none has a default, so each must be
 * supplied.
 */
package com.velmelor.app.data.model

data class AppRatingResponse(
    val at: Boolean,
    val ch: Boolean,
    val com: Boolean,
    val de: Boolean,
    val dk: Boolean,
    val es: Boolean,
    val fr: Boolean,
    val it: Boolean,
    val no: Boolean,
    val se: Boolean,
)
