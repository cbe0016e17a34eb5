package app.ui.assets

import app.ui.style.FontStyle

/** The fonts of the consent screens, set from the portal theme; null keeps the layout's font. */
object DefaultStyles {
    var toolbarFont: FontStyle? = null
    var titleFont: FontStyle? = null
    var iconFont: FontStyle? = null
    var bodyFont: FontStyle? = null
}
