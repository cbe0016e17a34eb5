/*
 * End-to-end tests that launch the app's MainActivity, go through onboarding, and answer the
 * consent tool's dialogs. The portal serves a copy of the shipped data, and the backend rule runs
 * before the Compose rule. Before each test, AppCmpManager's static start flags and state are
 * reset by reflection, so the app starts the consent tool as in a new process. The second test
 * calls that reset between two launches, so the stored choice is all that carries over to the
 * second start.
 */
package com.velmelor.app

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import app.consent.GdprOptionsDialog
import app.consent.purpose.SwitchAdapter
import app.dialog.MspaOptionsDialog
import com.iabtcf.decoder.TCString
import com.inmobi.cmp.R
import com.inmobi.cmp.TestPortal
import com.inmobi.cmp.waitFor
import com.inmobi.cmp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class AppCmpManagerConsentTest {
    /**
     * Order 0 makes the backend and the process start ready before the Compose rule runs.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    // the stand-in with a copy of the data it ships for the app's package id and p-code
    private val portal = TestPortal(Files.createTempDirectory("cmp-portal").toFile().also { File("stubs/cmp-portal/data").copyRecursively(it) })

    /** AppCmpManager as a new process has it: it starts the consent tool once per process. */
    @Before
    fun newProcess() = mapOf("initialized" to false, "uiShownThisSession" to false, "state" to AppCmpManager.State())
        .forEach { (name, value) -> AppCmpManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value) }

    /**
     * Stops the portal's server; the copied folder is not removed here.
     */
    @After
    fun tearDown() = portal.stop()

    @Test
    fun firstStartAsksForConsentAndAnArticleLinkOpensOnceItIsGivenAndPrivacyChoicesReopenIt() {
        // the notification permission is answered, so the feed asks for consent
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // use closes the scenario at the end, so the next test launches a fresh activity.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            // Runs on the activity's thread and keeps the reference for the helper below.
            scenario.onActivity { activity = it }
            fun shownDialog() = activity.supportFragmentManager.fragments.filterIsInstance<GdprOptionsDialog>().firstOrNull()?.takeIf { it.view != null }

            // Consent is asked only after onboarding finishes, so the dialog is awaited after it.
            compose.onboard()
            val dialog = waitFor { shownDialog() }
            // The consent flow stays unresolved while the dialog is open.
            assertFalse(AppCmpManager.currentState().flowResolved)
            assertEquals("We value your privacy", dialog.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
            // The logo is shown as a bitmap.
            assertTrue(dialog.requireView().findViewById<ImageView>(R.id.iv_ia_logo)!!.drawable is BitmapDrawable)

            // an article link before consent waits for it
            activity.mainViewModel.setDataUri(Uri.parse("https://www.newsapp-com.example/20261217/city-council-approves-new-housing-plan/"))
            // The pending navigation holds the URL's last path segment, waiting for consent before
            // the article opens.
            compose.waitFor { activity.mainViewModel.pendingNavigation.value == "city-council-approves-new-housing-plan" }

            // Accept all grants every purpose, vendor and special feature in the vendor list, as
            // the decoded TC string below shows.
            dialog.requireView().findViewById<Button>(R.id.btn_accept_all)!!.performClick()
            waitUntil { AppCmpManager.currentState().flowResolved && shownDialog() == null }
            val tcString = TCString.decode(AppCmpManager.currentState().tcString)
            // Purposes 1, 2 and 3, vendors 10 and 11, and special feature 1 come from the copied
            // portal data.
            assertEquals(setOf(1, 2, 3), tcString.purposesConsent.toSet())
            assertEquals(setOf(10, 11), tcString.vendorConsent.toSet())
            assertEquals(setOf(1), tcString.specialFeatureOptIns.toSet())

            // Once consent is resolved, the pending article is loaded into the web view with
            // loadDataWithBaseURL, and its text is checked.
            compose.waitFor {
                activity.webView()?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("The council voted 31 to 12") } == true
            }

            // Asking for the settings UI shows the consent dialog again after the flow has
            // resolved.
            activity.requestCmpUi("settings")
            waitFor { shownDialog() }
        }
    }

    @Test
    fun aUsChoiceIsKeptAtTheNextStartAndPrivacyChoicesShowItsOptOuts() {
        // Overwrites the copied config for the app's package and p-code, so this start uses MSPA
        // instead of GDPR.
        portal.put("com.velmelor.app/velmelor/portal-config.json", """{"applicableRegulations":["MSPA"],"lang_":"en","mspaConfig":{"mspaJurisdiction":"national"}}""")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Reads the fragments on the activity's thread through onActivity and returns the dialog
        // once its view exists.
        fun ActivityScenario<MainActivity>.shownDialog(): MspaOptionsDialog? {
            var shown: MspaOptionsDialog? = null
            onActivity { activity -> shown = activity.supportFragmentManager.fragments.filterIsInstance<MspaOptionsDialog>().firstOrNull()?.takeIf { it.view != null } }
            return shown
        }
        fun MspaOptionsDialog.purposes() = requireView().findViewById<RecyclerView>(R.id.rv_purposes_list)!!.adapter as SwitchAdapter

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onboard()
            val dialog = waitFor { scenario.shownDialog() }
            // Switches off purpose 2 and tells the dialog, as a user flip would, before saving.
            dialog.purposes().items.single { it.item.itemId == 2 }.let { it.isEnable = false; dialog.onDisable(it) }
            dialog.requireView().findViewById<Button>(R.id.btn_save_and_exit)!!.performClick()
            // The first launch ends only once the choice is resolved and stored.
            waitUntil { AppCmpManager.currentState().flowResolved }
        }
        // Resets the static state as a new process would, while the stored choice stays.
        newProcess()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitFor { AppCmpManager.currentState().ready && compose.onAllNodes(hasText("City council approves new housing plan")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(AppCmpManager.currentState().flowResolved)
            assertNull(scenario.shownDialog())
            scenario.onActivity { it.requestCmpUi("settings") }
            // The second of the three switches is off, matching the purpose switched off at the
            // first start.
            assertEquals(listOf(true, false, true), waitFor { scenario.shownDialog() }.purposes().items.map { it.isEnable })
        }
    }
}
