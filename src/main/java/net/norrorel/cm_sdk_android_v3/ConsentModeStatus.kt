/*
 * Lists the two consent-mode states, which serialize as lowercase "granted" and "denied".
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConsentModeStatus {
    @SerialName("granted")
    GRANTED,
    @SerialName("denied")
    DENIED,
}
