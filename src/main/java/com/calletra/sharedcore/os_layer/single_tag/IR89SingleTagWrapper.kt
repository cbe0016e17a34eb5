/*
 * Exposes a container view and a method that places it among other views.
 */
package com.calletra.sharedcore.os_layer.single_tag

import android.view.ViewGroup

interface IR89SingleTagWrapper {
    val view: ViewGroup

    fun placeSingleTagWrapperInHierarchy()
}
