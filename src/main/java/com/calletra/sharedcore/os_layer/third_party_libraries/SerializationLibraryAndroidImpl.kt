/*
 * Implements the core's serialisation interface with kotlinx.serialization. Objects are encoded as
 * indented JSON. Values that arrive as Any are read either as Kotlin numbers or as parsed JSON
 * elements.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/** JSON through kotlinx.serialization; JSON values are kotlinx JsonElements. */
class SerializationLibraryAndroidImpl : SerializationLibrary {
    /**
     * A single pretty-printing Json instance is reused for every encode.
     */
    private val prettyJson = Json { prettyPrint = true }

    /**
     * The caller supplies the serializer, so T needs no reified type.
     */
    override fun <T> toPrettyJson(serializer: SerializationStrategy<T>, data: T): String =
        prettyJson.encodeToString(serializer, data)

    /**
     * A Kotlin Number converts with toInt, which truncates, so 3.9 becomes 3. Anything else must
     * be a JsonPrimitive holding an integer, or the cast or int throws.
     */
    override fun convertValueToInt(value: Any): Int = when (value) {
        is Number -> value.toInt()
        else -> (value as JsonPrimitive).int
    }

    /** Reads a list of [width, height] pairs. */
    override fun getR89AdSizeList(json: Any): List<R89AdSize> =
        (json as JsonArray).map { size ->
            R89AdSize(size.jsonArray[0].jsonPrimitive.int, size.jsonArray[1].jsonPrimitive.int)
        }
}
