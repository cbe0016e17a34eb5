/*
 * Wraps a list of disclosure strings that is empty by default.
 */
package app.consent.ui

data class CookieDisclosure(
    val disclosures: List<String> = ArrayList()
)
