/*
 * Answers from ChoiceCmpHolder.portalConfig whether the consent-or-pay screen or the advanced
 * screen applies; each check needs its feature flag to be exactly true.
 */
package app.ui.assets

import app.util.ChoiceCmpHolder

/** Which first screen the portal configuration asks for. */
object NetworkStatus {
    fun isConsentOrPayScreen(): Boolean {
        val config = ChoiceCmpHolder.portalConfig
        // A null flag counts as off, and the geo-IP country must appear in the consent-or-pay
        // country list.
        return config.features.consentOrPay == true && config.geoIP.country in config.gdprPortalConfig.consentOrPay.countries
    }

    fun isAdvancedScreen(): Boolean = ChoiceCmpHolder.portalConfig.features.advancedCustomizations == true
}
