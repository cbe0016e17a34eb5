/*
 * Holds four nullable feature flags; each defaults to false when not passed, yet may also be set
 * to null.
 */
package consent.portal.config

data class Features(
    val visitEvents: Boolean? = false,
    val advancedCustomizations: Boolean? = false,
    val consentOrPay: Boolean? = false,
    val themeCustomizations: Boolean? = false
)
