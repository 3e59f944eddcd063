/*
 * Turns one round of wifi, two Bluetooth and SSDP scan results into a list of recognised devices
 * for the listener, calling the discovery server only for devices it cannot answer from the shared
 * MainDiscoveryDataManager caches. onTask runs the steps in a fixed order: drop Bluetooth and SSDP
 * entries the history helper flags, split the rest into cache hits and new request items, remove
 * ignored keys, then either return the cache hits or post the request synchronously and merge the
 * server answer with them. postProcessShowData then filters wifi entries by RSSI scoring and by
 * show history, and records newly seen device keys. The singleton caches are read and changed in
 * place throughout, so their contents outlive this transaction and shape the next run.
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
import com.heytap.smarthome.api.scan.presenter.ScanAp;
import com.heytap.smarthome.api.scan.score.ScoreDevice;
import com.heytap.smarthome.api.scan.score.ScoreEntity;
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
import java.util.TreeMap;

/**
 * Each instance copies the lists handed to its constructor, so adding to or removing from the
 * caller's lists later does not affect it. A run that reaches onDestroy empties these copies, so a
 * second onTask call on the same instance would find no input and report failure.
 */
public class DeviceDiscoveryNewTransaction extends BaseTransaction {
    private static String TAG = NetHelper.TAG + ".DeviceDiscoveryTNew";
    /**
     * Sent as the request's ignoreType; nothing in this class changes it from 0.
     */
    private int mIgnoreType = 0;
    public static long TIME_ONE_DAY = Constants.TIME_ONE_DAY;//1天
    public static long TIME_ONE_30DAY = Constants.TIME_ONE_30DAY;//30天
    /**
     * Frequency-order values for Bluetooth and SSDP entries. The final list is sorted by frequency
     * order, highest first, and wifi entries use their own frequency value, so Bluetooth entries
     * land after any wifi entry above -300 and before SSDP entries at -400.
     */
    private static int F_O_BLUE = -300;
    private static int F_O_SSDP = -400;
    private Context mContext;
    private ScanDiscoveryListener mScanDiscoveryListener;
    private DeviceDiscoveryRequest request;
    /**
     * The four input lists are private copies; preprocessing removes entries from them, and
     * doSuccessData matches server results against what is left.
     */
    private List<WifiScanEntity> mWifiList = new ArrayList();
    private List<BlueScanEntity> mBlueList1 = new ArrayList();
    private List<BlueScanEntity> mBlueList2 = new ArrayList();
    private List<SSDPScanEntity> mSsdpList = new ArrayList();
    private int mFrom;
    /**
     * Rebuilt by filterRequestFromSource on every run and null until then, so that step must run
     * before anything reads this list.
     */
    private List<DiscoveryBoWrapper> resultCacheList; //filter缓存的结果数据，需要在收到服务器数据后合并后结果一起给上层

    /**
     * Maps the request key of each item actually sent to that item. After a successful answer, any
     * key still here had no linked result and is moved into the shared ignore cache. Two items
     * with the same key keep only the later one.
     */
    private Map<String,DeviceRequestBo> mRequestMap = new HashMap<>();

    /**
     * While true, a wifi result with neither a cached score entity nor a scoring table from the
     * server is removed in postProcessShowData.
     */
    private boolean mDistanceOpen = true;

    /**
     * Created anew at the start of every onTask and returned from it, including after a failure,
     * when its device list may never have been set.
     */
    private DiscoveryWrapper mDiscoveryWrapper;

    /**
     * All four lists must be non-null, because addAll on a null argument throws
     * NullPointerException.
     */
    public DeviceDiscoveryNewTransaction(Context context, ScanDiscoveryListener listener, int from
            , List<WifiScanEntity> wifilist
            , List<BlueScanEntity> blue1list
            , List<BlueScanEntity> blue2List
            , List<SSDPScanEntity> ssdpList) {
        mContext = context;
        mScanDiscoveryListener = listener;
        mFrom = from;
        mWifiList.addAll(wifilist);
        mBlueList1.addAll(blue1list);
        mBlueList2.addAll(blue2List);
        mSsdpList.addAll(ssdpList);
    }


    /**
     * Every transaction compares equal to every other, so any ordering built on this comparison
     * keeps no priority between instances.
     */
    @Override
    public int compareTo(Object object) {
        return 0;
    }

    @Override
    public DiscoveryWrapper onTask() {
        int httpStatus = 0;
        mDiscoveryWrapper = new DiscoveryWrapper();
        try {
            // A missing context is checked first because the HTTP client and the headers are both
            // built from it.
            if (mContext == null) {
                notifyFailed(httpStatus, null);
                LogUtil.e(TAG, "context null, url=" + getUrl());
                return null;
            }
            //1、先前置置处理预处理，数据集为空说明没有要处理的数据
            if (ListUtils.isNullOrEmpty(mWifiList) && ListUtils.isNullOrEmpty(mBlueList1)
                    && ListUtils.isNullOrEmpty(mBlueList2) && ListUtils.isNullOrEmpty(mSsdpList)) {
                notifyFailed(httpStatus, null);
                LogUtil.d(TAG, "list null no device, url=" + getUrl());
                return null;
            }
            // This must run before filtering, so that removed Bluetooth and SSDP entries are
            // neither matched against the cache nor sent to the server. Wifi entries are not
            // handled here; filterRequestFromSource checks their history itself.
            preProcessShowData();
            //2、过滤出需要网络请求的数据集
            filterRequestFromSource();
            //3、过滤掉MainDiscoveryIgnoreCache集合中的数据
            filterRequestResultCacheFromIgnore();

            //4、 如果请求的数据为空，那么全是缓存数据，则组装数据以回调成功的方式返回
            if (ListUtils.isNullOrEmpty(request.getDevices())) {
                // Nothing is left to ask the server about, so the cache hits alone form the
                // result. They still go through postProcessShowData, so the distance and history
                // rules apply to cached devices as well.
                mDiscoveryWrapper.setListDevices(resultCacheList);
                LogUtil.d(TAG, "DeviceDiscoveryNewTransaction success all cached");
                postProcessShowData();
                mDiscoveryWrapper.setFrom(mFrom);
                notifySuccess(mDiscoveryWrapper, 200);
                return mDiscoveryWrapper;
            }
            // Cleared and refilled from the final, already ignore-filtered request, so that
            // doSuccessData compares answers only against what was really sent.
            mRequestMap.clear();
            for (DeviceRequestBo bo : request.getDevices()) {
                String key = DiscoveryBoWrapperUtil.getDiscoveryRequestBoKey(bo);
                mRequestMap.put(key, bo);
            }
            LogUtil.d(TAG, "DeviceDiscoveryTransaction request data size =" + request.getDevices().size());
            // The request is JSON encoded as UTF-8; Gson serialises the whole
            // DeviceDiscoveryRequest, including ignoreType and terminalSeries.
            MediaType contentType = MediaType.get("application/json; charset=UTF-8");
            Gson gson = new Gson();
            String body = gson.toJson(request);
            OkHttpClient okHttpClient = HttpsManager.getInstance().getClient(mContext);
            Request.Builder requestBuilder = HttpsManager.getInstance().getRequestBuilder(true);
            // Headers are added only after the body string is fixed, and the helper receives that
            // string, so the body posted below must be exactly this string.
            HeaderUtil.getHeaderMap(requestBuilder, mContext, mScanDiscoveryListener, body);
            requestBuilder.url(getUrl());
            requestBuilder.post(RequestBody.create(contentType, body));
            // The builder is built once more here only for the log line; the request that is
            // actually sent is built again just below.
            LogUtil.d(TAG, "DeviceDiscoveryNewTransaction requestBody:" + body +
                    "\nrequest:=" + gson.toJson(requestBuilder.build()));
            //同步
            Request httpRequest = requestBuilder.build();
            // execute() blocks until the server answers or the call throws. On Android, a network
            // call on the main thread throws NetworkOnMainThreadException, so onTask has to run
            // off the main thread.
            Response response = okHttpClient.newCall(httpRequest).execute();
            if (response != null) {
                // The body bytes are decoded with the platform default charset; a read or parse
                // failure lands in the catch below.
                String netJson = new String(response.body().bytes());
                LogUtil.d(TAG, "DeviceDiscoveryNewTransaction body:" + netJson);
                DeviceDiscoveryResponse deviceDiscoveryResponse = gson.fromJson(netJson, DeviceDiscoveryResponse.class);
                // Only a parsed response whose code is 0 counts as success. Any other code is
                // passed to the listener together with the server message.
                if (deviceDiscoveryResponse != null && deviceDiscoveryResponse.getCode() == 0) {
                    doSuccessData(deviceDiscoveryResponse, resultCacheList);
                    printSuccess(netJson);
                    postProcessShowData();
                    mDiscoveryWrapper.setFrom(mFrom);
                    notifySuccess(mDiscoveryWrapper, 200);
                } else {
                    if (null != deviceDiscoveryResponse) {
                        notifyFailed(deviceDiscoveryResponse.getCode(), deviceDiscoveryResponse.getMsg());
                        printFail(deviceDiscoveryResponse);
                    } else {
                        // Reached when the body parsed to null, as Gson does for an empty body;
                        // the HTTP status message is reported instead.
                        notifyFailed(httpStatus, response.message());
                        printFail(deviceDiscoveryResponse);
                    }
                }
            } else {
                notifyFailed(httpStatus, null);
                printFail(null);
            }
        } catch (Throwable ex) {
            // Catching Throwable means errors as well as exceptions end here, and the listener
            // receives the throwable itself as the failure detail.
            ex.printStackTrace();
            LogUtil.e(TAG, "exception : " + ex.getMessage() + ", url=" + getUrl());
            notifyFailed(httpStatus, ex);
        }
        // The same wrapper is returned on success and on failure; callers tell the two apart
        // through the listener callbacks.
        return mDiscoveryWrapper;
    }


    /**
     * Empties the copied input lists. It is reached only from the end of postProcessShowData, so
     * runs that fail, or that finish with an empty device list, leave the lists filled.
     */
    private void onDestroy(){
        mWifiList.clear();
        mBlueList1.clear();
        mBlueList2.clear();
        mSsdpList.clear();
    }

    /*
    功能描述：
        预处理蓝牙、ssdp 2种发现的原始物料数据，移除已显示过的数据
     */
    private void preProcessShowData(){
        // Bluetooth first, then SSDP. Each helper uses its own timestamp, taken once for its whole
        // pass.
        preProcessShowDataBlue();
        preProcessShowDataSSDP();
    }

    /*
   功能描述：
       移除已显示过且不在当前扫描缓存中的wifi数据
   */
    private void preProcessShowDataWifi() {
        long curTime = System.currentTimeMillis();
        LogUtil.d(TAG, "preProcessShowDataWifi-curTime=" + curTime);
        List<WifiScanEntity> delList = new ArrayList<>();
        for (WifiScanEntity entity : mWifiList) {
            String scanKey = DiscoveryBoWrapperUtil.getWifiScanEntityKey(entity);
            //1、根据历史记录判断是否已显示过
            boolean isCanShow = DiscoveryBoWrapperUtil.processShowDataDetail(scanKey, curTime);
            //2、已显示过且不在当前扫描缓存中，则移除
            if (isCanShow
                    && !MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(scanKey)) {
                delList.add(entity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delList)) {
            mWifiList.removeAll(delList);
            LogUtil.d(TAG, "preProcessShowData-already show wifiListSize=" + delList.size());
        }
    }

    /**
     * Removes every Bluetooth entry in either list for which the history helper returns true for
     * its scan key. Removals are gathered first and applied after the loop, because removing from
     * a list while iterating it throws ConcurrentModificationException.
     */
    private void preProcessShowDataBlue(){
        long curTime = System.currentTimeMillis();
        LogUtil.d(TAG, "preProcessShowDataBlue-curTime=" + curTime);
        List<BlueScanEntity> delList = new ArrayList<>();
        for (BlueScanEntity entity : mBlueList1) {
            String scanKey = DiscoveryBoWrapperUtil.getBlueScanEntityKey(entity);
            //根据历史记录判断是否已显示过
            boolean isCanShow = DiscoveryBoWrapperUtil.processShowDataDetail(scanKey, curTime);
            if (isCanShow) {
                delList.add(entity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delList)) {
            mBlueList1.removeAll(delList);
            LogUtil.d(TAG, "preProcessShowData-already show blue1ListSize=" + delList.size());
        }

        // Clearing is needed: without it, entries marked from the first list would also be passed
        // to removeAll on the second list, and the count logged below would include them.
        delList.clear();
        for (BlueScanEntity entity : mBlueList2) {
            String scanKey = DiscoveryBoWrapperUtil.getBlueScanEntityKey(entity);
            //根据历史记录判断是否已显示过
            boolean isCanShow = DiscoveryBoWrapperUtil.processShowDataDetail(scanKey, curTime);
            if (isCanShow) {
                delList.add(entity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delList)) {
            mBlueList2.removeAll(delList);
            LogUtil.d(TAG, "preProcessShowData-already show blue2ListSize=" + delList.size());
        }
    }

    /**
     * Works the same way for SSDP: entries flagged by the history helper are collected, then
     * removed in one call.
     */
    private void preProcessShowDataSSDP(){
        long curTime = System.currentTimeMillis();
        LogUtil.d(TAG, "preProcessShowDataSSDP-curTime=" + curTime);
        List<SSDPScanEntity> delList = new ArrayList<>();
        for (SSDPScanEntity entity : mSsdpList) {
            String scanKey = DiscoveryBoWrapperUtil.getSsdpScanEntityKey(entity);
            //根据历史记录判断是否已显示过
            boolean isCanShow = DiscoveryBoWrapperUtil.processShowDataDetail(scanKey, curTime);
            if (isCanShow) {
                delList.add(entity);
            }
        }
        if (!ListUtils.isNullOrEmpty(delList)) {
            mSsdpList.removeAll(delList);
            LogUtil.d(TAG, "preProcessShowData-already show ssdpListSize=" + delList.size());
        }
    }


    /*
    功能描述：
        1、区分缓存数据和需要请求的数据，缓存数据放入resultCacheList，
        2、不同类型的数据封装不同的请求参数，然后在doSuccessData进行合并
     */
    private void filterRequestFromSource() {
        // Both outputs are replaced rather than appended to, so results from an earlier run on
        // this instance never leak into this one.
        resultCacheList = new ArrayList<>();
        request = new DeviceDiscoveryRequest();
        request.setIgnoreType(mIgnoreType);
        // The device model string is sent as the terminal series on every request.
        request.setTerminalSeries(Build.MODEL);
        LogUtil.d(TAG, "mIgnoreType=" + mIgnoreType + ",mode=" + request.getTerminalSeries());
        // This is the shared cache list itself. Matching entries are changed in place (timestamp,
        // frequency order, scan entity, show flag), so every other holder of the same wrapper sees
        // these updates.
        List<DiscoveryBoWrapper> cacheList = MainDiscoveryDataManager.getInstance().getCacheDiscoveryList();

        // A wifi entry is a cache hit when an AP-type cached wrapper has the same SSID and BSSID;
        // the loop stops at the first such wrapper.
        for (WifiScanEntity wifiEntity : mWifiList) {
            boolean found = false;
            for (DiscoveryBoWrapper wrapperItem : cacheList) {
                if (Constants.SCAN_TYPE_AP == wrapperItem.getDiscoveryBo().getType()
                        && wifiEntity.getWifiEntity().getSsid().equals(wrapperItem.getWifiScanEntity().getWifiEntity().getSsid())
                        && wifiEntity.getWifiEntity().getBssid().equals(wrapperItem.getWifiScanEntity().getWifiEntity().getBssid())) {
                    found = true;
                    wrapperItem.setTimeStamp(System.currentTimeMillis());
                    // The order is refreshed from the latest scan, so a cached AP sorts by its
                    // current frequency value.
                    wrapperItem.setFrequencyOrder(wifiEntity.getWifiEntity().getFrequency());
                    wrapperItem.setWifiScanEntity(wifiEntity);
                    String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiEntity);
                    // Show flags are maintained only outside the FILTER_WIFI source. A key already
                    // in the current show cache is marked hidden, and any other key is marked
                    // shown.
                    if (ScanAp.FILTER_WIFI != mFrom) {
                        if (MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().contains(key)) {
                            wrapperItem.setShow(false);
                            LogUtil.d(TAG, "DeviceDiscovery cache-set Show false ssid=" + wrapperItem.getWifiScanEntity().getWifiEntity().getSsid());
                        } else {
                            wrapperItem.setShow(true);
                            LogUtil.d(TAG, "DeviceDiscovery cache-set Show true ssid=" + wrapperItem.getWifiScanEntity().getWifiEntity().getSsid());
                        }
                    }
                    resultCacheList.add(wrapperItem);
                    LogUtil.d(TAG, "DeviceDiscovery cache found request-ap ,name=" + wrapperItem.getDiscoveryBo().getName());
                    break;
                }
            }
            // An uncached wifi entry is either requested or dropped entirely: when the history
            // helper returns true, it joins neither the request nor the cache hits.
            if (!found) {
                //判断是否在1天之内或者30天内显示过
                long curTime = System.currentTimeMillis();
                String scanKey = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiEntity);
                boolean hasScanDataDb = DiscoveryBoWrapperUtil.processShowDataDetail(scanKey, curTime);
                if (!hasScanDataDb) {
                    DeviceRequestBo bo = new DeviceRequestBo();
                    bo.setDeviceAccessType(wifiEntity.getDeviceAccessType());
                    bo.setType(DeviceRequestBo.TYPE_AP);
                    if (wifiEntity.getQuickAppInfo() != null)
                        bo.setManufactureCode(wifiEntity.getQuickAppInfo().getManufactureCode());
                    bo.setName(wifiEntity.getWifiEntity().getSsid());
                    bo.setMac(wifiEntity.getWifiEntity().getBssid());
                    //附加信息:
                    WifiVendorEntity vendorEntity = wifiEntity.getWifiEntity().getWifiVendorEntity();
                    if (vendorEntity != null) {
                        // Optional vendor payload. The bytes are decoded with the default charset
                        // and split on '&' (escaped, because split takes a regex). For "a&b&c",
                        // series is b and attach is c, and fields after the third are ignored.
                        // Empty or "0000" values are left unset. split drops trailing empty
                        // fields, so "a&b&" yields only two parts and sets neither value.
                        byte[] vendorPidBytes = vendorEntity.getVendorPid();
                        if (vendorPidBytes != null) {
                            String vendorPidStr = new String(vendorPidBytes);
                            String spliter = "\\&";//分割符
                            String[] vendorPidInfo = vendorPidStr.split(spliter);
                            if (vendorPidInfo.length >= 3) {
                                String series = vendorPidInfo[1];
                                String attach = vendorPidInfo[2];
                                if (!TextUtils.isEmpty(series) && !series.equals("0000")) {
                                    bo.setSeries(series);
                                }
                                if (!TextUtils.isEmpty(attach) && !attach.equals("0000")) {
                                    bo.setAttach(attach);
                                }
                            }
                            LogUtil.d(TAG, "DeviceDiscovery vendorPidStr=" + vendorPidStr);
                        }
                    }
                    request.getDevices().add(bo);
                    LogUtil.d(TAG, "DeviceDiscovery request-ap ,name=" + bo.getName());
                } else {
                    LogUtil.d(TAG, "DeviceDiscovery request-ap 1天之内或者30天内显示过，所以不加入到请求参数中" +
                            "-ssid=" + wifiEntity.getWifiEntity().getSsid());
                }
            }
        }

        // A Bluetooth entry is a cache hit when a Bluetooth-type cached wrapper has the same name
        // and address. An uncached entry is always requested, since the history check has already
        // run in preprocessing.
        for (BlueScanEntity blueScanEntity : mBlueList1) {
            boolean found = false;
            for (DiscoveryBoWrapper wrapperItem : cacheList) {
                if (Constants.SCAN_TYPE_BLUE == wrapperItem.getDiscoveryBo().getType()) {
                    if (blueScanEntity.getBlueEntity().getBlueName().equals(wrapperItem.getBlueScanEntity().getBlueEntity().getBlueName())
                            && blueScanEntity.getBlueEntity().getBlueAddress().equals(wrapperItem.getBlueScanEntity().getBlueEntity().getBlueAddress())) {
                        found = true;
                        wrapperItem.setTimeStamp(System.currentTimeMillis());
                        wrapperItem.setFrequencyOrder(F_O_BLUE);
                        wrapperItem.setBlueScanEntity(blueScanEntity);
                        resultCacheList.add(wrapperItem);
                        LogUtil.d(TAG, "DeviceDiscovery cache found, request-blue1 ,name=" + wrapperItem.getDiscoveryBo().getName());
                        break;
                    }
                }
            }
            if (!found) {
                DeviceRequestBo bo = new DeviceRequestBo();
                bo.setDeviceAccessType(blueScanEntity.getDeviceAccessType());
                bo.setType(DeviceRequestBo.TYPE_BLUE);
                if (blueScanEntity.getQuickAppInfo() != null)
                    bo.setManufactureCode(blueScanEntity.getQuickAppInfo().getManufactureCode());
                bo.setName(blueScanEntity.getBlueEntity().getBlueName());
                bo.setMac(blueScanEntity.getBlueEntity().getBlueAddress());
                request.getDevices().add(bo);
                LogUtil.d(TAG, "DeviceDiscovery request-blue1 ,category=" + bo.getCategory() + ",name=" + bo.getName());
            }
        }
        // Handled exactly like the first list. A device present in both lists therefore adds
        // either two cache-hit entries for the same wrapper or two request items.
        for (BlueScanEntity blueScanEntity : mBlueList2) {
            boolean found = false;
            for (DiscoveryBoWrapper wrapperItem : cacheList) {
                if (Constants.SCAN_TYPE_BLUE == wrapperItem.getDiscoveryBo().getType()) {
                    if (blueScanEntity.getBlueEntity().getBlueName().equals(wrapperItem.getBlueScanEntity().getBlueEntity().getBlueName())
                            && blueScanEntity.getBlueEntity().getBlueAddress().equals(wrapperItem.getBlueScanEntity().getBlueEntity().getBlueAddress())) {
                        found = true;
                        wrapperItem.setTimeStamp(System.currentTimeMillis());
                        wrapperItem.setFrequencyOrder(F_O_BLUE);
                        wrapperItem.setBlueScanEntity(blueScanEntity);
                        resultCacheList.add(wrapperItem);
                        LogUtil.d(TAG, "DeviceDiscovery cache found, request-blue2 ,name=" + wrapperItem.getDiscoveryBo().getName());
                        break;
                    }
                }
            }
            if (!found) {
                DeviceRequestBo bo = new DeviceRequestBo();
                bo.setDeviceAccessType(blueScanEntity.getDeviceAccessType());
                bo.setType(DeviceRequestBo.TYPE_BLUE);
                if (blueScanEntity.getQuickAppInfo() != null)
                    bo.setManufactureCode(blueScanEntity.getQuickAppInfo().getManufactureCode());
                bo.setName(blueScanEntity.getBlueEntity().getBlueName());
                bo.setMac(blueScanEntity.getBlueEntity().getBlueAddress());
                request.getDevices().add(bo);
                LogUtil.d(TAG, "DeviceDiscovery request-blue2 ,category=" + bo.getCategory() + ",name=" + bo.getName());
            }
        }
        // An SSDP entry is a cache hit when manufacture and UUID both match. An uncached entry is
        // requested by category, with its name as series and its UUID as ssdpDeviceId, and with no
        // name, MAC or access type.
        for (SSDPScanEntity entitySsdp : mSsdpList) {
            boolean found = false;
            for (DiscoveryBoWrapper wrapperItem : cacheList) {
                if (Constants.SCAN_TYPE_SSDP == wrapperItem.getDiscoveryBo().getType()) {
                    if (entitySsdp.getEntity().getManufacture().equals(wrapperItem.getSsdpScanEntity().getEntity().getManufacture())
                            && entitySsdp.getEntity().getUuid().equals(wrapperItem.getSsdpScanEntity().getEntity().getUuid())
                    ) {
                        found = true;
                        wrapperItem.setTimeStamp(System.currentTimeMillis());
                        wrapperItem.setFrequencyOrder(F_O_SSDP);
                        wrapperItem.setSsdpScanEntity(entitySsdp);
                        resultCacheList.add(wrapperItem);
                        LogUtil.d(TAG, "DeviceDiscovery cache found, request-ssdp manufactureCode=" + wrapperItem.getSsdpScanEntity().getEntity().getManufacture() +
                                ",category=" + wrapperItem.getSsdpScanEntity().getEntity().getCategory() +
                                ",series=" + wrapperItem.getSsdpScanEntity().getEntity().getName() +
                                ",ssdpDeviceId=" + wrapperItem.getSsdpScanEntity().getEntity().getUuid());
                        break;
                    }
                }
            }
            if (!found) {
                DeviceRequestBo bo = new DeviceRequestBo();
                bo.setType(DeviceRequestBo.TYPE_SSDP);
                if (entitySsdp.getQuickAppInfo() != null) {
                    bo.setManufactureCode(entitySsdp.getQuickAppInfo().getManufactureCode());
                }
                bo.setCategory(entitySsdp.getEntity().getCategory());
                bo.setSeries(entitySsdp.getEntity().getName());
                bo.setSsdpDeviceId(entitySsdp.getEntity().getUuid());
                request.getDevices().add(bo);
                LogUtil.d(TAG, "DeviceDiscovery request-ssdp ,category=" + bo.getCategory() + ",series=" + bo.getSeries());
            }
        }
    }

    /**
     * Runs only when the shared ignore cache holds keys. Request items are tested with the
     * request-key helper and cache hits with the wrapper-key helper, both against the same set, so
     * an ignored device is neither sent nor shown.
     */
    private void filterRequestResultCacheFromIgnore(){
       if(MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().size() > 0){
           List<DeviceRequestBo> requestDelList = new ArrayList<>();
           for(DeviceRequestBo bo : request.getDevices()){
               String key = DiscoveryBoWrapperUtil.getDiscoveryRequestBoKey(bo);
               if(MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)){
                   requestDelList.add(bo);
                   LogUtil.d(TAG, "DeviceDiscoveryNewTransaction mIgnoreType(0), ignore request type=" + bo.getType()
                           + ",name=" + bo.getName() + ",category=" + bo.getCategory() + ",series=" + bo.getSeries());
               }
           }
           // Deletion is deferred until after the loop, for the same iteration reason as in
           // preprocessing; duplicate entries are all removed, because removeAll drops every equal
           // element.
           request.getDevices().removeAll(requestDelList);

           List<DiscoveryBoWrapper> resultCacheDelList = new ArrayList<>();
           for(DiscoveryBoWrapper wrapper :  resultCacheList){
               String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
               if(MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)){
                   resultCacheDelList.add(wrapper);
                   LogUtil.d(TAG, "DeviceDiscoveryNewTransaction mIgnoreType(0)," +
                           " ignore resultCache type=" + wrapper.getDiscoveryBo().getType() + ",name=" + wrapper.getDiscoveryBo().getName());
               }
            }
           resultCacheList.removeAll(resultCacheDelList);
        }
    }

    /**
     * Wraps each server result, links it to its scan entity, and adds linked results to the global
     * discovery cache. Results that match no scan entity are still returned, but without a scan
     * entity and without being cached. A null list from the server leaves only the cached
     * results in mDiscoveryWrapper.
     */
    private void doSuccessData(DeviceDiscoveryResponse response, List<DiscoveryBoWrapper> resultCache) {
        // Collects only the wrappers built from this response; cache hits are added to it near the
        // end.
        List<DiscoveryBoWrapper> wrapperResultList = new ArrayList<>();
        //返回结果包括被过滤掉的缓存结果数据，wrapperResultList是现在返回结果的数据
        List<DeviceDiscoveryBo> deviceDiscoveryBos = response.getDeviceDiscoveryBos();
        if (deviceDiscoveryBos != null) {
            LogUtil.d(TAG, "doSuccessData--requestDeviceFilterDiscovery-before filter result.size=" + deviceDiscoveryBos.size() +
                    ",wifiSize=" + mWifiList.size() +
                    ",blue1Size=" + mBlueList1.size() +
                    ",blue2Size=" + mBlueList2.size() +
                    ",ssdpSize=" + mSsdpList.size() +
                    ",resultCacheSize=" + resultCache.size());
            long curTime = System.currentTimeMillis();
            // Each server entry is linked to the first scan entity that matches. AP entries match
            // on name and MAC against SSID and BSSID, Bluetooth on name and MAC against name and
            // address, and SSDP on device id against UUID.
            for (DeviceDiscoveryBo bo : deviceDiscoveryBos) {
                DiscoveryBoWrapper wrapper = new DiscoveryBoWrapper();
                wrapper.setDiscoveryBo(bo);
                if (bo.getType() == Constants.SCAN_TYPE_AP) {
                    for (WifiScanEntity wifiEntity : mWifiList) {
                        // Entries missing the fields needed for comparison are skipped instead of
                        // risking a NullPointerException.
                        if (wifiEntity.getWifiEntity() == null || bo.getName() == null || bo.getMac() == null) {
                            continue;
                        }
                        if (bo.getName().equals(wifiEntity.getWifiEntity().getSsid())
                                && bo.getMac().equals(wifiEntity.getWifiEntity().getBssid())) {
                            LogUtil.d(TAG, "doSuccessData-add cache ap bo.getName=" + bo.getName() + ",bo.getMac="
                                    + ",wifiEntity=" + wifiEntity.getWifiEntity());
                            wrapper.setFrequencyOrder(wifiEntity.getWifiEntity().getFrequency());
                            wrapper.setWifiScanEntity(wifiEntity);
                            //距离判断支持
                            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiEntity);
                            // A score entity is built only once per wifi key; a later response
                            // carrying different rules does not replace an existing one.
                            if (!MainDiscoveryDataManager.getInstance().getCacheScoreEntity().containsKey(key)) {
                                // A table with at least one row is required; without it no entity
                                // is cached, and postProcessShowData may then drop this AP while
                                // distance filtering is on.
                                if (bo.getScoreRules() != null && bo.getScoreRules().getScoringTable() != null && bo.getScoreRules().getScoringTable().length >= 1) {
                                    ScoreEntity scoreEntity = new ScoreEntity();
                                    scoreEntity.setScoreRules(bo.getScoreRules());
                                    // The comparator reverses the natural order, so the plan
                                    // iterates from the strongest RSSI down. Rows at -50, -70 and
                                    // -60 iterate as -50, -60, -70, and a repeated RSSI keeps the
                                    // score of the last row.
                                    TreeMap<Integer, String> plan = new TreeMap<>(new Comparator<Integer>() {
                                        @Override
                                        public int compare(Integer obj1, Integer obj2) {
                                            return obj2 - obj1;
                                        }
                                    });
                                    ScoreDevice.Builder builder = new ScoreDevice.Builder();
                                    for (DeviceDiscoveryBo.ScoringTable scoring : bo.getScoreRules().getScoringTable()) {
                                        plan.put(scoring.getRssi(), scoring.getScore());
                                    }
                                    builder.setPlan(plan);
                                    ScoreDevice scoreDevice = builder.build();
                                    scoreEntity.setScoreDevice(scoreDevice);
                                    LogUtil.d(TAG, "-distance-key=" + key + ",plan=" + scoreDevice.getPlan().toString() +
                                            ",ssid=" + wifiEntity.getWifiEntity().getSsid());
                                    MainDiscoveryDataManager.getInstance().getCacheScoreEntity().put(key, scoreEntity);
                                }
                            }
                            // Every linked AP enters the shared cache list, whether or not a score
                            // entity was created, so the next run treats it as a cache hit.
                            MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(wrapper);
                            break;
                        }
                    }
                } else if (bo.getType() == Constants.SCAN_TYPE_BLUE) {
                    for (BlueScanEntity blueEntity : mBlueList1) {
                        if (blueEntity.getBlueEntity() == null || bo.getName() == null || bo.getMac() == null) {
                            continue;
                        }
                        if (bo.getName().equals(blueEntity.getBlueEntity().getBlueName())
                                && bo.getMac().equals(blueEntity.getBlueEntity().getBlueAddress())) {
                            LogUtil.d(TAG, "doSuccessData-add cache blue1 bo.getName=" + bo.getName() + ",bo.getMac="
                                    + ",blueName=" + blueEntity.getBlueEntity().getBlueName());
                            wrapper.setFrequencyOrder(F_O_BLUE);
                            wrapper.setBlueScanEntity(blueEntity);
                            MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(wrapper);
                            break;
                        }
                    }
                    // Both Bluetooth lists are always searched. A match in both sets the second
                    // entity on the wrapper and adds the same wrapper to the shared cache twice.
                    for (BlueScanEntity blueEntity : mBlueList2) {
                        if (blueEntity.getBlueEntity() == null || bo.getName() == null || bo.getMac() == null) {
                            continue;
                        }
                        if (bo.getName().equals(blueEntity.getBlueEntity().getBlueName())
                                && bo.getMac().equals(blueEntity.getBlueEntity().getBlueAddress())) {
                            LogUtil.d(TAG, "doSuccessData-add cache blue2 bo.getName=" + bo.getName() + ",bo.getMac="
                                    + ",blueName=" + blueEntity.getBlueEntity().getBlueName());
                            wrapper.setFrequencyOrder(F_O_BLUE);
                            wrapper.setBlueScanEntity(blueEntity);
                            MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(wrapper);
                            break;
                        }
                    }
                } else if (bo.getType() == Constants.SCAN_TYPE_SSDP) {
                    // The server result is matched by UUID alone, while cache lookups in
                    // filterRequestFromSource also compare the manufacture.
                    for (SSDPScanEntity ssdpScanEntity : mSsdpList) {
                        if (ssdpScanEntity.getEntity() == null || bo.getSsdpDeviceId() == null) continue;
                        if (bo.getSsdpDeviceId().equals(ssdpScanEntity.getEntity().getUuid())) {
                            LogUtil.d(TAG, "doSuccessData-add cache ssdp bo.pkgName=" + ssdpScanEntity.getPkgName()
                                    + ",entity.getEntity()=" + ssdpScanEntity.getEntity());
                            wrapper.setFrequencyOrder(F_O_SSDP);
                            wrapper.setSsdpScanEntity(ssdpScanEntity);
                            MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(wrapper);
                            break;
                        }
                    }
                }
                // One timestamp, taken before the loop, is shared by the whole batch.
                wrapper.setTimeStamp(curTime);
                LogUtil.d(TAG, "doSuccessData-mDiscoveryWrapper-wrapper--wifiScanEntity=" + wrapper.getWifiScanEntity()
                        + ",blueScanEntity=" + wrapper.getBlueScanEntity() + ",ssdpScanEntity= " + wrapper.getSsdpScanEntity());
                // Only wrappers linked to a scan entity are returned. A server entry that matched
                // nothing is dropped here and never reaches the shared cache.
                if (wrapper.getWifiScanEntity() != null || wrapper.getBlueScanEntity() != null
                        || wrapper.getSsdpScanEntity() != null) {
                    wrapperResultList.add(wrapper);
                }
            }
            //请求中没有返回结果的数据加入忽略列表
            for(DiscoveryBoWrapper wrapper : wrapperResultList){
                // A request item counts as answered only when this wrapper key equals its request
                // key. Whatever remains in the map afterwards is treated as unanswered.
                String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
                mRequestMap.remove(key);
            }

            for(String keyItem : mRequestMap.keySet()){
                // Unanswered keys are added to the shared ignore cache, so
                // filterRequestResultCacheFromIgnore leaves them out of later runs.
                MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().add(keyItem);
            }

            LogUtil.d(TAG, "doSuccessData-requestDeviceFilterDiscovery-before add resultCacheList, after filter size=" + wrapperResultList.size());
            // Cache hits are appended after the new results, so that both are sorted together.
            wrapperResultList.addAll(resultCache);
            // Sorted by frequency order, highest first. Collections.sort is stable, so ties keep
            // new results ahead of cache hits. With values 2412, -300 and -400, the order comes
            // out as wifi, then Bluetooth, then SSDP.
            Collections.sort(wrapperResultList, new Comparator<DiscoveryBoWrapper>() {
                @Override
                public int compare(DiscoveryBoWrapper o1, DiscoveryBoWrapper o2) {
                    return o2.getFrequencyOrder().compareTo(o1.getFrequencyOrder());
                }
            });
            mDiscoveryWrapper.setListDevices(wrapperResultList);
            LogUtil.d(TAG, "doSuccessData-requestDeviceFilterDiscovery-after add resultCacheList, after filter size=" + wrapperResultList.size());
            for(DiscoveryBoWrapper  wrapper : wrapperResultList){
                LogUtil.d(TAG, "doSuccessData-mDiscoveryListener-type=" + wrapper.getDiscoveryBo().getType()
                        + ",name=" + wrapper.getDiscoveryBo().getName()
                        + ",manufactureName=" + wrapper.getDiscoveryBo().getManufacturerName()
                        + ",category=" + wrapper.getDiscoveryBo().getCategoryName()
                        + ",modelName=" + wrapper.getDiscoveryBo().getModelName()
                        + ",wifiScanEntity=" + wrapper.getWifiScanEntity()
                        + ",blueScanEntity=" + wrapper.getBlueScanEntity()
                        + ",ssdpScanEntity=" + wrapper.getSsdpScanEntity()
                );
            }
        } else {
            mDiscoveryWrapper.setListDevices(resultCache);
            LogUtil.d(TAG, "doSuccessData--deviceDiscoveryBos == null");
        }
    }

    private void postProcessShowData(){
        // An empty or missing list returns here before onDestroy, leaving the input lists as they
        // are.
        if(ListUtils.isNullOrEmpty(mDiscoveryWrapper.getListDevices())){
            LogUtil.d(TAG, "postProcessShowData-no data need process");
            return;
        }
        List<DiscoveryBoWrapper> delList = new ArrayList<>();
        long curTime = System.currentTimeMillis();
        List<ScanDeviceItem> addItemList = new ArrayList<>();
        //此处只有Wifi才需要进行rssi筛查，
        for(DiscoveryBoWrapper wrapper : mDiscoveryWrapper.getListDevices()){
            // Distance filtering applies only to AP entries that carry a wifi scan entity.
            if(wrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP
                    && wrapper.getWifiScanEntity() != null){
                String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
                // doSuccessData stores score entities under the wifi scan key, but this lookup
                // uses the wrapper key, so the entry is found only when the two keys agree for the
                // device.
                ScoreEntity scoreEntity =  MainDiscoveryDataManager.getInstance().getCacheScoreEntity().get(key);
                 if(scoreEntity != null && scoreEntity.getScoreDevice() != null){
                    // The score is updated with the scan's timestamp and RSSI, and the AP is
                    // removed when the score device does not report it as found.
                    scoreEntity.getScoreDevice().adjScore(wrapper.getWifiScanEntity().getWifiEntity().getTimeStamp()
                            ,wrapper.getWifiScanEntity().getWifiEntity().getRssi());
                    if(!scoreEntity.getScoreDevice().isFind()){
                        LogUtil.d(TAG, "postProcessShowData-distance delete add-rssi=" + wrapper.getWifiScanEntity().getWifiEntity().getRssi()
                                + ",ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid());
                        delList.add(wrapper);
                    }else {
                        LogUtil.d(TAG, "postProcessShowData-distance find add-rssi=" + wrapper.getWifiScanEntity().getWifiEntity().getRssi()
                                + ",ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid());
                    }
                }else {
                    // Without a cached score entity, an AP survives only if the server sent a
                    // non-empty scoring table, or if distance filtering is off.
                    if(mDistanceOpen && (wrapper.getDiscoveryBo().getScoreRules() == null
                            || wrapper.getDiscoveryBo().getScoreRules().getScoringTable() == null
                            || wrapper.getDiscoveryBo().getScoreRules().getScoringTable().length <= 0)){
                        LogUtil.d(TAG, "postProcessShowData-distance no scoreTable add-ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid()
                                + ",bssid=" + wrapper.getWifiScanEntity().getWifiEntity().getBssid());
                        delList.add(wrapper);
                    }
                }
            }
        }
        if(!ListUtils.isNullOrEmpty(delList)){
            LogUtil.d(TAG, "postProcessShowData-distance delListSize=" + delList.size()
                    + ",orgin.size=" + mDiscoveryWrapper.getListDevices().size());
            mDiscoveryWrapper.getListDevices().removeAll(delList);
            LogUtil.d(TAG, "postProcessShowData-distance leave size=" + mDiscoveryWrapper.getListDevices().size());
        }
        // History filtering and the recording of new scan items are both skipped for the
        // FILTER_WIFI source.
        if(ScanAp.FILTER_WIFI != mFrom){
            delList.clear();
            for(DiscoveryBoWrapper wrapper : mDiscoveryWrapper.getListDevices()){
                String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
                boolean isFound = false;
                // The whole scan list is searched without stopping, so every stored item with this
                // key is checked. A wrapper added to delList twice causes no harm to removeAll.
                for(ScanDeviceItem item : MainDiscoveryDataManager.getInstance().getScanList()){
                    if(item.getDeviceKey().equals(key)){
                        isFound = true;
                        // When the history check says the device was already shown, an AP already
                        // in the current show cache stays in the list but hidden; any other AP is
                        // removed, and so is every non-AP entry.
                        if(DiscoveryBoWrapperUtil.processShowByScanHistory(curTime, item)){//1天之内或者30天内显示过，那么就不用重复显示了
                            if(wrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP){
                                //已在当前显示缓存中则设置为不显示，否则从显示列表中删除
                                if(MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().contains(key)){
                                    LogUtil.d(TAG + "-ScanAp", "postProcessShowData-scanitem set Show false ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid()
                                            + ",bssid=" + wrapper.getWifiScanEntity().getWifiEntity().getBssid());
                                    wrapper.setShow(false);
                                }else {
                                    LogUtil.d(TAG + "-ScanAp", "postProcessShowData-scanitem delete ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid()
                                            + ",bssid=" + wrapper.getWifiScanEntity().getWifiEntity().getBssid());
                                    delList.add(wrapper);
                                }
                            }else {
                                delList.add(wrapper);
                            }
                        }
                    }
                }
                // Keys never seen before get a new history item stamped with this pass's time.
                // These are collected and added after the loop, so the scan list is not changed
                // while it is being iterated.
                if(!isFound){
                    ScanDeviceItem item = new ScanDeviceItem();
                    item.setDeviceKey(key);
                    item.setTimeStamp(curTime);
                    addItemList.add(item);
                }
            }
            if(!ListUtils.isNullOrEmpty(delList)){
                LogUtil.d(TAG, "postProcessShowData-already show delListSize=" + delList.size());
                mDiscoveryWrapper.getListDevices().removeAll(delList);
            }
        }
        if(!ListUtils.isNullOrEmpty(addItemList)){
            MainDiscoveryDataManager.getInstance().getScanList().addAll(addItemList);
        }
        // Shown wifi entries that remain are recorded in the current show cache, so
        // filterRequestFromSource and the history check above mark them hidden, not removed, on
        // later passes.
        if(ScanAp.FILTER_WIFI != mFrom){
            for(DiscoveryBoWrapper wrapper : mDiscoveryWrapper.getListDevices()){
                String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
                //需要显示的ap数据加入当前显示缓存
                if(wrapper.getWifiScanEntity() != null && wrapper.getWifiScanEntity().getWifiEntity() != null
                        && !MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().contains(key)&& wrapper.isShow()){
                    MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().add(key);
                    LogUtil.d(TAG, "add curShowMap ap ssid=" + wrapper.getWifiScanEntity().getWifiEntity().getSsid());
                }
            }
        }
        LogUtil.d(TAG, "postProcessShowData-new show listSize=" + addItemList.size()
                + ",dbSize=" + MainDiscoveryDataManager.getInstance().getScanList().size()
                + ",mDiscoveryWrapper.getListDevices().size=" + mDiscoveryWrapper.getListDevices().size());
        // Runs last, after doSuccessData has finished matching against the input lists, because
        // those lists are empty from here on.
        onDestroy();
    }

    private String getUrl() {
        // The URL is rebuilt and logged on every call, and that includes calls made only for error
        // logs.
        String url = new StringBuilder(UrlConfig.URL_BASE).append(UrlConfig.URL_VERSION_V2)
                .append("/deviceDiscovery/discovery").toString();
        LogUtil.d(TAG, "request url=" + url);
        return url;
    }

    private void printSuccess(String json) {
        LogUtil.d(TAG, "DeviceDiscoveryTransaction success,netJson=" + json);
    }

    private void printFail(AbstractResponse response) {
        // A null response logs only the URL, since there is no code or message to report.
        if (response != null) {
            LogUtil.e(TAG, "code : " + response.getCode() + ", message=" + response.getMsg()
                    + ", url=" + getUrl());
        } else {
            LogUtil.e(TAG, "response null, url=" + getUrl());
        }
    }
}
