/*
 * Runs a device scan through a lazily created ScanAp and decides, for each discovery it reports,
 * whether to ask the caller to open a half-screen activity. init stores the context and listeners,
 * and startScanAp builds ScanAp with them on first use before starting it with the given
 * rule-to-quick-app map. Discoveries arrive on mScanDiscoveryApListener, which first refreshes
 * scan-device data. It then drops the result if the client app is not supported, the screen is in
 * the unfull wide horizontal state, the device list is empty, or game mode is on. onDestroy
 * releases ScanAp and clears the shared scan list.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryApListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.listener.ScreenUnLockScanListener;
import com.heytap.smarthome.api.scan.net.local.ScanDeviceUpdateTransaction;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.scan.util.PopConditionUtil;

import java.util.Map;

public class ScreenLockScanPresenter {
    public static String TAG = "ScreenLockScanPresenter-ScanAp";
    
    private ScanAp mScanAp;
    private Context mContext;
    private boolean mIsDestroy = false;
    private ScanDiscoveryListener mScanDiscoveryListener;
    private ScreenUnLockScanListener mScreenUnlockScanListener;
    
    /**
     * False when no ScanAp exists yet, so callers can query this before any scan starts.
     */
    public boolean getScanApStatus() {
        return (mScanAp != null && mScanAp.getScanStatus());
    }

    public void init(Context context, ScreenUnLockScanListener listener,
                     ScanDiscoveryListener scanDiscoveryListener) {
        mIsDestroy = false;
        mContext = context;
        mScreenUnlockScanListener = listener;
        mScanDiscoveryListener = scanDiscoveryListener;
    }
    
    /**
     * The map is cleared before ScanAp is destroyed, and a later startScanAp builds a new ScanAp.
     * The shared scan list in MainDiscoveryDataManager is cleared even if no scan ever ran.
     */
    public void onDestroy() {
        mIsDestroy = true;
        if (mScanAp != null) {
            mScanAp.setApMap(null);
            mScanAp.onDestroy();
            mScanAp = null;
        }
        //清除扫描缓存
        MainDiscoveryDataManager.getInstance().getScanList().clear();
    }

    /**
     * Does nothing if ScanAp has not been created yet, so the first scan must go through
     * startScanAp.
     */
    public void startScanActAp(Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> map) {
        LogUtil.d(TAG, "startScanActAp come");
        if (mScanAp != null) {
            mScanAp.startScanAp(map);
        }
    }

    /**
     * Creates ScanAp if needed, then starts it; repeated calls reuse the same instance.
     */
    public void startScanAp(Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> map) {
        LogUtil.d(TAG, "startScanAp come-time=" + System.currentTimeMillis());
        init();
        startScanActAp(map);
    }

    public void stopScanActAp() {
        LogUtil.d(TAG, "stopScanActAp come");
        if (mScanAp != null) {
            mScanAp.stopScanAp();
        }
    }

    /**
     * Reads the context and listeners set by the public init, so that must run first or ScanAp is
     * built with nulls.
     */
    private void init() {
        if (mScanAp == null) {
            mScanAp = new ScanAp();
            mScanAp.init(mContext, mScanDiscoveryListener, mScanDiscoveryApListener);
        }
    }

    private ScanDiscoveryApListener mScanDiscoveryApListener = new ScanDiscoveryApListener() {
        @Override
        public void onDiscoveryAp(DiscoveryWrapper discoveryWrapper) {
            if (mContext == null) {
                return;
            }
            // Runs before any filter, so scan-device data is refreshed even when no half-screen is
            // shown.
            ScanDeviceUpdateTransaction.updateScanDevice(mContext, null);
            //客户端app未安装或版本过低时，不弹半屏
            if (!AppInfoUtil.isAppSupport(mContext)) {
                LogUtil.w(TAG, "onDiscoveryAp, app not install or version < 11000");
                return;
            }

            if (PopConditionUtil.isUnFullWideHorizontal(mContext)) {
                LogUtil.d(TAG, "onDiscoveryAp-横屏");
                return;
            }

            // A null wrapper or an empty device list falls through to the "no devices" log.
            if (discoveryWrapper != null && !ListUtils.isNullOrEmpty(discoveryWrapper.getListDevices())) {
                //是否游戏场景
                if (PopConditionUtil.isGameMode(mContext)) {
                    if (discoveryWrapper != null) {
                        LogUtil.d(TAG, discoveryWrapper.getFrom() + " onDiscoveryAp-isGameMode not startHalf");
                    }
                    return;
                }

                if (discoveryWrapper != null) {
                    LogUtil.d(TAG, discoveryWrapper.getFrom() + " onDiscoveryAp-isGameMode false, startHalf");
                    if (mScreenUnlockScanListener != null) {
                        mScreenUnlockScanListener.onStartHalfActivity(discoveryWrapper);
                    }
                }
                return;
            }
            LogUtil.d(TAG, "onDiscoveryAp-no devices");
        }

        // Forwards the scan-over signal only while ScanAp exists, so the signal is dropped after
        // onDestroy.
        @Override
        public void onScanOver() {
            if (mScanAp != null) {
                LogUtil.d(TAG, "setScanOver-mIsScanning=" + mScanAp.getScanStatus());
                if (mScreenUnlockScanListener != null) {
                    mScreenUnlockScanListener.onScreenUnLockScanOver();
                }
            }
        }
    };

}
