/*
 * Sends one POST asking the server to ignore a batch of discovered devices, built from
 * DiscoveryBoWrapper items copied in at construction. onTask first validates each item and
 * converts it into a DeviceIgnoreRequestBo. Any invalid item fails the whole batch through
 * notifyFailed(0, null) before any network call. The JSON body is signed into the headers by
 * HeaderUtil and sent in the same call, and the parsed DeviceIgnoreResponse is both reported and
 * returned.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryBo;
import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreRequest;
import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreRequestBo;
import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreResponse;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.okhttp.HttpsManager;
import com.heytap.smarthome.api.scan.util.Constants;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiscoveryIgnoreTransaction extends BaseTransaction {

    private static String TAG = NetHelper.TAG + ".DeviceDiscoveryIgnoreT";
    /**
     * Keeps the caller's items in a separate list, so later changes to the caller's list do not
     * alter this request; the wrapper objects themselves are shared, not copied.
     */
    private List<DiscoveryBoWrapper> mListDevices = new ArrayList();
    private Context mContext;
    private ScanDiscoveryListener mScanDiscoveryListener;

    public DeviceDiscoveryIgnoreTransaction(Context context, List<DiscoveryBoWrapper> discoveryBoWrappers, ScanDiscoveryListener listener) {
        mContext = context;
        mListDevices.addAll(discoveryBoWrappers);
        mScanDiscoveryListener = listener;
    }

    /**
     * Rebuilt and logged each time it is called, including from the failure logs.
     */
    private String getUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(UrlConfig.URL_BASE)
                .append(UrlConfig.URL_VERSION)
                .append("/deviceDiscovery/deviceIgnore");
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
        LogUtil.d(TAG, "DeviceIgnore success," + data);
    }

    /**
     * Blocks the calling thread during the HTTP call. Returns null when validation fails, when the
     * reply parses to null, or when a throw happens before parsing.
     */
    @Override
    public DeviceIgnoreResponse onTask() {
        DeviceIgnoreResponse response = null;

        try {
            // An empty or null list fails at once with code 0, and no request is sent.
            if (ListUtils.isNullOrEmpty(mListDevices)) {
                notifyFailed(0, null);
                LogUtil.e(TAG, "DeviceIgnore-list null no device," + ", url=" + getUrl());
                return null;
            }

            DeviceIgnoreRequest request = new DeviceIgnoreRequest();
            // Makes sure the request has a list, so the adds in the loop below have a target.
            if (request.getIgnoreRequestBos() == null) {
                request.setIgnoreRequestBos(new ArrayList<>());
            }
            for (DiscoveryBoWrapper discoveryBoWrapper : mListDevices) {
                DeviceIgnoreRequestBo deviceIgnoreRequest = new DeviceIgnoreRequestBo();
                DeviceDiscoveryBo deviceDiscoveryBo = discoveryBoWrapper.getDiscoveryBo();
                // A single wrapper without a discovery object aborts the whole batch; items
                // already converted are discarded and nothing is sent.
                if (deviceDiscoveryBo == null) {
                    notifyFailed(0, null);
                    LogUtil.e(TAG, "DeviceIgnore-deviceDiscoveryBo == null");
                    return null;
                }
                // The ignore type is fixed at 0 for every item, while type, MAC and SSDP id are
                // copied straight from the discovery object.
                deviceIgnoreRequest.setIgnoreType(0);
                deviceIgnoreRequest.setType(deviceDiscoveryBo.getType());
                deviceIgnoreRequest.setMac(deviceDiscoveryBo.getMac());
                // The type decides the checks below; a type other than AP, Bluetooth or SSDP
                // passes with no entity check and no manufacture code but is still added.
                deviceIgnoreRequest.setSsdpDeviceId(deviceDiscoveryBo.getSsdpDeviceId());

                // Each scan type must carry its matching scan entity; otherwise the whole batch
                // fails, as for a missing discovery object.
                if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_AP) {
                    WifiScanEntity wifiScanEntity = discoveryBoWrapper.getWifiScanEntity();
                    if (wifiScanEntity == null || wifiScanEntity.getWifiEntity() == null) {
                        notifyFailed(0, null);
                        LogUtil.e(TAG, "DeviceIgnore-wifiScanEntity null");
                        return null;
                    }
                    // The manufacture code is optional: without quick-app info, the item is sent
                    // without one.
                    if (wifiScanEntity.getQuickAppInfo() != null) {
                        deviceIgnoreRequest.setManufactureCode(wifiScanEntity.getQuickAppInfo().getManufactureCode());
                    }
                } else if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_BLUE) {
                    BlueScanEntity blueScanEntity = discoveryBoWrapper.getBlueScanEntity();
                    if (blueScanEntity == null || blueScanEntity.getBlueEntity() == null) {
                        notifyFailed(0, null);
                        LogUtil.e(TAG, "DeviceIgnore-blueScanEntity null");
                        return null;
                    }

                    if (blueScanEntity.getQuickAppInfo() != null) {
                        deviceIgnoreRequest.setManufactureCode(blueScanEntity.getQuickAppInfo().getManufactureCode());
                    }
                } else if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_SSDP) {
                    SSDPScanEntity ssdpScanEntity = discoveryBoWrapper.getSsdpScanEntity();
                    if (ssdpScanEntity == null || ssdpScanEntity.getEntity() == null) {
                        notifyFailed(0, null);
                        LogUtil.e(TAG, "DeviceIgnore-ssdpScanEntity null");
                        return null;
                    }
                    if (ssdpScanEntity.getQuickAppInfo() != null) {
                        deviceIgnoreRequest.setManufactureCode(ssdpScanEntity.getQuickAppInfo().getManufactureCode());
                    }
                }

                //添加到list
                request.getIgnoreRequestBos().add(deviceIgnoreRequest);
            }

            // Gson serialises the whole request once, and this exact string is both passed to the
            // header signature and sent as the body, so the two stay identical.
            MediaType JSON = MediaType.get("application/json; charset=UTF-8");
            Gson gson = new Gson();
            String jsonString = gson.toJson(request);

            OkHttpClient httpClient = HttpsManager.getInstance().getClient(mContext);
            Request.Builder builder = HttpsManager.getInstance().getRequestBuilder(true);
            // Uses the token overload, so a token header is always present, set to an empty string
            // if the listener supplies none.
            HeaderUtil.getHeaderMap(builder, mContext, mScanDiscoveryListener, jsonString);
            builder.url(getUrl());
            builder.post(RequestBody.create(JSON, jsonString));
            Response post = httpClient.newCall(builder.build()).execute();

            if (post != null) {
                // Decoded with the platform default charset.
                String data = new String(post.body().bytes());
                response = gson.fromJson(data, DeviceIgnoreResponse.class);

                // Code 0 is success and is reported as 200. A non-zero code forwards the server's
                // code and message, and a null parse falls back to code 0 with the HTTP status
                // message.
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
            // Any throw, from the network, from parsing or from the notify calls, is reported as
            // code 0 with the throwable; response keeps whatever was assigned before the throw.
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
