/*
 * FIFO queue backed by a mutable list, where enqueue appends at the end and peek and dequeue read
 * the front.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

class ArrayQueue<T>() : Queue<T> {
    private val list = mutableListOf<T>()

    override val count: Int
        get() = list.size

    override fun peek(): T? = list.getOrNull(0)

    override fun enqueue(element: T): Boolean {
        list.add(element)
        return true
    }

    /**
     * Returns null when empty instead of throwing, and removeAt(0) shifts every remaining element
     * forward.
     */
    override fun dequeue(): T? {
        if (isEmpty()) {
            return null
        }
        return list.removeAt(0)
    }

    override fun toString(): String {
        return list.toString()
    }

    override fun clear() {
        list.clear()
    }

    /**
     * Iterates from front to back without removing anything.
     */
    override fun iterator(): Iterator<T> {
        return list.iterator()
    }
}
