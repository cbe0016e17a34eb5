/*
 * Builds the app's settings area in Jetpack Compose: a scrolling screen of sections, a
 * notification topics screen, a theme screen and an in-app web screen. Most rows write a URL into
 * the view model's settings path and then navigate to the Web route, where WebSettings reads that
 * path and loads it in a WebView. A bearer header is added only for same-host mobile API URLs. The
 * notifications and theme screens change topic subscriptions and the theme through the view model.
 * Sign-in goes through the Piano ID result launcher, and store subscriptions are re-read through
 * Play Billing each time the settings screen enters composition.
 */
package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.size.Size
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.processphoenix.ProcessPhoenix
import com.velmelor.app.AppCmpManager
import com.velmelor.app.MainActivity
import com.velmelor.app.R
import com.velmelor.app.data.model.Editorial
import com.velmelor.app.data.model.Topic
import com.velmelor.app.enums.Theme
import com.velmelor.app.fade
import com.velmelor.app.goToStore
import com.velmelor.app.hilt.HiltModuleNetwork
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.localCustomColorsScheme
import com.velmelor.app.ui.theme.notosans
import com.velmelor.app.ui.theme.notosans_extraLight
import com.velmelor.app.ui.theme.retrieveThemeValue
import com.velmelor.app.viewmodel.MainViewModel
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.PianoIdClient
import io.piano.android.id.models.PianoIdToken
import io.piano.android.id.models.PianoUserProfile
import kotlin.UninitializedPropertyAccessException
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull

/**
 * Root of the settings screen. It stacks four sections, separated by dividers, in one scrolling
 * column and starts a purchase check. The token state is observed here and passed to Settings, so
 * that section and its click handlers read the same State object.
 */
@Composable
fun UserSettings(navController: NavHostController, mainViewModel: MainViewModel, firebaseAnalytics: FirebaseAnalytics) {

    val context = LocalContext.current
    val scrollState = rememberScrollState()
    // A null value means nobody is signed in. Settings picks its sign-in, account and logout rows
    // from this value.
    val tokenStatus = mainViewModel.pianoToken.observeAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Settings Section
        Settings(navController, mainViewModel, tokenStatus, firebaseAnalytics)

        Divider()

        // Membership Section
        Membership(navController, mainViewModel)

        Divider()

        // TheLocal Section
        TheLocal(navController, mainViewModel)

        Divider()

        // App Info Section
        AppInfo(mainViewModel)
    }

    // Runs once when the screen enters composition
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition, not on recomposition. The view
        // model's subscription check starts first, and then the billing client queries store
        // purchases in the background.
        mainViewModel.hasSubscription()

        restorePurchases(context, mainViewModel)
    }

}

// Settings section: sign-in, account, subscriptions, notifications, newsletters, saved articles,
// display and log out
@Composable
fun Settings(
    navController: NavHostController,
    mainViewModel: MainViewModel,
    tokenStatus: State<PianoIdToken?>,
    firebaseAnalytics: FirebaseAnalytics
) {
    // Each LiveData below is observed as Compose state, so a change in the view model recomposes
    // this section and swaps the rows it shows.
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val editorialSlug = mainViewModel.editorialSlug.observeAsState()
    val hasAccount = mainViewModel.hasAccount.observeAsState()
    val hasPurchases = mainViewModel.hasPurchases.observeAsState()
    val hasAccess by mainViewModel.hasAccess.observeAsState()
    // The profile is kept locally, not in the view model. It starts as null each time the section
    // enters composition and is cleared on logout.
    val userProfile = remember { mutableStateOf<PianoUserProfile?>(null) }
    // A result launcher must be registered during composition. The log-in row launches it through
    // launchSignIn.
    val signInLauncher = rememberLauncherForActivityResult(PianoIdAuthResultContract()) { _ ->
        // The result reaches the view model through the sign-in client's listener
    }

    // Keyed on Unit, so one collector lives for the whole composition. snapshotFlow emits the
    // current token first and then each changed value, and every value goes to the collector that
    // was given the profile state.
    LaunchedEffect(Unit) {
        snapshotFlow { tokenStatus.value }.collect(SettingsUserProfileCollector(userProfile))
    }

    Spacer(modifier = Modifier.size(12.dp))
    Text(
        text = stringResource(id = R.string.settings).uppercase(),
        color = MaterialTheme.colors.secondary,
        style = MaterialTheme.typography.button,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    Spacer(modifier = Modifier.size(18.dp))
    // With no token there is one row that opens sign-in. hasAccount exactly false picks the
    // create-account label, while null or true shows log in, which matches the widget that
    // launchSignIn chooses.
    if (tokenStatus.value == null) {
        SettingsRow(
            text = stringResource(if (hasAccount.value == false) R.string.create_account else R.string.log_in),
            drawable = R.drawable.ic_login
        ) {
            launchSignIn(signInLauncher, mainViewModel, context, hasAccount)
        }
    } else {
        // When signed in, the subtitle shows the profile uid. It stays hidden while the profile is
        // still null.
        SettingsRow(
            text = stringResource(R.string.my_account),
            imageVector = Icons.Default.AccountCircle,
            subtitle = settingsUserProfile(userProfile)?.uid
        ) {
            openAccountSettings(mainViewModel, editorialSlug, tokenStatus, navController)
        }
    }
    // The label reads active only when hasAccess is exactly true. A null value, while access is
    // still loading, shows the plain subscription label.
    SettingsRow(
        text = stringResource(if (hasAccess == true) R.string.subscription_active else R.string.subscription),
        drawable = R.drawable.ic_subscribe
    ) {
        // Chooses between the in-app library page and the store's subscription page. See
        // openLibraryOrSubscriptions for the condition.
        openLibraryOrSubscriptions(tokenStatus, hasPurchases, mainViewModel, editorialSlug, tokenStatus, navController, uriHandler)
    }
    SettingsRow(text = stringResource(R.string.notifications), imageVector = Icons.Default.Notifications) {
        navController.navigate(BottomNavScreen.Notifications.route)
    }
    SettingsRow(text = stringResource(R.string.newsletters), imageVector = Icons.Default.Email) {
        navController.navigate(BottomNavScreen.Newsletters.route)
    }
    SettingsRow(text = stringResource(R.string.saved_articles), imageVector = Icons.Outlined.Bookmark) {
        navController.navigate(BottomNavScreen.SavedArticles.route)
    }
    SettingsRow(text = stringResource(R.string.display), drawable = R.drawable.icon_dark_mode) {
        navController.navigate(BottomNavScreen.Theme.route)
    }
    // Shown only when a token exists, which is the opposite test from the log-in row, so the
    // log-in row and this one never appear together.
    if (tokenStatus.value != null) {
        SettingsRow(text = stringResource(R.string.logout), imageVector = Icons.Default.ExitToApp) {
            // Clearing the profile first removes the uid subtitle at once, before the view model's
            // logout changes the token.
            userProfile.value = null
            mainViewModel.logout()
        }
    }
    Spacer(modifier = Modifier.size(6.dp))
}

/**
 * One tappable row: an optional icon, an 18dp gap, the title and an optional caption. A drawable
 * takes priority over an image vector when both are given; with neither, the row starts with the
 * gap. The 12dp spacer after the Row falls in the caller's column as space below the row, outside
 * its click area.
 */
@Composable
private fun SettingsRow(
    text: String,
    drawable: Int? = null,
    imageVector: ImageVector? = null,
    subtitle: String? = null,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        if (drawable != null) {
            AsyncImage(
                model = drawable,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(LocalCustomColorsScheme.current.grayIcons)
            )
        } else if (imageVector != null) {
            Icon(
                imageVector = imageVector,
                contentDescription = null,
                tint = LocalCustomColorsScheme.current.grayIcons
            )
        }
        Spacer(modifier = Modifier.size(18.dp))
        Column {
            Text(
                text = text,
                style = MaterialTheme.typography.button,
                modifier = Modifier.padding(bottom = 2.dp)
            )
            if (subtitle != null) {
                Text(text = subtitle, style = MaterialTheme.typography.caption)
            }
        }
    }
    Spacer(modifier = Modifier.size(12.dp))
}

/**
 * Returns the profile held in the state. It is called during composition, so this read subscribes
 * the calling composable to profile changes.
 */
fun settingsUserProfile(state: MutableState<PianoUserProfile?>): PianoUserProfile? {
    return state.value
}

/**
 * Opens the sign-in widget. If getting the client or launching throws, the error is logged and the
 * whole process is restarted with ProcessPhoenix, so the current screen does not survive the
 * failure.
 */
private fun launchSignIn(
    launcher: ManagedActivityResultLauncher<PianoIdClient.SignInContext, *>,
    model: MainViewModel,
    context: Context,
    state: State<Any?>
) {
    try {
        val signIn = PianoId.getInstance().signIn()
        // The widget is register only when the state value is exactly false. Example: false is
        // kept by takeIf, giving register; true or null turns into null at takeIf, and the elvis
        // gives login.
        launcher.launch(signIn.widget(state.value.takeIf { it == false }?.let { "register" } ?: "login"))
    } catch (e: Exception) {
        model.logError(e, "piano_signin_launch_error", listOf("UserSettings", "signIn"))
        ProcessPhoenix.triggerRebirth(context)
    }
}

/**
 * Sends the web screen to the account page. The path is written to the view model before the Web
 * route opens, because WebSettings reads it on arrival. Kotlin string templates write a null slug
 * or token as the text null.
 */
private fun openAccountSettings(
    model: MainViewModel,
    state: State<Any?>,
    state1: State<PianoIdToken?>,
    controller: NavHostController
) {
    val local = state.value
    val local1 = state1.value?.accessToken
    //ktlint-disable max-line-length
    model.setSettingsPath("${HiltModuleNetwork.BASE_URL}account?editorialSlug=$local&token=$local1&tab=pianoid")
    //ktlint-enable max-line-length
    controller.navigate(BottomNavScreen.Web.route)
}

/**
 * With a token and purchases known to be false, the in-app library tab opens. In every other case,
 * including purchases still null, the store's subscription management page opens outside the app.
 * Example: signed in with hasPurchases false gives the library; signed in with hasPurchases true
 * gives the store.
 */
private fun openLibraryOrSubscriptions(
    state: State<Any?>,
    state1: State<Boolean?>,
    model: MainViewModel,
    state2: State<Any?>,
    state3: State<PianoIdToken?>,
    controller: NavHostController,
    handler: UriHandler
) {
    if (state.value != null && state1.value == false) {
        val local = state2.value
        val local1 = state3.value?.accessToken
        model.setSettingsPath("${HiltModuleNetwork.BASE_URL}account?editorialSlug=$local&token=$local1&tab=library")
        controller.navigate(BottomNavScreen.Web.route)
    } else {
        handler.openUri("https://play.google.com/store/account/subscriptions?package=com.velmelor.app")
    }
}

// Membership section: links to educational and corporate access pages
@Composable
private fun Membership(controller: NavHostController, model: MainViewModel) {

    // Observed through a delegate, so each click lambda reads the slug current at the moment of
    // the click, not at composition.
    val editorialSlug by model.editorialSlug.observeAsState()

    Spacer(modifier = Modifier.size(12.dp))
    Text(
        text = stringResource(id = R.string.membership).uppercase(),
        color = MaterialTheme.colors.secondary,
        style = MaterialTheme.typography.button,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
    Spacer(modifier = Modifier.size(18.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clickable {
                // The path is set before navigating, as in every web row here. The two membership
                // rows differ only in page name, icon and label.
                model.setSettingsPath(
                    //ktlint-disable max-line-length
                    "${HiltModuleNetwork.BASE_URL}pages/educational-access?editorialSlug=$editorialSlug"
                    //ktlint-enable max-line-length
                )
                controller.navigate(BottomNavScreen.Web.route)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = R.drawable.ic_educational_access,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(LocalCustomColorsScheme.current.grayIcons)
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            text = stringResource(R.string.educational_access),
            style = MaterialTheme.typography.button,
            modifier = Modifier.padding(bottom = 2.dp)
        )
    }
    Spacer(modifier = Modifier.size(6.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp)
            .clickable {
                model.setSettingsPath(
                    //ktlint-disable max-line-length
                    "${HiltModuleNetwork.BASE_URL}pages/corporate-access?editorialSlug=$editorialSlug"
                    //ktlint-enable max-line-length
                )
                controller.navigate(BottomNavScreen.Web.route)
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        AsyncImage(
            model = R.drawable.ic_corporate_access,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(LocalCustomColorsScheme.current.grayIcons)
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            text = stringResource(R.string.corporate_access),
            style = MaterialTheme.typography.button,
            modifier = Modifier.padding(bottom = 2.dp)
        )
    }
    Spacer(modifier = Modifier.size(12.dp))
}

// Settings list: draws the app title, the About, Contact, Terms, Privacy, Help and Rate rows,
// and their click handlers.
@Composable
private fun TheLocal(navController: NavHostController, model: MainViewModel) {
    // Delegated state, so the About, Terms and Privacy handlers get the slug current at click
    // time.
    val editorialSlug by model.editorialSlug.observeAsState()
    // The rate row at the end appears only when this is exactly true.
    val canRate by model.canRate.observeAsState()
    val uriHandler = LocalUriHandler.current
    val context = LocalContext.current

    Spacer(modifier = Modifier.size(12.dp))
    Text(
        modifier = Modifier.padding(12.dp, 0.dp),
        text = stringResource(R.string.app_name).uppercase(),
        style = MaterialTheme.typography.button,
        color = MaterialTheme.colors.secondary
    )
    Spacer(modifier = Modifier.size(18.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                // Delegates to a helper that writes the about page path and opens the Web route.
                onAboutClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.logo,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(
                color = localCustomColorsScheme.current.grayIcons
            ),
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.about_us),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(6.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                // Contact opens its form inside the app's web screen, unlike the help row, which
                // hands its page to the system.
                model.setSettingsPath("https://support.example/hc/en-us/requests/new")
                navController.navigate(BottomNavScreen.Web.route)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Mail,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.contact_us),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                onTermsClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = R.drawable.ic_terms,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            colorFilter = ColorFilter.tint(
                color = localCustomColorsScheme.current.grayIcons
            ),
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.terms_of_service),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                onPrivacyClick(model, editorialSlug, navController)
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.privacy_policy),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                // Open the CMP consent form for privacy choices.
                when (val activity = context as? Activity) {
                    // When LocalContext is not itself an Activity, for example a wrapper around
                    // one, the tap does nothing.
                    null -> Unit
                    else -> {
                        // Проверяем тип активити
                        when {
                            // MainActivity shows the consent form through its own request and
                            // passes the settings source tag. Any other Activity gets the
                            // manager's privacy options directly.
                            context is MainActivity -> {
                                (context as MainActivity).requestCmpUi("settings")
                            }
                            else -> {
                                AppCmpManager.showPrivacyOptions(activity)
                            }
                        }
                    }
                }
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Shield,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.privacy_choices),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp, 0.dp)
            .clickable {
                // Opened through the platform URI handler, so this page leaves the in-app web
                // screen and no settings path is written.
                uriHandler.openUri("https://support.example/hc/en-us")
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Outlined.HelpOutline,
            contentDescription = null,
            tint = localCustomColorsScheme.current.grayIcons
        )
        Spacer(modifier = Modifier.size(18.dp))
        Text(
            modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
            text = stringResource(R.string.help_center),
            style = MaterialTheme.typography.button
        )
    }
    Spacer(modifier = Modifier.size(12.dp))
    // Null or false hides both the row and its trailing spacer.
    if (canRate == true) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp, 0.dp)
                .clickable {
                    goToStore(context)
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Outlined.StarBorder,
                contentDescription = null,
                tint = localCustomColorsScheme.current.grayIcons
            )
            Spacer(modifier = Modifier.size(18.dp))
            Text(
                modifier = Modifier.padding(0.dp, 0.dp, 0.dp, 2.dp),
                text = stringResource(R.string.rate_us),
                style = MaterialTheme.typography.button
            )
        }
        Spacer(modifier = Modifier.size(12.dp))
    }
}

/**
 * Each of the three page handlers builds a pages URL with the editorial slug as its only query
 * parameter, then navigates to the web screen. A null slug appears as the text null.
 */
private fun onAboutClick(model: MainViewModel, editorialSlug: String?, navController: NavHostController) {
    model.setSettingsPath("${HiltModuleNetwork.BASE_URL}pages/about-us?editorialSlug=$editorialSlug")
    navController.navigate(BottomNavScreen.Web.route)
}

private fun onTermsClick(model: MainViewModel, editorialSlug: String?, navController: NavHostController) {
    model.setSettingsPath("${HiltModuleNetwork.BASE_URL}pages/terms-of-service?editorialSlug=$editorialSlug")
    navController.navigate(BottomNavScreen.Web.route)
}

private fun onPrivacyClick(model: MainViewModel, editorialSlug: String?, navController: NavHostController) {
    model.setSettingsPath("${HiltModuleNetwork.BASE_URL}pages/privacy-policy?editorialSlug=$editorialSlug")
    navController.navigate(BottomNavScreen.Web.route)
}

/**
 * A two-step screen held in local state: first a list of editions, then the push topics of the
 * chosen one. topicsVisible selects the step and editorial remembers the choice; both start fresh
 * each time the screen enters composition.
 */
@Composable
fun NotificationsSettings(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    val allTopics = mainViewModel.allTopics.observeAsState()
    val editorial = remember { mutableStateOf<Editorial?>(null) }
    val topicsVisible = remember { mutableStateOf(false) }
    // In the topics step, back returns to the edition list instead of leaving. From the list, back
    // pops the screen.
    BackHandler {
        if (topicsVisible.value) {
            topicsVisible.value = false
        } else {
            navController.popBackStack()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Spacer(modifier = Modifier.size(24.dp))

        Text(
            text = stringResource(R.string.notification_settings),
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.h5
        )

        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
            style = MaterialTheme.typography.caption, text = stringResource(R.string.notification_settings_desc)
        )

        Spacer(modifier = Modifier.size(24.dp))

        // Example: before an edition is picked, the title is choose_edition; after picking one, it
        // shows that edition's short name until back returns to the list.
        Text(
            text = stringResource(R.string.choose_edition).takeUnless { topicsVisible.value && editorial.value != null }
                ?: editorial.value?.shortName ?: "",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp).align(Alignment.CenterHorizontally),
            fontWeight = FontWeight.SemiBold,
            fontFamily = notosans,
            style = MaterialTheme.typography.h4
        )

        Spacer(modifier = Modifier.size(24.dp))

        if (!topicsVisible.value) {
            // Picking an edition stores it and switches to the topics step. The picker has already
            // asked the view model for that edition's topics.
            NotificationsEditorialPicker(mainViewModel) {
                editorial.value = it
                topicsVisible.value = true
            }
        } else {
            // With a null slug, the switches still change on screen but nothing is sent to the
            // view model.
            NotificationsTopicsPicker(allTopics, mainViewModel, editorial.value?.slug)
        }

    }

    // Registers the same two-step back behaviour with the view model, for back events routed
    // through it instead of BackHandler. The cleanup object is this effect's dispose result, so it
    // runs when the screen leaves composition.
    DisposableEffect(Unit) {
        // Back first leaves the topics list, then leaves the screen
        mainViewModel.setBackHandler {
            if (topicsVisible.value) {
                topicsVisible.value = false
            } else {
                navController.popBackStack()
            }
        }
        UserSettingsNotificationsBackHandlerCleanup(mainViewModel)
    }

}

// Editions of the notification settings; picking one loads its topics
@Composable
private fun NotificationsEditorialPicker(mainViewModel: MainViewModel, onCheck: (Editorial) -> Unit) {
    val editorials = mainViewModel.allEditorials.observeAsState()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
    ) {
        // The item count comes from the observed list, and is 0 while the editions are null, so
        // nothing is drawn until they load.
        items(editorials.value?.size ?: 0) { idx ->
            val editorial: Editorial? = editorials.value?.get(idx)
            if (editorial != null) {
                Box(
                    modifier =
                        Modifier.clickable {
                            // The topic load is requested before onCheck switches the step, so the
                            // topic picker observes a load that has already started.
                            mainViewModel.getAllTopics(editorial.slug)
                            onCheck(editorial)
                        },
                ) {
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A blank icon skips both the image and its spacer, so the name starts at
                        // the row's edge.
                        if (!editorial.icon.isBlank()) {
                            // Icons are decoded as SVG at their original size and then drawn at a
                            // height of 24dp.
                            Image(
                                painter =
                                    rememberAsyncImagePainter(
                                        ImageRequest
                                            .Builder(LocalContext.current)
                                            .decoderFactory(SvgDecoder.Factory())
                                            .data(editorial.icon)
                                            .size(Size.ORIGINAL)
                                            .build(),
                                    ),
                                contentDescription = null,
                                modifier =
                                    Modifier
                                        .height(24.dp),
                            )
                            Spacer(
                                modifier =
                                    Modifier
                                        .size(12.dp),
                            )
                        }
                        Text(text = editorial.shortName)
                        // The weighted spacer takes the free width and pushes the chevron to the
                        // right end.
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(
                            imageVector = Icons.Default.ChevronRight,
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .size(24.dp),
                        )
                    }
                }
            }
        }
    }
}

// Push topics of one edition, with a row that switches all of them
@Composable
private fun NotificationsTopicsPicker(topics: State<List<Topic>?>, mainViewModel: MainViewModel, editorialSlug: String?) {
    // The selection starts empty each time the picker enters composition and is filled by the
    // collector from the observed topic list.
    val selectedTopics = remember { mutableStateOf<Set<Topic>>(emptySet()) }
    // Keyed on the State object, so the collector restarts only if a different State is passed.
    // Changes to the list itself arrive through snapshotFlow.
    LaunchedEffect(topics) {
        snapshotFlow { topics.value }.collect(TopicsSelectionCollector(selectedTopics))
    }
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp)
    ) {
        items(topics.value?.size ?: 0) { index ->
            val topic = topics.value?.get(index)
            // The first item is preceded by a row that toggles all topics at once
            if (index == 0) {
                // This row is drawn inside item 0, so an empty or still-loading topic list shows
                // no toggle-all row.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = (6).dp),
                ) {
                    Text(
                        text = stringResource(
                            if (selectedTopics.value.isEmpty()) R.string.activate_all else R.string.deactivate_all
                        )
                    )
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    // Any selection counts as on. Flipping the switch clears everything if
                    // anything is selected, and otherwise selects every topic. Example: with 2 of
                    // 5 selected, the switch shows on and a tap clears all 5; another tap selects
                    // all 5.
                    Switch(
                        checked = selectedTopics.value.isNotEmpty(),
                        onCheckedChange = {
                            val newTopics: Collection<Topic> =
                                if (selectedTopics.value.isNotEmpty()) {
                                    emptySet()
                                } else {
                                    topics.value ?: emptySet()
                                }
                            selectedTopics.value =
                                newTopics.toHashSet()
                            if (editorialSlug != null) {
                                // The full new selection is sent, not a change list, together with
                                // the edition slug.
                                mainViewModel.setTopics(
                                    newTopics.toList(),
                                    editorialSlug
                                )
                            }
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = (LocalCustomColorsScheme.current).orangeColor,
                            checkedTrackColor = (LocalCustomColorsScheme.current).orangeColor,
                            uncheckedThumbColor = Color.LightGray,
                            uncheckedTrackColor = Color.LightGray,
                        ),
                    )
                }
                Divider()
            }
            if (topic != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = (6).dp),
                ) {
                    Text(
                        topic.name
                    )
                    Spacer(
                        modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = selectedTopics.value.find {
                            topic.id == it.id
                        } != null,
                        onCheckedChange = {
                            val selectedSet =
                                selectedTopics.value.toMutableSet()
                            if (selectedTopics.value.find { topic.id == it.id } != null) {
                                selectedSet.remove(topic)
                            } else {
                                selectedSet.add(topic)
                            }
                            selectedTopics.value =
                                selectedSet
                            if (editorialSlug != null) {
                                // Every single toggle also sends the whole current selection for
                                // the edition.
                                mainViewModel.setTopics(
                                    selectedSet.toList(),
                                    editorialSlug
                                )
                            }
                        },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = (LocalCustomColorsScheme.current).orangeColor,
                            checkedTrackColor = (LocalCustomColorsScheme.current).orangeColor,
                            uncheckedThumbColor = Color.LightGray,
                            uncheckedTrackColor = Color.LightGray,
                        ),
                    )
                }
                Divider()
            }
        }
    }
}

/**
 * Theme picker drawn as three switches that act as radio buttons over light, dark and system.
 */
@Composable
fun DisplayThemeSettings(navController: NavHostController,
                         mainViewModel: MainViewModel
) {
    val themePreference by mainViewModel.theme.observeAsState()
    val themes = listOf(Theme.LIGHT, Theme.DARK, Theme.SYSTEM)
    // Starts at 2, the system entry, until the stored theme is observed.
    val selectedItemIndex = remember { mutableStateOf(2) }
    // The selected index follows the stored theme
    LaunchedEffect(themePreference) {
        // Any value other than LIGHT or DARK, including null, selects the system entry.
        selectedItemIndex.value =
            when (themePreference) {
                "LIGHT" -> 0
                "DARK" -> 1
                else -> 2
            }
    }
    BackHandler(true) {
        navController.popBackStack()
    }
    Column(modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.size(24.dp))
        Text(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(id = R.string.display_settings),
            style = MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            modifier = Modifier.padding(horizontal = 12.dp),
            text = stringResource(id = R.string.display_settings_desc),
            style = MaterialTheme.typography.caption
        )
        Spacer(modifier = Modifier.size(24.dp))
        Text(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .align(Alignment.CenterHorizontally),
            text = stringResource(id = R.string.theme),
            style = MaterialTheme.typography.h4,
            fontWeight = FontWeight.SemiBold,
            fontFamily = notosans,
        )
        Spacer(modifier = Modifier.size(24.dp))
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
        ) {
            items(themes.size) { idx ->
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = themes[idx].themeModeName)
                    Spacer(modifier = Modifier.weight(1f))
                    // Turning off the current theme changes nothing, because the index stays the
                    // same, so one switch always stays on. Turning another switch on selects it
                    // and stores that theme through the view model.
                    Switch(
                        checked = selectedItemIndex.value == idx,
                        onCheckedChange = {
                            if (selectedItemIndex.value != idx) {
                                selectedItemIndex.value = idx
                                mainViewModel.setThemeInApp(themes[idx])
                            }
                        },
                        colors =
                            SwitchDefaults.colors(
                                checkedThumbColor = LocalCustomColorsScheme.current.orangeColor,
                                uncheckedThumbColor = Color.LightGray,
                                checkedTrackColor = LocalCustomColorsScheme.current.orangeColor,
                                uncheckedTrackColor = Color.LightGray,
                            ),
                    )
                }
            }
        }
    }
}

/**
 * Shows the page whose URL the other settings rows wrote into the view model. It adds a dark
 * style, a script bridge named mobile and, for mobile API URLs, a bearer header. It leaves
 * checkout pages through a collector once access changes.
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
@Composable
fun WebSettings(navController: NavHostController, mainViewModel: MainViewModel) {
    // The page stays faded until it has finished loading
    val isReady = remember { mutableStateOf(false) }
    // Shared with the WebView clients, which receive it. While true, a spinner is drawn over the
    // page.
    val isLoadingWeb = remember { mutableStateOf(true) }
    val isLoadingWebAction by isLoadingWeb
    // Passed to the WebView client together with lastLoadedUrl. This screen only writes
    // lastLoadedUrl, just before the first load.
    val hasRetriedWithWebFallback = remember { mutableStateOf(false) }
    val lastLoadedUrl = remember { mutableStateOf("") }
    val hasUserAccess = mainViewModel.hasAccess.observeAsState()
    val hasAccount = mainViewModel.hasAccount.observeAsState()
    val bearerToken by mainViewModel.bearerToken.observeAsState()
    // A separate launcher for sign-in requests that arrive from page scripts through the bridge.
    val signInLauncher = rememberLauncherForActivityResult(PianoIdAuthResultContract()) { _ ->
        // The result reaches the view model through the sign-in client's listener
    }

    val userPath by mainViewModel.settingsPath.observeAsState()
    // Keeps the last non-empty path for when the settings path is cleared
    val preservedPath = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(userPath) {
        if (!userPath.isNullOrEmpty()) {
            preservedPath.value = userPath
        }
    }

    // Falls back to the preserved path only when the current path is null. An empty path draws no
    // page at all.
    val currentUrl = userPath ?: preservedPath.value

    val theme by mainViewModel.theme.observeAsState()
    val isDark: Boolean = retrieveThemeValue(themeName = theme)
    // Darkens the page for the dark theme
    val javascript = if (isDark) {
        "(function(){var s=document.createElement('style');" +
            "s.textContent='html,body{background-color:#000000 !important;color:#E5E5E5 !important;}';" +
            "(document.head||document.documentElement).appendChild(s);})()"
    } else {
        ""
    }

    // MaterialTheme must be read during composition, not inside the factory lambda. The WebView
    // gets the theme background so its area matches the screen before the page draws.
    val bgColour = MaterialTheme.colors.background.toArgb()

    if (!currentUrl.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // The factory runs once per WebView, so keying on the URL builds a new WebView with
            // new clients whenever the path changes. A theme change alone does not reach an
            // existing WebView.
            key(currentUrl) {
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            setBackgroundColor(bgColour)
                            settings.apply {
                                // JavaScript is needed for the injected dark style and the mobile
                                // bridge. DOM storage is enabled for pages that keep state in it.
                                javaScriptEnabled = true

                                domStorageEnabled = true

                                cacheMode = WebSettings.LOAD_DEFAULT

                                builtInZoomControls = false
                                displayZoomControls = false

                                // Apply dark mode based on the theme
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    // This setting exists only on API 33 and later. Older versions
                                    // rely on the injected style alone.
                                    isAlgorithmicDarkeningAllowed = isDark
                                }
                            }

                            // Exposes two actions to page scripts under the name mobile: go back
                            // and sign in. Each is posted to the view's thread because WebView
                            // calls bridge methods on a background thread, while navigation and
                            // launching must run on the main thread.
                            addJavascriptInterface(
                                JS_INTERFACE(
                                    context,
                                    { post { navController.popBackStack() } },
                                    { post { launchSignIn(signInLauncher, mainViewModel, context, hasAccount) } },
                                    null
                                ),
                                "mobile"
                            )
                            // The client receives the dark-mode script, both loading flags, the
                            // retry flag, the last URL and the URL this WebView was built for.
                            webViewClient = UserSettingsWebViewClient(
                                javascript,
                                isReady,
                                isLoadingWeb,
                                currentUrl,
                                mainViewModel,
                                hasRetriedWithWebFallback,
                                lastLoadedUrl
                            )
                            webChromeClient = UserSettingsWebChromeClient(isLoadingWeb)

                            // Recorded just before the first load of this WebView.
                            lastLoadedUrl.value = currentUrl
                            // Only same-host mobile API URLs get headers. An empty map selects the
                            // plain loadUrl overload.
                            val headers = getWebViewHeadersForUrl(currentUrl, bearerToken)
                            if (headers.isEmpty()) {
                                loadUrl(currentUrl)
                            } else {
                                loadUrl(currentUrl, headers)
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .fade(!isReady.value)
                        .padding(horizontal = 2.dp)
                )
            }

            // Drawn above the WebView with a z index of 2 while loading is flagged.
            if (isLoadingWebAction) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .zIndex(2F),
                    color = LocalCustomColorsScheme.current.orangeColor
                )
            }
        }
    }

    // Leave a checkout page once access has been granted
    LaunchedEffect(hasUserAccess, currentUrl) {
        // drop(1) skips the value present when the effect starts, so only a later change in
        // access, such as one after a purchase, reaches the collector; null values are ignored.
        // The effect restarts with a new baseline whenever the URL changes.
        snapshotFlow { hasUserAccess.value }
            .drop(1)
            .filterNotNull()
            .collect(UserSettingsFlowCollector(currentUrl, navController))
    }

    // Reset the settings path when leaving the screen
    DisposableEffect(Unit) {
        UserSettingsDisposeEffect(mainViewModel)
    }
}

/**
 * Returns the Authorization header only for the mobile API on the backend host. Every other case
 * gives an empty map, so the token is never sent elsewhere.
 */
internal fun getWebViewHeadersForUrl(url: String, bearerToken: String?): Map<String, String> {
    if (bearerToken.isNullOrBlank()) return emptyMap()
    // An unparseable URL, a missing host or a missing path each gives no headers.
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return emptyMap()
    val host = uri.host?.lowercase() ?: return emptyMap()
    // The host is compared case-insensitively with the host of BASE_URL.
    if (host != Uri.parse(HiltModuleNetwork.BASE_URL).host?.lowercase()) return emptyMap()
    val path = uri.path ?: return emptyMap()

    // Mobile app endpoints on the backend host get the Bearer token.
    val isMobileApi = path.startsWith("/api/v1/mobile/")
    // Example: a same-host path starting with /api/v1/mobile/ gives one header of Bearer followed
    // by the token. A same-host path starting with /account gives none.
    return if (isMobileApi) {
        mapOf("Authorization" to "Bearer $bearerToken")
    } else {
        emptyMap()
    }
}

/**
 * Returns null unless the URL is a same-host mobile pages endpoint with a non-empty page slug.
 * Otherwise it rebuilds the URL on the public web host for the edition.
 */
internal fun getInAppWebFallbackUrl(url: String): String? {
    // Maps mobile backend page endpoints to the matching public web page.
    val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return null
    val host = uri.host?.lowercase() ?: return null
    if (host != Uri.parse(HiltModuleNetwork.BASE_URL).host?.lowercase()) return null

    val path = uri.path ?: return null

    if (!path.startsWith("/api/v1/mobile/pages/")) return null

    // Example: the path /api/v1/mobile/pages/about-us/ gives the slug about-us. Only outer slashes
    // are trimmed, so a nested slug such as a/b is kept.
    val slug = path.removePrefix("/api/v1/mobile/pages/").trim('/')
    if (slug.isEmpty()) return null

    val editorialSlugParam = uri.getQueryParameter("editorialSlug")?.trim()?.lowercase().orEmpty()
    // The editorial slug is trimmed and lowercased and becomes a subdomain; a value of SE becomes
    // se. A missing or blank slug uses the plain www host.
    val audienceHost = if (editorialSlugParam.isBlank()) "www.newsapp.example" else "www.$editorialSlugParam.newsapp.example"

    // Every other parameter is carried over, with each repeated value as its own encoded pair.
    // Example: lang=en&x=1&x=2 gives ?lang=en&x=1&x=2; with no other parameters, no ? is added.
    val otherQueryParameterNames = uri.queryParameterNames.filterNot { it == "editorialSlug" }
    val query = otherQueryParameterNames
        .flatMap { name ->
            uri.getQueryParameters(name).map { value ->
                "${Uri.encode(name)}=${Uri.encode(value)}"
            }
        }
        .joinToString("&")
        .takeIf { it.isNotBlank() }
        ?.let { "?$it" }
        .orEmpty()

    return "https://$audienceHost/$slug$query"
}

/**
 * Footer showing the app version and the device id in small secondary text.
 */
@Composable
private fun AppInfo(model: MainViewModel) {
    // The device id is read during composition. If the view model's property is not yet
    // initialized, the exception is caught and N/A is shown.
    val deviceId = try {
        model.deviceId
    } catch (e: UninitializedPropertyAccessException) {
        "N/A"
    }
    Spacer(Modifier.size(12.dp))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
           "Application Version: 5.4.3",
            color = MaterialTheme.colors.secondary,
            style = MaterialTheme.typography.caption,
            fontFamily = notosans_extraLight
        )
        Spacer(Modifier.size(4.dp))
        Text(
            "Device ID: $deviceId",
            color = MaterialTheme.colors.secondary,
            style = MaterialTheme.typography.caption,
            fontFamily = notosans_extraLight
        )
    }
    Spacer(Modifier.size(12.dp))
}

/**
 * Connects to Play Billing, queries subscription purchases, reports whether any exist and passes
 * each purchase token to the view model to restore. The work is asynchronous, and results arrive
 * on billing callbacks after this function returns.
 */
private fun restorePurchases(context: Context, mainViewModel: MainViewModel) {
    try {
        // Uses the application context so the billing client does not hold the screen's Activity.
        val appContext = context.applicationContext
        // The builder needs a purchases listener. This one ignores updates, because only
        // already-owned purchases are read here.
        val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
            // no-op
        }
        val billingClient = BillingClient.newBuilder(appContext)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Only response code 0 goes on to the query. Any other setup result ends here
                    // without changing the purchase state.
                    if (billingResult.responseCode == 0) {
                        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                        // An empty list sets hasPurchases to false, which is the value that lets
                        // the Settings subscription row open the in-app library.
                        billingClient.queryPurchasesAsync(queryPurchasesParams) { result, purchases ->
                            mainViewModel.setHasPurchases(purchases.isNotEmpty())
                            for (purchase in purchases) {
                                val token = purchase.purchaseToken
                                mainViewModel.restorePurchase(token)
                            }
                            // The connection is closed after the query, since this client is used
                            // for one query only.
                            billingClient.endConnection()
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // No-op.
                }
            }
        )
    } catch (ex: Exception) {
        // Exceptions from building the client or starting the connection are logged with the
        // billing initialization tag and do not reach the screen.
        mainViewModel.logError(ex, "billing_client_initialization_error", listOf("UserSettings", "restorePurchases"))
    }
}
