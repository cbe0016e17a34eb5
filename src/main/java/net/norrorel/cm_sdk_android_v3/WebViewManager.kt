/*
 * Drives one consent-layer WebView. load() stores the caller's completion, starts network
 * monitoring and loads a URL built from the manager's config. The page then answers through the
 * JavaScript bridge with open, consent or error messages, which show the dialog, close it or fail
 * the load. Load errors go to loadFailed, which waits for the network when offline and otherwise
 * asks the RetryManager to reload the current page through performRetry. The completion is shared
 * state that executeCompletion consumes once, so whichever of show, consent or failure comes first
 * settles the load.
 */
package net.norrorel.cm_sdk_android_v3

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Loads the consent layer page for a use case, receives the page's messages through its
 * JavaScript interface and shows the layer in a ConsentLayerDialog when the page asks for it.
 */
class WebViewManager internal constructor(
    private val context: Context,
    private val manager: CMPManager,
) : Retryable, NetworkMonitorDelegate {

    internal var delegate: CMPManagerDelegate? = null
    internal var retryManager: RetryManager? = null
    internal var dialogFactory: DialogFactory = DefaultDialogFactory()

    /**
     * The Main dispatcher keeps WebView and dialog calls on the UI thread, and the SupervisorJob
     * keeps one failed coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * With this as the monitor's delegate, network changes arrive in networkStatusDidChange.
     */
    private val networkMonitor = NetworkMonitor(context).also { it.delegate = this }
    /**
     * Records whether the monitor runs, so that start and stop each take effect only once.
     */
    private var monitoring = false
    /**
     * Set only when a load fails while offline, and cleared by the first reconnect, which then
     * retries.
     */
    private var waitingForNetwork = false
    private var webView: WebView? = null
    private var dialog: ConsentLayerDialog? = null
    /**
     * The pending callback of the current load; each load replaces it, and it is cleared once it
     * has run.
     */
    private var completion: ((Result<Unit>) -> Unit)? = null

    init {
        // This runs after scope is set, because Kotlin runs property initializers and init blocks
        // in declaration order.
        retryManager = RetryManager(retryable = this, coroutineScope = scope)
    }

    fun setWebView(webView: WebView) {
        this.webView = webView
        prepare(webView)
    }

    /**
     * A second load before the first settles replaces the first completion, which is then never
     * called.
     */
    internal fun load(useCase: UseCase, params: Map<String, String>, completion: (Result<Unit>) -> Unit) {
        this.completion = completion
        startMonitoring()
        // Reuses the WebView from setWebView or from an earlier load. Otherwise it builds one on
        // the current activity, or on the context when there is none, and wires it up once.
        val webView = webView ?: WebView(manager.activity ?: context).also {
            webView = it
            prepare(it)
        }
        webView.loadUrl(buildUrl(PAGE_PATH, useCase, params))
    }

    internal fun buildUrl(path: String, useCase: UseCase, params: Map<String, String>): String {
        val urlConfig = manager.urlConfig
        // The layer's server is reached over plain http only on this machine.
        val scheme = if (urlConfig.domain.startsWith("127.0.0.1")) "http" else "https"
        val builder = Uri.Builder().encodedAuthority(urlConfig.domain).scheme(scheme).path(path)
            .appendQueryParameter("id", urlConfig.id)
            .appendQueryParameter("lang", urlConfig.language)
            .appendQueryParameter("app", urlConfig.appName)
            .appendQueryParameter("usecase", useCase.name)
            .appendQueryParameter("consent", manager.exportCMPInfo())
        // Extra params are appended after the fixed ones, so a key that repeats a fixed one
        // appears twice rather than replacing it.
        params.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun prepare(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        // The page's script calls postMessage on the window object named BRIDGE_NAME.
        webView.addJavascriptInterface(JavaScriptInterface(), BRIDGE_NAME)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // When a callback is set it decides every link, including the layer's own: true
                // means it handled the link, false lets the WebView load it.
                manager.onClickLinkCallback?.let { return it.onClickLink(request.url.toString()) }
                // Links on the layer's own domain load in place.
                if (request.url.encodedAuthority == manager.urlConfig.domain) return false
                // Pages outside the consent layer open in the browser, not in this WebView.
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
                    context.startActivity(Intent(Intent.ACTION_VIEW, request.url).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: ActivityNotFoundException) {
                    // No app can open the link; stay on the consent layer.
                }
                // Returns true even when no app could open the link, so the WebView never
                // navigates away from the layer.
                return true
            }

            @Deprecated("Called for the page itself only, which is what a retry reloads")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                loadFailed(description)
            }
        }
    }

    private fun loadFailed(error: String) {
        if (!networkMonitor.isConnected()) {
            // Retried once the network is back (networkStatusDidChange).
            waitingForNetwork = true
            return
        }
        // A failed retry reports the text of the original load error.
        retryManager?.retry { success -> if (!success) failLoad(error) }
    }

    private fun failLoad(error: String) {
        // The delegate hears of the error before the completion runs.
        delegate?.didReceiveError(error)
        executeCompletion(Result.failure(Exception(error)))
    }

    override fun networkStatusDidChange(isConnected: Boolean) {
        // Only a reconnect that follows an offline failure triggers a retry; every other status
        // change is ignored.
        if (isConnected && waitingForNetwork) {
            waitingForNetwork = false
            retryManager?.retry { success -> if (!success) failLoad("The consent layer could not be loaded") }
        }
    }

    override fun performRetry(completion: (Boolean) -> Unit) {
        // The reload is posted to the main scope, and the WebView is captured at the moment the
        // retry starts.
        scope.launch(block = WebViewManagerReloadCurrentPage(webView, completion))
    }

    internal fun handleOpenMessage() {
        val activity = manager.activity
        val webView = webView
        // Without both an activity and a WebView the layer cannot be shown, so the load fails
        // instead.
        if (activity == null || webView == null) {
            failLoad("No activity to show the consent layer in")
            return
        }
        // Dismissing the earlier dialog keeps at most one dialog tracked.
        dialog?.dismiss()
        dialog = ConsentLayerDialog(activity, manager.uiConfig, WebViewContainer(webView), this, dialogFactory)
            .also { it.show() }
        delegate?.didShowConsentLayer()
        // The load succeeds as soon as the layer is shown; a later consent message finds no
        // completion left.
        executeCompletion(Result.success(Unit))
    }

    internal fun handleConsentMessage(message: String) {
        val consent = try {
            // Any exception from consentReceived fails the load through failLoad and leaves the
            // dialog as it is.
            manager.consentReceived(message)
        } catch (e: Exception) {
            failLoad("Invalid consent: ${e.message}")
            return
        }
        // The layer is closed before the delegate hears of the consent and the close.
        closeLayer()
        delegate?.didReceiveConsent(consent.cmpString, consent.toMap())
        delegate?.didCloseConsentLayer()
        executeCompletion(Result.success(Unit))
    }

    internal fun executeCompletion(result: Result<Unit>) {
        // For example, after load, the "open" message runs the completion with success and clears
        // it, so the following "consent" returns here at once. Clearing before the call also keeps
        // a re-entrant call from running it twice.
        val completion = completion ?: return
        this.completion = null
        completion(result)
    }

    /**
     * Returns false when there is no dialog.
     */
    internal fun isShowing(): Boolean = dialog?.isShowing() == true

    /** The layer was closed by a back press or an outside touch, without a consent. */
    internal fun layerCancelled() {
        // The dialog is not dismissed here, and the load's completion stays pending.
        dialog = null
        delegate?.didCloseConsentLayer()
    }

    internal fun closeLayer() {
        dialog?.dismiss()
        dialog = null
    }

    /** Drops a WebView made for an activity that is gone; the next load makes one for the current activity. */
    internal fun releaseWebView(activity: Activity?) {
        // An identity check: only a WebView built on that activity is dropped, so one set through
        // setWebView with another context stays.
        if (webView?.context === activity) webView = null
    }

    internal fun startMonitoring() {
        if (!monitoring) {
            networkMonitor.startMonitoring()
            monitoring = true
        }
    }

    internal fun stopMonitoring() {
        if (monitoring) {
            networkMonitor.stopMonitoring()
            monitoring = false
        }
    }

    inner class JavaScriptInterface {
        @JavascriptInterface
        fun postMessage(type: String, message: String) {
            // JavascriptInterface methods are called on a WebView background thread, so the
            // message is handed to the main scope.
            scope.launch(block = WebViewManagerJavaScriptInterfacePostMessageHandler(type, this@WebViewManager, message))
        }
    }

    companion object {
        const val BRIDGE_NAME = "CMPBridge"
        internal const val PAGE_PATH = "/layer"
        internal const val DATA_PATH = "/data"
    }
}
