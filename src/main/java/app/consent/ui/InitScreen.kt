/*
 * Carries the text of one screen as read-only strings plus two nested label groups, all of which
 * must be given at construction.
 */
package app.consent.ui

data class InitScreen(
    val title: String,
    val body: String,
    val settings: String,
    val accept: String,
    val reject: String,
    val consentLink: String,
    val privacyPolicyLink: String,
    val privacyPolicyLinkText: String,
    val consentOrPayUILabels: ConsentOrPayUILabels,
    val advancedUILabels: AdvancedUILabels
)
