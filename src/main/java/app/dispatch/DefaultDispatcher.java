/*
 * A lock-free queue of scheduler Tasks, built with the singleConsumer flag false.
 */
package app.dispatch;

import kotlinx.coroutines.internal.LockFreeTaskQueue;
import kotlinx.coroutines.scheduling.Task;

public final class DefaultDispatcher extends LockFreeTaskQueue<Task> {
    public DefaultDispatcher() {
        super(false);
    }
}
