package lib.scene.base.app.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * execute posts to the main thread; executeAsync runs on the app's background executor.
 */
public final class ExecutorUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ExecutorUtil() {
    }

    /**
     * Always posts, even when called on the main thread, so the runnable runs later and never
     * inline.
     */
    public static void execute(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void executeAsync(Runnable runnable) {
        base.core.foundation.app.concurrent.ExecutorUtil.execute(runnable);
    }
}
