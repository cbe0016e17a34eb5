package com.velmelor.app.viewmodel

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/*
 Observer wrapper whose equality is based on the wrapped function, so the same
 function is treated as the same observer. */
internal class MainViewModelSamAndroidxLifecycleObserverClosure0(
	private val function: (Any?) -> Unit
) :
	Observer<Any?>,
	FunctionAdapter {

	override fun onChanged(value: Any?) {
		function.invoke(value)
	}

	override val functionDelegate: Function<*>
		get() = function

	override fun equals(other: Any?) =
		if (other is Observer<*> && other is FunctionAdapter) {
			functionDelegate == other.functionDelegate
		} else {
			false
		}

	override fun hashCode() = functionDelegate.hashCode()
}
