/*
 * Loads scan-device records for a key from the database and mirrors them into the shared
 * MainDiscoveryDataManager scan list. getScanDeviceList queues the work through NetHelper with the
 * caller's listener. onTask follows the same path as getDeviceScanListSyn and reports the list
 * with code 200. Callers that need the data at once can call getDeviceScanListSyn directly on
 * their own thread.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.db.util.DbScanDeviceUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.List;

public class ScanDeviceGetTransaction extends BaseTransaction<List<ScanDeviceItem>> {
    private String mScanDeviceKey;
    private Context mContext;
    public ScanDeviceGetTransaction(Context context,String scanDeviceKey) {
        mContext = context;
        mScanDeviceKey = scanDeviceKey;
    }

    @Override
    public List<ScanDeviceItem> onTask() {
        List<ScanDeviceItem> list = getDeviceScanListSyn(mContext,mScanDeviceKey);
        notifySuccess(list, 200);

        return list;
    }

    public static void getScanDeviceList(Context context,String key, TransactionListener<List<ScanDeviceItem>> listener) {
        BaseTransaction transaction = new ScanDeviceGetTransaction(context,key);
        transaction.setListener(listener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }


    /**
     * This replaces the cache rather than merging into it: the shared list is cleared before the
     * new records are added, so an empty query leaves the cache empty. The caller gets back the
     * list DbScanDeviceUtil returned; the cache only receives its elements.
     */
    public static List<ScanDeviceItem> getDeviceScanListSyn(Context context,String scanDeviceKey) {

        List<ScanDeviceItem> scanDeviceItemList = DbScanDeviceUtil.getScanDeviceList(context,scanDeviceKey);


        MainDiscoveryDataManager.getInstance().getScanList().clear();
        MainDiscoveryDataManager.getInstance().getScanList().addAll(scanDeviceItemList);
        LogUtil.d(NetHelper.TAG,"ScanDeviceGet size=" + MainDiscoveryDataManager.getInstance().getScanList().size());


        return scanDeviceItemList;
    }


    /**
     * Every instance compares equal to any other, so all of them tie in any ordering.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
