/*
 * Builds the app's Compose theme by pairing a Material Colors scheme with a CustomColorsScheme for
 * dark or light mode and installing both around the content. The two Colors values and the two
 * custom schemes are built once at file level from ThemeColors.Dark and ThemeColors.Light.
 * TheLocalTheme picks one of each pair from isDarkTheme, provides the custom scheme through
 * LocalCustomColorsScheme and wraps the content in MaterialTheme. retrieveThemeValue turns a
 * stored theme name into that dark flag.
 */
package com.velmelor.app.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Material light palette; onPrimary takes the Light text color, so text drawn on primary surfaces
 * uses it.
 */
private val LightColorScheme = lightColors(
    primary = ThemeColors.Light.primary,
    secondary = ThemeColors.Light.secondary,
    background = ThemeColors.Light.background,
    surface = ThemeColors.Light.surface,
    onPrimary = ThemeColors.Light.text,
    onSecondary = ThemeColors.Light.onSecondary,
    onBackground = ThemeColors.Light.onBackground,
    onSurface = ThemeColors.Light.onSurface,
)

private val DarkColorScheme = darkColors(
    primary = ThemeColors.Dark.primary,
    secondary = ThemeColors.Dark.secondary,
    background = ThemeColors.Dark.background,
    surface = ThemeColors.Dark.surface,
    onPrimary = ThemeColors.Dark.text,
    onSecondary = ThemeColors.Dark.onSecondary,
    onBackground = ThemeColors.Dark.onBackground,
    onSurface = ThemeColors.Dark.onSurface,
)

/**
 * Extra colors that Material Colors has no slot for; the toolbar and status bar reuse the dark
 * primary, and the navigation bar reuses the dark background.
 */
val CustomColorsDark = CustomColorsScheme(
    textOrangeGray = ThemeColors.Dark.textOrangeGray,
    blueColor = ThemeColors.Dark.blueColor,
    backgroundPartnerField = ThemeColors.Dark.backgroundPartnerField,
    textAdvertisement = ThemeColors.Dark.textAdvertisement,
    backgroundAds = ThemeColors.Dark.backgroundAds,
    orangeColor = ThemeColors.Dark.orangeColor,
    grayColor = ThemeColors.Dark.grayColor,
    grayIcons = ThemeColors.Dark.grayIcons,
    backgroundFadeWeb = ThemeColors.Dark.backgroundFadeWeb,
    tagsColor = ThemeColors.Dark.tagsColor,
    appBarButtons = ThemeColors.Dark.appBarButtons,
    textColor = ThemeColors.Dark.textColor,
    toolbarColor = ThemeColors.Dark.primary,
    blackBackground = ThemeColors.Dark.background,
    backgroundMembersField = ThemeColors.Dark.backgroundPartnerField,
    statusBarColor = ThemeColors.Dark.primary,
    navBarColor = ThemeColors.Dark.background
)

/**
 * Light counterpart; the toolbar and status bar take orangeColor here, where the dark scheme uses
 * primary.
 */
val CustomColorsLight = CustomColorsScheme(
    textOrangeGray = ThemeColors.Light.textOrangeGray,
    blueColor = ThemeColors.Light.blueColor,
    backgroundPartnerField = ThemeColors.Light.backgroundPartnerField,
    textAdvertisement = ThemeColors.Light.textAdvertisement,
    backgroundAds = ThemeColors.Light.backgroundAds,
    orangeColor = ThemeColors.Light.orangeColor,
    grayColor = ThemeColors.Light.grayColor,
    grayIcons = ThemeColors.Light.grayIcons,
    backgroundFadeWeb = ThemeColors.Light.backgroundFadeWeb,
    tagsColor = ThemeColors.Light.tagsColor,
    appBarButtons = ThemeColors.Light.appBarButtons,
    textColor = ThemeColors.Light.textColor,
    toolbarColor = ThemeColors.Light.orangeColor,
    blackBackground = ThemeColors.Light.background,
    backgroundMembersField = ThemeColors.Light.backgroundPartnerField,
    statusBarColor = ThemeColors.Light.orangeColor,
    navBarColor = ThemeColors.Light.background
)
@Composable
fun TheLocalTheme(
    mainViewModel: MainViewModel,
    isDarkTheme: Boolean = isSystemInDarkTheme(),
    isDynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
        val colorScheme: Colors
        val customColorsScheme: CustomColorsScheme
        // Both arms choose the pair from isDarkTheme alone, so the Material and custom schemes
        // always match the same mode; for example, true yields DarkColorScheme with
        // CustomColorsDark.
        when {
            isDynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                colorScheme = if (isDarkTheme) DarkColorScheme else LightColorScheme
                customColorsScheme = if (isDarkTheme) CustomColorsDark else CustomColorsLight
            }
            else -> {
                colorScheme = if (isDarkTheme) DarkColorScheme else LightColorScheme
                customColorsScheme = if (isDarkTheme) CustomColorsDark else CustomColorsLight
            }
        }

        // The custom scheme is provided outside MaterialTheme, so any composable in content can
        // read both it and MaterialTheme.colors for the same mode.
        CompositionLocalProvider(LocalCustomColorsScheme provides customColorsScheme) {
            MaterialTheme(
                colors = colorScheme,
                typography = typography,
                shapes = shapes,
                content = content
            )
        }
}

/**
 * Maps a stored theme name to a dark-mode flag: "DARK" gives true and "LIGHT" gives false, while
 * "SYSTEM", null or any other string follows the device setting. It is composable because
 * isSystemInDarkTheme can only be called during composition.
 */
@Composable
fun retrieveThemeValue(
    themeName : String?
): Boolean {
    return when(themeName) {
        "DARK" -> { true }
        "LIGHT" -> { false }
        "SYSTEM" -> { isSystemInDarkTheme() }
        else -> { isSystemInDarkTheme() }
    }
}
