/*
 * Holds common, theme and combined translation URLs, each defaulting to an empty string.
 */
package consent.portal.config

data class TranslationUrls(
    val common: String? ="",
    val theme: String? ="",
    val all: String? = "")
