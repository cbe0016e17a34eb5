package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/** Prebid video signal values. */
public object R89PrebidSignals {
    /** Placement subtypes applicable to the environment classified as ‘Video- Media’. */
    public enum class Plcmnt {InStream, AccompanyingContent, Interstitial, NoContent, Standalone }
    /** VAST (Video Ad Serving Template) video ad protocol versions. */
    public enum class Protocols {VAST_1_0, VAST_2_0, VAST_3_0, VAST_1_0_Wrapper, VAST_2_0_Wrapper,
        /**
         * The DAAST wrapper constant spells WRAPPER in capitals, unlike the VAST wrapper
         * constants, so match names exactly.
         */
        VAST_3_0_Wrapper, VAST_4_0, VAST_4_0_Wrapper, DAAST_1_0, DAAST_1_0_WRAPPER}
    /**
     * Supported API frameworks within this context, parameters for ‘Creative Device API’.
     * Note: VPAID = Video Player-Ad Interface Definition, MRAID = Mobile Rich Media Ad Interface Definitions,
     * OMID = Open Measurement SDK, ORMMA = Open Rich Media Mobile Advertising */
    public enum class Api {VPAID_1, VPAID_2, MRAID_1, MRAID_2, MRAID_3, OMID_1, ORMMA}
    /** Defines the play back method */
    public enum class PlaybackMethod {AutoPlaySoundOn, AutoPlaySoundOff, ClickToPlay, MouseOver, EnterSoundOn, EnterSoundOff}
    /**
     * Separate from Plcmnt. InStream and Interstitial exist in both enums, so qualify references
     * with the enum name.
     */
    public enum class Placement {InStream, InBanner, InArticle, InFeed, Interstitial, Slider, Floating}
}
