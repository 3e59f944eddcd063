/*
 * Deletes stored scan-device records for one key as a queued transaction. The static
 * deleteScanDevice builds the transaction, attaches the caller's listener and hands it to
 * NetHelper. When onTask runs, it deletes through DbScanDeviceUtil and reports the returned count
 * with code 200.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.db.util.DbScanDeviceUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class ScanDeviceDeleteTransaction extends BaseTransaction<Integer> {
    private String mScanDeviceKey;
    private Context mContext;
    public ScanDeviceDeleteTransaction(Context context,String scanDeviceKey) {
        mContext = context;
        mScanDeviceKey = scanDeviceKey;
    }

    @Override
    public Integer onTask() {
        // The count from DbScanDeviceUtil is passed on unchanged, as both the notified result and
        // the return value.
        int count = DbScanDeviceUtil.deleteScanDevice(mContext,mScanDeviceKey);


        notifySuccess(count, 200);

        return count;
    }

    public static void deleteScanDevice(Context context,String key, TransactionListener<Integer> listener) {
        BaseTransaction transaction = new ScanDeviceDeleteTransaction(context,key);
        transaction.setListener(listener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }


    /**
     * Every instance compares equal to any other, so an ordering based on compareTo treats all of
     * them as ties.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
