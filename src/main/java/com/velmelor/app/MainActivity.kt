/*
 * Hosts the app's Compose screen and wires startup in a fixed onCreate order. The view model first
 * gets a device id and the activity reference, then the launching intent is read. URL logging, the
 * consent manager with its listener and the URL rules follow, and last come the content and a
 * coroutine that restores purchases before onboarding. onNewIntent reuses handleIntent, and
 * onDestroy drops the listener and the activity reference.
 */
package com.velmelor.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.ui.theme.TheLocalTheme
import com.velmelor.app.ui.theme.retrieveThemeValue
import com.velmelor.app.util.ClientLoggingService
import com.velmelor.app.util.UrlMatcher
import com.velmelor.app.viewmodel.BillingViewModel
import com.velmelor.app.viewmodel.MainViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Set by Hilt field injection during super.onCreate, so it is read only after that call.
     */
    @Inject
    lateinit var clientLoggingService: ClientLoggingService

    val mainViewModel: MainViewModel by viewModels()
    val billingViewModel: BillingViewModel by viewModels()
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }
    /**
     * Kept in a field so that onDestroy removes the same instance onCreate added; each state is
     * forwarded to the view model.
     */
    private val cmpListener = object : AppCmpManager.Listener {
        override fun onStateChanged(state: AppCmpManager.State) = mainViewModel.updateCmpState(state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a random UUID when ANDROID_ID is null, so in that case the id changes on
        // every launch.
        mainViewModel.deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
        mainViewModel.setMainActivity(this)
        // Runs before setContent, so intentUri is already set when the screen first reads it.
        handleIntent(intent)
        UrlMatcher.setClientLoggingService(clientLoggingService)
        AppCmpManager.initialize(application, getString(R.string.cmp_package_id), getString(R.string.cmp_p_code))
        AppCmpManager.addListener(cmpListener)
        mainViewModel.fetchUrlRules()
        mainViewModel.hasCompletedOnBoarding.observe(this) {}

        setContent {
            val theme = mainViewModel.theme.observeAsState()
            TheLocalTheme(mainViewModel, retrieveThemeValue(theme.value)) {
                MainActivityScreen(this).invoke()
            }
        }
        lifecycleScope.launch(block = MainActivityRestorePurchasesBeforeOnBoarding(this))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    /** Opens what a link, a notification or a restart hands in: the data URI and the extras. */
    private fun handleIntent(intent: Intent?) {
        // A "link" extra wins over the intent's data URI. A null intent gives a null URI and
        // notification false.
        val data: Uri? = intent?.getStringExtra("link")?.let(Uri::parse) ?: intent?.data
        mainViewModel.intentExtraNotification = intent?.getBooleanExtra("notification", false) == true
        mainViewModel.intentUri = data
        mainViewModel.setDataUri(data)
    }

    fun restorePurchases() {
        val billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .setListener { _, _ -> }
            .build()
        // Each call builds a fresh client; the listener queries subscriptions and then ends the
        // connection.
        billingClient.startConnection(MainActivityRestorePurchasesListener(billingClient, this))
    }

    fun requestCmpUi(source: String = "home") {
        // Only "settings" opens the privacy options; any other source requests consent without
        // forcing it.
        if (source == "settings") AppCmpManager.showPrivacyOptions(this) else AppCmpManager.requestConsent(this, force = false)
    }

    override fun onDestroy() {
        AppCmpManager.removeListener(cmpListener)
        mainViewModel.setMainActivity(null)
        super.onDestroy()
    }
}
