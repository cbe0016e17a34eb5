// Stand-in for the Google Mobile Ads SDK (play-services-ads): the initialization status.
package com.google.android.gms.ads.initialization

class AdapterStatus(val description: String)

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
