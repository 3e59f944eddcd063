/*
 * Static null-safe emptiness tests for any collection; the negated test is built on the other, so
 * the two always agree.
 */
package com.heytap.smarthome.api.autoscan.util;

import java.util.Collection;

/**
 * Null-or-empty tests for collections.
 */
public class ListUtils {
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotNullOrEmpty(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }
}
