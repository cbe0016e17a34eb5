/*
 * Sets up the Amazon APS ad SDK through its static AdRegistration entry point and then passes
 * ad-targeting values to it as custom string attributes. The three setters do not check whether
 * initializeAmazonAPS has run. Numbers are turned into text with string templates before they are
 * sent.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Application

import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.third_party_libraries.AmazonAPSLibrary

internal class AmazonAPSLibraryAndroidImpl(private val appContext: Application) :
    AmazonAPSLibrary {
    override fun initializeAmazonAPS(appKey: String) {
        // A blank or empty key skips all SDK setup, including the logging and testing flags, and
        // raises no error.
        if (appKey.isNotBlank()){
            AdRegistration.getInstance(appKey /* APS API key */, appContext /* Application context */);
            // Set Supported MRAID versions: DO NOT REMOVE!
            val mraidVersions = arrayOf("1.0", "2.0", "3.0")
            AdRegistration.setMRAIDSupportedVersions(mraidVersions);
            // Set Custom MRAID policy: DO NOT REMOVE!
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            AdRegistration.useGeoLocation(true /* true or false - enables use of GeoLocation */);
            // Logging and testing both follow R89SDKCommon.isDebug, so they are on only when that
            // flag is true.
            AdRegistration.enableLogging(
                R89SDKCommon.isDebug,
            );
            AdRegistration.enableTesting(
                R89SDKCommon.isDebug,
            );
        }
    }

    override fun setAmazonImpressionCount(count: Int) {
        // The count is sent as decimal text under the key impDepth; for example, 3 is sent as "3".
        AdRegistration.addCustomAttribute("impDepth", "$count")
    }

    override fun setSessionDuration(inSeconds: Int) {
        AdRegistration.addCustomAttribute("sessDuration", "$inSeconds")
    }

    override fun setContentURl(url: String) {
        AdRegistration.addCustomAttribute("contentURL", url)
    }
}
