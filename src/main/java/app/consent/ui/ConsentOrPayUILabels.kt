/*
 * Immutable label texts, including two action labels and footer link texts; each field defaults to
 * empty, so callers can set any subset.
 */
package app.consent.ui

data class ConsentOrPayUILabels(
    val initScreenSettingsButton: String = "",
    val action1Label: String = "",
    val action2Label: String = "",
    val privacyBody: String = "",
    val secondScreenPrivacyBody: String = "",
    val privacyHeader: String = "",
    val customFooterLink: List<String> = ArrayList()
)
