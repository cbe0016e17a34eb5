/*
 * Pairs a pattern string with its UrlRuleType; screenType is optional, defaulting to null.
 */
package com.velmelor.app.data.model

data class UrlRule(
    val pattern: String,
    val type: UrlRuleType,
    val screenType: ScreenType? = null
)
