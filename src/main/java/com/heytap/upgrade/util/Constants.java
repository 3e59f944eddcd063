package com.heytap.upgrade.util;

/**
 * The SDK's settings. The root URL of the upgrade server has no default: the host app sets it.
 */
public final class Constants {
    public static boolean DEBUG = false;
    public static int SERVER_DECISION = 0;
    public static String PACKAGE_NAME;
    public static final String CHECK_PATH = "/upgrade/check";

    /**
     * Volatile so a URL set on one thread is seen by the threads that send requests. It is null
     * until the host app calls setRootServiceUrl.
     */
    private static volatile String sRootServiceUrl;

    private Constants() {
    }

    public static void setRootServiceUrl(String url) {
        sRootServiceUrl = url;
    }

    public static String getRootServiceUrl() {
        return sRootServiceUrl;
    }
}
