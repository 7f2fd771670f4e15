/*
 * A singleton dispatcher that sends every block to DefaultScheduler.INSTANCE tagged with
 * TasksKt.BlockingContext. Requests for parallelism below the pool maximum get a limited view from
 * the superclass.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.scheduling.TasksKt;

final class IoDispatcher extends CoroutineDispatcher {

    /**
     * The constructor is private, so this field holds the only instance.
     */
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    private IoDispatcher() {
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        // The context argument is never read; only the block and the fixed blocking task context
        // reach the scheduler.
        DefaultScheduler.INSTANCE.dispatchWithScheduler(block, TasksKt.BlockingContext, false);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int  parallelism) {
        kotlinx.coroutines.internal.LimitedDispatcherKt.checkParallelism(parallelism);
        // At or above TasksKt.MAX_POOL_SIZE this same dispatcher is returned; smaller values defer
        // to the superclass.
        return parallelism >= TasksKt.MAX_POOL_SIZE ? this : super.limitedParallelism(parallelism);
    }
}
