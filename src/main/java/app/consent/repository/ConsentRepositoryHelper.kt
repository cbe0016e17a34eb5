/*
 * Sets the encoding mode on a repository that must be a ConsentRepositoryImpl, since any other
 * implementation makes the cast throw. The TCF and CCPA flags are reset to their default of true.
 */
package app.consent.repository

import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode

object ConsentRepositoryHelper {
    fun applyMode(consentRepository: ConsentRepository, mode: PrivacyEncodingMode) {
        (consentRepository as ConsentRepositoryImpl).applyMode(mode)
    }
}
