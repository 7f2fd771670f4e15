package app.dispatch;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

final class IoDispatcher extends CoroutineDispatcher {

    public static final IoDispatcher INSTANCE = new IoDispatcher();
    private IoDispatcher() {
    }

    @Override
    public void I0(CoroutineContext context, Runnable block) {
        // Every block goes to the shared DefaultScheduler, tagged with the blocking task context.
        DefaultScheduler.INSTANCE.dispatchWithScheduler(block, Tasks.BLOCKING_CONTEXT, false);
    }

    @Override
    public CoroutineDispatcher K0(int  parallelism) {
        kotlinx.coroutines.internal.m_2.a(parallelism);
        // At or above Tasks.MAX_POOL_SIZE this same dispatcher is returned; smaller values defer
        // to the superclass.
        return parallelism >= Tasks.MAX_POOL_SIZE ? this : super.K0(parallelism);
    }
}
