/*
 * Runs a Skyworth device discovery as an IO transaction and reports each newly seen device id to
 * the listener as a one-entry SSDPResult with code 200. discoveryDevice builds the transaction,
 * attaches the listener and hands it to SchedulerUtil. onTask registers a callback on the
 * presenter, clears the shared terminate flag, records the start time and only then calls a().
 * Replies are filtered by elapsed time, termination and the running list in mSSDPResult, which is
 * kept for de-duplication only. onTask returns null, so results reach the listener only through
 * notifySuccess.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.content.Context;

import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPResult;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;
import com.skyworth.sdk.entity.SkyworthResponse;

import e.n.a.a;
import e.n.a.d_2;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyworthTranscation extends BaseTransaction<SSDPResult> {
    private static final String TAG = "SkyworthSendcastTranscation";
    /**
     * Grows with every device reported during this transaction and is checked against each later
     * reply to drop repeated device ids.
     */
    private volatile SSDPResult mSSDPResult = new SSDPResult();
    /**
     * Static, so one setTerminate call reaches every running instance; onTask resets it to false,
     * which drops any request made before the scan starts.
     */
    private static AtomicBoolean mTerminate = new AtomicBoolean(false);
    private d_2 mSkyworthLocalScanPresenter;
    private long mStartTime;
    private long mScanTime;

    public SkyworthTranscation(Context context, long networkTime) {
        super();
        mSkyworthLocalScanPresenter = new d_2(context, networkTime);
        // The same networkTime sets both the presenter and the scan window checked in onScan, in
        // milliseconds as compared with currentTimeMillis.
        mScanTime = networkTime;
    }

    public static void discoveryDevice(Context context, long networkTime, TransactionListener listener) {
        BaseTransaction<SSDPResult> transaction = new SkyworthTranscation(context, networkTime);
        transaction.setListener(listener);
        SchedulerUtil.startIOTransaction(transaction);
    }

    public static void setTerminate() {
        mTerminate.set(true);
    }

    @Override
    public SSDPResult onTask() {
        mSkyworthLocalScanPresenter.b(new a() {

            @Override
            public boolean isTerminate() {
                return mTerminate.get();
            }

            @Override
            public synchronized void onScan(SkyworthResponse item) {
                // With mScanTime 10000, a reply 10001 ms after mStartTime takes this branch and
                // nothing more is added.
                if (System.currentTimeMillis() - mStartTime > mScanTime) {
                    LogUtil.d(TAG, "result beyond time");
                    mSkyworthLocalScanPresenter.c(true);
                } else if (mTerminate.get()) {
                    LogUtil.d(TAG, "interrupt");
                    mSkyworthLocalScanPresenter.c(true);
                } else if (item != null && item.getReply() != null) {
                    boolean isExist = false;
                    // The loop does not stop at the first match; it only sets isExist when a
                    // stored uuid equals the reply's device id.
                    for (SSDPEntity ssdpEntity : mSSDPResult.getList()) {
                        if (ssdpEntity.getUuid().equals(item.getReply().getDevice_id())) {
                            isExist = true;
                        }
                    }
                    SSDPResult candidateSsdpResult = new SSDPResult();
                    CopyOnWriteArrayList<SSDPEntity> list = new CopyOnWriteArrayList<>();
                    if (!isExist) {
                        SSDPEntity ssdpEntity = new SSDPEntity();
                        // The ip field receives the reply's MAC address, not an IP.
                        ssdpEntity.setIp(item.getReply().getMac_address());
                        ssdpEntity.setUuid(item.getReply().getDevice_id());
                        ssdpEntity.setName(item.getReply().getProduct_model());
                        // Brand id 1 gives "skyworth"; any other id leaves the manufacturer empty.
                        ssdpEntity.setManufacture(item.getReply().getProduct_brand_id() == 1? "skyworth" : "");
                        ssdpEntity.setCategory(item.getReply().getProduct_type_id() + "");
                        mSSDPResult.getList().add(ssdpEntity);
                        list.add(ssdpEntity);
                        candidateSsdpResult.setList(list);
                        // The listener receives only the new entity, never the accumulated list.
                        notifySuccess(candidateSsdpResult, 200);
                    }
                }
            }
        });
        mTerminate.set(false);
        mSkyworthLocalScanPresenter.c(false);
        mStartTime = System.currentTimeMillis();
        mSkyworthLocalScanPresenter.a();
        return null;
    }

}
