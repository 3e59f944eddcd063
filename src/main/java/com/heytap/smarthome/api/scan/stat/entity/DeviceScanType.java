/*
 * Holds a device's scan method as a string. The field is public, so it can be set directly or
 * through the accessors.
 */
package com.heytap.smarthome.api.scan.stat.entity;

/**
 * @Description 设备的扫描方式
 */
public class DeviceScanType {

    public String scanType;

    /**
     * Get 设备的扫描方式
     */
    public String getScanType() {
        return scanType;
    }

    /**
     * Set 设备的扫描方式
     */
    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

}
