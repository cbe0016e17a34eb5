/*
 * Wraps a plain function as a LiveData Observer and reports that function as its FunctionAdapter
 * delegate. equals and hashCode follow the function, so two wrappers around the same function
 * compare equal.
 */
package com.velmelor.app

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class MainActivityFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(t: T) {
        function(t)
    }
    override fun getFunctionDelegate(): Function<*> {
        return function
    }
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
