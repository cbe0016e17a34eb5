/*
 * Exercises the main screen after onboarding: the home feed and its pull to refresh, an ad row,
 * topic filters, the edition switch, search with paging, a tag deep link and back navigation. Each
 * test starts with startToFeed, then drives the UI and checks either visible text or the backend
 * server's request log, matched by prefix. waitForText uses Compose's own waitUntil, while the ad
 * test uses the app's waitFor. The ad config server runs as a class rule for the whole class,
 * outside the per-test backend and Compose rules.
 */
package com.velmelor.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.jakewharton.processphoenix.PhoenixActivity
import com.velmelor.app.AdConfigServerRule
import com.velmelor.app.BackendRule
import com.velmelor.app.find
import com.velmelor.app.waitFor
import com.velmelor.app.MainActivity
import com.velmelor.app.onboard
import com.velmelor.stubs.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Main screen, home feed, menu and deep links, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    companion object {
        @get:ClassRule
        @JvmStatic
        val adConfigServer = AdConfigServerRule()
    }

    /**
     * Exact text match with a 20 s limit.
     */
    private fun waitForText(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * True when no node has exactly this text.
     */
    private fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()

    /** Splash, then the first-start onboarding with the English edition, then the feed. */
    private fun startToFeed() {
        compose.onboard()
        waitForText("City council approves new housing plan")
    }

    private fun openMenu() {
        compose.onNodeWithText("Menu").performClick()
        // TOPICS is the sign that the menu has opened.
        waitForText("TOPICS")
    }

    /**
     * Counts homepage GETs of any status, so the refresh test can compare a count before and
     * after.
     */
    private fun homepageCalls() = BackendServer.requests().count { it.startsWith("GET /api/v1/mobile/homepage") }

    @Test
    fun feedListsArticlesAndPullRefreshesIt() {
        startToFeed()
        waitForText("Early election called for March")
        // The baseline is taken once the feed is shown, so only later homepage calls count as a
        // refresh.
        val calls = homepageCalls()
        assertTrue(calls > 0)
        var pulls = 0
        compose.waitUntil(20_000) {
            // a reader's slow pull from the top of the list, again until the feed reloads
            if (pulls++ % 50 == 0) compose.onNode(hasScrollToIndexAction()).performTouchInput {
                down(Offset(centerX, 10f)); repeat(30) { moveBy(Offset(0f, 30f), 16) }; up()
            }
            homepageCalls() > calls
        }
        // The headline must show again after the reload.
        waitForText("Early election called for March")
    }

    @Test
    fun anAdRowOfTheFeedShowsTheAdSdksBanner() {
        startToFeed()
        // The feed is scrolled to index 2, which brings the row showing Advertisement into view.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        waitForText("Advertisement")
        // One child inside the AdManagerAdView means its banner has been added.
        compose.waitFor { compose.activity.window.decorView.find<AdManagerAdView>()?.childCount == 1 }
    }

    @Test
    fun menuTopicFiltersTheFeed() {
        startToFeed()
        openMenu()
        compose.onNodeWithText("Business").performClick()
        waitForText("Harbour Bank profits fall by a fifth")
        // The home headline must leave the list; the business headline appearing is not enough.
        compose.waitUntil(20_000) { gone("City council approves new housing plan") }
    }

    @Test
    fun menuSwitchesTheEdition() {
        startToFeed()
        openMenu()
        // The menu list is scrolled to index 2 so that the DE option comes into view.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(2)
        waitForText("DE")
        compose.onNodeWithText("DE").performClick()
        // The German headline shows that the DE edition's feed loaded.
        waitForText("Stadtrat beschließt Wohnungsplan")
        // the app restarts into the new edition through ProcessPhoenix's activity, which the manifest declares
        val app = compose.activity.application
        // Started activities are drained in order until the PhoenixActivity one is reached; first
        // fails if none of them matches.
        val restart = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PhoenixActivity::class.java.name }
        // resolveActivity returns non-null only when the manifest declares PhoenixActivity.
        assertNotNull(app.packageManager.resolveActivity(restart, 0))
        // The restart must carry exactly one intent, and it must open MainActivity.
        assertEquals(MainActivity::class.java.name, restart.getParcelableArrayListExtra("phoenix_restart_intents", Intent::class.java)!!.single().component?.className)
    }

    @Test
    fun searchFindsArticlesAndPages() {
        startToFeed()
        openMenu()
        compose.onNode(hasSetTextAction()).performTextInput("e")
        // The IME action submits the query.
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("City council approves new housing plan")
        // the first page holds ten results; scrolling to its end loads the next page
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(9)
        // Two article searches answered with 200 mean the next page was requested.
        compose.waitUntil(20_000) { BackendServer.requests().count { it.startsWith("GET /api/v1/mobile/articles 200") } >= 2 }
        // performScrollToNode fails if this second-page result is not in the list.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("First snow closes mountain roads"))

        openMenu()
        // The previous query is cleared before the new one is typed.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("derby")
        compose.onNode(hasSetTextAction()).performImeAction()
        waitForText("United win the derby 3-1")
        compose.waitUntil(20_000) { gone("City council approves new housing plan") }
    }

    @Test
    fun deepLinkToATagOpensTheFilteredFeed() {
        startToFeed()
        compose.runOnUiThread {
            // The tag link goes straight to the view model's data URI, without a new intent.
            compose.activity.mainViewModel.setDataUri(Uri.parse("https://www.newsapp-com.example/tag/football/"))
        }
        waitForText("United win the derby 3-1")
        compose.waitUntil(20_000) { gone("City council approves new housing plan") }
    }

    @Test
    fun backFromAFilteredFeedReturnsToTheMenu() {
        startToFeed()
        openMenu()
        compose.onNodeWithText("Culture").performClick()
        waitForText("Winter light festival opens")
        // Back from the Culture list returns to the menu, not the home feed, and the filtered
        // headline is gone.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("TOPICS")
        assertTrue(gone("Winter light festival opens"))
    }
}
