/*
 * Drives a native custom-template ad through validation, configuration, loading and visibility,
 * with platform work left to abstract hooks. The companion checks a raw unit config for a
 * non-blank unitId and media sizes of at least 120 dp. cacheConfigurationValues then parses the
 * config into NativeConfigData, which domainConfigureAd uses to configure the view, attach it,
 * reserve space and load with global plus ad unit key-values. Platform callbacks pass through an
 * internal listener that tracks the last layout size before reaching the publisher listener; hide
 * reports 0 x 0 and show restores the saved size.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper

abstract class R89Native(private val r89Wrapper: IR89Wrapper) : R89AdObject() {

    /**
     * Set only by cacheConfigurationValues; domainConfigureAd reads it, so calling that first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var nativeConfigData: NativeConfigData

    /**
     * Last size passed through the internal listener; -1 means no layout has been reported yet,
     * and it drives de-duplication of layout events.
     */
    private var lastWidth: Int = -1
    private var lastHeight: Int = -1
    /**
     * Size saved by hide so show can report it again; stays -1 until a hide happens after a
     * non-zero layout.
     */
    private var widthBeforeHide: Int = -1
    private var heightBeforeHide: Int = -1

    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()

    /**
     * Receives events only after the internal listener has done its own handling; when null,
     * events are only logged.
     */
    internal var publisherEventListener: NativeEventListenerInternal? = null
    /**
     * Protected so subclasses can feed platform callbacks into it; it updates size state and then
     * forwards to publisherEventListener.
     */
    protected val internalEventListener: NativeEventListenerInternal = createInternalEventListener()

    companion object : FormatConfigValidator {
        private const val TAG = "R89Native"

        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary
        ): Boolean {
            // A missing or unreadable dimension is logged and makes the config invalid at once.
            // Example: width 300 with height 100 is invalid because 100 < 120, as is any blank
            // unitId.
            val mediaWidthDp: Int = adUnitConfigData.getData<Int>("mediaWidthDp")
                .onFailure { R89LogUtil.e(TAG, it) }.getOrElse { return true }
            val mediaHeightDp: Int = adUnitConfigData.getData<Int>("mediaHeightDp")
                .onFailure { R89LogUtil.e(TAG, it) }.getOrElse { return true }

            return (adUnitConfigData.unitId.isNullOrBlank() || mediaHeightDp < 120 || mediaWidthDp < 120)
        }

        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary
        ): String {
            // Reads each dimension again, treating a failed read as 0 so it also counts as too
            // small; the message reports the missing and too-small flags separately.
            val mediaWidthResult = adUnitConfigData.getData<Int>("mediaWidthDp")
                .onFailure { R89LogUtil.e(TAG, it) }
            val mediaWidthError = mediaWidthResult.isFailure
            val tmpMediaWidthDp: Int = mediaWidthResult.getOrElse { 0 }
            val mediaHeightResult = adUnitConfigData.getData<Int>("mediaHeightDp")
                .onFailure { R89LogUtil.e(TAG, it) }
            val mediaHeightError = mediaHeightResult.isFailure
            val tmpMediaHeightDp: Int = mediaHeightResult.getOrElse { 0 }
            val widthFailedMinSize = tmpMediaWidthDp < 120
            val heightFailedMinSize = tmpMediaHeightDp < 120
            val mediaWidthFailed = mediaWidthError || widthFailedMinSize
            val mediaHeightFailed = mediaHeightError || heightFailedMinSize
            return "Native is invalid because: " +
                    "unitId: " +
                    adUnitConfigData.unitId +
                    " is invalid: " +
                    adUnitConfigData.unitId.isNullOrBlank() +
                    " mediaWidth is invalid: " +
                    mediaWidthFailed +
                    " does not exist: " +
                    mediaWidthError +
                    " is too small: " +
                    widthFailedMinSize +
                    "mediaHeight is invalid: " +
                    mediaHeightFailed +
                    " does not exist: " +
                    mediaHeightError +
                    " is too small: " +
                    heightFailedMinSize
        }
    }

    /**
     * The view is configured, added to the wrapper and given reserved space of the configured dp
     * size before the load request goes out.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configureGam(nativeConfigData)
        r89Wrapper.addAdView(getView())
        r89Wrapper.reserveSpace(
            nativeConfigData.mediaWidthDp,
            nativeConfigData.mediaHeightDp
        )
        loadAd(TAG)
    }

    /**
     * Must run before domainConfigureAd, which reads the NativeConfigData built here; gamUnitId is
     * stored on the shared property first and then copied into it.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
        // Missing or malformed values are logged and replaced by null / -1
        val customFormatId: String? = try {
            adConfigObject.getData<String>("customFormatId")
        } catch (e: Exception) {
            R89LogUtil.e(TAG, e)
            null
        }
        val layoutName: String? = try {
            adConfigObject.getData<String>("layoutName")
        } catch (e: Exception) {
            R89LogUtil.e(TAG, e)
            null
        }
        val mediaWidthDp: Int = try {
            adConfigObject.getData<Int>("mediaWidthDp")
        } catch (e: Exception) {
            R89LogUtil.e(TAG, e)
            -1
        }
        val mediaHeightDp: Int = try {
            adConfigObject.getData<Int>("mediaHeightDp")
        } catch (e: Exception) {
            R89LogUtil.e(TAG, e)
            -1
        }
        nativeConfigData = NativeConfigData(
            gamUnitId = gamUnitId,
            mediaWidthDp = mediaWidthDp,
            mediaHeightDp = mediaHeightDp,
            layoutName = layoutName,
            customFormatId = customFormatId
        )
    }

    final override fun show(newWrapper: Any?) {
        if (isValid()) {
            r89Wrapper.show(newWrapper)
            // Replays the size saved by hide; since hide left the last size at 0 x 0, the
            // de-duplicating listener forwards it. Nothing is replayed if hide never saw a
            // non-zero size or if the ad is invalid.
            if (widthBeforeHide != -1 && heightBeforeHide != -1) {
                internalEventListener.onLayoutChange(widthBeforeHide, heightBeforeHide)
            }
        }
    }

    final override fun hide() {
        // When the last size is already 0 x 0, such as on a second hide in a row, the saved size
        // is kept instead of being overwritten with zeros.
        if (lastWidth != 0 || lastHeight != 0) {
            widthBeforeHide = lastWidth
            heightBeforeHide = lastHeight
        }
        r89Wrapper.hide()
        // Reports a 0 x 0 layout, which also sets lastWidth and lastHeight to 0.
        internalEventListener.onLayoutChange(0, 0)
    }

    /**
     * Once invalid, show does nothing; the hide call also emits a 0 x 0 layout to the publisher.
     */
    final override fun invalidate() {
        hide()
        setValid(false)
        osInvalidate()
    }

    /**
     * Unlike invalidate, this does not call hide or change validity.
     */
    final override fun destroy() {
        r89Wrapper.destroy()
        osDestroy()
    }

    protected abstract fun osInvalidate()

    protected abstract fun osDestroy()

    protected abstract fun gamLoadAd(tag: String, keyValuesToAdd: Map<String, String>)

    protected abstract fun getView(): Any

    protected abstract fun getViewId(): String

    protected abstract fun configureGam(configData: NativeConfigData)

    /**
     * On duplicate keys the ad unit value wins, because Map plus keeps the right-hand entry:
     * global a=1 plus unit a=2 sends a=2.
     */
    private fun loadAd(tag: String) {
        val combinedKeyValueMap = ConfigBuilder.getGlobalCustomKeyValues() + adUnitCustomKeyValues
        gamLoadAd(tag, combinedKeyValueMap)
    }

    private fun createInternalEventListener(): NativeEventListenerInternal =
        object : NativeEventListenerInternal {
            override fun onLoaded() {
                r89Wrapper.wrapContent()
                publisherEventListener?.onLoaded()
                R89LogUtil.d(TAG, "Ad Loaded")
            }

            override fun onLayoutChange(width: Int, height: Int) {
                // Only a changed size is stored and forwarded, so repeated reports of the same
                // size reach the publisher once.
                if (width != lastWidth || height != lastHeight) {
                    lastWidth = width
                    lastHeight = height
                    R89LogUtil.d(TAG, "Layout changed to: $lastWidth x $lastHeight")
                    publisherEventListener?.onLayoutChange(lastWidth, lastHeight)
                }
            }

            // Because invalidate runs before forwarding, the publisher receives a 0 x 0 layout
            // change before onFailedToLoad, unless the last size was already 0 x 0.
            override fun onFailedToLoad(error: R89LoadError) {
                r89Wrapper.wrapContent()
                invalidate()
                publisherEventListener?.onFailedToLoad(error)
                R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            }

            override fun onImpression() {
                publisherEventListener?.onImpression()
                R89LogUtil.d(TAG, "Ad Impression")
            }

            override fun onClick() {
                publisherEventListener?.onClick()
                R89LogUtil.d(TAG, "Ad Clicked")
            }

            override fun onClose() {
                publisherEventListener?.onClose()
                R89LogUtil.d(TAG, "Ad Closed")
            }

            override fun onOpen() {
                publisherEventListener?.onOpen()
                R89LogUtil.d(TAG, "Ad Opened")
            }
        }
}
