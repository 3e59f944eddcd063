/*
 * Saves a config string off the calling thread. updateConfigDb wraps the context, value and
 * listener in a transaction and queues it on the shared IO runner; onTask writes the value through
 * ConfigUtil and then reports a fixed result of 0 with status 200.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.db.util.ConfigUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class ConfigUpdateTransaction extends BaseTransaction {

    private Context mContext;
    private String mConfig;

    public ConfigUpdateTransaction(Context context, String config) {
        mContext = context;
        mConfig = config;
    }

    public static void updateConfigDb(Context context,
            String config, TransactionListener transactionListener) {
        ConfigUpdateTransaction transaction = new ConfigUpdateTransaction(context, config);
        transaction.setListener(transactionListener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }

    @Override
    public Integer onTask() {
        ConfigUtil.setConfig(mContext, mConfig);
        // The 0 only signals that setConfig returned. No value from the save reaches the listener,
        // and the listener and the return value share this one Integer.
        Integer result = 0;
        notifySuccess(result, 200);
        return result;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
