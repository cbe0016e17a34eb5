package storage

import android.content.SharedPreferences

/** Reads and writes the consent values in the app's default shared preferences. */
class ConsentStringProvider(private val preferences: SharedPreferences) {
    fun put(key: ConsentStringKey, value: Any) {
        preferences.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key.key, value)
                is Int -> putInt(key.key, value)
                else -> putString(key.key, value.toString())
            }
        }.apply()
    }

    fun get(key: ConsentStringKey): String? = preferences.all[key.key]?.toString()
}
