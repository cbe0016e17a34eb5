package com.inmobi.cmp.core.model.gbc

import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue

/** Google basic consent values by purpose id. */
data class GoogleBasicConsents(val consents: Map<Int, GBCConsentValue>)
