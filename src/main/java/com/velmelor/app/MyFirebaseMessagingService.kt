package com.velmelor.app

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velmelor.app.repository.BaseRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint(FirebaseMessagingService::class)
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    @Inject
    lateinit var baseRepository: BaseRepository

    /**
     * Handles the reception of a new FCM message.
     *
     * This method is called when a new FCM message is received by the app. If a notification payload is present.
     * then a notification is built and displayed to the user.
     *
     * @param remoteMessage The RemoteMessage object which contains the notification data payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        remoteMessage.notification?.let { notification ->
            // [START create_notification_channel]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = "Heads Up Notification"
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel("25823", name, importance)
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                val notificationManager =
                    getSystemService(NotificationManager::class.java)!!
                notificationManager.createNotificationChannel(mChannel)
            }

            // [END create_notification_channel]

            // Create an explicit intent for an Activity in your app
            val intent = Intent(this, MainActivity::class.java)
            intent.data = remoteMessage.data["link"]?.toUri()
            intent.putExtra("notification", true)
            intent.putExtra("data", remoteMessage.data["link"])
            intent.putExtra("nslug", remoteMessage.data["slug"])

            val flag: Int =
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(this, 0, intent, flag)

            val builder = NotificationCompat.Builder(this, "25823")
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setChannelId("25823")
                .setPriority(NotificationCompat.PRIORITY_HIGH)

            // Show the notification and log analytics
            // The runtime permission exists from API 33 on; below it notifications need no grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

            ) {
                NotificationManagerCompat.from(this).notify(123143, builder.build())

                val firebaseAnalytics = Firebase.analytics
                val notificationReceivedBundle = Bundle()
                notificationReceivedBundle.putString(
                    "slug",
                    remoteMessage.data["slug"]
                )
                var urlValue: String? = remoteMessage.data["link"]
                if ((urlValue?.length ?: 0) > 100) {
                    urlValue = urlValue?.substring(0, 100)
                }
                notificationReceivedBundle.putString("url", urlValue)
                notificationReceivedBundle.putString(
                    "os",
                    "android"
                )
                firebaseAnalytics.logEvent(
                    "notification_received",
                    notificationReceivedBundle
                )
            }
        }
    }

    override fun onNewToken(token: String) {
        Timber.d("Refreshed token: $token")
        GlobalScope.launch {
            delay(5000)
            baseRepository.setFirebaseToken(token)
        }
    }
}
