/*
 * Performs a blocking GET to the breenoTimeProperty endpoint and reports the parsed
 * BreenoTimeResponse through notifySuccess or notifyFailed. Headers come from HeaderUtil with no
 * token and no body to sign. Every outcome, including a thrown error, ends in a notify call, and
 * the response, possibly null, is returned.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.BreenoTimeResponse;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.okhttp.HttpsManager;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BreenoTimePropertyTransaction extends BaseTransaction {

    private static String TAG = NetHelper.TAG + ".BreenoTimePropertyT";

    private Context mContext;
    private ScanDiscoveryListener mScanDiscoveryListener;

    public BreenoTimePropertyTransaction(Context context, ScanDiscoveryListener listener) {
        mContext = context;
        mScanDiscoveryListener = listener;
    }

    /**
     * Builds base, version and path on every call and logs the result, so the failure logs log the
     * URL again.
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(UrlConfig.URL_BASE)
                .append(UrlConfig.URL_VERSION)
                .append("/deviceDiscovery/breenoTimeProperty");
        String url = builder.toString();
        LogUtil.d(TAG, "request url=" + url);
        return url;
    }

    private void printFail(AbstractResponse response) {
        if (response != null) {
            LogUtil.e(TAG, "code : " + response.getCode() + ", message=" + response.getMsg() +
                    ", url=" + getUrl());
        } else {
            LogUtil.e(TAG, "response null, " + "url=" + getUrl());
        }

    }

    private void printSuccess(String data) {
        LogUtil.d(TAG, "net success," + data);
    }

    /**
     * Runs on the calling thread, because OkHttp's execute() blocks until the server answers or
     * the call fails.
     */
    @Override
    public BreenoTimeResponse onTask() {
        BreenoTimeResponse response = null;
        try {
            Gson gson = new Gson();
            OkHttpClient httpClient = HttpsManager.getInstance().getClient(mContext);
            Request.Builder builder = HttpsManager.getInstance().getRequestBuilder(true);
            // needToken is false, so no token header is sent, and null is passed as the body for
            // the signature.
            HeaderUtil.getHeaderMap(builder, mContext, false, mScanDiscoveryListener, null);
            builder.url(getUrl());
            builder.get();
            Response post = httpClient.newCall(builder.build()).execute();

            if (post != null) {
                // The body bytes are decoded with the platform default charset before Gson parses
                // them.
                String data = new String(post.body().bytes());
                response = gson.fromJson(data, BreenoTimeResponse.class);

                // Server code 0 means success and is reported with status 200. A non-zero code
                // forwards the server's code and message, and a null parse, for example from an
                // empty body, reports 0 with the HTTP status message.
                if (response != null && response.getCode() == 0) {
                    notifySuccess(response, 200);
                    printSuccess(data);
                } else if (response != null) {
                    notifyFailed(response.getCode(), response.getMsg());
                    printFail(response);
                } else {
                    notifyFailed(0, post.message());
                    printFail(response);
                }

            } else {
                notifyFailed(0, null);
                printFail(null);
            }
        } catch (Throwable throwable) {
            // Network, read and parse errors all land here and are reported as code 0 with the
            // throwable.
            throwable.printStackTrace();
            LogUtil.e(TAG, "exception : " + throwable.getMessage() + ", url=" + getUrl());
            notifyFailed(0, throwable);
        }

        return response;
    }

    /**
     * Every instance compares equal to any object.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
