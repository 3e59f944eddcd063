package com.heytap.upgrade.log;

/**
 * Log sink that the host app may hand to the SDK.
 */
public interface ILog {
    /**
     * Only warnings pass through this sink, as LogHelper has no other level.
     */
    void w(String tag, String msg);
}
