package executor;

import task.BackgroundTask;
import task.TaskScheduler;

/** Runs a BackgroundTask on the background executor and delivers its result on the main thread. */
public final class TaskRunner {

    private TaskRunner() {
    }

    public static <P, R> void run(final BackgroundTask<P, R> task) {
        ExecutorProvider.BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                final R result = task.doInBackground(task.getParam());
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.onPostExecute(result);
                    }
                });
            }
        });
    }
}
