/*
 * Maps optional profile location fields to a UserLocation, or to null when the fields hold nothing
 * usable.
 */
package com.velmelor.app.data.model

data class AccountProfileLocation(
    val id: Int? = null,
    val label: String? = null,
    val type: String? = null,
) {
    fun toUserLocation(): UserLocation? {
        val normalizedLabel = label?.trim().orEmpty()
        // With a null id and a label of "  ", the label trims to empty, so no UserLocation is
        // built.
        if (id == null && normalizedLabel.isEmpty()) return null
        // A blank label is passed as null, never as an empty string.
        return UserLocation(
            id,
            null,
            normalizedLabel.ifEmpty { null },
        )
    }
}
