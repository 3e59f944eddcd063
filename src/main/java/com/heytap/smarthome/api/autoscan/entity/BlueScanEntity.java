/*
 * Pairs a scanned Bluetooth device with the quick app mapped to the rule it matched, plus a
 * jumpWifiPage flag and an access type. It is a plain mutable holder filled through setters. Java
 * serialization succeeds only if the set BlueEntity and QuickAppInfo can be serialized as well,
 * and both types are Serializable.
 */
package com.heytap.smarthome.api.autoscan.entity;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import java.io.Serializable;

/**
 * A Bluetooth device that matched a Bluetooth rule, with the quick app that configures it.
 */
public class BlueScanEntity implements Serializable {
    private BlueEntity blueEntity;
    private NetworkConfigurationResponse.QuickAppInfo quickAppInfo;
    private boolean jumpWifiPage;
    /**
     * A plain int code with no values defined in this class; it stays 0 until set.
     */
    private int deviceAccessType;

    public BlueEntity getBlueEntity() {
        return blueEntity;
    }

    public void setBlueEntity(BlueEntity blueEntity) {
        this.blueEntity = blueEntity;
    }

    public NetworkConfigurationResponse.QuickAppInfo getQuickAppInfo() {
        return quickAppInfo;
    }

    public void setQuickAppInfo(NetworkConfigurationResponse.QuickAppInfo quickAppInfo) {
        this.quickAppInfo = quickAppInfo;
    }

    public boolean isJumpWifiPage() {
        return jumpWifiPage;
    }

    public void setJumpWifiPage(boolean jumpWifiPage) {
        this.jumpWifiPage = jumpWifiPage;
    }

    public int getDeviceAccessType() {
        return deviceAccessType;
    }

    public void setDeviceAccessType(int deviceAccessType) {
        this.deviceAccessType = deviceAccessType;
    }
}
