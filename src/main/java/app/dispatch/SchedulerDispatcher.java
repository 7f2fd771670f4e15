/*
 * An executor-style coroutine dispatcher that owns one CoroutineScheduler, built from the four
 * constructor arguments. dispatch always submits blocks with TasksKt.NonBlockingContext.
 * dispatchWithScheduler lets callers choose the task context and blocking hint, sharing the same
 * scheduler and its worker pool.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.scheduling.TasksKt;

public abstract class SchedulerDispatcher extends ExecutorCoroutineDispatcher {
    private final int corePoolSize;
    private final int maxPoolSize;
    private final String schedulerName;
    private CoroutineScheduler scheduler;
    private final long idleWorkerKeepAliveNs;

    public SchedulerDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAliveNs, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAliveNs = idleWorkerKeepAliveNs;
        this.schedulerName = schedulerName;
        // This must run after all four fields are assigned, because createScheduler reads them;
        // called earlier, it would receive zeros and a null name.
        scheduler = createScheduler();

    }

    private CoroutineScheduler createScheduler() {
        return new CoroutineScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAliveNs, this.schedulerName);
    }


    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        this.scheduler.dispatch(block, TasksKt.NonBlockingContext, false);
    }


    /**
     * A final pass-through that lets other dispatchers reuse this scheduler with their own task
     * context.
     */
    public final void dispatchWithScheduler(Runnable block, TaskContext taskContext, boolean blockingHint) {
        this.scheduler.dispatch(block, taskContext, blockingHint);
    }
}
