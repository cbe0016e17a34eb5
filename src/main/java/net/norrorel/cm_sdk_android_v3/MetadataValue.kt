/*
 * Wraps a metadata value as either an integer or a string, and each form exposes both a string
 * reading and an optional integer reading. The two subclasses serialize under the type names "int"
 * and "string". The companion builds one from a JSON element by choosing a subclass from the
 * primitive's kind, and on a thrown exception it falls back to an empty StringValue.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

/**
 * Type-safe wrapper for metadata values
 */
@Serializable
sealed class MetadataValue {
    abstract val stringValue: String
    /**
     * Null when the value has no integer reading: IntValue always sets it, while StringValue sets
     * it only when its text parses as an Int.
     */
    abstract val intValue: Int?
    
    @Serializable
    @SerialName("int")
    data class IntValue(val value: Int) : MetadataValue() {
        override val stringValue: String = value.toString()
        override val intValue: Int = value
    }
    
    @Serializable
    @SerialName("string")
    data class StringValue(val value: String) : MetadataValue() {
        override val stringValue: String = value
        /**
         * Parses the text, so "42" gives 42, while "4.2", "abc" or "" give null.
         */
        override val intValue: Int? = value.toIntOrNull()
    }
    
    companion object {
        /**
         * Create MetadataValue from JsonElement
         */
        fun from(value: JsonElement): MetadataValue {
            return try {
                // Branch order matters: a quoted "5" is caught by the string branch and stays a
                // StringValue. An unquoted 3.9 fails intOrNull but passes doubleOrNull, so it is
                // truncated to IntValue(3). Booleans become the strings "true" or "false".
                when {
                    // String primitive
                    value is JsonPrimitive && value.isString -> StringValue(value.content)
                    // Int primitive
                    value is JsonPrimitive && value.intOrNull != null -> IntValue(value.int)
                    // Double primitive - convert to Int
                    value is JsonPrimitive && value.doubleOrNull != null -> IntValue(value.double.toInt())
                    // Boolean primitive
                    value is JsonPrimitive && value.booleanOrNull != null -> StringValue(value.boolean.toString())
                    // JsonNull - use empty string
                    value is JsonNull -> StringValue("")
                    // Fallback
                    else -> StringValue(value.toString())
                }
            } catch (e: Exception) {
                // Graceful fallback - use empty string instead of crashing
                StringValue("")
            }
        }
    }
}
