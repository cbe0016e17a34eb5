package com.velmelor.app.enums

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Formats a date with a [DateFormats] pattern; a missing date gives an empty string. */
@JvmName("formatterOrEmpty")
fun Date?.formatter(pattern: String): String = this?.let { formatter(it, pattern) } ?: ""

@JvmName("formatDate")
fun formatter(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
