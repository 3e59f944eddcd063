/*
 * Decides off the calling thread whether a user is logged in. getLoginStatus queues the
 * transaction on the shared IO runner, and onTask asks the discovery listener for a token,
 * treating an empty one as logged out. The outcome goes to the transaction listener with status
 * 200, after the discovery listener reference is released.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class GetLoginTransaction extends BaseTransaction {
    private Context mContext;
    private ScanDiscoveryListener mScanDiscoveryListener;

    public GetLoginTransaction(Context context, ScanDiscoveryListener scanDiscoveryListener) {
        mContext = context;
        mScanDiscoveryListener = scanDiscoveryListener;
    }

    public static void getLoginStatus(Context context,
            ScanDiscoveryListener scanDiscoveryListener,
            TransactionListener transactionListener) {
        GetLoginTransaction transaction = new GetLoginTransaction(context,
                scanDiscoveryListener);
        transaction.setListener(transactionListener);
        NetHelper.getInstance().startIOTransaction(transaction);

    }

    @Override
    public Boolean onTask() {
        // Starts at true, so demo mode or a null discovery listener both report logged in without
        // asking for a token.
        boolean isLogin = true;
        if (!IotScanApi.IS_DEMO && mScanDiscoveryListener != null) {
            // onDiscoveryGetToken is called on the IO thread. A null or "" token gives false; any
            // other text leaves true.
            if (TextUtils.isEmpty(mScanDiscoveryListener.onDiscoveryGetToken())) {
                isLogin = false;
                LogUtil.d(IotScanApi.TAG,
                        "发送通知 false, 未登陆");
            }
        }
        // Cleared before notifying, so the transaction keeps no reference to the caller's listener
        // once the result is out.
        mScanDiscoveryListener = null;
        notifySuccess(isLogin, 200);
        return isLogin;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
