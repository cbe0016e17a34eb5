/*
 * Maps EventData to and from a JSON object with the keys event and params using Moshi. event is
 * required: a null or absent value produces a message, and fromJson throws all messages after
 * endObject. params is optional and accepts null, so it never adds an error.
 */
package io.piano.android.showform

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EventDataJsonAdapter(moshi: Moshi) : JsonAdapter<EventData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("event", "params")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "event")

  /**
   * Typed String? so a JSON null for params is stored as null; an absent params key also leaves it
   * null, which matches the constructor default.
   */
  private val paramsAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "params")

  override fun toString(): String = "GeneratedJsonAdapter(EventData)"

  override fun fromJson(reader: JsonReader): EventData {
    var event: String? = null
    var params: String? = null
    var eventWasNull = false
    var errors: Set<String?> = emptySet()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value is recorded as an error and keeps the previous value
          event = stringAdapter.fromJson(reader) ?: run {
            eventWasNull = true
            errors = errors + Util.unexpectedNull("event", "event", reader).message
            event
          }
        }
        1 -> params = paramsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // e.g. {"params":"x"} reaches here with event null and no null flag, so it adds a
    // missing-property message and the parse fails.
    if (event == null && !eventWasNull) {
      errors = errors + Util.missingProperty("event", "event", reader).message
    }
    return if (errors.isNotEmpty()) {
      throw JsonDataException(errors.joinToString("\n"))
    } else {
      EventData(
          event = event!!,
          params = params
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: EventData?) {
    if (value == null) {
      throw KotlinNullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("event")
    stringAdapter.toJson(writer, value.event)
    writer.name("params")
    // A null params is still passed to paramsAdapter; whether the key appears in the output then
    // depends on the writer's serializeNulls setting.
    paramsAdapter.toJson(writer, value.params)
    writer.endObject()
  }
}
