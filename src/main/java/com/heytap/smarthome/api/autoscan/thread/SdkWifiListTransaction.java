/*
 * Reads the Wi-Fi list through WifiUtil on an IO thread: getWifiList queues the transaction with
 * the listener, and onTask reports the list with code 200 and returns it.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.util.WifiUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.List;

public class SdkWifiListTransaction extends BaseTransaction {

    private Context mContext;

    public SdkWifiListTransaction(Context context) {
        mContext = context;
    }

    public static void getWifiList(Context context, TransactionListener listener) {
        BaseTransaction t = new SdkWifiListTransaction(context);
        t.setListener(listener);
        SchedulerUtil.startIOTransaction(t);
    }

    @Override
    public List<WifiEntity> onTask() {
        // The list is passed on exactly as WifiUtil returns it, with no filtering or null check.
        List<WifiEntity> list = WifiUtil.getWifiList(mContext);
        notifySuccess(list, 200);
        return list;
    }
}
