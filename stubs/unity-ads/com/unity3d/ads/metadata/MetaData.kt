// Stand-in for the Unity Ads SDK (a mediation network; not served here): its metadata store, kept
// in the app's preferences on commit.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(private val context: Context) {
    private val entries = mutableMapOf<String, Any>()

    operator fun set(key: String, value: Any) {
        entries[key] = value
    }

    fun commit() {
        val editor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit()
        entries.forEach { (key, value) -> editor.putString(key, value.toString()) }
        editor.apply()
    }
}
