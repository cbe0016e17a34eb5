/*
 * Drives the article screen from the feed through the real MainActivity: opening an article, its
 * recommendations and paywall, the comment list and its forms, locations, and the saved list. The
 * helpers share the Compose rule and the backend server's request log. await polls for up to 30 s,
 * shown and click find nodes by exact text, and called matches a logged request by prefix, status
 * included. Because Robolectric's web view loads nothing, openArticle and toggleSave call the
 * app's WebViewClient themselves. signIn calls the Piano ID contract directly instead of launching
 * it for a result.
 */
package com.velmelor.app.ui

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.velmelor.app.BackendRule
import com.velmelor.app.GPBActivity
import com.velmelor.app.MainActivity
import com.velmelor.app.onboard
import com.velmelor.app.find
import com.velmelor.app.waitFor
import com.velmelor.app.webView
import com.velmelor.stubs.backend.BackendServer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The article page, comments and saved articles, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ArticleCommentsSavedTest {
    // The stand-in starts before the activity does
    @get:Rule(order = 0)
    val backend = BackendRule()

    /**
     * Launches MainActivity for every test, inside the backend rule.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val election = "Early election called for March"

    /**
     * 30 s, longer than the 20 s the other test classes use.
     */
    private fun await(condition: () -> Boolean) = compose.waitFor(30_000, condition)

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitText(text: String) = await { shown(text) }
    /**
     * Takes the first match. Scrolling throws for a node with no scrollable parent, and that
     * failure is ignored so the click still happens.
     */
    private fun click(text: String) {
        val node = compose.onAllNodes(hasText(text)).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
    }
    private fun called(call: String) = BackendServer.requests().any { it.startsWith(call) }

    private fun startApp() {
        compose.onboard()
    }

    /** Opens an article from the feed; drives the page callback Robolectric's WebView never calls. */
    private fun openArticle(title: String): WebView {
        // Each poll either finds the title already on screen or tries to scroll every scrollable
        // list to it; a list without it throws, which runCatching turns into a miss.
        await {
            val lists = compose.onAllNodes(hasScrollToNodeAction())
            shown(title) || (0 until lists.fetchSemanticsNodes().size).any { runCatching { lists[it].performScrollToNode(hasText(title)) }.isSuccess }
        }
        click(title)
        // lastLoadDataWithBaseURL is set once the app has handed the article's HTML to the web
        // view.
        await { compose.activity.webView() != null && shadowOf(compose.activity.webView()).lastLoadDataWithBaseURL != null }
        val view = compose.activity.webView()!!
        // Runs on the UI thread, where a WebViewClient callback would normally arrive.
        compose.runOnUiThread { shadowOf(view).webViewClient.onPageFinished(view, "about:blank") }
        // Moves the Compose clock 1.5 s ahead instead of waiting that long in real time.
        compose.mainClock.advanceTimeBy(1_500)
        waitText("COMMENTS", substring = true)
        return view
    }

    /**
     * The substring form lets COMMENTS match a label that has more text around it.
     */
    private fun waitText(text: String, substring: Boolean) = await { compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun toggleSave(view: WebView, save: Boolean) = compose.runOnUiThread {
        // The request carries the custom-scheme URL the page would navigate to. With true, the
        // backend then records a POST to saved-articles, as the save test checks.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("thelocal://article-save-toggle?nextSavedState=$save")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client sees this as a main-frame navigation made with a gesture.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request)
    }

    private fun signIn() {
        // runCatching covers getInstance failing while the SDK is not yet set up, so the wait
        // retries it together with the view model's pianoAid.
        await { compose.activity.mainViewModel.pianoAid != null && runCatching { PianoId.getInstance() }.isSuccess }
        // Runs the contract's synchronous path on the UI thread. Its return value is dropped, and
        // success is read from the view model's token.
        compose.runOnUiThread { PianoIdAuthResultContract().getSynchronousResult(compose.activity, PianoId.getInstance().signIn()) }
        await { compose.activity.mainViewModel.pianoToken.value?.accessToken != null }
    }

    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun showComments() {
        // Omar's comment marks the first page of comments as loaded.
        click("Show"); waitText("Omar")
    }

    @Test
    fun articleOpensFromTheFeedWithItsHtml() {
        startApp()
        val view = openArticle(election)
        // The HTML the app handed the web view must contain the article body.
        assertTrue(shadowOf(view).lastLoadDataWithBaseURL.data.contains("Voters will go to the polls on 14 March."))
    }

    @Test
    fun anArticleRecommendsItsSectionsOtherArticlesWhichOpenInTheBrowser() {
        startApp()
        openArticle(election)
        val next = "What the election means for renters"
        await { shown("READ NEXT") && compose.onAllNodes(hasText(next) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // The last clickable match is used, and the semantics action clicks it without needing a
        // touch at its position.
        compose.onAllNodes(hasText(next) and hasClickAction()).onLast().performSemanticsAction(SemanticsActions.OnClick)
        // The browser intent is the next activity the app started; its data is the recommended
        // article's full URL.
        val opened = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals("https://www.newsapp-com.example/20261215/what-the-election-means-for-renters/", opened.dataString)
    }

    @Test
    fun aMembersOnlyArticleShowsThePaywallWhoseButtonsSubscribeSignInAndClose() {
        startApp()
        openArticle("What the election means for renters")
        await { BackendServer.pageViews().isNotEmpty() }
        // the paywall template in its dialog's web view, with the bridge its buttons call
        var page: WebView? = null
        // The assignment sits inside the condition, so the latest dialog is searched again on
        // every poll.
        await { page = ShadowDialog.getLatestDialog()?.window?.decorView?.find<WebView>(); page != null }
        assertTrue(shadowOf(page).lastLoadedUrl.endsWith("/templates/paywall"))
        val bridge = shadowOf(page).getJavascriptInterface("mobile") as JS_INTERFACE
        // subscribe with these term and product ids starts GPBActivity, the activity
        // PurchasesPushAndLogsTest launches with the same ids.
        bridge.subscribe("term-members", "members_monthly")
        assertEquals(GPBActivity::class.java.name, shadowOf(compose.activity.application).nextStartedActivity.component?.className)
        // signin and close run on the UI thread. The close wait also ends when no dialog exists at
        // all, since null is not true.
        compose.runOnUiThread { bridge.signin() }
        await { compose.activity.mainViewModel.pianoToken.value?.accessToken != null }
        compose.runOnUiThread { bridge.close() }
        await { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    @Test
    fun commentsShowSortAndPageToTheCursorEnd() {
        startApp(); openArticle(election); showComments()
        // Mark is not on the first page, so he can show only after Load more comments.
        assertTrue(!shown("Mark"))
        click("Load more comments"); waitText("Mark")
        // The button disappearing marks the end of the cursor.
        await { !shown("Load more comments") }
        click("Most popular")
        // Sorting by Most popular replaces the list: Omar drops out while Mark stays.
        await { !shown("Omar") }
        assertTrue(shown("Mark"))
        // a journalist's name opens their page
        click("View 2 replies"); click("Jonas Keller")
        await { compose.activity.webView()?.let { shadowOf(it).lastLoadedUrl } == "https://www.newsdesk.example/authors/jonas-keller/" }
    }

    @Test
    fun postCommentReplyAndLike() {
        startApp(); signIn(); openArticle(election); showComments()
        // The first comment and name fields belong to the top-level form; the reply form that
        // opens later is reached with onLast.
        compose.onAllNodes(hasText("Write a comment…")).onFirst().performTextInput("Good news")
        compose.onAllNodes(hasText("Your name")).onFirst().performTextInput("Kim")
        click("Post comment")
        waitText("Comment posted"); click("OK")
        // The URL uses the article's slug, the election title lower-cased with hyphens:
        // early-election-called-for-march.
        assertTrue(called("POST /api/v1/mobile/articles/early-election-called-for-march/comments 200"))
        click("Like"); waitText("Unlike")
        // Liking turns the button into Unlike; the like request for comment 5009 is then awaited.
        await { called("POST /api/v1/mobile/comments/5009/like 200") }
        click("Reply")
        compose.onAllNodes(hasText("Write a comment…")).onLast().performTextInput("Agreed")
        compose.onAllNodes(hasText("Your name")).onLast().performTextInput("Kim")
        click("Post reply")
        waitText("Reply posted")
        assertTrue(called("POST /api/v1/mobile/comments/5009/replies 200"))
    }

    @Test
    fun aFailedPostKeepsTheText() {
        startApp(); signIn(); openArticle("Storm warning for the north coast"); click("Show")
        compose.onAllNodes(hasText("Write a comment…")).onFirst().performTextInput("Stay safe")
        compose.onAllNodes(hasText("Your name")).onFirst().performTextInput("Kim")
        click("Post comment")
        // The backend answers this article's comment post with 400, and the typed text must still
        // be shown afterwards.
        await { called("POST /api/v1/mobile/articles/storm-warning-for-the-north-coast/comments 400") }
        assertTrue(shown("Stay safe"))
    }

    @Test
    fun pickALocationForComments() {
        startApp(); signIn(); openArticle(election); showComments()
        click("Choose location")
        // Berl is only part of a name; the clickable results come from the locations search
        // request.
        compose.onAllNodes(hasText("Search for a location")).onFirst().performTextInput("Berl")
        // Lena's comment shows her location Berlin too: pick the search's result, once it has come
        await { called("GET /api/v1/mobile/locations 200") && compose.onAllNodes(hasText("Berlin") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("Berlin") and hasClickAction()).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        click("Save location")
        await { called("PUT /api/v1/mobile/user/location 200") }
        // After the PUT, the chosen place shows as Location Berlin.
        waitText("Location Berlin")
    }

    @Test
    fun saveFindOpenAndRemoveASavedArticle() {
        startApp()
        // openArticle returns the web view whose client receives the save toggle.
        toggleSave(openArticle(election), true)
        await { called("POST /api/v1/mobile/saved-articles 200") }
        back()
        click("Account"); waitText("Saved articles"); click("Saved articles")
        waitText(election); waitText("1 saved")
        click(election)
        // Opening the saved article hands its HTML to the web view, just as opening it from the
        // feed does.
        await { compose.activity.webView()?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        back()
        waitText("1 saved")
        // The first Remove icon deletes the only saved article, which the backend deletes under id
        // 102.
        compose.onAllNodes(hasContentDescription("Remove")).onFirst().performClick()
        waitText("No saved articles yet")
        assertTrue(called("DELETE /api/v1/mobile/saved-articles/102 200"))
    }

    @Test
    fun theSavedListIsEmptyAtFirst() {
        startApp()
        click("Account"); waitText("Saved articles"); click("Saved articles")
        // Both the empty message and the count of 0 must show before anything is saved.
        waitText("No saved articles yet"); waitText("0 saved")
    }
}
