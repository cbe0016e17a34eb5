package com.calletra.sharedcore.domain_layer.mediation

interface MediationAdapterBase {
    fun setGdprApplies(toggle: Boolean)
    fun setUSPrivacy(toggle: Boolean)
}
