/*
 * Platform contract that runs a block on the main UI thread.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

interface UiExecutorLibrary {
    fun executeInMainThread(block: () -> Unit)
}
