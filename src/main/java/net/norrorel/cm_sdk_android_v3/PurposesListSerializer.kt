/*
 * Decodes a JSON array into a list of strings after dropping its JSON null entries, so an array
 * like ["a", null] becomes ["a"].
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonTransformingSerializer

object PurposesListSerializer : JsonTransformingSerializer<List<String>>(ListSerializer(String.serializer())) {
  override fun transformDeserialize(element: JsonElement): JsonElement {
    if (element is JsonArray) {
      val filtered = element.filter { it !is JsonNull }
      return JsonArray(filtered)
    }
    // Non-array input passes through unchanged, so the list serializer fails on it.
    return element
  }
}
