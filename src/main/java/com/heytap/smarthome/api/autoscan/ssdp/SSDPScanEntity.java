/*
 * Carries one device found by SSDP together with the app package, quick-app info and manufacturer
 * code used to handle it; it is a plain serializable holder with getters and setters and no logic
 * of its own.
 */
package com.heytap.smarthome.api.autoscan.ssdp;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;

import java.io.Serializable;

/**
 * SSDP扫描到的设备信息
 *
 */
public class SSDPScanEntity implements Serializable {

    /**
     * Parsed reply fields of the device, such as uuid, category, name, manufacture and IP, as
     * filled in by the SSDP scan.
     */
    private SSDPEntity entity;
    private String pkgName; // 处理该设备的应用包名

    private NetworkConfigurationResponse.QuickAppInfo quickAppInfo;
    private String platManufactureCode; // 协议：厂商

    public SSDPEntity getEntity() {
        return entity;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPlatManufactureCode() {
        return platManufactureCode;
    }

    public NetworkConfigurationResponse.QuickAppInfo getQuickAppInfo() {
        return quickAppInfo;
    }

    public void setEntity(SSDPEntity entity) {
        this.entity = entity;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPlatManufactureCode(String platManufactureCode) {
        this.platManufactureCode = platManufactureCode;
    }

    public void setQuickAppInfo(NetworkConfigurationResponse.QuickAppInfo quickAppInfo) {
        this.quickAppInfo = quickAppInfo;
    }

    @Override
    public String toString() {
        // Only pkgName and platManufactureCode appear; entity and quickAppInfo are left out.
        return "SSDPScanEntity [pkgName=" + pkgName + ", platManufactureCode=" + platManufactureCode + "]";
    }
}
