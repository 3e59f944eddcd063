/*
 * Holds one jump target for a discovered device: a device id and name, a control path, a package
 * name, a page type, and an optional jump type and position. It can be serialized as an element of
 * DeviceDiscoveryBo's jump list.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.io.Serializable;

public class DeviceJumpResult implements Serializable {

    private String controlPath;
    private String deviceId;
    private String deviceName;
    /**
     * jumpType and position are Integer, so they can be null, while pageType is a primitive that
     * reads 0 when unset. Unboxing a null jumpType or position into an int throws
     * NullPointerException.
     */
    private Integer jumpType;
    private String packageName;
    private int pageType;
    private Integer position;

    public String getControlPath() {
        return controlPath;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getJumpType() {
        return jumpType;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPageType() {
        return pageType;
    }

    public Integer getPosition() {
        return position;
    }

    public void setControlPath(String controlPath) {
        this.controlPath = controlPath;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setJumpType(Integer jumpType) {
        this.jumpType = jumpType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints only position, jumpType, pageType (under the lowercase label pagetype) and
        // packageName. deviceId, deviceName and controlPath are omitted. A null Integer or
        // packageName prints as null without quotes.
        return "DeviceJumpResult{" +
                "position=" + position +
                ", jumpType=" + jumpType +
                ", pagetype=" + pageType +
                ", packageName=" + packageName +
                '}';
    }
}
