/*
 * Turns an ad request into a multi-line debug string, one labelled row per request property.
 * Custom targeting and per-adapter network extras go on indented rows under their headings.
 * trimMargin strips the leading tabs and pipe from each row.
 */
package com.calletra.sharedcore.os_layer.extensions

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.MediationExtrasReceiver

fun <T : MediationExtrasReceiver> AdRequest.asString(context: Context?, networkAdapters: List<Class<T>> = emptyList()): String {

    val requestContent =  this.run {
        // Each entry goes on its own line, indented eight spaces so it lines up under the
        // CustomTargeting heading.
        val customTargetingContent = customTargeting.toMap().entries.joinToString("\n${"".padStart(8)}") { "${it.key} = ${it.value}" }
        val networkAdaptersExtras = if(networkAdapters.isNotEmpty()){
            networkAdapters.joinToString("\n${"".padStart(8)}") {
                getNetworkExtrasBundle(it).let { networkAdapterExtraBundle -> "${it.simpleName} -> $networkAdapterExtraBundle" }
            }
        } else {
            "no network extras"
        }
        // For an AdManagerAdRequest, a getter that throws yields null. Other request types show an
        // empty value.
        val publisherProviderId = if (this is AdManagerAdRequest) runCatching { publisherProvidedId }.getOrNull() else ""

        "request content: {\n" +
        "\t\t|   Content Url -> $contentUrl,\n" +
        "\t\t|   Keywords -> $keywords\n" +
        "\t\t|   CustomTargeting ->\n" +
        "\t\t|        $customTargetingContent\n" +
        "\t\t|   Publisher Provider Id -> $publisherProviderId\n" +
        "\t\t|   NeighboringContentUrls -> $neighboringContentUrls\n" +
        "\t\t|   NetworkAdapter Extras ->\n" +
        "\t\t|       $networkAdaptersExtras\n" +
        "\t\t|   JavaClass -> $javaClass\n" +
        "\t\t|   Is Test Device -> ${context?.run { isTestDevice(this) } ?: " no Context was specified, this parameter is unknown"}\n\t\t"
    }.trimMargin()

    return requestContent
}
