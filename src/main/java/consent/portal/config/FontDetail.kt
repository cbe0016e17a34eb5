/*
 * Describes one font by URL, name and size; every field is nullable and has no default.
 */
package consent.portal.config

data class FontDetail(
    val fontUrl :String?,
    val fontName :String?,
    val fontSize :Int?,
)
