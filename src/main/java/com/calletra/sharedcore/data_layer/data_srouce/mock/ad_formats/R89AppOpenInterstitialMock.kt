/*
 * Builds a fixed, hard-coded ad unit configuration for the app-open interstitial format. Its one
 * factory method combines a public config id, two private ids and a settings map into an
 * AdUnitConfigScheme, with the map converted to JSON for vastCfg. The map carries prebid video
 * signals, Amazon and GAM targeting values, and the retry, foreground-count and expiry timings.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89AppOpenInterstitialMock {

    companion object {

        /**
         * Each call builds a new AdUnitConfigScheme. vastCfg is produced from
         * testInterstitialDataMap through toJsonObject, so editing that map changes the config
         * this method returns.
         */
        fun getR89AppOpenInterstitialMockData(): AdUnitConfigScheme {
            // The frequency cap is built but not applied to the returned config
            FrequencyCapScheme(true, 1, 1 * 60 * 1000L)
            return AdUnitConfigScheme(
                adConfigId = interstitialR89configId,
                amazonUnitId = interstitialUnitId,
                configId = interstitialConfigId,
                format = Formats.APP_OPEN_INTERSTITIAL,
                vastCfg = testInterstitialDataMap.toJsonObject()
            )
        }

        /**
         * This id is public while the other two are private, so code outside this class can refer
         * to the same config id.
         */
        const val interstitialR89configId = "open-app-interstitial"

        private const val interstitialUnitId = "/0000000000/example/app-open"

        private const val interstitialConfigId = "dummy-id"

        /**
         * mapOf keeps the last value for a repeated key, so prebidAdPosition resolves to 1, not 7,
         * and prebidGPIDWithUniqueID is false either way. The timing values are in milliseconds:
         * 30000 is 30 s, 120000 is 2 min, and 240 * 60 * 1000 is 14,400,000, which is four hours.
         */
        private val testInterstitialDataMap = mapOf(
            "prebidMimes" to listOf("vide/x-flv", "video/mp4", "video/3gp", "video/hls", "video/webm", "video/mov"),
            "prebidSignalPlacement" to "Interstitial",
            "prebidSignalApi" to listOf(
                "VPAID_1",
                "VPAID_2",
                "MRAID_1",
                "MRAID_2",
                "MRAID_3",
                "OMID_1",
                "ORMMA"
            ),
            "prebidMaxBitrate" to 2000,
            "prebidMinBitrate" to 300,
            "prebidMaxDuration" to 120,
            "prebidMinDuration" to 5,
            "prebidSignalPlaybackMethod" to listOf("AutoPlaySoundOff", "EnterSoundOff"),
            "prebidSignalProtocols" to listOf(
                "VAST_2_0",
                "VAST_3_0",
                "VAST_4_0",
                "VAST_2_0_Wrapper",
                "VAST_3_0_Wrapper",
                "VAST_4_0_Wrapper",
            ),
            "amazonSlotId" to "00000000-0000-0000-0000-000000000000",
            "gamPublisherProvidedSignals" to mapOf(
                "IAB_AUDIENCE_1_1" to listOf(6, 284),
                "IAB_CONTENT_2_2" to listOf(4, 5, 6)
            ),
            "gamContentUrl" to "http://www.publisher.example",
            "gamNeighboringContentUrls" to listOf(
                "http://www.publisher.example",
                "http://www.google.com",
                "https://www.iab.com",
                "https://prebid.org"
            ),
            "prebidAdPosition" to 7,
            "prebidGPIDWithUniqueID" to false,
            "maxRetriesIfFailsToLoad" to 2,
            "foregroundEventsToShow" to 2,
            "foregroundEventsToRest" to 1,
            "retryShortIntervalInMillis" to 30000L,
            "retryLongIntervalInMillis" to 120000L,
            "timeUntilAdExpirationInMillis" to 240 * 60 * 1000L,
            "prebidAdPosition" to 1,
            "prebidGPIDWithUniqueID" to false
        )

    }

}
