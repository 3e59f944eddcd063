/*
 * Loads the stored config string off the calling thread. getConfigDb binds a context and listener
 * to a new transaction and hands it to the shared IO runner; onTask then reads the value through
 * ConfigUtil, logs it and reports it with status 200.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;

import com.heytap.smarthome.api.scan.db.util.ConfigUtil;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class ConfigGetTransaction extends BaseTransaction {

    private Context mContext;

    public ConfigGetTransaction(Context context) {
        mContext = context;
    }

    public static void getConfigDb(Context context, TransactionListener transactionListener) {
        ConfigGetTransaction transaction = new ConfigGetTransaction(context);
        transaction.setListener(transactionListener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }

    @Override
    public String onTask() {
        // The string is passed on unchanged, so the listener and the return value see the same
        // text, including an empty one.
        String cfg = ConfigUtil.getConfig(mContext);
        LogUtil.d(NetHelper.TAG, "getConfig=" + cfg);
        notifySuccess(cfg, 200);
        return cfg;
    }

    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
