/*
 * Tells the smart home app that the screen went off by sending a broadcast with its own action,
 * limited to that package, from a queued NetHelper transaction. The listener always receives
 * success with 0.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;
import android.content.Intent;

import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

public class SendBroadCastScreenOffTransaction extends BaseTransaction<Integer> {
    private Context mContext;
    public SendBroadCastScreenOffTransaction(Context context) {
        mContext = context;
    }

    @Override
    public Integer onTask() {

        // A null Context skips the broadcast but still reports success.
        if(mContext != null){
            Intent intent = new Intent("com.heytap.smarthome.screen_off");
            // setPackage keeps the broadcast inside this one package. Unlike the discovery notify,
            // there is no fallback package and no explicit receiver class.
            intent.setPackage("com.heytap.smarthome");
            mContext.sendBroadcast(intent);
        }

        notifySuccess(0, 200);

        return 0;
    }

    public static void sendBroadCast(Context context,TransactionListener<Integer> listener) {
        BaseTransaction transaction = new SendBroadCastScreenOffTransaction(context);
        transaction.setListener(listener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }




    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
