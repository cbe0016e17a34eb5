/*
 * Lists four consent categories whose serialized names are the lowercase snake-case strings given
 * by each SerialName annotation.
 */
package net.norrorel.cm_sdk_android_v3

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConsentType {
    @SerialName("analytics_storage")
    ANALYTICS_STORAGE,
    @SerialName("ad_storage")
    AD_STORAGE,
    @SerialName("ad_user_data")
    AD_USER_DATA,
    @SerialName("ad_personalization")
    AD_PERSONALIZATION
}
