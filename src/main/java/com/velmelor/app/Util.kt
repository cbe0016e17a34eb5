/*
 * Turns raw, escaped article HTML into a full page for display, and also supplies two Compose
 * placeholder modifiers. prepareHtmlData unescapes the text and adds inline styles, then parses it
 * with Jsoup and makes sure a viewport meta tag is present. It can also inject a style/script
 * block and save/comments buttons after the author element, and finally widens iframes. To decide
 * whether an iframe is widened, it combines parseCssForPaddingTop, isIframeAlreadyWrapped,
 * parseStyleAttribute and isCanvaEmbed, and it writes the result through updateStyleAttribute. The
 * injected buttons report clicks by navigating to custom-scheme URLs rather than calling back
 * directly.
 */
package com.velmelor.app

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.placeholder.PlaceholderHighlight
import com.google.accompanist.placeholder.fade
import com.google.accompanist.placeholder.placeholder
import com.google.accompanist.placeholder.shimmer
import com.velmelor.app.ui.theme.localCustomColorsScheme
import java.net.URL
import java.util.Locale
import kotlin.math.max
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

@Composable
fun Modifier.fade(visible: Boolean, color: Color = MaterialTheme.colors.primary): Modifier {
    val customColorsScheme = localCustomColorsScheme.current

    return this.then(
        Modifier.placeholder(
            visible = visible,
            highlight = PlaceholderHighlight.fade(highlightColor = color.copy(alpha = 0.2f)),
            shape = MaterialTheme.shapes.small,
            color = customColorsScheme.backgroundFadeWeb
        )
    )
}

/**
 * Same placeholder as fade but with a shimmer highlight and MaterialTheme.colors.surface as the
 * base, so it does not read localCustomColorsScheme.
 */
@Composable
fun Modifier.shimmer(visible: Boolean, color: Color = MaterialTheme.colors.primary): Modifier {
    return this.then(
        Modifier.placeholder(
            visible = visible,
            highlight = PlaceholderHighlight.shimmer(highlightColor = color.copy(alpha = 0.2f)),
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colors.surface
        )
    )
}

/**
 * Prepares HTML data by decoding escaped characters and styling content elements.
 * Also adds the article header action buttons when requested and makes iframes responsive.
 *
 * @param data The raw HTML content to be prepared.
 * @return A string representation of the prepared HTML content.
 */
fun prepareHtmlData(
    data: String?,
    canShowArticleSaveButton: Boolean = false,
    isArticleSaved: Boolean = false,
    canShowArticleCommentsButton: Boolean = false,
    articleCommentsCount: Int = 0,
    canShowEmptyCommentsCta: Boolean = false
): String {
    // "\\n" in Kotlin is a backslash followed by n, so these replacements remove literal escape
    // sequences, not real line breaks. Longer combinations run first so that, for example, a
    // literal backslash-r-backslash-n disappears whole before the single "\\n" and "\\r" passes.
    // Every <a and <img tag gets an inline style put in front of its attributes, and a double
    // quote touching <body> or </body> is dropped.
    val decodedData = data?.replace("\\r\\n\\r\\n", "")
        ?.replace("\\r\\n\\n", "")
        ?.replace("\\r\\n", "")
        ?.replace("\\n\\r\\n\\r", "")
        ?.replace("\\n\\r", "")
        ?.replace("\\n", "")
        ?.replace("\\r", "")
        ?.replace("\\t", "   ")
        ?.replace("\\\"", "\"")
        ?.replace("<a ", "<a style=\"color: #EF6C00\" ")
        ?.replace("<img ", "<img style=\"width: 100%; height: auto\" ")
        ?.replace("\"</body>", "</body>")
        ?.replace("<body>\"", "<body>")

    // Null input yields an empty string, while an empty string carries on and parses to a bare
    // document skeleton.
    if (decodedData == null) return ""

    // If parsing throws, the decoded text is returned with the viewport tag inserted after a
    // literal "<head>". Text without that exact tag comes back unchanged, with no buttons and no
    // iframe changes.
    val doc: Document = try {
        Jsoup.parse(decodedData)
    } catch (e: Exception) {
        // If parsing fails, return the HTML with a viewport meta tag added as fallback
        return decodedData.replace(
            "<head>",
            "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
        )
    }

    val head: Element = doc.head()
    // The viewport tag is added only when none exists, and it is prepended so it becomes the first
    // child of head.
    if (head.select("meta[name=viewport]").isEmpty()) {
        head.prependElement("meta").attr("name", "viewport")
            .attr("content", "width=device-width, initial-scale=1")
    }

    // Checking for the style id keeps the block from being added twice when already-prepared HTML
    // is passed back through this function.
    if (
        (canShowArticleSaveButton || canShowArticleCommentsButton || canShowEmptyCommentsCta) &&
        head.select("#article-header-actions-style").isEmpty()
    ) {
        // Both globals are guarded with || so an existing definition wins.
        // setArticleSaveButtonState updates data-saved, aria-label and the label text of the first
        // .article-save-button, and the CSS then swaps the outline and filled icons.
        // requestArticleSaveToggle inverts the current data-saved, navigates with nextSavedState
        // in the query, and returns false to cancel the click's default action.
        head.append(
            """
<style id="article-header-actions-style">
    .article-header-actions {
        margin: 12px 0 0;
        padding-top: 14px;
        border-top: 1px solid #ECECEC;
    }
    .article-header-actions__inner {
        display: flex;
        flex-wrap: wrap;
        align-items: center;
        gap: 10px;
    }
    button.article-header-action {
        display: inline-flex;
        align-items: center;
        justify-content: center;
        gap: 6px;
        border: 1px solid #E3E3E3 !important;
        background: #FFFFFF !important;
        border-radius: 18px !important;
        cursor: pointer;
        padding: 10px 16px;
        font: 500 15px/1.2 'Noto Sans', sans-serif;
        white-space: nowrap;
        opacity: 1;
        -webkit-appearance: none;
        appearance: none;
        -webkit-text-fill-color: currentColor !important;
        box-shadow: none !important;
        text-shadow: none !important;
    }
    button.article-save-button {
        color: #1A1A1A !important;
        border-color: #D4D4D4 !important;
    }
    button.article-save-button[data-saved="true"] {
        color: #1A1A1A !important;
        border-color: #FFD0B0 !important;
        background: #FFF4EC !important;
    }
    .article-save-button__icon {
        display: inline-flex;
        align-items: center;
        justify-content: center;
        color: #6A6A6A !important;
    }
    .article-save-button__icon--saved {
        display: none;
    }
    .article-save-button[data-saved="true"] .article-save-button__icon--saved {
        display: inline-flex;
    }
    .article-save-button[data-saved="true"] .article-save-button__icon--unsaved {
        display: none;
    }
    .article-save-button__label {
        display: inline-block;
        color: #1A1A1A !important;
    }
    .article-save-button[data-saved="true"] .article-save-button__label {
        color: #1A1A1A !important;
    }
    button.article-comments-button {
        color: #1A1A1A !important;
        border-color: #D4D4D4 !important;
        background: #FFFFFF !important;
    }
    .article-comments-button__icon {
        display: inline-flex;
        align-items: center;
        justify-content: center;
        color: #EF6C00 !important;
    }
    .article-comments-button__label {
        color: #1A1A1A !important;
    }
    .article-header-action span,
    .article-header-action svg,
    .article-header-action path {
        opacity: 1 !important;
    }
</style>
<script id="article-header-actions-script">
    window.setArticleSaveButtonState = window.setArticleSaveButtonState || function(saved) {
        var button = document.querySelector('.article-save-button');
        if (!button) { return; }
        var nextSavedState = !!saved;
        var label = button.querySelector('.article-save-button__label');
        button.setAttribute('data-saved', nextSavedState ? 'true' : 'false');
        button.setAttribute('aria-label', nextSavedState ? 'Remove' : 'Save');
        if (label) {
            label.textContent = nextSavedState ? 'Remove' : 'Save';
        }
    };
    window.requestArticleSaveToggle = window.requestArticleSaveToggle || function(button) {
        if (!button) { return false; }
        var nextSavedState = button.getAttribute('data-saved') !== 'true';
        window.location.href = 'thelocal://article-save-toggle?nextSavedState=' + (nextSavedState ? 'true' : 'false');
        return false;
    };
</script>
            """.trimIndent()
        )
    }

    // The buttons are anchored after the first element with class article-single__author. If there
    // is none, no buttons are inserted, although the style block may already have been added.
    val authorMeta = doc.selectFirst(".article-single__author")

    if (
        (canShowArticleSaveButton || canShowArticleCommentsButton || canShowEmptyCommentsCta) &&
        authorMeta != null &&
        authorMeta.select(".article-header-actions").isEmpty()
    ) {
        val saveLabel = if (isArticleSaved) "Remove" else "Save"
        val savedState = if (isArticleSaved) "true" else "false"
        // The comments button shows when the empty-comments CTA is allowed, or when the button is
        // enabled and there is at least one comment. With canShowArticleCommentsButton true, a
        // count of 0 and the CTA false, it stays hidden.
        val canShowComments = canShowEmptyCommentsCta || (canShowArticleCommentsButton && articleCommentsCount > 0)
        // A count of 1 gives "1 comment", 5 gives "5 comments", and 0 or a negative count gives
        // "Add a comment".
        val commentsLabel = when {
            articleCommentsCount > 0 && articleCommentsCount == 1 -> "1 comment"
            articleCommentsCount > 0 -> "$articleCommentsCount comments"
            else -> "Add a comment"
        }
        // The wrapper divs are emitted whenever this block runs, so they can be empty. For
        // example, the comments button may be enabled with zero comments while the save button is
        // off.
        val actionButtonsHtml = buildString {
            append("<div class=\"article-header-actions\"><div class=\"article-header-actions__inner\">")
            if (canShowArticleSaveButton) {
                // The initial data-saved value and label come from isArticleSaved. A click defers
                // to requestArticleSaveToggle from the injected script.
                append(
                    """
                    <button class="article-save-button article-header-action" type="button" aria-label="$saveLabel" data-saved="$savedState" onclick="return window.requestArticleSaveToggle(this);">
                        <span class="article-save-button__icon" aria-hidden="true">
                            <span class="article-save-button__icon--unsaved">
                                <svg width="16" height="20" viewBox="0 0 14 18" fill="none" xmlns="http://www.w3.org/2000/svg">
                                    <path d="M3 1.25H11C11.9665 1.25 12.75 2.0335 12.75 3V16.25L7 12.1583L1.25 16.25V3C1.25 2.0335 2.0335 1.25 3 1.25Z" stroke="currentColor" stroke-width="1.8" stroke-linejoin="round"/>
                                </svg>
                            </span>
                            <span class="article-save-button__icon--saved">
                                <svg width="16" height="20" viewBox="0 0 14 18" fill="none" xmlns="http://www.w3.org/2000/svg">
                                    <path d="M3 1.25H11C11.9665 1.25 12.75 2.0335 12.75 3V16.25L7 12.1583L1.25 16.25V3C1.25 2.0335 2.0335 1.25 3 1.25Z" fill="currentColor" stroke="currentColor" stroke-width="1.8" stroke-linejoin="round"/>
                                </svg>
                            </span>
                        </span>
                        <span class="article-save-button__label">$saveLabel</span>
                    </button>
                    """.trimIndent()
                )
            }
            if (canShowComments) {
                // A click navigates to the comments custom-scheme URL and returns false so the
                // button takes no further action.
                append(
                    """
                    <button class="article-comments-button article-header-action" type="button" aria-label="$commentsLabel" onclick="window.location.href='thelocal://article-comments'; return false;">
                        <span class="article-comments-button__icon" aria-hidden="true">
                            <svg width="18" height="18" viewBox="0 0 16 16" fill="none" xmlns="http://www.w3.org/2000/svg">
                                <path d="M8 1.5C4.41015 1.5 1.5 4.03757 1.5 7.16667C1.5 8.88373 2.37374 10.4226 3.78489 11.4707L3.25 14.5L6.07874 12.9718C6.68266 13.1034 7.32913 13.1667 8 13.1667C11.5899 13.1667 14.5 10.6291 14.5 7.5C14.5 4.3709 11.5899 1.5 8 1.5Z" fill="currentColor"/>
                            </svg>
                        </span>
                        <span class="article-comments-button__label">$commentsLabel</span>
                    </button>
                    """.trimIndent()
                )
            }
            append("</div></div>")
        }
        // after() parses the markup and inserts it as the next sibling of the author element, not
        // inside it.
        authorMeta.after(actionButtonsHtml)
    }

    // ===== IFRAMES: make them full width unless already laid out responsively =====

    // Parse CSS from <style> tags to extract class-based padding-top values
    val classPaddingTopMap = parseCssForPaddingTop(doc)

    // Find all iframes and update their styles
    val iframes = doc.select("iframe")
    // An iframe is left alone if a responsive ancestor div already sizes it, if its inline
    // position is absolute, or if its host is one of the embed hosts accepted by isCanvaEmbed.
    for (iframe in iframes) {
        val isAlreadyWrapped = isIframeAlreadyWrapped(classPaddingTopMap, iframe)
        val style = iframe.attr("style")
        val inlineStyles = parseStyleAttribute(style)
        val position = inlineStyles["position"]
        val hasAbsolutePosition = position?.equals("absolute", ignoreCase = true) == true

        val isCanvaIframe = isCanvaEmbed(iframe)
        // Skip if already wrapped, absolutely positioned, or is a Canva embed
        if (!isAlreadyWrapped && !hasAbsolutePosition && !isCanvaIframe) {
            // Removing the width attribute keeps it from competing with the 100% style width. The
            // height attribute is untouched, so the frame keeps its height while it stretches
            // horizontally.
            iframe.removeAttr("width")
            // Update style attribute
            val newStyle = updateStyleAttribute(
                style,
                mapOf(
                    "width" to "100%",
                    "max-width" to "100%",
                    "box-sizing" to "border-box"
                )
            )
            // Existing declarations are kept and only the three width-related ones are set. For
            // example, "height: 300px; width: 560px" becomes "height: 300px; width: 100%;
            // max-width: 100%; box-sizing: border-box".
            iframe.attr("style", newStyle)
        }
    }

    // Serializes the whole document, including the html, head and body elements that Jsoup adds
    // when the input lacks them.
    return doc.html()
}

/**
 * Check if an iframe is already wrapped by a responsive container
 * @param classPaddingTopMap Map of CSS class names to their padding-top values
 * @param iframe The iframe element
 */
private fun isIframeAlreadyWrapped(
    classPaddingTopMap: Map<String, String>,
    iframe: Element
): Boolean {
    // Walks every ancestor up to the root, not just the direct parent, but only div elements are
    // inspected.
    var current: Element? = iframe.parent()

    while (current != null) {
        if (current.tagName().equals("div", ignoreCase = true)) {
            // Check for responsive container inline styles
            val style = current.attr("style")
            // Any inline padding-top counts here, even 0, because hasPaddingTop only checks that
            // the key exists.
            if (hasPaddingTop(style)) {
                return true
            }

            // Check for class-based padding-top
            val className = current.className()
            if (className.isNotEmpty()) {
                // A class matches only if parseCssForPaddingTop found a non-zero padding-top or
                // padding shorthand for it.
                val classes = className.split("\\s+".toRegex())
                for (cls in classes) {
                    if (classPaddingTopMap.containsKey(cls)) {
                        return true
                    }
                }
            }

            // Check for data-responsive attribute
            if (current.attr("data-responsive").isNotEmpty() ||
                current.attr("data-aspect-ratio").isNotEmpty()) {
                // A non-empty data-responsive or data-aspect-ratio attribute on any ancestor div
                // also marks the iframe as already wrapped.
                return true
            }
        }
        current = current.parent()
    }
    // Returns false when no div ancestor qualifies, including iframes that have no div ancestor at
    // all.
    return false
}

/**
 * Parse CSS from <style> tags to extract class-based padding-top values
 */
private fun parseCssForPaddingTop(doc: Document): Map<String, String> {
    val map = mutableMapOf<String, String>()
    // Every style element counts, including the one injected above: its ".article-header-actions"
    // rule maps to 14px and ".article-header-action" maps to 10px.
    val styleElements = doc.select("style")

    for (styleElement in styleElements) {
        // For a style element, html() returns the raw CSS text inside it.
        val css = styleElement.html()
        if (css.isEmpty()) continue

        // Block comments are stripped first so that padding in commented-out rules is not picked
        // up.
        val cleaned = css.replace("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/".toRegex(), "")

        // Match class rules containing padding-top
        val regex = "\\.([\\w-]+)\\s*\\{[^{}]*padding-top\\s*:\\s*([^;}\\s]+(?:\\s+[^;}\\s]+)*)\\s*;?[^{}]*\\}".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE))
        // Group 1 is the class name just before the brace, so ".a .b {" records only b. Group 2 is
        // the value up to ";" or "}". For example, ".wrap { position: relative; padding-top:
        // 56.25%; }" maps wrap to "56.25%". Zero values such as 0, 0px, 0%, 0em and 0rem are
        // skipped.
        regex.findAll(cleaned).forEach { match ->
            val className = match.groupValues[1]
            val paddingTop = match.groupValues[2].trim()

            if (!paddingTop.matches("0(?:px|%|em|rem)?".toRegex())) {
                map[className] = paddingTop
            }
        }

        // Also match padding shorthand (first value = top)
        val shortRegex = "\\.([\\w-]+)\\s*\\{[^{}]*padding\\s*:\\s*([^;}\\s]+(?:\\s+[^;}\\s]+)*)\\s*;?[^{}]*\\}".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.MULTILINE))
        // The shorthand pass runs after the padding-top pass, so its non-zero top value overwrites
        // an earlier entry for the same class. Rules in later style elements overwrite earlier
        // ones too.
        shortRegex.findAll(cleaned).forEach { match ->
            val className = match.groupValues[1]
            val paddingStr = match.groupValues[2].trim()
            val values = paddingStr.split("\\s+".toRegex())

            // First value is always padding-top in CSS shorthand
            if (values.isNotEmpty()) {
                // The first whitespace-separated token is the top value: "padding: 56.25% 0 0"
                // records "56.25%".
                val paddingTop = values[0].trim()
                if (!paddingTop.matches("0(?:px|%|em|rem)?".toRegex())) {
                    map[className] = paddingTop
                }
            }
        }
    }

    return map
}

/**
 * Checks if a div has padding-top style
 */
private fun hasPaddingTop(style: String): Boolean {
    if (style.isEmpty()) return false

    val styles = parseStyleAttribute(style)
    // Only checks that the key is present, so "padding-top: 0" returns true and a "padding"
    // shorthand returns false.
    return styles.containsKey("padding-top") || styles.containsKey("paddingTop")
}

/**
 * Two passes. The first splits the text on semicolons that are outside quotes and url(...). The
 * second splits each declaration at its first colon outside quotes and parentheses. Property names
 * are lowercased, values are trimmed, and a later duplicate overwrites an earlier one. For
 * example, "background:url(a;b.png); Width: 10px" gives background to url(a;b.png) and width to
 * 10px.
 */
private fun parseStyleAttribute(style: String): Map<String, String> {
    if (style.isEmpty()) return emptyMap()

    // Split declarations on ';' outside quotes and url(...)
    val declarations = mutableListOf<String>()
    var currentDeclaration = StringBuilder()
    var escaping = false
    var inQuotes = false
    var inUrl = false
    var urlDepth = 0

    for (i in style.indices) {
        val ch = style[i]
        when {
            // The character after a backslash is appended as-is, so an escaped quote or semicolon
            // neither toggles quoting nor splits.
            escaping -> {
                currentDeclaration.append(ch)
                escaping = false
            }

            ch == '\\' -> {
                currentDeclaration.append(ch)
                escaping = true
            }

            // Either quote character toggles the quoted state
            ch == '"' || ch == '\'' -> {
                // Either quote character flips one shared flag, so a single quote can close a
                // double-quoted run.
                inQuotes = !inQuotes
                currentDeclaration.append(ch)
            }

            // urlDepth counts nesting, but url mode starts only at a parenthesis preceded by "url"
            // in any case. A "(" after calc leaves inUrl false, so a semicolon inside calc(...)
            // still splits.
            !inQuotes && ch == '(' -> {
                urlDepth++
                if (!inUrl) {
                    // The i > 0 and max guards keep the substring in range. When fewer than three
                    // characters come before the parenthesis, the text can never equal "url".
                    inUrl = i > 0 && style.substring(max(0, i - 3), i)
                        .lowercase() == "url"
                }
                currentDeclaration.append(ch)
            }

            !inQuotes && ch == ')' -> {
                // URL mode ends only when the depth returns to zero, so parentheses nested inside
                // url(...) are tolerated.
                urlDepth--
                if (urlDepth == 0) inUrl = false
                currentDeclaration.append(ch)
            }

            ch == ';' && !inQuotes && !inUrl -> {
                declarations.add(currentDeclaration.toString().trim())
                currentDeclaration = StringBuilder()
            }

            else -> currentDeclaration.append(ch)
        }
    }

    // A trailing declaration without a semicolon is kept. Empty pieces from ";;" are added too,
    // but they are dropped later because no colon is found.
    if (currentDeclaration.isNotEmpty()) {
        declarations.add(currentDeclaration.toString().trim())
    }

    val map = mutableMapOf<String, String>()
    for (declaration in declarations) {
        var inQuotes = false
        var inUrl = false
        var colonIndex = -1

        for (i in declaration.indices) {
            val ch = declaration[i]
            when {
                ch == '"' || ch == '\'' -> inQuotes = !inQuotes
                !inQuotes && ch == '(' -> inUrl = true
                !inQuotes && ch == ')' -> inUrl = false
                ch == ':' && !inQuotes && !inUrl -> {
                    colonIndex = i
                    break
                }
            }
        }

        // A declaration with no colon, or with a colon at index 0, is discarded.
        if (colonIndex > 0) {
            val prop = declaration.substring(0, colonIndex).trim().lowercase()
            val value = declaration.substring(colonIndex + 1).trim()
            map[prop] = value
        }
    }

    return map
}

private fun updateStyleAttribute(
    existingStyle: String,
    newStyles: Map<String, String>
): String {
    // toMutableMap returns an insertion-ordered map, so existing properties keep their position
    // and new keys are appended at the end.
    val styleMap = parseStyleAttribute(existingStyle).toMutableMap()

    for ((key, value) in newStyles) {
        styleMap[key.lowercase()] = value
    }

    // Joined with "; " and no trailing semicolon; an empty existing style yields just the new
    // declarations.
    return styleMap.map { "${it.key}: ${it.value}" }.joinToString("; ")
}

/**
 * Gets the lowercase host of an iframe's src URL
 */
private fun getIframeUrl(iframe: Element): String? {
    val src = iframe.attr("src")
    if (src.isEmpty()) return null

    // java.net.URL throws for relative or protocol-relative src values such as "//host/path".
    // These give null, so such iframes are never treated as embeds.
    return try {
        val url = URL(src)
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        url.host?.lowercase(Locale.ROOT)
    } catch (e: Exception) {
        null
    }
}

/**
 * Accepts the iframe's lowercased host if it is one of VALID_CANVA_DOMAINS, or if it is a
 * subdomain ending in the suffix checked below.
 */
private fun isCanvaEmbed(iframe: Element): Boolean {
    val url = getIframeUrl(iframe) ?: return false

    // Check exact matches first
    if (url in VALID_CANVA_DOMAINS) return true

    // Check for subdomains (e.g., embed.canva.com)
    if (url.endsWith(".canva.com") && url.count { it == '.' } >= 2) {
        // A host with one label in front of the suffix splits into three parts, and its last two
        // parts must equal the two labels of the listed domain.
        val parts = url.split(".")
        if (parts.size >= 3) {
            // Verify it's a canva subdomain
            if (parts[parts.size - 2] == "canva" && parts[parts.size - 1] == "com") {
                return true
            }
        }
    }

    // Also reached for an empty or unparsable src, since getIframeUrl then returns null.
    return false
}

/**
 * Exact hosts, all lowercase, so they compare directly with getIframeUrl's lowercased result.
 */
private val VALID_CANVA_DOMAINS = setOf(
    "canva.com",
    "www.canva.com",
    "embed.canva.com"
)
