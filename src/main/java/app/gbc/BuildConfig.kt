/*
 * Holds one compile-time constant, ENABLE_GBC_PURPOSES_FOR_MSPA, which is set to false.
 */
package app.gbc

object BuildConfig {
    const val ENABLE_GBC_PURPOSES_FOR_MSPA = false
}
