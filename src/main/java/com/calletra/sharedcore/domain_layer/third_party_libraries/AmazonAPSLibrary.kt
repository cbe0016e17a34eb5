package com.calletra.sharedcore.domain_layer.third_party_libraries

//Expect for AmazonAPS initialization depending on platform
internal interface AmazonAPSLibrary {

    /**
     * Each platform supplies its own implementation; shared code sees only these calls.
     */
    fun initializeAmazonAPS(appKey: String)

    fun setAmazonImpressionCount(count: Int)

    // Sets the URL of the content the App is currently displaying
    fun setContentURl(url: String)

    /*** Set session duration in seconds
     ******/
    fun setSessionDuration(inSeconds: Int)
}
