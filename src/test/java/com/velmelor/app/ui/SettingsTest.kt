/*
 * Covers the Account tab's settings: sign-in and log-out with the account page, the About us page,
 * notification topic opt-ins, newsletter sign-ups and the dark theme. Every test runs openSettings
 * first, which onboards and opens the tab. It then acts on the UI and checks the web view, the
 * backend's request log or the activity window. waitForText relies on Compose's waitUntil, and
 * waitForRequest uses the app's waitFor. Web pages are checked through the URL and headers the
 * shadow web view recorded.
 */
package com.velmelor.app.ui

import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.velmelor.app.BackendRule
import com.velmelor.app.MainActivity
import com.velmelor.app.onboard
import com.velmelor.app.waitFor
import com.velmelor.app.webView
import com.velmelor.app.ui.theme.ThemeColors
import com.velmelor.stubs.backend.BackendServer
import io.piano.android.id.PianoId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

@RunWith(RobolectricTestRunner::class)
// A tall screen, so the whole settings tab and every newsletter card are on it
@Config(qualifiers = "w411dp-h1800dp")
class SettingsTest {
    // The backend stand-in starts before the activity, so the app's first calls reach it
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Exact text match with a 20 s limit.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // waitFor runs the main looper while waiting, so the app's coroutines go on to their requests
    private fun waitForRequest(call: String) = rule.waitFor(20_000) { BackendServer.requests().any { it.startsWith(call) } }

    private fun openSettings() {
        rule.onboard()
        rule.onNodeWithText("Account").performClick()
        waitForText("SETTINGS")
    }

    @Test
    fun signInOpensMyAccountWithTheBearerHeaderAndLogOutSignsOut() {
        openSettings()
        // The sign-in button is used only once PianoId.getInstance succeeds.
        rule.waitUntil(20_000) { runCatching { PianoId.getInstance() }.isSuccess }
        // Either label may be shown, but onNode with the or-matcher still needs exactly one
        // matching node.
        rule.onNode(hasText("Log in") or hasText("Create account")).performClick()
        waitForText("My account")
        rule.onNodeWithText("My account").performClick()
        rule.waitUntil(20_000) { rule.activity.webView() != null }
        val web = shadowOf(rule.activity.webView())
        // The account URL must carry editorialSlug=com and a token, and must end with the pianoid
        // tab; the URL itself is the failure message.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("/api/v1/mobile/account?editorialSlug=com&token=") && web.lastLoadedUrl.endsWith("&tab=pianoid"))
        // A missing header becomes an empty string and fails the check.
        assertTrue(web.lastAdditionalHttpHeaders["Authorization"].orEmpty().startsWith("Bearer "))
        rule.activity.onBackPressedDispatcher.onBackPressed()
        waitForText("Log out")
        rule.onNodeWithText("Log out").performClick()
        // Log out has taken effect once My account is gone.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("My account").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aboutUsOpensTheSettingsPageInTheWebView() {
        openSettings()
        rule.onNodeWithText("About us").performClick()
        rule.waitUntil(20_000) { rule.activity.webView() != null }
        val web = shadowOf(rule.activity.webView())
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.endsWith("/api/v1/mobile/pages/about-us?editorialSlug=com"))
        assertTrue(web.lastAdditionalHttpHeaders["Authorization"].orEmpty().startsWith("Bearer "))
        // the page the web view asks for, with its headers
        val page = URL(web.lastLoadedUrl).openConnection().apply { web.lastAdditionalHttpHeaders.forEach(::setRequestProperty) }
        assertTrue(page.getInputStream().reader().readText().contains("<h1>About us</h1>"))
    }

    @Test
    fun notificationTopicsOfAnEditionShowWithTheReadersOptInsAndASwitchSendsItsOptIn() {
        openSettings()
        rule.onNodeWithText("Notifications").performClick()
        // EN picks the edition whose topics are listed.
        waitForText("EN")
        rule.onNodeWithText("EN").performClick()
        waitForText("Elections")
        // The reader's opt-ins are fetched before any switch is touched.
        waitForRequest("GET /api/v1/mobile/topics/optin 200")
        // the reader has no opt-in yet: switching the first topic on sends it, and it shows on
        rule.onAllNodes(isToggleable())[1].performClick()
        waitForRequest("POST /api/v1/mobile/topics/optin 200")
        // The switch is checked only after the POST has been answered.
        rule.onAllNodes(isToggleable())[1].assertIsOn()
    }

    @Test
    fun newslettersSubscribeAndShowTheMembersOnlyError() {
        openSettings()
        rule.onNodeWithText("Newsletters").performClick()
        waitForText("The Daily")
        // Index 0 is the first SIGN UP button, the one that leads to The Daily's confirmation.
        rule.onAllNodesWithText("SIGN UP")[0].performClick()
        waitForText("UNSUBSCRIBE")
        waitForText("Subscribed to The Daily")
        // The confirmation has to disappear before the next sign-up is tried.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("Subscribed to The Daily").fetchSemanticsNodes().isEmpty() }
        rule.onAllNodesWithText("SIGN UP").onLast().performClick()
        waitForText("Insider is for members")
        // Insider is refused with 403, and the members message shows.
        waitForRequest("POST /api/v1/mobile/newsletters/com-insider 403")
    }

    @Test
    fun darkThemeIsStoredAndAppliedToTheApp() {
        openSettings()
        // Before any change, the status bar has the light theme's primary colour.
        assertEquals(ThemeColors.Light.primary.toArgb(), rule.activity.window.statusBarColor)
        rule.onNodeWithText("Display").performClick()
        waitForText("Dark")
        rule.onAllNodes(isToggleable())[1].performClick()
        // The stored theme value turns to DARK first, and the window's colour is then awaited
        // separately.
        rule.waitUntil(20_000) { rule.activity.mainViewModel.theme.value == "DARK" }
        // the whole app takes the dark colours: its bars as well
        rule.waitUntil(20_000) { rule.activity.window.statusBarColor == ThemeColors.Dark.primary.toArgb() }
    }
}
