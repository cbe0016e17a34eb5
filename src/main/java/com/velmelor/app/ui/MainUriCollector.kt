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

    override suspend fun emit(value: Uri?) {
        delay(1000)
        value?.let {
            if (!UrlMatcher.shouldOpenInApp(it, mainViewModel.urlRules)) {
                uriHandler.openUri(it.toString())
            } else {
                if (!it.path.isNullOrEmpty() && it.path != "/") {
                    val type = UrlMatcher.getMatchedRule(it, mainViewModel.urlRules)?.screenType
                    val path = it.path!!.toString()
                    when (type) {
                        ScreenType.page -> {
                            mainViewModel.settingsPath = "${UrlMatcher.getApiBaseUrl(it)}pages/${path.trimStart('/')}" +
                                    "?editorialSlug=${UrlMatcher.extractDomainKey(it.host)}"
                            bottomNavController.navigate(BottomNavScreen.Web.route)
                        }
                        ScreenType.post -> {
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
                                mainViewModel.pendingNavigation = slug
                            }
                        }
                        ScreenType.list -> {
                            if (path.contains("category/")) {
                                path.split("/")
                                    .let { segments ->
                                        mainViewModel.newsFeedCategories = segments.last().ifEmpty { segments[segments.size - 2] }
                                    }
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            } else if (path.contains("tag/")) {
                                path.split("/")
                                    .let { segments ->
                                        mainViewModel.newsFeedTags = segments.last().ifEmpty { segments[segments.size - 2] }
                                        bottomNavController.navigate(BottomNavScreen.Home.route) {
                                            popUpTo(0) { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    }
                            }
                        }
                        null -> {
                            if (path.contains("category/")) {
                                path.split("/").let { segments ->
                                    mainViewModel.newsFeedCategories = segments.last().ifEmpty { segments[segments.size - 2] }
                                }
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            } else if (path.contains("tag/")) {
                                path.split("/").let { segments ->
                                    mainViewModel.newsFeedTags = segments.last().ifEmpty { segments[segments.size - 2] }
                                    bottomNavController.navigate(BottomNavScreen.Home.route) {
                                        popUpTo(0) { inclusive = true }
                                        launchSingleTop = true
                                    }
                                }
                            } else if (path.endsWith("terms-of-use")) {
                                mainViewModel.settingsPath = "${UrlMatcher.getApiBaseUrl(it)}pages/terms-of-use"
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            } else if (path.endsWith("privacy-policy")) {
                                mainViewModel.settingsPath = "${UrlMatcher.getApiBaseUrl(it)}pages/privacy-policy"
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            } else {
                                var slug = path.split("/").let { slugs -> slugs.last().ifEmpty { slugs[slugs.size - 2] } }
                                if (slug.contains("?")) {
                                    slug = slug.substring(0, slug.indexOf("?"))
                                }
                                mainViewModel.refreshHomeFeed()
                                if (cmpResolved.value) {
                                    bottomNavController.navigate(
                                        BottomNavScreen.Article.route.replace("{slug}", slug)
                                    ) {
                                        val currentRoute = bottomNavController.currentDestination?.route
                                        if (currentRoute != null) {
                                            popUpTo(currentRoute)
                                        } else {
                                            popUpTo(BottomNavScreen.Home.route)
                                        }
                                    }
                                } else {
                                    mainViewModel.pendingNavigation = slug
                                }
                            }
                        }
                    }
                }
            }
            delay(3000)
            mainViewModel.resetDataUri()
        }
    }
}
