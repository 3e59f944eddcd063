package base.core.foundation.app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background executor: tasks run off the main thread, on a small pool of named threads.
 */
public final class ExecutorUtil {
    /**
     * All threads share the name "scene-background".
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "scene-background");
        // Daemon threads don't keep the JVM alive on their own.
        thread.setDaemon(true);
        return thread;
    });

    private ExecutorUtil() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
