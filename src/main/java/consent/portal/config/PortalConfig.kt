/*
 * Holds a site's portal settings, from account, language and geo data to one config per
 * regulation, and can turn the publisher's own declared purposes into a Vendor. Every field has a
 * default, so a partly filled config still builds. currentTimeStamp is the only mutable field.
 */
package consent.portal.config

import app.consent.vendors.Vendor
import geo.GeoIp

data class PortalConfig(
    val applicableRegulations: List<Any> = emptyList(),
    val inmobiAccountId: String = "",
    val hashCode: String = "",
    val publisherCountryCode:String = "",
    val publisherName: String = "",
    val lang_: String = "",
    val siteUuid: String? = "",
    val themeUuid: String? = "",
    val cmpVersion: String? = "",
    val geoIP: GeoIp = GeoIp(),
    val features: Features = Features(),
    val theme: ThemeConfig? = null,
    var currentTimeStamp: Long = 0,
    val gdprPortalConfig: GDPRPortalConfig = GDPRPortalConfig(),
    val mspaPortalConfig: MSPAPortalConfig = MSPAPortalConfig(),
    val ccpaPortalConfig: CCPAPortalConfig = CCPAPortalConfig(),
    val gbcPortalConfig: GBCPortalConfig = GBCPortalConfig(),
    val uspPortalLabels: ConsentDetails = ConsentDetails(),
    val noRegulationMessage: String = "",
    val supportedLanguages: List<Any> = emptyList(),
    val optOutFromAllEnabled: Boolean = false,
    val inmobiBrandingLogoUrl: String = ""
) {
    /**
     * Builds a Vendor with id -1 named after the publisher. Returns null when the publisher name
     * is empty or when all five publisher id lists are empty.
     */
    fun toPublisherVendor(): Vendor? {
        if (publisherName.isNotEmpty()) {
            // One non-empty list is enough: with only special features [1], the result has that
            // one special feature and empty sets everywhere else.
            if (gdprPortalConfig.publisherPurposeIds.isNotEmpty() ||
                gdprPortalConfig.publisherPurposeLegitimateInterestIds.isNotEmpty() ||
                gdprPortalConfig.publisherFeaturesIds.isNotEmpty() ||
                gdprPortalConfig.publisherSpecialFeaturesIds.isNotEmpty() ||
                gdprPortalConfig.publisherSpecialPurposesIds.isNotEmpty()) {
                return  Vendor(
                    id = -1,
                    name = publisherName,
                    purposes = gdprPortalConfig.publisherPurposeIds.toMutableSet() as MutableSet<Int>,
                    legIntPurposes = gdprPortalConfig.publisherPurposeLegitimateInterestIds.toMutableSet() as MutableSet<Int>,
                    specialPurposes = gdprPortalConfig.publisherSpecialPurposesIds.toMutableSet() as MutableSet<Int>,
                    features = gdprPortalConfig.publisherFeaturesIds.toMutableSet() as MutableSet<Int>,
                    specialFeatures = gdprPortalConfig.publisherSpecialFeaturesIds.toMutableSet() as MutableSet<Int>)
            }
        }
        return null
    }
}
