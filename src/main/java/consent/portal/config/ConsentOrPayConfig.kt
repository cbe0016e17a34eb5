/*
 * Groups an untyped country list with action button settings; both get defaults when omitted.
 */
package consent.portal.config

data class ConsentOrPayConfig(
    val countries: List<Any> = ArrayList(),
    val actionButtonSettings: ActionButtonSettings = ActionButtonSettings()
)
