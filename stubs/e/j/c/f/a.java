package e.j.c.f;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import e.j.c.b;
import e.j.c.c;

/**
 * Stand-in for the maker's scheduler library: the IO scheduler, a cached pool of daemon threads.
 * Its worker also serves the computation and new-thread schedulers; cancel() cancels only that worker's work.
 */
public class a extends c {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(daemon("scansdk-timer"));
    private final Executor executor;

    public a() {
        this(Executors.newCachedThreadPool(daemon("scansdk-io")));
    }

    a(Executor executor) {
        this.executor = executor;
    }

    static ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    @Override
    public c.a a() {
        return new Worker();
    }

    class Worker extends c.a {
        private final List<Future<?>> futures = new ArrayList<>();
        private volatile boolean canceled;

        @Override
        public b a(Runnable action) {
            return b(action, 0, TimeUnit.MILLISECONDS);
        }

        @Override
        public synchronized b b(Runnable action, long delay, TimeUnit unit) {
            FutureTask<Void> task = new FutureTask<>(action, null);
            futures.add(task);
            if (delay <= 0) {
                executor.execute(task);
            } else {
                TIMER.schedule(() -> executor.execute(task), delay, unit);
            }
            return new b() {
                @Override
                public boolean isCanceled() {
                    return task.isCancelled();
                }

                @Override
                public void cancel() {
                    task.cancel(false);
                }
            };
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
            for (Future<?> future : futures) {
                future.cancel(false);
            }
            futures.clear();
        }
    }
}
