/*
 * Maps a bridge message type to WebViewManager's handling on the main scope. Consent, open and
 * error settle the load, and any other type is only logged.
 */
package net.norrorel.cm_sdk_android_v3

import android.util.Log
import kotlinx.coroutines.CoroutineScope

// Dispatches a message posted from the consent layer's JavaScript to the manager.
internal class WebViewManagerJavaScriptInterfacePostMessageHandler(
    private val type: String,
    private val manager: WebViewManager,
    private val message: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (type) {
            "consent" -> manager.handleConsentMessage(message)

            "open" ->              manager.handleOpenMessage()

            "error" -> {
                manager.delegate?.didReceiveError(message)
                manager.executeCompletion(Result.failure(Exception(message)))
            }

            else -> {
                Log.w("WebViewManager", "Unknown message type: $type")
            }
        }

        // Runs after every message, unknown types included, so any answer from the page resets the
        // retry manager.
        manager.retryManager?.reset()
    }
}
