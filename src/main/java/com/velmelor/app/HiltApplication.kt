/*
 * Sets up process-wide services when the app process starts: a fresh random session id for client
 * logging, Firebase with messaging delivery metrics export to BigQuery, the Facebook SDK with app
 * activation, and R89SDK from string resources.
 */
package com.velmelor.app

import android.app.Application
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.calletra.sharedcore.R89SDK
import com.velmelor.app.util.ClientLoggingService
import dagger.hilt.android.HiltAndroidApp
import java.util.UUID

@HiltAndroidApp(Application::class)
class HiltApplication : Hilt_HiltApplication() {
    override fun onCreate() {
        super.onCreate()
        ClientLoggingService.setSessionId(UUID.randomUUID().toString())
        FirebaseApp.initializeApp(applicationContext)
        FirebaseMessaging.getInstance().setDeliveryMetricsExportToBigQuery(true)
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        // The CMP is disabled before R89SDK.initialize is called.
        R89SDK.disableCMP()
        R89SDK.initialize(this, getString(R.string.r89_publisher_id), getString(R.string.r89_api_key))

    }
}
