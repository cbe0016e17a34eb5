/*
 * Immutable label texts plus footer link texts; each field defaults to empty, so callers can pass
 * any subset.
 */
package app.consent.ui

data class AdvancedUILabels(
    val initScreenSettingsButton: String = "",
    val initScreenRejectButton: String = "",
    val privacyBody: String = "",
    val privacyHeader: String = "",
    val secondScreenPrivacyBody: String = "",
    val customFooterLink: List<String> = ArrayList()
)
