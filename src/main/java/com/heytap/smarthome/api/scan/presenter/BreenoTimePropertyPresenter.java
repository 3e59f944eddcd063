/*
 * Fetches a time-property response over the network and passes it to a caller-supplied listener,
 * while tracking whether a request is in flight. Callers must call init before requestData,
 * because requestData returns early while the result listener is unset. The request goes through
 * the NetHelper singleton, which reports back on mListener. That callback clears the loading flag
 * and forwards success or failure, unless onDestroy has run, in which case late responses are
 * dropped.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.iot.smarthome.server.service.bo.BreenoTimeResponse;
import com.heytap.smarthome.api.scan.listener.BreenoTimeProperyListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

public class BreenoTimePropertyPresenter {
    private static String TAG = NetHelper.TAG + "-BreenoTimePropertyPresenter";

    /**
     * Set true by requestData and cleared by either callback, so it stays true if no response ever
     * comes back.
     */
    private boolean mIsLoading = false;

    /**
     * Once true, both callbacks drop their results without touching the loading flag or the
     * listener; init resets it so the presenter can be reused.
     */
    private boolean mIsDestroy = false;

    private BreenoTimeProperyListener mBreenoTimeListener;

    private ScanDiscoveryListener mScanListener;

    /**
     * Receives the network result; each path calls the base implementation first, then clears the
     * loading flag, then notifies the listener.
     */
    private TransactionUIListener<BreenoTimeResponse> mListener = new TransactionUIListener<BreenoTimeResponse>() {

        @Override
        public void onTransactionFailedUI(int msgType, int errCode, int requestId, Object data) {
            if (!mIsDestroy) {
                super.onTransactionFailedUI(msgType, errCode, requestId, data);
                updateLoadingStatus(false);
                if (mBreenoTimeListener != null) {
                    mBreenoTimeListener.onBreenoTimeFail();
                }
            }
        }

        @Override
        public void onTransactionSuccessUI(int msgType, int errCode, int requestId, BreenoTimeResponse responses) {
            if (!mIsDestroy) {
                super.onTransactionSuccessUI(msgType, errCode, requestId, responses);
                updateLoadingStatus(false);
                if (mBreenoTimeListener != null) {
                    mBreenoTimeListener.onBreenoTimeSuccess(responses);
                }
            }
        }
    };

    public void init(BreenoTimeProperyListener breenoTimeProperyListener, ScanDiscoveryListener listener) {
        mBreenoTimeListener = breenoTimeProperyListener;
        mScanListener = listener;
        mIsDestroy = false;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    public void requestData(Context context) {
        if (mBreenoTimeListener == null) {
            LogUtil.e(TAG, "init not called");
            return;
        }
        updateLoadingStatus(true);
        NetHelper.getInstance().breenoTimeProperty(context, mScanListener, mListener);
    }

    public final void updateLoadingStatus(boolean isLoading) {
        mIsLoading = isLoading;
    }
}
