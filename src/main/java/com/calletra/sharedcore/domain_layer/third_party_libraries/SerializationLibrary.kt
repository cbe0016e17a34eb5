/*
 * Platform contract for pretty-printing JSON with kotlinx serializers, coercing untyped values to
 * Int, and reading ad size lists.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import kotlinx.serialization.SerializationStrategy

interface SerializationLibrary {
    fun <T> toPrettyJson(serializer: SerializationStrategy<T>, data: T): String
    fun convertValueToInt(value: Any): Int
    fun getR89AdSizeList(json: Any): List<R89AdSize>
}
