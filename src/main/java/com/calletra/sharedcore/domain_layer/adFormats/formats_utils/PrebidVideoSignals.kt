/*
 * Reads the Prebid video settings of one ad unit into typed values once, while the object is
 * built. Each property calls read with its key, a default and a converter, so a bad value costs
 * only that one property its configured value and leaves a warning in the log.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/** The Prebid video signals of an ad unit's data, each with its default when missing or malformed. */
internal class PrebidVideoSignals(private val tag: String, private val adConfigObject: AdUnitConfigData) {

    /**
     * Any exception from the lookup or from convert is caught, logged as a warning naming the key,
     * and replaced by default.
     */
    private inline fun <T> read(key: String, default: T, convert: (Any) -> T): T = try {
        convert(adConfigObject.getData<Any>(key))
    } catch (e: Exception) {
        R89LogUtil.w(tag, "$key: $e")
        default
    }

    /**
     * The casts fail on anything but a list of strings, and the calling read then uses its
     * default.
     */
    private fun strings(value: Any): List<String> = (value as List<*>).map { it as String }

    /**
     * One unknown MIME string makes first throw, so the whole list falls back to the default, not
     * only that entry.
     */
    val mimes = read("prebidMimes", listOf(R89PrebidMimes.VideoMP4, R89PrebidMimes.Video3GPP, R89PrebidMimes.VideoHLS, R89PrebidMimes.VideoWebM, R89PrebidMimes.VideoMov)) {
        strings(it).map { mime -> R89PrebidMimes.entries.first { entry -> entry.mimeStr == mime } }
    }
    /**
     * valueOf needs the exact constant name; any other string throws, and the default is used.
     */
    val placement = read("prebidSignalPlacement", R89PrebidSignals.Placement.Interstitial) { R89PrebidSignals.Placement.valueOf(it as String) }
    val plcmnt = read("prebidSignalPlcmnt", R89PrebidSignals.Plcmnt.Interstitial) { R89PrebidSignals.Plcmnt.valueOf(it as String) }
    val api = read("prebidSignalApi", R89PrebidSignals.Api.entries) { strings(it).map(R89PrebidSignals.Api::valueOf) }
    /**
     * Any Number is accepted and truncated, so 2500.9 gives 2500; a string such as "2500" fails
     * the cast and gives 2000.
     */
    val maxBitrate = read("prebidMaxBitrate", 2000) { (it as Number).toInt() }
    val minBitrate = read("prebidMinBitrate", 300) { (it as Number).toInt() }
    val maxDuration = read("prebidMaxDuration", 120) { (it as Number).toInt() }
    val minDuration = read("prebidMinDuration", 5) { (it as Number).toInt() }
    val playbackMethod = read("prebidSignalPlaybackMethod", listOf(R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff, R89PrebidSignals.PlaybackMethod.EnterSoundOff)) {
        strings(it).map(R89PrebidSignals.PlaybackMethod::valueOf)
    }
    val protocols = read("prebidSignalProtocols", listOf(R89PrebidSignals.Protocols.VAST_2_0, R89PrebidSignals.Protocols.VAST_2_0_Wrapper, R89PrebidSignals.Protocols.VAST_3_0, R89PrebidSignals.Protocols.VAST_3_0_Wrapper, R89PrebidSignals.Protocols.VAST_4_0, R89PrebidSignals.Protocols.VAST_4_0_Wrapper)) {
        strings(it).map(R89PrebidSignals.Protocols::valueOf)
    }
    val gpidWithUniqueId = read("prebidGPIDWithUniqueID", false) { it as Boolean }
    /**
     * The entry is matched by its code: 3 gives BELOW_THE_FOLD, and 2.7 truncates to 2 and gives
     * LOCKED; 9 matches nothing, so first throws and UNDEFINED is used.
     */
    val adPosition = read("prebidAdPosition", R89PrebidAdPosition.UNDEFINED) { value ->
        R89PrebidAdPosition.entries.first { it.value == (value as Number).toInt() }
    }
}
