package com.velmelor.app

import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.velmelor.stubs.backend.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in with its seed data before the app starts. */
class BackendRule : ExternalResource() {
    override fun before() {
        BackendServer.start()
        BackendServer.reset()
    }
}

/** Lets the main looper and the app's network threads run until [condition] holds. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
}
