package com.calletra.sharedcore.domain_layer.initialization_state

/**
 * Empty default implementations, so only the needed events have to be overridden.
 */
abstract class InitializationEvents : IInitializationEvents {

    /**
     * Every hook is a no-op, so calling super from an override does nothing.
     */
    override fun startedInitialization() {}

    override fun startedCMP() {}

    override fun cmpFinished() {}

    override fun startedDataFetch() {}

    override fun dataFetchSuccess() {}

    override fun dataFetchFailed() {}

    override fun initializationFinished() {}
}
