/*
 * Shows one article screen: a spinner until the view model has an article, then a scrolling column
 * with the featured image, the HTML body in a WebView, comments and "read next" recommendations.
 * The article body page talks back through custom-scheme links that ArticleDetailsWebViewClient
 * intercepts for save toggles and comment taps. Saved state goes back into the page by
 * evaluateJavascript, triggered by a version counter. Piano Composer page views can raise paywall
 * templates, which ShowEventDialog shows in a second WebView, and a Cxense view loads the
 * recommendations. Scrolling to comments waits until the WebView is ready and both layout offsets
 * are measured, then runs once per distinct request.
 */
package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.google.firebase.analytics.FirebaseAnalytics
import com.jakewharton.processphoenix.ProcessPhoenix
import com.velmelor.app.R
import com.velmelor.app.fade
import com.velmelor.app.prepareHtmlData
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.retrieveThemeValue
import com.velmelor.app.viewmodel.MainViewModel
import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.MeterListener
import io.piano.android.composer.listeners.NonSiteListener
import io.piano.android.composer.listeners.ShowFormListener
import io.piano.android.composer.listeners.ShowLoginListener
import io.piano.android.composer.listeners.ShowTemplateListener
import io.piano.android.composer.listeners.UserSegmentListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.PageViewEvent
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.cxense.model.WidgetItem
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import kotlin.math.roundToInt
import kotlin.text.Regex
import kotlin.text.contains
import kotlinx.coroutines.launch
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velmelor.app.data.model.Type
import io.piano.android.cxense.CxenseSdk
import io.piano.android.id.models.PianoIdToken
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Root article screen; it reads article, token, access and config LiveData from the view model and
 * keeps all per-screen UI state in remembered holders, so state survives recomposition but resets
 * when the screen leaves composition.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ArticleDetails(
    navController: NavHostController,
    mainViewModel: MainViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    scrollToComments: Boolean = false
) {
    val context = LocalContext.current
    // Latest Composer template event; a non-null event with a URL opens ShowEventDialog below, and
    // it is cleared by the dialog's close callback, by sign-out, or when access becomes true.
    val showEvent = remember { mutableStateOf<Event<ShowTemplate>?>(null) }
    val coroutineScope = rememberCoroutineScope()
    // Filled asynchronously by the Cxense widget callback in sendViewToCXense; while null the
    // Recommended section draws nothing.
    val recommendationData = remember { mutableStateOf<List<WidgetItem>?>(null) }
    val articleLiveData = mainViewModel.article.observeAsState()
    val mcLiveData = mainViewModel.pianoToken.observeAsState()
    val hasAccessData = mainViewModel.hasAccess.observeAsState()
    val piConfigData = mainViewModel.pianoConfig.observeAsState()
    // Plain holder rather than Compose state, so changing the key never recomposes; it records the
    // article id for which a Cxense view was last sent, with 0 meaning none yet.
    val cxenseEventKeyHolder = remember { CxenseEventKeyHolder()}
    val scrollState = rememberScrollState()
    // Driven by WebViewComponent's ready callback: false when the page starts loading, true one
    // second after it finishes; it gates comments, recommendations and the comments scroll.
    val articleReady = remember { mutableStateOf(false) }
    val articleSaved = remember { mutableStateOf(false) }
    // Bumped on every saved-state change so WebViewComponent re-pushes the state to the page even
    // when the boolean itself is unchanged.
    val articleSaveStateVersion = remember { mutableStateOf(0) }
    // True while a save or remove call is pending; further toggle taps from the page are ignored
    // until the callback settles.
    val saveOperationInProgress = remember { mutableStateOf(false) }
    // Measured top offsets of the comments section and of the scrolling column; the scroll target
    // is their difference, and both stay null until layout reports them.
    val commentsSectionTop = remember { mutableStateOf<Int?>(null) }
    val scrollableColumnTop = remember { mutableStateOf<Int?>(null) }
    // Incremented on every in-page comments tap, so each tap gives the scroll effect a new key and
    // a new scroll hash.
    val articleCommentsScrollRequest = remember { mutableStateOf(0) }
    // Keeps the running scroll coroutine so a newer request or disposal can cancel it.
    val scrollToCommentsJob = remember { ScrollJobHolder() }
    // Last scroll hash acted on; it stops the scroll effect from scrolling again when only
    // measured positions change.
    val scrollToCommentsAttemptedForHash = remember { mutableStateOf<Int?>(null) }
    // System back always pops the navigation stack for this screen.
    BackHandler {
        navController.popBackStack()
    }
    if(articleLiveData.value == null){
        Box(modifier = Modifier.fillMaxSize()){
            CircularProgressIndicator(
                color = LocalCustomColorsScheme.current.orangeColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }else{
        // Premium means any article type whose slug equals "premium", ignoring case.
        val isPremium =
            articleLiveData.value!!.types?.find { type -> type.slug.equals("premium", true) } != null
        val isLoggedIn = mcLiveData.value != null
        // Non-premium articles are always accessible; premium ones need hasAccess true or the
        // article's own hasSubscription flag. Example: premium, hasAccess null, hasSubscription
        // false gives false.
        val hasArticleAccess = !isPremium || hasAccessData.value == true || articleLiveData.value?.hasSubscription == true
        // Full access also requires a token, so a signed-out reader of a free article is not full
        // access.
        val isFullAccess = isLoggedIn && hasArticleAccess

        // Keyed on id and savedByUser, so a new article or a server-side change overrides any
        // local saved value; the version bump makes the page button follow.
        LaunchedEffect(articleLiveData.value?.id, articleLiveData.value?.savedByUser) {
            articleSaved.value = articleLiveData.value?.savedByUser ?: false
            articleSaveStateVersion.value = articleSaveStateVersion.value + 1
        }

        // The top offset is written only when it differs, because every write re-keys the scroll
        // effect below.
        Column(
            modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .onGloballyPositioned { coordinates ->
                val top = coordinates.boundsInParent().top.roundToInt()
                if (scrollableColumnTop.value != top) {
                    scrollableColumnTop.value = top
                }
            }
        ) {
            // The image header is skipped for the "sponsored_elementor" type; this match is exact
            // and case-sensitive, unlike the premium check.
            if (articleLiveData.value?.types?.find { type -> type.slug == "sponsored_elementor" } == null) {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    AsyncImage(
                        model = articleLiveData.value!!.featuredImage,
                        contentDescription = "",
                        modifier = Modifier.fillMaxWidth(),
                        contentScale = ContentScale.FillWidth
                    )
                    // Premium articles get a "for members" badge overlaid at the image's
                    // bottom-end corner.
                    if(isPremium){
                        Box(
                            modifier= Modifier
                                .align(Alignment.BottomEnd)
                                .background(LocalCustomColorsScheme.current.backgroundMembersField)
                        ) {
                            Text(
                                text = stringResource(R.string.for_members),
                                style = MaterialTheme.typography.overline.copy(color = LocalCustomColorsScheme.current.textColor),
                                modifier = Modifier
                                    .padding(horizontal = 24.dp, vertical = 4.dp)
                            )
                        }
                    }
                }
            }
            Column(
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Passed to the page as the comments-tap handler; the changed counter re-runs the
                // scroll effect.
                val scrollCommentsTap = { articleCommentsScrollRequest.value += 1 }
                // The page HTML is built from the body plus flags: signed in with subscription,
                // saved state, comments enabled, comment count (0 when null) and full access, and
                // it is loaded under a fixed base URL.
                WebViewComponent(
                    mainViewModel.consentString,
                    prepareHtmlData(
                        articleLiveData.value!!.appBody,
                        mcLiveData.value != null && articleLiveData.value!!.hasSubscription,
                        articleSaved.value,
                        articleLiveData.value!!.commentsEnabled == true,
                        articleLiveData.value!!.commentsCount ?: 0,
                        isFullAccess
                    ),
                    "https://www.newsdesk.example",
                    firebaseAnalytics,
                    mainViewModel,
                    articleSaved.value,
                    articleSaveStateVersion.value,
                    { shouldSave ->
                        if (saveOperationInProgress.value) return@WebViewComponent
                        // Marked busy before the call; onSaveSettled clears it whatever the
                        // outcome.
                        saveOperationInProgress.value = true
                        val articleId = articleLiveData.value!!.id.toString()
                        // On success the requested state is adopted and the version bumped so the
                        // page button updates; on failure the previous state stays.
                        val onSaveSettled = { saveSucceeded: Boolean ->
                            saveOperationInProgress.value = false
                            if (saveSucceeded) {
                                articleSaved.value = shouldSave
                                articleSaveStateVersion.value += 1
                            }
                        }
                        // The page's requested next state picks between saving and removing the
                        // article.
                        if (shouldSave) {
                            mainViewModel.saveArticle(articleId, onSaveSettled)
                        } else {
                            mainViewModel.removeSavedArticle(articleId, onSaveSettled)
                        }
                    },
                    scrollCommentsTap,
                    {
                        // Mirrors the WebView's readiness into this screen so dependent sections
                        // appear or hide with it.
                        articleReady.value = it
                    }
                )
                // Comments and recommendations compose only after the article page is ready, so
                // until then the comments top stays null and the scroll effect waits.
                if(articleReady.value){
                    Spacer(modifier = Modifier.size(12.dp))
                    // Comments need a slug; with a null slug they are skipped but recommendations
                    // still show.
                    articleLiveData.value?.slug?.let {
                        val articleCommentsCount = articleLiveData.value?.commentsCount ?: 0
                        // Comments gets both the on-open scroll flag and the tap counter and
                        // reports its top through the callback, which stores it only on change.
                        Comments(
                            mainViewModel,
                            it,
                            isFullAccess,
                            isPremium,
                            articleCommentsCount,
                            scrollToCommentsOnLoad = scrollToComments,
                            articleCommentsScrollRequest = articleCommentsScrollRequest.value,
                            onCommentsSectionPositioned = { top ->
                                if (commentsSectionTop.value != top) {
                                    commentsSectionTop.value = top
                                }
                            }
                        ) { landingPath ->
                        mainViewModel.setSettingsPath(landingPath)
                        // Opening a comments landing path stores it in the view model and then
                        // navigates to the web screen.
                        navController.navigate(
                            BottomNavScreen.Web.route
                        )
                        }
                    }
                    Spacer(modifier = Modifier.size(12.dp))
                    // Renders nothing until the Cxense callback has filled the list.
                    Recommended(recommendationData.value)
                }
                Spacer(modifier = Modifier.size(12.dp))
            }
        }
    }
    // Piano ID sign-in launcher used by the login listener and the dialog; its result is ignored
    // here.
    val signInLauncher = rememberLauncherForActivityResult(
        PianoIdAuthResultContract()
    ) { _ ->
        // no-op
    }
    // Listeners handed to Composer.init: login starts sign-in, a template event opens the dialog,
    // the segment, meter and non-site callbacks only print, and the form callback does nothing.
    val listeners = arrayOf(
        ShowFormListener {

        },
        ShowLoginListener {
            // Launches the default Piano ID sign-in flow when Composer asks for a login.
            signInLauncher.launch(PianoId.getInstance().signIn())
        },
        ShowTemplateListener { event ->
            showEvent.value = event
        },
        UserSegmentListener { (_, _, userSegment) -> println("UserSegmentListener $userSegment")},
        MeterListener { (_, _, meter) -> println("MeterListener $meter")},
        NonSiteListener { _ -> println("NonSiteListener")}
    ).toList()
    // Keyed on the State objects themselves, which stay the same across recompositions, so the
    // effect starts once; snapshotFlow then emits whenever the article or config value changes.
    LaunchedEffect(
        key1=articleLiveData,
        key2=piConfigData
    ){
        // Each emission inits Composer, sends a page view, and sends a Cxense view only for a
        // newly seen article id.
        snapshotFlow { Pair(articleLiveData.value, piConfigData.value) }.collect {
            // Nothing is sent until an article is loaded.
            if (it.first == null) return@collect
            // The previously recorded id is read before any sending so it can be compared with
            // this emission's article.
            val localKey = cxenseEventKeyHolder.key
            // Composer init and the page view both require a Piano aid; without one only the
            // Cxense part runs.
            mainViewModel.pianoAid?.let { aid -> Composer.init(context, aid, Composer.Endpoint.PRODUCTION, listeners) }
            // With a non-empty access token the user is "registered" and user_id is the raw token;
            // otherwise user_id is a name-based UUID tagged non-registered.
            if (mainViewModel.pianoAid != null) Composer.sendEvent(PageViewEvent(
                templates = null,
                contentCreated = it.first?.createdAt?.time,
                contentSection = it.first?.contentSection,
                contentAuthor = it.first?.signature?.name,
                contentKeywords = it.first?.pianoTags,
                customVariables = if (mcLiveData.value?.accessToken.isNullOrEmpty()) mapOf(
                    "user_status" to "non-registered",
                    "user_id" to "non-registered=${uuidFromString(mcLiveData.value?.accessToken ?: "")}"
                ) else mapOf(
                    "user_id" to mcLiveData.value?.accessToken!!,
                    "user_status" to "registered"
                )
            ))
            // An article without an id stops here, so no Cxense view is sent.
            val eventArticleId = it.first?.id ?: return@collect
            // A view is sent the first time (key 0) or when the id changes. Example: article 42
            // arrives with key 0, so key becomes 42 and it sends; a later config-only emission for
            // 42 sends nothing.
            val shouldSendView = if (localKey == 0L) {
                cxenseEventKeyHolder.key = eventArticleId
                true
            } else if (localKey != eventArticleId) {
                cxenseEventKeyHolder.key = eventArticleId
                true
            } else false
            if (shouldSendView) {
                // Sets the Cxense user, then loads recommendations into recommendationData when
                // widget id and page URL exist.
                sendViewToCXense(
                    it.first?.types,
                    mcLiveData,
                    recommendationData,
                    it.second?.androidWidgetId,
                    it.first?.webUrl
                )
            }
        }
    }
    // The dialog exists only while the current event carries a URL.
    showEvent.value?.eventData?.url?.let { articleWebViewUrl ->
        ShowEventDialog(
            showEvent.value?.eventData,
            articleWebViewUrl,
            articleLiveData.value?.webUrl,
            navController,
            mainViewModel,
            {
                // The sign-in callback opens Piano ID's "login" widget; if launching throws, the
                // error is logged and the app process is restarted.
                try {
                    val pianoId = PianoId.getInstance()
                    signInLauncher.launch(
                        pianoId
                            .signIn()
                            .widget("login")
                    )
                }catch (e: Exception){
                    mainViewModel.logError(
                        error = e,
                        event = "piano_signin_launch_error",
                        context = listOf("ArticleDetails", "ShowEventDialog")
                    )
                    ProcessPhoenix.triggerRebirth(context)
                }
            },
            {
                // Clearing the event removes the dialog from composition.
                showEvent.value = null
            }
        )
    }
    // On leaving the screen, the pending scroll is cancelled, measured offsets are cleared and the
    // view model's scroll-to-comments flag is reset.
    DisposableEffect(Unit) {
        onDispose {
            scrollToCommentsJob.job?.cancel()
            scrollToCommentsJob.job = null
            commentsSectionTop.value = null
            scrollableColumnTop.value = null
            mainViewModel.setScrollToCommentsToKeepForArticle(null)
        }
    }
    // Signing out (token becomes null) hides any shown template.
    LaunchedEffect(key1 = mcLiveData){
        snapshotFlow { mcLiveData.value }.collect {
            if(it==null){
                showEvent.value = null
            }
        }
    }
    // Gaining access hides any shown template.
    LaunchedEffect(hasAccessData){
        snapshotFlow { hasAccessData.value }.collect {
            if(it==true){
                showEvent.value = null
            }
        }
    }
    // Logs a Firebase SELECT_ITEM with the article id on every non-null article emission.
    LaunchedEffect(key1 = articleLiveData){
        snapshotFlow { articleLiveData.value }.collect {
            if(it!=null) {
                val bundle = Bundle()
                bundle.putString("article_id", it.id.toString())
                firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
            }
        }
    }
    // Re-runs whenever readiness, either request source or either measured offset changes, so a
    // request made before layout is served once the offsets arrive.
    LaunchedEffect(
        articleReady.value,
        scrollToComments,
        articleCommentsScrollRequest.value,
        commentsSectionTop.value,
        scrollableColumnTop.value
    ) {
        val top = commentsSectionTop.value
        val columnTop = scrollableColumnTop.value
        // Tap requests map to 10_000 plus the counter and the on-open request to 1, so they never
        // collide. Example: the third tap gives 10_003; with neither request the hash is null.
        val scrollHash = when {
            articleCommentsScrollRequest.value > 0 ->
                10_000 + articleCommentsScrollRequest.value
            scrollToComments ->
                1
            else -> null
        }
        // Waits until both offsets have been measured.
        if (top == null || columnTop == null) return@LaunchedEffect
        if (!articleReady.value || scrollHash == null) return@LaunchedEffect
        // A hash already acted on is not scrolled again, so later layout shifts do not pull the
        // view back.
        if (scrollToCommentsAttemptedForHash.value == scrollHash) return@LaunchedEffect
        // Any older scroll is cancelled and the hash is recorded before launching, so a re-keyed
        // run sees it as done.
        scrollToCommentsJob.job?.cancel()
        scrollToCommentsAttemptedForHash.value = scrollHash
        // Runs in the composition scope rather than the effect's own, because the scroll itself
        // can change measured offsets, re-key this effect and would otherwise cancel the
        // animation.
        scrollToCommentsJob.job = coroutineScope.launch {
            scrollCommentsIntoView(
                scrollState = scrollState,
                commentsSectionTop = commentsSectionTop,
                scrollableColumnTop = scrollableColumnTop
            )
        }
    }
}
/**
 * Renders the Cxense recommendations as a tappable list under a "read next" heading.
 */
@Composable
fun Recommended(recommendations: List<WidgetItem>?){
    val uriHandler = LocalUriHandler.current
    // Null draws nothing; an empty list still draws the heading and divider.
    if(recommendations != null){
        Text(
            text = stringResource(R.string.read_next).uppercase(),
            modifier = Modifier
                .padding(horizontal = 12.dp),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.h6
        )
        Spacer(modifier = Modifier.size(12.dp))
        Divider()
        Spacer(modifier = Modifier.size(12.dp))
        // Each item opens its click URL through the platform URI handler, does nothing on tap when
        // that URL is null, and shows the "dominantthumbnail" property as its image.
        for(recommendation in recommendations) {
            Column(
                modifier = Modifier
                    .clickable(onClick = {
                        recommendation.clickUrl?.let { uriHandler.openUri(it) }
                    })
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
            ) {
                AsyncImage(
                    model = recommendation.properties["dominantthumbnail"],
                    contentDescription = null,
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Spacer(modifier = Modifier.size(12.dp))
                Text(
                    text = recommendation.title ?: "",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.h4
                )
            }
            Spacer(modifier = Modifier.size(12.dp))
            Divider()
            Spacer(modifier = Modifier.size(12.dp))
        }
    }
}
/**
 * Full-screen dialog that shows a Composer template page in a WebView, bridged to Kotlin through a
 * "mobile" JavaScript interface.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ShowEventDialog(
    showTemplate: ShowTemplate?,
    url: String,
    articleUrl: String?,
    navController: NavHostController,
    mainViewModel: MainViewModel,
    onSignin: () -> Unit,
    onClose: () -> Unit
){
    val context = LocalContext.current
    // Starts invisible and becomes opaque once the page finishes, which hides the blank WebView
    // while loading.
    val opacity = remember {
        mutableStateOf(0f)
    }
    val pianoToken = mainViewModel.pianoToken.observeAsState()
    // The access token cookie is set for the template URL on every composition, before the WebView
    // loads it.
    val cookie = "__utp="+pianoToken.value?.accessToken+"; path=/"
    CookieManager.getInstance().setCookie(
        url,
        cookie
    )
    // Dismissing calls onClose and also pops the back stack; tapping outside dismisses only when
    // the template allows a close button.
    Dialog(
        onDismissRequest = {
            onClose()
            navController.popBackStack()
        },
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = showTemplate?.showCloseButton ?: false,
            usePlatformDefaultWidth = false
        )
    ) {
        // The factory runs once per dialog, so the WebView and its bridge keep the callbacks
        // captured at creation.
        AndroidView(
            factory = { _ ->
                WebView(context).apply {
                    // Page scripts call this object as "mobile" to close the dialog, start sign-in
                    // or use the article URL.
                    addJavascriptInterface(
                        JS_INTERFACE(
                            context,
                            close = onClose,
                            signin = onSignin,
                            articleUrl = articleUrl
                        ),
                        "mobile"
                    )
                    this.webViewClient =
                        ShowEventDialogWebViewClient(
                            opacity
                        )
                    this.setPadding(0, 0, 0,0)
                    // Hardware layer rendering for the dialog WebView.
                    this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null)
                    this.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                    this.settings.javaScriptEnabled = true
                    this.settings.builtInZoomControls = false
                    this.settings.displayZoomControls = false
                    // Overview mode, wide viewport and initial scale 1 together fit the template
                    // page to the dialog width.
                    this.settings.loadWithOverviewMode = true
                    this.settings.useWideViewPort = true
                    this.setInitialScale(1)
                    this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
                    // Loads the template URL after the cookie and client are in place.
                    this.loadUrl(url)
                }
            },
            modifier = Modifier
                .alpha(opacity.value)
                .fillMaxSize()
        )
    }
}
/**
 * Hosts the article HTML in a single remembered WebView, seeds consent cookies and a consent
 * script, and syncs the saved-button state into the page.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewComponent(
    consent: String,
    data: String,
    baseUrl: String?,
    firebaseAnalytics: FirebaseAnalytics,
    mainViewModel: MainViewModel,
    articleSaveState: Boolean,
    articleSaveStateVersion: Int,
    onArticleSaveToggle: (Boolean) -> Unit,
    onArticleCommentsTap: () -> Unit,
    webviewReady: (Boolean) -> Unit
){
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val dataLoaded = remember { mutableStateOf(false) }
    // Remembered so the effects below and the disposal call act on the same instance the
    // AndroidView shows.
    val webView = remember {
        WebView(context)
    }
    val theme = mainViewModel.theme.observeAsState()
    // The dark flag is read when the factory runs and captured into the WebView client there.
    val dark = retrieveThemeValue(theme.value)
    AndroidView(
        factory = { _ ->

            try {
                // Cookies, including third-party ones, are allowed; with a consent string and base
                // URL the consent is stored under two cookie names.
                CookieManager.getInstance().setAcceptCookie(true)
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
                if (consent.isNotEmpty()) {
                    val trimmedBaseUrl = baseUrl
                    if (!trimmedBaseUrl.isNullOrEmpty()) {
                        CookieManager.getInstance().setCookie(
                            trimmedBaseUrl,
                            "IABTCF_TCString=$consent; path=/"
                        )
                        CookieManager.getInstance().setCookie(
                            trimmedBaseUrl,
                            "euconsent-v2=$consent; path=/"
                        )
                    }
                }
            } catch (e: Exception) {
                // A cookie setup failure is only logged; the page still loads.
                mainViewModel.logError(
                    error = e,
                    event = "webview_cookie_init_error",
                    context = listOf("ArticleDetails", "WebViewComponent", "initCookies")
                )
            }
            webView.apply {
                // The client receives the theme, consent, scope, readiness hooks and page-action
                // callbacks it needs for injection and link handling.
                this.webViewClient = ArticleDetailsWebViewClient(
                    dark,
                    consent,
                    coroutineScope,
                    webviewReady,
                    dataLoaded,
                    onArticleSaveToggle,
                    onArticleCommentsTap,
                    mainViewModel
                )
                this.setPadding(0, 0, 0,0)
                this.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
                this.settings.builtInZoomControls = false
                this.settings.displayZoomControls = false
                this.settings.domStorageEnabled = true
                this.settings.useWideViewPort = true
                this.settings.loadsImagesAutomatically = true
                this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY)
                this.settings.javaScriptEnabled = true
                this.setInitialScale(1)
                // Inject consent into the page via the URL hash before it loads.
                var pre = data
                if (consent.isNotEmpty()) {
                    // An "attempted" event for the document_start stage is logged before the
                    // script is built.
                    firebaseAnalytics?.logEvent(
                        "webview_consent_injection_attempted",
                        Bundle().apply {
                            putString("screen_name", "article page")
                            putString("injection_stage", "document_start")
                            putString("os", "android")
                        }
                    )
                    // The consent is embedded in a single-quoted JavaScript literal; the script
                    // sets cmp_noscreen and adds cmpimport to the hash once, keeping an existing
                    // hash. Example: "#top" becomes "#top&cmpimport=" followed by the encoded
                    // string.
                    val preScript = """
                        <script>
                            try { window.cmp_noscreen = true; } catch(e) {}
                            try {
                                var cs = encodeURIComponent('$consent');
                                if (location.hash.indexOf('cmpimport=') === -1) {
                                    if (location.hash && location.hash.length > 1) {
                                        location.hash = location.hash + '&cmpimport=' + cs;
                                    } else {
                                        location.hash = 'cmpimport=' + cs;
                                    }
                                }
                            } catch(e) {}
                        </script>
                    """.trimIndent()
                    // The case-insensitive regex puts the script before every closing head tag, so
                    // it runs before the body; without a head tag it is prepended.
                    pre = if (pre.contains("</head>", ignoreCase = true)) {
                        pre.replace(Regex("(?i)</head>"), "$preScript</head>")
                    } else {
                        // Fallback: prepend script if no head tag found
                        preScript + pre
                    }
                }
                // The "succeeded" event is logged whenever consent is non-empty, after the HTML is
                // prepared.
                if (consent.isNotEmpty()) {
                    firebaseAnalytics?.logEvent(
                        "webview_consent_injection_succeeded",
                        Bundle().apply {
                            putString("screen_name", "article page")
                            putString("injection_stage", "document_start")
                            putString("os", "android")
                        }
                    )
                }
                // Loads the prepared HTML as a page under the base URL, so relative links and
                // cookies resolve against it.
                this.loadDataWithBaseURL(
                    baseUrl,
                    pre,
                    "text/html",
                    "utf-8",
                    null
                )
            }

        },
        modifier = Modifier
            .fillMaxWidth()
            .fade(!dataLoaded.value)
            .padding(horizontal = 2.dp)
    )
    // Pushes the saved state into the page's setArticleSaveButtonState after load and on every
    // state or version change; it waits for dataLoaded because the call targets the page's own
    // script.
    LaunchedEffect(dataLoaded.value, articleSaveStateVersion, articleSaveState) {
        if (!dataLoaded.value) return@LaunchedEffect
        val js = "window.setArticleSaveButtonState(${if (articleSaveState) "true" else "false"});"
        webView.evaluateJavascript(js, null)
    }
    // On first composition dataLoaded is false, so this runs its injection only when consent
    // changes after the page has loaded.
    LaunchedEffect(key1 = consent){
        if(consent.isNotEmpty()) {
            val trimmedBaseUrl = baseUrl
            // Post-load injection
            if (!trimmedBaseUrl.isNullOrEmpty() && dataLoaded.value) {
                try {
                    // Post-load attempt event, then cookies and the hash script, then a success
                    // event.
                    firebaseAnalytics?.logEvent(
                        "webview_consent_injection_attempted",
                        Bundle().apply {
                            putString("screen_name", "article page")
                            putString("injection_stage", "post_load")
                            putString("os", "android")
                        }
                    )
                    // Set cookies first
                    CookieManager.getInstance().setCookie(
                        trimmedBaseUrl,
                        "IABTCF_TCString=$consent; path=/"
                    )
                    // Both consent cookie names are refreshed so they match the new string.
                    CookieManager.getInstance().setCookie(
                        trimmedBaseUrl,
                        "euconsent-v2=$consent; path=/"
                    )
                    // Then pass the consent to the page via the URL hash
                    val js = """
                        javascript:(function(){
                            try { window.cmp_noscreen = true; } catch(e) {}
                            try {
                                var cs = encodeURIComponent('$consent');
                                if (location.hash.indexOf('cmpimport=') === -1) {
                                    if (location.hash && location.hash.length > 1) {
                                        location.hash = location.hash + '&cmpimport=' + cs;
                                    } else {
                                        location.hash = 'cmpimport=' + cs;
                                    }
                                }
                            } catch(e) {}
                        })()
                    """.trimIndent()
                    // Applies the same one-time hash update as the preloaded script, now in the
                    // live page.
                    webView.evaluateJavascript(js, null)
                    firebaseAnalytics?.logEvent(
                        "webview_consent_injection_succeeded",
                        Bundle().apply {
                            putString("screen_name", "article page")
                            putString("injection_stage", "post_load")
                            putString("os", "android")
                        }
                    )
                } catch (e: Exception) {
                    // Any exception logs a failed event and reports the error to the view model.
                    firebaseAnalytics?.logEvent(
                        "webview_consent_injection_failed",
                        Bundle().apply {
                            putString("screen_name", "article page")
                            putString("injection_stage", "post_load")
                            putString("os", "android")
                        }
                    )
                    mainViewModel.logError(
                        error = e,
                        event = "webview_cookie_set_error",
                        context = listOf("ArticleDetails", "WebViewComponent", "setCookie")
                    )
                }
            }
        }
    }
     // On leaving composition the WebView is paused and destroyed; it must not be used afterwards.
     DisposableEffect(Unit){
         onDispose {
             webView.onPause()
             webView.destroy()
         }
     }
}

/**
 * Mutable holder kept in remember so the job can change without recomposing.
 */
class ScrollJobHolder internal constructor() {
    var job: Job? = null
}

/**
 * Holds the last article id sent to Cxense; 0 is the "nothing sent yet" value.
 */
class CxenseEventKeyHolder internal constructor() {
    var key: Long = 0L
}

/**
 * Reveals the dialog WebView by setting opacity to 1 when any page finishes; it never sets it
 * back.
 */
class ShowEventDialogWebViewClient internal constructor(private val opacity: MutableState<Float>) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) { opacity.value = 1f }
}

/**
 * WebViewClient for the article body: styles the page after load, re-imports consent, reports
 * readiness and turns in-page links into app actions.
 */
class ArticleDetailsWebViewClient internal constructor(
    private val themeValue: Boolean,
    private val consent: String,
    private val scope: CoroutineScope,
    private val webviewReady: (Boolean) -> Unit,
    private val ready: MutableState<Boolean>,
    private val onArticleSaveToggle: (Boolean) -> Unit,
    private val onArticleCommentsTap: () -> Unit,
    private val mainViewModel: MainViewModel
) : WebViewClient() {

    /**
     * Order after load: theme CSS, then consent import, then readiness one second later.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // themeValue is interpolated as a true or false literal; when false the CSS stays empty
        // and an empty style element is still appended.
        val code = """
                            javascript:(function() {
                            var css = "";
                                if ($themeValue) {
                                    css = 'html, body, * { background-color: #000000; color: #E5E5E5 !important; }'; // Dark background, white-gray text
                            
                                    var darkModeCss = '.main-image-caption { color: #AEAEAE !important; } .article-tag { color: #7d7d7d !important; } .article-header-actions { border-top-color: #3A3A3A !important; background-color: transparent !important; } .article-header-actions__inner { background-color: transparent !important; } .article-header-action, .article-header-action span, .article-header-action svg, .article-header-action path { background-color: transparent !important; } .article-save-button { background-color: #141414 !important; border: 1px solid #5B5B5B !important; color: #E5E5E5 !important; -webkit-text-fill-color: #E5E5E5 !important; } .article-save-button[data-saved=\"true\"] { background-color: #2B1B10 !important; border-color: #B96421 !important; color: #FFB067 !important; -webkit-text-fill-color: #FFB067 !important; } .article-comments-button { background-color: #161616 !important; border: 1px solid #B96421 !important; color: #FF8A1E !important; -webkit-text-fill-color: #FF8A1E !important; }';
                                    css = css + darkModeCss;
                                    
                                     //hide partner logo
                                    var partnerLogo = '.partner-logo-image { display: none !important; }';
                                    css = css + partnerLogo;
                                }
                                
                                var head = document.head || document.getElementsByTagName('head')[0];
                                var style = document.createElement('style');
                                style.type = 'text/css';
                            
                                if (style.styleSheet) {
                                    style.styleSheet.cssText = css;
                                } else {
                                    style.appendChild(document.createTextNode(css));
                                }   
                                head.appendChild(style);
                            })()
                        """.trimIndent()

        // Runs the style injection in the loaded page.
        view?.evaluateJavascript(code, null)

        // Pass the stored consent string to the page's consent manager and suppress its screen
        if (consent.isNotEmpty()) {
            val importCode = """
                                javascript:(function(){
                                    try { window.cmp_noscreen = true; } catch(e) {}
                                    try {
                                        var cs = encodeURIComponent('$consent');
                                        if (location.hash.indexOf('cmpimport=') === -1) {
                                            if (location.hash && location.hash.length > 1) {
                                                location.hash = location.hash + '&cmpimport=' + cs;
                                            } else {
                                                location.hash = 'cmpimport=' + cs;
                                            }
                                        }
                                    } catch(e) {}
                                })()
                            """.trimIndent()
            // Runs the consent hash import in the loaded page.
            view?.evaluateJavascript(importCode, null)
        }

        // Readiness is reported 1000 ms after page finish, in the composition's scope, to both the
        // local flag and the screen callback.
        scope.launch {
            delay(1000)
            ready.value = true
            webviewReady(true)
        }
    }

    /**
     * A new page load resets readiness first, which hides comments and recommendations until the
     * next finish.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        ready.value = false
        webviewReady(false)
        super.onPageStarted(view, url, favicon)
    }

    /**
     * Every navigation is intercepted and returns true, so the WebView itself never navigates.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request gives a null URI, which falls through to setDataUri.
        val uri = request?.url

        // The scheme check ignores case and the host is lowercased with the root locale.
        if (uri?.scheme?.equals("thelocal", ignoreCase = true) == true) {
            when (uri.host?.lowercase(Locale.ROOT)) {
                "article-save-toggle" -> {
                    // Only the exact text "true" requests saving; any other or missing value
                    // requests removal.
                    val nextSavedState =
                        uri.getQueryParameter("nextSavedState") == "true"
                    onArticleSaveToggle(nextSavedState)
                    return true
                }

                "article-comments" -> {
                    onArticleCommentsTap()
                    return true
                }
            }
        }

        // Any other link, including unknown hosts on the custom scheme, is handed to the view
        // model.
        mainViewModel.setDataUri(uri)

        return true
    }
}

/**
 * Name-based UUID from the string's UTF-8 bytes; the same input always gives the same UUID.
 */
fun uuidFromString(value: String): String = UUID.nameUUIDFromBytes(value.toByteArray()).toString()

/** Tells the analytics SDK who reads the page, and loads the edition's recommendation widget for it. */
fun sendViewToCXense(
    types: List<Type>?,
    tokenState: State<PianoIdToken?>,
    recommendationsState: MutableState<List<WidgetItem>?>,
    widgetId: String?,
    pageUrl: String?
) {
    // The Cxense user id is set only for a non-empty access token.
    tokenState.value?.accessToken?.takeIf { it.isNotEmpty() }?.let { CxenseSdk.getInstance().setUserId(it) }
    // Without a widget id or page URL nothing is requested and the current recommendations stay.
    if (widgetId == null || pageUrl == null) return
    // Type slugs go in as a list, empty when types is null; the callback replaces the
    // recommendations state with the result.
    CxenseSdk.getInstance().loadWidgetRecommendations(widgetId, pageUrl, types.orEmpty().map { it.slug }) {
        recommendationsState.value = it
    }
}

/**
 * Scrolls the article column so the comments section's top reaches the column's top.
 */
suspend fun scrollCommentsIntoView(
    scrollState: ScrollState,
    commentsSectionTop: State<Int?>,
    scrollableColumnTop: State<Int?>
) {
    // Does nothing if the comments section has not been measured.
    val top = commentsSectionTop.value ?: return
    // Target is the comments top minus the column top, clamped at 0. Example: 1800 and 56 give
    // 1744; 30 and 56 give 0.
    scrollState.animateScrollTo((top - (scrollableColumnTop.value ?: 0)).coerceAtLeast(0))
}
