/*
 * Robolectric tests of the consent tool's start against a TestPortal, whose files each test writes
 * before the start. start() passes package "pkg" and a p-code, so a config goes under
 * "pkg/<p-code>/portal-config.json". Each start gets its own RecordingCallback, so events from one
 * start are checked apart from another's. The tests cover a US regulation config with its options
 * dialog, failed config loads, vendor white- and blacklists, and a saved choice restored by the
 * next start. The tool's shared model is read directly from ChoiceCmpHolder.
 */
package com.inmobi.cmp

import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.consent.purpose.SwitchAdapter
import app.consent.GdprOptionsDialog
import app.dialog.MspaOptionsDialog
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.model.ChoiceError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChoiceCmpTest {
    /**
     * A new temporary folder per test instance, so files put by one test are not seen by another.
     */
    private val portal = TestPortal()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = portal.stop()

    /**
     * Returns the callback after starting, so a test can wait on the events of that start alone.
     */
    private fun start(pCode: String) = RecordingCallback().also { ChoiceCmp.startChoice(app, "pkg", pCode, it) }

    @Test
    fun usRegulationConfigShowsTheMspaDialogAndSavingReportsTheConsent() {
        // MSPA as the only regulation, with a national jurisdiction that the saved data later
        // reports.
        portal.put("pkg/us/portal-config.json", """{"applicableRegulations":["MSPA"],"mspaConfig":{"mspaJurisdiction":"national"}}""")
        // Purposes 1 and 2, plus a section 4 holding purpose 41; all three appear in the reported
        // opt-outs.
        portal.put("mspa-purposes.json", """{"purposes":[{"id":"1","description":"Sale of personal data"},
            {"id":"2","description":"Sharing of personal data"}],"sections":[{"id":4,"purposes":[{"id":"41","name":"Health data"}]}]}""")
        val callback = start("us")
        waitUntil { callback.loaded.isNotEmpty() }
        // The loaded callback fires once, and its ping says the US regulation applies.
        assertEquals(true, callback.loaded.single().usRegulationApplies)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        ChoiceCmp.forceDisplayUI(activity)
        // Waits until the fragment exists and has created its view, since the lookups below need
        // requireView().
        val dialog = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<MspaOptionsDialog>().firstOrNull()?.takeIf { it.view != null } }
        val purposes = dialog.requireView().findViewById<RecyclerView>(R.id.rv_purposes_list)!!.adapter as SwitchAdapter
        val sharing = purposes.items.single { it.item.itemId == 2 }
        // Sets the switch state on the item and tells the dialog, as a user flipping the switch
        // would; the saved opt-outs come from both.
        sharing.isEnable = false
        dialog.onDisable(sharing)
        dialog.requireView().findViewById<Button>(R.id.btn_save_and_exit)!!.performClick()

        val data = waitFor { callback.usRegulations.firstOrNull() }
        assertEquals("national", data.jurisdiction)
        // Only purpose 2 was switched off, so only its opt-out is true, for example 2 to true and
        // 1 and 41 to false.
        assertEquals(mapOf(1 to false, 2 to true, 41 to false), data.optOuts)
        // sale allowed, sharing opted out
        assertEquals("1YNN", data.uspString)
        // Saving also posts an event containing goToPage to the portal server; the test ends only
        // once one has arrived.
        waitUntil { portal.server.posts.any { it.contains("goToPage") } }
    }

    @Test
    fun aFailedConfigLoadReportsAnError() {
        // No config was put for "missing", so the fetch gets no file and reports
        // NETWORK_FILE_NOT_FOUND_ERROR without any loaded event.
        val missing = start("missing")
        waitUntil { missing.errors.isNotEmpty() }
        assertEquals(listOf(ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR), missing.errors)
        assertTrue(missing.loaded.isEmpty())

        // A config that is not valid JSON reports UNKNOWN_CONFIG as its first error.
        portal.put("pkg/broken/portal-config.json", "{not json")
        val broken = start("broken")
        waitUntil { broken.errors.isNotEmpty() }
        assertEquals(ChoiceError.UNKNOWN_CONFIG, broken.errors.first())
    }

    @Test
    fun vendorWhitelistKeepsOnlyItsVendorsAndBlacklistRemovesItsVendors() {
        // The vendor list holds vendors 10 and 11, so whitelisting 10 keeps {10} and blacklisting
        // 10 leaves {11}.
        portal.put("vendor-list.json", GVL)
        portal.put("translations-en.json", "{}")
        portal.put("pkg/white/portal-config.json", gdprConfig(portal.base, """{"vendorWhitelist":[10]}"""))
        portal.put("pkg/black/portal-config.json", gdprConfig(portal.base, """{"vendorBlacklist":[10]}"""))

        val white = start("white")
        waitUntil { white.loaded.isNotEmpty() }
        // The vendor map is keyed by string ids, not numbers.
        assertEquals(setOf("10"), ChoiceCmpHolder.tcModel.data!!.vendors.keys)

        // A second start in the same test replaces the model in ChoiceCmpHolder, so the check
        // reads the blacklist result.
        val black = start("black")
        waitUntil { black.loaded.isNotEmpty() }
        assertEquals(setOf("11"), ChoiceCmpHolder.tcModel.data!!.vendors.keys)
    }

    @Test
    fun savedSwitchesAreStoredAndTheNextStartRestoresThem() {
        portal.put("vendor-list.json", GVL)
        portal.put("translations-en.json", "{}")
        portal.put("pkg/eu/portal-config.json", gdprConfig(portal.base))
        val first = start("eu")
        waitUntil { first.loaded.isNotEmpty() }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ChoiceCmp.forceDisplayUI(activity)
        val dialog = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<GdprOptionsDialog>().firstOrNull()?.takeIf { it.view != null } }
        val purposes = dialog.requireView().findViewById<RecyclerView>(R.id.rv_purposes_list)!!.adapter as SwitchAdapter
        // Only purpose 1 is switched on; purpose 2 and both vendors keep their defaults.
        purposes.items.filter { it.item.itemId == 1 }.forEach { it.isEnable = true; dialog.onEnable(it) }
        dialog.requireView().findViewById<Button>(R.id.btn_save_and_exit)!!.performClick()
        val saved = ChoiceCmp.getGDPRData()!!.tcString
        // Saving must produce a non-empty TC string for the next start to restore.
        assertNotEquals("", saved)

        // A fresh start with the same p-code reads the stored choice back instead of starting
        // empty.
        val next = start("eu")
        waitUntil { next.loaded.isNotEmpty() }
        assertEquals(saved, ChoiceCmp.getGDPRData()!!.tcString)
        // Purpose 1 comes back on and 2 off, and both vendors come back off, since only the
        // purpose switch changed.
        assertEquals(mapOf(1 to true, 2 to false), ChoiceCmpHolder.tcModel.purposeConsents)
        assertEquals(mapOf(10 to false, 11 to false), ChoiceCmpHolder.tcModel.vendorConsents)
    }

}
