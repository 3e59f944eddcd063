/*
 * Reports a list of discovered devices as ignored to the server. Once the server accepts, it adds
 * each device's key to the shared ignore cache held by MainDiscoveryDataManager. init supplies the
 * scan listener that NetHelper needs; requestData stores the per-call result listener and device
 * list, then sends the request, and mListener handles the reply. The success path walks the stored
 * list, so that list is the one whose keys get cached. Replies arriving after onDestroy are
 * dropped.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.iot.smarthome.server.service.bo.DeviceIgnoreResponse;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.listener.IgnoreDeviceListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.DiscoveryBoWrapperUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

import java.util.List;

public class DiscoveryIgnorePresenter {
    private static String TAG = NetHelper.TAG + "-DiscoveryIgnorePresenter";

    private boolean mIsLoading = false;

    /**
     * init leaves this flag as it is, so once destroyed, this instance ignores every later reply.
     */
    private boolean mIsDestroy = false;

    private ScanDiscoveryListener mScanDiscoveryListener;

    private IgnoreDeviceListener mIgnoreDeviceListener;

    /**
     * Held from requestData until the success callback reads it; a newer request replaces it.
     */
    private List<DiscoveryBoWrapper> mListDevices;

    private TransactionUIListener<DeviceIgnoreResponse> mListener = new TransactionUIListener<DeviceIgnoreResponse>() {

        @Override
        public void onTransactionFailedUI(int msgType, int errCode, int requestId, Object data) {
            if (!mIsDestroy) {
                super.onTransactionFailedUI(msgType, errCode, requestId, data);
                updateLoadingStatus(false);
                if (mIgnoreDeviceListener != null) {
                    mIgnoreDeviceListener.onIgnoreFail();
                }
            }
        }

        @Override
        public void onTransactionSuccessUI(int msgType, int errCode, int requestId, DeviceIgnoreResponse responses) {
            if (!mIsDestroy) {
                super.onTransactionSuccessUI(msgType, errCode, requestId, responses);
                updateLoadingStatus(false);
                if (mIgnoreDeviceListener != null) {
                    mIgnoreDeviceListener.onIgnoreSuccess();
                }

                // Keys are added only when absent, so ignoring the same device twice leaves a
                // single cache entry. The listener is notified before the cache is updated.
                for (DiscoveryBoWrapper wrapper : mListDevices) {
                    final String key = DiscoveryBoWrapperUtil.getDiscoveryBoWrapperKey(wrapper);
                    if (!MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().contains(key)) {
                        MainDiscoveryDataManager.getInstance().getMainDiscoveryIgnoreCache().add(key);
                    }
                }
            }
        }
    };

    public void init(ScanDiscoveryListener listener) {
        mScanDiscoveryListener = listener;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    /**
     * The result listener is stored even when init has not run; in that case no request is sent
     * and no callback follows.
     */
    public void requestData(Context context, List<DiscoveryBoWrapper> listDevices, IgnoreDeviceListener listener) {
        mIgnoreDeviceListener = listener;
        if (mScanDiscoveryListener == null) {
            LogUtil.e(TAG, "init not called");
            return;
        }
        mListDevices = listDevices;
        updateLoadingStatus(true);
        NetHelper.getInstance().discoveryDeviceIgnore(context, listDevices, mScanDiscoveryListener, mListener);

    }

    public final void updateLoadingStatus(boolean isLoading) {
        mIsLoading = isLoading;
    }
}
