/*
 * Loads the quick-app configuration from a local source through NetHelper.quickAppConfigLocal and
 * forwards the result wrapper, or a failure, to the RequestConfigListener given to init.
 * requestData refuses to run until init has set that listener, then marks the presenter as
 * loading; the callback clears the flag. After onDestroy, later results are dropped, and a new
 * init re-enables delivery. Unlike the network variant, no scan listener is passed along.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.scan.listener.RequestConfigListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

public class QuickAppConfigLocalPresenter {
    private static String TAG = "QuickAppConfigLocalPresenter";

    /**
     * True from requestData until a callback runs while the presenter is not destroyed.
     */
    private boolean mIsLoading = false;
    
    private boolean mIsDestroy = false;

    private RequestConfigListener mQuickListener;

    /**
     * Skips all work after onDestroy, including clearing the loading flag.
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

    public void init(RequestConfigListener listener) {
        mQuickListener = listener;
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
        NetHelper.getInstance().quickAppConfigLocal(context, mListener);
    }

    public final void updateLoadingStatus(boolean isLoading) {
        mIsLoading = isLoading;
    }
}
