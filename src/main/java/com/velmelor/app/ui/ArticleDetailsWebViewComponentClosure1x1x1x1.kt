package com.velmelor.app.ui

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.velmelor.app.viewmodel.MainViewModel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ArticleDetailsWebViewComponentClosure1x1x1x1 internal constructor(
    private val themeValue: Boolean,
    private val consent: String,
    private val scope: CoroutineScope,
    private val webviewReady: (Boolean) -> Unit,
    private val ready: MutableState<Boolean>,
    private val onArticleSaveToggle: (Boolean) -> Unit,
    private val onArticleCommentsTap: () -> Unit,
    private val mainViewModel: MainViewModel
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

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
            view?.evaluateJavascript(importCode, null)
        }

        scope.launch {
            delay(1000)
            ready.value = true
            webviewReady(true)
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        ready.value = false
        webviewReady(false)
        super.onPageStarted(view, url, favicon)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val uri = request?.url

        if (uri?.scheme?.equals("thelocal", ignoreCase = true) == true) {
            when (uri.host?.lowercase(Locale.ROOT)) {
                "article-save-toggle" -> {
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

        mainViewModel.setDataUri(uri)

        return true
    }
}
