/*
 * Location record whose nullable fields accept several JSON key names through Gson alternates,
 * with a computed displayName label built from them.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class UserLocation(
    val id: Int?,
    @SerializedName(value = "name", alternate = ["label", "title", "location"])
    val name: String?,
    @SerializedName(value = "display_name")
    val displayNameValue: String? = null,
    val city: String? = null,
    @SerializedName(value = "region", alternate = ["state", "admin1_name"])
    val region: String? = null,
    @SerializedName(value = "country", alternate = ["country_name", "country_code"])
    val country: String? = null
) {
    val displayName: String
        get() {
            // A non-blank display_name wins outright and is returned trimmed.
            displayNameValue?.trim().takeUnless { it.isNullOrEmpty() }?.let { return it }

            // Parts are trimmed, emptied ones dropped, then de-duplicated, so city "Paris ",
            // region null and country "Paris" give "Paris".
            val fallbackParts = listOfNotNull(city, region, country)
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinct()

            val fallback = fallbackParts.joinToString(", ")

            return when {
                // A non-blank name beats the joined parts; if everything is blank the result is an
                // empty string.
                name?.trim().takeUnless { it.isNullOrEmpty() } != null -> name!!.trim()
                fallback.isNotEmpty() -> fallback
                else -> ""
            }
        }
}
