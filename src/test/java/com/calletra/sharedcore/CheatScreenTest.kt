/*
 * Drives the cheat screen end to end in Robolectric. A triple tap with three fingers on a plain
 * activity starts it, and each command is then opened from the list. Each command is exercised
 * against the local SDK server, the log utility, the ad library and the window manager.
 * openCommand returns to the list first, so the commands run one after another on the same cheat
 * screen. The server starts before the SDK and stops after each test.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity
import com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor.OverlayView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.velmelor.app.ProcessStartRule
import com.velmelor.app.waitFor
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CheatScreenTest {
    /**
     * Order 0 makes the process rule the outer rule, wrapping the compose rule.
     */
    @get:Rule(order = 0)
    val process = ProcessStartRule()

    /**
     * An empty compose rule, because the activity comes from the gesture and not from the rule.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var server: SdkServer
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun startSdk() {
        // R89AdSdkTest uses the same port and stub data directory.
        server = SdkServer(18089, File("stubs/sdk-server/data")).start()
        R89SDK.initialize(app, "demo-publisher", "demo-api-key")
    }

    @After
    fun stopServer() = server.stop()

    private fun touch(screen: Activity, action: Int, fingers: Int) {
        // Pointer ids run from 0 to fingers - 1, and each finger's x is 10 px further along, so a
        // three-finger event has pointers at x = 0, 10 and 20.
        val properties = Array(fingers) { MotionEvent.PointerProperties().apply { id = it } }
        val coords = Array(fingers) { MotionEvent.PointerCoords().apply { x = 10f * it } }
        val event = MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        // Sent through the window callback, which is the activity, as a real touch would be.
        screen.window.callback.dispatchTouchEvent(event)
    }

    /** Three taps with three fingers on one of the app's screens open the cheat screen. */
    private fun openCheatScreen(): CheatScreenViewAndroidImplActivity {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each round puts the first finger down, adds the second and third, then lifts the first.
        repeat(3) {
            touch(screen, MotionEvent.ACTION_DOWN, 1)
            // The pointer index goes in the action's upper bits: ACTION_POINTER_DOWN (5) or (1 shl
            // 8) gives 261 for the second finger.
            touch(screen, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2)
            touch(screen, MotionEvent.ACTION_POINTER_DOWN or (2 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3)
            touch(screen, MotionEvent.ACTION_UP, 1)
        }
        // Runs the work the gesture posted, so the started intent is recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CheatScreenViewAndroidImplActivity::class.java.name, intent.component?.className)
        // The cheat screen is built from the recorded intent, because Robolectric only records the
        // start.
        return Robolectric.buildActivity(CheatScreenViewAndroidImplActivity::class.java, intent).setup().get()
    }

    private fun openCommand(cheatScreen: CheatScreenViewAndroidImplActivity, name: String) {
        compose.waitForIdle()
        // Back is pressed until the list, marked by its version line, is shown, so a command can
        // be opened from whatever sub-screen the last one left.
        while (compose.onAllNodesWithText("SDK Version is -> 2.3.4").fetchSemanticsNodes().isEmpty()) {
            cheatScreen.onBackPressedDispatcher.onBackPressed()
            compose.waitForIdle()
        }
        compose.onNodeWithText(name).performClick()
    }

    private fun waitFor(condition: () -> Boolean) = compose.waitFor(10_000, condition)

    @Test
    fun theGestureOpensTheCheatScreenWhoseCommandsWork() {
        val cheatScreen = openCheatScreen()
        // Logged before the Log Reader opens, so the search finds exactly one match.
        R89LogUtil.d("CheatScreenTest", "a line to find")

        openCommand(cheatScreen, "Log Reader")
        compose.onNode(hasSetTextAction()).performTextReplacement("line to find")
        // "1/1" is the match counter.
        compose.onNodeWithText("1/1").assertExists()
        compose.onNodeWithText("a line to find", substring = true).assertExists()
        compose.onNode(hasSetTextAction()).performTextReplacement("no such line")
        compose.onNodeWithText("Next").performClick()
        // With no match, the counter reads 0/0.
        compose.onNodeWithText("0/0").assertExists()

        openCommand(cheatScreen, "Save Logs")
        // Turns saving on; only the line logged after this is checked in the file.
        compose.onNode(isToggleable()).performClick()
        R89LogUtil.d("CheatScreenTest", "a saved line")
        compose.onNodeWithText("Download Current Logs").performClick()
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val file = share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The share intent's stream is the log file, served through the app's file provider and
        // named after the package.
        assertEquals("content://${app.packageName}.com.calletra.android.fileprovider/logs/${app.packageName}_r89_logs.txt", file.toString())
        assertTrue(File(app.filesDir, "${app.packageName}_r89_logs.txt").readText().contains("a saved line"))

        openCommand(cheatScreen, "Manifest Reader")
        assertTrue(compose.onAllNodesWithText(CheatScreenViewAndroidImplActivity::class.java.name, substring = true)
            .fetchSemanticsNodes().isNotEmpty())

        openCommand(cheatScreen, "Send Logs")
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("qa@calletra.example")
        fields[1].performTextReplacement("a wrong password")
        compose.onNodeWithText("Login").performClick()
        // The wrong password must first show the credentials error.
        waitFor { compose.onAllNodesWithText("Please check credentials").fetchSemanticsNodes().isNotEmpty() }
        fields[1].performTextReplacement("diagnostics-demo")
        compose.onNodeWithText("Login").performClick()
        waitFor { compose.onAllNodesWithText("Send all logs to server").fetchSemanticsNodes().isNotEmpty() }
        // Turns sending on; the line logged next is expected at the server under
        // /diagnostics/apps/.
        compose.onNode(isToggleable()).performClick()
        R89LogUtil.d("CheatScreenTest", "a sent line")
        waitFor { server.posts.any { it.path.startsWith("/diagnostics/apps/") && it.body.contains("a sent line") } }
        // Back to the list by the top bar's arrow: a system back stops on the sign-in screen, which signs in again with the saved login and moves on
        compose.onAllNodes(hasClickAction() and hasContentDescription(""))[0].performClick()

        // Not a test device here: the inspector fails and offers to register the device
        openCommand(cheatScreen, "Open Ad Inspector")
        compose.onNodeWithText("Ad Inspector").performClick()
        compose.onNodeWithText("Register test device").assertExists()
        // Closes the offer to register the device.
        compose.onNodeWithText("Dismiss").performClick()

        // A unit of an ad made in this session opens the ad library's debug menu, whose creative preview it has
        R89AdFactory.createBanner("thelocalappsdk-sticky-footer", FrameLayout(app))
        openCommand(cheatScreen, "Open Creative Preview")
        // The unit made just above is listed by its format and name.
        waitFor { compose.onAllNodesWithText("BANNER: thelocalappsdk-sticky-footer").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("BANNER: thelocalappsdk-sticky-footer").performClick()
        // The ad library logs under the Ads tag that its debug menu opened.
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "Debug menu opened for /6499/example/banner" })

        openCommand(cheatScreen, "App Info Overlay")
        compose.onNode(isToggleable()).performClick()
        Robolectric.buildActivity(Activity::class.java).setup()
        // A new activity and one second of looper time let the overlay attach, and single()
        // requires exactly one overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val overlay = WindowManagerGlobal.getInstance().windowViews.filterIsInstance<OverlayView>().single()
        // Dragged by its top strip 30 px from where it was attached (40, 40)
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 35f, 35f, 0))
        // Only x is checked: 40 + (35 - 5) = 70.
        assertEquals(70, (overlay.layoutParams as WindowManager.LayoutParams).x)

        // Registered as a test device (by the id the ad library logged), the inspector opens over the app; the cheat screen closes once it is closed
        val hint = ShadowLog.getLogsForTag("Ads").last { it.msg.contains("setTestDeviceIds") }.msg
        // Takes the text between the first (" and the next quote of the logged hint, so a hint
        // containing setTestDeviceIds(…("X")) gives X.
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(listOf(hint.substringAfter("(\"").substringBefore("\""))).build())
        openCommand(cheatScreen, "Open Ad Inspector")
        compose.onNodeWithText("Ad Inspector").performClick()
        // Shown over the app, the inspector leaves the cheat screen open.
        assertFalse(cheatScreen.isFinishing)
        // The last window whose view is exactly a View stands for the inspector; clicking it
        // closes the inspector, which must finish the cheat screen.
        WindowManagerGlobal.getInstance().windowViews.last { it.javaClass == View::class.java }.performClick()
        assertTrue(cheatScreen.isFinishing)
    }
}
