/*
 * Runs a staged Wi-Fi discovery of smart-home devices that advertise vendor information elements,
 * and forwards the server's verdicts to a listener. init stores the context and listeners and must
 * come before startScanAp. startScanAp resets the counters, registers the receiver and sends a
 * probe on all channels through sendRequestAll. Each vendor broadcast is filtered into
 * WifiScanEntity lists and handled by doResultStep0 or doResultStep1, chosen by mStepCount. Those
 * methods send server requests and post further channel probes on mTimerHandler until a retry
 * limit or a failed check calls setScanOver. The current-scan caches in MainDiscoveryDataManager
 * are shared state; they are cleared at start, at scan over and on destroy.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.VendorIEWifiManager;
import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.autoscan.util.QrCodeParseUtil;
import com.heytap.smarthome.api.autoscan.util.WifiUtil;
import com.heytap.smarthome.api.autoscan.util.WifiVendorIEReceiveUtil;
import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryApListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.ChannelUtil;
import com.heytap.smarthome.api.scan.util.DiscoveryBoWrapperUtil;
import com.heytap.smarthome.api.scan.util.PopConditionUtil;
import com.heytap.smarthome.api.scan.util.StatUtil;
import com.heytap.smarthome.api.scan.util.WifiVendorIESendUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanAp {
    private static String TAG = ScreenLockScanPresenter.TAG + "-ScanAp";
    /**
     * SSID prefix of direct-connect devices. For such an SSID, the second and third dot-separated
     * parts are joined into the bssid.
     */
    private static String HEY_THINGS = "HeyThings.";
    /**
     * Stage tags passed as `from` to requestDeviceFilterDiscovery. handDiscoveryResult compares
     * replies against the same values, and the filter methods use them as a log prefix.
     */
    public static int FILTER_WIFI = 0;
    public static int FILTER_BROADCAST_STEP0 = 1;
    public static int FILTER_BROADCAST_STEP1 = 2;
    private static int CONNECT_CLOUD = 0;
    /**
     * Access type set on WifiScanEntity for SSIDs that start with HEY_THINGS.
     */
    private static int CONNECT_DIRECT = 1;
    /**
     * Decides whether filterScanList keeps HEY_THINGS entries. filterScanListAp keeps them
     * whatever this holds.
     */
    private static boolean mShowDirectDevice = false;

    private Context mContext;

    /**
     * Last list returned by getIOTConnectScanResults in the receiver. onDestroy clears it and sets
     * it to null.
     */
    private List<ScanResult> mBroadcastlistVendor;

    /**
     * Null while unregistered. registerBroadCast builds a receiver only when this is null, so a
     * second start does not register twice.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Set true when a probe is sent and false when broadcast results arrive.
     */
    private boolean mIsNativeScan = false;
    /**
     * 0 during the first stage and 1 once doResultStep0 has found candidates. The receiver uses it
     * to choose doResultStep1 over doResultStep0, and setScanOver resets it to 0.
     */
    private int mStepCount = 0;
    /**
     * Counts second-stage rounds with nothing found. doResultStep1 keeps probing while it is at
     * most COUNT_MAX - 2 (5). Empty rounds and empty step-1 replies raise it; a step-1 reply with
     * devices resets it.
     */
    private int mCountStep2 = 0;
    /**
     * Counts first-stage fallback probes on the fixed channels. It is raised inside the posted
     * task, so doResultStep0Detail allows two such probes before ending the scan.
     */
    private int mCountStep1 = 0;
    private int COUNT_MAX = 7;

    /**
     * Every delayed probe and retry is posted to this main-looper handler. That lets one
     * removeCallbacksAndMessages(null) cancel them all.
     */
    private Handler mTimerHandler = new Handler(Looper.getMainLooper());

    /**
     * Rules matched against SSIDs. Each matching rule yields a WifiScanEntity carrying that rule's
     * QuickAppInfo. startScanAp and setApMap replace it.
     */
    private Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> mApRuleMap = new HashMap<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo>();

    /**
     * Volatile because it is read from broadcast and handler callbacks. Probes and the receiver
     * stop acting once it is false.
     */
    private volatile boolean mIsScanning = false;

    private long mLastScanTime = 0;
    /**
     * Consecutive failed channel probes. It is reset on each sendRequestChannel call and on a
     * successful send.
     */
    private int mSendChannelActCount = 0;
    /**
     * Failed all-channel probes since startScanAp. It bounds the retries in sendRequestAll.
     */
    private int mSendAllCount = 0;

    /**
     * Receives each stage's discovery result and the scan-over notice.
     */
    private ScanDiscoveryApListener mScanDiscoveryApListener;

    /**
     * Passed to the stat calls and to the network discovery request.
     */
    private ScanDiscoveryListener mScanListener;

    /**
     * Set once a first-stage reply holds a device marked for showing. startScanAp resets it.
     */
    private boolean hasFind = false;

    /**
     * Once true, the receiver and discovery callbacks ignore events. Nothing in this class sets it
     * back.
     */
    private boolean mIsDestroy;


    /**
     * Returns false in three cases: the smart-home app is in front on a page other than the two
     * half-find pages; PopConditionUtil.checkCondition fails; or the build is not a demo and
     * PrefUtil reports the user is not at home.
     */
    private boolean checkContinue() {
        ComponentName topActivity = AppInfoUtil.getTopActivityComponentName();
        String topClass = null;
        String topPackage = null;
        // When no top activity is known, topPackage stays null and the foreground check below is
        // skipped.
        if (topActivity != null) {
            topClass = topActivity.getClassName();
            topPackage = topActivity.getPackageName();
        }

        LogUtil.d(TAG, "checkContinue topClass=" + topClass + ",topPackage=" + topPackage);

        if (("com.heytap.smarthome".equals(topPackage) || "com.oppo.ohome".equals(topPackage)) && !TextUtils.isEmpty(topClass)) {
            // These two pages let the scan continue even though the app is in front.
            if (PopConditionUtil.HALF_FIND_CLASS.equals(topClass) || PopConditionUtil.HALF_FIND_CLASS_WEBVIEW.equals(topClass)) {

            } else {
                LogUtil.d(TAG, "checkContinue false smarthome foreGround not scan");
                return false;
            }
        }

        if (!PopConditionUtil.checkCondition(mContext)) {
            LogUtil.d(TAG, "checkContinue false checkCondition false");
            return false;
        }

        // Demo builds skip the at-home requirement.
        if (IotScanApi.IS_DEMO || PrefUtil.getAtHome(mContext)) {
        } else {
            LogUtil.w(TAG, "checkContinue false, not at home or not connect homeWlan");
            return false;
        }

        return true;
    }

    /**
     * Handles the first-stage broadcast. It drops entities on the ignore list, and entities new to
     * this scan that processShowDataDetail rejects. It records the rest in the current-scan cache.
     * If any remain, it queries the server and moves to step 1; otherwise it falls back to probes
     * on the fixed channels.
     */
    private void doResultStep0(List<WifiScanEntity> wifiList) {
        // Removals are collected here and applied after the loop, because removing from wifiList
        // while iterating it would break the for-each.
        List<WifiScanEntity> filterRemove = new CopyOnWriteArrayList<WifiScanEntity>();
        long curTime = System.currentTimeMillis();
        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)) {
                filterRemove.add(wifiScanEntity);
                LogUtil.d(TAG, "doResultStep0 filer ignore for ignorelist ap ssid=" + wifiScanEntity.getWifiEntity().getSsid() + ",key=" + key);
                continue;
            }

            // Keys already recorded in this scan skip the show-detail check, so an entity seen in
            // an earlier round is kept.
            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                if (DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime)) {
                    filterRemove.add(wifiScanEntity);
                    LogUtil.d(TAG, "doResultStep0 filer ignore for showdetail ap ssid=" + wifiScanEntity.getWifiEntity().getSsid() + ",key=" + key);
                    continue;
                }
            }
        }
        wifiList.removeAll(filterRemove);

        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                MainDiscoveryDataManager.getInstance().getCurScanCacheMap().add(key);
                LogUtil.d(TAG, "doResultStep0 add curCacheMap ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
            }
        }


        if (wifiList.size() > 0) {
            LogUtil.d(TAG, "doResultStep0-requestDeviceFilterDiscovery mCountStep1=" + mCountStep1);
            requestDeviceFilterDiscovery(wifiList, FILTER_BROADCAST_STEP0);
            // The next broadcast now goes to doResultStep1.
            mStepCount = 1;
            StatUtil.doStatScanStep2VendorIE(mScanListener);

            // After 200 ms, probes again on the channels of the found entities. The three fixed
            // frequencies are left out here because sendRequestChannelAct puts them first.
            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<Integer> channelF = getChannelFromWifilist(wifiList);
                    sendRequestChannel(channelF);
                }
            }, 200);

        } else {
            LogUtil.d(TAG, "doResultStep0-before doResultStep0Detail");
            doResultStep0Detail();
        }
    }

    private void doResultStep0Detail() {
        // Two fallback probes in all. The first call sees 0 and the task raises it to 1; the
        // second sees 1 and raises it to 2; the third sees 2 and ends the scan.
        if (mCountStep1 <= 1) {

            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCountStep1++;
                    final List<Integer> channelF = new ArrayList<>();
                    // 2412, 2437 and 2462 MHz are the 2.4 GHz Wi-Fi channels 1, 6 and 11.
                    channelF.add(2412);
                    channelF.add(2437);
                    channelF.add(2462);
                    sendRequestChannel(channelF);
                }
            }, 2000);
        } else {
            setScanOver();
            LogUtil.d(TAG, "doResultStep0-本地扫描结束(第一阶段) stepCount = " + mStepCount);
        }

    }

    /**
     * Handles second-stage broadcasts with the same filtering and caching as doResultStep0. It
     * then either queries the server and re-probes after 5 s, re-probes after 5 s with nothing to
     * query, or ends the scan once mCountStep2 passes COUNT_MAX - 2.
     */
    private void doResultStep1(List<WifiScanEntity> wifiList) {
        long curTime = System.currentTimeMillis();
        List<WifiScanEntity> filterRemove = new CopyOnWriteArrayList<WifiScanEntity>();
        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)) {
                filterRemove.add(wifiScanEntity);
                LogUtil.d(TAG, "doResultStep1 filer ignore for ignorelist ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
                continue;
            }

            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                if (DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime)) {
                    filterRemove.add(wifiScanEntity);
                    LogUtil.d(TAG, "doResultStep1 filer ignore for showdetail ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
                    continue;
                }
            }
        }
        wifiList.removeAll(filterRemove);

        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                MainDiscoveryDataManager.getInstance().getCurScanCacheMap().add(key);
                LogUtil.d(TAG, "doResultStep1 add curCacheMap ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
            }
        }

        // Channels come from a copy, and are computed before branching, so all three paths use the
        // same list.
        List<WifiScanEntity> wifiListCopy = new ArrayList<>();
        wifiListCopy.addAll(wifiList);
        final List<Integer> channelF = getChannelFromWifilist(wifiListCopy);

        // The counter is not changed here. handDiscoveryResult raises it if the step-1 reply is
        // empty and resets it if the reply has devices.
        if (wifiList.size() > 0 && mCountStep2 <= COUNT_MAX - 2) {

            LogUtil.d(TAG, "doResultStep1-requestDeviceFilterDiscovery mCountStep2=" + mCountStep2);

            requestDeviceFilterDiscovery(wifiList, FILTER_BROADCAST_STEP1);


            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestChannel(channelF);
                }
            }, 5000);

        } else if (mCountStep2 <= COUNT_MAX - 2) {
            LogUtil.d(TAG, "doResultStep1-wifiList.size 0 -mCountStep2=" + mCountStep2);

            mTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestChannel(channelF);
                }
            }, 5000);
            mCountStep2++;
        } else {
            setScanOver();
            LogUtil.d(TAG, "doResultStep1-本地扫描结束(第二阶段) stepCount = 1， mCountStep2=" + mCountStep2);
            mCountStep2 = 0;
            mStepCount = 0;
        }

    }

    /**
     * Used after the first all-channel probe succeeds. It records the keys and queries the server
     * tagged FILTER_WIFI; handDiscoveryResult does not forward those replies. The ignore filtering
     * has already happened in getWifiListInner.
     */
    private void doResultWifiList(List<WifiScanEntity> wifiList) {

        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                MainDiscoveryDataManager.getInstance().getCurScanCacheMap().add(key);
                LogUtil.d(TAG, "doResultWifiList add curCacheMap ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
            }
        }
        if (wifiList.size() > 0) {
            requestDeviceFilterDiscovery(wifiList, FILTER_WIFI);
        }
    }

    /**
     * Applies the same two removal rules as the stage handlers, in place, but does not add keys to
     * the current-scan cache.
     */
    private static void doResultWifiListIgnoreAndScanCache(List<WifiScanEntity> wifiList) {
        List<WifiScanEntity> filterRemove = new CopyOnWriteArrayList<WifiScanEntity>();
        long curTime = System.currentTimeMillis();
        for (WifiScanEntity wifiScanEntity : wifiList) {
            String key = DiscoveryBoWrapperUtil.getWifiScanEntityKey(wifiScanEntity);
            if (MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)) {
                filterRemove.add(wifiScanEntity);
                LogUtil.d(TAG, "doResultWifiList filer ignore for ignorelist ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
                continue;
            }

            if (!MainDiscoveryDataManager.getInstance().getCurScanCacheMap().contains(key)) {
                if (DiscoveryBoWrapperUtil.processShowDataDetail(key, curTime)) {
                    filterRemove.add(wifiScanEntity);
                    LogUtil.d(TAG, "doResultWifiList filer ignore for showdetail ap ssid=" + wifiScanEntity.getWifiEntity().getSsid());
                    continue;
                }

            }
        }
        wifiList.removeAll(filterRemove);
    }

    /**
     * Keeps only scan results that carry a vendor IE. Each rule in apMap that matches a
     * non-HEY_THINGS SSID adds its own entity, so an SSID matching two rules yields two entities
     * sharing one WifiEntity. HEY_THINGS SSIDs are kept only when mShowDirectDevice is set.
     */
    private static List<WifiScanEntity> filterScanList(List<ScanResult> list, int step, Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        List<WifiScanEntity> objects = new ArrayList<WifiScanEntity>();
        for (ScanResult scanResult : list) {
            byte[] vendorIE = WifiVendorIEReceiveUtil.getScanResultVendorIE(scanResult, false);


            if (vendorIE == null) continue;
            LogUtil.d(TAG, step + " filterScanList-vendorIE bytes =" + WifiVendorIEReceiveUtil.byteToHex(vendorIE));

            String testApSsid = scanResult.SSID;//contains starts getApMap and direct
            WifiEntity wifiEntity = WifiUtil.getNewWifiEntity(scanResult);
            if (TextUtils.isEmpty(testApSsid) || !testApSsid.startsWith(HEY_THINGS)) {
                if (apMap != null) {

                    for (Map.Entry<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> entry : apMap.entrySet()) {
                        // Given the map's key type, this is false only for a null key, which
                        // HashMap allows.
                        if (entry.getKey() instanceof NetworkConfigurationResponse.NetworkRule) {
                            NetworkConfigurationResponse.NetworkRule rule = entry.getKey();

                            if (QrCodeParseUtil.matchSsid(wifiEntity.getSsid(), rule)) {
                                LogUtil.d(TAG, step + " filterScanList-scan found apDevice ssid=" + wifiEntity.getSsid() + ",bssid=" + wifiEntity.getBssid() + "key-start=" + entry.getKey().getStartWith() + ",contains=" + entry.getKey().getContains());
                                WifiScanEntity scanEntity = new WifiScanEntity();
                                scanEntity.setWifiEntity(wifiEntity);
                                scanEntity.setJumpWifiPage(rule.isJumpWifiPage());
                                scanEntity.setQuickAppInfo(entry.getValue());

                                // Vendor details are parsed from the IE and attached only when
                                // parsing returns an entity.
                                WifiVendorEntity wifiVendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIE, scanEntity.getWifiEntity().getSsid());
                                if (wifiVendorEntity != null) {
                                    wifiEntity.setWifiVendorEntity(wifiVendorEntity);
                                }
                                objects.add(scanEntity);
                            }
                        } else {
                            LogUtil.w(TAG, step + " filterScanList-NetworkRule error config");
                        }
                    }
                }

            } else {
                if (mShowDirectDevice) {
                    // Example: "HeyThings.A.B" splits into three parts, and the bssid becomes
                    // "A.B".
                    String[] spArray = testApSsid.split("\\.");
                    if (spArray != null && spArray.length >= 3) {
                        wifiEntity.setBssid(getMixMac(spArray[1], spArray[2]));
                    }

                    WifiScanEntity directScanEntity = new WifiScanEntity();
                    directScanEntity.setDeviceAccessType(CONNECT_DIRECT);
                    directScanEntity.setWifiEntity(wifiEntity);
                    WifiVendorEntity wifiVendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIE, directScanEntity.getWifiEntity().getSsid());
                    if (wifiVendorEntity != null) {
                        wifiEntity.setWifiVendorEntity(wifiVendorEntity);
                    }
                    objects.add(directScanEntity);
                }

            }

        }

        return objects;
    }

    /**
     * Differs from filterScanList in three ways: a missing or failing vendor IE does not drop the
     * entry, any error from reading it is caught, and HEY_THINGS SSIDs are always kept as direct
     * entries before any rules are tried.
     */
    private static List<WifiScanEntity> filterScanListAp(List<ScanResult> list, int step, Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        List<WifiScanEntity> objects = new ArrayList<WifiScanEntity>();
        for (ScanResult scanResult : list) {
            byte[] vendorIE = null;
            try {
                vendorIE = WifiVendorIEReceiveUtil.getScanResultVendorIE(scanResult, false);
            } catch (Throwable t) {
                LogUtil.w(TAG, "filterScanListAp getScanResultVendorIE null");
            }

            String testApSsid = scanResult.SSID;//contains starts getApMap and direct
            WifiEntity wifiEntity = WifiUtil.getNewWifiEntity(scanResult);
            if (!TextUtils.isEmpty(testApSsid) && testApSsid.startsWith(HEY_THINGS)) {
                String[] spArray = testApSsid.split("\\.");
                if (spArray != null && spArray.length >= 3) {
                    wifiEntity.setBssid(getMixMac(spArray[1], spArray[2]));
                }

                WifiScanEntity directScanEntity = new WifiScanEntity();
                directScanEntity.setDeviceAccessType(CONNECT_DIRECT);
                directScanEntity.setWifiEntity(wifiEntity);
                if (vendorIE != null) {
                    WifiVendorEntity wifiVendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIE, directScanEntity.getWifiEntity().getSsid());
                    if (wifiVendorEntity != null) {
                        wifiEntity.setWifiVendorEntity(wifiVendorEntity);
                    }
                }

                objects.add(directScanEntity);

            } else {
                if (apMap != null) {

                    for (Map.Entry<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> entry : apMap.entrySet()) {
                        if (entry.getKey() instanceof NetworkConfigurationResponse.NetworkRule) {
                            NetworkConfigurationResponse.NetworkRule rule = entry.getKey();

                            if (QrCodeParseUtil.matchSsid(wifiEntity.getSsid(), rule)) {
                                LogUtil.d(TAG, step + " filterScanListAp-scan found apDevice ssid=" + wifiEntity.getSsid() + ",bssid=" + wifiEntity.getBssid() + "key-start=" + entry.getKey().getStartWith() + ",contains=" + entry.getKey().getContains());
                                WifiScanEntity scanEntity = new WifiScanEntity();
                                scanEntity.setWifiEntity(wifiEntity);
                                scanEntity.setJumpWifiPage(rule.isJumpWifiPage());
                                scanEntity.setQuickAppInfo(entry.getValue());

                                if (vendorIE != null) {
                                    WifiVendorEntity wifiVendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIE, scanEntity.getWifiEntity().getSsid());
                                    if (wifiVendorEntity != null) {
                                        wifiEntity.setWifiVendorEntity(wifiVendorEntity);
                                    }
                                }
                                objects.add(scanEntity);
                            }
                        } else {
                            LogUtil.w(TAG, step + " filterScanListAp-NetworkRule error config");
                        }
                    }
                }

            }

        }

        return objects;
    }

    /**
     * A null list gives an empty result, so the stage handlers take their nothing-found paths.
     * Otherwise it delegates to filterScanList, which needs a vendor IE.
     */
    private List<WifiScanEntity> filterScanListInner(List<ScanResult> listVendor, int step, Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        if (listVendor == null) {
            LogUtil.d(TAG, step + " filterScanListInner listVendor null" + ",mStepCount=" + mStepCount + ",mCount=" + mCountStep2);
            return new ArrayList<>();
        }
        LogUtil.d(TAG, step + " filterScanListInner listVendor.size = " + listVendor.size() + ",mStepCount=" + mStepCount + ",mCount=" + mCountStep2);
        return filterScanList(listVendor, step, apMap);
    }


    /**
     * Collects distinct channel frequencies from server discovery entries, leaving out the three
     * fixed frequencies.
     */
    private List<Integer> getChannelFromWifiDiscovery(List<DiscoveryBoWrapper> discoveryList) {
        final List<Integer> channelF = new ArrayList<>();
        for (DiscoveryBoWrapper discoveryBoWrapper : discoveryList) {
            int frequency = discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getFrequency();
            frequency = ChannelUtil.convertFrequencyToChannelFrequency(frequency);
            if (frequency != 2412 && frequency != 2437 && frequency != 2462 && !channelF.contains(frequency)) {
                channelF.add(frequency);
            }

        }
        return channelF;
    }

    /**
     * Example: if the entries convert to 2437, 2452 and 2452, the result is [2452]. The fixed
     * frequency is dropped, and so is the repeat.
     */
    private List<Integer> getChannelFromWifilist(List<WifiScanEntity> wifiList) {
        final List<Integer> channelF = new ArrayList<>();
        for (WifiScanEntity wifiScanEntity : wifiList) {
            int frequency = wifiScanEntity.getWifiEntity().getFrequency();
            frequency = ChannelUtil.convertFrequencyToChannelFrequency(frequency);
            if (frequency != 2412 && frequency != 2437 && frequency != 2462 && !channelF.contains(frequency)) {
                channelF.add(frequency);
            }

        }
        return channelF;
    }

    /**
     * Joins the two parts with a dot, for example "A" and "B" give "A.B".
     */
    public static String getMixMac(String mac1, String mac2) {
        return new StringBuilder(mac1)
                .append(".")
                .append(mac2).toString();
    }


    /**
     * Static variant usable without an instance. It reads the system's last scan results, keeps
     * direct entries whether or not they carry a vendor IE, and applies the ignore rules without
     * touching the current-scan cache. It returns null when no WifiManager is available.
     */
    public static List<WifiScanEntity> getWifiList(Context context, Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        LogUtil.d(TAG, "getWifiList");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        List<ScanResult> listVendor = wifiManager.getScanResults();
        List<WifiScanEntity> wifiList = filterScanListAp(listVendor, FILTER_WIFI, apMap);
        doResultWifiListIgnoreAndScanCache(wifiList);
        return wifiList;
    }


    /**
     * Receives replies to requestDeviceFilterDiscovery. Every callback is dropped after onDestroy,
     * and a failed request stops the whole scan.
     */
    private TransactionUIListener<DiscoveryWrapper> mDiscoveryListener = new TransactionUIListener<DiscoveryWrapper>() {

        @Override
        public void onTransactionFailedUI(int flag, int code, int msg, Object data) {
            if (!mIsDestroy) {
                super.onTransactionFailedUI(flag, code, msg, data);
                LogUtil.d(TAG, "requestDeviceFilterDiscovery-fail code=" + msg);
                // stopScanAp also cancels pending probes, unlike a bare setScanOver.
                stopScanAp();
            }
        }

        @Override
        public void onTransactionSuccessUI(int flag, int code, int msg, DiscoveryWrapper result) {
            if (!mIsDestroy) {
                super.onTransactionSuccessUI(flag, code, msg, result);
                handDiscoveryResult(result);
            }
        }

        @Override
        public void onTransactionSucess(int flag, int code, int msg, DiscoveryWrapper result) {
            if (!mIsDestroy) {
                super.onTransactionSucess(flag, code, msg, result);
            }
        }

    };

    /**
     * Logs the devices, updates hasFind or mCountStep2 according to the stage the reply is tagged
     * with, and forwards the result to mScanDiscoveryApListener unless it came from the
     * FILTER_WIFI request.
     */
    private void handDiscoveryResult(DiscoveryWrapper result) {
        LogUtil.d(TAG, result.getFrom() + " handDiscoveryResult-result.getListDevices().size=" + result.getListDevices().size());
        for (DiscoveryBoWrapper deviceBO : result.getListDevices()) {
            LogUtil.d(TAG, result.getFrom() + " handDiscoveryResult-ssid=" + deviceBO.getWifiScanEntity().getWifiEntity().getSsid() + ",bssid=" + deviceBO.getWifiScanEntity().getWifiEntity().getBssid() + ",isShow=" + deviceBO.isShow());
        }
        if (mScanDiscoveryApListener != null) {
            //需要判断1、2阶段有没有有效产品，才决定是否继续
            // The stage is the one the request was sent from: a first-stage reply usually arrives
            // after doResultStep0 has already moved the scan to step 1.
            if (result.getFrom() == FILTER_BROADCAST_STEP0) {
                // Only the first-stage result decides hasFind. If none of its devices is marked
                // for showing, the list is emptied before the listener gets it.
                if (!hasFind) {
                    for (DiscoveryBoWrapper deviceBO : result.getListDevices()) {
                        if (deviceBO.isShow()) {
                            hasFind = true;
                            //意味着可以 通知UE展示
                            LogUtil.d(TAG, result.getFrom() + " handDiscoveryResult-find first-ssid=" + deviceBO.getWifiScanEntity().getWifiEntity().getSsid() + ",from=" + result.getFrom());
                            break;
                        }
                    }
                    if (!hasFind) {
                        result.getListDevices().clear();
                    }
                }

            } else if (result.getFrom() == FILTER_BROADCAST_STEP1) {
                // An empty step-1 reply brings doResultStep1 closer to its limit. A reply with
                // devices resets the count to 0, so the scan goes on while step-1 replies keep
                // finding devices.
                if (result == null || ListUtils.isNullOrEmpty(result.getListDevices())) {
                    mCountStep2++;
                    LogUtil.d(TAG, result.getFrom() + " handDiscoveryResult-mStepCount=" + mStepCount + ",mCountStep2=" + mCountStep2);
                } else {
                    mCountStep2 = 0;
                    LogUtil.d(TAG, result.getFrom() + " handDiscoveryResult-mStepCount 0" + ",mCountStep2=" + mCountStep2);
                }


            }
            // Replies to the initial FILTER_WIFI request only fill server-side state and never
            // reach the listener.
            if (result.getFrom() != ScanAp.FILTER_WIFI) {
                mScanDiscoveryApListener.onDiscoveryAp(result);
            }

        }

    }


    /**
     * Must run before startScanAp, because registerBroadCast and the probes use mContext.
     */
    public void init(Context context, ScanDiscoveryListener scanListener, ScanDiscoveryApListener scanApListener) {
        mContext = context;
        mScanListener = scanListener;
        mScanDiscoveryApListener = scanApListener;
        // Support is stored in WifiVendorIEReceiveUtil, which decides whether the receiver listens
        // for the vendor action.
        initVendorIESupport();
        LogUtil.d(TAG, "init");
    }

    /**
     * The flag is set first so callbacks still arriving are ignored. Unlike setScanOver, this does
     * not call onScanOver.
     */
    public void onDestroy() {
        mIsDestroy = true;
        mTimerHandler.removeCallbacksAndMessages(null);
        if (mBroadcastlistVendor != null) {
            mBroadcastlistVendor.clear();
            mBroadcastlistVendor = null;
        }

        MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().clear();
        MainDiscoveryDataManager.getInstance().getCurScanCacheMap().clear();
        unRegisterBroadCast();
    }

    private void initVendorIESupport() {
        // Demo builds switch VendorIEWifiManager to its reflection path before support is checked.
        if (IotScanApi.IS_DEMO) {
            VendorIEWifiManager.mUseReflect = true;
        }
        boolean support = VendorIEWifiManager.getInstance().supportVendorIE(mContext);
        LogUtil.d(TAG, "init-supportVendorIE=" + support);
        WifiVendorIEReceiveUtil.setSupportVendorIE(support);
    }


    /**
     * Creates and registers one receiver. Without vendor IE support its filter has no action. Each
     * matching broadcast re-checks scanning state and conditions, reads the IoT scan results and
     * hands the filtered list to the current stage. Errors are printed and swallowed.
     */
    private void registerBroadCast() {
        try {
            if (mReceiver == null) {
                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        LogUtil.d(TAG, "BroadcastReceiver-onReceive-mIsDestroy=" + mIsDestroy + ",action=" + intent.getAction());
                        if (mIsDestroy) {
                            return;
                        }
                        if (intent != null && WifiVendorIEReceiveUtil.supportVendorIE() && VendorIEWifiManager.getInstance().getBroadcaseConst().equals(intent.getAction())) {
                            if (!mIsScanning) {
                                LogUtil.d(TAG, "not scanning not receive");
                                return;
                            }
                            // Conditions that no longer hold end the scan rather than waiting for
                            // the next round.
                            if (!checkContinue()) {
                                setScanOver();
                                return;
                            }

                            mIsNativeScan = false;
                            mBroadcastlistVendor = VendorIEWifiManager.getInstance().getIOTConnectScanResults(mContext);

                            // The step argument is only a log prefix: 1 during step 0 and 2 during
                            // step 1, the same values as FILTER_BROADCAST_STEP0 and
                            // FILTER_BROADCAST_STEP1.
                            List<WifiScanEntity> wifiScanEntities = filterScanListInner(mBroadcastlistVendor, mStepCount + 1, mApRuleMap);
                            if (mStepCount == 1) {
                                doResultStep1(wifiScanEntities);
                            } else {
                                doResultStep0(wifiScanEntities);
                            }

                        }

                    }
                };
                IntentFilter filter = new IntentFilter();
                if (WifiVendorIEReceiveUtil.supportVendorIE()) {
                    filter.addAction(VendorIEWifiManager.getInstance().getBroadcaseConst());
                }
                LogUtil.d(TAG, "registerReceiver");
                mContext.registerReceiver(mReceiver, filter);


            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Unregisters and clears mReceiver. Once mReceiver is null a call does nothing, so
     * stopScanAp's second call after setScanOver has no effect.
     */
    private void unRegisterBroadCast() {
        try {
            LogUtil.d(TAG, "unRegisterBroadCast");
            if (mReceiver != null) {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Starts a scan with a probe on all channels. A null list is re-read from the system each
     * time, so retries see fresh results. An empty list or missing vendor IE support ends the
     * scan.
     */
    private void sendRequestAll(List<WifiScanEntity> wifiList) {
        if (VendorIEWifiManager.getInstance().supportVendorIE(mContext)) {
            if (!mIsScanning) {
                LogUtil.d(TAG, "sendRequestAll mIsScanning false");
                return;
            }
            if (wifiList == null) {
                wifiList = getWifiListInner(mContext);
            }
            if (ListUtils.isNullOrEmpty(wifiList)) {
                LogUtil.d(TAG, "sendRequestAll wifiList null");
                setScanOver();
                return;
            }

            // A null channel array sends the probe without a channel list.
            boolean result = WifiVendorIESendUtil.sendDiscovery(mContext, null);
            if (result) {
                // The current list is sent to the server only after the probe succeeds.
                doResultWifiList(wifiList);
                mIsNativeScan = true;
                StatUtil.doStatScanStartVendorIE(mScanListener);

            } else {
                // Retries sendRequestAll every second while mSendAllCount is 0 or 1, so there are
                // three tries in all. The third failure ends the scan.
                if (mSendAllCount < 2) {
                    mTimerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendRequestAll(null);
                        }
                    }, 1000);
                } else {
                    setScanOver();
                }

                mSendAllCount++;
            }
            LogUtil.d(TAG, "sendRequestAll result=" + result + ",mStepCount=" + mStepCount + ",mCount=" + mCountStep2);
        } else {
            LogUtil.d(TAG, "sendRequestAll not supportVendorIE");
            setScanOver();
        }

    }

    /**
     * Re-checks scanning state and conditions before each round and resets the retry count for
     * sendRequestChannelAct. Without vendor IE support it does nothing.
     */
    private void sendRequestChannel(List<Integer> channelF) {
        if (VendorIEWifiManager.getInstance().supportVendorIE(mContext)) {
            if (!mIsScanning || !checkContinue()) {
                setScanOver();
                return;
            }

            mSendChannelActCount = 0;
            sendRequestChannelAct(channelF);
        }
    }

    /**
     * Sends a probe on the given channels. More than four extra channels fall back to a probe with
     * no channel list; otherwise the three fixed frequencies go first. Example: [2452, 2422] gives
     * [2412, 2437, 2462, 2452, 2422].
     */
    private void sendRequestChannelAct(final List<Integer> channelF) {
        mIsNativeScan = true;
        Integer[] channelArr = channelF.toArray(new Integer[channelF.size()]);

        boolean result;
        if (channelArr.length > 4) {
            result = WifiVendorIESendUtil.sendDiscovery(mContext, null);
        } else {
            int[] channel = new int[channelArr.length + 3];
            for (int i = 0; i < channelArr.length; i++) {
                channel[i + 3] = channelArr[i];
            }
            channel[0] = 2412;
            channel[1] = 2437;
            channel[2] = 2462;
            result = WifiVendorIESendUtil.sendDiscovery(mContext, channel);
        }

        if (!result) {
            // Counts 0, 1 and 2 each post a retry after 1 s, and count 3 ends the scan, so there
            // are four attempts in a row at most.
            if (mSendChannelActCount > 2) {
                LogUtil.d(TAG, "sendRequestChannelAct false over channelF.length=" + channelArr.length + ",mStepCount" + mStepCount + ",mCountStep1" + mCountStep1 + ",mCountStep2" + mCountStep2);
                setScanOver();
                return;
            } else {
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A second has passed, so the retry re-checks scanning state and
                        // conditions first.
                        if (mIsScanning && checkContinue()) {
                            sendRequestChannelAct(channelF);
                        } else {
                            setScanOver();
                        }
                    }
                }, 1000);

                mSendChannelActCount++;
            }
        } else {
            mSendChannelActCount = 0;
        }
        LogUtil.d(TAG, "sendRequestChannelAct result=" + result + ",channelF.length=" + channelArr.length + ",mStepCount" + mStepCount + ",mCountStep1" + mCountStep1 + ",mCountStep2" + mCountStep2);
    }

    /**
     * Resets the per-scan counters and flags, stores the rules, and raises the persisted scan
     * counter by one. The receiver is registered before mIsScanning is set and sendRequestAll
     * runs, because sendRequestAll returns early when not scanning.
     */
    public void startScanAp(Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        mStepCount = 0;
        mCountStep1 = 0;
        mCountStep2 = 0;
        mSendAllCount = 0;
        hasFind = false;
        mApRuleMap = apMap;
        int time = PrefUtil.getScanLimitTimes(mContext);
        PrefUtil.setScanLimitTimes(mContext, ++time);

        // Clearing both caches makes every device count as new for this scan.
        MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().clear();
        MainDiscoveryDataManager.getInstance().getCurScanCacheMap().clear();
        registerBroadCast();
        mIsScanning = true;
        sendRequestAll(null);
    }

    /**
     * Pending probes are removed first so none run after the scan is reported over.
     */
    public void stopScanAp() {
        mTimerHandler.removeCallbacksAndMessages(null);
        setScanOver();
        unRegisterBroadCast();
    }

    public Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> getApMap() {
        return mApRuleMap;
    }

    /**
     * Replaces the rules used by later filtering, including the next broadcast of a scan in
     * progress.
     */
    public void setApMap(Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apMap) {
        this.mApRuleMap = apMap;
    }

    /**
     * Resets the stage counters, notifies onScanOver, marks the scan stopped, unregisters the
     * receiver and clears the current-scan caches. It leaves posted tasks in place; stopScanAp
     * removes them first.
     */
    public void setScanOver() {
        mStepCount = 0;
        mCountStep1 = 0;
        mCountStep2 = 0;
        if (mScanDiscoveryApListener != null) {
            mScanDiscoveryApListener.onScanOver();
        }
        mIsScanning = false;
        unRegisterBroadCast();
        MainDiscoveryDataManager.getInstance().getCurScanShowCacheMap().clear();
        MainDiscoveryDataManager.getInstance().getCurScanCacheMap().clear();
    }

    public boolean getScanStatus() {
        return mIsScanning;
    }

    /**
     * 0 in the first stage and 1 in the second.
     */
    public int getScanStep() {
        return mStepCount;
    }


    /**
     * Instance variant of getWifiList. It uses mApRuleMap and filterScanListInner, so entries
     * without a vendor IE are dropped. A null return makes sendRequestAll end the scan.
     */
    public List<WifiScanEntity> getWifiListInner(Context context) {
        LogUtil.d(TAG, "getWifiListInner");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        List<ScanResult> listVendor = wifiManager.getScanResults();
        List<WifiScanEntity> wifiList = filterScanListInner(listVendor, FILTER_WIFI, mApRuleMap);
        doResultWifiListIgnoreAndScanCache(wifiList);
        return wifiList;
    }

    /**
     * Sends the entities to the server tagged with `from`. The reply reaches mDiscoveryListener,
     * and handDiscoveryResult branches on getFrom against the same constants.
     */
    public void requestDeviceFilterDiscovery(List<WifiScanEntity> wifiScanEntityList, int from) {
        LogUtil.d(TAG, from + " requestDeviceFilterDiscovery wifiList.size=" + wifiScanEntityList.size());
        NetHelper.getInstance().deviceDiscoveryNew(mContext, mScanListener, from, wifiScanEntityList, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), mDiscoveryListener);
    }


}
