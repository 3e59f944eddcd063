/*
 * Hands discovery results to the smart home app. onTask serializes the notify list and the scan
 * list to JSON and puts them on an explicit intent for the app's receiver. It then records a
 * statistics event and sends the broadcast. The target package depends on
 * AppInfoUtil.isHeyTapSupport, which picks between two package names that share one receiver
 * class. sendBroadCast queues the transaction through NetHelper with the caller's listener.
 */
package com.heytap.smarthome.api.scan.net.local;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.scan.db.util.OpenDeviceDiscoveryUtil;
import com.heytap.smarthome.api.scan.entity.DeviceInfoNotify;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;
import com.heytap.smarthome.api.scan.util.StatUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.List;

public class SendBroadCastNotifyTransaction extends BaseTransaction<Integer> {
    private ScanDiscoveryListener mScanDiscoveryListener;
    private List<DeviceInfoNotify> mListDeviceNotify;
    private List<WifiScanEntity> mListScan;
    private Context mContext;
    private static String TAG = "SendBroadCast-ScanAp";
    public SendBroadCastNotifyTransaction(Context context, List<DeviceInfoNotify> listDeviceNotify, List<WifiScanEntity> listScan,
                                          ScanDiscoveryListener gardRegisterServerListener) {
        mContext = context;
        mListDeviceNotify = listDeviceNotify;
        mListScan = listScan;
        mScanDiscoveryListener = gardRegisterServerListener;
    }

    @Override
    public Integer onTask() {
        Integer ret = 0;
        // With a null Context nothing is sent, yet the listener still gets success with 0.
        if (mContext != null) {
            // The discovery switch is only logged here; it does not decide whether the broadcast
            // goes out.
            boolean open = OpenDeviceDiscoveryUtil.getDeviceDiscovery(mContext);
            LogUtil.d(TAG,"sendBroadcast-open=" + open);


            String pkgName;

            if (AppInfoUtil.isHeyTapSupport(mContext)) {
                pkgName = "com.heytap.smarthome";
            }
            else {
                pkgName = "com.oppo.ohome";
            }

            Intent intent = new Intent("com.heytap.smarthome.discovery_notify");
            // Naming both the package and the receiver class makes the intent explicit, so only
            // DiscoveryNotifyReceiver in the chosen package receives it.
            intent.setClassName(pkgName,
                    "com.heytap.smarthome.ipc.halfcreen.DiscoveryNotifyReceiver");

            intent.setPackage(pkgName);


            try {
                Gson gson = new Gson();
                String json = gson.toJson(mListDeviceNotify);
                // Gson turns a null list into the text null, so once serialization succeeds both
                // extras are present as strings.
                intent.putExtra("notifylist", gson.toJson(mListDeviceNotify));
                intent.putExtra("scanlist", gson.toJson(mListScan));

                // 让未启动过的应用也能收到广播
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);


                // The statistics call gets the notify-list JSON and the listener passed to the
                // constructor.
                StatUtil.doStatBroadcastNotify(json, mScanDiscoveryListener);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }

            // The send sits outside the try, so the broadcast still goes out if serialization or
            // the statistics call throws. In that case it may be missing its extras or the
            // stopped-packages flag.
            mContext.sendBroadcast(intent);

            LogUtil.d(TAG,"sendBroadcast-pkgName=" + pkgName);
        }
        notifySuccess(ret, 200);

        return ret;
    }



    public static void sendBroadCast(Context context,List<DeviceInfoNotify> listDeviceNotify, List<WifiScanEntity> listScan,ScanDiscoveryListener gardRegisterServerListener,TransactionListener<Integer> listener) {
        BaseTransaction transaction = new SendBroadCastNotifyTransaction(context,listDeviceNotify,listScan,gardRegisterServerListener);
        transaction.setListener(listener);
        NetHelper.getInstance().startIOTransaction(transaction);
    }




    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
