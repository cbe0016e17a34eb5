/*
 * Stores a privacy policy string and a legIntClaim string as read-only properties.
 */
package app.consent.vendors

class PolicyTexts(
    langId: String,
    privacy: String,
    legIntClaim: String
) {
    val privacyPolicy: String = privacy
    val legIntClaim: String = legIntClaim
}
