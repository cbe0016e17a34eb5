/*
 * Reads and writes TerminateSession as a JSON object via Moshi. One String adapter serves both
 * token and session_limit, and an Int adapter serves session_count; all are obtained from the
 * Moshi instance at construction. fromJson accepts the keys in any order and records a message for
 * each null or absent field. It throws those messages in one JsonDataException after endObject.
 * toJson writes token, session_count and session_limit in that order.
 */
package io.piano.android.id.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TerminateSessionJsonAdapter(moshi: Moshi) : JsonAdapter<TerminateSession>() {
  /**
   * These positions match the when branches in fromJson: token is 0, session_count is 1 and
   * session_limit is 2. An unrecognized key yields -1 and is skipped along with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("token",
      "session_count", "session_limit")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "newToken")

  /**
   * session_count is the only field read through this adapter; session_limit, despite its name,
   * goes through the String adapter.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "sessionCount")

  override fun toString(): String = "GeneratedJsonAdapter(TerminateSession)"

  override fun fromJson(reader: JsonReader): TerminateSession {
    var newToken: String? = null
    var sessionCount: Int? = null
    var sessionLimit: String? = null
    var newTokenWasNull = false
    var sessionCountWasNull = false
    var sessionLimitWasNull = false
    var errors: Set<String?> = emptySet()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value is recorded as an error and keeps the previous value
          newToken = stringAdapter.fromJson(reader) ?: run {
            newTokenWasNull = true
            errors = errors + Util.unexpectedNull("newToken", "token", reader).message
            newToken
          }
        }
        1 -> {
          sessionCount = intAdapter.fromJson(reader) ?: run {
            sessionCountWasNull = true
            errors = errors + Util.unexpectedNull("sessionCount", "session_count", reader).message
            sessionCount
          }
        }
        2 -> {
          sessionLimit = stringAdapter.fromJson(reader) ?: run {
            sessionLimitWasNull = true
            errors = errors + Util.unexpectedNull("sessionLimit", "session_limit", reader).message
            sessionLimit
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that arrived as null already got its message in the loop, so its flag skips this
    // check; e.g. a body without session_limit ends with exactly one missing-property message.
    if (newToken == null && !newTokenWasNull) {
      errors = errors + Util.missingProperty("newToken", "token", reader).message
    }
    if (sessionCount == null && !sessionCountWasNull) {
      errors = errors + Util.missingProperty("sessionCount", "session_count", reader).message
    }
    if (sessionLimit == null && !sessionLimitWasNull) {
      errors = errors + Util.missingProperty("sessionLimit", "session_limit", reader).message
    }
    // All collected messages are thrown together, one per line. The !! assertions below cannot
    // fail, because any field still null has added a message.
    return if (errors.isNotEmpty()) {
      throw JsonDataException(errors.joinToString("\n"))
    } else {
      TerminateSession(
          newToken = newToken!!,
          sessionCount = sessionCount!!,
          sessionLimit = sessionLimit!!
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TerminateSession?) {
    if (value == null) {
      throw KotlinNullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.newToken)
    writer.name("session_count")
    intAdapter.toJson(writer, value.sessionCount)
    writer.name("session_limit")
    stringAdapter.toJson(writer, value.sessionLimit)
    writer.endObject()
  }
}
