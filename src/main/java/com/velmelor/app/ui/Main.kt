/*
 * Builds the app's root screen: a Scaffold with a top bar (edition logo, back and share buttons),
 * a three-tab bottom bar, snackbars for network retries and errors, and a navigation host for
 * every inner screen. Main observes MainViewModel LiveData as Compose state and starts
 * LaunchedEffect collectors that react to editorial, deep link, consent and rating changes, and it
 * requests the notification permission on Android 13 and later. One bottom navigation controller
 * is shared by the top bar, bottom bar, back handler and NavigationGraph, so its current route
 * decides whether the tabs or a back arrow are shown. setPiano moves the Piano SDKs to a new aid,
 * either initializing them in place or restarting the process when Composer already held stored
 * data.
 */
package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Share
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import coil.compose.rememberAsyncImagePainter
import com.velmelor.app.R
import com.velmelor.app.ui.theme.retrieveThemeValue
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
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.processphoenix.ProcessPhoenix
import com.velmelor.app.MainActivity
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

/**
 * Root composable that turns view model state into the scaffold. The data uri from the activity is
 * not routed here directly: it is first stored in the view model, and the dataUri collector
 * further down does the routing, so deep links and later uri changes take the same path.
 */
@androidx.compose.animation.ExperimentalAnimationApi
@OptIn(ExperimentalPermissionsApi::class)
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
    // The result callback only raises a flag. It does not inspect the outcome, so a permanent
    // denial (not granted, no rationale) still ends the request instead of leaving the state
    // unresolved.
    val notificationPermissionState = rememberPermissionState(
        android.Manifest.permission.POST_NOTIFICATIONS,
        onPermissionResult = { notificationPermissionResolvedState.value = true }
    )
    // Resolved means there is nothing left to ask. Below API 33 there is no runtime permission.
    // Otherwise the permission is granted, the user has denied once (rationale shown), or the
    // dialog has returned. Example: a first launch on API 33 with no earlier decision has all four
    // checks false, so the effect further down launches the request. The value is also passed down
    // to Home.
    val notificationPermissionResolved =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            notificationPermissionState.status.isGranted ||
            notificationPermissionState.status.shouldShowRationale ||
            notificationPermissionResolvedState.value


    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current

    val scaffoldState: ScaffoldState = rememberScaffoldState(
        snackbarHostState = remember { SnackbarHostState() }
    )

    // Kept as State rather than delegated, so the top bar and BackHandler read the handler a
    // screen has registered at click time, not a copy taken at composition.
    val backHandler = mainViewModel.getBackHandler().observeAsState()
    val dataUri = mainViewModel.dataUri.observeAsState()
    val networkRetryList by mainViewModel.networkRetryList.observeAsState()
    val error by mainViewModel.error.observeAsState()
    val pianoToken by mainViewModel.pianoToken.observeAsState()
    val editorialSlug = mainViewModel.editorialSlug.observeAsState()
    val allEditorials = mainViewModel.allEditorials.observeAsState()
    val canRate = mainViewModel.canRate.observeAsState()
    val theme = mainViewModel.theme.observeAsState()
    val cmpResolved = mainViewModel.cmpResolved.observeAsState(false)
    val pendingNavigation by mainViewModel.pendingNavigation.observeAsState(null)
    val consentLoading by mainViewModel.consentLoading.observeAsState(false)

    // Get current route
    val navBackStackEntry by bottomNavController.currentBackStackEntryFlow.asLiveData().observeAsState()

    // This is the destination's route pattern (placeholders not filled in), so it compares equal
    // to the BottomNavScreen route constants whatever the arguments are.
    val route = navBackStackEntry?.destination?.route

    // Home is parameterized by openByType. Only the unfiltered feed counts as a root screen below.
    val openByType = navBackStackEntry?.arguments?.getString("openByType")
    // The concrete route used when the Home tab is tapped: the Home pattern with its openByType
    // placeholder set to "feed".
    val bottomNavHomeOpenByType = BottomNavScreen.Home.route.replace("{openByType}", "feed")
    // The tabs show only on root screens: Home with an empty or "feed" openByType, Menu and
    // UserSettings. Example: Home opened with any other openByType hides the tabs and shows the
    // back arrow instead.
    val showBottomBar = if (route == BottomNavScreen.Home.route && (openByType.isNullOrEmpty() || openByType == "feed")) {
        true
    } else route == BottomNavScreen.Menu.route || route == BottomNavScreen.UserSettings.route

    // BackHandler is disabled on bottom bar screens so the system handles back there.
    val enabledBackHandler = !showBottomBar
    // A handler registered by the current screen takes priority over the plain pop, so screens
    // with inner navigation (for example web pages) can consume back themselves.
    BackHandler(enabled = enabledBackHandler) {
        if (backHandler.value != null) {
            backHandler.value?.invoke()
        } else {
            bottomNavController.popBackStack()
        }
    }

    // Check if current route is Article
    val isArticle = if (route != null) {
        // The article destination is registered as Article.route plus "/{scrollToComments}", so a
        // prefix match is needed to recognise it.
        route.startsWith(BottomNavScreen.Article.route)
    } else false

    // Auto-navigate when CMP resolves and there's a pending article slug
    LaunchedEffect(cmpResolved.value, pendingNavigation) {
        // The effect is keyed on both values, so it runs again whenever consent resolves or a new
        // slug is queued. Navigation waits until both hold.
        if (cmpResolved.value && !pendingNavigation.isNullOrEmpty()) {
            val slug = pendingNavigation!!
            // The pending slug is cleared before navigating. A recomposition that still sees the
            // old value then finds it empty and does not open the same article twice.
            mainViewModel.clearPendingNavigation()
            // Example: slug "abc" turns the slug placeholder into "abc" and appends "/false", so
            // the article opens without scrolling to comments.
            bottomNavController.navigate(
                BottomNavScreen.Article.route.replace("{slug}", slug) + "/" + false
            ) {
                // Pops back to the current destination, which is kept, and places the article
                // above it. If there is no current destination yet, the Home pattern is used.
                popUpTo(bottomNavController.currentDestination?.route ?: BottomNavScreen.Home.route)
            }
        }
    }

    // Load the menu on launch
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once each time Main enters composition. Editorials are only
        // fetched when the view model holds none yet.
        mainViewModel.getMenu()
        // Fetch editorials if allEditorials is null
        if(allEditorials.value == null) {
            mainViewModel.getAllEditorials()
        }
    }

    LaunchedEffect(allEditorials) {
        // The key is the State object returned by observeAsState, which stays the same, so this
        // collector lives as long as Main. snapshotFlow emits each new distinct list to the
        // collector.
        snapshotFlow { allEditorials.value }
            .collect(MainEditorialsCollector(editorialSlug, context, mainViewModel))
    }

    // Start collecting for editorial changes on APP launch
    LaunchedEffect(editorialSlug) {
        // Each editorial collector is handed the other State object, so it can read the latest
        // value of both the slug and the list when one of them changes.
        snapshotFlow { editorialSlug.value }
            .collect(
                MainEditorialSlugCollector(allEditorials, mainViewModel, context)
            )
    }


    // Skipped when the view is in edit mode, as in layout previews.
    if (!LocalView.current.isInEditMode) {
        val systemUiController = rememberSystemUiController()
        val surfaceColor = MaterialTheme.colors.surface
        val primaryColor = MaterialTheme.colors.primary
        // SideEffect runs after every successful composition, so the system bar colours follow
        // theme changes. The status bar gets light icons on the primary colour, and the navigation
        // bar gets dark icons on the surface colour.
        SideEffect {
            systemUiController.setNavigationBarColor(color = surfaceColor, darkIcons = true, navigationBarContrastEnforced = true)
            systemUiController.setStatusBarColor(color = primaryColor, darkIcons = false)
        }
    }



    // Handle the deep link uri whenever it changes: it is routed by the data uri collector below
    LaunchedEffect(data) {
        // The uri is only stored when it differs from the one the view model already holds. If the
        // same uri is delivered again, the dataUri collector does not handle it a second time.
        if (data != null && data != dataUri.value) {
            mainViewModel.setDataUri(data)
        }
    }

    // Handle data uri changes
    LaunchedEffect(dataUri) {
        // The collector also receives the consent state and the bottom controller, so uri routing
        // can see whether consent is resolved and navigate inside the bottom graph.
        snapshotFlow { dataUri.value }
            .collect(MainUriCollector(mainViewModel, uriHandler, bottomNavController, cmpResolved))
    }

    // Keyed on the resolved flag. The request is launched only on API 33+ while nothing is
    // decided, and once the flag turns true the effect runs again and does nothing.
    LaunchedEffect(notificationPermissionResolved) {
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !notificationPermissionResolved
        ) {
            notificationPermissionState.launchPermissionRequest()
        }
    }

    // Each distinct canRate value goes to the feedback collector, which is given the context for
    // any review flow.
    LaunchedEffect(canRate) {
        snapshotFlow { canRate.value }
            .collect(MainFeedbackReviewCollector(context))
    }

    // The scaffold shares one bottom controller with every slot, so tab selection, back and top
    // bar state all follow the same back stack.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        scaffoldState = scaffoldState,
        topBar = {
            MainTopBar(
                showBottomBar = showBottomBar,
                backHandler = backHandler,
                bottomNavController = bottomNavController,
                allEditorials = allEditorials,
                editorialSlug = editorialSlug,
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
                // A divider separates the tab bar from the content. The bar is 68dp tall with no
                // content padding, so the items fill its full width.
                Divider()
                BottomAppBar(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        ,
                    backgroundColor = MaterialTheme.colors.background,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // Only these three screens are tabs. Home is given the concrete feed route so
                    // that tapping it always opens the unfiltered feed.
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
                // The retry snackbar shows while at least one network request is waiting in the
                // retry list. Its action re-runs those requests through the view model.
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
                // The error snackbar shows while the view model holds an error, and its Dismiss
                // action clears it by setting the error to null.
                Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.TopStart) {
                    Snackbar(
                        action = {
                            ErrorAction(viewModel = mainViewModel)
                        },
                        backgroundColor = MaterialTheme.colors.background,
                        contentColor = MaterialTheme.colors.onBackground,
                        elevation = 8.dp
                    ) {
                        // The error object is shown through toString, so its text is whatever that
                        // type prints.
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

/**
 * Switches Piano to aid it1, and does nothing when the view model already holds that aid. Two
 * paths follow. If Composer's stored data can be cleared, Composer was already running for another
 * aid and the process is restarted. Otherwise the SDKs are initialized in place for it1.
 */
fun setPiano(it1: String, context: Context, mainViewModel: MainViewModel) {
    if (mainViewModel.pianoAid != it1) {
        // Clearing stored data fails while Composer is not initialized yet; that case is
        // expected and not logged. If clearing succeeds, the app is restarted below,
        // otherwise Piano is initialized with the new aid.
        var rebirth = false
        try {
            Composer.getInstance().clearStoredData()
            // Set only after clearStoredData returns normally, so any exception leaves rebirth
            // false and takes the in-place initialization path.
            rebirth = true
        } catch (e: IllegalStateException) {
            // Only the "not initialized" IllegalStateException is expected on the first call. Any
            // other IllegalStateException is logged under its own key.
            if (e.message?.contains("not initialized", ignoreCase = true) != true) {
                mainViewModel.logError(e, "piano_rebirth_illegal_state_error", listOf("Main", "setPiano", "aid: $it1"))
            }
        } catch (e: Exception) {
            mainViewModel.logError(e, "piano_rebirth_error", listOf("Main", "setPiano", "aid: $it1"))
        }

        if (!rebirth) {

            // The config is requested and the client id recorded before Composer starts. The C1X
            // and cXense steps below read pianoConfig's value at this moment; if it is still null
            // they are skipped.
            mainViewModel.getPianoConfig(it1)
            mainViewModel.setPianoClientId(it1)

            Composer.init(
                context,
                aid = it1,
                endpoint = Composer.Endpoint.PRODUCTION
            )

            // C1X needs a site id from the config, so it is initialized only when one is present.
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
                // The provider reads the config each time it is asked, not once here, so
                // credentials reflect the current pianoConfig value when cXense requests them.
                config.setCredentialsProvider(
                    object : CredentialsProvider {
                        override fun getUsername() = mainViewModel.pianoConfig.value?.c1xConfiguration?.username!!

                        override fun getApiKey() = mainViewModel.pianoConfig.value?.c1xConfiguration?.apiKey!!

                        // No DMP persistent id is supplied; an empty string is returned.
                        override fun getDmpPushPersistentId() = ""
                    }
                )
            }

            try {
                // On a successful login the token is stored in the view model, its access token is
                // handed to Composer, and the user is set. A failed result is ignored. Both social
                // login providers are registered on the same instance.
                PianoId.init(
                    context,
                    "https://buy.piano.io",
                    it1
                ).with { r ->
                    when (r) {
                        is PianoIdAuthSuccessResult -> {
                            mainViewModel.setPianoToken(r.token)
                            Composer.getInstance().userToken(r.token?.accessToken)
                            mainViewModel.setUser(token = r.token, context)
                        }
                        is PianoIdAuthFailureResult -> {
                        }
                    }
                }.with(FacebookOAuthProvider())
                    .with(GoogleOAuthProvider())
                // Returns so that the restart code below runs only on the rebirth path.
                return
            } catch (e: IllegalStateException) {
                mainViewModel.logError(e, "piano_init_illegal_state_error", listOf("Main", "setPiano", "aid: $it1"))
                // If PianoId fails with IllegalStateException the error is logged and the function
                // returns without a restart. Composer and C1X remain initialized.
                return
            }
        }

        // Restart path. Loading is shown, and the toast names the current edition by matching the
        // stored slug against the editorial list.
        mainViewModel.setLoading(true)
        // restart app
        val editorialShortName = mainViewModel.allEditorials.value?.find {
            it.slug == mainViewModel.editorialSlug.value
        }?.shortName
        Toast.makeText(context, "App is restarting to load $editorialShortName...", Toast.LENGTH_LONG).show()
        val intent = Intent(context, MainActivity::class.java)
        // The current data uri is carried both as intent data and as the "link" extra, so the
        // relaunched activity can reopen the same deep link after the restart.
        intent.data = mainViewModel.dataUri.value // pass current data into new activity
        intent.putExtra("link", mainViewModel.dataUri.value)

        // ProcessPhoenix starts the given intent in a new process and ends the current one, so the
        // cleared Composer starts fresh for the new aid.
        ProcessPhoenix.triggerRebirth(context, intent)
    }
}



/**
 * 48dp bar in the primary colour with three optional parts. A back arrow shows when the tabs are
 * hidden, the edition logo sits in the centre, and a share button shows on article pages.
 */
@Composable
fun MainTopBar(
    showBottomBar: Boolean,
    backHandler: androidx.compose.runtime.State<(() -> Unit)?>,
    bottomNavController: NavHostController,
    allEditorials: androidx.compose.runtime.State<List<com.velmelor.app.data.model.Editorial>?>,
    editorialSlug: androidx.compose.runtime.State<String?>,
    isArticle: Boolean,
    viewModel: MainViewModel,
    context: Context,
    theme: androidx.compose.runtime.State<String?>,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(color = MaterialTheme.colors.primary),
        contentAlignment = Alignment.TopStart,
    ) {
        // Left back button if not at root route. If a back handler is set,
        // delegate to it; otherwise pop the back stack.
        if (!showBottomBar) {
            // Uses the same priority as the system BackHandler in Main: a registered screen
            // handler first, otherwise pop the bottom stack.
            IconButton(
                modifier = Modifier.align(Alignment.CenterStart),
                onClick = {
                    if (backHandler.value != null) {
                        backHandler.value?.invoke()
                    } else {
                        bottomNavController.popBackStack()
                    }
                }
            ) {
                Icon(
                    imageVector = Icons.Outlined.ArrowBack,
                    contentDescription = null,
                )
            }
        }
        // title content
        // 中间 Logo
        val slug = editorialSlug.value
        // No logo is drawn until the editorial list is loaded and contains the current slug.
        val editorial = allEditorials.value?.firstOrNull { it.slug == slug }

        if (editorial != null) {
            // When retrieveThemeValue returns true for the stored theme, bundled logo drawables
            // are used for country slugs. The "com" edition, and every case where it returns
            // false, falls through to the remote SVG logo from the editorial.
            if (retrieveThemeValue(theme.value) && slug != "com") {
                // 使用内置 logo 资源
                val logoRes = when (slug) {
                    "at" -> R.drawable.logo_at
                    "ch" -> R.drawable.logo_ch
                    "de" -> R.drawable.logo_de
                    "dk" -> R.drawable.logo_dk
                    "es" -> R.drawable.logo_es
                    "fr" -> R.drawable.logo_fr
                    "it" -> R.drawable.logo_it
                    "no" -> R.drawable.logo_no
                    "se" -> R.drawable.logo_se
                    else -> 0
                }
                coil.compose.AsyncImage(
                    model = logoRes,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.Center)
                        .height(48.dp)
                        .padding(8.dp),
                    contentScale = androidx.compose.ui.layout.ContentScale.FillHeight,
                )
            } else {
                // 加载远程 logo（SVG）
                val url = allEditorials.value?.firstOrNull { it.slug == slug }?.logo
                // Coil decodes the logo with its SVG decoder at original size, and the layout then
                // scales it to fill the bar height minus padding.
                val painter = rememberAsyncImagePainter(
                    coil.request.ImageRequest.Builder(LocalContext.current)
                        .decoderFactory(coil.decode.SvgDecoder.Factory())
                        .data(url)
                        .size(coil.size.Size.ORIGINAL)
                        .build()
                )
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxHeight()
                        .align(Alignment.Center)
                        .height(48.dp)
                        .padding(8.dp),
                )
            }
        }

        // Right share button for article pages
        if (isArticle) {
            // The share intent is sent only when the view model holds an article with a web URL.
            // The link goes as plain text through the system chooser, with no chooser title.
            IconButton(
                modifier = Modifier.align(Alignment.CenterEnd),
                onClick = {
                    val article = viewModel.article.value
                    val link = article?.webUrl
                    if (article != null && link != null) {
                        val intent = Intent().apply {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_TEXT, link)
                            type = "text/plain"
                        }
                        val shareIntent = Intent.createChooser(intent, null)
                        context.startActivity(shareIntent)
                    }
                }
            ) {
                Icon(
                    imageVector = Icons.Outlined.Share,
                    contentDescription = null,
                )
            }
        }
    }
}

/**
 * One BottomNavigationItem per screen. Selection compares the current route pattern with the
 * item's route, so Home stays selected for any openByType value.
 */
@Composable
fun RowScope.BottomNavItems(
    items: List<BottomNavScreen>,
    currentRoute: String?,
    viewModel: MainViewModel,
    bottomNavController: NavHostController,
    bottomNavHomeOpenByType: String,
) {
    // Each tap clears any back handler registered by the screen being left, so the new tab starts
    // with default back behaviour.
    items.forEach { item ->
        BottomNavigationItem(
            icon = {
                Icon(
                    painter = painterResource(id = item.icon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .size(24.dp)
                )
            },
            label = {
                Text(
                    text = stringResource(id = item.label),
                    style = MaterialTheme.typography.caption,
                )
            },
            selectedContentColor = MaterialTheme.colors.primary,
            unselectedContentColor = MaterialTheme.colors.onBackground,
            alwaysShowLabel = true,
            selected = currentRoute == item.route,
            onClick = {
                viewModel.setBackHandler(null)
                if (item == BottomNavScreen.Home) {
                    // The Home tab shows the unfiltered feed of the edition
                    val request = viewModel.newsFeedRequest.value
                    // A feed request filtered by tags, categories or search is reset to the plain
                    // feed of its edition and refreshed. An unfiltered request is left as it is,
                    // so tapping Home on the plain feed does not reload it.
                    if (request?.tags != null || request?.categories != null || request?.search != null) {
                        viewModel.setNewsFeedEditorial(request.edition)
                        viewModel.refreshHomeFeed()
                    }
                }
                val route = if (item == BottomNavScreen.Home) bottomNavHomeOpenByType else item.route
                bottomNavController.navigate(route) {
                    // Popping to the graph's start destination keeps at most one tab screen above
                    // Home. launchSingleTop prevents a second copy when the current tab is tapped
                    // again.
                    popUpTo(bottomNavController.graph.findStartDestination().id)
                    launchSingleTop = true
                }
            }
        )
    }
}

@Composable
fun RetryAction(viewModel: MainViewModel) {
    // Asks the view model to re-run the requests in the retry list. The snackbar disappears once
    // that list is empty.
    TextButton(onClick = { viewModel.retryNetworkRequests() }) {
        Text(text = stringResource(R.string.retry), color = MaterialTheme.colors.primary)
    }
}

@Composable
fun NetworkRetryMessage() {
    Text(text = stringResource(R.string.network_error))
}

@Composable
fun ErrorAction(viewModel: MainViewModel) {
    // Dismissing only clears the error value, and the snackbar in Main hides on the next
    // composition.
    TextButton(onClick = { viewModel.setError(null) }) {
        Text(text = stringResource(R.string.dismiss), color = MaterialTheme.colors.primary)
    }
}

@Composable
fun MainContent(
    padding: PaddingValues,
    bottomNavController: NavHostController,
    viewModel: MainViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    notificationPermissionResolved: Boolean,
    consentLoading: Boolean,
) {
    // The content is inset by the scaffold padding, so it sits between the top and bottom bars.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(padding)) {
        NavigationGraph(bottomNavController, viewModel, firebaseAnalytics, notificationPermissionResolved)
        // Consent form is loading: block the content until it shows
        if (consentLoading) {
            // A 60% opaque overlay with an empty click handler takes every touch, so the content
            // underneath cannot be used while the consent form is loading.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colors.background.copy(alpha = 0.6f))
                    .clickable(enabled = true, onClick = {}),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
    }
}

@Composable
fun NavigationGraph(
    bottomNavController: NavHostController,
    mainViewModel: MainViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    notificationPermissionResolved: Boolean,
) {

    // Every inner screen lives in this single graph on the bottom controller, and Home is the
    // start destination that tab taps pop back to.
    NavHost(
        navController = bottomNavController,
        startDestination = BottomNavScreen.Home.route
    ) {
        // A missing openByType argument reaches Home as an empty string, which Main also treats as
        // the unfiltered feed.
        composable(BottomNavScreen.Home.route) { navBackStackEntry ->
            Home(bottomNavController, mainViewModel, firebaseAnalytics, navBackStackEntry.arguments?.getString("openByType") ?: "", notificationPermissionResolved)
        }
        composable(BottomNavScreen.Menu.route) {
            Menu(bottomNavController, mainViewModel, firebaseAnalytics)
        }
        composable(BottomNavScreen.UserSettings.route) {
            UserSettings(bottomNavController, mainViewModel, firebaseAnalytics)
        }
        // The slug comes from the placeholder in Article.route, and scrollToComments is the
        // boolean segment appended after it, as in the consent navigation in Main.
        composable(BottomNavScreen.Article.route + "/{scrollToComments}",
            arguments = listOf(
                navArgument("slug") { type = NavType.StringType },
                navArgument("scrollToComments") { type = NavType.BoolType }
            )
        ) { navBackStackEntry ->
            val slug = navBackStackEntry.arguments?.getString("slug")
            val scrollToComments = navBackStackEntry.arguments?.getBoolean("scrollToComments") ?: false
            // The article is fetched whenever the slug changes. ArticleDetails reads the loaded
            // article from the view model rather than taking the slug.
            LaunchedEffect(key1 = slug) {
                if (slug != null) mainViewModel.getArticle(slug)
            }

            ArticleDetails(
                bottomNavController,
                mainViewModel,
                firebaseAnalytics,
                scrollToComments
            )
        }

        composable(BottomNavScreen.Notifications.route) {
            NotificationsSettings(bottomNavController, mainViewModel)
        }

        composable(BottomNavScreen.SavedArticles.route) {
            SavedArticlesScreen(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.Newsletters.route) {
            NewsletterSettings(bottomNavController, mainViewModel)
        }
        composable(BottomNavScreen.Web.route) {
            WebSettings(bottomNavController, mainViewModel)
        }
        // Both web routes render the same WebSettings screen, which takes its page from the view
        // model.
        composable(BottomNavScreen.WebPage.route) {
            WebSettings(bottomNavController, mainViewModel)
        }
        // Links to other hosts from a web page (see WebSettings)
        composable(BottomNavScreen.WebDetails.route) { navBackStackEntry ->
            val url = navBackStackEntry.arguments?.getString("url")
            // The url argument becomes the view model's settings path once per distinct url, and
            // WebSettings then loads that path.
            LaunchedEffect(key1 = url) {
                if (url != null) mainViewModel.setSettingsPath(url)
            }
            WebSettings(bottomNavController, mainViewModel)
        }
        // The theme screen gets the shared controller and view model like the other settings
        // screens.
        composable(BottomNavScreen.Theme.route) {
            DisplayThemeSettings(bottomNavController, mainViewModel)
        }
    }
}
