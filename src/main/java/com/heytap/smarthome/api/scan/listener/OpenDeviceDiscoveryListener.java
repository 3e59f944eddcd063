/*
 * Delivers a single flag telling whether device discovery is switched on.
 */
package com.heytap.smarthome.api.scan.listener;

public interface OpenDeviceDiscoveryListener {

    void onGetOpenDeviceDiscovery(boolean isOpen);
}
