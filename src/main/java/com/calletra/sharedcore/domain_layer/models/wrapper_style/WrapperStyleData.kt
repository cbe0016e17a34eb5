/*
 * Serializable value giving a wrapper's position, its match-parent and wrap-content sizing flags,
 * and explicit height and width.
 */
package com.calletra.sharedcore.domain_layer.models.wrapper_style

import com.calletra.sharedcore.domain_layer.wrapper_features.WrapperPosition
import kotlinx.serialization.Serializable

@Serializable
data class WrapperStyleData(
    val position: WrapperPosition,
    val matchParentHeight: Boolean,
    val matchParentWidth: Boolean,
    val wrapContent: Boolean,
    val height: Int,
    val width: Int
)
