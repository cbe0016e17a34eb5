package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.toPlainValue
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One ad unit of the publisher config: [unitId] is the GAM unit, [configId] the Prebid config and
 * [data] the format's own settings.
 */
@Serializable
data class AdUnitConfigScheme(
    val r89configId: String? = null,
    val unitId: String? = null,
    val configId: String? = null,
    val formatTypeString: Formats? = null,
    val frequencyCap: FrequencyCapScheme? = null,
    val customKeyValues: Map<String, String>? = null,
    val data: JsonObject? = null,
) {
    inline fun <reified T> getData(key: String): Result<T> = runCatching {
        val value = data?.get(key) ?: throw NoSuchElementException("$key is missing in $r89configId")
        value.toPlainValue() as T
    }
}
