/*
 * Holds the text and visibility flag for the first screen's reject button, plus publisher custom
 * links.
 */
package consent.portal.config

import app.consent.ui.PublisherCustomLink

data class GDPRUiLabels(
    val initScreenRejectButtonShowing: Boolean = true,
    val initScreenRejectButton: String = "",
    val initScreenCustomLinks: List<PublisherCustomLink> = mutableListOf())
