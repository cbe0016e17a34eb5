/*
 * Platform contract that generates UUIDs and returns them as strings.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface UUIDLibrary {
    fun generate(): String
}
