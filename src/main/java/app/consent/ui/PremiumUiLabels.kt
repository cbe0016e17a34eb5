package app.consent.ui

/**
 * UI labels for premium features (US privacy texts, custom links).
 */
data class PremiumUiLabels(
    val linksTitle: String = "",
    val nonIabVendorsLabel: String = "",
    val uspDnsTitle: String = "",
    val uspDnsText: List<String> = emptyList(),
    val uspDoNotSellToggleText: String = "",
    val uspPrivacyPolicyLinkText: String = "",
    val uspDeleteDataLinkText: String = "",
    val uspAccessDataLinkText: String = "",
    val uspAcceptButton: String = "",
    val initScreenCustomLinks: MutableList<PublisherCustomLink> = ArrayList(),
)
