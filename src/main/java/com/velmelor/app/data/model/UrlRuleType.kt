/*
 * Three kinds a UrlRule's pattern can be: REGEX, PREFIX or EXACT.
 */
package com.velmelor.app.data.model

enum class UrlRuleType {
    REGEX,
    PREFIX,
    EXACT
}
