/*
 * Fetches the quick app network configuration from the server with a GET request and turns it into
 * four rule maps. The constructor fills the query parameters, and onTask sends the request with
 * headers from HeaderUtil. On a response code of 0, each of the four rule fields is Base64-decoded
 * with the URL-safe alphabet and decompressed by MessageGZIP. Gson then parses it into a map whose
 * keys are themselves JSON text, and that map is rebuilt with the keys parsed into rule objects.
 * The result is reported through notifySuccess or notifyFailed and also returned from onTask, and
 * the raw body is stored through ConfigUtil.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.scan.db.util.ConfigUtil;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.okhttp.HttpsManager;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.InstantHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.scan.util.MessageGZIP;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QuickAppConfigTransaction extends BaseTransaction {

    private static String TAG = NetHelper.TAG + "QuickAppConfigT";
    /**
     * Query parameters, filled once in the constructor and used by both getUrl and the header
     * builder; being a HashMap, their order in the URL is not fixed.
     */
    private Map<String, String> mGetMap = new HashMap<String, String>();
    private ScanDiscoveryListener mScanDiscoveryListener;
    private Context mContext;

    public QuickAppConfigTransaction(Context context, ScanDiscoveryListener scanDiscoveryListener) {
        mContext = context;
        mScanDiscoveryListener = scanDiscoveryListener;

        String appProtocol = AppInfoUtil.getProtocolVersion(mContext);
        // Falls back to PrefUtil.getProtocol when AppInfoUtil gives null or empty text; the + ""
        // turns that value into text, so if it returned 3 the parameter would be "3".
        mGetMap.put("protocolVersion", TextUtils.isEmpty(appProtocol) ? (PrefUtil.getProtocol(mContext) + "") : appProtocol);
        mGetMap.put("quickAppVersion", InstantHelper.getVersion(mContext));
    }

    /**
     * Builds URL_BASE + URL_VERSION + "/configuration/networkConfiguration" and appends mGetMap,
     * giving for example ...?protocolVersion=3&quickAppVersion=<version> or the two pairs swapped;
     * URL_BASE is read on each call, so a later UrlConfig.setEnv changes the host.
     */
    private String getUrl() {
        StringBuilder sb = new StringBuilder(UrlConfig.URL_BASE);
        sb.append(UrlConfig.URL_VERSION).append("/configuration/networkConfiguration");
        String genUrl = UrlConfig.generateUrl(sb.toString(), mGetMap);
        LogUtil.d(TAG, "request genUrl=" + genUrl);
        return genUrl;
    }

    /**
     * Calls getUrl again, so every failure log also carries the full request URL.
     */
    private void printFail(AbstractResponse response) {
        if (null != response) {
            LogUtil.e(TAG, "code : " + response.getCode() + ", message=" + response.getMsg() + ", url=" + getUrl());
        } else {
            LogUtil.e(TAG, "response null, url=" + getUrl());
        }
    }

    private void printSuccess(String message) {
        LogUtil.d(TAG, "QuickAppConfigTransaction success," + message);
    }

    @Override
    public QuickAppConfigWrapper onTask() {
        // Assigned only after all four maps are built for a response code of 0, so every failure
        // before that point returns null.
        QuickAppConfigWrapper scanListConfigWrapper = null;
        try {
            // Checked before the client is built, because getApplicationContext and the header
            // builder both need it; a null context fails with code 0 and no message.
            if (null == mContext) {
                notifyFailed(0, null);
                printFail(null);
                return null;
            }

            Gson gson = new Gson();
            OkHttpClient client=HttpsManager.getInstance().getClient(mContext.getApplicationContext());

            Request.Builder builder = HttpsManager.getInstance().getRequestBuilder(true);

            // The query map is passed to the header builder too, with no body string, since the
            // builder gets no post call and so sends a GET.
            HeaderUtil.getHeaderMap(builder, mContext, false, mScanDiscoveryListener, null,mGetMap);

            builder.url(getUrl());
            Response response = client.newCall(builder.build()).execute();
            if (null != response) {
                // The whole body is read as bytes and turned into a String with the platform
                // default charset before Gson parses it.
                String resString = new String(response.body().bytes());
                LogUtil.d(TAG, "onTask response.body:" + resString);
                NetworkConfigurationResponse networkConfigurationResponse = gson.fromJson(resString, NetworkConfigurationResponse.class);
                // Success needs both a parsed object and code 0; a parsed object with any other
                // code reports that code and its message.
                if (null != networkConfigurationResponse && networkConfigurationResponse.getCode() == 0) {
                    String qrCodeRule = null;
                    String networkRule = null;
                    String blueRule = null;
                    String localRule = null;
                    // Each rule field is optional: a null field leaves its text null, Gson returns
                    // a null map for null text, and the loop below then leaves an empty map, so on
                    // success the wrapper holds four non-null maps.
                    if (null != networkConfigurationResponse.getQrCodeRule()) {
                        // The URL-safe alphabet uses - and _ in place of + and /; a malformed
                        // string makes decode throw IllegalArgumentException, which the outer
                        // catch reports as a failure with code 0.
                        byte[] bytes = Base64.decode(networkConfigurationResponse.getQrCodeRule(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        qrCodeRule = MessageGZIP.uncompressToString(bytes);
                    }
                    if (null != networkConfigurationResponse.getNetworkRule()) {
                        byte[] bytes = Base64.decode(networkConfigurationResponse.getNetworkRule(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        networkRule = MessageGZIP.uncompressToString(bytes);
                    }
                    if (null != networkConfigurationResponse.getBluetoothRule()) {
                        byte[] bytes = Base64.decode(networkConfigurationResponse.getBluetoothRule(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        blueRule = MessageGZIP.uncompressToString(bytes);
                    }
                    if (null != networkConfigurationResponse.getLocalAreaNetworkRule()){
                        byte[] bytes = Base64.decode(networkConfigurationResponse.getLocalAreaNetworkRule(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                        localRule = MessageGZIP.uncompressToString(bytes);
                    }
                    // Keys arrive as JSON strings and are parsed into rule objects below
                    HashMap<String, NetworkConfigurationResponse.QuickAppInfo> qrcodeRuleHashMap = gson.fromJson(qrCodeRule, new TypeToken<HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>(){}.getType());
                    // Text that is not a JSON object throws from Gson here and is caught by the
                    // outer catch, which fails the whole request, whereas a bad key in the loops
                    // below only drops that one entry.
                    HashMap<String, NetworkConfigurationResponse.QuickAppInfo> networkRuleHashMap = gson.fromJson(networkRule, new TypeToken<HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>(){}.getType());
                    HashMap<String, NetworkConfigurationResponse.QuickAppInfo> blueRuleHashMap = gson.fromJson(blueRule, new TypeToken<HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>(){}.getType());
                    HashMap<String, NetworkConfigurationResponse.QuickAppInfo> localRuleHashMap = gson.fromJson(localRule, new TypeToken<HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>(){}.getType());

                    // Rebuilt with each key parsed from JSON into a QRCodeRule; each value is kept
                    // as the object Gson already created.
                    HashMap<NetworkConfigurationResponse.QRCodeRule, NetworkConfigurationResponse.QuickAppInfo> qrcodeRuleMap = new HashMap<>();
                    if (null != qrcodeRuleHashMap) {
                        Iterator entries = qrcodeRuleHashMap.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            // A key that fails to parse is printed and skipped, so one malformed
                            // rule does not discard the rest; the three loops below behave the
                            // same way.
                            try {
                                qrcodeRuleMap.put(gson.fromJson(key, NetworkConfigurationResponse.QRCodeRule.class), (NetworkConfigurationResponse.QuickAppInfo) entry.getValue());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    HashMap<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apRuleMap = new HashMap<>();
                    if (null != networkRuleHashMap) {
                        Iterator entries = networkRuleHashMap.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            try {
                                apRuleMap.put(gson.fromJson(key, NetworkConfigurationResponse.NetworkRule.class), (NetworkConfigurationResponse.QuickAppInfo) entry.getValue());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    HashMap<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> blueRuleMap = new HashMap<>();
                    if (null != blueRuleHashMap) {
                        Iterator entries = blueRuleHashMap.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            try {
                                blueRuleMap.put(gson.fromJson(key, NetworkConfigurationResponse.BlueToothRule.class), (NetworkConfigurationResponse.QuickAppInfo) entry.getValue());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    HashMap<NetworkConfigurationResponse.LocalAreaNetworkRule, NetworkConfigurationResponse.QuickAppInfo> localRuleMap = new HashMap<>();
                    if (null != localRuleHashMap) {
                        Iterator entries = localRuleHashMap.entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry entry = (Map.Entry) entries.next();
                            String key = (String) entry.getKey();
                            try {
                                localRuleMap.put(gson.fromJson(key, NetworkConfigurationResponse.LocalAreaNetworkRule.class), (NetworkConfigurationResponse.QuickAppInfo) entry.getValue());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    scanListConfigWrapper = new QuickAppConfigWrapper();
                    scanListConfigWrapper.setQrCodeRuleMap(qrcodeRuleMap);
                    scanListConfigWrapper.setApRuleMap(apRuleMap);
                    scanListConfigWrapper.setBlueRuleMap(blueRuleMap);
                    scanListConfigWrapper.setLocalRuleMap(localRuleMap);
                    // ConfigUtil receives the undecoded response body, and it gets it before
                    // notifySuccess is called.
                    ConfigUtil.setConfig(mContext, resString);
                    // Cleared only on the success path; getUrl does not use it, so the logging
                    // after this line still works.
                    mScanDiscoveryListener = null;
                    // 200 is passed whatever the actual HTTP status was, because success here is
                    // decided by the code in the body.
                    notifySuccess(scanListConfigWrapper, 200);
                    printSuccess("qrCodeRule=" + qrCodeRule + ",\napRule=" + networkRule + ",\nblueRule=" + blueRule + ",\nlocalRule="+localRule);
                } else if (null != networkConfigurationResponse) {
                    notifyFailed(networkConfigurationResponse.getCode(), networkConfigurationResponse.getMsg());
                    printFail(networkConfigurationResponse);
                } else {
                    // The body did not parse into a response object, so the response's message
                    // is passed as the failure detail.
                    notifyFailed(0, response.message());
                    printFail(networkConfigurationResponse);
                }
            } else {
                // Reached only if execute returns null; reported as code 0 with no message.
                notifyFailed(0, null);
                printFail(null);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e(TAG, "exception : " + throwable.getMessage() + ", url=" + getUrl());
            notifyFailed(0, throwable);
        }
        return scanListConfigWrapper;
    }

    /**
     * Returns 0 for every other object, so this comparison never orders one transaction before
     * another.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
