package e.j.c.f;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import e.j.c.b;

/**
 * Stand-in for the maker's scheduler library: a scheduler that runs work on a Looper's thread.
 */
public class c extends e.j.c.c {
    private final Handler handler;

    public c(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public e.j.c.c.a a() {
        return new e.j.c.c.a() {
            private final Object token = new Object();
            private volatile boolean canceled;

            @Override
            public b a(Runnable action) {
                return b(action, 0, TimeUnit.MILLISECONDS);
            }

            @Override
            public b b(Runnable action, long delay, TimeUnit unit) {
                Runnable once = action::run;
                handler.postAtTime(once, token, android.os.SystemClock.uptimeMillis() + unit.toMillis(delay));
                return new b() {
                    private boolean done;

                    @Override
                    public boolean isCanceled() {
                        return done;
                    }

                    @Override
                    public void cancel() {
                        done = true;
                        handler.removeCallbacks(once, token);
                    }
                };
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public void cancel() {
                canceled = true;
                handler.removeCallbacksAndMessages(token);
            }
        };
    }
}
