/*
 * Chooses the dark or light colour set of the portal theme and copies it into holder.themeConfig,
 * where the dialogs read it.
 */
package app.util

import app.consent.ui.ThemeConfig
import com.inmobi.cmp.data.model.ChoiceStyle
import com.inmobi.cmp.data.model.ThemeMode

/** Picks the portal theme's light or dark colours (the app's style may name the mode) for the dialogs. */
class ApplyStyleTask(private val holder: ChoiceCmpHolder, private val style: ChoiceStyle) {
    operator fun invoke() {
        // Without a portal theme, themeConfig is left unchanged.
        val theme = holder.portalConfig.theme ?: return
        // The app's style decides first. Otherwise the portal's mode name is matched
        // case-insensitively, so "dark" gives DARK, and anything else falls back to LIGHT.
        val mode = style.themeMode ?: ThemeMode.values().find { it.name.equals(theme.themeMode, true) } ?: ThemeMode.LIGHT
        // A missing colour set for the chosen mode also leaves themeConfig unchanged.
        val colors = (if (mode == ThemeMode.DARK) theme.darkModeColors else theme.lightModeColors) ?: return
        // The arguments are positional, so their order must match ThemeConfig's constructor.
        holder.themeConfig = ThemeConfig(
            colors.dividerColor, colors.tabBackgroundColor, colors.searchBarBackgroundColor,
            colors.searchBarForegroundColor, colors.toggleActiveColor, colors.toggleInactiveColor,
            colors.globalBackgroundColor, colors.titleTextColor, colors.bodyTextColor, colors.tabTextColor,
            colors.menuTextColor, colors.linkTextColor, colors.buttonTextColor, colors.buttonDisabledTextColor,
            colors.buttonBackgroundColor, colors.buttonDisabledBackgroundColor
        )
    }
}
