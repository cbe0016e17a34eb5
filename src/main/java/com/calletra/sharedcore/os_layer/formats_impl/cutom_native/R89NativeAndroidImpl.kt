/*
 * Loads Google Ad Manager native ads through an AdLoader and draws them inside one LinearLayout,
 * which callers get from getView. configureGam must run before gamLoadAd, because it resolves the
 * template layout, converts the media size to pixels and builds the loader that gamLoadAd
 * dereferences with !!. When a unified native ad arrives, the previous ad is destroyed and the
 * view tree is rebuilt: the holder layout goes into baseView, the template goes into its
 * NativeAdView, and each asset view found by id is bound to the ad. SDK lifecycle callbacks are
 * passed on to the inherited internalEventListener, osDestroy releases the ad and the loader, and
 * osInvalidate only clears the views.
 */
package com.calletra.sharedcore.os_layer.formats_impl.cutom_native

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeConfigData
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.R89Native
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import com.calletra.sharedcore.os_layer.extensions.dpToPx

/**
 * Overrides the R89Native hooks with Android and Google Mobile Ads code, and reports load and
 * interaction events back through the inherited internalEventListener.
 */
class R89NativeAndroidImpl(
    private val context: Context,
    r89Wrapper: IR89Wrapper

) : R89Native(r89Wrapper) {

    /**
     * This outer container is created once, and its children are replaced for each ad, so the
     * generated id returned by getViewId stays the same across reloads and invalidations.
     */
    private val baseView = LinearLayout(context).apply {
        id = View.generateViewId()
    }

    /**
     * One request object is shared by every gamLoadAd call; its custom targeting is cleared at the
     * start of each call so keys from an earlier load do not carry over.
     */
    private val gamRequest = AdManagerAdRequest.Builder().build()

    private var adLoader: AdLoader? = null
    /**
     * Holds the ad currently on screen so it can be destroyed when a newer ad replaces it or in
     * osDestroy.
     */
    private var nativeAdObject: NativeAd? = null

    /**
     * Set only in configureGam and read with !! while rendering, so an ad cannot be drawn before
     * configuration has run.
     */
    private var mediaWidthPx: Int? = null
    private var mediaHeightPx: Int? = null
    /**
     * Holds the result of getLayoutFile, which falls back to the default template, so it is
     * non-null once configureGam has run.
     */
    private var layoutFile: Int? = null

    /**
     * Resolves the template and the pixel media size before building the loader, because the
     * listeners created here read those fields when an ad later arrives.
     */
    protected override fun configureGam(configData: NativeConfigData) {
        layoutFile = getLayoutFile(configData.layoutName)
        mediaWidthPx = context.dpToPx(configData.mediaWidthDp)
        mediaHeightPx = context.dpToPx(configData.mediaHeightDp)

        val adLoaderBuilder = AdLoader
            .Builder(context, configData.gamUnitId)
            .forNativeAd(createUnifiedNativeWorkflow())

        // The custom format is registered only when an id is configured; otherwise the loader asks
        // for unified native ads only.
        configData.customFormatId?.let { customFormatId ->
            adLoaderBuilder.forCustomFormatAd(
                customFormatId,
                createCustomFormatWorkflow(),
                createCustomFormatOnClickListener()
            )
        }

        // The listener and the options are attached at build time, so they apply to every format
        // registered above; any earlier loader is replaced.
        adLoader = adLoaderBuilder
            .withAdListener(createListener())
            .withNativeAdOptions(createNativeAdOptions())
            .build()
    }

    private fun createUnifiedNativeWorkflow(): NativeAd.OnNativeAdLoadedListener {
        return NativeAd.OnNativeAdLoadedListener { nativeAd ->
            R89LogUtil.d(TAG, "Received Unified native ad content")

            // The previous ad is destroyed before the reference is overwritten, because once it is
            // overwritten it could no longer be released.
            nativeAdObject?.destroy()
            nativeAdObject = nativeAd

            populateCustomNativeAdView(nativeAd)
        }
    }

    /**
     * Rebuilds the whole view tree for each ad. ad_attribution, ad_media_container and ad_headline
     * are required: if any is missing, the method calls invalidate and returns without
     * setNativeAd. Optional views are hidden when their asset is null.
     */
    private fun populateCustomNativeAdView(gamNativeAd: NativeAd) {
        val nativeContainerView =
            View.inflate(context, R.layout.native_custom_layout_holder, null).also {
                // Removes the previous ad's views so that baseView holds only one holder at a
                // time.
                baseView.removeAllViews()
                baseView.addView(it)
            }

        // The holder layout must contain a NativeAdView with id native_container, otherwise !!
        // throws.
        val nativeAdView = nativeContainerView.findViewById<NativeAdView>(R.id.native_container)!!

        // layoutFile!! throws if configureGam has not run; the template is inflated without a
        // parent and then attached to the NativeAdView.
        val layoutInflated = View.inflate(context, layoutFile!!, null).also {
            nativeAdView.addView(it)
        }

        // The attribution view is only checked for presence; it is not filled or registered here.
        if (layoutInflated.findViewById<TextView>(R.id.ad_attribution) == null) {
            R89LogUtil.e(
                TAG,
                "Ad Attribution not found in the layout template, it's mandatory to include a TextView with the id: ad_attribution"
            )

            // Gives up on this render; nativeAdObject still holds the ad until it is replaced or
            // osDestroy runs.
            invalidate()
            return
        }

        val mediaContainer = layoutInflated.findViewById<ViewGroup>(R.id.ad_media_container) ?: run {
            R89LogUtil.e(
                TAG,
                "Media Container not found in the layout template, it's mandatory to include a ViewGroup with the id: ad_media_container"
            )

            invalidate()
            return
        }


        // The MediaView takes the configured pixel size rather than any size from the template,
        // and it is added inside the template's media container.
        val layoutParams = ViewGroup.LayoutParams(mediaWidthPx!!, mediaHeightPx!!)
        val mediaView = MediaView(context).also {
            it.layoutParams = layoutParams
            mediaContainer.addView(it)
        }

        // It is registered with the NativeAdView before setNativeAd, so the SDK links it to the
        // ad's media.
        nativeAdView.mediaView = mediaView

        // Missing media content is only logged, and rendering goes on with an empty MediaView.
        gamNativeAd.mediaContent?.let {
            mediaView.setMediaContent(it)

        } ?: R89LogUtil.e(
            TAG,
            "Media content not found in the gam ad, it's suppose to be guaranteed by google's guidelines"
        )

        // The headline view is required, but the headline text is not: missing text is only logged
        // and the view stays registered with whatever text the template gave it.
        layoutInflated.findViewById<TextView>(R.id.ad_headline)?.also { headlineTextView ->

            nativeAdView.headlineView = headlineTextView

            gamNativeAd.headline?.let {
                headlineTextView.text = it
            } ?: R89LogUtil.e(
                TAG,
                "Headline text not found in the gam ad, it's suppose to be guaranteed by google's guidelines"
            )

        } ?: run {
            R89LogUtil.e(
                TAG, "Headline View not found in the layout template, it's mandatory to "
                        + "include a TextView with the id: ad_headline"
            )

            invalidate()
            return
        }

        // Optional assets all follow one pattern: register the view, fill it when the asset
        // exists, otherwise set it to GONE; if the template lacks the view, the asset is skipped.
        layoutInflated.findViewById<ImageView>(R.id.ad_app_icon)?.also { imageViewAppIcon ->

            nativeAdView.iconView = imageViewAppIcon

            gamNativeAd.icon?.let {
                imageViewAppIcon.setImageDrawable(it.drawable)
            } ?: imageViewAppIcon.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<TextView>(R.id.ad_advertiser)?.also {textViewAdvertiser ->

            nativeAdView.advertiserView = textViewAdvertiser

            gamNativeAd.advertiser?.let {
                textViewAdvertiser.text = it
            } ?: textViewAdvertiser.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<RatingBar>(R.id.ad_rating_bar)?.also { ratingBar ->

            nativeAdView.starRatingView = ratingBar

            gamNativeAd.starRating?.let {
                ratingBar.rating = it.toFloat()
            } ?: ratingBar.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<TextView>(R.id.ad_body)?.also { textViewBody ->

            nativeAdView.bodyView = textViewBody

            gamNativeAd.body?.let {
                textViewBody.text = it
            } ?: textViewBody.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<TextView>(R.id.ad_price)?.also { textViewPrice ->

            nativeAdView.priceView = textViewPrice

            gamNativeAd.price?.let {
                textViewPrice.text = it
            } ?: textViewPrice.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<TextView>(R.id.ad_store)?.also { textViewStore ->

            nativeAdView.storeView = textViewStore

            gamNativeAd.store?.let {
                textViewStore.text = it
            } ?: textViewStore.setVisibility(View.GONE)
        }

        layoutInflated.findViewById<Button>(R.id.ad_call_to_action)?.also {buttonCta ->

            nativeAdView.callToActionView = buttonCta

            gamNativeAd.callToAction?.let {
                buttonCta.text = it
            } ?: buttonCta.setVisibility(View.GONE)
        }

        // This must come last, so the SDK links the ad to every view registered above it.
        nativeAdView.setNativeAd(gamNativeAd)
    }

    private fun createCustomFormatWorkflow(): NativeCustomFormatAd.OnCustomFormatAdLoadedListener {
        return NativeCustomFormatAd.OnCustomFormatAdLoadedListener { nativeCustomFormatAd ->
            R89LogUtil.d(TAG, "Received custom format native ad content")
            populateCustomFormatAd(nativeCustomFormatAd)
        }
    }

    private fun populateCustomFormatAd(nativeCustomFormatAd: NativeCustomFormatAd) {
        //TODO CUSTOM_FORMAT_AD
    }

    private fun createCustomFormatOnClickListener(): NativeCustomFormatAd.OnCustomClickListener? {
        return null  //TODO CUSTOM_ON_CLICK_ACTION
    }

    /**
     * Each SDK callback maps one to one onto internalEventListener; the swipe-gesture click only
     * calls super and passes no event on.
     */
    private fun createListener(): AdListener =
        object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()

                internalEventListener.onLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // The SDK error is flattened to its string form inside R89LoadError.
                internalEventListener.onFailedToLoad(
                    R89LoadError(adError.toString())
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()

                internalEventListener.onImpression()
            }

            override fun onAdClosed() {
                super.onAdClosed()

                internalEventListener.onClose()
            }

            override fun onAdClicked() {
                super.onAdClicked()

                internalEventListener.onClick()
            }

            override fun onAdOpened() {
                super.onAdOpened()

                internalEventListener.onOpen()
            }

            override fun onAdSwipeGestureClicked() {
                super.onAdSwipeGestureClicked()
            }
        }

    private fun createNativeAdOptions(): NativeAdOptions {
        //TODO NATIVE_OPTIONS
        return NativeAdOptions.Builder().build()
    }

    /**
     * Looks up a layout by name at run time in the app's own package, and returns the default
     * template when the name is null or empty, when getIdentifier gives 0 for an unknown name, or
     * when the lookup throws, so it never returns 0.
     */
    private fun getLayoutFile(layoutName: String?): Int {

        if (layoutName.isNullOrEmpty()) {
            R89LogUtil.w(
                TAG,
                "layout name is null or empty falling back to R89 default native view"
            )
            return R.layout.native_custom_layout_default
        }

        return try {
            val packageName = context.packageName

            context.resources.getIdentifier(layoutName, "layout", packageName).also {
                if (it != 0) {
                    R89LogUtil.i(TAG, "layout named: $layoutName found")

                } else {
                    R89LogUtil.e(
                        TAG,
                        "layout named: $layoutName not found in: $packageName"
                                + " falling back to R89 default native view"
                    )
                    // This return exits getLayoutFile itself, not just the also block.
                    return R.layout.native_custom_layout_default
                }
            }

        } catch (ex: Exception) {
            R89LogUtil.e(
                TAG,
                "layoutName: $layoutName caused an exception"
                        + " falling back to R89 default native view, exception log: $ex"
            )

            R.layout.native_custom_layout_default
        }
    }

    /**
     * Requires configureGam first, and again after osDestroy, since adLoader!! throws while the
     * loader is null. Example: after a call with {"a" to "1"}, a call with {"b" to "2"} sends only
     * b.
     */
    override fun gamLoadAd(tag: String, keyValuesToAdd: Map<String, String>) {
        gamRequest.customTargeting.clear()
        keyValuesToAdd.forEach { (key, value) ->
            gamRequest.customTargeting.putString(key, value)
        }

        // The request is logged under the caller's tag, not under TAG.
        val log = "GAM REQUEST ->\n" +
                gamRequest.asString(context, listOf(AdMobAdapter::class.java))
        R89LogUtil.d(tag, log)

        adLoader!!.loadAd(gamRequest)
    }

    override fun getView(): Any {
        return baseView
    }

    override fun getViewId(): String {
        return baseView.id.toString()
    }

    /**
     * Clears the views, destroys the held ad and drops the loader, so a later load needs
     * configureGam again.
     */
    override fun osDestroy() {
        baseView.removeAllViews()

        nativeAdObject?.destroy()
        nativeAdObject = null

        adLoader = null
    }

    /**
     * Only the views are cleared; the ad and the loader are kept, so gamLoadAd can still be
     * called.
     */
    override fun osInvalidate() {
        baseView.removeAllViews()
    }

    companion object {
        /**
         * Tag for this class's own logs; gamLoadAd logs under the tag its caller passes in.
         */
        private const val TAG = "R89Native"
    }
}
