/*
 * Holds one string setting, uspLspact, which defaults to an empty string.
 */
package consent.portal.config

data class CCPAPortalConfig(
    val uspLspact: String = ""
)
