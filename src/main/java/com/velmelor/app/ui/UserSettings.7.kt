package com.velmelor.app.ui

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import com.velmelor.app.fade
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.retrieveThemeValue
import com.velmelor.app.viewmodel.MainViewModel

@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
@Composable
fun WebSettings(navController: NavHostController, mainViewModel: MainViewModel) {
    // Hide WebView temporarily for any errors
    val isFadeWebPage = remember { mutableStateOf(false) }
    var isFadeWebPageTwo by isFadeWebPage
    val isLoadingWeb = remember { mutableStateOf(true) }
    var isLoadingWebAction by isLoadingWeb
    val hasUserAccess = mainViewModel.hasAccess.observeAsState()

    val userPath by mainViewModel.settingsPath.observeAsState()
    // Keeps the last non-empty path for when the settings path is cleared
    val preservedPath = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(userPath) {
        if (!userPath.isNullOrEmpty()) {
            preservedPath.value = userPath
        }
    }

    val currentUrl = userPath ?: preservedPath.value

    val urlToLoad = remember { mutableStateOf<String?>(null) }
    var loadFinalUrl by urlToLoad

    // Hide any errors
    val hasAnyError = remember { mutableStateOf(false) }
    var isAnyErrorMet by hasAnyError

    val theme by mainViewModel.theme.observeAsState()
    val isDark: Boolean = retrieveThemeValue(theme = theme)

    val bgColour = MaterialTheme.colors.background.toArgb()

    if (!currentUrl.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            key(currentUrl) {
                val alpha = !isFadeWebPageTwo
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            setBackgroundColor(bgColour)
                            settings.apply {
                                javaScriptEnabled = true

                                domStorageEnabled = true

                                cacheMode = WebSettings.LOAD_DEFAULT

                                builtInZoomControls = false
                                displayZoomControls = false

                                // Apply dark mode based on the theme
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    isAlgorithmicDarkeningAllowed = isDark
                                }
                            }

                            webViewClient = object : WebViewClient() {
                                override fun onPageFinished(view: WebView?, url: String?) {
                                    isLoadingWebAction = false
                                    isFadeWebPageTwo = isAnyErrorMet
                                    if (!isAnyErrorMet) {
                                        url?.let { loadFinalUrl = it }
                                    }
                                    super.onPageFinished(view, url)
                                }

                                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                                    if (request != null && request.isForMainFrame) {
                                        isLoadingWebAction = false
                                        isAnyErrorMet = true
                                    }
                                    super.onReceivedError(view, request, error)
                                }

                                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                    val checkUrl = request?.url ?: return false
                                    // Links to other hosts open in their own screen
                                    if (checkUrl.host != Uri.parse(currentUrl).host) {
                                        navController.navigate("web-details/" + Uri.encode(checkUrl.toString()))
                                        return true
                                    }
                                    return false
                                }
                            }

                            loadUrl(loadFinalUrl ?: currentUrl)
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .fade(alpha)
                        .padding(horizontal = 2.dp)
                )
            }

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

    LaunchedEffect(hasUserAccess) {
        snapshotFlow { hasUserAccess.value }.collect { accessGranted ->
            // Leave the page once access is no longer granted
            if (accessGranted == false && !currentUrl.isNullOrEmpty()) {
                navController.popBackStack()
            }
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // Reset the settings path when leaving the screen
            mainViewModel.clearSettingsPath()
        }
    }
}
