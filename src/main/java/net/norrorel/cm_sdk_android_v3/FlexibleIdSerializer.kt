/*
 * Lets a FlexibleId be decoded from a bare JSON string or integer by rewriting it into the
 * polymorphic object form that FlexibleId.serializer() reads, with the discriminator naming the
 * subclass. Only decoding is transformed here.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer
import kotlinx.serialization.json.intOrNull

object FlexibleIdSerializer : JsonTransformingSerializer<FlexibleId>(FlexibleId.serializer()) {
    // Wraps a bare string or int ID in an object carrying the polymorphic type discriminator
    override fun transformDeserialize(element: JsonElement): JsonElement {
        val typeInfo = when {
            element is JsonPrimitive && element.isString -> "string"
            element is JsonPrimitive && element.intOrNull != null -> "int"
            else -> throw SerializationException("Invalid ID format")
        }

        // For 42 this yields {"type":"int","value":42}, which decodes to IntId(42).
        return JsonObject(
            mapOf(
                "type" to JsonPrimitive(typeInfo),
                "value" to element
            )
        )
    }
}
