package consent.portal.config

/**
 * Defaults show the reject button, with an empty label and no custom links.
 */
data class GDPRUiLabels(
    val initScreenRejectButtonShowing: Boolean = true,
    val initScreenRejectButton: String = "",
    val initScreenCustomLinks: List<Any?> = mutableListOf())
