/*
 * A plain mutable holder rather than a data class, so equality is by identity. Its sixteen colour
 * fields start null and are set one by one.
 */
package com.inmobi.cmp.data.model

/** The portal theme's colours; each is null when the portal sets none. */
class ChoiceColor {
    var dividerColor: Int? = null
    var tabBackgroundColor: Int? = null
    var searchBarBackgroundColor: Int? = null
    var searchBarForegroundColor: Int? = null
    var toggleActiveColor: Int? = null
    var toggleInactiveColor: Int? = null
    var globalBackgroundColor: Int? = null
    var titleTextColor: Int? = null
    var bodyTextColor: Int? = null
    var tabTextColor: Int? = null
    var menuTextColor: Int? = null
    var linkTextColor: Int? = null
    /**
     * Button colours come as enabled and disabled pairs for text and background.
     */
    var buttonTextColor: Int? = null
    var buttonDisabledTextColor: Int? = null
    var buttonBackgroundColor: Int? = null
    var buttonDisabledBackgroundColor: Int? = null
}
