package com.heytap.iot.smarthome.server.service.bo;

/**
 * Answer to a device ignore request; only the envelope is read.
 */
public class DeviceIgnoreResponse extends AbstractResponse {
}
