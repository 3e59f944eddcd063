/*
 * Reacts to screen, Wi‑Fi and home-presence events by deciding whether a device-discovery scan may
 * run, and hands any devices found to a half-screen activity in another package over Binder. A
 * user-present broadcast reaches onScreenUnlock, which checks its gates and posts a delayed
 * message; handleMessage then starts a login check, then loading the rule config
 * (requestConfigLocalData), then requestNotify, then an open-discovery check, and finally
 * ScreenLockScanPresenter.startScanAp. The presenter reports back through
 * mScreenUnLockScanListener, and startHalfActivtiy either launches the activity with the ibinder
 * stub or pushes results to the sender binder the activity returns. The cached config, the sender
 * binder, the half-screen flag with its pending cache, and the throttling timestamps are shared
 * across these steps. init must run first, because nearly every step uses mContext.
 * jumpConfigDevice separately builds deep links that open device setup.
 */
package com.heytap.smarthome.api.scan;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.iot.smarthome.server.service.bo.DeviceJumpResult;
import com.heytap.smarthome.api.autoscan.VendorIEWifiManager;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.autoscan.thread.SchedulerUtil;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.scan.entity.DeviceInfoNotify;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.handler.IHandleMessage;
import com.heytap.smarthome.api.scan.handler.WeakReferenceHandler;
import com.heytap.smarthome.api.scan.listener.IgnoreDeviceListener;
import com.heytap.smarthome.api.scan.listener.RequestConfigListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.listener.ScreenUnLockScanListener;
import com.heytap.smarthome.api.scan.net.UrlConfig;
import com.heytap.smarthome.api.scan.net.local.GetBitmapTransaction;
import com.heytap.smarthome.api.scan.net.local.GetLoginTransaction;
import com.heytap.smarthome.api.scan.net.local.GetOpenDeviceDiscoveryTransaction;
import com.heytap.smarthome.api.scan.net.local.SendBroadCastNotifyTransaction;
import com.heytap.smarthome.api.scan.net.local.SendBroadCastScreenOffTransaction;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.presenter.DiscoveryIgnorePresenter;
import com.heytap.smarthome.api.scan.presenter.QuickAppConfigLocalPresenter;
import com.heytap.smarthome.api.scan.presenter.QuickAppConfigPresenter;
import com.heytap.smarthome.api.scan.presenter.ScanAp;
import com.heytap.smarthome.api.scan.presenter.ScreenLockScanPresenter;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.Constants;
import com.heytap.smarthome.api.scan.util.DiscoveryBoWrapperUtil;
import com.heytap.smarthome.api.scan.util.HeyThingsUtil;
import com.heytap.smarthome.api.scan.util.InstantHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.scan.util.PopConditionUtil;
import com.heytap.smarthome.api.scan.util.StatUtil;
import com.heytap.smarthome.api.transaction.TransactionListener;
import com.heytap.smarthome.iot.aidl.IBitmapCallback;
import com.heytap.smarthome.iot.aidl.IBreenoIotBindManage;
import com.heytap.smarthome.iot.aidl.IBreenoIotSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * handleMessage receives the messages posted to mTimerHandler, which the constructor builds from
 * this object through WeakReferenceHandler.
 */
public class IotScanApi implements IHandleMessage {

    public static String TAG = "IotScanApi";

    /**
     * When true, onScreenUnlock skips the at-home and home-WLAN checks; every other gate still
     * applies.
     */
    public static boolean IS_DEMO = false;
    /**
     * 30 days in milliseconds is 2,592,000,000. The int product 30*24*60*60 = 2,592,000 fits in an
     * int, and the trailing 1000L makes the last multiplication long, so nothing overflows.
     * updateConfigTime uses this value.
     */
    private static long CONST_CONFIG_INTERVAL = 30 * 24 * 60 * 60 * 1000L;
    /**
     * 15 days is 1,296,000,000 ms. requestNotify uses it as the minimum gap between two notify
     * rounds.
     */
    private static long CONST_NOTIFY_INTERVAL = 15 * 24 * 60 * 60 * 1000L;
    /**
     * onScreenUnlock checks hasMessages with this code, so several unlocks inside the 2‑second
     * delay queue only one scan start.
     */
    private final int MESSAGE_WHAT_START_SCAN = 0;

    private DiscoveryIgnorePresenter mDiscoveryIgnorePresenter;
    private ScreenLockScanPresenter mScreenLockScanPresenter;

    private QuickAppConfigPresenter mConfigPresenter;
    private QuickAppConfigLocalPresenter mConfigLocalPresenter;
    private Context mContext;
    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile IotScanApi mInstance;
    private ScanDiscoveryListener mScanDiscoveryListener;
    private Handler mTimerHandler = null;
    /**
     * Written by the scan-over callback and read by checkScanCondition. The starting value 0 lets
     * the first one-minute check pass.
     */
    private volatile long mLastScanTime = 0;
    /**
     * Holds devices reported after the half-screen activity was launched but before its sender
     * binder arrived. setBreenoSenderBinder sends them and onDestroy clears them.
     */
    private List<DiscoveryBoWrapper> mStartHalfCacheListDevices = new ArrayList<>();
    /**
     * Set when the half-screen activity is launched, and cleared by alertHalfScreenFinish or
     * onDestroy. While it is true and there is no sender, new results go into the cache instead of
     * launching a second activity.
     */
    private boolean mHasStartHalf = false;
    /**
     * Loaded once by the local config presenter. While it is non-null, requestConfigLocalData
     * skips loading and goes straight to requestNotify; onDestroy does not clear it.
     */
    private QuickAppConfigWrapper mQuickAppConfigWrapper = null;
    /**
     * Supplied by the remote activity through setBreenoSenderBinder. It is set to null on a
     * RemoteException, on alertHalfScreenFinish, and each time a new scan round starts.
     */
    private IBreenoIotSender mIBreenoIotSender;
    /**
     * In-memory one-minute throttle for requestNotify, so it starts at 0 in each process.
     */
    private long mLastNotifyTime=0;

    /**
     * The handler is created here so it exists before any onScreenUnlock can post to it.
     */
    private IotScanApi() {
        mTimerHandler = new WeakReferenceHandler(this)
                .getHandler();
    }

    public static IotScanApi getInstance() {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from each building an instance.
        if (mInstance == null) {
            synchronized (IotScanApi.class) {
                if (mInstance == null) {
                    mInstance = new IotScanApi();
                }
            }
        }
        return mInstance;
    }

    public static void setDebug(boolean isDebug) {
        // Switches logging in both LogUtil classes, the scan one and the autoscan one.
        LogUtil.setDebug(isDebug);
        com.heytap.smarthome.api.autoscan.util.LogUtil.setDebug(isDebug);
    }


    public static void setShowOneTime(long time){
        // Overwrites a shared static in Constants, so every reader of that field in the process
        // sees the new value.
        Constants.TIME_ONE_DAY=time;
    }
    public static void setShowTwoTime(long time){
        Constants.TIME_ONE_30DAY=time;
    }

    public static void setServer(boolean isOut) {
        // Maps the flag onto UrlConfig environment codes: 3 when true, 0 when false.
        if (isOut) {
            UrlConfig.setEnv(3);
        } else {
            UrlConfig.setEnv(0);
        }
    }

    private void initLocalScan() {
    }

    private void setDebugInternal() {
    }

    /**
     * @param context
     * @param listener 下发扫描结果
     */
    public void init(Context context, ScanDiscoveryListener listener) {
        // Must be called before any other instance method, because registerBroadCast below and all
        // later steps use mContext.
        mContext = context;
        mScanDiscoveryListener = listener;
        SchedulerUtil.TAG = "scansdk.";
        // The two assignments leave the tag as "scansdk.autosdk.".
        SchedulerUtil.TAG = SchedulerUtil.TAG + "autosdk.";
        // The receiver is registered only once because registerBroadCast checks mReceiver. A
        // second init replaces the context and listener but keeps the receiver registered on the
        // first context.
        registerBroadCast();
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isScaning() {
        initLocalScan();
        return false;
    }

    public void jumpConfigMultiDevice() {
        // A version code of 0 is treated as the target app not being installed, and nothing is
        // launched.
        if (AppInfoUtil.getVersionCode(mContext) == 0) {
            LogUtil.e(TAG, "jumpConfigMultiDevice-app not exist");
            return;
        }
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("iot://ohome/bridgepage?");
        uriBuilder.append("utm_source=breeno");
        uriBuilder.append("&launch_action=");
        uriBuilder.append("add_device_action");
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBuilder.toString()));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    /**
     * Older target versions get the plain add-device link. Newer ones get a config-network link
     * whose query parameters depend on the scan type: configNetworkType "1" for AP, "2" for
     * Bluetooth, "8" for SSDP. Any other type logs and returns without launching.
     */
    public void jumpConfigDevice(DiscoveryBoWrapper wrapper) {
        if (wrapper == null) {
            LogUtil.e(TAG, "jumpConfigDevice-wrapper null");
            return;
        }
        if (AppInfoUtil.getVersionCode(mContext) == 0) {
            LogUtil.e(TAG, "jumpConfigDevice-app not exist");
            return;
        }

        // 旧版本直接跳添加设备页（不跳配网页）
        if (AppInfoUtil.getVersionCode(mContext) < 1070) {
            StringBuilder uriBuilder = new StringBuilder();
            uriBuilder.append("iot://ohome/bridgepage?");
            uriBuilder.append("utm_source=breeno");
            uriBuilder.append("&launch_action=");
            uriBuilder.append("add_device_action");
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uriBuilder.toString()));
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(it);
            return;
        }

        // Reached only when the version code is 1070 or higher.
        StringBuilder schemaBuilder = new StringBuilder();
        schemaBuilder.append("iot://ohome/bridgepage?");
        schemaBuilder.append("utm_source=breeno");
        schemaBuilder.append("&launch_action=");
        schemaBuilder.append("config_network_action");
        Map<String, String> deviceInfoMap = new HashMap<>();

        // schema stays empty only on the unsupported-type branch, and that branch returns before
        // the activity is started.
        String schema = "";
        // getDiscoveryBo() is used without a check, so callers must pass a wrapper that has one.
        if (wrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP) {
            WifiScanEntity entity = wrapper.getWifiScanEntity();
            if (entity != null && entity.getWifiEntity() != null) {
                deviceInfoMap.put("configNetworkType", "1");
                if (entity.getQuickAppInfo() != null) {
                    // Each value goes through Uri.encode, so characters such as & or = inside
                    // names cannot split the query string.
                    deviceInfoMap.put("quick_app_package_name", Uri.encode(entity.getQuickAppInfo().getQuickAppPackageName()));
                    deviceInfoMap.put("manufacturerCode", Uri.encode(entity.getQuickAppInfo().getManufactureCode()));
                    deviceInfoMap.put("quick_app_url", Uri.encode(entity.getQuickAppInfo().getConfigNetworkUrl()));
                }
                // For an AP device the SSID also serves as device_name.
                deviceInfoMap.put("confignet_ssid", Uri.encode(entity.getWifiEntity().getSsid()));
                deviceInfoMap.put("confignet_bssid", Uri.encode(entity.getWifiEntity().getBssid()));
                deviceInfoMap.put("device_name", Uri.encode(entity.getWifiEntity().getSsid()));
                List<DeviceJumpResult> list = wrapper.getDiscoveryBo().getDeviceJumpResultList();
                if (!ListUtils.isNullOrEmpty(list)) {
                    // Only the first jump result is read. An H5 jump adds a control path built
                    // from the SSID by InstantHelper.getApUrl, plus the access type.
                    if (list.get(0).getJumpType() == Constants.JUMP_TYPE_H5) {
                        deviceInfoMap.put("jump_type", Uri.encode(list.get(0).getJumpType() + ""));
                        deviceInfoMap.put("jump_control_path", Uri.encode(InstantHelper.getApUrl(entity.getWifiEntity().getSsid(), list.get(0).getControlPath())));
                        deviceInfoMap.put("jump_device_access_type", Uri.encode(entity.getDeviceAccessType() + ""));
                    }
                }
            }
            // Added even when entity is null, in which case the value is "0". For example, entity
            // present with isJumpWifiPage() true gives "1".
            deviceInfoMap.put("confignet_jump_wifi_page", (entity != null && entity.isJumpWifiPage() ? 1 : 0) + "");
            schema = UrlConfig.generateUrl(schemaBuilder.toString(), deviceInfoMap);
        } else if (wrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_BLUE) {
            BlueScanEntity entity = wrapper.getBlueScanEntity();
            if (entity != null && entity.getBlueEntity() != null) {
                deviceInfoMap.put("configNetworkType", "2");
                if (entity.getQuickAppInfo() != null) {
                    deviceInfoMap.put("quick_app_package_name", Uri.encode(entity.getQuickAppInfo().getQuickAppPackageName()));
                    deviceInfoMap.put("manufacturerCode", Uri.encode(entity.getQuickAppInfo().getManufactureCode()));
                    deviceInfoMap.put("quick_app_url", Uri.encode(entity.getQuickAppInfo().getConfigNetworkUrl()));
                }
                // The Bluetooth name and address are placed under the same ssid and bssid keys the
                // AP branch uses.
                deviceInfoMap.put("confignet_ssid", Uri.encode(entity.getBlueEntity().getBlueName()));
                deviceInfoMap.put("confignet_bssid", Uri.encode(entity.getBlueEntity().getBlueAddress()));
                deviceInfoMap.put("device_name", Uri.encode(entity.getBlueEntity().getBlueName()));
                List<DeviceJumpResult> list = wrapper.getDiscoveryBo().getDeviceJumpResultList();
                if (!ListUtils.isNullOrEmpty(list)) {
                    if (list.get(0).getJumpType() == Constants.JUMP_TYPE_H5) {
                        deviceInfoMap.put("jump_type", Uri.encode(list.get(0).getJumpType() + ""));
                        deviceInfoMap.put("jump_control_path", Uri.encode(InstantHelper.getApUrl(entity.getBlueEntity().getBlueName(), list.get(0).getControlPath())));
                        deviceInfoMap.put("jump_device_access_type", Uri.encode(entity.getDeviceAccessType() + ""));
                    }
                }
            }
            deviceInfoMap.put("confignet_jump_wifi_page", (entity != null && entity.isJumpWifiPage() ? 1 : 0) + "");
            schema = UrlConfig.generateUrl(schemaBuilder.toString(), deviceInfoMap);
        } else if (wrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_SSDP) {
            SSDPScanEntity entity = wrapper.getSsdpScanEntity();
            // Put before the null check, so an SSDP link carries configNetworkType even when the
            // entity is missing.
            deviceInfoMap.put("configNetworkType", "8");
            if (entity != null&&entity.getEntity()!=null) {
                deviceInfoMap.put("device_id", Uri.encode(entity.getEntity().getUuid()));
                deviceInfoMap.put("confignet_series", Uri.encode(entity.getEntity().getName()));
                deviceInfoMap.put("confignet_category", Uri.encode(entity.getEntity().getCategory()));
                deviceInfoMap.put("confignet_ip", Uri.encode(entity.getEntity().getIp()));
                deviceInfoMap.put("device_name", Uri.encode(entity.getEntity().getName()));
                if (entity.getQuickAppInfo() != null) {
                    deviceInfoMap.put("manufacturerCode", Uri.encode(entity.getQuickAppInfo().getManufactureCode()));
                    deviceInfoMap.put("quick_app_package_name", Uri.encode(entity.getQuickAppInfo().getQuickAppPackageName()));
                    deviceInfoMap.put("quick_app_url", Uri.encode(entity.getQuickAppInfo().getConfigNetworkUrl()));
                }
                List<DeviceJumpResult> list = wrapper.getDiscoveryBo().getDeviceJumpResultList();
                if (!ListUtils.isNullOrEmpty(list)) {
                    // SSDP accepts only the cloud-to-cloud H5 jump type, and it passes the control
                    // path through without InstantHelper.
                    if (list.get(0).getJumpType() == Constants.JUMP_TYPE_H5_CLOUD_TO_CLOUD) {
                        deviceInfoMap.put("jump_type", Uri.encode(list.get(0).getJumpType() + ""));
                        deviceInfoMap.put("jump_control_path", Uri.encode(list.get(0).getControlPath()));
                    }
                }
            }
            // SSDP links always carry "0" here.
            deviceInfoMap.put("confignet_jump_wifi_page", 0 + "");
            schema = UrlConfig.generateUrl(schemaBuilder.toString(), deviceInfoMap);
        } else {
            LogUtil.e(TAG, "jumpConfigDevice-type not support");
            return;
        }

        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-Activity
        // context, such as an application context.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(it);
    }

    public void startScan() {
        initLocalScan();
    }

    public void stopScan() {
        initLocalScan();
    }

    public void startScanConfig() {
        initLocalScan();
        // Created lazily. mRequestConfigListener destroys it and sets it to null on both success
        // and failure, so each call after a finished request builds a fresh presenter.
        if (mConfigPresenter == null) {
            mConfigPresenter = new QuickAppConfigPresenter();
            mConfigPresenter.init(mRequestConfigListener, mScanDiscoveryListener);
        }
        if (mConfigPresenter != null) {
            mConfigPresenter.requestData(mContext);
        }
    }

    /**
     * 忽略设备接口
     *
     * @param list
     */
    public void ignoreDevice(List<DiscoveryBoWrapper> list, IgnoreDeviceListener ignoreListener) {
        // Created once and reused for every later call; onDestroy does not release it.
        if (mDiscoveryIgnorePresenter == null) {
            mDiscoveryIgnorePresenter = new DiscoveryIgnorePresenter();
            mDiscoveryIgnorePresenter.init(mScanDiscoveryListener);
        }
        if (mDiscoveryIgnorePresenter != null) {
            mDiscoveryIgnorePresenter.requestData(mContext, list, ignoreListener);
        }
    }


    public void onScreenUnlock() {
        setDebugInternal();
        LogUtil.d(TAG, "onScreenUnlock");
        // The gates run from cheap in-memory checks to app and preference checks. Each failure
        // logs and returns, so the delayed scan message is posted only when all of them pass.
        if (!checkScanCondition()) {
            LogUtil.w(TAG, "startScanAp false, scanap check");
            return;
        }
        if (!PrefUtil.getOpenScan(mContext)) {
            LogUtil.w(TAG, "startScanAp false, scan config close");
            return;
        }
        if (!AppInfoUtil.isAppSupport(mContext)) {
            LogUtil.w(TAG, "startScanAp false, app not install or version < 11000");
            return;
        }
        if (!IS_DEMO) {
            if (!PrefUtil.getAtHome(mContext) || !PrefUtil.getAtHomeWLAN(mContext)) {
                LogUtil.w(TAG, "startScanAp false, not at home or not connect homeWlan");
                return;
            }
        }
        if (!PopConditionUtil.checkCondition(mContext)) {
            LogUtil.d(TAG, "onScreenUnlock false, checkCondition false");
            return;
        }

        /**
         * 延迟2秒发送开始扫描消息
         */
        if (!mTimerHandler.hasMessages(MESSAGE_WHAT_START_SCAN)) {
            mTimerHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_START_SCAN, 2000L);
        }
    }

    public void onScreenOff() {
        LogUtil.d(TAG, "onScreenOff");
        // Broadcasts the screen-off event, then stops any AP scan in progress. The presenter stays
        // allocated until onDestroy.
        SendBroadCastScreenOffTransaction.sendBroadCast(mContext, null);
        if (mScreenLockScanPresenter != null) {
            mScreenLockScanPresenter.stopScanActAp();
        }
    }

    public void onScreenLock() {
        LogUtil.d(TAG, "onScreenLock");
    }

    public void onScreenOn() {
        LogUtil.d(TAG, "onScreenOn");
    }

    public void onWifiConnected() {
        setDebugInternal();
        LogUtil.d(TAG, "onWifiConnected");
        // Stored through PrefUtil so that the at-home-WLAN check in onScreenUnlock can read it
        // later.
        PrefUtil.setAtHomeWLAN(mContext, true);
    }

    public void onWifiDisConnect() {
        setDebugInternal();
        LogUtil.d(TAG, "onWifiDisConnect");
        PrefUtil.setAtHomeWLAN(mContext, false);
    }

    public void onArriveHome() {
        setDebugInternal();
        LogUtil.d(TAG, "onArriveHome");
        // Read back by onScreenUnlock unless IS_DEMO is set.
        PrefUtil.setAtHome(mContext, true);
    }

    public void onLeaveHome() {
        setDebugInternal();
        LogUtil.d(TAG, "onLeaveHome");
        PrefUtil.setAtHome(mContext, false);
    }

    /**
     * Releases the config and scan presenters and resets the half-screen state. It keeps
     * mQuickAppConfigWrapper, the ignore and local-config presenters, the receiver, and the sender
     * binder. The scan-over callback also calls it.
     */
    public void onDestroy() {
        if (mConfigPresenter != null) {
            mConfigPresenter.onDestroy();
            mConfigPresenter = null;
        }
        if (mScreenLockScanPresenter != null) {
            mScreenLockScanPresenter.onDestroy();
            mScreenLockScanPresenter = null;
        }
        mStartHalfCacheListDevices.clear();
        mHasStartHalf = false;
    }

    public void onPause() {
        initLocalScan();
    }

    public void onResume() {
        initLocalScan();
    }


    @Override
    public void handleMessage(Message msg) {
        // Runs about 2 seconds after onScreenUnlock. The login check is the first asynchronous
        // step, and the chain continues in mGetLoginListener.
        switch (msg.what) {
            case MESSAGE_WHAT_START_SCAN:
                GetLoginTransaction.getLoginStatus(mContext, mScanDiscoveryListener, mGetLoginListener);
                break;
            default:
                break;
        }
    }


    private boolean checkScanCondition() {
        long curTime = System.currentTimeMillis();
        // A scan still running blocks a new one. Otherwise at least one minute must pass after the
        // last finished scan; for example, last end at 100,000 ms and now 130,000 ms gives 30,000
        // < 60,000, so the result is false.
        if (mScreenLockScanPresenter != null && mScreenLockScanPresenter.getScanApStatus()) {
            LogUtil.d(TAG, "checkScanCondition false 还在扫描中");
            return false;
        }
        if (curTime - mLastScanTime < 1 * 60 * 1000L) {
            LogUtil.d(TAG, "checkScanCondition false 距上次扫描结束不足1分钟，time=" + curTime + ",lastTime=" + mLastScanTime);
            return false;
        }
        return true;
    }

    private ScreenUnLockScanListener mScreenUnLockScanListener = new ScreenUnLockScanListener() {
        @Override
        public void onScreenUnLockScanOver() {
            // The end time is recorded only if the presenter still reports scanning, so a callback
            // after the scan has stopped does not reset the one-minute wait.
            if (mScreenLockScanPresenter != null && mScreenLockScanPresenter.getScanApStatus()) {
                mLastScanTime = System.currentTimeMillis();
                LogUtil.d(TAG, "onScreenUnLockScanOver-mLastScanTime=" + mLastScanTime);
            } else {
                LogUtil.d(TAG, "onScreenUnLockScanOver-not scanning");
            }
            // Tears down the scan presenter so that the next successful unlock builds a new one,
            // and drops the cached half-screen devices.
            onDestroy();
        }

        @Override
        public void onStartHalfActivity(DiscoveryWrapper wrapper) {
            startHalfActivtiy(wrapper);
        }
    };

    private RequestConfigListener mRequestConfigListener = new RequestConfigListener() {
        public void configFail() {
            // The config presenter is released on either outcome, and the fetched wrapper is not
            // stored here.
            if (mConfigPresenter != null) {
                mConfigPresenter.onDestroy();
                mConfigPresenter = null;
            }
        }

        @Override
        public void configSuccess(QuickAppConfigWrapper quickAppConfigWrapper) {
            if (mConfigPresenter != null) {
                mConfigPresenter.onDestroy();
                mConfigPresenter = null;
            }
        }
    };

    private RequestConfigListener mRequestConfigLocalListener = new RequestConfigListener() {
        @Override
        public void configFail() {
            LogUtil.w(TAG, "requestScan configLocalFail");
        }

        @Override
        public void configSuccess(QuickAppConfigWrapper quickAppConfigWrapper) {
            LogUtil.d(TAG, "requestScan QuickAppConfigLocal configSuccess");
            if (quickAppConfigWrapper != null) {
                mQuickAppConfigWrapper = quickAppConfigWrapper;
                if (mConfigLocalPresenter != null) {
                    mConfigLocalPresenter.onDestroy();
                    mConfigLocalPresenter = null;
                }
                requestNotify();
            }
        }
    };

    private TransactionListener<Boolean> mOpenDeviceDiscoveryListener = new TransactionListener<Boolean>() {
        @Override
        public void onTransactionSucess(int requestId, int responseId, int responseCode, Boolean open) {
            if (open) {
                LogUtil.d(TAG, "onScreenUnlock mScreenLockScanPresenter action");
                updateConfigTime();
                if (mScreenLockScanPresenter == null) {
                    mScreenLockScanPresenter = new ScreenLockScanPresenter();
                    mScreenLockScanPresenter.init(mContext, mScreenUnLockScanListener, mScanDiscoveryListener);
                }
                // Drops any sender from an earlier half-screen session, so this round's results go
                // to the activity whose binder arrives next.
                mIBreenoIotSender = null;
                if (mQuickAppConfigWrapper != null) {
                    mScreenLockScanPresenter.startScanAp(mQuickAppConfigWrapper.getApRuleMap());
                }
            } else {
                LogUtil.w(TAG, "startScanAp false, smarthome Switch not open");
            }
        }

        @Override
        public void onTransactionFailed(int requestId, int responseId, int responseCode, Object failContent) {

        }
    };

    private TransactionListener<Boolean> mGetLoginListener = new TransactionListener<Boolean>() {
        @Override
        public void onTransactionSucess(int requestId, int responseId, int responseCode, Boolean loginIn) {
            if (loginIn) {//已经登录
                requestConfigLocalData();
            } else {
                LogUtil.w(TAG, "startScanAp false, smarthome not login");
            }
        }

        @Override
        public void onTransactionFailed(int requestId, int responseId, int responseCode, Object failContent) {
        }
    };

    private void requestConfigLocalData() {
        LogUtil.d(TAG, "requestConfigLocalData");
        // The config is loaded only while none is cached; the local listener calls requestNotify
        // once it arrives.
        if (mQuickAppConfigWrapper == null) {
            if (mConfigLocalPresenter == null) {
                mConfigLocalPresenter = new QuickAppConfigLocalPresenter();
                mConfigLocalPresenter.init(mRequestConfigLocalListener);
            }

            if (mConfigLocalPresenter != null) {
                mConfigLocalPresenter.requestData(mContext);
            }
        } else {
            requestNotify();
        }
    }

    /**
     * Has two parts. The notify part needs a cached config, the one-minute throttle, the stored
     * limit count and the 15-day interval. Failing the count limit returns at once, but failing
     * the other notify checks falls through to the discovery gates below, which end by asking
     * whether device discovery is open.
     */
    private void requestNotify() {
        LogUtil.d(TAG, "requestNotify");
        if (mQuickAppConfigWrapper != null) {
            LogUtil.d(TAG, "requestNotify-checkTime");
            long curTime = System.currentTimeMillis();
            if (curTime - mLastNotifyTime > 1 * 60 * 1000L) {
                //获取今日扫描上报次数
                int limitTimes = PrefUtil.getNotifyCheckLimitTimes(mContext);
                // Once the stored count reaches Constants.NOTIFY_CHECK_LIMIT, the whole method
                // returns, so the discovery steps below are skipped as well.
                if (limitTimes < Constants.NOTIFY_CHECK_LIMIT) {
                    // Updated before the 15-day test, so even a round that sends nothing starts
                    // the one-minute throttle.
                    mLastNotifyTime=curTime;
                    long lastTime = PrefUtil.getDiscoveryLastNotify(mContext);
                    LogUtil.d(TAG, "requestNotify-curTime=" + curTime + ",lastNotify=" + lastTime);
                    long interval = CONST_NOTIFY_INTERVAL;
                    // Math.abs also lets a stored time that lies in the future pass. For example,
                    // a gap of 16 days (1,382,400,000 ms) is at least 1,296,000,000 ms, so a
                    // notify round runs.
                    if (Math.abs(curTime - lastTime) >= interval) {
                        //更新今日扫描上报次数
                        int times = PrefUtil.getNotifyCheckLimitTimes(mContext);
                        // The count goes up even when the Wi‑Fi list turns out empty.
                        PrefUtil.setNotifyCheckLimitTimes(mContext, times + 1);
                        // ScanAp.getWifiList filters Wi‑Fi results against the AP rule map of the
                        // cached config.
                        List<WifiScanEntity> list = ScanAp.getWifiList(mContext, mQuickAppConfigWrapper.getApRuleMap());
                        List<DeviceInfoNotify> notifyList = new ArrayList<>();
                        if (!ListUtils.isNullOrEmpty(list)) {
                            LogUtil.d(TAG, "dicovery notify");
                            for (WifiScanEntity entity : list) {
                                DeviceInfoNotify notify = new DeviceInfoNotify();
                                if (entity.getQuickAppInfo() != null) {
                                    notify.setManufaCode(entity.getQuickAppInfo().getManufactureCode());
                                }
                                // For access type 1 the pid is derived from the SSID by
                                // HeyThingsUtil.
                                if (entity.getDeviceAccessType() == 1) {
                                    if (entity.getWifiEntity() != null) {
                                        notify.setPid(HeyThingsUtil.getPidFromAp(entity.getWifiEntity().getSsid()));
                                    }
                                }
                                WifiEntity wifiEntity = entity.getWifiEntity();
                                if (wifiEntity != null) {
                                    WifiVendorEntity vendorEntity = wifiEntity.getWifiVendorEntity();
                                    if (vendorEntity != null) {
                                        notify.setVendorIE(true);
                                        byte[] vendorPidBytes = vendorEntity.getVendorPid();
                                        if (vendorPidBytes != null) {
                                            // The bytes are decoded with the platform default
                                            // charset and split on '&'. The category is set only
                                            // when there are at least three fields; for example
                                            // "x&y&z" gives "x".
                                            String vendorInfo = new String(vendorPidBytes);
                                            String[] vendorArray = vendorInfo.split("\\&");
                                            if (vendorArray.length >= 3) {
                                                String categoryId = vendorArray[0];//category 取vendorPid
                                                notify.setCagegory(categoryId);
                                            }
                                        }
                                    }
                                }
                                // Every entry gets the same fixed network-type and type codes.
                                notify.setFindDeviceNetworkType("1");
                                notify.setType("2");
                                notifyList.add(notify);
                            }
                            // The broadcast and the last-notify timestamp happen only when the
                            // list is non-empty, so an empty round leaves the 15-day clock
                            // untouched.
                            SendBroadCastNotifyTransaction.sendBroadCast(mContext, notifyList, list, mScanDiscoveryListener, null);
                            PrefUtil.setDiscoveryLastNotify(mContext, curTime);
                        }
                        String currentDate = StatUtil.getYYMMDD();
                        String lastDate = PrefUtil.getDiscoveryReachLastNotify(mContext);
                        // The stat is sent once per date string, even when notifyList is empty.
                        if (!currentDate.equals(lastDate)) {
                            StatUtil.doStatDiscoveryNotify(notifyList, mScanDiscoveryListener);
                            PrefUtil.setDiscoveryReachLastNotify(mContext, currentDate);
                        }
                    } else {
                        LogUtil.d(TAG, "requestNotify-小于1个月");
                    }
                } else {
                    LogUtil.w(TAG, "requestNotify false, today limit > 50");
                    return;
                }
            } else {
                LogUtil.d(TAG, "requestNotify-小于1分钟");
            }
        } else {
            LogUtil.d(TAG, "requestNotify-mQuickAppConfigWrapper null");
        }

        if (!VendorIEWifiManager.getInstance().supportVendorIE(mContext)) {
            LogUtil.w(TAG, "onScreenUnlock false, not support native interface");
            return;
        }

        //已经弹出3次跳转页面  不再调用GetOpenDeviceDiscoveryTransaction下发
        if (PrefUtil.getDialogLimitTimes(mContext) >= Constants.DIALOG_LIMIT) {
            LogUtil.w(TAG, "startScanAp false, today has show dialog 3 times");
            return;
        }
        //已经扫描超过50次  不在进行下发
        if (PrefUtil.getScanLimitTimes(mContext) >= Constants.SCAN_LIMIT) {
            LogUtil.w(TAG, "startScanAp false, today has scan 50 times");
            return;
        }

        // 在前台不进行下发
        if (AppInfoUtil.isSmartHomeForeGround(mContext)) {
            LogUtil.d(TAG, "onScreenUnlock false, smarthome foreground return");
            return;
        }
        // The answer arrives in mOpenDeviceDiscoveryListener, which starts the actual AP scan.
        GetOpenDeviceDiscoveryTransaction.getOpenDeviceDiscovery(mContext,
                mScanDiscoveryListener, mOpenDeviceDiscoveryListener);
    }

    /**
     * Has three paths. A live sender gets the JSON pushed to it and the method returns. If the
     * push fails, the scan stops, the sender is cleared, and a new activity is launched. With no
     * sender after an activity was already launched, results are merged into the cache; otherwise
     * a fresh half-screen activity is launched.
     */
    private void startHalfActivtiy(DiscoveryWrapper wrapper) {
        String extraJson = new Gson().toJson(wrapper);
        if (mIBreenoIotSender != null) {
            try {
                mIBreenoIotSender.sendDevices(extraJson);
                LogUtil.d(TAG, wrapper.getFrom() + " startHalfActivtiy-sendDevices-json=" + extraJson);
                return;
            } catch (RemoteException e) {
                LogUtil.w(TAG, wrapper.getFrom() + " startHalfActivtiy-exception=" + e.getMessage());
                if (mScreenLockScanPresenter != null) {
                    mScreenLockScanPresenter.stopScanActAp();
                }
                mIBreenoIotSender = null;
            }
        } else {
            LogUtil.d(TAG, wrapper.getFrom() + " startHalfActivtiy-mIBreenoIotSender null");
            if (mHasStartHalf) {//第一次已经弹出首选 并且没有cb给setSenderBinder(sender),此次的首选加入缓存中
                List<DiscoveryBoWrapper> listDevices = wrapper.getListDevices();
                // Deduplicates by DiscoveryBoWrapperUtil key. For example, a cache holding keys A
                // and B plus incoming A and C ends up as A, B, C.
                for (DiscoveryBoWrapper discoveryBoWrapper : listDevices) {
                    String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(discoveryBoWrapper);
                    boolean existShow = false;
                    for (DiscoveryBoWrapper cacheDiscoveryBoWrapper : mStartHalfCacheListDevices) {
                        String cacheKey = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(cacheDiscoveryBoWrapper);
                        if (cacheKey.equals(key)) {
                            existShow = true;
                            break;
                        }
                    }
                    if (!existShow) {
                        mStartHalfCacheListDevices.add(discoveryBoWrapper);
                    }
                }
                return;
            }
        }

        boolean findFirst = false;
        List<DiscoveryBoWrapper> listDevices = wrapper.getListDevices();
        // The activity is launched only when at least one device is marked to show.
        for (DiscoveryBoWrapper discoveryBoWrapper : listDevices) {
            if (discoveryBoWrapper.isShow()) {
                findFirst = true;
                LogUtil.d(TAG, wrapper.getFrom() + " startHalfActivtiy-find first-ssid=" + discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getSsid());
                break;
            }
        }
        if (!findFirst) {
            LogUtil.d(TAG, wrapper.getFrom() + " startHalfActivtiy-no found show true");
            // Nothing to show ends the scan instead of opening an empty half screen.
            if (mScreenLockScanPresenter != null) {
                mScreenLockScanPresenter.stopScanActAp();
            }
            return;
        }
        // Set before launching, so results that arrive before the sender binder is returned are
        // cached rather than launching another activity.
        mHasStartHalf = true;
        StatUtil.doStatScanFindDevice(mScanDiscoveryListener);

        Intent intent = new Intent();
        // An explicit component in another package. The intent carries the devices JSON, the
        // current dialog count, and the ibinder stub the activity uses to call back.
        ComponentName componentName = new ComponentName("com.heytap.smarthome",
                PopConditionUtil.HALF_FIND_CLASS);

        Bundle bundle = new Bundle();
        // Bundle.putBinder lets the live Binder object travel in the intent extras.
        bundle.putBinder(Constants.EXTRA_BREENO_SMARTHOME_BINDER, ibinder.asBinder());
        intent.putExtra(Constants.EXTRA_BREENO_FIND_NEW_DEVICES, extraJson);
        int dialogTimes = PrefUtil.getDialogLimitTimes(mContext);
        intent.putExtra(Constants.EXTRA_BREENO_FIND_DIALOG_TIMES, dialogTimes);
        intent.putExtras(bundle);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    private BroadcastReceiver mReceiver = null;

    private void registerBroadCast() {
        if (mReceiver == null) {
            // Registered at runtime because ACTION_SCREEN_ON and ACTION_SCREEN_OFF are delivered
            // only to receivers registered in code.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // ACTION_USER_PRESENT is sent once the keyguard is dismissed, and it starts
                    // the unlock chain. The screen-on branch only logs.
                    if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                        onScreenUnlock();
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        onScreenOff();
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        onScreenOn();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private void unRegisterBroadCast() {
        try {
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void updateConfigTime() {
        long curTime = System.currentTimeMillis();
        //间隔一个月才去请求
        if (Math.abs(curTime - PrefUtil.getLastConfigTime(mContext)) > CONST_CONFIG_INTERVAL) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 18 && hour < 24) {
                // getInstance() returns this same singleton.
                getInstance().startScanConfig();
                // The time is stored once the request is started, whatever its outcome, so the
                // next refresh waits another 30 days.
                PrefUtil.setLastConfigTime(mContext, curTime);
            }
        }
    }



    /**
     * Passed to ignoreDevice when the remote activity asks through ignoreDevices; it only logs the
     * result.
     */
    private IgnoreDeviceListener mIgnoreDeviceListener = new IgnoreDeviceListener() {

        @Override
        public void onIgnoreFail() {
            LogUtil.d(TAG, "onIgnoreFail");
        }

        @Override
        public void onIgnoreSuccess() {
            LogUtil.d(TAG, "onIgnoreSuccess");
        }
    };

    /**
     * Called by the half-screen activity over Binder, so these methods run on binder threads
     * rather than the main thread.
     */
    private IBreenoIotBindManage.Stub ibinder = new IBreenoIotBindManage.Stub() {
        @Override
        public void getBitmap(String url, IBitmapCallback callback) throws RemoteException {
            GetBitmapTransaction.getBitmap(url, callback);
        }

        @Override
        public void ignoreDevices(String json) throws RemoteException {
            Gson gson = new Gson();
            // TypeToken keeps the generic element type, so Gson builds DiscoveryBoWrapper objects
            // instead of maps.
            List<DiscoveryBoWrapper> list = gson.fromJson(json, new TypeToken<List<DiscoveryBoWrapper>>() {
            }.getType());
            IotScanApi.getInstance().ignoreDevice(list, mIgnoreDeviceListener);
        }

        @Override
        public void alertHalfScreenFinish() throws RemoteException {
            // Each close of the half-screen activity counts toward Constants.DIALOG_LIMIT. It also
            // clears the sender and the half flag, so the next results launch a new activity.
            int times = PrefUtil.getDialogLimitTimes(mContext);
            LogUtil.d(TAG, "alertHalfScreenFinish set times =" + (times + 1));
            mIBreenoIotSender = null;
            if (mScreenLockScanPresenter != null) {
                mScreenLockScanPresenter.stopScanActAp();
            }
            PrefUtil.setDialogLimitTimes(mContext, times + 1);
            mHasStartHalf = false;
        }

        @Override
        public void setBreenoSenderBinder(IBreenoIotSender sender) {
            // Once the activity hands over its sender, devices cached while waiting for it are
            // sent right away.
            mIBreenoIotSender = sender;
            LogUtil.d(TAG, "setBreenoSenderBinder-mIBreenoIotSender="
                    + mIBreenoIotSender);
            if (mIBreenoIotSender != null && !ListUtils.isNullOrEmpty(mStartHalfCacheListDevices)) {
                DiscoveryWrapper discoveryWrapper = new DiscoveryWrapper();
                discoveryWrapper.setFrom(3);
                discoveryWrapper.setListDevices(mStartHalfCacheListDevices);
                sendDeviceForSetBinder(discoveryWrapper);
            }
        }
    };

    /**
     * Assumes mIBreenoIotSender is non-null, which the caller checks. On a RemoteException it
     * stops the scan and clears the sender, as startHalfActivtiy does.
     */
    private void sendDeviceForSetBinder(DiscoveryWrapper discoveryWrapper) {
        try {
            Gson gson = new Gson();
            String extraJson = gson.toJson(discoveryWrapper);
            mIBreenoIotSender.sendDevices(extraJson);
            LogUtil.d(TAG, discoveryWrapper.getFrom() + " sendDeviceForSetBinder-sendDevices-json=" + extraJson);
        } catch (RemoteException e) {
            LogUtil.w(TAG, discoveryWrapper.getFrom() + " sendDeviceForSetBinder-exception=" + e.getMessage());
            if (mScreenLockScanPresenter != null) {
                mScreenLockScanPresenter.stopScanActAp();
            }
            mIBreenoIotSender = null;
        }
    }


}
