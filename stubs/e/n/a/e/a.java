package e.n.a.e;

/**
 * Stand-in for the Skyworth SDK's log switch.
 */
public final class a {
    public static volatile boolean debug;

    private a() {
    }

    public static void c(boolean debug) {
        a.debug = debug;
    }
}
