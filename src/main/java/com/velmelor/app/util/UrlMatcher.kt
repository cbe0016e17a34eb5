/*
 * Decides whether a link should be handled inside the app by taking the edition key from the host,
 * looking up that key's rules and testing the URI path against them. shouldOpenInApp and
 * getMatchedRule take the same steps: they reject mailto and tel schemes, require a path and a
 * key, and then test the rules in list order. A logging service set through
 * setClientLoggingService receives regex errors. getApiBaseUrl uses the same key extraction.
 */
package com.velmelor.app.util

import android.net.Uri
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.data.model.UrlRuleType

object UrlMatcher {
    private val browserSchemes = setOf("mailto", "tel")
    /**
     * Volatile, so a service set on one thread is seen by matching on another. While it is null,
     * regex errors are not logged.
     */
    @Volatile
    private var clientLoggingService: ClientLoggingService? = null

    fun setClientLoggingService(service: ClientLoggingService) {
        clientLoggingService = service
    }

    fun shouldOpenInApp(uri: Uri, rules: Map<String, List<UrlRule>>?): Boolean {
        if (uri.scheme in browserSchemes) return false
        val path = uri.path ?: return false
        val domainKey = extractDomainKey(uri.host) ?: return false
        // A null map or a key with no rules gives an empty list, so the answer is false.
        val domainRules = rules?.get(domainKey) ?: emptyList()
        return domainRules.any { matchesRule(path, it) }
    }

    fun getMatchedRule(uri: Uri, rules: Map<String, List<UrlRule>>?): UrlRule? {
        if (uri.scheme in browserSchemes) return null
        val path = uri.path ?: return null
        val domainKey = extractDomainKey(uri.host) ?: return null
        val domainRules = rules?.get(domainKey) ?: emptyList()
        // The first matching rule in list order wins when several match.
        return domainRules.firstOrNull { matchesRule(path, it) }
    }

    /** The edition key of a host `www.newsapp-<key>.example`, or null for other hosts. */
    fun extractDomainKey(host: String?): String? {
        if (host.isNullOrBlank()) return null
        return host.split(".").firstOrNull { it.startsWith("newsapp-") }?.removePrefix("newsapp-")?.ifEmpty { null }
    }

    fun getApiBaseUrl(uri: Uri?): String {
        val domainKey = extractDomainKey(uri?.host)
        return if (domainKey != null) {
            "https://www.newsapp-${domainKey}.example/api/v1/mobile/"
        } else {
            "https://www.newsapp-com.example/api/v1/mobile/"
        }
    }

    private fun matchesRule(path: String, rule: UrlRule): Boolean {
        return when (rule.type) {
            UrlRuleType.REGEX -> {
                try {
                    // The pattern is compiled on every call, and matches needs the whole path to
                    // match. An invalid pattern counts as no match.
                    path.matches(Regex(normalizePattern(rule.pattern)))
                } catch (e: Exception) {
                    clientLoggingService?.logError(
                        e, "regex_pattern_error",
                        listOf("UrlMatcher", "matchesRule", "pattern: ${rule.pattern}", "path: $path")
                    )
                    false
                }
            }
            UrlRuleType.PREFIX -> {
                path.startsWith(rule.pattern)
            }
            UrlRuleType.EXACT -> {
                path == rule.pattern
            }
        }
    }

    private fun normalizePattern(pattern: String): String {
        // Complete a pattern that is missing its trailing `.*`
        if (pattern == "^/[0-9]{8}/.") {
            return "^/[0-9]{8}/.*"
        }
        return pattern
    }
}
