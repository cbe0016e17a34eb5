package com.calletra.sharedcore.domain_layer.models.unit_config

import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData

/** A validated ad unit; [getData] returns the format's settings as plain Kotlin values. */
data class AdUnitConfigData(
    val r89configId: String,
    val gamUnitId: String,
    val prebidConfigId: String,
    val format: Formats,
    val frequencyCap: FrequencyCapData?,
    val adUnitCustomKeyValues: Map<String, String>,
    private val data: Map<String, Any?>
) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: String): T = data[key] as T
}
