/*
 * An event name with optional params text; params defaults to null.
 */
package io.piano.android.showform

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EventData(val event: String, val params: String? = null)
