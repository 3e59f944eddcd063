package com.heytap.iot.smarthome.server.service.bo;

import java.util.List;

/**
 * Answer to a device discovery request: the devices the server knows among those sent.
 */
public class DeviceDiscoveryResponse extends AbstractResponse {

    /**
     * Stays null if the answer leaves it out.
     */
    private List<DeviceDiscoveryBo> deviceDiscoveryBos;

    public List<DeviceDiscoveryBo> getDeviceDiscoveryBos() {
        return deviceDiscoveryBos;
    }
}
