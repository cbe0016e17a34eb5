/*
 * Two-state flag for whether the user made any consent choice.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

enum class R89UserChoiceStatus {
    NO_CHOICE, CHOICE_GIVEN
}
