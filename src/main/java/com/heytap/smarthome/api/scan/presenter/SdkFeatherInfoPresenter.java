/*
 * Requests the SDK feature info for one device id through the NetHelper singleton and passes the
 * result to a SdkFeatherListener. init must run first, because requestData only logs and returns
 * while no listener is set. requestData sets the loading flag to true, and either callback sets it
 * back to false. After onDestroy, both callbacks return at once, so the loading flag stays true
 * and the listener is not told. Calling init again clears the destroy flag, so the same presenter
 * can be used again.
 */
package com.heytap.smarthome.api.scan.presenter;

import android.content.Context;

import com.heytap.iot.smarthome.server.service.bo.SdkFeatherResponse;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.listener.SdkFeatherListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.TransactionUIListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 获取设备sdk特征的业务处理
 */
public class SdkFeatherInfoPresenter {

    private static String TAG = NetHelper.TAG + "-SdkFeatherInfoPresenter";
    /**
     * 是否加载中
     */
    private boolean mIsLoading = false;
    /**
     * 是否销毁
     */
    private boolean mIsDestroy = false;

    private SdkFeatherListener mSdkFeatherListener;

    private ScanDiscoveryListener mScanListener;

    public void init(SdkFeatherListener sdkFeatherListener, ScanDiscoveryListener scanListener) {
        mSdkFeatherListener = sdkFeatherListener;
        mScanListener = scanListener;
        mIsDestroy = false;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public void onDestroy() {
        mIsDestroy = true;
    }

    /**
     * The single did is put into a one-element list because the network call takes a list of ids.
     * mScanListener is passed through exactly as init received it.
     */
    public void requestData(Context context, String did) {
        if (null == mSdkFeatherListener) {
            LogUtil.e(TAG, "init not called");
            return;
        }

        // The flag is set before the request, so isLoading reports true until one of the callbacks
        // clears it.
        updateLoadingStatus(true);

        List<String> list = new ArrayList<>();
        list.add(did);

        NetHelper.getInstance().getSdkFeatherInfo(context, list, mScanListener, mListener);
    }

    public final void updateLoadingStatus(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    /**
     * The callback given to NetHelper for every request. The destroy check comes first so that a
     * response arriving after onDestroy changes no state and reaches no listener.
     */
    private TransactionUIListener<SdkFeatherResponse> mListener = new TransactionUIListener<SdkFeatherResponse>() {
        @Override
        public void onTransactionFailedUI(int resultCode, int code, int salt, Object ext) {
            if (mIsDestroy){
                return;
            }
            super.onTransactionFailedUI(resultCode, code, salt, ext);
            updateLoadingStatus(false);
            if (null != mSdkFeatherListener) {
                mSdkFeatherListener.onSdkFeatherFail();
            }
        }

        @Override
        public void onTransactionSuccessUI(int resultCode, int code, int salt, SdkFeatherResponse data) {
            if (mIsDestroy){
                return;
            }
            //请求数据成功了
            super.onTransactionSuccessUI(resultCode, code, salt, data);
            updateLoadingStatus(false);

            if (null != mSdkFeatherListener) {
                mSdkFeatherListener.onSdkFeatherSuccess(data);
            }
        }
    };

}
