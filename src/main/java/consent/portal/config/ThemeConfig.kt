/*
 * Names a theme mode with optional light and dark colour sets and a font.
 */
package consent.portal.config

import com.inmobi.cmp.data.model.ChoiceColor

data class ThemeConfig(
    val themeMode: String,
    val lightModeColors: ChoiceColor?,
    val darkModeColors: ChoiceColor?,
    val font: FontConfig?
)
