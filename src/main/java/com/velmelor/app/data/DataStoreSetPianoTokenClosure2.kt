package com.velmelor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

import com.google.gson.Gson

import io.piano.android.id.models.PianoIdToken

/** Stores the Piano token as JSON for one editorial; an empty string clears it. */
internal class DataStoreSetPianoTokenClosure2(
    private val token: PianoIdToken?,
    private val store: DataStore,
    private val editorialSlug: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (token == null) {
            preferences[PreferencesKeys.stringKey("${store.PIANO_TOKEN}$editorialSlug")] = ""
        } else {
            preferences[PreferencesKeys.stringKey("${store.PIANO_TOKEN}$editorialSlug")] =
                Gson().toJson(token) ?: ""
        }
    }
}
