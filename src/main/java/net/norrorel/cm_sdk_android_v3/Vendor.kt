/*
 * Serializable vendor record: missing googleid and iabid default to 0, while id and purposes are
 * parsed by custom serializers.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    val googleid: Int = 0,
    val iabid: Int = 0,
    @Serializable(with = FlexibleIdSerializer::class)
    val id: FlexibleId,
    val name: String,
    @Serializable(with = PurposesListSerializer::class)
    val purposes: List<String>,
    val systemid: String
)
