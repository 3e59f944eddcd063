/*
 * Provides one shared object through which callers start the scan-related network requests. Each
 * public request method builds a new transaction from its arguments, attaches the caller's
 * TransactionListener and passes it to startIOTransaction, which submits it to TransactionManager
 * on that manager's io scheduler. The methods return nothing, so the caller learns the outcome
 * only through the listeners it passed in. The public TAG is also the prefix of the log tags of
 * the transaction classes next to it.
 */
package com.heytap.smarthome.api.scan.net;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.local.QuickAppConfigLocalTransaction;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;
import com.heytap.smarthome.api.transaction.TransactionManager;

import java.util.List;

public class NetHelper {

    /**
     * Not final; the transaction classes copy it into their own static TAG when they are loaded,
     * so a later reassignment does not reach tags already built.
     */
    public static String TAG = "sdkiotnet";
    /**
     * volatile lets a thread that sees a non-null value in the unsynchronized first check also see
     * the fully constructed object.
     */
    private static volatile NetHelper mInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    public static NetHelper getInstance() {
        if (mInstance == null) {
            synchronized (NetHelper.class) {
                if (mInstance == null) {
                    mInstance = new NetHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private NetHelper() {
    }

    /**
     * Every request method here follows the same steps: the listener is set before the transaction
     * is submitted, so it is already in place when the io scheduler runs the transaction.
     */
    public void breenoTimeProperty(Context context, ScanDiscoveryListener scanDiscoveryListener, TransactionListener listener) {
        BaseTransaction iOTransaction = new BreenoTimePropertyTransaction(context, scanDiscoveryListener);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    public void deviceDiscovery(Context context, ScanDiscoveryListener scanDiscoveryListener, List<WifiScanEntity> wifiScanEntityList, List<BlueScanEntity> classicBlueList, List<BlueScanEntity> bleAdvList, List<SSDPScanEntity> ssdpScanList, TransactionListener listener) {
        BaseTransaction iOTransaction = new DeviceDiscoveryTransaction(context, scanDiscoveryListener, wifiScanEntityList, classicBlueList, bleAdvList,ssdpScanList);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }
    /**
     * Differs from deviceDiscovery only by the extra syncAutoenabled value and the transaction
     * class it builds.
     */
    public void deviceDiscoveryNew(Context context,ScanDiscoveryListener scanDiscoveryListener,int syncAutoenabled, List<WifiScanEntity> wifiScanEntityList, List<BlueScanEntity> classicBlueList, List<BlueScanEntity> bleAdvList, List<SSDPScanEntity> ssdpScanList, TransactionListener listener){
        BaseTransaction iOTransaction =new DeviceDiscoveryNewTransaction(context,scanDiscoveryListener,syncAutoenabled,wifiScanEntityList,classicBlueList,bleAdvList,ssdpScanList);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    public void discoveryDeviceIgnore(Context context, List<DiscoveryBoWrapper> list, ScanDiscoveryListener scanDiscoveryListener, TransactionListener listener) {
        BaseTransaction iOTransaction = new DeviceDiscoveryIgnoreTransaction(context, list, scanDiscoveryListener);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    public void getSdkFeatherInfo(Context context,List<String> deviceNameList, ScanDiscoveryListener scanDiscoveryListener, TransactionListener listener){
        BaseTransaction iOTransaction=new SdkFeatherInfoTransaction(context,deviceNameList,scanDiscoveryListener);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    public void quickAppConfig(Context context, ScanDiscoveryListener scanDiscoveryListener, TransactionListener listener) {
        BaseTransaction iOTransaction = new QuickAppConfigTransaction(context, scanDiscoveryListener);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    /**
     * The only request method here without a ScanDiscoveryListener; its transaction class comes
     * from the local subpackage.
     */
    public void quickAppConfigLocal(Context context, TransactionListener listener) {
        BaseTransaction iOTransaction = new QuickAppConfigLocalTransaction(context);
        iOTransaction.setListener(listener);
        startIOTransaction(iOTransaction);
    }

    /**
     * Public, so callers can also submit transactions they built themselves; every request method
     * above ends here.
     */
    public void startIOTransaction(BaseTransaction iOTransaction){
        TransactionManager.getInstance().startTransaction(iOTransaction, TransactionManager.getScheduler().io());
    }


}
