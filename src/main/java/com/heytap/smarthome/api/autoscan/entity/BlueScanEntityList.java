package com.heytap.smarthome.api.autoscan.entity;

import java.util.List;

/**
 * The result of one Bluetooth filter round: the scan step and the devices kept.
 */
public class BlueScanEntityList {
    private int scanStep;
    /**
     * The devices kept in this round; null until set.
     */
    private List<BlueScanEntity> list;

    public int getScanStep() {
        return scanStep;
    }

    public void setScanStep(int scanStep) {
        this.scanStep = scanStep;
    }

    public List<BlueScanEntity> getList() {
        return list;
    }

    public void setList(List<BlueScanEntity> list) {
        this.list = list;
    }
}
