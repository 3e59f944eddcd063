/*
 * Runs an SSDP discovery for a set time on an IO thread and reports each newly found device as it
 * arrives. discoverySSDP queues onTask. onTask holds a Wi-Fi multicast lock and an SSDPSocket,
 * sends an M-SEARCH, reads replies until a receive times out, then sends once more. Each reply
 * goes through parseResponseHeader. New devices go to the listener one at a time through
 * notifySuccess, setup failures go to notifyFailed, and the full list is the return value.
 */
package com.heytap.smarthome.api.autoscan.thread;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPResult;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPSearchMsg;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPSocket;
import com.heytap.smarthome.api.autoscan.util.LogUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;

import java.net.DatagramPacket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于线程池的事务类，设备扫描的任务执行线程
 * <p>
 */
public class SSDPTransaction extends BaseTransaction {

    public static final String TAG = SchedulerUtil.TAG + SSDPTransaction.class.getSimpleName();

    private Context mContext;
    private WifiManager.MulticastLock mMulticastLock;
    private long mScanTime; // 扫描时间 单位ms
    /**
     * Static, so setTerminate stops any running scan; onTask resets it to false when it starts, so
     * an earlier call has no effect on a later scan.
     */
    private static AtomicBoolean mTerminate = new AtomicBoolean(false);  // 退出自动发现处理线程标识

    public SSDPTransaction(Context context, long scanTime) {
        mContext = context;
        mScanTime = scanTime;
    }

    public static void discoverySSDP(Context context, long scanTime, TransactionListener listener) {
        BaseTransaction t = new SSDPTransaction(context, scanTime);
        t.setListener(listener);
        SchedulerUtil.startIOTransaction(t);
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

    /**
     * 解析Response报文头部
     *
     * @param response
     * @param ip
     * @return 解析成功，返回SSDPEntity
     */
    public SSDPEntity parseResponseHeader(String response, String ip) {
        // IOT: uuid:xxx::type:xxx::manufacture:xxx::name:xxx\r\n
        if (!response.contains("HTTP/1.1 200 OK") || !response.contains("ST: iot:rootdevice")) {
            return null;
        }
        // Only the first line that starts with "IOT: " and has text after the prefix is used; its
        // value is split on "::" into key:value segments, reusing the strings array.
        boolean success = false;
        String[] strings = response.split("\r\n");
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].startsWith("IOT: ") && strings[i].length() > 5) {
                String value = strings[i].substring(5);
                if (!TextUtils.isEmpty(value)) {
                    strings = value.split("::");
                    success = true;
                    break;
                }
            }
        }
        if (!success) {
            return null;
        }
        SSDPEntity ssdpEntity = new SSDPEntity();
        ssdpEntity.setIp(ip);
        // Each segment is matched by prefix, with type: stored as category; segments with an empty
        // value or an unknown key are skipped and leave that field unset. For example
        // "uuid:u1::type:lamp::name:L1" gives uuid u1, category lamp, name L1 and no manufacture.
        for (int j = 0; j < strings.length; j++) {
            if (strings[j].startsWith("uuid:") && strings[j].length() > 5) {
                ssdpEntity.setUuid(strings[j].substring(5));
            } else if (strings[j].startsWith("type:") && strings[j].length() > 5) {
                ssdpEntity.setCategory(strings[j].substring(5));
            } else if (strings[j].startsWith("name:") && strings[j].length() > 5) {
                ssdpEntity.setName(strings[j].substring(5));
            } else if (strings[j].startsWith("manufacture:") && strings[j].length() > 12) {
                ssdpEntity.setManufacture(strings[j].substring(12));
            }
        }
        return ssdpEntity;
    }

    @Override
    public SSDPResult onTask() {
        SSDPResult ssdpResult = new SSDPResult();
        acquireMultiLock();
        // Default message with MX 1 and ST iot:rootdevice, the same ST that parseResponseHeader
        // requires in replies.
        SSDPSearchMsg ssdp = new SSDPSearchMsg();
        SSDPSocket socket = null;
        try {
            long start = System.currentTimeMillis();
            mTerminate.set(false);
            // Creating the socket binds port 1900 and joins the multicast group; if that throws,
            // the outer catch calls notifyFailed and no M-SEARCH is sent.
            socket = new SSDPSocket();
            LogUtil.d(TAG, "ssdp discovery");
            boolean interrupt = false;
            // At most two rounds: each receive waits up to 2 s and a timeout ends the inner loop,
            // so a second M-SEARCH goes out after the first 2 s of silence; reaching mScanTime or
            // a terminate request stops both rounds.
            for (int i = 0; i < 2 && !interrupt; i++) {
                socket.send(ssdp.toString());
                if (LogUtil.detailDebug) {
                    LogUtil.d(TAG, "sendMSearchMessage：" + ssdp.toString());
                }
                while (true) {  // 开启死循环
                    // 超过扫描时间则结束扫描
                    long duration = System.currentTimeMillis() - start;
                    // Checked only between packets, so a wait in receive can push the end up to 2
                    // s past mScanTime.
                    if (duration > mScanTime) {
                        LogUtil.d(TAG, "ssdp result beyond time");
                        interrupt = true;
                        break;
                    }

                    if (mTerminate.get()) {
                        LogUtil.d(TAG, "ssdp interrupt");
                        interrupt = true;
                        break;
                    }
                    try {
                        DatagramPacket dp = socket.receive(); // 阻塞接收 2s一次
                        if (dp != null) {
                            // The receive buffer is a fresh 1024-byte array, so bytes past the
                            // packet's length stay zero and trim strips them; a longer reply is
                            // cut at 1024 bytes.
                            String response = new String(dp.getData()).trim();
                            String ip = dp.getAddress().toString().trim();
                            // InetAddress.toString puts the host name, often empty, before a
                            // slash; the leading slash is removed to leave the bare address.
                            if (ip.startsWith("/")) {
                                ip = ip.substring(1);
                            }
                            if (LogUtil.detailDebug) {
                                LogUtil.d(TAG, "ssdp receive：\n" + response + "\n ip：" + ip);
                            }

                            // After trimming, a packet holding only spaces or control characters
                            // comes out empty and is skipped without parsing.
                            if (TextUtils.isEmpty(response)) {
                                LogUtil.i(TAG, "ssdp exit receive timeout");
                                continue; // 接收信息超时
                            }

                            // 解析响应报文
                            SSDPEntity ssdpEntity = parseResponseHeader(response, ip);
                            // 解析成功，返回设备信息
                            if (ssdpEntity != null) {
                                LogUtil.i(TAG, "ssdp receive entity=" + ssdpEntity.getCategory() + "-" + ssdpEntity.getName() + "-" + ssdpEntity.getIp());
                                boolean contains = false;
                                // Duplicates are judged by manufacture, category and name, not
                                // uuid or IP, so two identical models count as one; a missing
                                // field equals only another missing one.
                                for (SSDPEntity entity : ssdpResult.getList()) {
                                    if (TextUtils.equals(entity.getManufacture(), ssdpEntity.getManufacture()) &&
                                            TextUtils.equals(entity.getCategory(), ssdpEntity.getCategory()) &&
                                            TextUtils.equals(entity.getName(), ssdpEntity.getName())) {
                                        contains = true;
                                    }
                                }
                                // Each new device is sent to the listener on its own, as a
                                // one-element list, as soon as it is parsed.
                                SSDPResult candidateSsdpResult = new SSDPResult();
                                CopyOnWriteArrayList<SSDPEntity> tempSSDPEntityList = new CopyOnWriteArrayList<>();
                                if (!contains) {
                                    ssdpResult.getList().add(ssdpEntity);
                                    tempSSDPEntityList.add(ssdpEntity);
                                }
                                if (tempSSDPEntityList.size() > 0) {
                                    candidateSsdpResult.setList(tempSSDPEntityList);
                                    notifySuccess(candidateSsdpResult, 200);
                                }
                            }
                        } else {
                            LogUtil.i(TAG, "ssdp dp null exit");
                            break;
                        }
                    } catch (Exception e) {
                        if (LogUtil.detailDebug) {
                            LogUtil.i(TAG, "ssdp receive exit");
                        }
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Reported with code 0; the list gathered before the error is still returned below.
            notifyFailed(0, e);
        } finally {
            // Socket and lock are freed on every path, including failure.
            if (socket != null) {
                socket.close();
            }
            releaseMultiLock();
        }
        for (SSDPEntity e : ssdpResult.getList()) {
            LogUtil.d(TAG, "result:" + e.getManufacture() + "-" + e.getCategory() + "-" + e.getName() + "-" + e.getIp());
        }
        // Unlike the per-device callbacks, the complete list is not sent through notifySuccess
        // here; it is only returned.
        return ssdpResult;
    }
}
