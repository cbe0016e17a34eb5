/*
 * Holds vendor block and allow lists plus a Google allow list, all empty by default.
 */
package consent.portal.config

data class PremiumProperties(
    val vendorBlacklist: List<Any?> = mutableListOf(),
    val vendorWhitelist: List<Any?> = mutableListOf(),
    val googleWhitelist: List<Any?> = mutableListOf(),
)
