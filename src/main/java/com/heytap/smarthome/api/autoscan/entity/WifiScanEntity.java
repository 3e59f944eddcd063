/*
 * Pairs a Wi-Fi AP entry with the quick app for the network rule it matched, plus a jumpWifiPage
 * flag and an int access type. QuickAppInfo is Serializable, and the WifiEntity that is set must
 * be serializable as well for the holder to serialize.
 */
package com.heytap.smarthome.api.autoscan.entity;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import java.io.Serializable;

/**
 * A Wi-Fi AP that matched a network rule (or a direct-connect AP), with the quick app that configures it.
 */
public class WifiScanEntity implements Serializable {
    private WifiEntity wifiEntity;
    private NetworkConfigurationResponse.QuickAppInfo quickAppInfo;
    private boolean jumpWifiPage;
    /**
     * Stays 0 until set; its codes are not defined in this class.
     */
    private int deviceAccessType;

    public WifiEntity getWifiEntity() {
        return wifiEntity;
    }

    public void setWifiEntity(WifiEntity wifiEntity) {
        this.wifiEntity = wifiEntity;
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
