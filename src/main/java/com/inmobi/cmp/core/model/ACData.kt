package com.inmobi.cmp.core.model

/** The additional-consent string for the Google vendors. */
data class ACData(val acString: String)
