package task;

import java.util.logging.Logger;

/**
 * Owner of the task queues' shared logger: TaskLog writes its per-task lines (queue, message,
 * task) to it at level FINE.
 */
public final class TaskRunner {
    public static final Logger logger = Logger.getLogger(TaskRunner.class.getName());

    private TaskRunner() {
    }
}
