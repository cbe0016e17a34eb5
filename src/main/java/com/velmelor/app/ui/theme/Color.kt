package com.velmelor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are ARGB; the leading FF makes each colour fully opaque.
 */
val White = Color(color = 0xFFFFFFFF)
val Primary = Color(color = 0xFFEF6C00)
val PrimaryDark = Color(color = 0xFF000000)
val DarkGray = Color(color = 0xFF393939)
val Gray = Color(color = 0xFF888888)
val LightGray = Color(color = 0xFFE9E9E9)
val Blue = Color(color = 0xFF42B3BC)
val Secondary = Color(color = 0xFFAEAEAE)
val GrayIcons = Color(color = 0xFF666666)
val WhiteForDark = Color(color = 0xFFE5E5E5)
val LightGrayTagsDark = Color(color = 0xFF7D7D7D)
