package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

/** The publisher's views an ad goes to: those tagged [wrapperTag] (all of them, or the first), and where. */
@Serializable
data class WrapperScheme(
    val wrapperTag: String? = null,
    val getAllWithTag: Boolean? = null,
    val relativePos: WrapperRelativePosition? = null,
) {
    enum class WrapperRelativePosition {
        INSIDE,
        BEFORE,
        AFTER
    }
}
