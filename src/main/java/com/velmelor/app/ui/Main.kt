package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Snackbar
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.asLiveData
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.processphoenix.ProcessPhoenix
import com.velmelor.app.MainActivity
import com.velmelor.app.data.model.ScreenType
import com.velmelor.app.util.UrlMatcher
import com.velmelor.app.viewmodel.MainViewModel
import io.piano.android.composer.Composer
import io.piano.android.composer.c1x.PianoC1X
import io.piano.android.cxense.CredentialsProvider
import io.piano.android.cxense.CxenseSdk
import io.piano.android.id.PianoId
import io.piano.android.id.facebook.FacebookOAuthProvider
import io.piano.android.id.google.GoogleOAuthProvider
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import kotlinx.coroutines.delay

@androidx.compose.animation.ExperimentalAnimationApi
@SuppressLint("WrongConstant")
@Composable
fun Main(
    mainViewModel: MainViewModel,
    navController: NavHostController,
    bottomNavController: NavHostController = rememberAnimatedNavController(),
    firebaseAnalytics: FirebaseAnalytics,
    data: Uri? = null
) {

    // Android 13 requires POST_NOTIFICATIONS runtime permission. The request counts
    // as resolved once the permission dialog callback fires (granted or denied).
    val notificationPermissionResolvedState = remember { mutableStateOf(false) }
    val notificationPermissionState = rememberPermissionState(
        android.Manifest.permission.POST_NOTIFICATIONS,
        onPermissionResult = { notificationPermissionResolvedState.value = true }
    )
    val notificationPermissionResolved =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            notificationPermissionState.status.isGranted ||
            notificationPermissionState.status.shouldShowRationale ||
            notificationPermissionResolvedState.value


    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    val scaffoldState: ScaffoldState = rememberScaffoldState(
        snackbarHostState = SnackbarHostState()
    )

    val backHandler by mainViewModel.backHandler.observeAsState()
    val dataUri = mainViewModel.dataUri.observeAsState()
    val networkRetryList by mainViewModel.networkRetryList.observeAsState()
    val error by mainViewModel.error.observeAsState()
    val pianoToken by mainViewModel.pianoToken.observeAsState()
    val editorialSlug = mainViewModel.editorialSlug.observeAsState()
    val allEditorials = mainViewModel.allEditorials.observeAsState()
    val canRate = mainViewModel.canRate.observeAsState()
    val theme by mainViewModel.theme.observeAsState()
    val cmpResolved = mainViewModel.cmpResolved.observeAsState(false)
    val pendingNavigation by mainViewModel.pendingNavigation.observeAsState(null)
    val consentLoading by mainViewModel.consentLoading.observeAsState(false)

    // Get current route
    val navBackStackEntry by bottomNavController.currentBackStackEntryFlow.asLiveData().observeAsState()

    val route = navBackStackEntry?.destination?.route

    val openByType = navBackStackEntry?.arguments?.getString("openByType")
    val bottomNavHomeOpenByType = BottomNavScreen.Home.route.replace("{openByType}", "feed")
    val showBottomBar = if (route == BottomNavScreen.Home.route && (openByType.isNullOrEmpty() || openByType == "feed")) {
        true
    } else route == BottomNavScreen.Menu.route || route == BottomNavScreen.UserSettings.route

    // BackHandler is disabled on bottom bar screens so the system handles back there.
    val enabledBackHandler = !showBottomBar
    BackHandler(enabled = enabledBackHandler) {
        if (backHandler != null) {
            backHandler?.invoke()
        } else {
            bottomNavController.popBackStack()
        }
    }

    // Check if current route is Article
    val isArticle = if (route != null) {
        route.startsWith(BottomNavScreen.Article.route)
    } else false

    // Auto-navigate when CMP resolves and there's a pending article slug
    LaunchedEffect(cmpResolved.value, pendingNavigation) {
        if (cmpResolved.value && !pendingNavigation.isNullOrEmpty()) {
            val slug = pendingNavigation!!
            mainViewModel.clearPendingNavigation()
            bottomNavController.navigate(
                BottomNavScreen.Article.route.replace("{slug}", slug) + "/" + false
            ) {
                popUpTo(bottomNavController.currentDestination?.route ?: BottomNavScreen.Home.route)
            }
        }
    }

    // Load the menu on launch
    LaunchedEffect(Unit) {
        mainViewModel.getMenu()
        // Fetch editorials if allEditorials is null
        if(allEditorials.value == null) {
            mainViewModel.getAllEditorials()
        }
    }

    LaunchedEffect(allEditorials) {
        snapshotFlow { allEditorials.value }
            .collect(EditorialCollector(editorialSlug, context, mainViewModel))
    }

    // Start collecting for editorial changes on APP launch
    LaunchedEffect(editorialSlug) {
        snapshotFlow { editorialSlug.value }
            .collect(
                EditorialSlugCollector(allEditorials, mainViewModel, context)
            )
    }


    if (!LocalView.current.isInEditMode) {
        val systemUiController = rememberSystemUiController()
        val surfaceColor = MaterialTheme.colors.surface
        val primaryColor = MaterialTheme.colors.primary
        SideEffect {
            systemUiController.setNavigationBarColor(color = surfaceColor, darkIcons = true, navigationBarContrastEnforced = true)
            systemUiController.setStatusBarColor(color = primaryColor, darkIcons = false)
        }
    }



    // Handle the deep link uri whenever it changes
    LaunchedEffect(data) {
        if (data != null) {
            val currentData = data
            val urlRules = mainViewModel.getUrlRules()

            if (!UrlMatcher.shouldOpenInApp(currentData, urlRules)) {
                uriHandler.openUri(currentData.toString())
            } else if (!currentData.path.isNullOrEmpty() && currentData.path != "/") {
                val matchedRule = UrlMatcher.getMatchedRule(currentData, urlRules)
                val screenType = matchedRule?.screenType

                when (screenType) {
                    ScreenType.post -> {
                        val segments = currentData.path!!.split("/")
                        var articleSlug = segments.last()
                        if (articleSlug.isEmpty()) articleSlug = segments[segments.size - 2]
                        if (articleSlug.contains("?")) articleSlug = articleSlug.substring(0, articleSlug.indexOf("?"))

                        if (cmpResolved.value) {
                            // CMP already resolved — navigate immediately
                            bottomNavController.navigate(
                                BottomNavScreen.Article.route.replace("{slug}", articleSlug) + "/" + false
                            ) {
                                popUpTo(bottomNavController.currentDestination?.route ?: BottomNavScreen.Home.route)
                            }
                        } else {
                            // CMP still pending — queue the slug, the pending navigation effect navigates when resolved
                            mainViewModel.setPendingNavigation(articleSlug)
                        }
                    }
                    ScreenType.page -> {
                        val raw = currentData.path!!.trimStart('/')
                        val url = UrlMatcher.getApiBaseUrl(currentData) + "pages/$raw" +
                            "?editorialSlug=" + UrlMatcher.extractDomainKey(currentData.host)
                        mainViewModel.setSettingsPath(url)
                        bottomNavController.navigate(BottomNavScreen.Web.route)
                    }
                    ScreenType.list -> {
                        when {
                            currentData.path!!.contains("category/") -> {
                                val segments = currentData.path!!.split("/")
                                val slug = segments.last().ifEmpty { segments[segments.size - 2] }
                                mainViewModel.setNewsFeedCategories(slug)
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            }
                            currentData.path!!.contains("tag/") -> {
                                val segments = currentData.path!!.split("/")
                                val slug = segments.last().ifEmpty { segments[segments.size - 2] }
                                mainViewModel.setNewsFeedTags(slug)
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            }
                        }
                    }
                    null -> {
                        // No matching rule — fall back to path-based handling
                        when {
                            currentData.path!!.contains("category/") -> {
                                val segments = currentData.path!!.split("/")
                                val slug = segments.last().ifEmpty { segments[segments.size - 2] }
                                mainViewModel.setNewsFeedCategories(slug)
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            }
                            currentData.path!!.contains("tag/") -> {
                                val segments = currentData.path!!.split("/")
                                val slug = segments.last().ifEmpty { segments[segments.size - 2] }
                                mainViewModel.setNewsFeedTags(slug)
                                bottomNavController.navigate(BottomNavScreen.Home.route) {
                                    popUpTo(0) { inclusive = true }
                                    launchSingleTop = true
                                }
                            }
                            currentData.path!!.endsWith("terms-of-use") -> {
                                val termsPath = UrlMatcher.getApiBaseUrl(currentData) +
                                    "pages/terms-of-use" +
                                    "?editorialSlug=" + UrlMatcher.extractDomainKey(currentData.host)
                                mainViewModel.setSettingsPath(termsPath)
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            }
                            currentData.path!!.endsWith("privacy-policy") -> {
                                val path = UrlMatcher.getApiBaseUrl(currentData) + "pages/privacy-policy"
                                mainViewModel.setSettingsPath(path)
                                bottomNavController.navigate(BottomNavScreen.Web.route)
                            }
                            else -> {
                                val segments = currentData.path!!.split("/")
                                var articleSlug = segments.last()
                                if (articleSlug.isEmpty()) articleSlug = segments[segments.size - 2]
                                if (articleSlug.contains("?")) articleSlug = articleSlug.substring(0, articleSlug.indexOf("?"))

                                if (cmpResolved.value) {
                                    bottomNavController.navigate(
                                        BottomNavScreen.Article.route.replace("{slug}", articleSlug) + "/" + false
                                    ) {
                                        popUpTo(bottomNavController.currentDestination?.route ?: BottomNavScreen.Home.route)
                                    }
                                } else {
                                    mainViewModel.setPendingNavigation(articleSlug)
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

    // Handle data uri changes
    LaunchedEffect(dataUri) {
        snapshotFlow { dataUri.value }
            .collect(DataUriCollector(mainViewModel, uriHandler, bottomNavController, cmpResolved))
    }

    LaunchedEffect(notificationPermissionResolved) {
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !notificationPermissionResolved
        ) {
            notificationPermissionState.launchPermissionRequest()
        }
    }

    LaunchedEffect(canRate) {
        snapshotFlow { canRate.value }
            .collect(CanRateCollector(context))
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            MainTopBar(
                showBottomBar = showBottomBar,
                backHandler = backHandler,
                bottomNavController = bottomNavController,
                allEditorials = allEditorials.value,
                editorialSlug = editorialSlug.value,
                isArticle = isArticle,
                viewModel = mainViewModel,
                context = context,
                theme = theme,
            )
        },
        bottomBar = {
            // Current route of the bottom nav controller
            val navBackStackEntry by bottomNavController.currentBackStackEntryAsState()
            val currentRoute = navBackStackEntry?.destination?.route

            Column(modifier = Modifier.fillMaxWidth()) {
                Divider()
                BottomAppBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        ,
                    backgroundColor = MaterialTheme.colors.background,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    BottomNavItems(
                        items = listOf(
                            BottomNavScreen.Home,
                            BottomNavScreen.Menu,
                            BottomNavScreen.UserSettings
                        ),
                        currentRoute = currentRoute,
                        viewModel = mainViewModel,
                        bottomNavController = bottomNavController,
                        bottomNavHomeOpenByType = bottomNavHomeOpenByType
                    )
                }
            }

        },
        snackbarHost = { it: SnackbarHostState ->
            if (networkRetryList != null && (networkRetryList?.size ?: 0) > 0) {
                Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
                    Snackbar(
                        action = {
                            RetryAction(viewModel = mainViewModel)
                        },
                        backgroundColor = MaterialTheme.colors.background,
                        contentColor = MaterialTheme.colors.onBackground,
                        elevation = 8.dp
                    ) {
                        NetworkRetryMessage()
                    }
                }
            }

            if (error != null) {
                Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
                    Snackbar(
                        action = {
                            ErrorAction(viewModel = mainViewModel)
                        },
                        backgroundColor = MaterialTheme.colors.background,
                        contentColor = MaterialTheme.colors.onBackground,
                        elevation = 8.dp
                    ) {
                        Text(error.toString())
                    }
                }
            }
        },
        content = { padding ->
            MainContent(
                padding = padding,
                bottomNavController = bottomNavController,
                viewModel = mainViewModel,
                firebaseAnalytics = firebaseAnalytics,
                notificationPermissionResolved = notificationPermissionResolved,
                consentLoading = consentLoading,
            )
        }
    )
}

fun setPiano(it1: String, context: Context, mainViewModel: MainViewModel) {
    if (mainViewModel.pianoAid != it1) {
        // Clearing stored data fails while Composer is not initialized yet; that case is
        // expected and not logged. If clearing succeeds, the app is restarted below,
        // otherwise Piano is initialized with the new aid.
        var rebirth = false
        try {
            Composer.getInstance().clearStoredData()
            rebirth = true
        } catch (e: IllegalStateException) {
            if (e.message?.contains("not initialized", ignoreCase = true) != true) {
                mainViewModel.logError(e, "piano_rebirth_illegal_state_error", listOf("Main", "setPiano", "aid: $it1"))
            }
        } catch (e: Exception) {
            mainViewModel.logError(e, "piano_rebirth_error", listOf("Main", "setPiano", "aid: $it1"))
        }

        if (!rebirth) {

            mainViewModel.getPianoConfig(it1)
            mainViewModel.pianoClientId = it1

            Composer.init(
                context,
                aid = it1,
                endpoint = Composer.Endpoint.PRODUCTION
            )

            mainViewModel.pianoConfig.value?.siteId?.let { siteId ->
                PianoC1X.init(
                    context,
                    siteId,
                    it1,
                    endpoint = Composer.Endpoint.PRODUCTION // Piano endpoint (PRODUCTION, SANDBOX)
                )
            }

            if(mainViewModel.pianoConfig.value?.c1xConfiguration != null) {
                // cXense
                val config = CxenseSdk.getInstance().configuration
                config.setCredentialsProvider(
                    object : CredentialsProvider {
                        override fun getUsername() = mainViewModel.pianoConfig.value?.c1xConfiguration?.username!!

                        override fun getApiKey() = mainViewModel.pianoConfig.value?.c1xConfiguration?.apiKey!!

                        override fun getDmpPushPersistentId() = ""
                    }
                )
            }

            try {
                PianoId.init(
                    context,
                    "https://buy.piano.io",
                    it1
                ).with { r ->
                    when (r) {
                        is PianoIdAuthSuccessResult -> {
                            mainViewModel.setPianoToken(r.token)
                            Composer.getInstance().userToken(r.token?.accessToken)
                            mainViewModel.setUser(pianoToken = r.token, context)
                        }
                        is PianoIdAuthFailureResult -> {
                        }
                    }
                }.with(FacebookOAuthProvider())
                    .with(GoogleOAuthProvider())
                return
            } catch (e: IllegalStateException) {
                mainViewModel.logError(e, "piano_init_illegal_state_error", listOf("Main", "setPiano", "aid: $it1"))
                return
            }
        }

        mainViewModel.setLoading(true)
        // restart app
        val editorialShortName = mainViewModel.allEditorials.value?.find {
            it.slug == mainViewModel.editorialSlug.value
        }?.shortName
        Toast.makeText(context, "App is restarting to load $editorialShortName...", Toast.LENGTH_LONG).show()
        val intent = Intent(context, MainActivity::class.java)
        intent.data = mainViewModel.dataUri.value // pass current data into new activity
        intent.putExtra("link", mainViewModel.dataUri.value)

        ProcessPhoenix.triggerRebirth(context, intent)
    }
}



@Composable
fun NavigationGraph(
    bottomNavController: NavHostController,
    mainViewModel: MainViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    notificationPermissionResolved: Boolean,
) {

    NavHost(
        navController = bottomNavController,
        startDestination = BottomNavScreen.Home.route
    ) {
        composable(BottomNavScreen.Home.route) {
            HomeScreen(bottomNavController, mainViewModel, firebaseAnalytics, notificationPermissionResolved)
        }
        composable(BottomNavScreen.Menu.route) {
            MenuScreen(bottomNavController, mainViewModel, firebaseAnalytics)
        }
        composable(BottomNavScreen.UserSettings.route) {
            UserSettingsScreen(bottomNavController, mainViewModel, firebaseAnalytics)
        }
        composable(BottomNavScreen.Article.route + "/{scrollToComments}",
            arguments = listOf(
                navArgument("slug") { type = NavType.StringType },
                navArgument("scrollToComments") { type = NavType.BoolType }
            )
        ) {
            ArticleScreen(mainViewModel, bottomNavController, firebaseAnalytics)
        }

        composable(BottomNavScreen.Notifications.route) {
            NotificationsScreen(bottomNavController, mainViewModel)
        }

        composable(BottomNavScreen.SavedArticles.route) {
            SavedArticlesScreen(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.Newsletters.route) {
            NewslettersScreen(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.Web.route) {
            WebScreen(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.WebPage.route) {
            WebPageScreen(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.Theme.route) {
            ThemeScreen(bottomNavController, mainViewModel)
        }
    }
}
