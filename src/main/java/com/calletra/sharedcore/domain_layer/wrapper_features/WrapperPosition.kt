/*
 * Lists the five positions a wrapper can be given.
 */
package com.calletra.sharedcore.domain_layer.wrapper_features

enum class WrapperPosition {
    TOP,
    BOTTOM,
    START,
    END,
    CENTER
}
