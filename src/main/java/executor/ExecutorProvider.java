package executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's shared background executor (a small pool of daemon threads). */
public class ExecutorProvider {

    public static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "app-background");
        thread.setDaemon(true);
        return thread;
    });

    public ExecutorService background() {
        return BACKGROUND;
    }
}
