/*
 * Collects callers' location callbacks and gives them all one shared result once a subclass
 * produces it. getLatestGetLatestGeolocation registers a callback and asks the subclass to fetch.
 * The subclass builds a Result with createResultFrom and delivers it through setResult, which
 * calls every pending callback and by default empties the set. If settings arrive while requests
 * are waiting, provideGeolocationSettingsData prompts the subclass to resume through
 * onNotifyGeolocationSettingsDataReceived.
 */
package com.calletra.sharedcore.domain_layer.geolocation_provider

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.geolocation_settings.GeolocationSettingsData

abstract class GeolocationProvider {

    companion object {
        protected const val TAG = "GeolocationProvider"
    }

    protected lateinit var geolocationSettingsData: GeolocationSettingsData

    /**
     * Being a set, the same lambda instance added twice is stored once and called once per result.
     */
    private val pendingLocationCallbacks = mutableSetOf<(Result<GeolocationModel>) -> Unit>()

    protected fun isGeolocationSettingsDataProvided(): Boolean = ::geolocationSettingsData.isInitialized

    fun provideGeolocationSettingsData(geolocationSettingsData: GeolocationSettingsData) {
        this.geolocationSettingsData = geolocationSettingsData
        // The subclass is signalled only when a request is waiting; settings provided with no
        // pending callbacks are just stored.
        if (pendingLocationCallbacks.isNotEmpty()) {
            onNotifyGeolocationSettingsDataReceived()
        }
    }

    fun getLatestGetLatestGeolocation(locationCallback: (Result<GeolocationModel>) -> Unit) {
        pendingLocationCallbacks.add(locationCallback)
        // Every call asks the subclass to fetch, even if an earlier request is still pending.
        onGetLatestGeolocation()
    }

    /**
     * this method will clean the callback list if ```keepLocationCallbackReference``` was not set to true
     */
    protected fun setResult(
        result: Result<GeolocationModel>,
        keepLocationCallbackReference: Boolean = false
    ) {
        // If a callback throws, the remaining callbacks are skipped, but finally still clears the
        // set before the exception propagates.
        try {
            pendingLocationCallbacks.forEach { callback ->
                callback.invoke(result)
            }
        } finally {
            if (keepLocationCallbackReference.not()) {
                pendingLocationCallbacks.clear()
            }
        }
    }

    protected fun createResultFrom(
        geolocationModel: GeolocationModel? = null,
        failureMessage: String? = null,
    ): Result<GeolocationModel> {
        return if(geolocationModel != null) {
            R89LogUtil.d(
                TAG,
                "Longitude: ${geolocationModel.longitude}  Latitude: ${geolocationModel.latitude}"
            )
            Result.success(geolocationModel)
        } else {
            R89LogUtil.e(TAG, failureMessage ?: "GeolocationProvider failed for unknown reason")
            // A null failureMessage yields an Exception with a null message, while the log above
            // uses fallback text.
            Result.failure(Exception(failureMessage))
        }
    }

    protected abstract fun onGetLatestGeolocation()

    /**
     * this method will be called once the host application has provided GeolocationSettingsData
     * to this provider, and a new location was requested during GeolocationSettingsData not
     * being provided yet
     */
    protected abstract fun onNotifyGeolocationSettingsDataReceived()
}
