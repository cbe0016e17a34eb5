/*
 * Describes a vendor kept outside the IAB list and converts it into the shared Vendor model.
 */
package consent.portal.config

import app.consent.vendors.PolicyTexts
import app.consent.vendors.Vendor

data class NonIABVendor(
    val vendorId: Int,
    val pCode: String,
    val name: String,
    val description: String,
    val privacyPolicyUrl: String,
    val nonIabPurposeConsentIds: ArrayList<Int>,
    val nonIabPurposeLegitimateInterestIds: ArrayList<Int>,
    val legitimateInterestClaimUrl: String
) {
    /**
     * Copies each purpose id list into a new mutable set, so duplicate ids collapse, for example
     * [1, 1, 3] becomes {1, 3}; the privacy policy URL fills both policyUrl and the single URL
     * entry, whose first text is empty.
     */
    fun toVendor(): Vendor = Vendor(
        id = vendorId,
        name = name,
        description = description,
        purposes = nonIabPurposeConsentIds.toMutableSet(),
        legIntPurposes = nonIabPurposeLegitimateInterestIds.toMutableSet(),
        urls = mutableSetOf(PolicyTexts("", privacyPolicyUrl, legitimateInterestClaimUrl)),
        policyUrl = privacyPolicyUrl
    )
}
