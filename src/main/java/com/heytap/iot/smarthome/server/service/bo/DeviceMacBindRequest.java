/*
 * Carries the data needed to bind a device by MAC: the device id, MAC, manufacturer code,
 * category, series and type. toString prints all six fields.
 */
package com.heytap.iot.smarthome.server.service.bo;

/**
 * mac绑定设备请求
 */
public class DeviceMacBindRequest {

    /**
     * 子设备二级分类名
     */
    private String category;
    /**
     * 设备Id
     */
    private String deviceId;
    /**
     * 子设备MAC
     */
    private String mac;
    /**
     * 厂商编码
     */
    private String manufactureCode;

    /**
     * Like every string field here, it is stored as given, with no trimming or validation, and
     * stays null until set.
     */
    private String series;
    /**
     * 类型
     */
    private int type;

    public String getCategory() {
        return category;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public String getManufactureCode() {
        return manufactureCode;
    }

    public String getSeries() {
        return series;
    }

    public int getType() {
        return type;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Kept exactly as passed, with no format or case normalisation. Two requests for one device
     * that differ only in MAC letter case therefore hold different strings.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufactureCode(String manufactureCode) {
        this.manufactureCode = manufactureCode;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Every string field is quoted, so a null prints as 'null', e.g. mac='null'. type is an
        // int, so it prints bare and reads 0 when unset.
        return "DeviceMacBindRequest{" +
                "type=" + type +
                ", manufactureCode='" + manufactureCode + '\'' +
                ", category='" + category + '\'' +
                ", series='" + series + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", mac='" + mac + '\'' +
                '}';
    }
}
