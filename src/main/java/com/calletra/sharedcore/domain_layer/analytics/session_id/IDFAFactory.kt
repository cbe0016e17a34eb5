/*
 * Supplies, through a suspending call, an IDFA string paired with a flag for whether
 * limit-ad-tracking is enabled.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

interface IDFAFactory {
    data class IDFAInfo(
        val idfa: String,
        val isLimitAdTrackingEnabled: Boolean
    )

    suspend fun getIDFAInfo(): IDFAInfo

    companion object {
        const val EMPTY_IDFA: String = "00000000-0000-0000-0000-000000000000"
    }
}
