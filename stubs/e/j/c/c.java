package e.j.c;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's scheduler library (no public artifact): a scheduler that hands out workers.
 * a() creates a worker; a worker schedules now (a) or later (b), and cancel() cancels only its own work.
 */
public abstract class c {
    public abstract a a();

    public abstract static class a implements b {
        public abstract b a(Runnable action);

        public abstract b b(Runnable action, long delay, TimeUnit unit);
    }
}
