/*
 * Holds the text for an options screen as read-only strings and reuses the two label group types
 * that InitScreen also carries.
 */
package app.consent.ui

/**
 * No property has a default, so every one must be supplied, and the generated equals and copy
 * cover all of them.
 */
data class OptionsScreen(
    val titleText: String,
    val bodyText: String,
    val legitimateInterestLink: String,
    val purposesLabel: String,
    val consentLabel: String,
    val specialPurposesAndFeaturesLabel: String,
    val agreeToAllButtonText: String,
    val saveAndExitButtonText: String,
    val legalDescriptionTextLabel: String,
    val otherPreferencesText: String,
    val noneLabel: String,
    val someLabel: String,
    val allLabel: String,
    val closeLabel: String,
    val backLabel: String,
    val showPartners: String,
    val consentOrPayUILabels: ConsentOrPayUILabels,
    val advancedCustomisationUILabels: AdvancedUILabels,
)
