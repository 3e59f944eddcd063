package com.heytap.smarthome.api.scan.okhttp;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the one HTTP client of the scan SDK and hands out request builders.
 */
public class HttpsManager {
    private static final HttpsManager INSTANCE = new HttpsManager();

    private OkHttpClient mClient;

    public static HttpsManager getInstance() {
        return INSTANCE;
    }

    /**
     * The client is built on the first call and shared after that. Synchronized, so concurrent
     * first calls never build two clients.
     */
    public synchronized OkHttpClient getClient(Context context) {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return mClient;
    }

    /** A new builder for each request; with noCache the answer is never taken from a cache. */
    public Request.Builder getRequestBuilder(boolean noCache) {
        Request.Builder builder = new Request.Builder();
        if (noCache) {
            // This request skips any cache. The client built here has no cache set anyway.
            builder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
        }
        return builder;
    }
}
