package net.norrorel.cm_sdk_android_v3

/**
 * Represents the configuration of the CMP URL building mechanism.
 *
 * @param id The id for the CMP
 * @param domain The CMP Dialog-Domain
 * @param language The current language code
 * @param appName The application name
 */
data class UrlConfig(
    val id: String,
    val domain: String,
    val language: String,
    val appName: String
)
