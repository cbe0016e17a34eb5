/*
 * Encoding modes, each carrying its own name as its string value.
 */
package com.inmobi.cmp.core.model.portalconfig

enum class PrivacyEncodingMode(val value: String) {
    GPP("GPP"),
    TCF("TCF"),
    TCF_AND_GPP("TCF_AND_GPP")
}
