package com.heytap.upgrade;

/**
 * Gives the check request an open id when the caller has none set.
 */
public interface IOpenIdProvider {
    /**
     * The result passes through String.valueOf, so a null open id is sent as "null".
     */
    String getOpenId();
}
