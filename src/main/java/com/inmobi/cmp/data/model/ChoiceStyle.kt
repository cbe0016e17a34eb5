package com.inmobi.cmp.data.model

/** The app's style wish for the consent UI; a null theme mode follows the portal's theme. */
data class ChoiceStyle(val themeMode: ThemeMode? = null)
