package com.calletra.sharedcore.domain_layer.models.single_tag

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.WrapperScheme.WrapperRelativePosition

/** Where a single-tag ad goes: inside, before or after each publisher view tagged [wrapperTag]. */
data class WrapperData(
    val wrapperTag: String,
    val getAllWithTag: Boolean,
    val relativePos: RelativePosition
) {
    data class RelativePosition(val position: WrapperRelativePosition) {
        val isInside: Boolean get() = position == WrapperRelativePosition.INSIDE
        val isAfter: Boolean get() = position == WrapperRelativePosition.AFTER
    }
}
