// Stand-in for the Google Mobile Ads SDK (play-services-ads): the Ad Manager request.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.AdRequest

class AdManagerAdRequest private constructor(builder: Builder) : AdRequest(builder) {
    val publisherProvidedId: String? = builder.publisherProvidedId

    class Builder : AbstractBuilder<Builder>() {
        internal var publisherProvidedId: String? = null

        fun setPublisherProvidedId(id: String): Builder = also { publisherProvidedId = id }

        fun build() = AdManagerAdRequest(this)
    }
}
