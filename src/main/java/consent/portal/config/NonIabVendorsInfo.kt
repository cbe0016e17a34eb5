/*
 * Bundles the non-IAB vendor list with its update time and hash.
 */
package consent.portal.config

data class NonIabVendorsInfo(
    val nonIabVendorList: List<NonIABVendor> = emptyList(),
    val updateAt: String = "",
    val nonIabVendorsHash: String = "")
