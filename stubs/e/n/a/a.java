package e.n.a;

import com.skyworth.sdk.entity.SkyworthResponse;

/**
 * Stand-in for the Skyworth SDK's scan callback.
 */
public interface a {
    boolean isTerminate();

    void onScan(SkyworthResponse response);
}
