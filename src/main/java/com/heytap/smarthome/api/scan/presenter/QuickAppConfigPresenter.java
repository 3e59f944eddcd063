/*
 * Requests the quick-app configuration through NetHelper.quickAppConfig, passing the scan listener
 * from init together with its own result callback, and forwards the outcome to a
 * RequestConfigListener. ConfigPresenter creates one of these when the feature check enables auto
 * scan. init must come first; if the result listener is unset, requestData logs and returns
 * without sending a request.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.scan.listener.RequestConfigListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

public class QuickAppConfigPresenter {
    private static String TAG = "QuickAppConfigPresenter";

    /**
     * Set by requestData and cleared in either callback; if onDestroy runs first, the flag stays
     * true.
     */
    private boolean mIsLoading = false;
    
    private boolean mIsDestroy = false;

    private RequestConfigListener mQuickListener;

    /**
     * May be null; it is handed to NetHelper as given, because requestData checks only
     * mQuickListener.
     */
    private ScanDiscoveryListener mScanListener;

    /**
     * Each callback runs the base handling before clearing the flag and notifying, and does
     * nothing at all once destroyed.
     */
    private TransactionUIListener<QuickAppConfigWrapper> mListener = new TransactionUIListener<QuickAppConfigWrapper>() {

        @Override
        public void onTransactionFailedUI(int msgType, int errCode, int requestId, Object data) {
            if (!mIsDestroy) {
                super.onTransactionFailedUI(msgType, errCode, requestId, data);
                updateLoadingStatus(false);
                if (mQuickListener != null) {
                    mQuickListener.configFail();
                }
            }
        }

        @Override
        public void onTransactionSuccessUI(int msgType, int errCode, int requestId, QuickAppConfigWrapper responses) {
            if (!mIsDestroy) {
                super.onTransactionSuccessUI(msgType, errCode, requestId, responses);
                updateLoadingStatus(false);
                if (mQuickListener != null) {
                    mQuickListener.configSuccess(responses);
                }
            }
        }
    };

    /**
     * Clears the destroyed flag so a presenter torn down by onDestroy can be started again.
     */
    public void init(RequestConfigListener listener, ScanDiscoveryListener scanListener) {
        mQuickListener = listener;
        mScanListener = scanListener;
        mIsDestroy = false;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    public void requestData(Context context) {
        if (mQuickListener == null) {
            LogUtil.e(TAG, "init not called");
            return;
        }
        updateLoadingStatus(true);
        NetHelper.getInstance().quickAppConfig(context, mScanListener, mListener);
    }

    public final void updateLoadingStatus(boolean isLoading) {
        mIsLoading = isLoading;
    }
}
