/*
 * Converts ProfileUpdateRequest to and from a JSON object through Moshi. Reading walks the
 * object's keys once and matches each against a fixed option list. It hands the values to a String
 * adapter and a List<CustomField> adapter, both taken from Moshi at construction. A null or
 * missing field is recorded as a message, and all messages are thrown together after the object is
 * closed. Writing emits both fields in a fixed order and rejects a null value.
 */
package io.piano.android.id.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProfileUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProfileUpdateRequest>() {
  /**
   * These positions pick the when branches in fromJson: form_name is 0 and custom_field_values is
   * 1, while selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("form_name",
      "custom_field_values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "formName")

  private val customFieldsAdapter: JsonAdapter<List<CustomField>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CustomField::class.java),
      emptySet(), "customFields")

  override fun toString(): String = "GeneratedJsonAdapter(ProfileUpdateRequest)"

  override fun fromJson(reader: JsonReader): ProfileUpdateRequest {
    var formName: String? = null
    var customFields: List<CustomField>? = null
    // The WasNull flags tell an explicit JSON null apart from an absent key, so each field adds
    // either the null message or the missing message, never both.
    var formNameWasNull = false
    var customFieldsWasNull = false
    var errors: Set<String?> = emptySet()
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value is recorded as an error and keeps the previous value
          formName = stringAdapter.fromJson(reader) ?: run {
            formNameWasNull = true
            errors = errors + Util.unexpectedNull("formName", "form_name", reader).message
            formName
          }
        }
        1 -> {
          customFields = customFieldsAdapter.fromJson(reader) ?: run {
            customFieldsWasNull = true
            errors = errors + Util.unexpectedNull("customFields", "custom_field_values", reader).message
            customFields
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
    // Only an absent key gets past this check; e.g. {"form_name":"a"} adds one missing-property
    // message for custom_field_values.
    if (formName == null && !formNameWasNull) {
      errors = errors + Util.missingProperty("formName", "form_name", reader).message
    }
    if (customFields == null && !customFieldsWasNull) {
      errors = errors + Util.missingProperty("customFields", "custom_field_values", reader).message
    }
    // The messages are joined with newlines into one exception, so a null form_name and a missing
    // custom_field_values are reported together. The !! assertions below cannot fail, because any
    // field still null has added a message.
    return if (errors.isNotEmpty()) {
      throw JsonDataException(errors.joinToString("\n"))
    } else {
      ProfileUpdateRequest(
          formName = formName!!,
          customFields = customFields!!
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ProfileUpdateRequest?) {
    if (value == null) {
      throw KotlinNullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("form_name")
    stringAdapter.toJson(writer, value.formName)
    writer.name("custom_field_values")
    customFieldsAdapter.toJson(writer, value.customFields)
    writer.endObject()
  }
}
