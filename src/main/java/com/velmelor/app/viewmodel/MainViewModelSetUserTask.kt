/*
 * Passes a Piano ID user on to Cxense and the app backend. Without a token or access token it does
 * nothing. Otherwise it requests user info, and the callback launches a coroutine in the view
 * model's scope that sets the Cxense user id, then calls baseRepository.setUser with the uid and
 * the current editorial slug. An exception thrown while requesting user info is logged, and the
 * app process is restarted.
 */
package com.velmelor.app.viewmodel

import android.content.Context

import androidx.lifecycle.viewModelScope

import com.jakewharton.processphoenix.ProcessPhoenix

import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoIdToken

import io.piano.android.cxense.CxenseSdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class MainViewModelSetUserTask(
    private val token: PianoIdToken?,
    private val model: MainViewModel,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val accessToken = token?.accessToken ?: return
        try {
            PianoId.getInstance().getUserInfo(accessToken, null) { result ->
                model.viewModelScope.launch {
                    // A failed result or a missing uid ends the coroutine with no further calls.
                    val uid = result.getOrNull()?.uid ?: return@launch
                    try {
                        // A Cxense failure is only logged, and the backend update below still
                        // runs.
                        CxenseSdk.getInstance().setUserId(uid)
                    } catch (e: Exception) {
                        model.clientLoggingService.logError(e, "cxense_initialization_error", listOf("MainViewModel", "setUser"))
                    }
                    model.baseRepository.setUser(uid, model._editorialSlug.first())
                }
            }
        } catch (e: Exception) {
            model.clientLoggingService.logError(e, "piano_user_info_error", listOf("MainViewModel", "setUser"))
            //Restart the app
            ProcessPhoenix.triggerRebirth(context)
        }
    }
}
