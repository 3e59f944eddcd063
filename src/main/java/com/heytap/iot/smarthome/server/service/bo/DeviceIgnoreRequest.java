/*
 * Wraps a list of DeviceIgnoreRequestBo entries so that several devices can be marked in one
 * request.
 */
package com.heytap.iot.smarthome.server.service.bo;

import java.util.List;

/**
 * 设备设置不再提示实体
 */
public class DeviceIgnoreRequest {

    /**
     * Unlike DeviceDiscoveryRequest's devices, this list starts as null, so callers must check it
     * before iterating.
     */
    private List<DeviceIgnoreRequestBo> ignoreRequestBos;

    public List<DeviceIgnoreRequestBo> getIgnoreRequestBos() {
        return ignoreRequestBos;
    }

    public void setIgnoreRequestBos(
            List<DeviceIgnoreRequestBo> ignoreRequestBos) {
        this.ignoreRequestBos = ignoreRequestBos;
    }
}
