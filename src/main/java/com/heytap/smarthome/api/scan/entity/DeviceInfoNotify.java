/*
 * Plain holder for the attributes of a found device, with public fields and matching accessors
 * that read and write the same values.
 */
package com.heytap.smarthome.api.scan.entity;

public class DeviceInfoNotify {
    /**
     * These string fields start empty rather than null, so they stay non-null unless a setter is
     * passed null.
     */
    public String cagegory = "";
    public String findDeviceNetworkType = "";
    public String manufaCode = "";
    public String pid = "";
    public String type = "";
    /**
     * False until setVendorIE is called.
     */
    public boolean isVendorIE;

    public DeviceInfoNotify() {
    }

    public String getCagegory() {
        return this.cagegory;
    }

    public String getFindDeviceNetworkType() {
        return this.findDeviceNetworkType;
    }

    public String getManufaCode() {
        return this.manufaCode;
    }

    public String getPid() {
        return this.pid;
    }

    public String getType() {
        return this.type;
    }

    public boolean isVendorIE() {
        return this.isVendorIE;
    }

    public void setCagegory(String cagegory) {
        this.cagegory = cagegory;
    }

    public void setFindDeviceNetworkType(String findDeviceNetworkType) {
        this.findDeviceNetworkType = findDeviceNetworkType;
    }

    public void setManufaCode(String manufaCode) {
        this.manufaCode = manufaCode;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVendorIE(boolean isVendorIE) {
        this.isVendorIE = isVendorIE;
    }
}
