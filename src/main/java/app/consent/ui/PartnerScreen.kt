package app.consent.ui

/**
 * UI labels for the partners/vendors listing screen.
 */
data class PartnerScreen(
    val title: String,
    val bodyText: String,
    val searchBarHint: String,
    val partnersLabel: String,
    val showAllVendorsMenu: String,
    val showIABVendorsMenu: String,
    val backLabel: String,
)
