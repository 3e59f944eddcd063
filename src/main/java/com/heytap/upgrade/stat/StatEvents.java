/*
 * String constants for the check events: a category plus the event ids and data keys of the query
 * events.
 */
package com.heytap.upgrade.stat;

/**
 * Names of the check events and their keys.
 */
public final class StatEvents {
    public static final String CATEGORY = "upgrade";

    private StatEvents() {
    }

    /**
     * Event ids for the start, success and failure of a check, and the keys those events carry.
     */
    public static final class QueryEvents {
        public static final String QUERY_START = "query_start";
        public static final String QUERY_SUCCESS = "query_success";
        public static final String QUERY_FAILED = "query_failed";
        public static final String KEY_TYPE = "type";
        public static final String KEY_NEED_UPGRADE = "need_upgrade";
        public static final String KEY_REMARK = "remark";

        private QueryEvents() {
        }
    }
}
