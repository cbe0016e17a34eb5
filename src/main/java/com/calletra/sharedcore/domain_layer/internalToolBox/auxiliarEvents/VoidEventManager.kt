/*
 * Holds no-argument callbacks and runs them in subscription order when the manager is invoked.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.auxiliarEvents

class VoidEventManager {

    private val events = mutableListOf<() -> Unit>()

    /**
     * Iterates over a copy, so a callback may subscribe or unsubscribe during dispatch.
     */
    operator fun invoke() = events.toList().forEach { it() }
    fun subscribe(event: () -> Unit) {
        events.add(event)
    }

    fun unSubscribe(event: () -> Unit){
        events.remove(event)
    }

    fun unSubscribeAll(){
        events.clear()
    }
}
