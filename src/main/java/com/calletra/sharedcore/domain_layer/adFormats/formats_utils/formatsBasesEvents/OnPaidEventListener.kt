/*
 * Reports a paid value with its precision type and currency; the ad unit id may be null.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

interface OnPaidEventListener {
    fun onPaidEvent(adUnitId: String?, value: Double, precisionType: Int, currencyCode: String)
}
