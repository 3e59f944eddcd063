package e.j.c.f;

import e.j.c.c;

/**
 * Stand-in for the maker's scheduler library: b() makes a scheduler that runs each task on a new thread.
 */
public final class d_2 {
    private d_2() {
    }

    public static c b() {
        return new a(runnable -> a.daemon("scansdk-new").newThread(runnable).start());
    }
}
