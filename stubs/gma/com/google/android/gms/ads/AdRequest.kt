// Stand-in for the Google Mobile Ads SDK (play-services-ads), whose API artifact Maven Central does
// not serve: only the members the ad SDK calls. No ad server is contacted.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.mediation.MediationExtrasReceiver

/** An ad request; [customTargeting] is the request's own live bundle of key-values. */
open class AdRequest protected constructor(builder: AbstractBuilder<*>) {
    val customTargeting: Bundle = Bundle(builder.customTargeting)
    val contentUrl: String? = builder.contentUrl
    val keywords: Set<String> = builder.keywords.toSet()
    val neighboringContentUrls: List<String> = builder.neighboringContentUrls.toList()
    private val networkExtras: Map<Class<*>, Bundle> = builder.networkExtras.toMap()

    fun <T : MediationExtrasReceiver> getNetworkExtrasBundle(adapterClass: Class<T>): Bundle? = networkExtras[adapterClass]

    fun isTestDevice(context: Context): Boolean = false

    abstract class AbstractBuilder<B : AbstractBuilder<B>> {
        internal val customTargeting = Bundle()
        internal var contentUrl: String? = null
        internal val keywords = mutableSetOf<String>()
        internal val neighboringContentUrls = mutableListOf<String>()
        internal val networkExtras = mutableMapOf<Class<*>, Bundle>()

        @Suppress("UNCHECKED_CAST")
        private fun self(): B = this as B

        fun setContentUrl(contentUrl: String): B = self().also { this.contentUrl = contentUrl }

        fun setNeighboringContentUrls(urls: List<String>): B = self().also {
            neighboringContentUrls.clear()
            neighboringContentUrls.addAll(urls)
        }

        fun addKeyword(keyword: String): B = self().also { keywords.add(keyword) }

        fun addCustomTargeting(key: String, value: String): B = self().also { customTargeting.putString(key, value) }

        fun addNetworkExtrasBundle(adapterClass: Class<out MediationExtrasReceiver>, extras: Bundle): B =
            self().also { networkExtras[adapterClass] = extras }
    }

    class Builder : AbstractBuilder<Builder>() {
        fun build() = AdRequest(this)
    }
}
