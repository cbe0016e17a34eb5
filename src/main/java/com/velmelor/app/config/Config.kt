package com.velmelor.app.config

/** Session label sent with the analytics events of the app. */
const val SESSION: String = "app"

/** The edition used when none is chosen yet. */
private const val DEFAULT_EDITION = "com"

private fun edition(slug: String?) = slug?.ifBlank { null } ?: DEFAULT_EDITION

fun getFacebookUrl(slug: String?): String = "https://www.facebook.com/newsapp.${edition(slug)}"

fun getTwitterUrl(slug: String?): String = "https://twitter.com/newsapp_${edition(slug)}"

fun getInstagramUrl(slug: String?): String = "https://www.instagram.com/newsapp.${edition(slug)}"
