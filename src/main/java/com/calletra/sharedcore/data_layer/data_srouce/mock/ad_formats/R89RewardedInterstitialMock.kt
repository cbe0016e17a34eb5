/*
 * Provides a single rewarded-interstitial ad-unit configuration, built fresh on each call from
 * public id constants and a private signal map. The map is turned into JSON metadata. The
 * frequency cap is an explicit uncapped scheme, not the null used in R89InterstitialMock.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89RewardedInterstitialMock {

	companion object {
		const val rewardedInterstitialConfigId = "prebid-demo-video-rewarded-320-480-original-api"
		const val rewardedInterstitialR89configId = "generic-demo-rewarded-interstitial"
		/**
		 * This is the same string as videoInterstitialUnitId in R89InterstitialMock. That video
		 * config and this one therefore differ by configId, prebidConfigId and format, not by unit
		 * id.
		 */
		const val rewardedInterstitialUnitId =
			"/21808260008/prebid-demo-app-original-api-video-interstitial"

		/**
		 * This is a separate copy of the signal map in R89InterstitialMock, so editing one does
		 * not change the other.
		 */
		private val testInterstitialDataMap = mapOf<String, Any>(
			"prebidMimes" to listOf(
				"video/x-flv",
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

		fun getR89RewardedInterstitialMockData(): AdUnitConfigScheme {
			// adSizes is left to the constructor default. Setting isCapped to false, with zero
			// amount and zero slot size, turns capping off.
			return AdUnitConfigScheme(
				configId = rewardedInterstitialR89configId,
				adUnitId = rewardedInterstitialUnitId,
				prebidConfigId = rewardedInterstitialConfigId,
				adFormat = Formats.REWARDED_INTERSTITIAL,
				pubFrequencyCap = FrequencyCapScheme(
					isCapped = false,
					adAmountPerTimeSlot = 0,
					timeSlotSize = 0
				),
				metadata = testInterstitialDataMap.toJsonObject(),
			)
		}
	}
}
