/*
 * Writes a batch of scan-device records to the database as a queued transaction. InsertScanDevice
 * attaches the listener and passes the transaction to NetHelper. onTask stores the list through
 * DbScanDeviceUtil and then notifies success with code 200.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.db.util.DbScanDeviceUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.List;

public class ScanDeviceInsertTransaction extends BaseTransaction<Object> {
    private List<ScanDeviceItem> mScanDeviceItemList;
    private Context mContext;
    public ScanDeviceInsertTransaction(Context context,List<ScanDeviceItem> scanDeviceItemList) {
        mContext = context;
        mScanDeviceItemList = scanDeviceItemList;
    }

    @Override
    public Object onTask() {

        DbScanDeviceUtil.insertScanDevice(mContext,mScanDeviceItemList);


        // No count or id comes back from the insert, so the result is always null. The listener
        // only learns that onTask got past the insert without throwing.
        notifySuccess(null, 200);

        return null;
    }

    public static void InsertScanDevice(Context context,List<ScanDeviceItem> scanDeviceItemList, TransactionListener<Object> listener) {
        BaseTransaction transaction = new ScanDeviceInsertTransaction(context,scanDeviceItemList);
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
