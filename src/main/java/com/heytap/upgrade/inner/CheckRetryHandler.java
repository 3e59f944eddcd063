package com.heytap.upgrade.inner;

import java.io.IOException;

/**
 * Retry policy of the check request: a network failure is tried again, up to two more times; an
 * answer from the server is not.
 */
public class CheckRetryHandler {
    private static final int MAX_RETRIES = 2;

    public boolean shouldRetry(int failedAttempts, Exception e) {
        // failedAttempts starts at 1, so failures 1 and 2 retry, for three tries in all. A
        // JSONException is never retried.
        return e instanceof IOException && failedAttempts <= MAX_RETRIES;
    }
}
