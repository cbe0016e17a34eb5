package com.calletra.sharedcore.domain_layer.initialization_state

/**
 * Callbacks for the stages of the initialization process.
 */
interface IInitializationEvents {

    /**
     * Implementations needing only some stages can extend InitializationEvents instead.
     */
    fun startedInitialization()

    fun startedCMP()

    fun cmpFinished()

    fun startedDataFetch()

    fun dataFetchSuccess()

    fun dataFetchFailed()

    fun initializationFinished()
}
