/*
 * Serializable purpose record pairing a name with an id decoded by FlexibleIdSerializer.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

@Serializable
data class Purpose(
  @Serializable(with = FlexibleIdSerializer::class)
  val id: FlexibleId,
  val name: String
)
