// Stand-in for the Prebid Mobile SDK: the formats an ad unit asks demand for.
package org.prebid.mobile.api.data

enum class AdUnitFormat { BANNER, VIDEO, NATIVE }
