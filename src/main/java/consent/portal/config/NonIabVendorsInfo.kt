package consent.portal.config

/**
 * Defaults describe an empty vendor list with no update time or hash.
 */
data class NonIabVendorsInfo(
    val nonIabVendorList: List<Any?> = emptyList(),
    val updateAt: String = "",
    val nonIabVendorsHash: String = "")
