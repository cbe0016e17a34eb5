/*
 * Holds the two fixed palettes, dark and light, that Theme.kt reads to build both the Material
 * Colors and the custom color schemes. The abstract base declares every color role as a
 * constructor property. Because the constructor is private, only objects nested inside the class
 * can supply values, here Dark and Light.
 */
package com.velmelor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every role must be given for each palette, so adding one means updating both objects and the
 * schemes built from them in Theme.kt.
 */
abstract class ThemeColors private constructor(
    val background: Color,
    val onBackground: Color,
    var surface: Color,
    val onSurface: Color,
    val primary: Color,
    val text: Color,
    val secondary: Color,
    val onSecondary: Color,
    val orangeColor: Color,
    val grayColor: Color,
    val grayIcons	: Color,
    val backgroundFadeWeb	: Color,
    val textOrangeGray	: Color,
    val backgroundPartnerField	: Color,
    val backgroundAds	: Color,
    val textAdvertisement : Color,
    val blueColor	: Color,
    val tagsColor : Color,
    val appBarButtons : Color,
    val textColor : Color
) {
    /**
     * Dark palette; background, primary and both field backgrounds share primaryDark, and most
     * foreground roles use whiteForDark.
     */
    object Dark : ThemeColors(
        background = primaryDark,
        onBackground = whiteForDark,
        surface = white,
        onSurface = whiteForDark,
        primary = primaryDark,
        text = whiteForDark,
        secondary = secondary,
        onSecondary = whiteForDark,
        orangeColor = primary,
        grayColor = gray,
        grayIcons = white,
        backgroundFadeWeb = darkGray,
        textOrangeGray = secondary,
        backgroundPartnerField = primaryDark,
        backgroundAds = primaryDark,
        textAdvertisement = secondary,
        blueColor = blue,
        tagsColor = lightGrayTagsDark,
        appBarButtons = white,
        textColor = whiteForDark
    )

    /**
     * Light palette; textColor is white while text is darkGray, so the two text roles cannot be
     * swapped for each other.
     */
    object Light : ThemeColors(
        background = white,
        onBackground = darkGray,
        surface = white,
        onSurface = darkGray,
        primary = primary,
        text = darkGray,
        secondary = secondary,
        onSecondary = primary,
        orangeColor = primary,
        grayColor = gray,
        grayIcons = grayIcons,
        backgroundFadeWeb = white,
        textOrangeGray = primary,
        backgroundPartnerField = lightGray,
        backgroundAds = lightGray,
        textAdvertisement = darkGray,
        blueColor = blue,
        tagsColor = primary,
        appBarButtons = white,
        textColor = white
    )
}
