/*
 * Base for a named task that a TaskQueue runs, holding its next run time and owning queue;
 * subclasses compute the next run time.
 */
package task

abstract class Task2(
    private val name: String,
    private val cancelable: Boolean = true,
) {
    /**
     * A task belongs to at most one queue: attaching again to the same queue is a no-op, and a
     * different queue throws.
     */
    private var queue: TaskQueue? = null

    /**
     * Stays -1 until setNextExecuteNanos() is called.
     */
    private var nextExecuteNanos = -1L

    fun isCancelable(): Boolean = cancelable

    fun getName(): String = name

    abstract fun computeNextExecuteNanos(): Long

    fun getNextExecuteNanos(): Long = nextExecuteNanos

    fun setNextExecuteNanos(nextExecuteNanos: Long) {
        this.nextExecuteNanos = nextExecuteNanos
    }

    fun getQueue(): TaskQueue? = queue

    fun attachToQueue(queue: TaskQueue) {
        if (this.queue === queue) return
        check(this.queue == null) { "task is in multiple queues" }
        this.queue = queue
    }

    override fun toString() = name

}
