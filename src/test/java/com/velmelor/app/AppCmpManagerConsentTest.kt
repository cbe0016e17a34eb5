package com.velmelor.app

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.consent.GdprOptionsDialog
import com.iabtcf.decoder.TCString
import com.inmobi.cmp.GVL
import com.inmobi.cmp.R
import com.inmobi.cmp.TestPortal
import com.inmobi.cmp.gdprConfig
import com.inmobi.cmp.waitFor
import com.inmobi.cmp.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppCmpManagerConsentTest {
    private val portal = TestPortal()

    @After
    fun tearDown() = portal.stop()

    @Test
    fun firstStartAsksForConsentAcceptingResolvesItAndPrivacyChoicesReopenIt() {
        val app = RuntimeEnvironment.getApplication()
        val packageId = app.getString(R.string.cmp_package_id)
        val pCode = app.getString(R.string.cmp_p_code)
        portal.put("$packageId/$pCode/portal-config.json", gdprConfig(portal.base))
        portal.put("translations-en.json", """{"coreUiLabels":{"initScreenTitle":"We value your privacy"}}""")
        portal.put("vendor-list.json", GVL)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun shownDialog() = activity.supportFragmentManager.fragments.filterIsInstance<GdprOptionsDialog>().firstOrNull()?.takeIf { it.view != null }

        AppCmpManager.initialize(app, packageId, pCode)
        assertTrue(AppCmpManager.requestConsent(activity))
        val dialog = waitFor { shownDialog() }
        assertFalse(AppCmpManager.currentState().flowResolved)
        assertEquals("We value your privacy", dialog.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())

        dialog.requireView().findViewById<Button>(R.id.btn_accept_all)!!.performClick()
        waitUntil { AppCmpManager.currentState().flowResolved && shownDialog() == null }
        val tcString = TCString.decode(AppCmpManager.currentState().tcString)
        assertEquals(setOf(1, 2), tcString.purposesConsent.toSet())
        assertEquals(setOf(10, 11), tcString.vendorConsent.toSet())
        assertEquals(setOf(1), tcString.specialFeatureOptIns.toSet())

        assertTrue(AppCmpManager.showPrivacyOptions(activity))
        waitFor { shownDialog() }
    }
}
