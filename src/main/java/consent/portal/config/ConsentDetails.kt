package consent.portal.config

/** The US privacy labels and links of the portal configuration. */
data class ConsentDetails(
    val uspDnsTitle: String = "",
    val uspDnsText: List<String> = emptyList(),
    val suppressCCPALinks: Boolean = false,
    val uspDeleteDataLinkText: String = "",
    val uspAccessDataText: String = "",
    val uspPrivacyPolicyText: String = "",
    val uspDeleteDataLink: String = "",
    val uspAccessDataLink: String = "",
    val uspPrivacyPolicyLink: String = ""
)
