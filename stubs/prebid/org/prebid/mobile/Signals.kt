// Stand-in for the Prebid Mobile SDK: OpenRTB signal values.
package org.prebid.mobile

class Signals {
    enum class Api(val value: Int) { VPAID_1(1), VPAID_2(2), MRAID_1(3), ORMMA(4), MRAID_2(5), MRAID_3(6), OMID_1(7) }
    enum class Placement(val value: Int) { InStream(1), InBanner(2), InArticle(3), InFeed(4), Interstitial(5), Slider(5), Floating(5) }
    enum class Plcmt(val value: Int) { InStream(1), AccompanyingContent(2), Interstitial(3), NoContent(4), Standalone(4) }
    enum class Plcmnt(val value: Int) { InStream(1), AccompanyingContent(2), Interstitial(3), NoContent(4), Standalone(4) }
    enum class PlaybackMethod(val value: Int) { AutoPlaySoundOn(1), AutoPlaySoundOff(2), ClickToPlay(3), MouseOver(4), EnterSoundOn(5), EnterSoundOff(6) }
    enum class Protocols(val value: Int) {
        VAST_1_0(1), VAST_2_0(2), VAST_3_0(3), VAST_1_0_Wrapper(4), VAST_2_0_Wrapper(5), VAST_3_0_Wrapper(6),
        VAST_4_0(7), VAST_4_0_Wrapper(8), DAAST_1_0(9), DAAST_1_0_WRAPPER(10)
    }
}
