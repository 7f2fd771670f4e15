/*
 * Wraps a Runnable as a scheduler Task that carries its submission time and task context.
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.scheduling.Task;
import kotlinx.coroutines.scheduling.TaskContext;

public final class SchedulerTask extends Task {
    public final Runnable block;

    public SchedulerTask(Runnable block, long submissionTime, TaskContext taskContext) {
        super(submissionTime, taskContext);
        this.block = block;
    }

    @Override
    public void run() {
        try {
            this.block.run();
        } finally {
            this.taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        // Renders as Task[SimpleName@hexAddress, submissionTime, taskContext], identifying the
        // wrapped block.
        return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
