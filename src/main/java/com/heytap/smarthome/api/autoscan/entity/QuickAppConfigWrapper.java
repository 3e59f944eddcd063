/*
 * Holds the decoded configuration in four maps, one each for QR code, Wi-Fi AP, Bluetooth and LAN
 * rules. Lookups depend on the rule classes' equals and hashCode, which compare every field, so a
 * rule decoded again from the same text finds the same entry. The setters keep the maps they are
 * given, and each field stays null until its setter runs.
 */
package com.heytap.smarthome.api.autoscan.entity;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import java.util.Map;

/**
 * The four rule maps of the network configuration, each rule mapped to its quick app.
 */
public class QuickAppConfigWrapper {
    private Map<NetworkConfigurationResponse.QRCodeRule, NetworkConfigurationResponse.QuickAppInfo> qrCodeRuleMap;
    /**
     * Keyed by NetworkRule, the Wi-Fi SSID rule type, so the AP map and the network rule are the
     * same thing.
     */
    private Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apRuleMap;
    /**
     * BlueToothRule keys compare their name lists in order, so a rule that lists the same names in
     * another order misses this entry.
     */
    private Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> blueRuleMap;
    private Map<NetworkConfigurationResponse.LocalAreaNetworkRule, NetworkConfigurationResponse.QuickAppInfo> localRuleMap;

    public Map<NetworkConfigurationResponse.QRCodeRule, NetworkConfigurationResponse.QuickAppInfo> getQrCodeRuleMap() {
        return qrCodeRuleMap;
    }

    public void setQrCodeRuleMap(Map<NetworkConfigurationResponse.QRCodeRule, NetworkConfigurationResponse.QuickAppInfo> qrCodeRuleMap) {
        this.qrCodeRuleMap = qrCodeRuleMap;
    }

    public Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> getApRuleMap() {
        return apRuleMap;
    }

    public void setApRuleMap(Map<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> apRuleMap) {
        this.apRuleMap = apRuleMap;
    }

    public Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> getBlueRuleMap() {
        return blueRuleMap;
    }

    public void setBlueRuleMap(Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> blueRuleMap) {
        this.blueRuleMap = blueRuleMap;
    }

    public Map<NetworkConfigurationResponse.LocalAreaNetworkRule, NetworkConfigurationResponse.QuickAppInfo> getLocalRuleMap() {
        return localRuleMap;
    }

    public void setLocalRuleMap(Map<NetworkConfigurationResponse.LocalAreaNetworkRule, NetworkConfigurationResponse.QuickAppInfo> localRuleMap) {
        this.localRuleMap = localRuleMap;
    }
}
