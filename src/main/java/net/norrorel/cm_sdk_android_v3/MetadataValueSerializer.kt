package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Custom serializer for MetadataValue
 * Transforms simple JSON elements to the wrapped {"type", "value"} format for deserialization
 */
object MetadataValueSerializer : JsonTransformingSerializer<MetadataValue>(MetadataValue.serializer()) {
    
    override fun transformDeserialize(element: JsonElement): JsonElement {
        return try {
            val type = when {
                // String value - wrapped string type
                element is JsonPrimitive && element.isString -> "string"
                // Int or double value - wrapped int type
                element is JsonPrimitive && (element.intOrNull != null || element.doubleOrNull != null) -> "int"
                // Booleans, JsonNull and anything else - wrapped string type
                else -> "string"
            }
            val value = when {
                // Numeric content - convert to Int
                element is JsonPrimitive && !element.isString && element.doubleOrNull != null -> JsonPrimitive(element.double.toInt())
                // JsonNull - empty string
                element is JsonNull -> JsonPrimitive("")
                // Strings and booleans - quoted string content
                element is JsonPrimitive -> JsonPrimitive(element.content)
                // Anything else is kept as-is
                else -> element
            }
            JsonObject(mapOf(
                "type" to JsonPrimitive(type),
                "value" to value
            ))
        } catch (e: Exception) {
            // Graceful fallback - empty string
            JsonObject(mapOf(
                "type" to JsonPrimitive("string"),
                "value" to JsonPrimitive("")
            ))
        }
    }
}
