/*
 * Supplies fresh identifiers as strings, each from a random version 4 UUID.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import java.util.UUID

internal class UUIDLibraryAndroidImpl : UUIDLibrary {

    /**
     * Returns the standard 36-character hyphenated text form.
     */
    override fun generate(): String =
        UUID.randomUUID().toString()

}
