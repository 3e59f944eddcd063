/*
 * Carries one scan table row in memory: a device key with separate timestamps for LAN/SoftAP and
 * BLE sightings. When DbScanDeviceUtil reads rows back, a row with either stamp left at 0 is
 * always kept.
 */
package com.heytap.smarthome.api.scan.db.entity;

public class ScanDeviceItem {

    //设备key
    private String deviceKey;

    //LAN/SOFT_AP广播时间戳
    private long timeStamp = 0L;

    //BLE广播时间戳
    private long timeStamp2 = 0L;

    public String getDeviceKey() {
        return deviceKey;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getTimeStamp2() {
        return timeStamp2;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeStamp2(long timeStamp2) {
        this.timeStamp2 = timeStamp2;
    }
}
