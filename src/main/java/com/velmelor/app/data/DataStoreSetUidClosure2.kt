package com.velmelor.app.data

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/** Stores the uid for one editorial; an empty string clears it. */
internal class DataStoreSetUidClosure2(
    private val uid: String?,
    private val store: DataStore,
    private val editorialSlug: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        if (uid == null) {
            preferences[PreferencesKeys.stringKey("${store.UID}$editorialSlug")] = ""
        } else {
            preferences[PreferencesKeys.stringKey("${store.UID}$editorialSlug")] = uid
        }
    }
}
