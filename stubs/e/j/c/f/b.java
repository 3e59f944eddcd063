package e.j.c.f;

import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's scheduler library: the computation scheduler, a fixed pool sized to the CPUs.
 */
public class b extends a {
    public b() {
        super(Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()),
                daemon("scansdk-computation")));
    }
}
