/*
 * Holds app-specific colors outside the Material palette and exposes them through a static
 * composition local. Its default scheme leaves every color Unspecified, so screens get real values
 * only under a provider that supplies a filled scheme.
 */
package com.velmelor.app.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * The fields are plain var properties, not Compose state, so changing one on an existing instance
 * does not by itself recompose the screens that read it.
 */
data class CustomColorsScheme(
    var textOrangeGray: Color = Color.Unspecified,
    var backgroundMembersField: Color = Color.Unspecified,
    var backgroundPartnerField: Color = Color.Unspecified,
    var backgroundAds: Color = Color.Unspecified,
    var textAdvertisement: Color = Color.Unspecified,
    var orangeColor: Color = Color.Unspecified,
    var grayColor: Color = Color.Unspecified,
    var grayIcons: Color = Color.Unspecified,
    var backgroundFadeWeb: Color = Color.Unspecified,
    var tagsColor: Color = Color.Unspecified,
    var backButton: Color = Color.Unspecified,
    var textColor: Color = Color.Unspecified,
    var statusBarColor: Color = Color.Unspecified,
    var navBarColor: Color = Color.Unspecified,
    var blueColor: Color = Color.Unspecified,
    var appBarButtons: Color = Color.Unspecified,
    var toolbarColor: Color = Color.Unspecified,
    var blackBackground: Color = Color.Unspecified

)

/**
 * A static composition local does not track individual reads, so providing a different scheme
 * recomposes the whole provided subtree.
 */
val LocalCustomColorsScheme = staticCompositionLocalOf { CustomColorsScheme() }

/** The same composition local under the lower-case name some screens use. */
@get:JvmName("getLowerCaseLocalCustomColorsScheme")
val localCustomColorsScheme get() = LocalCustomColorsScheme
