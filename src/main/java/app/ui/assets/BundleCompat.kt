/*
 * Reads a Parcelable from a Bundle on any API level. When the key is absent, it builds a fresh
 * instance through the class's no-argument constructor, which must exist or newInstance throws.
 */
package app.ui.assets

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

object BundleCompat {
    fun <T : Parcelable> getParcelableOrDefault(bundle: Bundle, key: String, clazz: Class<T>): T {
        // API 33 added the typed getParcelable overload, and older levels use the deprecated
        // untyped one.
        val resolved: T? = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable(key, clazz) ?: clazz.getDeclaredConstructor().newInstance()
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable(key) ?: clazz.getDeclaredConstructor().newInstance()
        }

        return resolved ?: clazz.getDeclaredConstructor().newInstance()
    }
}
