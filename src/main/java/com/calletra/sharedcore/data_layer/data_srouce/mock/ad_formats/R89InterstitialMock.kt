/*
 * Supplies two fixed interstitial ad-unit configurations, one display and one video, through
 * factory functions on the companion object, so no instance is needed. Each call builds a new
 * AdUnitConfigScheme from the private id constants. Both results carry Formats.INTERSTITIAL and a
 * null pubFrequencyCap. The display factory converts the shared signal map to JSON metadata on
 * every call, while the video factory passes null metadata. No state is written, so the factories
 * can be called in any order and as often as needed.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89InterstitialMock {

	companion object {
		private const val interstitialConfigId = "prebid-demo-display-interstitial-320-480"
		/**
		 * Unlike its private neighbours, this id is public, so other code can match a returned
		 * config's configId against it.
		 */
		const val interstitialR89configId = "generic-demo-display-interstitial"
		private const val interstitialUnitId = "/21808260008/prebid-demo-app-original-api-display-interstitial"

		private const val videoInterstitialConfigId = "prebid-demo-video-interstitial-320-480-original-api"
		const val videoInterstitialR89configId = "generic-demo-video-interstitial"
		private const val videoInterstitialUnitId =
			"/21808260008/prebid-demo-app-original-api-video-interstitial"

		/**
		 * Only getR89InterstitialMockData reads this map. The numeric limits pair up with the
		 * minimum below the maximum: bitrate runs from 300 to 2000 and duration from 5 to 120.
		 */
		private val testInterstitialDataMap = mapOf<String, Any>(
			"prebidMimes" to listOf(
				"vide/x-flv",
				"video/mp4",
				"video/3gp",
				"video/hls",
				"video/webm",
				"video/mov",
			),
			"prebidSignalPlacement" to "Interstitial",
			"prebidSignalPlcmnt" to "Interstitial",
			"prebidSignalApi" to listOf("VPAID_1", "VPAID_2", "MRAID_1", "MRAID_2", "MRAID_3", "OMID_1", "ORMMA"),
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
				"VAST_4_0_Wrapper"
			),
			"amazonSlotId" to "AMAZON_SLOT_ID",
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
		)

		/**
		 * In the cap below, 3_600_000 ms is one hour, so adAmountPerTimeSlot 2 means two within each hour.
		 */
		fun getR89InterstitialMockData(): AdUnitConfigScheme {
			// built but not applied to the config
			val frequencyCap = FrequencyCapScheme(
				isCapped = true,
				adAmountPerTimeSlot = 2,
				timeSlotSize = 3_600_000
			)
			// adSizes is not passed here, so the constructor's default value is used.
			return AdUnitConfigScheme(
				configId = interstitialR89configId,
				adUnitId = interstitialUnitId,
				prebidConfigId = interstitialConfigId,
				adFormat = Formats.INTERSTITIAL,
				pubFrequencyCap = null,
				metadata = testInterstitialDataMap.toJsonObject(),
			)
		}

		fun getR89VideoInterstitialMockData(): AdUnitConfigScheme {
			// built but not applied to the config
			val frequencyCap = FrequencyCapScheme(
				isCapped = true,
				adAmountPerTimeSlot = 2,
				timeSlotSize = 3_600_000
			)
			// This config has the same format as the display one, so configId, adUnitId,
			// prebidConfigId and the null metadata are what set the two apart.
			return AdUnitConfigScheme(
				configId = videoInterstitialR89configId,
				adUnitId = videoInterstitialUnitId,
				prebidConfigId = videoInterstitialConfigId,
				adFormat = Formats.INTERSTITIAL,
				pubFrequencyCap = null,
				metadata = null,
			)
		}
	}
}
