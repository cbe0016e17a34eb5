/*
 * Bundles the strings of one screen into an immutable value that, being internal, is visible only
 * inside its own module.
 */
package app.consent.ui

internal data class LegInterestScreen(
    val title: String,
    val body: String,
    val objected: String,
    val accept: String,
    val objectAllButton: String,
    val searchBarHint: String,
    val purposesLabel: String,
    val partnersLabel: String,
    val showAllVendorsMenu: String,
    val showIABVendorsMenu: String,
    val backLabel: String,
)
