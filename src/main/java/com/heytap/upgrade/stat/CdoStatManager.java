/*
 * Builds each check event as a fresh map. It starts from a shared context map, which the init and
 * add methods fill beforehand, and the event's own data is laid over it. The finished event goes
 * to the host's sink, or to the log when no sink is set.
 */
package com.heytap.upgrade.stat;

import com.heytap.upgrade.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Check events: each carries the context fields (device, offer, type), and goes to the sink the
 * host app set, or to the log when none is set.
 */
public final class CdoStatManager {
    /**
     * Shared by every event; guarded by the class lock, which the synchronized methods and the
     * copy in onEvent both take.
     */
    private static final Map<String, String> CONTEXT_INFO = new HashMap<>();
    private static ICdoStat sStatImpl;

    private CdoStatManager() {
    }

    public static void setStatImpl(ICdoStat impl) {
        sStatImpl = impl;
    }

    public static synchronized void initContextInfo(Map<String, String> info) {
        // Replaces the whole context, whereas the add methods keep the keys already there.
        CONTEXT_INFO.clear();
        CONTEXT_INFO.putAll(info);
    }

    public static synchronized void addContextInfo(Map<String, String> info) {
        CONTEXT_INFO.putAll(info);
    }

    public static synchronized void addContextInfo(String key, String value) {
        CONTEXT_INFO.put(key, value);
    }

    public static void onEvent(String eventId) {
        onEvent(StatEvents.CATEGORY, eventId, new HashMap<String, String>());
    }

    public static void onEvent(String category, String eventId, Map<String, String> data) {
        Map<String, String> event;
        synchronized (CdoStatManager.class) {
            // Copied under the lock, so a context update on another thread cannot change this
            // event while it is being sent.
            event = new HashMap<>(CONTEXT_INFO);
        }
        // An event key that is also a context key overrides the context value.
        event.putAll(data);
        ICdoStat impl = sStatImpl;
        if (impl != null) {
            impl.onEvent(category, eventId, event);
        } else {
            LogHelper.w("upgrade", "stat " + category + "/" + eventId + " " + event);
        }
    }
}
