package e.j.c;

/**
 * Stand-in for the maker's scheduler library (no public artifact): a cancellable piece of scheduled work.
 */
public interface b {
    boolean isCanceled();

    void cancel();
}
