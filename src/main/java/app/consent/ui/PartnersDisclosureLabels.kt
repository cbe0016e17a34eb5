/*
 * Holds the disclosure and back label texts for partner disclosures.
 */
package app.consent.ui

/**
 * Equality and hashing compare both label strings.
 */
data class PartnersDisclosureLabels(
    val disclosureLabel: String,
    val backLabel: String,
)
