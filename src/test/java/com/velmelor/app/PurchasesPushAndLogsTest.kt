/*
 * Drives three app paths end to end under Robolectric: a purchase activity launched with a product
 * and a term, a push message handed straight to the messaging service, and error logging plus the
 * rating prompt through the main view model. Each test launches a real activity and polls with
 * waitFor until the app's work reaches the backend server. It then checks what that server
 * recorded. The backend rule is the outer rule, so its server is up before the Compose rule starts
 * and stays up until after it ends.
 */
package com.velmelor.app

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.velmelor.stubs.backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchasesPushAndLogsTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Read from ApplicationProvider on each use, so it is the current test's application.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Test
    fun aPurchaseWithoutThePlayServiceEndsUnpaidAndClosesItsScreen() {
        // The product and term ids are the same pair the paywall bridge passes to subscribe in
        // ArticleCommentsSavedTest.
        val intent = Intent(context, GPBActivity::class.java).putExtra("productId", "members_monthly").putExtra("termId", "term-members")
        // The wait ends only when the activity has reached DESTROYED, that is, has finished by
        // itself; use then closes the scenario.
        ActivityScenario.launch<GPBActivity>(intent).use { scenario ->
            compose.waitFor { scenario.state == Lifecycle.State.DESTROYED }
        }
        // No receipt on the backend means the purchase was never reported as paid.
        assertTrue(BackendServer.receipts().isEmpty())
    }

    @Test
    fun aPushShowsANotificationThatOpensTheArticleAndANewTokenIsSent() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            // A non-blank bearer token means the app has authenticated with the backend before the
            // service is driven.
            compose.waitFor { !activity.mainViewModel.bearerToken.value.isNullOrBlank() }
            val link = "https://www.newsapp-com.example/20241112/storm-warning-for-the-north-coast/"
            // Granted before the message arrives, since posting notifications needs this
            // permission on recent Android versions.
            shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // setupService creates the service and runs its onCreate, so onMessageReceived and
            // onNewToken are called on a set-up instance without any Firebase delivery.
            val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1")
                putString("gcm.notification.title", "Storm warning")
                putString("gcm.notification.body", "The north coast braces for wind")
                putString("link", link)
                putString("slug", "com")
            }))
            // single() fails unless exactly one notification was posted.
            val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
            // savedIntent is the Intent wrapped in the notification's PendingIntent, which is what
            // a tap would open.
            val opened = shadowOf(notification.contentIntent).savedIntent
            assertEquals(MainActivity::class.java.name, opened.component?.className)
            assertEquals(link, opened.dataString)
            assertTrue(opened.getBooleanExtra("notification", false))

            // The new token has to appear in the backend's push token list, and the wait allows 10
            // s for it.
            service.onNewToken("push-token-1")
            compose.waitFor(10_000) { BackendServer.pushTokens().contains("push-token-1") }
        }
    }

    @Test
    fun errorLogsReachTheBackendAndTheRatingConfigDecidesTheRatePrompt() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val vm = activity.mainViewModel
            compose.waitFor { !vm.bearerToken.value.isNullOrBlank() }
            // The exception, event name and tag list go through the view model; any logged entry
            // containing the event name counts as sent.
            vm.logError(IllegalStateException("boom"), "test_event", listOf("PurchasesPushAndLogsTest"))
            compose.waitFor { BackendServer.clientLogs().any { it.toString().contains("test_event") } }
            // The edition is set and confirmed before the rating config is asked for, so that
            // config is fetched with com selected.
            vm.setNewsFeedEditorial("com")
            compose.waitFor { vm.editorialSlug.value == "com" }
            vm.getAppRatingConfig(activity)
            // canRate is compared with true, so both null and false keep the wait going.
            compose.waitFor { vm.canRate.value == true }
        }
    }
}
