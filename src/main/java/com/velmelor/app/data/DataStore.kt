/*
 * Keeps app settings and per-edition account data, mostly in a Jetpack preferences DataStore. The
 * bearer token and editorial slug are also mirrored into SharedPreferences and LiveData, so
 * callers can read them without collecting a flow. Most setters are suspend functions that write
 * one key inside edit. Each getter returns a Flow that maps the latest preferences to one value,
 * using false or "" when the key is absent. Piano token and uid keys are scoped by prefixing the
 * editorial slug. Lists and maps are stored as Gson JSON strings, and the URL rules can be decoded
 * back into a map.
 */
package com.velmelor.app.data

import android.content.SharedPreferences
import android.os.Looper
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmelor.app.data.model.Topic
import com.velmelor.app.data.model.UrlRule
import com.velmelor.app.enums.Theme
import com.velmelor.app.util.ClientLoggingService
import dagger.Lazy
import io.piano.android.id.models.PianoIdToken
import java.lang.reflect.Type
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

@Singleton
class DataStore @Inject constructor(
    private val dataStore: androidx.datastore.core.DataStore<Preferences>,
    private val sharedPreferences: SharedPreferences,
    internal val clientLoggingService: Lazy<ClientLoggingService>,
) {
    private val COMPLETED_ONBOARDING = booleanPreferencesKey("completedonboarding")
    private val EDITORIAL_SLUG = stringPreferencesKey("editorialslug")

    private val UID = "userId"
    private val TOPICS = stringPreferencesKey("topics")

    /**
     * Seeded from the value last saved under "btoken", so the token is readable before any set
     * call. It is null if nothing was ever saved.
     */
    val _bearerToken = MutableLiveData<String?>(sharedPreferences.getString("btoken", null))
    /**
     * A missing or null stored slug becomes "".
     */
    val _editorialSlug = MutableLiveData(sharedPreferences.getString("editorialslug", "") ?: "")

    private val PIANO_TOKEN = "pianoToken"
    private val HAS_ACCOUNT = booleanPreferencesKey("hasAccount")
    private val THEME_MODE = stringPreferencesKey("themeMode")
    private val URL_RULES = stringPreferencesKey("urlRules")

    fun setBearerToken(token: String?) {
        // Set at once on the main thread, so that the calls retried right after a refresh carry the new token
        if (Looper.myLooper() == Looper.getMainLooper()) _bearerToken.value = token else _bearerToken.postValue(token)
        // apply persists asynchronously, but the LiveData above already holds the new value for
        // in-process readers.
        sharedPreferences.edit().putString("btoken", token).apply()
    }

    suspend fun setHasCompletedOnboarding(boolean: Boolean) {
        dataStore.edit { preferences ->
            preferences[COMPLETED_ONBOARDING] = boolean
        }
    }

    fun getHasCompletedOnboarding(): Flow<Boolean> {
        return dataStore.data.map { preferences ->
            preferences[COMPLETED_ONBOARDING] ?: false
        }
    }

    suspend fun setEditorialSlug(slug: String) {
        dataStore.edit { preferences ->
            preferences[EDITORIAL_SLUG] = slug
        }
        // LiveData.value may only be set on the main thread, hence the switch. The DataStore write
        // has finished by now, and SharedPreferences is updated after the LiveData.
        withContext(Dispatchers.Main) {
            _editorialSlug.value = slug
        }
        sharedPreferences.edit().putString("editorialslug", slug).apply()
    }

    fun getEditorialSlug(): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[EDITORIAL_SLUG] ?: ""
        }
    }

    /**
     * getTopics hands back this JSON string unparsed, or "" when nothing was stored.
     */
    suspend fun setTopics(list: List<Topic>) {
        dataStore.edit { preferences ->
            preferences[TOPICS] = Gson().toJson(list)
        }
    }

    fun getTopics(): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[TOPICS] ?: ""
        }
    }

    suspend fun setPianoToken(token: PianoIdToken?, editorialSlug: String) {
        // This runs as its own edit before the token edit, so the two writes are separate
        // transactions. A null token marks hasAccount false.
        setHasAccount(token != null)
        dataStore.edit { preferences ->
            token?.let {
                // The key is slug-scoped, e.g. slug "news" gives "news-pianoToken". A null token
                // removes that key instead of writing one.
                preferences[stringPreferencesKey("$editorialSlug-$PIANO_TOKEN")] = Gson().toJson(it)
            } ?: preferences.remove(stringPreferencesKey("$editorialSlug-$PIANO_TOKEN"))
        }
    }

    /**
     * Returns the stored token JSON for that slug, or "" when none is stored.
     */
    fun getPianoToken(editorialSlug: String): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("$editorialSlug-$PIANO_TOKEN")]
                ?: ""
        }
    }

    internal suspend fun setHasAccount(hasAccount: Boolean) {
        dataStore.edit { preferences ->
            preferences[HAS_ACCOUNT] = hasAccount
        }
    }

    fun getHasAccount(): Flow<Boolean> {
        return dataStore.data.map { preferences ->
            preferences[HAS_ACCOUNT] ?: false
        }
    }

    /**
     * A non-empty uid is stored under a slug-scoped key, e.g. "news-userId".
     */
    suspend fun setUid(uid: String, editorialSlug: String) {
        dataStore.edit { preferences ->
            if (uid == "") preferences.remove(longPreferencesKey("$editorialSlug-$UID")) else preferences[stringPreferencesKey("$editorialSlug-$UID")] =
                uid
        }
    }

    fun getUid(editorialSlug: String): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[stringPreferencesKey("$editorialSlug-$UID")]
                ?: ""
        }
    }

    /**
     * Stores the enum constant's name, which getThemeModeDataStore returns as-is, or "" if never
     * set.
     */
    suspend fun setThemeModeDataStore(theme: Theme) {
        dataStore.edit { preferences ->
            preferences[THEME_MODE] = theme.name
        }
    }

    fun getThemeModeDataStore(): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[THEME_MODE] ?: ""
        }
    }

    /**
     * A null map is stored as "", which getUrlRulesMap reads back as an empty map.
     */
    suspend fun setUrlRules(rules: Map<String, List<UrlRule>>?) {
        dataStore.edit { preferences ->
            preferences[URL_RULES] = rules?.let { Gson().toJson(it) } ?: ""
        }
    }

    fun getUrlRules(): Flow<String> {
        return dataStore.data.map { preferences ->
            preferences[URL_RULES] ?: ""
        }
    }

    fun getUrlRulesMap(): Flow<Map<String, List<UrlRule>>?> {
        // The TypeToken keeps the generic argument types, so Gson builds lists of UrlRule inside
        // the map rather than untyped values.
        val type: Type = object : TypeToken<Map<String, List<UrlRule>>>() {
        }.type
        return getUrlRules().map { urlRules ->
            if (urlRules.isEmpty()) {
                emptyMap()
            } else {
                try {
                    Gson().fromJson(urlRules, type)
                } catch (e: Exception) {
                    clientLoggingService.get().logError(e, "url_rules_decode_cache_error", listOf("DataStore", "getUrlRulesMap"))
                    // A decode failure is logged and emitted as null, so collectors can tell
                    // unreadable cached rules (null) from no rules (empty map).
                    null
                }
            }
        }
    }
}
