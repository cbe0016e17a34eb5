// Stand-in for the paywall SDK's link between Composer and the analytics SDK
// (io.piano.android.composer.c1x). The stand-ins share nothing to link, so init only checks that
// Composer was started.
package io.piano.android.composer.c1x

import android.content.Context
import io.piano.android.composer.Composer

object PianoC1X {
    fun init(context: Context, siteId: String, aid: String, endpoint: Composer.Endpoint) {
        Composer.getInstance()
    }
}
