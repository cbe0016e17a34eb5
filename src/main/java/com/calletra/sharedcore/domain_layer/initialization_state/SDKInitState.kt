/*
 * The SDK's start steps; SDKInitStateHandler maps each one to a listener callback, and
 * NOT_INITIALIZED to none.
 */
package com.calletra.sharedcore.domain_layer.initialization_state

enum class SDKInitState {
    NOT_INITIALIZED,
    STARTED_INITIALIZATION,
    STARTED_CMP,
    CMP_FINISHED,
    STARTED_DATA_FETCH,
    DATA_FETCH_SUCCESS,
    DATA_FETCH_FAILED,
    INITIALIZATION_FINISHED
}
