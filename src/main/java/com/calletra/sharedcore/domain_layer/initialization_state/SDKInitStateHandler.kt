/*
 * Both methods are synchronized on the handler, so a new subscriber cannot miss a step between
 * being added and being replayed. The callbacks run on the caller's thread while the lock is held.
 */
package com.calletra.sharedcore.domain_layer.initialization_state

/**
 * Holds the SDK's start state and tells [IInitializationEvents] listeners about each step. A
 * listener added late hears the end state it missed (CMP finished, data fetch failed, finished).
 */
internal class SDKInitStateHandler {
    var state: SDKInitState = SDKInitState.NOT_INITIALIZED
        private set

    private val listeners = mutableListOf<IInitializationEvents>()

    @Synchronized
    fun subscribe(listener: IInitializationEvents) {
        listeners.add(listener)
        // Replay rules: DATA_FETCH_FAILED gives dataFetchFailed only, and INITIALIZATION_FINISHED
        // gives cmpFinished and then initializationFinished. Other states, such as
        // DATA_FETCH_SUCCESS, replay nothing, even if the CMP finished earlier.
        if (state == SDKInitState.DATA_FETCH_FAILED) listener.dataFetchFailed()
        if (state == SDKInitState.CMP_FINISHED || state == SDKInitState.INITIALIZATION_FINISHED) listener.cmpFinished()
        if (state == SDKInitState.INITIALIZATION_FINISHED) listener.initializationFinished()
    }

    @Synchronized
    fun setState(newState: SDKInitState) {
        // The state is set before notifying, so a listener that reads it sees the new value.
        // Looping over a copy lets a callback subscribe without breaking the loop.
        state = newState
        listeners.toList().forEach { listener ->
            when (newState) {
                SDKInitState.NOT_INITIALIZED -> {}
                SDKInitState.STARTED_INITIALIZATION -> listener.startedInitialization()
                SDKInitState.STARTED_CMP -> listener.startedCMP()
                SDKInitState.CMP_FINISHED -> listener.cmpFinished()
                SDKInitState.STARTED_DATA_FETCH -> listener.startedDataFetch()
                SDKInitState.DATA_FETCH_SUCCESS -> listener.dataFetchSuccess()
                SDKInitState.DATA_FETCH_FAILED -> listener.dataFetchFailed()
                SDKInitState.INITIALIZATION_FINISHED -> listener.initializationFinished()
            }
        }
    }
}
