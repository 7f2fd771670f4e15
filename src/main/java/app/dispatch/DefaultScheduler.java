/*
 * A single process-wide scheduler dispatcher, built from the TasksKt pool sizes, keep-alive time
 * and name, that also accepts plain Runnables through an Executor view.
 */
package app.dispatch;

import java.util.concurrent.Executor;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.scheduling.TasksKt;

/** The one scheduler that IoDispatcher and the default dispatch share; it is never closed. */
final class DefaultScheduler extends SchedulerDispatcher {
    static final DefaultScheduler INSTANCE = new DefaultScheduler();

    private DefaultScheduler() {
        super(TasksKt.CORE_POOL_SIZE, TasksKt.MAX_POOL_SIZE, TasksKt.IDLE_WORKER_KEEP_ALIVE_NS, TasksKt.DEFAULT_SCHEDULER_NAME);
    }

    @Override
    public Executor getExecutor() {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                // Each command is dispatched with an empty coroutine context, so no context
                // elements travel with it.
                dispatch(EmptyCoroutineContext.INSTANCE, command);
            }
        };
    }

    @Override
    public void close() {
        throw new UnsupportedOperationException("DefaultScheduler cannot be closed");
    }
}
