package com.heytap.upgrade.stat;

import android.content.Context;

import java.util.Map;

/**
 * Stat sink for the upgrade dialog events (u1000x), set by the host app.
 */
public interface IStat {
    /**
     * data is empty when the event has no offer.
     */
    void onEvent(Context context, String eventId, Map<String, String> data);
}
