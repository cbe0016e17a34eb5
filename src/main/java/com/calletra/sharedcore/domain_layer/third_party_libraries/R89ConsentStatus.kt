/*
 * Three-state consent value; toBoolean returns true only for GRANTED.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

enum class R89ConsentStatus {
    CHOICE_DOESNT_EXIST, GRANTED, DENIED;

    internal fun toBoolean(): Boolean = this == GRANTED
}
