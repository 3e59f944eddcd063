package com.heytap.smarthome.api.autoscan.entity;

import java.io.Serializable;

/**
 * A Bluetooth device as the scan saw it: its name and address.
 */
public class BlueEntity implements Serializable {
    private String blueName;
    /**
     * Stored as the scan gave it; no format is checked here.
     */
    private String blueAddress;

    public String getBlueName() {
        return blueName;
    }

    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    public String getBlueAddress() {
        return blueAddress;
    }

    public void setBlueAddress(String blueAddress) {
        this.blueAddress = blueAddress;
    }
}
