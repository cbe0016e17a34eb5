/*
 * Maps every key to its string value, using an empty string where getString finds none.
 */
package com.calletra.sharedcore.os_layer.extensions

import android.os.Bundle

fun Bundle.toMap(): Map<String, String> =
    keySet().associateWith { key ->
        getString(key, "")
    }
