// Stand-in for the Google Mobile Ads SDK (play-services-ads): the native ad loader. A load answers
// on the main thread: a well-formed ad unit id gets a native ad whose assets are plain
// placeholders (the unit id as headline, a grey media and icon), any other the "invalid request"
// error.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.nativead.MediaContent
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

class AdLoader private constructor(private val builder: Builder) {

    /**
     * The request and context are ignored in this stub and no ad server is contacted, while the
     * SDK sends the request and builds the ad from the server's answer.
     */
    fun loadAd(adRequest: AdRequest) {
        Handler(Looper.getMainLooper()).post {
            val listener = builder.adListener
            if (!AdUnitIds.isWellFormed(builder.adUnitId)) {
                listener?.onAdFailedToLoad(
                    LoadAdError(AdRequestErrors.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: ${builder.adUnitId}", AdRequestErrors.ERROR_DOMAIN)
                )
                return@post
            }
            val nativeAd = NativeAd(
                headline = builder.adUnitId,
                body = null,
                callToAction = null,
                advertiser = null,
                price = null,
                store = null,
                starRating = null,
                icon = NativeAd.Image(ColorDrawable(Color.GRAY)),
                mediaContent = MediaContent(ColorDrawable(Color.LTGRAY)),
                adListener = listener
            )
            builder.nativeAdListener?.onNativeAdLoaded(nativeAd)
            listener?.onAdLoaded()
        }
    }

    class Builder(private val context: Context, internal val adUnitId: String) {
        internal var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        internal var adListener: AdListener? = null
        private val customFormats = mutableMapOf<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener>()
        private var nativeAdOptions: NativeAdOptions? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        /**
         * Here the custom format listener is stored but never called and the click listener is
         * dropped, so a load only gives a native ad, unlike the SDK, which can answer with a
         * custom format ad.
         */
        fun forCustomFormatAd(
            customFormatId: String,
            loadedListener: NativeCustomFormatAd.OnCustomFormatAdLoadedListener,
            clickListener: NativeCustomFormatAd.OnCustomClickListener?
        ) = apply { customFormats[customFormatId] = loadedListener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = apply { nativeAdOptions = options }

        fun build() = AdLoader(this)
    }
}
