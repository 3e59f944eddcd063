package com.heytap.smarthome.api.autoscan.entity;

/**
 * What a device in setup reported in its vendor IE: a final result or a progress status.
 */
public class VendorIEStatus {
    /**
     * With STATUS_RESULT, result holds the outcome. With STATUS_STATUS, the device reported
     * progress only.
     */
    public static final int STATUS_RESULT = 1;
    public static final int STATUS_STATUS = 2;

    private int status;
    private int result;
    private long timeStamp;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
