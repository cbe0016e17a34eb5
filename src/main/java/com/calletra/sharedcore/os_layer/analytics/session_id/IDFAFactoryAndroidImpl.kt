package com.calletra.sharedcore.os_layer.analytics.session_id

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory.IDFAInfo
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This class provides the IDFA and isLAT values to the R89 SDK context.
 */
class IDFAFactoryAndroidImpl(private val application: Application) : IDFAFactory {
    /**
     * Get IDFA value information
     */
    override suspend fun getIDFAInfo(): IDFAInfo {
        val nullIDFA = "00000000-0000-0000-0000-000000000000"
        return try {
            val adInfo = withContext(Dispatchers.IO) {
                AdvertisingIdClient.getAdvertisingIdInfo(application)
            }

            IDFAInfo(adInfo.id ?: nullIDFA, adInfo.isLimitAdTrackingEnabled)
        }
        // Getting the advertising id failed (e.g. Google Play services not available):
        // fall back to the null IDFA with ad tracking limited.
        catch (e: Exception) {
            R89LogUtil.e("IDFAFactoryAndroidImpl", "Error getting IDFA -> \n$e")
            IDFAInfo(nullIDFA, true)
        }
    }
}
