package com.velmelor.app

import android.graphics.drawable.BitmapDrawable
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.consent.GdprOptionsDialog
import com.iabtcf.decoder.TCString
import com.inmobi.cmp.R
import com.inmobi.cmp.TestPortal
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppCmpManagerConsentTest {
    // the stand-in with the data it ships for the app's package id and p-code
    private val portal = TestPortal(File("stubs/cmp-portal/data"))

    @After
    fun tearDown() = portal.stop()

    @Test
    fun firstStartAsksForConsentAcceptingResolvesItAndPrivacyChoicesReopenIt() {
        val app = RuntimeEnvironment.getApplication()
        val packageId = app.getString(R.string.cmp_package_id)
        val pCode = app.getString(R.string.cmp_p_code)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fun shownDialog() = activity.supportFragmentManager.fragments.filterIsInstance<GdprOptionsDialog>().firstOrNull()?.takeIf { it.view != null }

        AppCmpManager.initialize(app, packageId, pCode)
        assertTrue(AppCmpManager.requestConsent(activity))
        val dialog = waitFor { shownDialog() }
        assertFalse(AppCmpManager.currentState().flowResolved)
        assertEquals("We value your privacy", dialog.requireView().findViewById<TextView>(R.id.toolbar_title)!!.text.toString())
        assertTrue(dialog.requireView().findViewById<ImageView>(R.id.iv_ia_logo)!!.drawable is BitmapDrawable)

        dialog.requireView().findViewById<Button>(R.id.btn_accept_all)!!.performClick()
        waitUntil { AppCmpManager.currentState().flowResolved && shownDialog() == null }
        val tcString = TCString.decode(AppCmpManager.currentState().tcString)
        assertEquals(setOf(1, 2, 3), tcString.purposesConsent.toSet())
        assertEquals(setOf(10, 11), tcString.vendorConsent.toSet())
        assertEquals(setOf(1), tcString.specialFeatureOptIns.toSet())

        assertTrue(AppCmpManager.showPrivacyOptions(activity))
        waitFor { shownDialog() }
    }
}
