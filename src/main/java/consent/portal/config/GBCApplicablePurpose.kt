/*
 * Pairs a purpose id with its default GBCConsentValue; both are required and non-null.
 */
package consent.portal.config

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue

data class GBCApplicablePurpose(
    val id: Int,
    val defaultValue: GBCConsentValue
)
