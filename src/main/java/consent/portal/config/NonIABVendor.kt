package consent.portal.config

import app.consent.vendors.PolicyTexts
import app.consent.vendors.Vendor

data class NonIABVendor(
    val vendorId: Int,
    val pCode: String,
    val name: String,
    val description: String,
    val privacyPolicyUrl: String,
    val nonIabPurposeConsentIds: ArrayList<Any>,
    val nonIabPurposeLegitimateInterestIds: ArrayList<Any>,
    val legitimateInterestClaimUrl: String
) {
    /**
     * Purpose and legitimate-interest id lists become sets, so repeated ids appear once. The
     * privacy policy URL is used both in policyTexts and as policyUrl.
     */
    fun toVendor(): Vendor = Vendor(
        _id = vendorId,
        name = name,
        description = description,
        purpose = nonIabPurposeConsentIds.toMutableSet() as MutableSet<Int>,
        legIntPurpose = nonIabPurposeLegitimateInterestIds.toMutableSet() as MutableSet<Int>,
        policyTexts = mutableSetOf(PolicyTexts("", privacyPolicyUrl, legitimateInterestClaimUrl)),
        policyUrl = privacyPolicyUrl
    )
}
