package com.heytap.upgrade.stat;

import java.util.Map;

/**
 * Stat sink for the check events, set by the host app.
 */
public interface ICdoStat {
    /**
     * data is a new map for each event and already holds the context fields.
     */
    void onEvent(String category, String eventId, Map<String, String> data);
}
