/*
 * The two theme modes an app can ask for through ChoiceStyle.
 */
package com.inmobi.cmp.data.model

enum class ThemeMode { LIGHT, DARK }
