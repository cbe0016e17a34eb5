/*
 * Builds the app's Material text theme from three font families and one Typography value. Two of
 * the families check the device API level and use the bundled noto_sans font below Android O. Each
 * Typography slot then picks a family, weight, size, line height and letter spacing, so changing a
 * family here restyles every slot that uses it.
 */
package com.velmelor.app.ui.theme

import android.os.Build
import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.velmelor.app.R

// Set of Material typography styles to start with

val notosans = FontFamily(
    Font(R.font.noto_sans)
)

/**
 * The if yields null below API 26, and the Elvis operator replaces that null with noto_sans. On
 * those devices the overline, caption and h1 to h3 slots lose the extra-light face.
 */
val notosans_extraLight = FontFamily(
    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Font(R.font.notosans_extra_light) else null)
    // if device is too low it gets the default font
        ?: Font(R.font.noto_sans)
)

/**
 * Follows the same API check and fallback as notosans_extraLight, so on older devices body2, h4
 * and h6 render in noto_sans.
 */
val garamond = FontFamily(
    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Font(R.font.garamond) else null)
    // if device is too low it gets the default font
        ?: Font(R.font.noto_sans)
)

/**
 * Letter spacing is in em, so it scales with font size: 0.01.em is 0.12sp at 12.sp and 0.36sp at
 * 36.sp. Slots not passed here, such as subtitle1 and subtitle2, keep the library defaults.
 */
val typography = Typography(
    overline = TextStyle(
        fontFamily = notosans_extraLight,
        fontWeight = FontWeight.Bold,
        fontSize = 12.sp,
        lineHeight = 14.sp,
        letterSpacing = 0.01.em,
    ),
    caption = TextStyle(
        fontFamily = notosans_extraLight,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        lineHeight = 17.sp,
        letterSpacing = 0.01.em,
    ),
    button = TextStyle(
        fontFamily = notosans,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 16.sp,
        letterSpacing = 0.01.em,
    ),
    body1 = TextStyle(
        fontFamily = notosans,
        fontWeight = FontWeight.ExtraLight,
        fontSize = 16.sp,
        lineHeight = 18.sp,
        letterSpacing = 0.01.em,
    ),
    body2 = TextStyle(
        fontFamily = garamond,
        fontWeight = FontWeight.ExtraLight,
        fontSize = 18.sp,
        lineHeight = 20.sp,
        letterSpacing = 0.01.em,
    ),
    h5 = TextStyle(
        fontFamily = notosans,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 20.sp,
        lineHeight = 22.sp,
        letterSpacing = 0.01.em,
    ),
    h4 = TextStyle(
        fontFamily = garamond,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 26.sp,
        lineHeight = 28.sp,
        letterSpacing = 0.01.em,
    ),
    h6 = TextStyle(
        fontFamily = garamond,
        fontWeight = FontWeight.ExtraBold,
        fontSize = 22.sp,
        lineHeight = 24.sp,
        letterSpacing = 0.01.em,
    ),
    h3 = TextStyle(
        fontFamily = notosans_extraLight,
        fontWeight = FontWeight.Bold,
        fontSize = 28.sp,
        lineHeight = 29.sp,
        letterSpacing = 0.01.em,
    ),
    h2 = TextStyle(
        fontFamily = notosans_extraLight,
        fontWeight = FontWeight.Bold,
        fontSize = 32.sp,
        lineHeight = 33.sp,
        letterSpacing = 0.01.em,
    ),
    h1 = TextStyle(
        fontFamily = notosans_extraLight,
        fontWeight = FontWeight.Bold,
        fontSize = 36.sp,
        lineHeight = 37.sp,
        letterSpacing = 0.01.em,
    ),
)
