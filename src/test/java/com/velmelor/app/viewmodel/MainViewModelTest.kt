/*
 * Drives the MainViewModel of a launched MainActivity under Robolectric against BackendServer, and
 * checks the results through the view model's observable values and the server's call log. Setup
 * waits for a bearer token and then selects the "com" edition. Every call is followed by
 * compose.waitFor on a condition before the next call or assertion reads any state. Log entries
 * have the form "METHOD /path status", as BackendServer records them.
 */
package com.velmelor.app.viewmodel

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import com.velmelor.app.BackendRule
import com.velmelor.app.MainActivity
import com.velmelor.app.waitFor
import com.velmelor.stubs.backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer's jobs through the app's own view model, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    /**
     * Order 0 makes BackendRule the outer rule in JUnit, so it is set up before the compose rule
     * and torn down after it.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Both fields are assigned in start(), so every test sees a fresh activity and its view model.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var vm: MainViewModel

    @Before
    fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The view model comes from the running activity, so the tests observe the same instance
        // the UI uses.
        scenario.onActivity { vm = it.mainViewModel }
        // BackendServer answers 401 to every mobile call except auth/device when no current token
        // is sent, so the tests wait for a token first.
        compose.waitFor { !vm.bearerToken.value.isNullOrBlank() }
        // The rest of the data the tests use is keyed to the "com" edition, such as the
        // "com-daily" newsletter and getAllTopics("com").
        vm.setNewsFeedEditorial("com")
        compose.waitFor { vm.editorialSlug.value == "com" }
    }

    @After
    fun stop() = scenario.close()

    @Test
    fun feedPagesAndFilters() {
        vm.refreshHomeFeed()
        compose.waitFor { !vm.homeFeed.value.isNullOrEmpty() }
        vm.fetchArticles(0, true)
        // The test expects a first page of exactly 10 articles, starting at offset 0.
        compose.waitFor { vm.homeFeed.value?.size == 10 }
        vm.fetchArticles(10)
        // Fetching from offset 10 must grow the list past 10, so a later page adds to the feed
        // instead of replacing it.
        compose.waitFor { (vm.homeFeed.value?.size ?: 0) > 10 }
        vm.setNewsFeedTags("housing")
        // Waiting for homeFeedFetching to be false as well ensures the assertion reads the
        // filtered result, not the feed as it was before the filter.
        compose.waitFor { !vm.homeFeed.value.isNullOrEmpty() && vm.homeFeedFetching.value == false }
        // An article whose tags are null counts as having none, so it fails the check.
        assertTrue(vm.homeFeed.value!!.all { a -> a.tags.orEmpty().any { it.slug == "housing" } })
        vm.setNewsFeedSearch("election")
        compose.waitFor { !vm.homeFeed.value.isNullOrEmpty() && vm.homeFeedFetching.value == false }
        // "lection" matches both "Election" and "election", because contains is case-sensitive.
        assertTrue(vm.homeFeed.value!!.all { it.title.contains("lection") || it.body.contains("lection") || it.articleIntro.contains("lection") })
    }

    @Test
    fun articleAndItsComments() {
        vm.getArticle("early-election-called-for-march")
        compose.waitFor { vm.article.value != null }
        vm.getComments("early-election-called-for-march")
        compose.waitFor { !vm.comments.value.isNullOrEmpty() }
        // The first page must report more comments, or the loadMore call below has nothing to add.
        assertEquals(true, vm.commentsHasMore.value)
        val first = vm.comments.value!!.size
        vm.getComments("early-election-called-for-march", loadMore = true)
        // The list must grow past its first size, so loadMore appends to the comments instead of
        // replacing them.
        compose.waitFor { vm.comments.value!!.size > first }
        val comment = vm.comments.value!!.first()
        vm.likeComment(comment.id!!)
        // The server log is the signal that the like was accepted: the comment's id appears in the
        // path with status 200.
        compose.waitFor { BackendServer.requests().any { it == "POST /api/v1/mobile/comments/${comment.id}/like 200" } }
        // After the server accepts the like, the comment held locally must be marked as liked.
        assertEquals(true, vm.comments.value!!.first().likedByUser)
        vm.postComment("Ann", "Well said", "early-election-called-for-march")
        compose.waitFor { !vm.postCommentCompleted.value.isNullOrEmpty() }
        vm.postReply(comment.id!!, "Ann", "Agreed")
        compose.waitFor { !vm.postReplyCompleted.value.isNullOrEmpty() }
    }

    @Test
    fun savedArticlesNewslettersTopicsAndLocation() {
        vm.saveArticle("city-council-approves-new-housing-plan") {}
        compose.waitFor { vm.savedArticles.value?.any { it.slug == "city-council-approves-new-housing-plan" } == true }
        // first() is the article just saved only if the saved list held nothing before this test.
        val saved = vm.savedArticles.value!!.first()
        vm.removeSavedArticle(saved.id.toString()) {}
        compose.waitFor { vm.savedArticles.value?.none { it.id == saved.id } == true }

        vm.fetchNewsletters()
        compose.waitFor { !vm.newsletters.value.isNullOrEmpty() }
        vm.updateNewsletterSubscription("com-daily", true)
        compose.waitFor { vm.newsletters.value?.first { it.group_id == "com-daily" }?.subscribed == true }

        vm.getAllTopics("com")
        compose.waitFor { !vm.allTopics.value.isNullOrEmpty() }
        val topic = vm.allTopics.value!!.first()
        vm.setTopics(listOf(topic.copy()), "com")
        // Setting topics has no observable result in the view model here, so the test waits on the
        // server log instead.
        compose.waitFor { BackendServer.requests().any { it == "POST /api/v1/mobile/topics/optin 200" } }
        // Fetching again reads the opt-in back from the server, showing that it was stored there.
        vm.getAllTopics("com")
        compose.waitFor { vm.allTopics.value?.first { it.id == topic.id }?.optIn == true }

        vm.searchLocations("Ber")
        compose.waitFor { vm.locationSearchResults.value?.any { it.displayName == "Berlin" } == true }
        vm.updateUserLocation(vm.locationSearchResults.value!!.first())
        // The test expects the chosen location to have id 1.
        compose.waitFor { vm.userLocation.value?.id == 1 }
    }

    @Test
    fun aStaleTokenIsRefreshedAndTheCallRetried() {
        // Every token issued so far becomes stale, and the next call using one answers 401.
        BackendServer.revokeTokens()
        vm.getArticle("storm-warning-for-the-north-coast")
        compose.waitFor { vm.article.value?.slug == "storm-warning-for-the-north-coast" }
        val calls = BackendServer.requests()
        // The first 401 for this article must come before the last 200, meaning the call was sent
        // again after the token was refreshed.
        assertTrue(calls.indexOf("GET /api/v1/mobile/articles/storm-warning-for-the-north-coast 401") <
            calls.lastIndexOf("GET /api/v1/mobile/articles/storm-warning-for-the-north-coast 200"))
    }

    @Test
    fun aNetworkErrorQueuesARetryThatRuns() {
        // While offline, the server closes each exchange without an answer.
        BackendServer.offline = true
        vm.getArticle("storm-warning-for-the-north-coast")
        // The failed call must be queued in networkRetryList before the network comes back.
        compose.waitFor { !vm.networkRetryList.value.isNullOrEmpty() }
        BackendServer.offline = false
        // The queued call runs again and now reaches the server, which fills article.
        vm.retryNetworkRequests()
        compose.waitFor { vm.article.value?.slug == "storm-warning-for-the-north-coast" }
    }
}
