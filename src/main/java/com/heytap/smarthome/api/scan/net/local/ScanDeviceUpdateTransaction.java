/*
 * Writes the in-memory scan list held by MainDiscoveryDataManager back to the database as a queued
 * transaction. The only input is a Context, so callers change the shared list first and then call
 * updateScanDevice.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.db.util.DbScanDeviceUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class ScanDeviceUpdateTransaction extends BaseTransaction<Integer> {
    private Context mContext;
    public ScanDeviceUpdateTransaction(Context context) {
        mContext = context;
    }

    @Override
    public Integer onTask() {

        DbScanDeviceUtil.updateScanDevice(mContext, MainDiscoveryDataManager.getInstance().getScanList());


        // The reported result is always 0, however many rows changed.
        Integer count = 0;

        notifySuccess(count, 200);

        return count;
    }

    public static void updateScanDevice(Context context,TransactionListener<Integer> listener) {
        BaseTransaction transaction = new ScanDeviceUpdateTransaction(context);
        transaction.setListener(listener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }




    /**
     * All instances compare equal, so none is ordered before another.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
