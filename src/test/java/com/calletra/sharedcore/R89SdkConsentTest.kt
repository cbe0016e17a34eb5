/*
 * Robolectric tests that start the ad SDK and drive it through a web consent layer, a form-based
 * consent tool, and a publisher whose config fetch fails. Each test calls R89SDK.initialize and
 * then polls through waitUntil, which runs the main looper until the expected UI or init state
 * appears. For the layer, page() plays the layer page's script: it reads the URL the SDK loaded
 * into the manager's WebView, fetches the answer from the local layer server, and posts it through
 * the JavaScript bridge. The manager, its web view and the IAB checker are reached by reflection
 * on private fields. stop() must clear the init-state listeners as well as stopping both servers.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker
import com.calletra.sharedcore.domain_layer.config.consentConfig.UserPrivacyTool
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitStateHandler
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import com.velmelor.app.ProcessStartRule
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.WebViewManager
import net.norrorel.consentlayer.ConsentLayerServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import sdkserver.SdkServer

/** The ad SDK's consent tools, as its publisher config chooses them: the second consent SDK (DEFAULT) or UMP. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class R89SdkConsentTest {
    /**
     * Creates the androidx.startup provider before each test and resets the AppInitializer,
     * WorkManager and process lifecycle singletons after it.
     */
    @get:Rule
    val process = ProcessStartRule()

    /**
     * JUnit builds a new instance for each test, so both servers below start per test and stop()
     * stops them.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Port 18089 is also used by AdConfigServerRule, so that rule and this class cannot run in the
     * same run at once.
     */
    private val sdkServer = SdkServer(18089, File("stubs/sdk-server/data")).start()
    // The port of the setting r89_cmp_layer_domain
    private val layerServer = System.setProperty("consentlayer.port", "18090").let { ConsentLayerServer().start() }

    /**
     * Order matters little here, but all three steps must run, or a later test's start sees stale
     * listeners or finds a port in use.
     */
    @After
    fun stop() {
        // The start's state is one per process: this test's calls must not act again at the next test's start
        (SDKInitStateHandler::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(R89SDKCommon.sdkInitStateHandler) as MutableList<*>).clear()
        layerServer.stop()
        sdkServer.stop()
    }

    /**
     * The condition is checked again after the loop, so one that turns true on the last pass still
     * passes; otherwise the assert fails with the message given as what.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Runs the callbacks posted to the main thread so far; the sleep lets the SDK's
            // background threads and the HTTP servers progress between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    /**
     * The SDK reaches INITIALIZATION_FINISHED only after any consent UI has been answered, so this
     * is called after the layer or form has closed.
     */
    private fun finished() = waitUntil("the start did not finish") { R89SDKCommon.initializationState == SDKInitState.INITIALIZATION_FINISHED }

    /**
     * Reads the static instance field; it is null until the SDK has created a CMPManager.
     */
    private fun manager(): CMPManager? = CMPManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null) as CMPManager?

    private fun webView(): WebView? = manager()?.let { manager ->
        val webViewManager = CMPManager::class.java.getDeclaredField("webViewManager").apply { isAccessible = true }.get(manager)
        // Both lookups are by field name, so renaming either private field breaks every helper
        // that needs the web view.
        webViewManager.javaClass.getDeclaredField("webView").apply { isAccessible = true }.get(webViewManager) as WebView?
    }

    /** Does what the layer page's script does for the page loaded last: asks the server and posts its answer. */
    private fun page(useCase: String? = null) {
        // An earlier test's manager may still be there until the start has made this one.
        waitUntil("no layer page loaded") { shadowOf(webView() ?: return@waitUntil false).lastLoadedUrl?.contains(layerServer.domain) == true }
        // Safe to dereference here, since the wait above returned only once a web view with the
        // layer URL existed.
        val webView = webView()!!
        // The layer server answers /data with the same query string as /layer, so the query still
        // picks the publisher and use case.
        var url = shadowOf(webView).lastLoadedUrl.replace("/layer?", "/data?")
        // The regex replaces the whole value, for example usecase=OPEN_CONSENT becomes
        // usecase=REJECT_ALL_CONSENT, so the server answers for the chosen choice.
        if (useCase != null) url = url.replace(Regex("usecase=\\w+"), "usecase=$useCase")
        val answer = Json.parseToJsonElement(URL(url).readText()).jsonObject
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewManager.BRIDGE_NAME)
        // An answer with open true posts "open" with an empty message, which shows the layer; any
        // other answer posts "consent" with the JSON text of its consent field.
        val (type, message) = if (answer["open"]!!.jsonPrimitive.boolean) "open" to "" else "consent" to answer["consent"].toString()
        // The bridge object is called by reflection, so its postMessage(String, String) signature
        // must stay as written.
        bridge.javaClass.getMethod("postMessage", String::class.java, String::class.java).invoke(bridge, type, message)
        // The bridge hands its work to the main thread, and the asserts that follow need it done.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The layer shows as a dialog, so the latest dialog tells whether it is open.
     */
    private fun layerShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    /**
     * first() takes the flow's current value, so this reads the purposes without waiting for a
     * change.
     */
    private fun purposes() = runBlocking { R89SDKCommon.globalConfig.userPrivacyTool.purposes.first() }

    // The IAB reader whose flags the SDK hands to the mediation networks
    private fun iabChecker() = UserPrivacyTool::class.java.getDeclaredField("iabChecker").apply { isAccessible = true }
        .get(R89SDKCommon.globalConfig.userPrivacyTool) as IABTCFChecker

    /**
     * One start walks the whole flow: the layer opens, rejecting closes it, reopening shows it
     * again, accepting grants, and the export and the reset reach the stored data.
     */
    @Test
    fun theConsentLayerOpensAtStartItsConsentIsStoredAndReopenAndResetReachIt() {
        R89SDK.initialize(app, "demo-cmp-publisher", "demo-api-key")
        // The layer needs a resumed activity to show its dialog on, so the start waits for one.
        Robolectric.buildActivity(Activity::class.java).setup()

        page()
        assertTrue(layerShowing())
        // While the layer waits for an answer, the start stays at STARTED_CMP and does not finish.
        assertEquals(SDKInitState.STARTED_CMP, R89SDKCommon.initializationState)

        page("REJECT_ALL_CONSENT")
        assertFalse(layerShowing())
        finished()
        // After a reject-all answer, purpose "2" reads DENIED, and the IAB checker reports that
        // GDPR applies.
        assertEquals(R89ConsentStatus.DENIED, purposes()["2"])
        assertTrue(iabChecker().gdprApplies())

        var privacyOptions: Boolean? = null
        R89SDK.shouldDisplayPrivacyOptions { privacyOptions = it }
        // The assert straight after the call requires the callback to have run before
        // shouldDisplayPrivacyOptions returned, which holds once the start has finished.
        assertEquals(true, privacyOptions)

        R89SDK.reOpenConsent()
        // reOpenConsent loads a new layer URL whose use case is OPEN_CONSENT; page() then answers
        // it.
        waitUntil("the layer did not reopen") { shadowOf(webView()).lastLoadedUrl.contains("usecase=OPEN_CONSENT") }
        page()
        assertTrue(layerShowing())
        page("ACCEPT_ALL_CONSENT")
        assertFalse(layerShowing())
        // Vendors s1 and s2 come from the layer server's answer to the accept-all use case.
        assertEquals(listOf("s1", "s2"), manager()!!.getEnabledVendorsIDs())
        assertEquals(R89ConsentStatus.GRANTED, purposes()["2"])

        val page = WebView(app)
        R89SDK.loadUrlWithConsentData(page, "https://news.example/article")
        // The URL is loaded with a cmpimport fragment that carries the manager's exported consent
        // info.
        assertEquals("https://news.example/article#cmpimport=${manager()!!.exportCMPInfo()}", shadowOf(page).lastLoadedUrl)

        R89SDK.resetConsent()
        // After a reset, the manager holds no choice, the purposes map is empty, and GDPR no
        // longer applies.
        assertFalse(manager()!!.hasUserChoice())
        assertEquals(emptyMap<String, R89ConsentStatus>(), purposes())
        assertFalse(iabChecker().gdprApplies())
    }

    /**
     * The form tool's forms are views added to the activity's content view, and clicking a form
     * closes it.
     */
    @Test
    fun umpShowsItsFormAtStartAndReopenAndResetReachIt() {
        // The system property is set before initialize, so the start already sees the EEA region.
        System.setProperty("ump.region", "EEA")
        R89SDK.initialize(app, "demo-publisher", "demo-api-key")
        val content = Robolectric.buildActivity(Activity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)!!
        // Clicks the first child until none remain, so each click must remove its form or the loop
        // never ends.
        val closeForms = { while (content.childCount > 0) content.getChildAt(0).performClick() }

        // Exactly one form at start, and the start holds at STARTED_CMP until it is closed.
        waitUntil("no consent form at start") { content.childCount == 1 }
        assertEquals(SDKInitState.STARTED_CMP, R89SDKCommon.initializationState)
        closeForms()
        finished()

        // A list rather than one value, because each call can answer more than once.
        val privacyOptions = mutableListOf<Boolean>()
        R89SDK.shouldDisplayPrivacyOptions { privacyOptions += it }
        R89SDK.reOpenConsent()
        // reOpenConsent adds its privacy options form at once, so no wait is needed.
        assertEquals("privacy options forms", 1, content.childCount)
        closeForms()

        R89SDK.resetConsent()
        R89SDK.shouldDisplayPrivacyOptions { privacyOptions += it }
        // UMP answers at once with its stored status, then with the fresh one; after the reset it knows none
        assertEquals(listOf(true, true, false), privacyOptions)
    }

    /**
     * With an unknown publisher the config fetch fails, and calls made before the failure are
     * still answered.
     */
    @Test
    fun withoutThePublisherConfigNoPrivacyOptionsAreOfferedAndPagesLoadPlain() {
        R89SDK.initialize(app, "unknown-publisher", "demo-api-key")
        var privacyOptions: Boolean? = null
        R89SDK.shouldDisplayPrivacyOptions { privacyOptions = it }
        val page = WebView(app)
        R89SDK.loadUrlWithConsentData(page, "https://news.example/article")
        // The first two calls are made before the start has failed, and both answers must reflect
        // that failure.
        waitUntil("the start did not fail") { R89SDKCommon.initializationState == SDKInitState.DATA_FETCH_FAILED }
        assertEquals(false, privacyOptions)
        // Without consent data, the page URL is loaded unchanged and gets no cmpimport fragment.
        assertEquals("https://news.example/article", shadowOf(page).lastLoadedUrl)
    }
}
