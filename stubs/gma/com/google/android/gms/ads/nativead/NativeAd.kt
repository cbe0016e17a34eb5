// Stand-in for the Google Mobile Ads SDK (play-services-ads): native ads and their view. The
// impression is reported once the ad's NativeAdView is shown in a window.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdListener

class MediaContent(val mainImage: Drawable?)

class NativeAd internal constructor(
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val price: String?,
    val store: String?,
    val starRating: Double?,
    val icon: Image?,
    val mediaContent: MediaContent?,
    internal val adListener: AdListener?
) {
    class Image(val drawable: Drawable)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }

    internal var destroyed = false

    fun destroy() {
        destroyed = true
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}

class NativeCustomFormatAd private constructor() {
    fun interface OnCustomFormatAdLoadedListener {
        fun onCustomFormatAdLoaded(ad: NativeCustomFormatAd)
    }

    fun interface OnCustomClickListener {
        fun onCustomClick(ad: NativeCustomFormatAd, assetName: String)
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setMediaContent(mediaContent: MediaContent) {
        removeAllViews()
        // This stub only shows the main image, while the SDK's MediaView can also play video
        // content.
        addView(ImageView(context).apply { setImageDrawable(mediaContent.mainImage) })
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var iconView: View? = null
    var advertiserView: View? = null
    var starRatingView: View? = null
    var bodyView: View? = null
    var priceView: View? = null
    var storeView: View? = null
    var callToActionView: View? = null
    private var ad: NativeAd? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setNativeAd(nativeAd: NativeAd) {
        ad = nativeAd
        // Only the call-to-action view reports clicks in this stub, unlike the SDK, where taps on
        // any registered asset view count as ad clicks.
        callToActionView?.setOnClickListener { nativeAd.adListener?.onAdClicked() }
        reportImpressionWhenShown(nativeAd)
    }

    private fun reportImpressionWhenShown(nativeAd: NativeAd) {
        if (nativeAd.destroyed || ad !== nativeAd) return
        if (isShown && windowToken != null) nativeAd.adListener?.onAdImpression()
        else mainHandler.postDelayed({ reportImpressionWhenShown(nativeAd) }, 250)
    }
}
