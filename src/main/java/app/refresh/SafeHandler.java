package app.refresh;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handler wrapper that avoids leaking its owner.
 * <p>
 * Posted tasks are wrapped in a handle that only keeps weak references to the task
 * and to its node in a doubly linked list of pending tasks, so that posted tasks
 * can later be found and cancelled.
 */

public class SafeHandler {
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel head with a null task. Every node shares this one lock, so all list edits are
     * serialized.
     */
    final TaskNode tasks = new TaskNode(lock, null);
    private final Handler handler;
    private final Handler.Callback callback = null;

    public SafeHandler() {
        // The Handler holds this object only weakly, so pending messages never keep it alive. Once
        // it is collected, messages are dropped.
        handler = new WeakHandler(this);
    }

    private static class WeakHandler extends Handler {
        private final WeakReference ref;

        WeakHandler(SafeHandler container) {
            ref = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            SafeHandler handler = (SafeHandler) ref.get();
            if (handler != null) {
                if (handler.callback != null) {
                    handler.callback.handleMessage(msg);
                    return;
                }
                handler.onMessage(msg);
            }
        }
    }

    /**
     * The task holder, a node in the list of pending tasks.
     */
    private static final class TaskNode {
        final Runnable task;
        final WeakTask handle;
        TaskNode prev, next;
        Lock lock;

        public TaskNode(Lock lock, Runnable task) {
            this.task = task;
            this.lock = lock;
            // While the node is linked from tasks, it keeps its task strongly reachable. The
            // handle given to the Handler holds only weak references.
            this.handle = new WeakTask(new WeakReference<Runnable>(task), new WeakReference<TaskNode>(this));
        }

        /**
         * Insert the task in to task node queue.
         * <p>
         * @param task the task node to be inserted.
         */
        public void insertAfter(TaskNode task) {
            lock.lock();
            try {
                if (this.next != null) {
                    this.next.prev = task;
                }
                task.prev = this;
                task.next = this.next;
                // New nodes go straight after the head, so the list runs from newest to oldest.
                this.next = task;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Remove the task node itself from task node queue.
         * <p>
         * @return the handle of the task
         */
        public WeakTask unlink() {
            lock.lock();
            try {
                // Safe to call twice: after the first call, prev and next are null and nothing
                // changes.
                if (this.prev != null) {
                    this.prev.next = next;
                }
                if (this.next != null) {
                    this.next.prev = this.prev;
                }

                this.prev = null;
                this.next = null;
            } finally {
                lock.unlock();
            }
            return handle;
        }

        /**
         * Search and remove the task node which the task body is same as specified task
         * <p>
         * @param task the task which need to be removed
         * @return the handle of the removed task, or null if none was found
         */
        public WeakTask removeTask(Runnable task) {
            lock.lock();
            try {
                // Starts after the head, so the sentinel is never matched. The match is by
                // identity; if the same Runnable was posted twice, each call removes only the
                // newest node.
                for (TaskNode prev = this.next; prev != null; prev = prev.next) {
                    if (prev.task == task) {
                        // unlink takes the lock this thread already holds; this works only because
                        // the lock is reentrant.
                        return prev.unlink();
                    }
                }
            } finally {
                lock.unlock();
            }
            return null;
        }
    }

    /**
     * The task handle, use WeakReference to hold a real task and the task container node.
     */
    private static final class WeakTask implements Runnable {
        private final WeakReference taskRef;
        private final WeakReference nodeRef;

        WeakTask(WeakReference taskRef, WeakReference nodeRef) {
            this.taskRef = taskRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable realtask = (Runnable) taskRef.get();
            TaskNode node = (TaskNode) nodeRef.get();
            // Unlinks before running, so a cancel during or after the run finds nothing and does
            // not remove callbacks.
            if (node != null) {
                node.unlink();
            }
            // run
            if (realtask != null) {
                realtask.run();
            }
        }
    }

    private WeakTask wrapTask(Runnable task) {
        // Rejected before a node is created, so the list never holds a null task.
        if (task == null) throw new NullPointerException("Runnable can't be null");
        TaskNode node = new TaskNode(this.lock, task);
        this.tasks.insertAfter(node);
        return node.handle;
    }

    /**
     * Subclass should re-implement this method to handle message.
     * <p>
     * @param msg the message need to be handled.
     */
    public void onMessage(Message msg) {

    }

    /**
     * Call this method to post a task to task list.
     * <p>
     * By this method, the task will be posted to task list
     * waiting for scheduler(Looper) to execute.
     * <p>
     * @param task the task need post
     * @return whether the task was placed in the message queue
     */
    public final boolean post(Runnable task) {
        return handler.post(wrapTask(task));
    }

    /**
     * Call this method to post a task to task list with specified delay time.
     * <p>
     * By this method, the task will be posted to task list
     * waiting for scheduler(Looper) to execute.
     * <p>
     * @param task the task need post
     * @param delayMillis the time need to wait before task execution
     * @return whether the task was placed in the message queue
     */
    public final boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(wrapTask(task), delayMillis);
    }

    /**
     * Call this method to cancel a posted the task by call {@code post} or {@code postDelayed}.
     * <p>
     * @param task the task to be canceled.
     */
    public final void cancel(Runnable task) {
        final WeakTask runnable = tasks.removeTask(task);
        // Null when the task already ran, was cancelled, or was never posted here. Nothing is
        // removed then.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }


}
