/*
 * Wraps one server DeviceDiscoveryBo with the local scan result behind it (Wi-Fi, Bluetooth or
 * SSDP) plus display data such as visibility, order and a timestamp. equals reads the scan type
 * from each DeviceDiscoveryBo and then compares only the fields of the matching scan entity. It
 * therefore relies on that entity being set for the type.
 */
package com.heytap.smarthome.api.scan.entity;

import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryBo;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.scan.util.Constants;

import java.io.Serializable;

public class DiscoveryBoWrapper implements Serializable {

    private static final String TAG = "DiscoveryBoWrapper";

    private BlueScanEntity blueScanEntity;

    private DeviceDiscoveryBo discoveryBo;

    /**
     * Boxed, so it stays null until setFrequencyOrder is called.
     */
    private Integer frequencyOrder;

    /**
     * New wrappers are shown by default.
     */
    private boolean isShow = true;

    private SSDPScanEntity ssdpScanEntity;

    private long timeStamp;

    private WifiScanEntity wifiScanEntity;

    @Override
    public boolean equals(Object obj) {
        // This check also covers null, which fails instanceof and gives false.
        if (!(obj instanceof DiscoveryBoWrapper)) {
            return false;
        }
        DiscoveryBoWrapper discoveryBoWrapper = (DiscoveryBoWrapper) obj;
        // Both objects need a non-null DeviceDiscoveryBo here, or this throws
        // NullPointerException.
        if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP && getDiscoveryBo().getType() == Constants.SCAN_TYPE_AP) {
            // AP entries match only when both SSID and BSSID are equal. For example, the same SSID
            // with a different BSSID gives false. The other object's SSID and BSSID must be
            // non-null.
            if (discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getSsid().equals(getWifiScanEntity().getWifiEntity().getSsid())
                    && discoveryBoWrapper.getWifiScanEntity().getWifiEntity().getBssid().equals(getWifiScanEntity().getWifiEntity().getBssid())) {
                return true;
            }
            return false;
        } else if (discoveryBoWrapper.getDiscoveryBo().getType() == Constants.SCAN_TYPE_BLUE && getDiscoveryBo().getType() == Constants.SCAN_TYPE_BLUE) {
            // Bluetooth entries need both name and address equal, so the same address under
            // another name counts as a different device.
            if (!discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueName().equals(getBlueScanEntity().getBlueEntity().getBlueName())
                    || !discoveryBoWrapper.getBlueScanEntity().getBlueEntity().getBlueAddress().equals(getBlueScanEntity().getBlueEntity().getBlueAddress())) {
                return false;
            }
            return true;
        } else if (discoveryBoWrapper.getDiscoveryBo().getType() != Constants.SCAN_TYPE_SSDP || getDiscoveryBo().getType() != Constants.SCAN_TYPE_SSDP) {
            return false;
        } else {
            // SSDP entries match on UUID alone.
            if (discoveryBoWrapper.getSsdpScanEntity().getEntity().getUuid().equals(getSsdpScanEntity().getEntity().getUuid())) {
                return true;
            }
            return false;
        }
    }

    public BlueScanEntity getBlueScanEntity() {
        return this.blueScanEntity;
    }

    public DeviceDiscoveryBo getDiscoveryBo() {
        return this.discoveryBo;
    }

    public Integer getFrequencyOrder() {
        return this.frequencyOrder;
    }

    public SSDPScanEntity getSsdpScanEntity() {
        return this.ssdpScanEntity;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public WifiScanEntity getWifiScanEntity() {
        return this.wifiScanEntity;
    }

    public boolean isShow() {
        return this.isShow;
    }

    public void setBlueScanEntity(BlueScanEntity blueScanEntity) {
        this.blueScanEntity = blueScanEntity;
    }

    public void setDiscoveryBo(DeviceDiscoveryBo deviceDiscoveryBo) {
        this.discoveryBo = deviceDiscoveryBo;
    }

    public void setFrequencyOrder(Integer frequencyOrder) {
        this.frequencyOrder = frequencyOrder;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setSsdpScanEntity(SSDPScanEntity ssdpScanEntity) {
        this.ssdpScanEntity = ssdpScanEntity;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setWifiScanEntity(WifiScanEntity wifiScanEntity) {
        this.wifiScanEntity = wifiScanEntity;
    }
}
