/*
 * Collects nullable URIs from a flow and handles one per emit call. Links that fail the in-app
 * check go to the system UriHandler. The rest, when their path is not empty or "/", are routed by
 * the matched rule's screen type, with heuristics on the path when no rule matches. MainViewModel
 * state (settings path, feed filters, pending slug) is always set before the bottom
 * NavHostController navigates. Article navigation also depends on cmpResolved.
 */
package com.velmelor.app.ui

import android.net.Uri
import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import androidx.navigation.NavHostController
import com.velmelor.app.data.model.ScreenType
import com.velmelor.app.util.UrlMatcher
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Routes an incoming deep-link URI: links not handled in-app open externally,
// the rest navigate to the matching screen; the data URI is reset afterwards.
class MainUriCollector(
    private val mainViewModel: MainViewModel,
    private val uriHandler: UriHandler,
    private val bottomNavController: NavHostController,
    private val cmpResolved: State<Boolean>
): FlowCollector<Uri?> {

    /**
     * The collector suspends through both delays, so each non-null URI holds up the collector for
     * at least four seconds. A null value only waits the first second and does nothing else.
     */
    override suspend fun emit(value: Uri?) {
        delay(1000)
        value?.let {
            // This check runs against the view model's current urlRules at the moment of emission.
            // A rejected URI is opened externally with no path inspection.
            if (!UrlMatcher.shouldOpenInApp(it, mainViewModel.urlRules.value)) {
                uriHandler.openUri(it.toString())
            } else {
                // A root or empty path navigates nowhere, but the URI is still reset below.
                if (!it.path.isNullOrEmpty() && it.path != "/") {
                    // A null type means no rule matched, which selects the path-based fallback
                    // branch.
                    val type = UrlMatcher.getMatchedRule(it, mainViewModel.urlRules.value)?.screenType
                    val path = it.path!!.toString()
                    when (type) {
                        ScreenType.page -> {
                            // trimStart drops only the leading slashes. For example, path "/about"
                            // gives "<base>pages/about?editorialSlug=<key>".
                            mainViewModel.setSettingsPath("${UrlMatcher.getApiBaseUrl(it)}pages/${path.trimStart('/')}" +
                                    "?editorialSlug=${UrlMatcher.extractDomainKey(it.host)}")
                            bottomNavController.navigate(BottomNavScreen.Web.route)
                        }
                        ScreenType.post -> {
                            // The slug is the last path segment, or the one before it when the
                            // path ends in "/". For example, "/news/my-story/" splits to ["",
                            // "news", "my-story", ""] and yields "my-story".
                            var slug = path.split("/").let { slugs -> slugs.last().ifEmpty { slugs[slugs.size - 2] } }
                            // Everything from the first "?" onwards is cut off the slug.
                            if (slug.contains("?")) {
                                slug = slug.substring(0, slug.indexOf("?"))
                            }
                            // The home feed is refreshed whether the article opens now or is
                            // deferred.
                            mainViewModel.refreshHomeFeed()
                            // When cmpResolved is false, the slug is stored as pending navigation
                            // instead of navigating.
                            if (cmpResolved.value) {
                                // The route is the Article pattern with {slug} substituted and
                                // "/false" appended. popUpTo here is not inclusive, so the current
                                // destination stays on the stack. If there is no current
                                // destination, Home is used instead.
                                bottomNavController.navigate(
                                    BottomNavScreen.Article.route.replace("{slug}", slug) + "/false"
                                ) {
                                    val currentRoute = bottomNavController.currentDestination?.route
                                    if (currentRoute != null) {
                                        popUpTo(currentRoute)
                                    } else {
                                        popUpTo(BottomNavScreen.Home.route)
                                    }
                                }
                            } else {
                                mainViewModel.setPendingNavigation(slug)
                            }
                        }
                        ScreenType.list -> {
                            // Category links set the feed category from the trailing segment, so
                            // "/category/sport" gives "sport". They then open Home with the whole
                            // back stack cleared and single-top launch.
                            if (path.contains("category/")) {
                                path.split("/")
                                    .let { segments ->
                                        mainViewModel.setNewsFeedCategories(segments.last().ifEmpty { segments[segments.size - 2] })
                                    }
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            } else if (path.contains("tag/")) {
                                // Tag links work the same way but set tags. A list path containing
                                // neither "category/" nor "tag/" does nothing.
                                path.split("/")
                                    .let { segments ->
                                        mainViewModel.setNewsFeedTags(segments.last().ifEmpty { segments[segments.size - 2] })
                                        bottomNavController.navigate(BottomNavScreen.Home.route) {
                                            popUpTo(0) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    }
                            }
                        }
                        null -> {
                            // Category and tag are checked before the page suffixes, so
                            // "/category/terms-of-use" is treated as a category.
                            if (path.contains("category/")) {
                                path.split("/").let { segments ->
                                    mainViewModel.setNewsFeedCategories(segments.last().ifEmpty { segments[segments.size - 2] })
                                }
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            } else if (path.contains("tag/")) {
                                path.split("/").let { segments ->
                                    mainViewModel.setNewsFeedTags(segments.last().ifEmpty { segments[segments.size - 2] })
                                    bottomNavController.navigate(BottomNavScreen.Home.route) {
                                        popUpTo(0) { inclusive = true }
                                        launchSingleTop = true
                                    }
                                }
                            } else if (path.endsWith("terms-of-use")) {
                                // Terms-of-use links open a fixed page URL that carries the
                                // editorialSlug.
                                mainViewModel.setSettingsPath("${UrlMatcher.getApiBaseUrl(it)}pages/terms-of-use" +
                                        "?editorialSlug=${UrlMatcher.extractDomainKey(it.host)}")
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            } else if (path.endsWith("privacy-policy")) {
                                // Privacy-policy links open a fixed page URL built from the API
                                // base alone.
                                mainViewModel.setSettingsPath("${UrlMatcher.getApiBaseUrl(it)}pages/privacy-policy")
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            } else {
                                // Any other unmatched path is handled as an article slug, exactly
                                // like the post branch.
                                var slug = path.split("/").let { slugs -> slugs.last().ifEmpty { slugs[slugs.size - 2] } }
                                if (slug.contains("?")) {
                                    slug = slug.substring(0, slug.indexOf("?"))
                                }
                                mainViewModel.refreshHomeFeed()
                                if (cmpResolved.value) {
                                    bottomNavController.navigate(
                                        BottomNavScreen.Article.route.replace("{slug}", slug) + "/false"
                                    ) {
                                        val currentRoute = bottomNavController.currentDestination?.route
                                        if (currentRoute != null) {
                                            popUpTo(currentRoute)
                                        } else {
                                            popUpTo(BottomNavScreen.Home.route)
                                        }
                                    }
                                } else {
                                    mainViewModel.setPendingNavigation(slug)
                                }
                            }
                        }
                    }
                }
            }
            // This step runs for every non-null URI, including external and root links. It waits
            // three seconds and then clears the view model's data URI.
            delay(3000)
            mainViewModel.resetDataUri()
        }
    }
}
