package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A specialized serializer for the ConsentMode map.
 * Each value is read as a primitive; only "granted" maps to granted, anything else to denied.
 */
object ConsentModeMapSerializer : KSerializer<Map<ConsentType, ConsentModeStatus>> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ConsentModeMap")

    override fun deserialize(decoder: Decoder): Map<ConsentType, ConsentModeStatus> {
        // The decoder must be a JsonDecoder
        val jsonDecoder = decoder as? JsonDecoder
            ?: throw SerializationException("ConsentModeMapSerializer can only be used with JSON")

        // Get the raw JSON object
        val jsonObject = (jsonDecoder.decodeJsonElement() as? JsonObject)?.jsonObject
            ?: throw SerializationException("Expected JSON object")

        // Create our map to return
        return jsonObject.entries.mapNotNull { (key, jsonValue) ->
            try {
                // Parse the consent type
                val consentType = ConsentType.entries.find { 
                    it.name.equals(key, ignoreCase = true) || 
                    it.name.replace("_", "").equals(key.replace("_", ""), ignoreCase = true)
                } ?: return@mapNotNull null

                // Parse the consent status
                // Only 'granted' should result in ConsentModeStatus.GRANTED, everything else is DENIED
                val status = when (jsonValue.jsonPrimitive.content.lowercase()) {
                    "granted" -> ConsentModeStatus.GRANTED
                    "denied" -> ConsentModeStatus.DENIED
                    else -> ConsentModeStatus.DENIED // Default to denied for any other value
                }

                consentType to status
            } catch (e: Exception) {
                // Skip any entries that don't convert cleanly
                null
            }
        }.toMap()
    }

    override fun serialize(encoder: Encoder, value: Map<ConsentType, ConsentModeStatus>) {
        // Serialization is not supported
        throw NotImplementedError("Serializing ConsentMode map is not implemented")
    }
}
