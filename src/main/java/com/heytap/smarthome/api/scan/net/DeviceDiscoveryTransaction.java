/*
 * Asks the discovery server to identify devices found by Wi-Fi access point, two Bluetooth and
 * SSDP scans, and reuses results already held in the shared MainDiscoveryDataManager caches.
 * onTask first drops scan entries that DiscoveryBoWrapperUtil says should not be shown now. It
 * matches the rest against cached wrappers and sends a DeviceDiscoveryRequest only for unmatched
 * entries whose keys are not in the ignore cache. doSuccessData wraps the server answer, adds
 * matches to the cache, moves unanswered request keys to the ignore cache, merges cached hits and
 * sorts them. postProcessShowData then filters the result against scan history before the listener
 * is told through notifySuccess or notifyFailed.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.AbstractResponse;
import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryBo;
import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryRequest;
import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryResponse;
import com.heytap.iot.smarthome.server.service.bo.DeviceRequestBo;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.okhttp.HttpsManager;
import com.heytap.smarthome.api.scan.util.Constants;
import com.heytap.smarthome.api.scan.util.DiscoveryBoWrapperUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One discovery round runs in onTask; the instance keeps its own copies of the scan lists and the
 * state built during that round, so each round needs a new instance.
 */
public class DeviceDiscoveryTransaction extends BaseTransaction {
    private static String TAG = NetHelper.TAG + ".DeviceDiscoveryT";
    private Context mContext;
    /**
     * Passed to HeaderUtil when request headers are built.
     */
    private ScanDiscoveryListener mScanDiscoveryListener;
    /**
     * Created fresh at the start of onTask and filled by doSuccessData or by the all-cached path;
     * it is what onTask returns after the early checks pass.
     */
    private DiscoveryWrapper mDiscoveryWrapper;

    /**
     * This list and the three below are private copies that preProcessShowData trims;
     * doSuccessData later reads them to attach scan details to server results.
     */
    private List<WifiScanEntity> mWifiList = new ArrayList<>();

    /**
     * Both Bluetooth lists go through the same matching, request and attach steps, so an entry
     * behaves the same in either list.
     */
    private List<BlueScanEntity> mBlueList1 = new ArrayList<>();

    private List<BlueScanEntity> mBlueList2 = new ArrayList<>();

    private List<SSDPScanEntity> mSsdpList = new ArrayList<>();

    /**
     * Never reassigned in this class, so every request sent from here carries 0 as its ignore
     * type.
     */
    private int mIgnoreType = 0;

    public static long TIME_ONE_DAY = Constants.TIME_ONE_DAY;
    public static long TIME_ONE_30DAY = Constants.TIME_ONE_30DAY;

    /**
     * Stored as the frequency order of Bluetooth results, and the SSDP value below as the order of
     * SSDP results; the descending sort in doSuccessData places them after any access point whose
     * Wi-Fi frequency is greater.
     */
    private static int F_O_BLUE = -300;
    private static int F_O_SSDP = -400;

    /**
     * Maps request keys to the requests actually sent; doSuccessData removes the keys the server
     * answered, and the keys left over go into the ignore cache.
     */
    private Map<String, DeviceRequestBo> mRequestMap = new HashMap<>();

    /**
     * The contents are copied with addAll, so later removals do not touch the caller's lists; a
     * null list argument throws here.
     */
    public DeviceDiscoveryTransaction(Context context,
                                      ScanDiscoveryListener scanDiscoveryListener,
                                      List<WifiScanEntity> wifiList, List<BlueScanEntity> blueList1,
                                      List<BlueScanEntity> blueList2, List<SSDPScanEntity> ssdpList) {
        this.mContext = context;
        this.mScanDiscoveryListener = scanDiscoveryListener;
        this.mWifiList.addAll(wifiList);
        this.mBlueList1.addAll(blueList1);
        this.mBlueList2.addAll(blueList2);
        this.mSsdpList.addAll(ssdpList);
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public DiscoveryWrapper onTask() {
        mDiscoveryWrapper = new DiscoveryWrapper();
        try {
            // Without a context there is no HTTP client or headers, so the round fails at once
            // with code 0.
            if (mContext == null) {
                notifyFailed(0, null);
                LogUtil.e(TAG, "context null, url=" + getUrl());
                return null;
            }

            // The emptiness check runs before preProcessShowData trims the lists; if that
            // filtering removes everything, the round still continues and ends on the all-cached
            // path with an empty list.
            if (ListUtils.isNullOrEmpty(mWifiList) && ListUtils.isNullOrEmpty(mBlueList1)
                    && ListUtils.isNullOrEmpty(mBlueList2) && ListUtils.isNullOrEmpty(mSsdpList)) {
                notifyFailed(0, null);
                LogUtil.d(TAG, "list null no device, url=" + getUrl());
                return null;
            }

            //前端控制逻辑
            preProcessShowData();

            // Shared list of wrappers from earlier rounds; cached entries found below are updated
            // in place, so the new timestamp and scan entity are also visible to later rounds.
            List<DiscoveryBoWrapper> resultFromCacheList = MainDiscoveryDataManager.getInstance().getCacheDiscoveryList();

            // Collects cached wrappers matched in this round; these are shown without asking the
            // server again.
            List<DiscoveryBoWrapper> listHasCache = new ArrayList<>();
            DeviceDiscoveryRequest deviceDiscoveryRequest = new DeviceDiscoveryRequest();
            deviceDiscoveryRequest.setIgnoreType(mIgnoreType);
            deviceDiscoveryRequest.setTerminalSeries(Build.MODEL);     //设置机型

            LogUtil.d(TAG, "mIgnoreType=" + mIgnoreType + ",mode=" + deviceDiscoveryRequest.getTerminalSeries());
            // An access point counts as cached when a cached AP wrapper has the same SSID and
            // BSSID; the inner loop stops at the first such wrapper.
            for (WifiScanEntity entity : mWifiList) {
                boolean find = false;
                for (DiscoveryBoWrapper discoveryBoWrapper : resultFromCacheList) {
                    if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP) {
                        if (entity.getWifiEntity().getSsid().equals(discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getSsid())
                                && entity.getWifiEntity().getBssid().equals(discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getBssid())) {
                            find = true;
                            // A cache hit gets the current time, the latest frequency as its sort
                            // order and the fresh scan entity, so it sorts and displays like a new
                            // result.
                            discoveryBoWrapper.setTimeStamp(System.currentTimeMillis());
                            discoveryBoWrapper.setFrequencyOrder(entity.getWifiEntity().getFrequency());
                            discoveryBoWrapper.setWifiScanEntity(entity);
                            listHasCache.add(discoveryBoWrapper);
                            LogUtil.d(TAG, "DeviceDiscovery cache found request-ap ,name="
                                    + discoveryBoWrapper.getDiscoveryBo().getName());
                            break;
                        }
                    }
                }
                // Only access points with no cached match go into the request.
                if (!find) {
                    DeviceRequestBo device = new DeviceRequestBo();
                    device.setDeviceAccessType(entity.getDeviceAccessType());
                    device.setType(DeviceRequestBo.TYPE_AP);
                    if (entity.getQuickAppInfo() != null) {
                        device.setManufactureCode(entity.getQuickAppInfo().getManufactureCode());
                    }
                    device.setName(entity.getWifiEntity().getSsid());
                    device.setMac(entity.getWifiEntity().getBssid());

                    // The vendor PID bytes are decoded with the platform default charset and split
                    // on '&'; the first field is not used.
                    WifiVendorEntity vendorEntity = entity.getWifiEntity().getWifiVendorEntity();
                    if (vendorEntity != null) {
                        byte[] vendorPidByte = vendorEntity.getVendorPid();
                        if (vendorPidByte != null) {
                            String vendorPidStr = new String(vendorPidByte);
                            String[] vendorArray = vendorPidStr.split("\\&");
                            //make sure pid is valid
                            if (vendorArray.length >= 3) {
                                String series = vendorArray[1];
                                String attach = vendorArray[2];
                                if (!TextUtils.isEmpty(series) && !series.equals("0000")) {
                                    device.setSeries(series);
                                }
                                if (!TextUtils.isEmpty(attach) && !attach.equals("0000")) {
                                    device.setAttach(attach);
                                }
                            }
                            LogUtil.d(TAG, "DeviceDiscovery vendorPidStr=" + vendorPidStr);
                        }
                    }
                    // The request list is built only from entries not already served by the cache.
                    deviceDiscoveryRequest.getDevices().add(device);
                    LogUtil.d(TAG, "DeviceDiscovery request-ap ,name=" + device.getName());
                }
            }

            // Bluetooth devices match the cache by name and address; a hit keeps the fixed
            // Bluetooth sort value instead of a frequency.
            for (BlueScanEntity entity : mBlueList1) {
                boolean find = false;
                for (DiscoveryBoWrapper discoveryBoWrapper : resultFromCacheList) {
                    if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_BLUE) {
                        if (entity.getBlueEntity().getBlueName().equals(
                                discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueName())
                                && entity.getBlueEntity().getBlueAddress().equals(
                                discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueAddress())) {
                            find = true;
                            discoveryBoWrapper.setTimeStamp(System.currentTimeMillis());
                            discoveryBoWrapper.setFrequencyOrder(F_O_BLUE);
                            discoveryBoWrapper.setBlueScanEntity(entity);
                            listHasCache.add(discoveryBoWrapper);
                            LogUtil.d(TAG, "DeviceDiscovery cache found, request-blue1 ,name="
                                    + discoveryBoWrapper.getDiscoveryBo().getName());
                            break;
                        }
                    }
                }

                if (!find) {
                    DeviceRequestBo device = new DeviceRequestBo();
                    device.setDeviceAccessType(entity.getDeviceAccessType());
                    device.setType(DeviceRequestBo.TYPE_BLUE);
                    if (entity.getQuickAppInfo() != null) {
                        device.setManufactureCode(entity.getQuickAppInfo().getManufactureCode());
                    }
                    //bluetooth name and mac needed
                    device.setName(entity.getBlueEntity().getBlueName());
                    device.setMac(entity.getBlueEntity().getBlueAddress());
                    deviceDiscoveryRequest.getDevices().add(device);
                    LogUtil.d(TAG, "DeviceDiscovery request-blue1 ,category=" + device.getCategory()
                            + ",name=" + device.getName());
                }
            }

            // Handled exactly like the first Bluetooth list, including the same cache test.
            for (BlueScanEntity entity : mBlueList2) {
                boolean find = false;
                for (DiscoveryBoWrapper discoveryBoWrapper : resultFromCacheList) {
                    if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_BLUE) {
                        if (entity.getBlueEntity().getBlueName().equals(
                                discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueName())
                                && entity.getBlueEntity().getBlueAddress().equals(
                                discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueAddress())) {
                            find = true;
                            discoveryBoWrapper.setTimeStamp(System.currentTimeMillis());
                            discoveryBoWrapper.setFrequencyOrder(F_O_BLUE);
                            discoveryBoWrapper.setBlueScanEntity(entity);
                            listHasCache.add(discoveryBoWrapper);
                            LogUtil.d(TAG, "DeviceDiscovery cache found, request-blue2 ,name="
                                    + discoveryBoWrapper.getDiscoveryBo().getName());
                            break;
                        }
                    }
                }

                if (!find) {
                    DeviceRequestBo device = new DeviceRequestBo();
                    device.setDeviceAccessType(entity.getDeviceAccessType());
                    device.setType(DeviceRequestBo.TYPE_BLUE);
                    if (entity.getQuickAppInfo() != null) {
                        device.setManufactureCode(entity.getQuickAppInfo().getManufactureCode());
                    }
                    //bluetooth name and mac needed
                    device.setName(entity.getBlueEntity().getBlueName());
                    device.setMac(entity.getBlueEntity().getBlueAddress());
                    deviceDiscoveryRequest.getDevices().add(device);
                    LogUtil.d(TAG, "DeviceDiscovery request-blue2 ,category=" + device.getCategory()
                            + ",name=" + device.getName());
                }
            }

            // SSDP devices match the cache by manufacturer and UUID, not by name or address.
            for (SSDPScanEntity ssdpEntity : mSsdpList) {
                boolean find = false;
                for (DiscoveryBoWrapper discoveryBoWrapper : resultFromCacheList) {
                    if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_SSDP) {
                        if (ssdpEntity.getEntity().getManufacture().equals(
                                discoveryBoWrapper.getSsdpScanEntity().getEntity().getManufacture())
                                && ssdpEntity.getEntity().getUuid().equals(
                                discoveryBoWrapper.getSsdpScanEntity().getEntity().getUuid())) {
                            find = true;
                            discoveryBoWrapper.setTimeStamp(System.currentTimeMillis());
                            discoveryBoWrapper.setFrequencyOrder(F_O_SSDP);
                            discoveryBoWrapper.setSsdpScanEntity(ssdpEntity);
                            listHasCache.add(discoveryBoWrapper);
                            LogUtil.d(TAG, "DeviceDiscovery cache found, request-ssdp manufactureCode="
                                    + discoveryBoWrapper.getSsdpScanEntity().getEntity().getManufacture()
                                    + ",category=" + discoveryBoWrapper.getSsdpScanEntity().getEntity().getCategory()
                                    + ",series=" + discoveryBoWrapper.getSsdpScanEntity().getEntity().getName()
                                    + ",ssdpDeviceId=" + discoveryBoWrapper.getSsdpScanEntity().getEntity().getUuid());
                            break;
                        }
                    }
                }

                // SSDP requests send category, series and the UUID as the device id and set no
                // name or MAC, so doSuccessData pairs SSDP answers by device id alone.
                if (!find) {
                    DeviceRequestBo device = new DeviceRequestBo();
                    // Unlike the AP and Bluetooth branches, no access type is copied for SSDP
                    // entries.
                    device.setType(DeviceRequestBo.TYPE_SSDP);
                    if (ssdpEntity.getQuickAppInfo() != null) {
                        device.setManufactureCode(ssdpEntity.getQuickAppInfo().getManufactureCode());
                    }
                    //category and series needed
                    device.setCategory(ssdpEntity.getEntity().getCategory());
                    device.setSeries(ssdpEntity.getEntity().getName());
                    device.setSsdpDeviceId(ssdpEntity.getEntity().getUuid());
                    deviceDiscoveryRequest.getDevices().add(device);
                    LogUtil.d(TAG, "DeviceDiscovery request-ssdp ,category="
                            + device.getCategory() + ",series=" + device.getSeries());
                }
            }

            //remove those ignored

            if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().size() > 0) {
                //exclude request list
                List<DeviceRequestBo> delRequestList = new ArrayList<>();
                // Requests whose keys are in the ignore cache are gathered first and removed
                // afterwards, because removing inside the loop would break the iteration.
                for (DeviceRequestBo deviceRequestBo : deviceDiscoveryRequest.getDevices()) {
                    String requestBoKey = DiscoveryBoWrapperUtil.getDiscoveryRequestBoKey(deviceRequestBo);
                    if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(requestBoKey)) {
                        delRequestList.add(deviceRequestBo);
                        LogUtil.d(TAG, "DeviceDiscoveryTransaction mIgnoreType(0), ignore request type=" + deviceRequestBo.getType()
                                + ",name=" + deviceRequestBo.getName() + ",category=" + deviceRequestBo.getCategory()
                                + ",series=" + deviceRequestBo.getSeries());
                    }
                }
                // Ignored keys are removed from the outgoing request here and from the cached hits
                // below, so an ignored device is neither sent nor shown.
                deviceDiscoveryRequest.getDevices().removeAll(delRequestList);

                //exclude res wrapper cache
                List<DiscoveryBoWrapper> delResList = new ArrayList<>();
                // Cached wrappers are keyed with the wrapper key helper rather than the request
                // key helper, and both must yield the same string for one device for this check to
                // apply to both sides.
                for (DiscoveryBoWrapper res : listHasCache) {
                    String requestBoKey = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(res);
                    if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(requestBoKey)) {
                        delResList.add(res);
                        LogUtil.d(TAG, "DeviceDiscoveryTransaction mIgnoreType(0), ignore resultCache type=" + res.getDiscoveryBo().getType()
                                + ",name=" + res.getDiscoveryBo().getName());
                    }
                }
                listHasCache.removeAll(delResList);
            }

            // When every device was served from the cache or ignored, no network call is made; the
            // cached hits go through postProcessShowData and are reported as success with code
            // 200.
            if (ListUtils.isNullOrEmpty(deviceDiscoveryRequest.getDevices())) {
                mDiscoveryWrapper.setListDevices(listHasCache);
                LogUtil.d(TAG, "DeviceDiscoveryTransaction success all cached");
                postProcessShowData();
                notifySuccess(mDiscoveryWrapper, 200);
                return mDiscoveryWrapper;
            }

            // Duplicate keys overwrite each other, so the map holds one request per key even when
            // the request list has more.
            mRequestMap.clear();
            for (DeviceRequestBo deviceRequestBo : deviceDiscoveryRequest.getDevices()) {
                String requestBoKey = DiscoveryBoWrapperUtil.getDiscoveryRequestBoKey(deviceRequestBo);
                mRequestMap.put(requestBoKey, deviceRequestBo);
            }

            LogUtil.d(TAG, "DeviceDiscoveryTransaction request data size ="
                    + deviceDiscoveryRequest.getDevices().size());

            MediaType APPLICATION_JSON = MediaType.get("application/json; charset=UTF-8");
            Gson gson = new Gson();
            // The same Gson instance serializes the request and later parses the response.
            String jsonData = gson.toJson(deviceDiscoveryRequest);

            OkHttpClient okHttpClient = HttpsManager.getInstance().getClient(mContext);
            Request.Builder requestBuilder = HttpsManager.getInstance().getRequestBuilder(true);
            // The header helper receives the exact JSON body, so the body must not change after
            // this point.
            HeaderUtil.getHeaderMap(requestBuilder, mContext, mScanDiscoveryListener, jsonData);
            requestBuilder.url(getUrl());
            requestBuilder.post(RequestBody.create(APPLICATION_JSON, jsonData));

            LogUtil.d(TAG, "DeviceDiscoveryTransaction requestBody:" + jsonData + "\nrequest:=" + gson.toJson(requestBuilder.build()));
            // execute blocks the calling thread until the server answers or the call throws; a
            // throw ends in the catch below.
            Response response = okHttpClient.newCall(requestBuilder.build()).execute();
            if (response != null) {
                // The body is read in full and decoded with the platform default charset before
                // parsing.
                String netJson = new String(response.body().bytes());

                LogUtil.d(TAG, "DeviceDiscoveryTransaction body:" + netJson);
                DeviceDiscoveryResponse deviceDiscoveryResponse = gson.fromJson(netJson, DeviceDiscoveryResponse.class);
                // Only code 0 counts as success; any other code is passed to notifyFailed together
                // with the server message.
                if (deviceDiscoveryResponse != null && deviceDiscoveryResponse.getCode() == 0) {
                    doSuccessData(deviceDiscoveryResponse, listHasCache);
                    printSuccess(netJson);
                    postProcessShowData();
                    notifySuccess(mDiscoveryWrapper, 200);
                } else {
                    if (deviceDiscoveryResponse != null) {
                        notifyFailed(deviceDiscoveryResponse.getCode(), deviceDiscoveryResponse.getMsg());
                        printFail(deviceDiscoveryResponse);
                    } else {
                        // When the body parses to null, the HTTP status message is reported
                        // instead of a server message.
                        notifyFailed(0, response.message());
                        printFail(deviceDiscoveryResponse);
                    }

                }
            } else {
                notifyFailed(0, null);
                printFail(null);
            }
        } catch (Throwable t) {
            // Any Throwable, including a parse error or a null list from the server, ends the
            // round as a failure with code 0 and the throwable, and onTask still returns
            // mDiscoveryWrapper.
            t.printStackTrace();

            LogUtil.e(TAG, "exception : " + t.getMessage() + ", url=" + getUrl());
            notifyFailed(0, t);
        }

        // Reached after success, failure or exception alike; callers get the result here or
        // through the listener.
        return mDiscoveryWrapper;
    }

    /**
     * Turns server results into wrappers, attaches the matching scan entries, updates the shared
     * cache and ignore cache, then merges in the cached hits and sorts the combined list.
     */
    private void doSuccessData(DeviceDiscoveryResponse result, List<DiscoveryBoWrapper> resultCacheList) {
        List<DiscoveryBoWrapper> listDevices = new ArrayList<>();
        // A null list from the server throws on the size call, and onTask reports that through its
        // catch block.
        List<DeviceDiscoveryBo> filterResult = result.getDeviceDiscoveryBos();
        LogUtil.d(TAG, "doSuccessData--requestDeviceFilterDiscovery-before filter result.size=" + filterResult.size()
                + ",wifiSize=" + mWifiList.size() + ",blue1Size=" + mBlueList1.size() + ",blue2Size=" + mBlueList2.size()
                + ",ssdpSize=" + mSsdpList.size() + ",resultCacheSize=" + resultCacheList.size());
        // One timestamp is shared by every new wrapper of this response.
        long curTime = System.currentTimeMillis();
        for (DeviceDiscoveryBo deviceDiscoveryBo : filterResult) {
            DiscoveryBoWrapper discoveryBoWrapper = new DiscoveryBoWrapper();
            discoveryBoWrapper.setDiscoveryBo(deviceDiscoveryBo);
            //deviceDiscoveryBo also need add the scan info
            if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_AP) {
                // An AP result is paired with scan entries by name equal to SSID and MAC equal to
                // BSSID; each pairing appends the wrapper to the shared cache, and a result with
                // no pairing is still shown but is not cached.
                for (WifiScanEntity wifiScanEntity : mWifiList) {
                    if (wifiScanEntity.getWifiEntity() != null && deviceDiscoveryBo.getName() != null
                            && deviceDiscoveryBo.getMac() != null && deviceDiscoveryBo.getName().equals(wifiScanEntity.getWifiEntity().getSsid())
                            && deviceDiscoveryBo.getMac().equals(wifiScanEntity.getWifiEntity().getBssid())) {
                        LogUtil.d(TAG, "doSuccessData-add cache ap bo.getName=" + deviceDiscoveryBo.getName()
                                + ",bo.getMac=,wifiEntity=" + wifiScanEntity.getWifiEntity());
                        // The Wi-Fi frequency becomes the sort order, so access points order among
                        // themselves by frequency.
                        discoveryBoWrapper.setFrequencyOrder(wifiScanEntity.getWifiEntity().getFrequency());
                        discoveryBoWrapper.setWifiScanEntity(wifiScanEntity);
                        MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(discoveryBoWrapper);
                    }
                }
            } else if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_BLUE) {
                // A Bluetooth result is checked against both scan lists; a match in either sets
                // the same sort value and adds the wrapper to the cache.
                for (BlueScanEntity blueScanEntity : mBlueList1) {
                    if (blueScanEntity.getBlueEntity() != null && deviceDiscoveryBo.getName() != null
                            && deviceDiscoveryBo.getMac() != null && deviceDiscoveryBo.getName().equals(blueScanEntity.getBlueEntity().getBlueName())
                            && deviceDiscoveryBo.getMac().equals(blueScanEntity.getBlueEntity().getBlueAddress())) {
                        LogUtil.d(TAG, "doSuccessData-add cache blue1 bo.getName=" + deviceDiscoveryBo.getName()
                                + ",bo.getMac=,blueName=" + blueScanEntity.getBlueEntity().getBlueName());
                        discoveryBoWrapper.setFrequencyOrder(F_O_BLUE);
                        discoveryBoWrapper.setBlueScanEntity(blueScanEntity);
                        MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(discoveryBoWrapper);
                    }
                }

                for (BlueScanEntity blueScanEntity : mBlueList2) {
                    if (blueScanEntity.getBlueEntity() != null && deviceDiscoveryBo.getName() != null
                            && deviceDiscoveryBo.getMac() != null && deviceDiscoveryBo.getName().equals(blueScanEntity.getBlueEntity().getBlueName())
                            && deviceDiscoveryBo.getMac().equals(blueScanEntity.getBlueEntity().getBlueAddress())) {
                        LogUtil.d(TAG, "doSuccessData-add cache blue2 bo.getName=" + deviceDiscoveryBo.getName()
                                + ",bo.getMac=,blueName=" + blueScanEntity.getBlueEntity().getBlueName());
                        discoveryBoWrapper.setFrequencyOrder(F_O_BLUE);
                        discoveryBoWrapper.setBlueScanEntity(blueScanEntity);
                        MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(discoveryBoWrapper);
                    }
                }
            } else if (deviceDiscoveryBo.getType() == Constants.SCAN_TYPE_SSDP) {
                // SSDP results pair only on device id against the scan UUID.
                for (SSDPScanEntity ssdpEntity : mSsdpList) {
                    if (ssdpEntity.getEntity() != null && deviceDiscoveryBo.getSsdpDeviceId() != null
                            && deviceDiscoveryBo.getSsdpDeviceId().equals(ssdpEntity.getEntity().getUuid())) {
                        LogUtil.d(TAG, "doSuccessData-add cache ssdp bo.pkgName=" + ssdpEntity.getPkgName()
                                + ",entity.getEntity()=" + ssdpEntity.getEntity());
                        discoveryBoWrapper.setFrequencyOrder(F_O_SSDP);
                        discoveryBoWrapper.setSsdpScanEntity(ssdpEntity);
                        MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(discoveryBoWrapper);
                    }
                }
            }
            // Set after pairing, so wrappers without a scan match also carry the time.
            discoveryBoWrapper.setTimeStamp(curTime);
            LogUtil.d(TAG, "doSuccessData-mDiscoveryWrapper-wrapper--wifiScanEntity=" + discoveryBoWrapper.getWifiScanEntity()
                    + ",blueScanEntity=" + discoveryBoWrapper.getBlueScanEntity() + ",ssdpScanEntity= " + discoveryBoWrapper.getSsdpScanEntity());
            listDevices.add(discoveryBoWrapper);
        }

        // Removing the keys the server answered leaves in mRequestMap only the devices it did not
        // return.
        for (DiscoveryBoWrapper discoveryBoWrapper : listDevices) {
            String requestBoKey = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(discoveryBoWrapper);
            mRequestMap.remove(requestBoKey);
        }

        // Unanswered keys go to the ignore cache, so later rounds drop those devices before
        // sending a request.
        for (String requestBoKey : mRequestMap.keySet()) {
            //put request key to ignore list
            MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().add(requestBoKey);
        }

        LogUtil.d(TAG, "doSuccessData-requestDeviceFilterDiscovery-before add resultCacheList, after filter size=" + listDevices.size());
        // Cached hits are appended after the server results; the stable sort keeps server results
        // ahead of cached ones with an equal order.
        listDevices.addAll(resultCacheList);

        Collections.sort(listDevices, new Comparator<DiscoveryBoWrapper>() {
            @Override
            public int compare(DiscoveryBoWrapper leftDevice, DiscoveryBoWrapper rightDevice) {
                // The operands are swapped, so the order is descending: for example 5180, then
                // 2412, then -300 for Bluetooth, then -400 for SSDP.
                return rightDevice.getFrequencyOrder().compareTo(leftDevice.getFrequencyOrder());
            }
        });

        mDiscoveryWrapper.setListDevices(listDevices);

        LogUtil.d(TAG, "doSuccessData-requestDeviceFilterDiscovery-after add resultCacheList, after filter size=" + listDevices.size());

        for (DiscoveryBoWrapper discoveryBoWrapper : listDevices) {
            LogUtil.d(TAG, "doSuccessData-mDiscoveryListener-type=" + discoveryBoWrapper.getDiscoveryBo().getType()
                    + ",name=" + discoveryBoWrapper.getDiscoveryBo().getName() + ",manufactureName=" + discoveryBoWrapper.getDiscoveryBo().getManufacturerName()
                    + ",category=" + discoveryBoWrapper.getDiscoveryBo().getCategoryName() + ",modelName=" + discoveryBoWrapper.getDiscoveryBo().getModelName()
                    + ",wifiScanEntity=" + discoveryBoWrapper.getWifiScanEntity() + ",blueScanEntity=" + discoveryBoWrapper.getBlueScanEntity()
                    + ",ssdpScanEntity=" + discoveryBoWrapper.getSsdpScanEntity());
        }
    }


    /**
     * Removes results that DiscoveryBoWrapperUtil judges against scan history and records first
     * sightings, so it must run after mDiscoveryWrapper has its list and before the listener is
     * notified.
     */
    private void postProcessShowData() {
        // Both the all-cached path and the server path can leave an empty list, which needs no
        // history work.
        if (ListUtils.isNullOrEmpty(mDiscoveryWrapper.getListDevices())) {
            LogUtil.d(TAG, "postProcessShowData-no data need process");
            return;
        }

        long curTime = System.currentTimeMillis();

        List<DiscoveryBoWrapper> delList = new ArrayList<>();
        List<ScanDeviceItem> listAddDB = new ArrayList<>();
        for (DiscoveryBoWrapper discoveryBoWrapper : mDiscoveryWrapper.getListDevices()) {
            boolean isFind = false;

            // The wrapper key is compared with stored device keys, so it must use the same format
            // as the keys stored below.
            String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(discoveryBoWrapper);
            List<ScanDeviceItem> listDB = MainDiscoveryDataManager.getInstance().getScanList();
            for (ScanDeviceItem scanDeviceItem : listDB) {
                // The inner loop does not stop at a match; every history item with the key is
                // checked.
                if (scanDeviceItem.getDeviceKey().equals(key)) {
                    //this means we need process the show check time
                    isFind = true;
                    // When the history check returns true, the wrapper is dropped from the
                    // displayed list.
                    if (DiscoveryBoWrapperUtil.processShowByScanHistory(curTime, scanDeviceItem)) {
                        delList.add(discoveryBoWrapper);
                    }
                }
            }

            // A device with no history item gets one stamped with the current time, so later
            // rounds find it.
            if (!isFind) {
                ScanDeviceItem addItem = new ScanDeviceItem();
                addItem.setDeviceKey(key);
                addItem.setTimeStamp(curTime);
                listAddDB.add(addItem);
            }
        }

        // Removal happens after the loop because the list is being iterated above.
        if (!ListUtils.isNullOrEmpty(delList)) {
            LogUtil.d(TAG, "postProcessShowData-already show delListSize=" + delList.size());
            mDiscoveryWrapper.getListDevices().removeAll(delList);
        }

        // New history items are appended to the shared scan list held by MainDiscoveryDataManager.
        if (!ListUtils.isNullOrEmpty(listAddDB)) {
            MainDiscoveryDataManager.getInstance().getScanList().addAll(listAddDB);
        }

        LogUtil.d(TAG, "postProcessShowData-new show listSize=" + listAddDB.size() +
                ",dbSize=" + MainDiscoveryDataManager.getInstance().getScanList().size());
    }


    /**
     * Drops scan entries before any cache lookup or request when processShowDataDetail returns
     * true for their key, so those devices are neither sent nor shown in this round.
     */
    private void preProcessShowData() {
        // One time value is used for every key, so all entries of a round are judged against the
        // same instant.
        long curTime = System.currentTimeMillis();
        LogUtil.d(TAG, "preProcessShowData-curTime=" + curTime);

        List<WifiScanEntity> delWifiList = new ArrayList<>();
        List<BlueScanEntity> delBlue1List = new ArrayList<>();
        List<SSDPScanEntity> delSSDPList = new ArrayList<>();
        for (WifiScanEntity wifiScanEntity : mWifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            boolean flag = DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime);
            if (flag) {
                delWifiList.add(wifiScanEntity);
            }
        }
        // Removal waits until the loop ends to avoid changing the list during iteration.
        if (!ListUtils.isNullOrEmpty(delWifiList)) {
            mWifiList.removeAll(delWifiList);
            LogUtil.d(TAG, "preProcessShowData-already show wifiListSize=" + delWifiList.size());
        }

        for (BlueScanEntity blueScanEntity : mBlueList1) {
            String key = DiscoveryBoWrapperUtil.getBlueScanEntityKey(blueScanEntity);
            boolean flag = DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime);
            if (flag) {
                delBlue1List.add(blueScanEntity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delBlue1List)) {
            mBlueList1.removeAll(delBlue1List);
            LogUtil.d(TAG, "preProcessShowData-already show blue1ListSize=" + delBlue1List.size());
        }

        // The list is cleared before reuse so only second-list entries are removed from mBlueList2
        // and counted in its log line.
        delBlue1List.clear();
        for (BlueScanEntity blueScanEntity : mBlueList2) {
            String key = DiscoveryBoWrapperUtil.getBlueScanEntityKey(blueScanEntity);
            boolean flag = DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime);
            if (flag) {
                delBlue1List.add(blueScanEntity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delBlue1List)) {
            mBlueList2.removeAll(delBlue1List);
            LogUtil.d(TAG, "preProcessShowData-already show blue2ListSize=" + delBlue1List.size());
        }

        // SSDP entries are keyed with their own helper, and the same check decides whether they
        // stay.
        for (SSDPScanEntity ssdpScanEntity : mSsdpList) {
            String key = DiscoveryBoWrapperUtil.getSsdpScanEntityKey(ssdpScanEntity);
            boolean flag = DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime);
            if (flag) {
                delSSDPList.add(ssdpScanEntity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delSSDPList)) {
            mSsdpList.removeAll(delSSDPList);
            LogUtil.d(TAG, "preProcessShowData-already show ssdpListSize=" + delSSDPList.size());
        }
    }

    /**
     * A null response logs only the URL; otherwise the server code and message are logged with it.
     */
    private void printFail(AbstractResponse response) {
        if (response != null) {
            LogUtil.e(TAG, "code : " + response.getCode() + ", message=" + response.getMsg() + ", url=" + getUrl());
        } else {
            LogUtil.e(TAG, "response null, url=" + getUrl());
        }
    }

    private void printSuccess(String netJson) {
        LogUtil.d(TAG, "DeviceDiscoveryTransaction success,netJson=" + netJson);
    }

    /**
     * Built from the UrlConfig base and version plus the discovery path on every call, and logged
     * each time, including when it appears in other log lines.
     */
    private String getUrl() {
        String url = new StringBuilder(UrlConfig.URL_BASE).append(UrlConfig.URL_VERSION).append("/deviceDiscovery/discovery")
                .toString();
        LogUtil.d(TAG, "request url=" + url);
        return url;
    }
}
