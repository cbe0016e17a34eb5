/*
 * Fills shared Compose state with the user profile fetched for each emitted token; a null token or
 * access token, or state already holding a profile, returns early.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoIdToken
import io.piano.android.id.models.PianoUserProfile
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsUserProfileCollector(
    private val userState: MutableState<PianoUserProfile?>
) : FlowCollector<PianoIdToken?> {
    override suspend fun emit(value: PianoIdToken?) {
        val accessToken = value?.accessToken ?: return
        if (userState.value != null) return

        try {
            // The callback stores the profile, or null when the lookup fails.
            PianoId.getInstance().getUserInfo(accessToken, null) { result ->
                userState.value = result.getOrNull()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
