/*
 * Decides whether automatic scanning is enabled and, if so, starts loading the quick-app
 * configuration. requestConfigAll asks SdkFeatherInfoPresenter for the feature map of one fixed
 * package. The success callback scans that map and records the outcome with PrefUtil. On a match
 * it creates and starts a QuickAppConfigPresenter, whose results go straight to the
 * RequestConfigListener given to init. init must run first so the context and listeners are in
 * place, and onDestroy tears down both child presenters so they are built again on the next
 * request.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.iot.smarthome.server.service.bo.SdkFeatherResponse;
import com.heytap.smarthome.api.scan.listener.RequestConfigListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.listener.SdkFeatherListener;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigPresenter {

    private static String TAG = "ConfigPresenter";

    private QuickAppConfigPresenter mQuickAppConfigPresenter = null;

    private SdkFeatherInfoPresenter mSdkFeatherPresenter = null;

    private Context mContext;

    /**
     * Set by onDestroy and cleared by init; nothing in this class reads it.
     */
    private boolean mIsDestroy = false;

    private RequestConfigListener mRequestConfigListener;

    private ScanDiscoveryListener mScanDiscoveryListener;

    /**
     * The only package whose feature list is requested and checked.
     */
    private String BREENO_PKG = "com.coloros.sceneservice";

    public ConfigPresenter() {
        LogUtil.d(TAG, "ConfigPresenter constructor");
    }

    public void init(Context context, RequestConfigListener listener, ScanDiscoveryListener scanListener) {
        LogUtil.d(TAG, "ConfigPresenter init");
        mContext = context;
        mIsDestroy = false;
        mRequestConfigListener = listener;
        mScanDiscoveryListener = scanListener;
    }

    public void onDestroy() {
        if (mQuickAppConfigPresenter != null) {
            mQuickAppConfigPresenter.onDestroy();
            mQuickAppConfigPresenter = null;
        }

        if (mSdkFeatherPresenter != null) {
            mSdkFeatherPresenter.onDestroy();
            mSdkFeatherPresenter = null;
        }

        mIsDestroy = true;
        LogUtil.d(TAG, "onDestroy");
    }

    /**
     * The child presenter is created once and reused; each call issues a new request with the
     * context stored by init.
     */
    public void requestConfigAll() {
        if (mSdkFeatherPresenter == null) {
            mSdkFeatherPresenter = new SdkFeatherInfoPresenter();
            mSdkFeatherPresenter.init(mSdkFeatherListener, mScanDiscoveryListener);
        }

        mSdkFeatherPresenter.requestData(mContext, BREENO_PKG);
    }

    /**
     * Handles the feature response. A null response or a null map leaves the stored preference
     * unchanged, and failures are ignored.
     */
    private SdkFeatherListener mSdkFeatherListener = new SdkFeatherListener() {
        @Override
        public void onSdkFeatherSuccess(SdkFeatherResponse responses) {
            if (null != responses && null != responses.getSdkFeatureMap()) {
                // Stays false unless this package's entry lists "autoscan", so a map without that
                // package stores false. For example, a map entry with ["autoscan"] stores true and
                // requests the quick-app config, while one with ["other"] stores false and
                // requests nothing.
                boolean openScan = false;
                Set<Map.Entry<String, List<String>>> entries1 = responses.getSdkFeatureMap().entrySet();
                for (Map.Entry<String, List<String>> entry : entries1) {
                    String key = entry.getKey();
                    List<String> value = entry.getValue();
                    if (key.equals(BREENO_PKG)) {
                        if (value.contains("autoscan")) {
                            openScan = true;
                            //开始拉取快应用列表
                            if (mQuickAppConfigPresenter == null) {
                                mQuickAppConfigPresenter = new QuickAppConfigPresenter();
                                mQuickAppConfigPresenter.init(mRequestConfigListener, mScanDiscoveryListener);
                            }

                            if (mQuickAppConfigPresenter != null) {
                                mQuickAppConfigPresenter.requestData(mContext);
                            }
                        }
                    }
                }
                // Written after the loop so the preference reflects the whole map, even though the
                // quick-app request may already have been started.
                PrefUtil.setOpenScan(mContext, openScan);
            }
        }

        @Override
        public void onSdkFeatherFail() {
        }
    };
}
