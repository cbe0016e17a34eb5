/*
 * Holds optional font details for title, subtitle, body and button text; none has a default, so
 * all four must be passed, though each may be null.
 */
package consent.portal.config

data class FontConfig(
    val title: FontDetail?,
    val subtitle: FontDetail?,
    val body: FontDetail?,
    val button: FontDetail?
)
