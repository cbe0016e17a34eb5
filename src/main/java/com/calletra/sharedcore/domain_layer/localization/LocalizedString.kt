/*
 * Wraps a map of texts keyed by language; getText picks the first key accepted by the predicate
 * and otherwise falls back to the "default" entry or an empty string.
 */
package com.calletra.sharedcore.domain_layer.localization

import kotlinx.serialization.Serializable

@Serializable
 data class LocalizedString(private val localizedStrings: Map<String, String>) {

    private fun getDefault(): String =
        localizedStrings["default"] ?: ""

    fun getText(predicate: (language:String) -> Boolean): String {
        // With several matching keys, the first in the map's iteration order wins.
        val key = localizedStrings.keys.firstOrNull(predicate) ?: return getDefault()

        return localizedStrings[key] ?: getDefault()
    }

}
