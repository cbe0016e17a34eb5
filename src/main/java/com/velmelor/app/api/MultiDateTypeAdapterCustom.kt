/*
 * Gson adapter that reads JSON date strings by trying four patterns in order and writes dates with
 * Gson's built-in Date adapter. Reading consumes one token. A JSON null yields null. Any other
 * string goes through each formatter until one parses, and a string no pattern matches also yields
 * null.
 */
package com.velmelor.app.api

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.velmelor.app.enums.DateFormats
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MultiDateTypeAdapterCustom : TypeAdapter<Date>() {
    /**
     * This is a getter, so each access builds fresh SimpleDateFormat instances; these are not
     * thread-safe, and no instance is shared between reads.
     */
    private val dateFormats get() = listOf(
        SimpleDateFormat(DateFormats.DATE_PATTERN_COMMENTS.pattern, Locale.getDefault()),
        SimpleDateFormat(DateFormats.DATE_PATTERN1_ISO.pattern, Locale.getDefault()),
        SimpleDateFormat(DateFormats.DATE_PATTERN2_ISO.pattern, Locale.getDefault()),
        SimpleDateFormat(DateFormats.DATE_PATTERN3_NON_ISO.pattern, Locale.ENGLISH)
    )

    override fun write(out: JsonWriter, value: Date?) {
        // Use default adapter to write the date in a standard format
        val defaultAdapter = Gson().getAdapter(Date::class.java)
        defaultAdapter.write(out, value)
    }

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }
        val dateString = reader.nextString()

        // Try each format until one succeeds
        for (dateFormat in dateFormats) {
            try {
                val parsedDate = dateFormat.parse(dateString)
                println("Successfully parsed '$dateString' using format: ${dateFormat.toPattern()}")
                return parsedDate
            } catch (e: Exception) {
                println("Failed to parse '$dateString' with format: ${dateFormat.toPattern()} - ${e.localizedMessage}")
            }
        }

        println("No matching date format found for '$dateString'")
        return null // Return null if no formats match
    }
}
