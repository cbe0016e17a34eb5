/*
 * Holds one domain together with the list of UrlRule entries for it.
 */
package com.velmelor.app.data.model

data class UrlRulesResponse(
    val domain: String,
    val rules: List<UrlRule>
)
