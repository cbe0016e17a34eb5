/*
 * Covers the app's start across launches. In one test, the first launch onboards and the second
 * must go straight to the main screen. In another, consent is accepted and then a VIEW link launch
 * must fetch an article of another edition. State between launches lives in the app's own storage
 * and in the backend server, which the outer rule keeps running across every scenario of a test.
 * Requests are matched by prefix against the server's log of method, path and status.
 */
package com.velmelor.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import app.consent.GdprOptionsDialog
import com.inmobi.cmp.R
import com.inmobi.cmp.TestPortal
import com.velmelor.stubs.backend.BackendServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun firstStartOnboardsThenTheNextStartOpensMain() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onboard(edition = 1)
            // The first scenario stays open until the server has answered the finish call with
            // 200, so the second launch starts after onboarding is recorded.
            compose.waitFor { BackendServer.requests().any { it.startsWith("POST /api/v1/mobile/onboarding/finish 200") } }
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor { compose.onAllNodes(hasText("Menu")).fetchSemanticsNodes().isNotEmpty() }
            // No Next button on the main screen means onboarding was skipped.
            assertTrue(compose.onAllNodes(hasText("Next")).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun aLinkThatStartsTheAppOpensAnArticleOfAnotherEdition() {
        // The consent portal server reads its data from this directory and is stopped at the end
        // of the test.
        val portal = TestPortal(File("stubs/cmp-portal/data"))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onboard()
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            compose.waitFor { activity.supportFragmentManager.fragments.any { it is GdprOptionsDialog && it.view != null } }
            // The consent dialog is a fragment with a classic view, so its accept-all button is
            // found by id and clicked directly rather than through Compose.
            activity.supportFragmentManager.fragments.first { it is GdprOptionsDialog }.requireView().findViewById<Button>(R.id.btn_accept_all)!!.performClick()
            // flowResolved marks the consent flow as done before the first scenario closes.
            compose.waitFor { AppCmpManager.currentState().flowResolved }
        }
        // the stored edition is com; the link is to an article of de
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp-de.example/20261216/neuwahlen-im-maerz/"))
            .setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            // The requested slug is the link's last path segment.
            compose.waitFor { BackendServer.requests().any { it.startsWith("GET /api/v1/mobile/articles/neuwahlen-im-maerz 200") } }
        }
        portal.stop()
    }
}
