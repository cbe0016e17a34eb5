/*
 * Builds the account-settings WebView screen and the saved-articles list screen, plus the small
 * composables they use. WebSettings keeps loading, error and last-loaded URL in remembered Compose
 * state. The WebView's client callbacks write that state, which drives the spinner and the Retry
 * row above the page. A JavaScript bridge named "mobile" and shouldOverrideUrlLoading route
 * sign-in links to PianoId and foreign links to a Custom Tab. SavedArticlesScreen observes the
 * view model's saved-article LiveData, shows loading, error, list or empty content, and asks for
 * the next page when the list footer is composed.
 */
package com.velmelor.app.ui

import android.content.Context
import android.content.res.Configuration
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import com.velmelor.app.viewmodel.MainViewModel
import io.piano.android.id.PianoId

@Composable
fun WebSettings(navController: NavHostController, mainViewModel: MainViewModel) {
    var isErrorLoadingUserSettings by remember { mutableStateOf(false) }
    var urlToLoad by remember { mutableStateOf<String?>(null) }
    // Observed so the update block sees the current token on recomposition; the factory instead
    // reads bearerToken.value once, when the WebView is created.
    val bearerToken by mainViewModel.bearerToken.observeAsState()
    
    // Get current user for email pre-filling
    val currentUser by mainViewModel.currentUser.observeAsState()
    val mzId by mainViewModel.mzId.observeAsState()
    // Picks the page to show: the capture page carrying mzId when isErrorLoadingUserSettings is
    // true, otherwise urlToLoad, falling back to the account page while urlToLoad is null. mzId is
    // interpolated as is, so a null value appears as the text null in the query.
    val url = if (isErrorLoadingUserSettings) {
        "https://capture.mz-subs.com/capture.html?mzId=${mzId}&context=account"
    } else {
        urlToLoad ?: "https://account.news.example/account?source=app"
    }
    // Starts true so the spinner shows until the first page reports progress 100 or finishes;
    // Retry sets it back to true.
    var isLoading by remember { mutableStateOf(true) }
    // Non-null shows the message and the Retry button above the WebView; only main-frame failures
    // set it, and onPageFinished clears it unless that load failed.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Last URL handed to the WebView, so the same page is not loaded twice
    var lastUrl by remember { mutableStateOf("") }
    // WebView created by the factory below, so Retry can reload it
    val webViewHolder = remember { arrayOfNulls<WebView>(1) }
    val context = LocalContext.current
    // Read from the current configuration on each composition, but the factory bakes the value
    // into the injected script only when the WebView is created.
    val isDarkTheme = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background)) {
        if (isLoading) {
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.Start) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 3.dp)
            }
        }
        if (errorMessage != null) {
            Text(text = errorMessage ?: "Could not load account info.", color = MaterialTheme.colors.error, modifier = Modifier.padding(16.dp))
            // Clears the error and shows the spinner before reload(); the WebView callbacks then
            // set both again from the new load's outcome. If the factory has not run yet, the
            // holder is null and only the state changes.
            Button(onClick = {
                isLoading = true
                errorMessage = null
                webViewHolder[0]?.reload()
            }) { Text("Retry") }
        }
        // The factory builds, configures and first loads the WebView; update runs after it and on
        // later recompositions, and only loads when the target URL has really changed.
        AndroidView<WebView>(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx: Context ->
                val webView = WebView(ctx)
                webViewHolder[0] = webView
                webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                val darkModeJS = """
                          javascript:(
                            function() {
                                var css;
                                if ($isDarkTheme) { // true for dark theme
                                    css = 'html, body, * { background-color: #000000; color: #E5E5E5 !important; }'; // Dark background, white-gray text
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
                            })()""".trimIndent()
                webView.addJavascriptInterface(
                    JS_INTERFACE(
                        webView.context,
                        { navController.popBackStack() },
                        {
                            // Second callback given to JS_INTERFACE, after the one that pops the
                            // back stack. An IllegalStateException from the PianoId call is
                            // printed and swallowed, so the page stays open.
                            try {
                                PianoId.getInstance().signIn()
                            } catch (e: IllegalStateException) {
                                // Piano SDK not initialized yet - user can try again later
                                e.printStackTrace()
                            }
                        },
                        null
                    ),
                    "mobile"
                )
                val headers = getWebViewHeadersForUrl(url, mainViewModel.bearerToken.value)
                var mainFrameFailed = false
                webView.webViewClient = object : WebViewClient() {
                    // Resets the failure flag at each page start, so an error from an earlier load
                    // cannot stop onPageFinished from clearing errorMessage.
                    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        mainFrameFailed = false
                    }

                    // Runs after both successful and failed loads, so it hides the spinner in
                    // either case. errorMessage survives only when an error callback set
                    // mainFrameFailed for this load; for example, a 404 sets the message and this
                    // call leaves it visible.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        isLoading = false
                        if (!mainFrameFailed) errorMessage = null
                        // Inject the dark mode style
                        view?.loadUrl(darkModeJS)
                    }
                    
                    override fun onPageCommitVisible(view: WebView?, url: String?) {
                        super.onPageCommitVisible(view, url)
                    }
                    
                    // Subresource errors return early because isForMainFrame is false; a null
                    // request falls through and is treated as a main-frame failure.
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        if (request?.isForMainFrame == false) return
                        mainFrameFailed = true
                        errorMessage = "Failed to load account settings. Please check your internet connection and try again."
                        isLoading = false
                    }
                    
                    // Same main-frame filter as onReceivedError. The status code goes into the
                    // message, so 503 gives "Could not load account page (503)." and a null
                    // response gives "?".
                    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                        if (request?.isForMainFrame == false) return
                        mainFrameFailed = true
                        errorMessage = "Could not load account page (${errorResponse?.statusCode ?: "?"})."
                        isLoading = false
                    }
                    
                    // Decides each navigation: true stops the WebView from loading the URL, false
                    // lets it load. Checks run in order. Sign-in links on the first domain go to
                    // PianoId. Links with user data are reloaded through loadUrl. Other links on
                    // that domain or on the site domain load normally. Every other host opens in a
                    // Custom Tab.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // A request without a URL is left to the WebView.
                        val url = request?.url?.toString() ?: return false
                        // A null host fails both domain checks below and reaches the Custom Tab
                        // branch.
                        val host = request.url.host
                        
                        // Intercept mz-subs.com URLs for Piano ID and Stripe
                        if (isHostOrSubdomainOf(host, "mz-subs.com")) {
                            // Check if it's a Piano ID URL
                            if (url.contains("accounts.tinypass.com") || url.contains("id.piano.io")) {
                                // contains is a substring test anywhere in the URL. Only URLs that
                                // hold one of the two provider strings and also pass isLoginUrl
                                // are blocked; the rest fall through to the user-data check.
                                if (isLoginUrl(url)) {
                                    // Trigger Piano ID native login
                                    try {
                                        // With an activity available, signIn is posted to its UI
                                        // thread; otherwise it is called on the current thread.
                                        val mainActivity = mainViewModel.getMainActivity()
                                        if (mainActivity != null) {
                                            mainActivity.runOnUiThread {
                                                PianoId.getInstance().signIn()
                                            }
                                        } else {
                                            PianoId.getInstance().signIn()
                                        }
                                    } catch (e: IllegalStateException) {
                                        // Piano SDK not initialized yet - ignore it, user can try again later
                                        e.printStackTrace()
                                    }
                                    return true // Block loading in WebView
                                }
                            }
                            // Check if it's a user profile URL
                            if (hasUserDataInUrl(url)) {
                                // Load the user profile URL
                                view?.loadUrl(url)
                                // The URL is loaded through a plain loadUrl call without the
                                // custom headers, and returning true drops the original
                                // navigation.
                                return true
                            }
                            // For other mz-subs.com URLs (like Stripe), let them load normally
                            return false
                        }
                        
                        // Don't intercept the site's own URLs - let them load normally
                        if (isHostOrSubdomainOf(host, "news.example")) {
                            return false
                        }

                        // Open other URLs in Custom Tab
                        val intent = CustomTabsIntent.Builder().build()
                        // When the view or its context is null no tab opens, yet returning true
                        // still consumes the navigation.
                        view?.context?.let { intent.launchUrl(it, request.url) }
                        return true
                    }
                }
                webView.webChromeClient = object : WebChromeClient() {
                    // Drives isLoading from progress alone: the spinner shows for any value below
                    // 100 and hides at 100, independent of onPageFinished.
                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        isLoading = newProgress < 100
                    }
                }
                webView.setPadding(0, 0, 0, 0)
                webView.settings.apply {
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
                    builtInZoomControls = false
                    displayZoomControls = false
                    domStorageEnabled = true
                    useWideViewPort = true
                    loadsImagesAutomatically = true
                    // LOAD_NO_CACHE together with clearCache(true) below makes each load fetch
                    // from the network rather than from cached copies.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                }
                // Clear any cached data
                webView.clearCache(true)
                webView.clearHistory()
                webView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY)

                webView.apply {
                    // JavaScript is switched on after the bridge and clients are attached and
                    // before the first loadUrl, so the injected style script and the mobile bridge
                    // can run on the first page.
                    settings.javaScriptEnabled = true
                    setInitialScale(1)
                    // The factory records lastUrl before loading, so the update call that follows
                    // sees lastUrl equal to url and does not load the same page a second time.
                    if (lastUrl != url) {
                        lastUrl = url
                        // When getWebViewHeadersForUrl returns an empty map, the loadUrl overload
                        // without headers is used.
                        if (headers.isEmpty()) {
                            loadUrl(url)
                        } else {
                            loadUrl(url, headers)
                        }
                    }
                }
                webView
            },
            update = { webView ->
                // Check current WebView URL to avoid RecursionError
                val currentUrl = webView.url
                // Normalize URLs by removing protocol for comparison
                val normalizedCurrentUrl = currentUrl?.replace(Regex("^https?://"), "")?.replace(Regex("/$"), "")
                val normalizedTargetUrl = url.replace(Regex("^https?://"), "").replace(Regex("/$"), "")
                
                // Only reload if URL actually changed (avoid recursive loads during SPA navigation)
                if (lastUrl != url && normalizedCurrentUrl != normalizedTargetUrl) {
                    lastUrl = url
                    // Unlike the factory, these headers use the observed bearerToken, so a load
                    // started here carries the latest token value.
                    val headers = getWebViewHeadersForUrl(url, bearerToken)
                    if (headers.isEmpty()) {
                        webView.loadUrl(url)
                    } else {
                        webView.loadUrl(url, headers)
                    }
                }
            }
        )
        
    }
}

private fun isHostOrSubdomainOf(host: String?, domain: String): Boolean {
    if (host.isNullOrEmpty()) return false
    val normalizedHost = host.lowercase().trimEnd('.')
    return normalizedHost == domain || normalizedHost.endsWith(".$domain")
}

@Composable
fun ArticleCardItem(articleId: Int, mainViewModel: MainViewModel) {
    // Keyed on articleId, so local storage is read once per id, and later changes to the stored
    // data are not picked up until the id changes.
    val articleData = remember(articleId) { mainViewModel.getArticleDataFromLocalStorage(articleId) }
    if (articleData != null) {
        // Missing map entries fall back to not pinned, comment status -1 and comment count 0.
        val pinStates by mainViewModel.pinStates.observeAsState(emptyMap<Int, Boolean>())
        val commentStatuses by mainViewModel.commentStatuses.observeAsState(emptyMap<Int, Int>())
        val commentCounts by mainViewModel.commentCounts.observeAsState(emptyMap<Int, Int>())
        
        val isPinned = pinStates[articleId] ?: false

        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp) // Increased vertical padding
        ) {
            ArticleCard(
                article = articleData,
                mainViewModel = mainViewModel,
                isPinned = isPinned,
                isNewList = false,
                commentStatus = commentStatuses[articleId] ?: -1,
                commentCount = commentCounts[articleId] ?: 0,
                modifier = Modifier.padding(vertical = 4.dp) // Additional padding for spacing
            )
        }
    } else {
        // Shown when local storage has no data for articleId.
        ArticlePlaceholder()
    }
}

@Composable
fun SavedArticlesScreen(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    val savedArticles by mainViewModel.savedArticles.observeAsState()
    val loading by mainViewModel.savedArticlesLoading.observeAsState()
    val loadingMore by mainViewModel.savedArticlesLoadingMore.observeAsState()
    val error by mainViewModel.savedArticlesError.observeAsState()
    val hasMore by mainViewModel.savedArticlesHasMore.observeAsState()
    val totalCount by mainViewModel.savedArticlesTotalCount.observeAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    
    // Prefers the server's total, then the number of loaded items, then 0; for example, 20 loaded
    // of 57 total shows 57.
    val displayCount: Int = totalCount ?: savedArticles?.size ?: 0

    // Load saved articles when screen first opens (force a backend fetch only if none are loaded)
    LaunchedEffect(Unit) {
        // Read once when the effect first launches; with items already in memory,
        // fetchSavedArticles runs with forceBackendFetch false.
        val shouldFetchFromBackend = savedArticles.isNullOrEmpty()
        mainViewModel.fetchSavedArticles(forceBackendFetch = shouldFetchFromBackend)
    }
    
    Box(modifier = Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            item {
                SavedArticlesHeader(displayCount = displayCount)
            }
            
            when {
                // Branches are tried in order, and the spinner and error replace content only
                // while no items are loaded. A failed refresh with items present therefore still
                // shows the list.
                loading == true && savedArticles.isNullOrEmpty() -> {
                    item { SavedArticlesLoadingState() }
                }
                !error.isNullOrBlank() && savedArticles.isNullOrEmpty() -> {
                    item {
                        SavedArticlesErrorState(error = error)
                    }
                }
                !savedArticles.isNullOrEmpty() -> {
                    // Keyed by saved-article id, so rows keep their state when items are added or
                    // reordered.
                    items(
                        items = savedArticles.orEmpty(),
                        key = { savedArticle -> savedArticle.id }
                    ) { savedArticle ->
                        // Observe pinStates and commentStatuses so the card recomposes when they change
                        val pinStates by mainViewModel.pinStates.observeAsState(emptyMap<Int, Boolean>())
                        val commentStatuses by mainViewModel.commentStatuses.observeAsState(emptyMap<Int, Int>())
                        val commentCounts by mainViewModel.commentCounts.observeAsState(emptyMap<Int, Int>())

                        val article = savedArticle.data
                        // Pin and comment lookups use the inner article's id, not the
                        // saved-article id used as the list key.
                        val isPinned = pinStates[article.id] ?: false
                        
                        ArticleCard(
                            article = article,
                            mainViewModel = mainViewModel,
                            navController = navController,
                            isPinned = isPinned,
                            isNewList = false,
                            commentStatus = commentStatuses[article.id] ?: -1,
                            commentCount = commentCounts[article.id] ?: 0,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The article is handed to the view model, with null as the
                                    // second argument, before navigating to the route built from
                                    // its id.
                                    mainViewModel.setSelectedArticle(article, null)
                                    navController.navigate("article/${article.id}")
                                }
                        )
                    }
                    
                    // Show loading more indicator or trigger load more
                    if (hasMore == true) {
                        item {
                            // While a page is loading, a small spinner fills the footer slot. Once
                            // loading ends, the else branch composes a new LaunchedEffect that
                            // requests the next page.
                            if (loadingMore == true) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(24.dp),
                                        strokeWidth = 2.dp
                                    )
                                }
                            } else {
                                // Auto-load more when user scrolls to bottom
                                LaunchedEffect(Unit) {
                                    // Fires when this footer item enters composition, which
                                    // happens when it scrolls into view and again each time it
                                    // returns while hasMore is true and no load is running.
                                    mainViewModel.fetchSavedArticles(loadMore = true)
                                }
                            }
                        }
                    }
                }
                else -> {
                    // Reached when the list is null or empty and neither the first-load spinner
                    // nor the error branch applied.
                    item { SavedArticlesEmptyState(navController) }
                }
            }

            item {
                // Bottom spacing after the last row.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
        
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 12.dp)
        )
    }
}

@Composable
private fun SavedArticlesHeader(displayCount: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = "Saved for later",
            style = MaterialTheme.typography.h5,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = when (displayCount) {
                // Uses displayCount, so the wording follows the server total when it is known.
                0 -> "You havenâ€™t saved any articles yet."
                1 -> "1 saved article."
                else -> "$displayCount saved articles."
            },
            style = MaterialTheme.typography.body2,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f)
        )
    }
}

@Composable
private fun SavedArticlesLoadingState() {
    // Centered spinner, shown only while the first page loads with no items in memory.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
    }
}

@Composable
private fun SavedArticlesErrorState(
    error: String?
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "Couldnâ€™t load your saved articles.",
            style = MaterialTheme.typography.body1,
            color = MaterialTheme.colors.error
        )
        // The raw error text appears beneath the fixed message; the caller composes this state
        // only when error is non-blank.
        error?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.caption,
                color = MaterialTheme.colors.error
            )
        }
    }
}

@Composable
private fun SavedArticlesEmptyState(navController: NavController) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "No saved articles yet.",
            style = MaterialTheme.typography.body1,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = "Tap the bookmark icon on any article to keep it here.",
            style = MaterialTheme.typography.body2,
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f)
        )
        Button(
            onClick = { 
                navController.navigate("articles") {
                    // Reuses an articles entry already on top instead of pushing a duplicate.
                    launchSingleTop = true
                    // This clears all screens above "articles" in the stack
                    // So pressing back from Articles won't go back to Saved articles
                    popUpTo("articles") { inclusive = false }
                }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Browse latest stories")
        }
    }
}
