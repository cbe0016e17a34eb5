/*
 * Groups lists of UrlRule under domain strings, and is empty when none is given.
 */
package com.velmelor.app.data.model

data class UrlRulesConfig(
    val rulesByDomain: Map<String, List<UrlRule>> = emptyMap()
)
