package com.coloros.dataengine.sdk.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * One user profile: named values such as start_sleep_time and end_sleep_time (hours as text).
 */
public class UserProfileInfo {
    private final Map<String, Object> values = new HashMap<>();

    public UserProfileInfo(Map<String, ?> values) {
        // The entries are copied, so later changes to the caller's map are not seen here; a null
        // map throws.
        this.values.putAll(values);
    }

    public Object getValueByKey(String key) {
        // Null when the key is absent.
        return values.get(key);
    }
}
