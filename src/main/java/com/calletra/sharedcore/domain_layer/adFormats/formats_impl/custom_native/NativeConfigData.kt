package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

/**
 * Data class to hold configuration values specific to Native Custom Templates
 * after parsing the AdUnitConfigData payload.
 *
 * @property gamUnitId The GAM ad unit id.
 * @property layoutName The layout name for the Custom Template.
 * @property customFormatId The GAM Custom Format ID for the template.
 * @property mediaWidthDp The width for the media container in density-independent pixels (dp).
 * @property mediaHeightDp The height for the media container in density-independent pixels (dp).
 */
data class NativeConfigData(
    val gamUnitId: String,
    val layoutName: String?,
    val customFormatId: String?,
    val mediaWidthDp: Int,
    val mediaHeightDp: Int
)
