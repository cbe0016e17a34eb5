/*
 * Records whether GBC applies and which purposes it covers, defaulting to false with an empty
 * list.
 */
package consent.portal.config

data class GBCPortalConfig(
    val gbcApplicable: Boolean = false,
    val applicablePurposes: List<GBCApplicablePurpose> = emptyList()
)
