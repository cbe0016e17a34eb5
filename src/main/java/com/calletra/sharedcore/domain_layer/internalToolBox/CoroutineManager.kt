/*
 * One shared scope on the default dispatcher; its SupervisorJob keeps one failed child coroutine
 * from cancelling the others.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object CoroutineManager {
    val r89Scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
