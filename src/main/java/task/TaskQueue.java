package task;

/**
 * A named queue that Task2 instances attach to (a task belongs to at most one queue). Its name
 * heads every task log line written for it.
 */
public final class TaskQueue {
    private final String name;

    public TaskQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
