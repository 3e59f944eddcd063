/*
 * Polls IPPControlManager, after loading its native library, for a set time and maps each listed
 * device to an SSDPEntity, so callers get the same result type as the SSDP scan. discoveryDevice
 * queues onTask on an IO thread. onTask holds a Wi-Fi multicast lock while polling and reports
 * each batch of newly seen devices through notifySuccess. It ends with one more notifySuccess
 * carrying all devices found. The static terminate flag is shared by every instance.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.changhong.ipp2.device.manager.IPPControlManager;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPResult;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.alljoyn.bus.samples.simpleservice.LocalDeviceInfo;

public class ChangHongDiscoveryTransaction extends BaseTransaction {

    public static final String TAG = SchedulerUtil.TAG + ChangHongDiscoveryTransaction.class.getSimpleName();

    private Context mContext;
    private WifiManager.MulticastLock mMulticastLock;

    private long mScanTime;
    private long mScanInterval = 2000;

    /**
     * Fixed values stamped on every entity, since the manager's device info supplies only the
     * serial number used as uuid.
     */
    private String mCustomManufactureCode = "changhong";
    private String mCustomCategory = "CH_SMART_TV";
    private String mName = "65Q5R";

    /**
     * Static and reset to false at the start of onTask, so a setTerminate call made before a scan
     * starts is discarded.
     */
    private static AtomicBoolean mTerminate = new AtomicBoolean(false);

    public ChangHongDiscoveryTransaction(Context context, long scanTime) {
        mContext = context;
        mScanTime = scanTime;
    }

    public static void discoveryDevice(Context context, long scanTime, TransactionListener listener) {
        BaseTransaction t = new ChangHongDiscoveryTransaction(context, scanTime);
        t.setListener(listener);
        SchedulerUtil.startIOTransaction(t);
    }

    /**
     * Catches Throwable because a missing or unloadable library surfaces as an Error such as
     * UnsatisfiedLinkError, not an Exception.
     */
    private static boolean checkLoadSoLib() {
        try {
            System.loadLibrary("ippin");
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "checkLoadSoLib failed");
            return false;
        }
        return true;
    }

    private void acquireMultiLock() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = wifi.createMulticastLock("multicastLock");
        mMulticastLock.setReferenceCounted(true);
        mMulticastLock.acquire();
    }

    private void releaseMultiLock() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
        }
    }

    /**
     * 结束局域网中设备的自动发现处理
     */
    public static void setTerminate() {
        mTerminate.set(true);
    }

    @Override
    public SSDPResult onTask() {
        SSDPResult ssdpResult = new SSDPResult();

        // Without the native library the scan is skipped and an empty result is reported as a
        // success.
        if (!checkLoadSoLib()) {
            notifySuccess(ssdpResult, 200);
            return ssdpResult;
        }

        acquireMultiLock();

        try {
            long startTime = System.currentTimeMillis();
            mTerminate.set(false);
            IPPControlManager manager = IPPControlManager.getInstance(mContext);
            while (true) {
                Thread.sleep(1000);
                long duration = System.currentTimeMillis() - startTime;
                // Checked only after the 1 s sleep, and each poll is followed by a further
                // mScanInterval sleep, so checks fall about 3 s apart and the loop can run up to
                // one pass past mScanTime; with mScanTime 5000 the checks come near 1 s, 4 s and 7
                // s, and the third ends it.
                if (duration > mScanTime) {
                    LogUtil.d(TAG, "result beyond time");
                    break;
                }
                if (mTerminate.get()) {
                    LogUtil.d(TAG, "interrupt");
                    break;
                }
                List<LocalDeviceInfo> deviceInfoList = manager.getAllDeviceList();
                if (deviceInfoList == null || deviceInfoList.size() < 1) {
                    if (LogUtil.detailDebug) {
                        LogUtil.d(TAG, "list is empty");
                    }
                    Thread.sleep(mScanInterval);
                    continue;
                }
                SSDPResult candidateSsdpResult = new SSDPResult();
                CopyOnWriteArrayList<SSDPEntity> tempSSDPEntityList = new CopyOnWriteArrayList<>();

                for (LocalDeviceInfo deviceInfo : deviceInfoList) {
                    SSDPEntity ssdpEntity = new SSDPEntity();
                    ssdpEntity.setManufacture(mCustomManufactureCode);
                    ssdpEntity.setUuid(deviceInfo.getSN());
                    ssdpEntity.setCategory(mCustomCategory);
                    ssdpEntity.setName(mName);
                    ssdpEntity.setIp("");
                    LogUtil.i(TAG, "entity=" + ssdpEntity.getCategory() + "-" + ssdpEntity.getName() + "-" + ssdpEntity.getIp());

                    boolean contains = false;
                    // A device counts as known only when all four fields match an earlier entry;
                    // since three of them are fixed, this is in effect a check on the serial
                    // number.
                    for (SSDPEntity entity : ssdpResult.getList()) {
                        if (entity.getManufacture().equals(ssdpEntity.getManufacture()) &&
                                entity.getCategory().equals(ssdpEntity.getCategory()) &&
                                entity.getName().equals(ssdpEntity.getName()) &&
                                entity.getUuid().equals(ssdpEntity.getUuid())) {
                            contains = true;
                        }
                    }
                    if (!contains) {
                        ssdpResult.getList().add(ssdpEntity);
                        tempSSDPEntityList.add(ssdpEntity);
                    }
                }
                // Only devices new to this run are reported here, as a fresh list, so the listener
                // sees each device once before the final full list.
                if (tempSSDPEntityList.size() > 0) {
                    candidateSsdpResult.setList(tempSSDPEntityList);
                    notifySuccess(candidateSsdpResult, 200);
                }
                Thread.sleep(mScanInterval);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            releaseMultiLock();
        }
        for (SSDPEntity e : ssdpResult.getList()) {
            LogUtil.d(TAG, "result:" + e.getManufacture() + "-" + e.getCategory() + "-" + e.getName() + "-" + e.getIp());
        }
        notifySuccess(ssdpResult, 200);
        return ssdpResult;
    }

}
