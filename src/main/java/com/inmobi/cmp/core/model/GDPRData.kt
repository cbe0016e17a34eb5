package com.inmobi.cmp.core.model

/** The saved GDPR choice: its TC string and the purpose consents it encodes. */
data class GDPRData(val tcString: String, val purposeConsents: Map<Int, Boolean>)
