/*
 * Data holder pairing the choice flag with vendor and purpose consent maps keyed by string, plus
 * three strings.
 */
package net.norrorel.cm_sdk_android_v3

data class UserConsentStatus(
    val hasUserChoice: UserChoiceStatus,
    val vendors: Map<String, ConsentStatus>,
    val purposes: Map<String, ConsentStatus>,
    val tcf: String,
    val addtlConsent: String,
    val regulation: String
)
