/*
 * Defines the queue contract, with isEmpty derived from count.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

interface Queue<T> : Iterable<T> {
    fun enqueue(element: T): Boolean
    fun dequeue(): T?
    fun isEmpty(): Boolean = count == 0
    fun peek(): T?
    fun clear()
    val count: Int
}
