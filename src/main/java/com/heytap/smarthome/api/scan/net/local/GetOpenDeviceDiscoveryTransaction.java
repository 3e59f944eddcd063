/*
 * Decides whether device discovery is allowed and, if it is, refreshes the scanned-device list.
 * getOpenDeviceDiscovery queues the transaction on the shared IO runner. onTask reads the setting
 * through OpenDeviceDiscoveryUtil, choosing which setting by the app's own version code. A true
 * result first runs a synchronous ScanDeviceGetTransaction fetch, and only then does the listener
 * get the outcome with status 200.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.db.util.OpenDeviceDiscoveryUtil;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class GetOpenDeviceDiscoveryTransaction extends BaseTransaction {
    private static String TAG = "GetOpenDeviceDiscoveryT";

    private Context mContext;
    private ScanDiscoveryListener mScanDiscoveryListener;

    public GetOpenDeviceDiscoveryTransaction(Context context,
            ScanDiscoveryListener scanDiscoveryListener) {
        mContext = context;
        mScanDiscoveryListener = scanDiscoveryListener;

    }

    public static void getOpenDeviceDiscovery(Context context,
            ScanDiscoveryListener scanDiscoveryListener,
            TransactionListener transactionListener) {
        GetOpenDeviceDiscoveryTransaction transaction = new GetOpenDeviceDiscoveryTransaction(
                context,
                scanDiscoveryListener);
        transaction.setListener(transactionListener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }

    @Override
    public Boolean onTask() {
        boolean isDiscoveryOpen = true;
        // At version code 11400 and above, a three-state dialog setting is consulted first. Below
        // that, only the stored discovery flag is read.
        if (AppInfoUtil.getVersionCode(mContext) >= 11400) {
            int res = OpenDeviceDiscoveryUtil.getHeytapSettingDiscoveryDialog(mContext);
            // Idle means the dialog setting holds no choice yet. The stored discovery flag then
            // decides, and that value is written back to the dialog setting.
            if (OpenDeviceDiscoveryUtil.DISCOVERY_IDLE == res) {
                isDiscoveryOpen = OpenDeviceDiscoveryUtil.getDeviceDiscovery(mContext);
                OpenDeviceDiscoveryUtil.setHeytapSettingDiscoveryDialog(mContext, isDiscoveryOpen);
            } else if (OpenDeviceDiscoveryUtil.DISCOVERY_CLOSE == res) {//false
                isDiscoveryOpen = false;
            } else {//true
                isDiscoveryOpen = true;
            }
            if (!isDiscoveryOpen) {
                LogUtil.d(IotScanApi.TAG, "startScanAp false, "
                        + "app heytapsetting not open");
            }
        } else {
            isDiscoveryOpen = OpenDeviceDiscoveryUtil.getDeviceDiscovery(mContext);
            if (!isDiscoveryOpen) {
                LogUtil.d(IotScanApi.TAG, "startScanAp false, app db set "
                        + "not open");
            }
        }
        if (isDiscoveryOpen) {
            // Runs synchronously with a null listener on this IO thread, so the device list is
            // fetched before notifySuccess fires.
            ScanDeviceGetTransaction.getDeviceScanListSyn(mContext, null);
        }
        mScanDiscoveryListener = null;
        notifySuccess(isDiscoveryOpen, 200);
        return isDiscoveryOpen;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
