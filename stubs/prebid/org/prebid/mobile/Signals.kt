// Stand-in for the Prebid Mobile SDK: OpenRTB signal values.
package org.prebid.mobile

class Signals {
    class Api private constructor(val value: Int) {
        companion object {
            @JvmField val VPAID_1 = Api(1)
            @JvmField val VPAID_2 = Api(2)
            @JvmField val MRAID_1 = Api(3)
            @JvmField val ORMMA = Api(4)
            @JvmField val MRAID_2 = Api(5)
            @JvmField val MRAID_3 = Api(6)
            @JvmField val OMID_1 = Api(7)
        }
    }
}
