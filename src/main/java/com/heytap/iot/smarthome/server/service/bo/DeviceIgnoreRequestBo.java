/*
 * Identifies one device by MAC, manufacturer code, SSDP device id and type, and uses ignoreType to
 * say which kind of prompt is ignored.
 */
package com.heytap.iot.smarthome.server.service.bo;

/**
 * 设备设置不再提示实体
 */
public class DeviceIgnoreRequestBo {

    /**
     * These are the two ignore type values defined here. ignoreType defaults to 0, so an object
     * that is never given a type reads as IGNORE_TYPE_DIALOG.
     */
    public static final int IGNORE_TYPE_DIALOG = 0;
    public static final int IGNORE_TYPE_ADD_MAIN = 1;
    /**
     * The setter accepts any int, not only the two constants above.
     */
    private int ignoreType;
    private String mac;
    /**
     * 厂商编码
     */
    private String manufactureCode;
    private String ssdpDeviceId;
    /**
     * 类型
     */
    private int type;

    public int getIgnoreType() {
        return ignoreType;
    }

    public String getMac() {
        return mac;
    }

    public String getManufactureCode() {
        return manufactureCode;
    }

    public String getSsdpDeviceId() {
        return ssdpDeviceId;
    }

    public int getType() {
        return type;
    }

    public void setIgnoreType(int ignoreType) {
        this.ignoreType = ignoreType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufactureCode(String manufactureCode) {
        this.manufactureCode = manufactureCode;
    }

    public void setSsdpDeviceId(String ssdpDeviceId) {
        this.ssdpDeviceId = ssdpDeviceId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
