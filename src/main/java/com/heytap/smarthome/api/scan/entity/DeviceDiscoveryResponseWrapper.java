/*
 * Carries one server DeviceDiscoveryResponse together with local Bluetooth, SSDP and Wi-Fi scan
 * results as one Serializable object. The lists start empty, so the getters return a usable list
 * without null checks. The getters hand out the live lists, so callers can add to them in place
 * and the changes show up in this object.
 */
package com.heytap.smarthome.api.scan.entity;

import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryResponse;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceDiscoveryResponseWrapper implements Serializable {
    private List<BlueScanEntity> blueList1 = new ArrayList();
    private List<BlueScanEntity> blueList2 = new ArrayList();
    private DeviceDiscoveryResponse response;
    private List<SSDPScanEntity> ssdpList = new ArrayList();
    private List<WifiScanEntity> wifiList = new ArrayList();

    public List<BlueScanEntity> getBlueList1() {
        return this.blueList1;
    }

    public List<BlueScanEntity> getBlueList2() {
        return this.blueList2;
    }

    public DeviceDiscoveryResponse getResponse() {
        return this.response;
    }

    public List<SSDPScanEntity> getSsdpList() {
        return this.ssdpList;
    }

    public List<WifiScanEntity> getWifiList() {
        return this.wifiList;
    }

    /**
     * Each setter replaces the whole list reference and accepts null, after which the matching
     * getter returns null instead of an empty list.
     */
    public void setBlueList1(List<BlueScanEntity> list) {
        this.blueList1 = list;
    }

    public void setBlueList2(List<BlueScanEntity> list) {
        this.blueList2 = list;
    }

    public void setResponse(DeviceDiscoveryResponse deviceDiscoveryResponse) {
        this.response = deviceDiscoveryResponse;
    }

    public void setSsdpList(List<SSDPScanEntity> list) {
        this.ssdpList = list;
    }

    public void setWifiList(List<WifiScanEntity> list) {
        this.wifiList = list;
    }
}
