package com.heytap.upgrade.util;

/**
 * The brand names and the system feature that brand detection compares against. The SDK keeps
 * them as hidden strings; these are neutral placeholders, so detection falls back to Build.BRAND.
 */
final class PropUtil {
    private PropUtil() {
    }

    /**
     * Each getter returns a fixed string. None of them reads a system property.
     */
    static String getBrandO() {
        return "brand.o";
    }

    static String getBrandP() {
        return "brand.p";
    }

    static String getBrandR() {
        return "brand.r";
    }

    static String getSystemFeatureP() {
        return "feature.brand.p";
    }
}
