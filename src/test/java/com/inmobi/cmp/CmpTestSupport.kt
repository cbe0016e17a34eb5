/*
 * Support for the consent tool tests. TestPortal serves a folder at the app's cmp_portal_url, so
 * the tool's requests reach files the tests write. waitFor and waitUntil poll the main looper;
 * RecordingCallback records the loaded, error and US regulation events; GVL and gdprConfig build
 * the JSON the portal serves.
 */
package com.inmobi.cmp

import android.os.Looper
import cmpportal.CmpPortalServer
import com.inmobi.cmp.core.model.ACData
import com.inmobi.cmp.core.model.GDPRData
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ActionButton
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.DisplayInfo
import com.inmobi.cmp.model.NonIABData
import com.inmobi.cmp.model.PingReturn
import java.io.File
import java.net.URL
import java.nio.file.Files
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The portal stand-in on the cmp_portal_url address, serving a folder: a new one for what a test writes, or the shipped data. */
class TestPortal(private val root: File = Files.createTempDirectory("cmp-portal").toFile()) {
    /**
     * Read from the app's string resource, so the server listens where the tool already sends its
     * requests.
     */
    val base: String = RuntimeEnvironment.getApplication().getString(R.string.cmp_portal_url)
    /**
     * The server starts as the object is built; stop() must be called, as the tests' tearDown
     * does.
     */
    val server = CmpPortalServer(root, URL(base)).apply { start() }

    /**
     * Creates the parent folders first, so nested paths such as "pkg/us/portal-config.json" work;
     * an existing file is overwritten.
     */
    fun put(path: String, body: String) = File(root, path).apply { parentFile!!.mkdirs() }.writeText(body)

    fun stop() = server.stop()
}

/** Runs the main looper until the condition holds, for up to ten seconds. */
fun <T : Any> waitFor(condition: () -> T?): T {
    // 500 rounds of a 20 ms sleep make about ten seconds, plus the time spent idling the looper.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is checked after each idle, and the first non-null value is returned at
        // once.
        condition()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("condition not met")
}

/**
 * Maps true to a non-null value, so waitFor stops; false keeps it polling.
 */
fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

class RecordingCallback : ChoiceCmpCallback {
    /**
     * Events are appended in the order they arrive; the callbacks with empty bodies are ignored.
     */
    val loaded = mutableListOf<PingReturn>()
    val errors = mutableListOf<ChoiceError>()
    val usRegulations = mutableListOf<USRegulationData>()
    override fun onCmpLoaded(info: PingReturn) { loaded += info }
    override fun onCMPUIStatusChanged(status: DisplayInfo) {}
    override fun onIABVendorConsentGiven(gdprData: GDPRData) {}
    override fun onNonIABVendorConsentGiven(nonIABData: NonIABData) {}
    override fun onCmpError(error: ChoiceError) { errors += error }
    override fun onGoogleVendorConsentGiven(acData: ACData) {}
    override fun onCCPAConsentGiven(consentString: String) {}
    override fun onGoogleBasicConsentChange(consents: GoogleBasicConsents) {}
    override fun onReceiveUSRegulationsConsent(usRegulationData: USRegulationData) { usRegulations += usRegulationData }
    override fun onUserMovedToOtherState() {}
    override fun onActionButtonClicked(actionButton: ActionButton) {}
}

/**
 * Purposes 1 and 2 and special feature 1; vendor 10 uses purposes 1 and 2 and feature 1, vendor 11
 * uses purpose 1 only.
 */
const val GVL = """{"vendorListVersion":5,"tcfPolicyVersion":4,
 "purposes":{"1":{"id":1,"name":"Store information"},"2":{"id":2,"name":"Personalised ads"}},
 "specialFeatures":{"1":{"id":1,"name":"Precise location"}},
 "vendors":{"10":{"id":10,"name":"Vendor A","purposes":[1,2],"specialFeatures":[1]},"11":{"id":11,"name":"Vendor B","purposes":[1]}}}"""

/**
 * premium is inserted raw as premiumProperties and must be a JSON object; the translation URL
 * points at base, so tests must also put translations-en.json.
 */
fun gdprConfig(base: String, premium: String = "{}") = """{"applicableRegulations":["GDPR"],"publisherName":"Velmelor",
 "publisherCountryCode":"DE","lang_":"en","gdprConfig":{"premiumProperties":$premium,
 "translationUrls":{"common":"$base/translations-en.json"}}}"""
