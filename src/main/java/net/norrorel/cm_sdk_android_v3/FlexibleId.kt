/*
 * Holds an ID that may arrive as a JSON string or integer, exposing a text view and an optional
 * integer view. from builds one straight from a JsonElement, while FlexibleIdSerializer routes a
 * bare primitive to StringId or IntId through the serial names below.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

@Serializable
sealed class FlexibleId {

    abstract val stringValue: String
    abstract val intValue: Int?

    companion object {
        fun from(value: JsonElement): FlexibleId {
            return when {
                value is JsonPrimitive && value.isString -> StringId(value.content)
                // This branch is reached only for non-strings, so the string "7" stays a StringId,
                // and a number like 3.5 has no int value and throws.
                value is JsonPrimitive && value.intOrNull != null -> IntId(value.int)
                else -> throw SerializationException("Invalid ID format")
            }
        }
    }

    @SerialName("string")
    @Serializable
    data class StringId(val value: String) : FlexibleId() {
        override val stringValue: String = value
        /**
         * For example, "42" gives 42 and "abc" gives null.
         */
        override val intValue: Int? = value.toIntOrNull()
    }

    @SerialName("int")
    @Serializable
    data class IntId(val value: Int) : FlexibleId() {
        override val stringValue: String = value.toString()
        override val intValue: Int = value
    }
}
