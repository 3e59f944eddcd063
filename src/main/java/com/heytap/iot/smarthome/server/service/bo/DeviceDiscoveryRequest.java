/*
 * Groups the sub-devices a client reports, as DeviceRequestBo entries, with an ignore type and a
 * terminal series into one request.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.util.ArrayList;
import java.util.List;

public class DeviceDiscoveryRequest {

    /**
     * Starts as an empty ArrayList, so getDevices on a fresh request returns an empty list, not
     * null. setDevices can still replace it with null.
     */
    private List<DeviceRequestBo> devices = new ArrayList<>();
    private int ignoreType;
    private String terminalSeries;

    public List<DeviceRequestBo> getDevices() {
        return devices;
    }

    public int getIgnoreType() {
        return ignoreType;
    }

    public String getTerminalSeries() {
        return terminalSeries;
    }

    public void setDevices(List<DeviceRequestBo> devices) {
        this.devices = devices;
    }

    public void setIgnoreType(int ignoreType) {
        this.ignoreType = ignoreType;
    }

    public void setTerminalSeries(String terminalSeries) {
        this.terminalSeries = terminalSeries;
    }
}
