/*
 * Builds one fixed native ad-unit configuration. Its id constants are public, so other code can
 * compare them against the returned config.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89NativeMock {

	companion object {
		const val nativeConfigId = "" //static prebid native config
		const val nativeR89configId = "generic-demo-native"
		const val nativeUnitId = "/6499/example/native"

		fun getR89NativeMockData(): AdUnitConfigScheme {
			// The cap is turned off, with zero amount and zero slot size. The metadata map is
			// typed Any? so that customFormatId can hold null, and the media area is 250 by 175
			// dp.
			return AdUnitConfigScheme(
				configId = nativeR89configId,
				adUnitId = nativeUnitId,
				prebidConfigId = nativeConfigId,
				adFormat = Formats.NATIVE,
				adSizes = 0,
				pubFrequencyCap = FrequencyCapScheme(
					isCapped = false,
					adAmountPerTimeSlot = 0,
					timeSlotSize = 0
				),
				metadata = mutableMapOf<String, Any?>(
					"layoutName" to "native_custom_layout_default",
					"customFormatId" to null,
					"mediaWidthDp" to 250,
					"mediaHeightDp" to 175,
				).toJsonObject(),
			)
		}

	}
}
