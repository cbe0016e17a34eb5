/*
 * Contract for connectivity callbacks, where the flag tells whether an internet-capable network is
 * available.
 */
package net.norrorel.cm_sdk_android_v3

interface NetworkMonitorDelegate {
    fun networkStatusDidChange(isConnected: Boolean)
}
