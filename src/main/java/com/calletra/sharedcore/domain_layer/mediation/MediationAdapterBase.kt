/*
 * Receives the privacy flags; UserPrivacyTool calls both methods on each adapter after every
 * consent update.
 */
package com.calletra.sharedcore.domain_layer.mediation

abstract class MediationAdapterBase {
    abstract fun setGdprApplies(toggle: Boolean)
    abstract fun setUSPrivacy(toggle: Boolean)
}
