/*
 * Runs one upgrade check as an AsyncTask. onPreExecute reports the start on the main thread.
 * doInBackground builds the URL, fetches it with retries and returns either the parsed offer, null
 * for no upgrade, or an UpgradeException. onPostExecute tells these apart by type. The needUpgrade
 * field carries the server's flag from the background step to the result step.
 */
package com.heytap.upgrade.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.heytap.upgrade.IOpenIdProvider;
import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.inner.CheckRetryHandler;
import com.heytap.upgrade.model.PhoneInfo;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.util.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Asks the upgrade server whether a newer version is offered for this device and app version.
 * GET {root}/upgrade/check with the PhoneInfo fields as query; the answer is a JSON object with
 * needUpgrade and the offer's fields. The listener is told on the main thread.
 */
public class CheckUpgradeTask extends AsyncTask<Void, Void, Object> {

    public interface ICheckListener {
        void onCheckError(UpgradeException e);

        void onCheckStart();

        void onCheckUpgradeComplete(boolean isNeedUpgrade, UpgradeInfo upgradeInfo);
    }

    private static final int TIMEOUT_MS = 15000;

    private final PhoneInfo phoneInfo;
    private final ICheckListener listener;
    private final CheckRetryHandler retryHandler;
    private final IOpenIdProvider openIdProvider;
    /**
     * Set by parse on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. It stays false when every attempt fails.
     */
    private boolean needUpgrade;

    public CheckUpgradeTask(Context context, PhoneInfo phoneInfo, ICheckListener listener,
                            CheckRetryHandler retryHandler, IOpenIdProvider openIdProvider) {
        this.phoneInfo = phoneInfo;
        this.listener = listener;
        this.retryHandler = retryHandler;
        this.openIdProvider = openIdProvider;
    }

    @Override
    protected void onPreExecute() {
        listener.onCheckStart();
    }

    @Override
    protected Object doInBackground(Void... voids) {
        String root = Constants.getRootServiceUrl();
        if (TextUtils.isEmpty(root)) {
            // Without a root URL the task fails with code -1 and makes no request.
            return new UpgradeException(-1, "no upgrade server set");
        }
        Map<String, String> query = phoneInfo.toStatMap();
        // An empty openId is still put in the map by toStatMap, and here it is replaced by the
        // provider's value. A null openId is absent from the map and gets added.
        if (TextUtils.isEmpty(phoneInfo.openId) && openIdProvider != null) {
            query.put("openId", String.valueOf(openIdProvider.getOpenId()));
        }
        // appendQueryParameter encodes each key and value, so values with spaces or '&' stay
        // intact.
        Uri.Builder uri = Uri.parse(root + Constants.CHECK_PATH).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // Attempts are numbered from 1. With CheckRetryHandler, I/O failures on attempts 1 and 2
        // are retried and a failure on attempt 3 ends the loop, so there are three tries at most.
        for (int attempt = 1; ; attempt++) {
            try {
                return parse(new JSONObject(get(uri.build().toString())));
            } catch (UpgradeException e) {
                // A non-200 answer comes back at once, with its HTTP code, and is not retried.
                return e;
            } catch (IOException | JSONException e) {
                // A JSONException is not an IOException, so an unparsable body fails at once with
                // code -1.
                if (!retryHandler.shouldRetry(attempt, e)) {
                    return new UpgradeException(-1, e.toString());
                }
            }
        }
    }

    private UpgradeInfo parse(JSONObject json) {
        needUpgrade = json.optBoolean("needUpgrade");
        // A missing or false needUpgrade gives a null result, which onPostExecute reports as no
        // upgrade.
        if (!needUpgrade) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        // Missing numbers become 0 and missing strings become empty strings, since optInt, optLong
        // and optString do not throw.
        info.upgradeFlag = json.optInt("upgradeFlag");
        info.versionCode = json.optLong("versionCode");
        info.versionName = json.optString("versionName");
        info.apkUrl = json.optString("apkUrl");
        info.apkSize = json.optLong("apkSize");
        info.md5 = json.optString("md5");
        return info;
    }

    private static String get(String url) throws IOException, UpgradeException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new UpgradeException(code, "check answered " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the UpgradeException thrown for a non-200 code.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof UpgradeException) {
            listener.onCheckError((UpgradeException) result);
        } else {
            // result is null here when needUpgrade is false.
            listener.onCheckUpgradeComplete(needUpgrade, (UpgradeInfo) result);
        }
    }
}
