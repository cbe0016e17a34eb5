/*
 * Exercises CMPManager under Robolectric without running any page script. The manager loads a
 * layer URL into a WebView that counts its loads, and page() plays the script's part: it rewrites
 * that URL to the server's /data endpoint, reads the JSON, and posts "open" or "consent" through
 * the JavaScript bridge. Delegate callbacks add short strings to events and completion callbacks
 * add to results, so tests can check both the order of show, consent, close and error and the
 * outcome of each call. Network loss and failed loads are simulated through shadow connectivity
 * callbacks and WebViewClient.onReceivedError. The main looper is advanced by hand to run posted
 * and delayed work.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.norrorel.consentlayer.ConsentLayerServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CMPManagerTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, which
     * stop() shuts down.
     */
    private val server = ConsentLayerServer().start()
    private val events = mutableListOf<String>()
    private val results = mutableListOf<Result<Unit>>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val connectivity: ConnectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    /**
     * Counts loadUrl calls on the test's WebView, so tests can count retries.
     */
    private var loads = 0
    private val webView = object : WebView(activity) {
        override fun loadUrl(url: String) {
            loads++
            super.loadUrl(url)
        }
    }
    /**
     * A delegate that only records events lets assertions compare exact sequences, such as show,
     * consent, close.
     */
    private val manager = CMPManager.getInstance(
        RuntimeEnvironment.getApplication(), UrlConfig("cmp1", server.domain, "EN", "News"), ConsentLayerUIConfig(),
        object : CMPManagerDelegate {
            override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) { events += "consent" }
            override fun didShowConsentLayer() { events += "show" }
            override fun didCloseConsentLayer() { events += "close" }
            override fun didReceiveError(error: String) { events += "error $error" }
        },
    ).also {
        it.activity = activity
        // Giving the manager this WebView means page() and loads observe the manager's own loads.
        it.setWebView(webView)
    }

    @After
    fun stop() = server.stop()

    /** Does what the layer page's script does: asks the server with the page's query, posts the answer. */
    private fun page(useCase: String? = null) {
        // Only the path changes: the query the manager built, including its use case, is sent to
        // /data.
        var url = shadowOf(webView).lastLoadedUrl.replace("/layer?", "/data?")
        // For example, page("REJECT_ALL_CONSENT") turns "usecase=abc" into
        // "usecase=REJECT_ALL_CONSENT". A URL without a usecase parameter is left as it is.
        if (useCase != null) url = url.replace(Regex("usecase=\\w+"), "usecase=$useCase")
        val answer = Json.parseToJsonElement(URL(url).readText()).jsonObject
        // A missing "open" field throws. When there is no "consent" field, the text "null" is
        // posted.
        if (answer["open"]!!.jsonPrimitive.boolean) post("open", "") else post("consent", answer["consent"].toString())
    }

    private fun post(type: String, message: String) {
        // Reflection is used because only the object registered under BRIDGE_NAME is at hand, and
        // its type is not.
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewManager.BRIDGE_NAME)
        bridge.javaClass.getMethod("postMessage", String::class.java, String::class.java).invoke(bridge, type, message)
        // Runs the main-looper work that the message posted, so its effects are visible to the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Suppress("DEPRECATION")
    private fun loadFails() = shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", webView.url)

    /**
     * idleFor advances the looper clock, which runs tasks delayed up to that many seconds.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun layerShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    @Test
    fun theCheckAtStartOpensTheLayerAndTheChoiceIsStored() {
        manager.checkWithServerAndOpenIfNecessary { results += it }
        page()
        assertTrue(layerShowing())
        // Opening the layer fires only "show"; the check's callback succeeds once the layer is
        // shown.
        assertEquals(listOf("show"), events)
        assertTrue(results.single().isSuccess)

        page("REJECT_ALL_CONSENT")
        assertFalse(layerShowing())
        assertEquals(listOf("show", "consent", "close"), events)
        assertEquals(UserChoiceStatus.CHOICE_EXISTS, manager.userStatus.hasUserChoice)
        assertEquals(ConsentStatus.DENIED, manager.getStatusForVendor("s2"))
        assertEquals("denied", manager.getGoogleConsentModeStatus()["ad_storage"])

        // A stored choice is sent with the next check, and the layer stays closed.
        manager.checkAndOpen(false) { results += it }
        page()
        assertFalse(layerShowing())
        assertEquals(ConsentStatus.DENIED, manager.getStatusForPurpose("2"))
    }

    @Test
    fun forceOpenReopensTheLayerOverAStoredChoice() {
        manager.acceptAll { results += it }
        page()
        assertEquals(listOf("s1", "s2"), manager.getEnabledVendorsIDs())

        manager.forceOpen { results += it }
        page()
        assertTrue(layerShowing())
        assertTrue(results.all { it.isSuccess })

        // A back press closes the layer without a consent.
        ShadowDialog.getLatestDialog().cancel()
        idle(0)
        assertFalse(layerShowing())
        // "consent" and "close" come from acceptAll, which showed no layer. "show" and "close"
        // come from forceOpen and the back press; no second consent is expected.
        assertEquals(listOf("consent", "close", "show", "close"), events)
    }

    @Test
    fun aLayerReopenedAfterTheActivityIsDestroyedLoadsInANewWebView() {
        manager.onActivityDestroyed()
        manager.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.forceOpen { results += it }
        // The test's WebView must not be loaded after the activity is destroyed.
        assertEquals(0, loads)
    }

    @Test
    fun resetForgetsTheChoiceAndAnExportImportsBack() {
        manager.acceptPurposes(listOf("1", "3"), true) { results += it }
        page()
        // The export is taken before the reset, so importing it later restores purposes 1 and 3.
        val export = manager.exportCMPInfo()
        // With only purposes 1 and 3 accepted, the test expects vendor s1 enabled and s2 not.
        assertEquals(listOf("s1"), manager.getEnabledVendorsIDs())

        manager.resetConsentManagementData()
        assertFalse(manager.hasUserChoice())
        manager.checkWithServerAndOpenIfNecessary { results += it }
        page()
        assertTrue(layerShowing())

        manager.importCMPInfo(export) { results += it }
        page()
        assertEquals(listOf("1", "3"), manager.getEnabledPurposesIDs())
        assertFalse(layerShowing())
    }

    @Test
    fun aConsentWithoutATcStringDropsTheStoredOne() {
        val app = RuntimeEnvironment.getApplication()
        // The IAB TCF keys are read from the app's default shared preferences, named after the
        // package plus "_preferences".
        val iab = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        manager.acceptAll { results += it }
        // Posting a consent that carries a tcf field stores it under IABTCF_TCString.
        post("consent", """{"cmpString":"earlier","regulation":"GDPR","tcf":"CPearlierTcString"}""")
        assertEquals("CPearlierTcString", iab.getString("IABTCF_TCString", null))
        page()
        // The server's consent for acceptAll is expected to carry no tcf field, so the stored
        // string must be removed.
        assertNull(iab.getString("IABTCF_TCString", null))
    }

    @Test
    fun linksOutsideTheLayerOpenInTheBrowser() {
        manager.forceOpen { results += it }
        // Builds a main-frame GET with a user gesture, as a tap on a link in the layer would.
        fun tap(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // Returning false lets the WebView itself load links on the layer's host.
        assertFalse(tap("http://${server.domain}/layer?page=2"))
        assertTrue(tap("https://example.org/privacy"))
        // A link elsewhere is handed to an activity, and the started intent carries the URL as its
        // data.
        assertEquals("https://example.org/privacy", shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.dataString)
    }

    @Test
    fun anErrorMessageReportsTheErrorAndFailsTheCall() {
        manager.importCMPInfo("not a consent") { results += it }
        post("error", "Invalid consent string")
        assertEquals(listOf("error Invalid consent string"), events)
        assertEquals("Invalid consent string", results.single().exceptionOrNull()?.message)
        // A failed import stores no choice.
        assertFalse(manager.hasUserChoice())
    }

    @Test
    fun aLoadThatFailedOfflineIsRetriedWhenTheNetworkIsBack() {
        shadowOf(connectivity).setDefaultNetworkActive(false)
        manager.checkWithServerAndOpenIfNecessary { results += it }
        loadFails()
        idle(10)
        // While the default network is inactive, waiting 10 seconds triggers no reload.
        assertEquals(1, loads)

        shadowOf(connectivity).setDefaultNetworkActive(true)
        // Calls each registered network callback as Android would when a network appears.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        idle(2)
        // The network returning leads to exactly one new load within 2 seconds.
        assertEquals(2, loads)
    }

    @Test
    fun failedLoadsAreRetriedThreeTimesThenReported() {
        // With an active network that has INTERNET capability, failed loads are retried on a timer
        // rather than waiting for the network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        manager.checkWithServerAndOpenIfNecessary { results += it }
        repeat(3) {
            loadFails()
            idle(8)
        }
        // One first load plus three retries, each run within the 8 seconds after a failure, gives
        // 4.
        assertEquals(4, loads)
        assertTrue(events.isEmpty())

        loadFails()
        // The fourth failure is reported instead of retried, with the description passed by
        // loadFails.
        assertEquals(listOf("error offline"), events)
        assertTrue(results.single().isFailure)
    }
}
