/*
 * Runs the ad SDK in Robolectric against the local stub server. Each test starts the SDK and
 * creates ads through R89AdFactory, with listeners that write into a shared events list. It then
 * waits on that list, the main looper or the server's recorded posts. Setup re-enables the consent
 * tool and starts the server. Teardown turns app-open ads off, destroys the ads and stops the
 * server, because the factory is called without an instance and its state would otherwise carry
 * into the next test. One test drives R89Timer on a test dispatcher instead of real time.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.config.SingleTagConfigBuilder
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import com.velmelor.app.ProcessStartRule
import java.io.File
import java.time.Duration
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
// A plain application: these tests start the SDK themselves, where the app's own start would already have
@Config(application = Application::class)
class R89AdSdkTest {
    @get:Rule
    val process = ProcessStartRule()

    private lateinit var server: SdkServer
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The shared event log, in arrival order; tests assert on its exact content.
     */
    private val events = mutableListOf<String>()

    /**
     * Prefixes each event with the banner's name and keeps the last load error for assertions.
     */
    private inner class Banner(private val name: String) : BannerEventListener() {
        var error: R89LoadError? = null
        override fun onLoaded() { events += "$name loaded" }
        override fun onImpression() { events += "$name impression" }
        override fun onFailedToLoad(error: R89LoadError) { events += "$name failed"; this.error = error }
    }

    @Before
    fun startServer() {
        // The app's own start (in other test classes of this JVM) disables the SDK's consent tool
        R89SDKCommon.isCMPDisabled = false
        server = SdkServer(18089, File("stubs/sdk-server/data")).start()
    }

    @After
    fun stopServer() {
        R89AdFactory.setAppOpenEnabled(false)
        R89AdFactory.destroyAds()
        server.stop()
    }

    /**
     * Polls the main looper every 20 ms until the event is logged or 10 s pass, then asserts with
     * the whole log in the message.
     */
    private fun waitFor(event: String) {
        val end = System.currentTimeMillis() + 10_000
        while (event !in events && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("no $event in $events", event in events)
    }

    private fun startActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** The app's activity goes to the background: ProcessLifecycleOwner reports it 700 ms after its last activity paused. */
    private fun toBackground(screen: ActivityController<Activity>) {
        screen.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    /**
     * The default argument makes a new activity on each call, and setContentView puts the wrapper
     * on screen.
     */
    private fun shownWrapper(activity: Activity = startActivity()) = FrameLayout(activity).also(activity::setContentView)

    private fun startSdk() {
        R89SDK.initialize(app, "demo-publisher", "demo-api-key")
    }

    /** The full-screen placeholder the stand-in ad puts over the activity's content; a tap closes it. */
    private fun closeFullScreenAd(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The placeholder is the content's last child, added on top of the rest.
        content.getChildAt(content.childCount - 1).performClick()
    }

    @Test
    fun startsWithTheServedConfigAndLoadsBanners() {
        startSdk()
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", shownWrapper(), Banner("footer"))
        // Waiting for the impression also covers the load.
        waitFor("footer impression")

        assertEquals(SDKInitState.INITIALIZATION_FINISHED, R89SDKCommon.initializationState)
        // The exact list: loaded first, impression second, and nothing else.
        assertEquals(listOf("footer loaded", "footer impression"), events)

        val unserved = Banner("unserved")
        R89AdFactory.createBanner("demo-banner-unserved-unit", shownWrapper(), unserved)
        waitFor("unserved failed")
        // The error message is also the assertion message, so a mismatch shows it.
        assertTrue(unserved.error!!.message, unserved.error!!.message.contains("Invalid ad unit ID"))
    }

    @Test
    fun theConsentToolPassesTheStoredUSPrivacyChoiceToTheMediationNetworks() {
        // packageName + "_preferences" is the default shared preferences file, and commit() writes
        // it before the SDK starts.
        app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE).edit()
            .putString("IABUSPrivacy_String", "1YYN").commit()
        startSdk()
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", shownWrapper(), Banner("footer"))
        waitFor("footer loaded")

        // The stored choice must reach AppLovin as do-not-sell.
        assertTrue(AppLovinPrivacySettings.isDoNotSell())
    }

    @Test
    fun singleTagPlacesTheDeclaredScreensAdsInTheirTaggedViews() {
        // Declared before the SDK starts: screens named "Activity" get a banner inside their view
        // tagged single-tag-slot.
        SingleTagConfigBuilder.addAdScreenBuilder(isFragment = false, screenName = "Activity")
            .addBanner(wrapperTag = "single-tag-slot", getAllWithTag = false, wrapperRelativePositionInside = true)
        startSdk()
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", shownWrapper(), Banner("footer"))
        waitFor("footer loaded")

        // The tagged slot is set as content between create and start, before the screen shows.
        val screen = Robolectric.buildActivity(Activity::class.java).create()
        val slot = FrameLayout(screen.get()).apply { tag = "single-tag-slot" }
        screen.get().setContentView(slot)
        screen.start().resume().visible()
        // True once the slot holds a wrapper whose first child holds an AdManagerAdView with
        // exactly one child; any other shape gives false.
        val adLoaded = { (slot.getChildAt(0) as? ViewGroup)?.let { wrapper -> (wrapper.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? AdManagerAdView }?.childCount == 1 }
        val end = System.currentTimeMillis() + 10_000
        while (!adLoaded() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(adLoaded())
    }

    @Test
    fun aSessionEndedInTheBackgroundIsReported() {
        startSdk()
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", shownWrapper(screen.get()), Banner("footer"))
        waitFor("footer loaded")

        // Captured while the session runs, to match the sessionID in the report.
        val sessionId = R89SDKCommon.currentSessionId
        // The background task's own tracker, as its worker makes it
        val backgroundTracker = DependencyProviderAndroidImpl(app, "2").provideSessionTracker()
        toBackground(screen)
        // Run before the session has ended, the background task's check keeps it stored for the report
        backgroundTracker.reportRestoredSessionIfEnded(R89SDKCommon.sdkPubUUID, R89SDKCommon.sdkApiKey)
        assertTrue(backgroundTracker.isStoredSessionInfoAvailable())
        // Matches the session-end post whose JSON body carries this session's id.
        val reported = { server.posts.any { it.path == "/analytics/send-session-end" && it.body.contains("\"sessionID\":\"$sessionId\"") } }
        val end = System.currentTimeMillis() + 10_000
        // Only sleeps, because the post is awaited from the server's record and not from the main
        // looper.
        while (!reported() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(server.posts.joinToString { it.body }, reported())
    }

    @Test
    fun aTimerRestartedFromItsCallbackCanBeStopped() {
        val scope = TestScope()
        var ticks = 0
        lateinit var timer: R89Timer
        // The callback counts and then restarts the timer, so stop() has to cancel a restart made
        // inside a tick.
        timer = R89Timer(scope, StandardTestDispatcher(scope.testScheduler)) { ticks++; timer.reStart(1) }
        timer.startInSeconds(1)
        // In virtual time the first tick comes at 1000 ms, and the restart it makes is not due by
        // 1500 ms.
        scope.testScheduler.advanceTimeBy(1500)
        timer.stop()
        // Another 5000 ms would bring more ticks if stop() had not cancelled the restarted timer,
        // so ticks stays 1.
        scope.testScheduler.advanceTimeBy(5000)
        assertEquals(1, ticks)
        assertFalse(timer.isRunning())
    }

    @Test
    fun anInvalidConfigFailsTheStartAndTheAdRequests() {
        // The invalid publisher's config fails to load, so the start ends in DATA_FETCH_FAILED.
        R89SDK.initialize(app, "demo-invalid-publisher", "demo-api-key")
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", shownWrapper(), Banner("footer"))
        waitFor("footer failed")

        assertEquals(SDKInitState.DATA_FETCH_FAILED, R89SDKCommon.initializationState)
        // The banner fails without ever having loaded.
        assertEquals(listOf("footer failed"), events)
    }

    @Test
    fun inlineFormatsLoadAndReportTheirImpressions() {
        startSdk()
        R89AdFactory.createVideoOutstreamBanner("demo-video-outstream", shownWrapper(), Banner("outstream"))
        R89AdFactory.createNative("generic-demo-native", shownWrapper(), object : NativeEventListener() {
            override fun onImpression() { events += "native impression" }
        })
        val scroll = R89AdFactory.createManualInfiniteScroll("display-outstream-demo-infinite-scroll", object : InfiniteScrollEventListener() {
            override fun onImpression(itemIndex: Int) { events += "scroll impression $itemIndex" }
        })
        // The two inline formats are awaited by their impressions; the infinite scroll is asked
        // for items only afterwards.
        waitFor("outstream impression")
        waitFor("native impression")

        val activity = startActivity()
        // Index 3 gets no ad and index 5 does; only index 5's impression is awaited.
        assertFalse(R89AdFactory.getInfiniteScrollAdForIndex(scroll, 3, shownWrapper(activity)))
        assertTrue(R89AdFactory.getInfiniteScrollAdForIndex(scroll, 5, shownWrapper(activity)))
        waitFor("scroll impression 5")
    }

    @Test
    fun fullScreenFormatsShowAndCallBackWhenClosed() {
        startSdk()
        val activity = startActivity()
        // This lambda runs after the ad closes and logs "after interstitial".
        val interstitial = R89AdFactory.createInterstitial("generic-demo-display-interstitial", activity, { events += "after interstitial" },
            object : InterstitialEventListener() {
                override fun onLoaded() { events += "interstitial loaded" }
                override fun onImpression() { events += "interstitial impression" }
            })
        waitFor("interstitial loaded")
        R89AdFactory.show(interstitial)
        waitFor("interstitial impression")
        // Once the ad is shown, its placeholder is tapped away.
        closeFullScreenAd(activity)
        waitFor("after interstitial")

        val rewarded = R89AdFactory.createRewarded("generic-demo-rewarded-interstitial", activity, { events += "after rewarded" },
            { reward: RewardItem -> events += "reward ${reward.amount} ${reward.type}" },
            object : RewardedInterstitialEventListener() {
                override fun onLoaded() { events += "rewarded loaded" }
            })
        waitFor("rewarded loaded")
        R89AdFactory.show(rewarded)
        closeFullScreenAd(activity)
        waitFor("after rewarded")
        // The reward callback must have reported an amount of 1 of type "reward".
        assertTrue(events.toString(), "reward 1 reward" in events)
    }

    @Test
    fun theAppOpenAdShowsWhenTheAppComesToTheForeground() {
        startSdk()
        R89AdFactory.subscribeToAppOpen(object : AppOpenInterstitialEventListener() {
            override fun onLoaded() { events += "app open loaded" }
            override fun onOpen() { events += "app open shown" }
        })
        // Enabled after subscribing; teardown disables it again.
        R89AdFactory.setAppOpenEnabled(true)
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor("app open loaded")

        // The app goes to the background and back until the ad of this start, loaded, shows
        val end = System.currentTimeMillis() + 10_000
        // Each round sends the app to the background for 700 ms of looper time and brings it back,
        // until the ad shows or 10 s pass.
        while ("app open shown" !in events && System.currentTimeMillis() < end) {
            toBackground(screen)
            screen.restart().resume()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(events.toString(), "app open shown" in events)
    }
}
