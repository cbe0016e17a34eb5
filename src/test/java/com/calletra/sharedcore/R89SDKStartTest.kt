package com.calletra.sharedcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class R89SDKStartTest {
    private lateinit var server: SdkServer
    private val app: Application = ApplicationProvider.getApplicationContext()

    private class Events : BannerEventListener() {
        val names = mutableListOf<String>()
        var error: R89LoadError? = null
        override fun onLoaded() { names += "loaded" }
        override fun onImpression() { names += "impression" }
        override fun onFailedToLoad(error: R89LoadError) { names += "failed"; this.error = error }
    }

    @Before
    fun startServer() {
        server = SdkServer(18089, File("stubs/sdk-server/data")).start()
    }

    @After
    fun stopServer() {
        R89AdFactoryCommon.destroyAds()
        server.stop()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }

    private fun showWrapper(): FrameLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return FrameLayout(activity).also(activity::setContentView)
    }

    @Test
    fun startsWithTheServedConfigAndLoadsBanners() {
        R89SDK.initialize(app, "demo-publisher", "demo-api-key")
        val footer = Events()
        R89AdFactoryAndroidInternal.createBanner("thelocalappsdk-sticky-footer", showWrapper(), null, footer)
        waitUntil { "impression" in footer.names }

        assertEquals(SDKInitState.INITIALIZATION_FINISHED, R89SDKCommon.initializationState)
        assertEquals(listOf("loaded", "impression"), footer.names)

        val unserved = Events()
        R89AdFactoryAndroidInternal.createBanner("demo-banner-unserved-unit", showWrapper(), null, unserved)
        waitUntil { unserved.error != null }
        assertTrue(unserved.error!!.message, unserved.error!!.message.contains("Invalid ad unit ID"))
    }

    @Test
    fun anInvalidConfigFailsTheStartAndTheAdRequests() {
        R89SDK.initialize(app, "demo-invalid-publisher", "demo-api-key")
        val banner = Events()
        R89AdFactoryAndroidInternal.createBanner("thelocalappsdk-sticky-footer", showWrapper(), null, banner)
        waitUntil { banner.error != null }

        assertEquals(SDKInitState.DATA_FETCH_FAILED, R89SDKCommon.initializationState)
        assertEquals(listOf("failed"), banner.names)
    }
}
