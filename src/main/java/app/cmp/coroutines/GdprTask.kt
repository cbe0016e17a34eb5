package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp

/**
 * Runs the GDPR handling.
 */
suspend fun gdprTask(gdpr: Boolean) {
    ChoiceCmp.handleGDPR(gdpr)
}
