package com.calletra.sharedcore.domain_layer.internalToolBox.dataStructures.queue

/**
 * Shifts the first element to the end upon dequeue, meaning that the element will remain on the queue if not removed
 *
 */
class ReQueueQueue<T>() : Queue<T> {
    private val normalQueue = ArrayQueue<T>()

    override val count: Int
        get() = normalQueue.count


    override fun enqueue(element: T): Boolean {
        normalQueue.enqueue(element)
        return true
    }

    override fun dequeue(): T? {
        if (isEmpty()) return null
        normalQueue.dequeue()?.let { producedValue ->
            this.normalQueue.enqueue(producedValue)
            return producedValue
        } ?: return null
    }

    override fun peek(): T? = normalQueue.peek()

    override fun clear() {
        normalQueue.clear()
    }

    override fun iterator(): Iterator<T> {
        return normalQueue.iterator()
    }
}
