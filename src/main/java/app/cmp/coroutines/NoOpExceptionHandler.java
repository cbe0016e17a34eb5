/*
 * Coroutine exception handler that swallows every uncaught exception it receives, so nothing is
 * logged or rethrown.
 */
package app.cmp.coroutines;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class NoOpExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    /**
     * The given key is passed straight to the context element base, so callers supply the handler
     * key under which it is stored.
     */
    public NoOpExceptionHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    // Uncaught coroutine exceptions are deliberately ignored.
    @Override
    public final void handleException(CoroutineContext coroutineContext, Throwable exception) {
    }
}
