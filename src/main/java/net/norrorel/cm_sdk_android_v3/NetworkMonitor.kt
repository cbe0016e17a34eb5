/*
 * Tracks internet-capable networks through a ConnectivityManager callback and reports connectivity
 * changes to a delegate. startMonitoring clears the tracked set and then registers the callback,
 * and stopMonitoring unregisters it. isConnected queries the active network directly rather than
 * reading the tracked set.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

class NetworkMonitor(private val context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var delegate: NetworkMonitorDelegate? = null
    private val availableNetworks = mutableSetOf<Network>()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            availableNetworks.add(network)
            delegate?.networkStatusDidChange(true)
        }

        override fun onLost(network: Network) {
            availableNetworks.remove(network)
            // With two networks up, losing one still reports true, and losing the last one reports
            // false.
            delegate?.networkStatusDidChange(availableNetworks.isNotEmpty())
        }
    }

    fun startMonitoring() {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // Cleared before registering, so networks left over from an earlier session do not keep
        // reporting connected.
        availableNetworks.clear()
        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    fun isConnected(): Boolean {
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }
}
