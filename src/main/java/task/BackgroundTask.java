package task;

/**
 * Work on a value (e.g. a DAO) off the main thread, with its result handed back on the main
 * thread. Run it with {@link executor.TaskRunner#run}.
 */
public abstract class BackgroundTask<P, R> {

    private final P param;

    public BackgroundTask(P param) {
        this.param = param;
    }

    public P getParam() {
        return param;
    }

    public abstract R doInBackground(P param);

    public void onPostExecute(R result) {
    }
}
