/*
 * Holds a form name and its custom field values, mapped to the JSON keys form_name and
 * custom_field_values.
 */
package io.piano.android.id.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ProfileUpdateRequest(
    @Json(name = "form_name")
    val formName: String,
    @Json(name = "custom_field_values")
    val customFields: List<CustomField>
)
