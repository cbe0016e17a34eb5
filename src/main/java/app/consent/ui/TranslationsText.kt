package app.consent.ui

/**
 * All translated UI labels, grouped by section.
 */
data class TranslationsText(
    val coreUiLabels: CoreUiLabels = CoreUiLabels(),
    val premiumUiLabels: PremiumUiLabels = PremiumUiLabels(),
    val mobileUiLabels: MobileUiLabels = MobileUiLabels(),
    val consentOrPay: ConsentOrPayUILabels = ConsentOrPayUILabels(),
    val advanced: AdvancedUILabels = AdvancedUILabels(),
)
