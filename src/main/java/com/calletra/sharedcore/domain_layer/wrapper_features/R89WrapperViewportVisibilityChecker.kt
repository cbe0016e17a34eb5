/*
 * Polls the wrapper's viewport visibility on an IO coroutine and notifies listeners on the main
 * thread only when the value changes. The first subscriber starts one shared polling job, and
 * removing the last listener cancels it; lastCheck survives that cancellation, so a restarted job
 * compares against the previous run's last value.
 */
package com.calletra.sharedcore.domain_layer.wrapper_features

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class R89WrapperViewportVisibilityChecker(val wrapper: IR89Wrapper) {
    private lateinit var flow: Flow<Boolean>
    private var job: Job? = null
    private var lastCheck: Boolean? = null
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    fun subscribeToVisibility(listener: (Boolean) -> Unit) {
        listeners.add(listener)
        if (job == null) {
            job = CoroutineScope(Dispatchers.IO).launch {
                // Polls the viewport visibility every 300 ms and emits only on changes
                flow = flow {
                    while (true) {
                        // The query is switched to the main dispatcher while the polling loop
                        // itself stays on IO.
                        val check = withContext(Dispatchers.Main) { wrapper.isVisibleInViewport() }
                        // The first poll only seeds lastCheck; e.g. polls false, true, true emit
                        // true once.
                        if (lastCheck != null && check != lastCheck) {
                            emit(check)
                        }
                        lastCheck = check
                        delay(300)
                    }
                }
                flow.collect { value ->
                    withContext(Dispatchers.Main) {
                        // Iterating a copy lets a listener unsubscribe during its callback without
                        // modifying the list being iterated.
                        listeners.toList().forEach { listener ->
                            listener(value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads visibility immediately, bypassing the polling job and lastCheck.
     */
    fun checkViewportVisibility(): Boolean {
        return wrapper.isVisibleInViewport()
    }

    fun unsubscribe(listener: (Boolean) -> Unit) {
        listeners.remove(listener)
        if (job != null && listeners.isEmpty()) {
            job!!.cancel()
            job = null
        }
    }
}
