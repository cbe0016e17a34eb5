/*
 * Finds a view group's ViewGroup parent and its index there. The index is -1 when there is no such
 * parent.
 */
package com.calletra.sharedcore.os_layer.extensions

import android.view.ViewGroup

fun ViewGroup.getParentAsViewGroup(): ViewGroup? = this.parent as? ViewGroup

fun ViewGroup.getIndexOnParent() : Int {
    return getParentAsViewGroup()?.let { parent ->
        parent.indexOfChild(this)
    } ?: -1
}
