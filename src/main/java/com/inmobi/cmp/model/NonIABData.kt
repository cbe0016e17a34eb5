package com.inmobi.cmp.model

/** Consents given to the publisher's vendors that are not on the global vendor list, by vendor id. */
data class NonIABData(val nonIabVendorConsents: Map<Int, Boolean>)
