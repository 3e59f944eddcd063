/*
 * Describes one sub-device the user was prompted about, as the client reports it inside a
 * DeviceDiscoveryRequest. It holds the detection type, manufacturer code, name, MAC, category,
 * series, SSDP device id, access type and extra attached text. Because it is Serializable, it can
 * be written together with a serializable list that holds it. toString prints the identity fields
 * but not attach or deviceAccessType.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.io.Serializable;

/**
 * 用户收到提示的子设备
 */
public class DeviceRequestBo implements Serializable {

    /**
     * These are the type constants 1, 2 and 8. setType accepts any int, so type is not limited to
     * them, and an unset type reads 0, which matches none of them.
     */
    public static final int TYPE_AP = 1;
    public static final int TYPE_BLUE = 2;
    public static final int TYPE_SSDP = 8;
    /**
     * 附加信息
     */
    private String attach;
    /**
     * 类型名称
     */
    private String category;
    /**
     * A primitive int that reads 0 when unset; toString does not print it.
     */
    private int deviceAccessType;
    /**
     * MAC地址
     */
    private String mac;
    /**
     * 厂商码
     */
    private String manufactureCode;
    /**
     * 名称
     */
    private String name;
    /**
     * 型号
     */
    private String series;
    /**
     * Nothing here ties this field to TYPE_SSDP. It can be set or left null whatever the type is.
     */
    private String ssdpDeviceId;
    /**
     * 探测类型 WIFI BLUE
     */
    private int type;

    public String getAttach() {
        return attach;
    }

    public String getCategory() {
        return category;
    }

    public int getDeviceAccessType() {
        return deviceAccessType;
    }

    public String getMac() {
        return mac;
    }

    public String getManufactureCode() {
        return manufactureCode;
    }

    public String getName() {
        return name;
    }

    public String getSeries() {
        return series;
    }

    public String getSsdpDeviceId() {
        return ssdpDeviceId;
    }

    public int getType() {
        return type;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceAccessType(int deviceAccessType) {
        this.deviceAccessType = deviceAccessType;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setManufactureCode(String manufactureCode) {
        this.manufactureCode = manufactureCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSsdpDeviceId(String ssdpDeviceId) {
        this.ssdpDeviceId = ssdpDeviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // type is an int but is printed inside quotes, e.g. type='2' for TYPE_BLUE. A null string
        // field prints as 'null'.
        return "DeviceRequestBo{" +
                "type='" + type + '\'' +
                ", manufactureCode='" + manufactureCode + '\'' +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", category='" + category + '\'' +
                ", series='" + series + '\'' +
                ", ssdpDeviceId='" + ssdpDeviceId + '\'' +
                '}';
    }
}
