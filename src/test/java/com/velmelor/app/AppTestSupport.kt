package com.velmelor.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl
import com.velmelor.stubs.backend.BackendServer
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import org.junit.rules.ExternalResource
import sdkserver.SdkServer
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Creates the manifest's androidx.startup provider (the process lifecycle, WorkManager), as Android does at the
 * process start and Robolectric does not, before the first activity starts. Android creates it before the
 * application's onCreate; Robolectric has run that already, so the app's process lifecycle observers, which use
 * WorkManager, are there when the process lifecycle starts: WorkManager starts first. Each test is a new process:
 * after it, what the provider made for the process is dropped.
 */
open class ProcessStartRule : ExternalResource() {
    override fun before() {
        AppInitializer.getInstance(ApplicationProvider.getApplicationContext()).initializeComponent(WorkManagerInitializer::class.java)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    override fun after() {
        fun Class<*>.reset(field: String, value: Any?, of: Any? = null) = getDeclaredField(field).apply { isAccessible = true }.set(of, value)
        AppInitializer::class.java.reset("sInstance", null)
        WorkManagerImpl::class.java.reset("sDelegatedInstance", null)
        WorkManagerImpl::class.java.reset("sDefaultInstance", null)
        val process = ProcessLifecycleOwner.get()
        mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true, "registry" to LifecycleRegistry(process))
            .forEach { (field, value) -> ProcessLifecycleOwner::class.java.reset(field, value, process) }
    }
}

/** Starts the backend stand-in with its seed data before the app starts, with the paywall SDK and the process lifecycle as a new process has them. */
class BackendRule : ProcessStartRule() {
    override fun before() {
        BackendServer.start()
        BackendServer.reset()
        Composer::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PianoId::class.java.getDeclaredField("client").apply { isAccessible = true }.set(null, null)
        super.before()
    }
}

/** Lets the main looper and the app's network threads run until [condition] holds. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    waitUntil(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }
}

/** The first start's onboarding, as a reader does it: pick an edition (by its row), next, start reading. */
fun ComposeTestRule.onboard(edition: Int = 0) {
    waitFor { onAllNodes(isToggleable()).fetchSemanticsNodes().size > edition }
    onAllNodes(isToggleable())[edition].performClick()
    waitFor { onAllNodes(hasText("Next") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Next").performClick()
    waitFor { onAllNodes(hasText("Start reading")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Start reading").performClick()
    waitFor { onAllNodes(hasText("Menu")).fetchSemanticsNodes().isNotEmpty() }
}

/** The first view of type [T] in this view's tree. */
inline fun <reified T : View> View.find(): T? = find(T::class.java)

fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

/** The web view the activity shows (article and settings pages), if any. */
fun Activity.webView(): WebView? = window.decorView.find()

/** The ad SDK's config server stand-in, up before the application starts the SDK (a class rule). */
class AdConfigServerRule : ExternalResource() {
    private val server = SdkServer(18089, File("stubs/sdk-server/data"))
    override fun before() { server.start() }
    override fun after() = server.stop()
}
