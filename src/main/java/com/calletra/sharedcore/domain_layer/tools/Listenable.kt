/*
 * Keeps a set of listeners; Impl backs it with one private mutable set, so adding a duplicate
 * returns false and changes nothing.
 */
package com.calletra.sharedcore.domain_layer.tools

interface Listenable<T> {
    val listeners: Set<T>

    fun addListener(listener: T): Boolean
    fun removeListener(listener: T): Boolean

    fun removeAllListeners()

    class Impl<T> : Listenable<T> {
        private val _listeners = mutableSetOf<T>()

        // Same set object as _listeners, so it reflects later adds and removes.
        override val listeners: Set<T> = _listeners

        override fun addListener(listener: T) = _listeners.add(listener)
        override fun removeListener(listener: T) = _listeners.remove(listener)

        override fun removeAllListeners() = _listeners.clear()
    }
}
