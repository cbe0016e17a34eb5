/*
 * Connects the shared permission logic to Android. It watches activity lifecycle events and
 * registers a single-permission and a multi-permission result launcher on every ComponentActivity
 * that starts. It keeps the pair belonging to the most recently resumed activity as the active
 * launchers. Requests go through those active launchers, and results come back through the
 * listener fields, which hold whichever callback the last request stored. The resumed activity is
 * also kept weakly for rationale checks and dialogs, so requests and dialogs only work after an
 * activity has started and resumed; otherwise they answer negatively at once.
 */
package com.calletra.sharedcore.os_layer.permission_provider

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.pm.PackageManager
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.PermissionProvider
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleLocalized
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Android implementation of [PermissionProvider].
 *
 * It checks permissions, requests them from the user and reacts to the result of the request.
 *
 * @param appContext application context, held weakly, used to check granted permissions.
 *
 * @param appLifecycleTracker is being used to track the current activity, so requests and
 * rationale dialogs are attached to the activity currently on screen.
 */
internal class PermissionProviderAndroidImpl internal constructor(
    private val appContext: WeakReference<Application>, appLifecycleTracker: AppLifecycleTracker
) : PermissionProvider() {

    /**
     * Weak reference to the last resumed ComponentActivity; null until the first resume, and
     * cleared rather than set to null when that activity is destroyed.
     */
    private var currentActivity: WeakReference<ComponentActivity>? = null
    /**
     * Launcher of the most recently resumed activity; null before any resume and after every
     * registered activity is destroyed, in which case single requests answer false immediately.
     */
    private var requestLauncher: ActivityResultLauncher<String>? = null
    /**
     * Multi-permission counterpart of requestLauncher; when null, multiple requests answer with an
     * empty map.
     */
    private var requestLauncherMultiple: ActivityResultLauncher<Array<String>>? = null
    /**
     * Overwritten on each single request and read only when a result arrives, so overlapping
     * requests share one slot and only the latest callback is invoked.
     */
    private var singleResultCallBackListener: ((Boolean) -> Unit)? = null
    /**
     * Same single-slot rule as singleResultCallBackListener, for multi-permission requests.
     */
    private var multiResultCallbackListener: ((Map<R89RuntimePermission, Boolean>) -> Unit)? = null

    companion object {
        private const val TAG = "PermissionProvider"
    }

    init {
        appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks() {

            // Launchers per activity, keyed by screen name and id joined with a dash, for example
            // "Main-42"; a start event with an existing key overwrites that entry.
            private val singleRequestLauncherMap = mutableMapOf<String, ActivityResultLauncher<String>>()
            private val multiRequestLauncherMap = mutableMapOf<String, ActivityResultLauncher<Array<String>>>()

            override fun screenStarted(event: ScreenLifecycleEvent) {
                if (event.screenObject is ComponentActivity) {
                    val activityName = "${event.screenName}-${event.screenId}"

                    R89LogUtil.d(TAG, "activity started $activityName")

                    // The launcher lambdas read the listener fields at result time, not at
                    // registration, so one registration serves every later request made through
                    // it.
                    val singlePermissionRequestLauncher = (event.screenObject as ComponentActivity).registerForActivityResult(
                        ActivityResultContracts.RequestPermission(),
                    ) { isGranted: Boolean ->
                        if (isGranted) {
                            singleResultCallBackListener?.invoke(true)
                        } else {
                            singleResultCallBackListener?.invoke(false)
                        }
                    }

                    val multiPermissionRequestLauncher = (event.screenObject as ComponentActivity).registerForActivityResult(
                        ActivityResultContracts.RequestMultiplePermissions()
                    ) {result: Map<String, Boolean> ->
                        multiResultCallbackListener?.invoke(result.mapKeys { convertPlatformPermissionToR89Permission(it.key) })
                    }

                    multiRequestLauncherMap[activityName] = multiPermissionRequestLauncher
                    singleRequestLauncherMap[activityName] = singlePermissionRequestLauncher
                }
            }

            override fun screenResumed(event: ScreenLifecycleEvent) {
                if (event.screenObject is ComponentActivity) {
                    val activityName = "${event.screenName}-${event.screenId}"

                    R89LogUtil.d(TAG, "activity resumed $activityName")

                    if (singleRequestLauncherMap.containsKey(key = activityName)) {
                        // Switches the active launchers to this activity's, so later requests are
                        // launched from the screen that resumed last.
                        requestLauncher = singleRequestLauncherMap[activityName]!!
                    }
                    if (multiRequestLauncherMap.containsKey(key = activityName)) {
                        requestLauncherMultiple = multiRequestLauncherMap[activityName]!!
                    }

                    val existingActivity = currentActivity?.get()
                    
                    // The stored activity's key is built from its simple type name and hashCode
                    // and compared with the event key; a mismatch or a collected reference
                    // replaces the stored activity.
                    val existingActivityName = existingActivity?.let {
                        "${it.getTypeSimpleName()}-${it.hashCode()}"
                    }

                    if (existingActivity == null || existingActivityName != activityName) {
                        currentActivity = WeakReference(event.screenObject as ComponentActivity)
                    }
                }
            }

            override fun screenDestroyed(event: ScreenLifecycleEvent) {
                if (event.screenObject is ComponentActivity) {
                    val activityName = "${event.screenName}-${event.screenId}"
                    R89LogUtil.d(TAG, "activity destroyed $activityName")

                    if (singleRequestLauncherMap.containsKey(activityName)) {
                        singleRequestLauncherMap.remove(activityName)
                        // The active launcher is dropped only when no registered activity is left;
                        // otherwise it keeps its current value.
                        if (singleRequestLauncherMap.isEmpty()) {
                            requestLauncher = null
                            R89LogUtil.w(TAG, "requestLauncher is null due to no ComponentActivity available")
                        }
                    }

                    if (multiRequestLauncherMap.containsKey(activityName)) {
                        multiRequestLauncherMap.remove(activityName)
                        if (multiRequestLauncherMap.isEmpty()) {
                            requestLauncherMultiple = null
                            R89LogUtil.w(TAG, "requestLauncherMultiple is null due to no ComponentActivity available")
                        }
                    }

                    currentActivity?.get()?.let {
                        if ("${it.getTypeSimpleName()}-${it.hashCode()}" == activityName) {
                            R89LogUtil.d(TAG, "Clearing current activity Destroyed: $activityName")

                            // clear() empties the existing reference instead of nulling the field,
                            // so later reads get null from get().
                            currentActivity?.clear()
                        }
                    }
                }
            }
        })
    }

    override fun checkPlatformPermission(manifestPermissionString: String): Boolean {
        // A collected application context yields false, the same answer as a denied permission.
        return appContext.get()?.let {
            ContextCompat.checkSelfPermission(it, manifestPermissionString) == PackageManager.PERMISSION_GRANTED
        } ?: run {
            R89LogUtil.w(TAG, "appContext is null, on checkPlatformPermission")
            false
        }
    }

    override fun permissionNeedsRationale(platformPermission: String): Boolean {
        // Without a resumed activity this answers false, so callers are told no rationale is
        // needed.
        currentActivity?.get()?.let {
            return ActivityCompat.shouldShowRequestPermissionRationale(it, platformPermission)
        }
        R89LogUtil.w(TAG, "currentActivity is null, on permissionNeedsRationale")
        return false
    }

    override fun convertR89PermissionToPlatformPermission(permission: R89RuntimePermission) : String {
        // The mapping covers only the two location permissions; the reverse direction throws
        // IllegalArgumentException for any other string.
        return when(permission) {
            R89RuntimePermission.LOCATION_PRECISE -> ACCESS_FINE_LOCATION
            R89RuntimePermission.LOCATION_APPROXIMATE -> ACCESS_COARSE_LOCATION
        }
    }

    override fun convertPlatformPermissionToR89Permission(platformPermission: String): R89RuntimePermission {
        return when(platformPermission) {
            ACCESS_FINE_LOCATION -> R89RuntimePermission.LOCATION_PRECISE
            ACCESS_COARSE_LOCATION -> R89RuntimePermission.LOCATION_APPROXIMATE
            else -> throw IllegalArgumentException("Unknown permission: $platformPermission")
        }
    }

    override fun requestPlatformSinglePermission(manifestPermissionString: String, resultCallback: (Boolean) -> Unit) {
        requestLauncher?.let {
            // The callback is stored before launching so it is in place when the result arrives;
            // with no launcher it is invoked synchronously with false and nothing is stored.
            singleResultCallBackListener = resultCallback
            it.launch(manifestPermissionString)
        } ?: run {
            R89LogUtil.w(TAG, "requestLauncher object is null, on requestPlatformSinglePermission")
            resultCallback(false)
        }
    }

    override fun requestPlatformMultiplePermissions(platformPermissions: List<String>, resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit) {
        requestLauncherMultiple?.let {
            // Mirrors the single request; the fallback passes an empty map rather than entries
            // marked false.
            multiResultCallbackListener = resultCallback
            it.launch(platformPermissions.toTypedArray())
        } ?: run {
            R89LogUtil.w(TAG, "requestLauncherMultiple object is null, on requestPlatformMultiplePermissions")
            resultCallback(emptyMap())
        }
    }

    override fun showPlatformRationale(rationaleSetting: PermissionRationaleLocalized,
                               commaSeparatedPermissions: String,
                               onIgnoreRequestPermission: () -> Unit,
                               onAllowedRequestPermission: () -> Unit) {
        // The dialog is cancelable and has only a positive button: cancelling it calls
        // onIgnoreRequestPermission and the button calls onAllowedRequestPermission. The message
        // is the description, a space, then the permission list, for example "Needed for maps:
        // location".
        currentActivity?.get()?.let {
            AlertDialog.Builder(it).setTitle(rationaleSetting.rationaleTitle)
                .setMessage("${rationaleSetting.rationaleDescription} $commaSeparatedPermissions")
                .setCancelable(true)
                .setOnCancelListener {
                    onIgnoreRequestPermission()
                }
                .setPositiveButton(rationaleSetting.rationaleAllowButtonText) {
                    _, _ -> onAllowedRequestPermission()
            }.show()
        } ?: run {
            R89LogUtil.w(TAG, "currentActivity is null, on show rationale")
            // With no activity to attach a dialog to, the ignore path runs immediately, so the
            // caller still gets a decision.
            onIgnoreRequestPermission()
        }
    }

    override fun localizeRationale(rationaleSetting: PermissionRationaleSettings): PermissionRationaleLocalized {
        // Only the first entry of the default locale list counts, for example a device set to
        // de-DE gives "DE".
        val currentLocale = LocaleList.getDefault().get(0).language.uppercase()
        // Each candidate code is normalised through Locale and compared ignoring case, so "de"
        // matches "DE"; the same predicate is passed to getText for the title, description and
        // button text.
        val findLanguage: (DefaultLocale: String) -> Boolean = { r89Locale ->
            Locale(r89Locale).language.equals(currentLocale, ignoreCase = true)
        }

        return PermissionRationaleLocalized(
            rationaleTitle = rationaleSetting.rationaleTitle.getText(findLanguage),
            rationaleDescription = rationaleSetting.rationaleDescription.getText(findLanguage),
            rationaleAllowButtonText = rationaleSetting.rationaleAllowButtonText.getText(findLanguage),
        )
    }

}
