/*
 * Records consent in Unity Ads metadata, writing one boolean key for each kind of consent through
 * a MetaData object bound to the application context.
 */
package com.calletra.sharedcore.os_layer.mediation

import android.app.Application

import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase
import com.unity3d.ads.metadata.MetaData

class UnityMediationAdapterAndroid(
    private val context: Application
) : MediationAdapterBase() {
    override fun setGdprApplies(toggle: Boolean) {
        // Each call builds and commits its own MetaData, so the GDPR and privacy keys are written
        // independently of each other.
        MetaData(context).apply {
            this["gdpr.consent"] = toggle
            this.commit()
        }
    }

    override fun setUSPrivacy(toggle: Boolean) {
        MetaData(context).apply {
            this["privacy.consent"] = toggle
            this.commit()
        }

    }
}
