/*
 * Holds a set of scan counters, version numbers and long values as a response, on top of whatever
 * AbstractResponse already carries. Every field is a primitive, so an unset field reads as 0
 * rather than null, and each getter returns exactly what its setter last stored.
 */
package com.heytap.iot.smarthome.server.service.bo;

public class BreenoTimeResponse extends AbstractResponse{

    private int appVersion;
    /**
     * Stored as a long, like firstScanTime, interval, intervalSet and scanTime. No setter checks
     * range or order, so a zero or negative value is kept as given.
     */
    private long duration;
    private long firstScanTime;
    private long interval;
    private long intervalSet;
    private int protocolVersion;
    /**
     * This is an int, so it cannot hold a count above Integer.MAX_VALUE. The setter keeps whatever
     * value the caller passes.
     */
    private int scanCount;
    private long scanTime;

    public int getAppVersion() {
        return appVersion;
    }

    public long getDuration() {
        return duration;
    }

    public long getFirstScanTime() {
        return firstScanTime;
    }

    public long getInterval() {
        return interval;
    }

    public long getIntervalSet() {
        return intervalSet;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public int getScanCount() {
        return scanCount;
    }

    public long getScanTime() {
        return scanTime;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFirstScanTime(long firstScanTime) {
        this.firstScanTime = firstScanTime;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setIntervalSet(long intervalSet) {
        this.intervalSet = intervalSet;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }
}
