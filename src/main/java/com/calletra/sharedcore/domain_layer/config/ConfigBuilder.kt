/*
 * Holds fixed SDK configuration in a companion object: a global custom key-value map, string ids
 * that AdScreenBuilder stores as each ad place's r89configId, and server, account and timeout
 * constants. None of it changes at runtime, because every member is either a constant or a
 * read-only map.
 */
package com.calletra.sharedcore.domain_layer.config

class ConfigBuilder {

    companion object {

        private const val TAG = "ConfigBuilder"

        /**
         * This map is built once with a single entry, and getGlobalCustomKeyValues returns this
         * same instance on every call.
         */
        private val globalCustomKeyValues = mapOf("r89_sdk" to "true")

        internal fun getGlobalCustomKeyValues(): Map<String, String>{ return globalCustomKeyValues}

        /** These Strings (Ids) are used so the Engine can identify the ad config */
        internal const val BANNER_TEST_R89_CONFIG_ID = "320-50-generic-demo-display-banner"
        /**
         * addOutstream stores this id together with Formats.VIDEO_OUTSTREAM_BANNER, while
         * addBanner uses the banner id above it.
         */
        internal const val VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID = "300-250-generic-demo-outstream-banner"
        internal const val INTERSTITIAL_TEST_R89_CONFIG_ID = "generic-demo-display-interstitial"
        internal const val COLLAPSIBLE_BANNER_TEST_R89_CONFIG_ID = "320-50-generic-demo-display-banner-collapsible"
        /**
         * addInfiniteScroll stores this id, and no other id, with Formats.INFINITE_SCROLL.
         */
        internal const val INFINITE_SCROLL_TEST_R89_CONFIG_ID = "display-outstream-demo-infinite-scroll"
        internal const val REWARDED_INTERSTITIAL_TEST_R89_CONFIG_ID = "generic-demo-rewarded-interstitial"
        internal const val VIDEO_INTERSTITIAL_TEST_R89_CONFIG_ID = "generic-demo-video-interstitial"
        internal const val INLINE_ADAPTIVE_BANNER_TEST_R89_CONFIG_ID = "demo-inline-adaptive-banner"
        internal const val NATIVE_TEST_R89_CONFIG_ID = "generic-demo-native"

        /** Prebid Server configuration */
        const val PRODUCTION_PREBID_SERVER = "https://ib.adnxs.com/openrtb2/prebid"

        const val PRODUCTION_PREBID_SERVER_STATUS = "https://ib.adnxs.com/status"

        const val TEST_SERVER_HOST =
            "https://prebid-server-test-j.prebid.org/openrtb2/auction"

        const val TEST_SERVER_ACCOUNT_ID = "PREBID_TEST_ACCOUNT_ID"

        const val PREBID_SERVER_TIMEOUT = 30000
    }


}
