/*
 * Checks the SDK's geolocation provider through the runtime permission flow. Each run gives a
 * fresh provider settings asking for precise and approximate location. The request is then
 * answered through the activity's permission result, and the test awaits the Result passed to the
 * callback. A refusal must come back with a fixed refusal message, and a grant must reach the
 * location client and return that client's failure.
 */
package com.calletra.sharedcore

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationModel
import com.calletra.sharedcore.domain_layer.localization.LocalizedString
import com.calletra.sharedcore.domain_layer.models.geolocation_settings.GeolocationSettingsData
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GeolocationTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val text = LocalizedString(mapOf("default" to "Location"))
    /**
     * Precise is listed first, and the request check expects FINE then COARSE in that order.
     */
    private val settings = GeolocationSettingsData(
        needToRequestPermission = true,
        permissionsToRequest = listOf(R89RuntimePermission.LOCATION_PRECISE, R89RuntimePermission.LOCATION_APPROXIMATE),
        permissionRationaleSettings = PermissionRationaleSettings(text, text, text),
    )

    /** Asks the SDK's provider for the location; the user answers the permission request with [grant]. */
    private fun requestLocation(grant: Boolean): Result<GeolocationModel> {
        val provider = DependencyProviderAndroidImpl(app, "test").geolocationProvider
        // Built and resumed before the request, so its shadow records the permission request.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        provider.provideGeolocationSettingsData(settings)
        var result: Result<GeolocationModel>? = null
        // The callback only stores the result, and the loop below waits for it.
        provider.getLatestGetLatestGeolocation { result = it }

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        // Granting on the app shadow makes later permission checks pass as well, not just this
        // answer.
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // One answer per requested permission, all granted or all denied.
        val answers = IntArray(request.requestedPermissions.size) { if (grant) PERMISSION_GRANTED else PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers)

        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper every 20 ms until the callback has fired or 10 s have passed.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertNotNull("the location request got no answer", result)
        return result!!
    }

    @Test
    fun deniedLocationPermissionAnswersRefused() {
        val result = requestLocation(grant = false)
        // A denial must end with exactly this message.
        assertEquals("Publisher refused to provide geolocation data", result.exceptionOrNull()?.message)
    }

    @Test
    fun grantedLocationPermissionAsksPlayServices() {
        val result = requestLocation(grant = true)
        // Robolectric has no Google Play services: the granted request reaches the fused location
        // client, whose failure comes back to the caller.
        assertTrue(result.toString(), result.exceptionOrNull()?.message.orEmpty().startsWith("Unable to get latest geolocation"))
    }
}
