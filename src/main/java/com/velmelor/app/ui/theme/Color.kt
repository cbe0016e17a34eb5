/*
 * Defines fixed Compose colors as top-level values for the theme. Each is fully opaque, with alpha
 * byte FF in its ARGB literal.
 */
package com.velmelor.app.ui.theme

import androidx.compose.ui.graphics.Color

val white = Color(color = 0xFFFFFFFF)
val primary = Color(color = 0xFFEF6C00)
val primaryDark = Color(color = 0xFF000000)
val darkGray = Color(color = 0xFF393939)
val gray = Color(color = 0xFF888888)
val lightGray = Color(color = 0xFFE9E9E9)
val blue = Color(color = 0xFF42B3BC)
val secondary = Color(color = 0xFFAEAEAE)
val grayIcons = Color(color = 0xFF666666)
val whiteForDark = Color(color = 0xFFE5E5E5)
val lightGrayTagsDark = Color(color = 0xFF7D7D7D)
