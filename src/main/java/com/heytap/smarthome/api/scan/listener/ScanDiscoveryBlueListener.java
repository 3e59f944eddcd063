/*
 * Receives Bluetooth discovery results, one DiscoveryWrapper per callback.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;

public interface ScanDiscoveryBlueListener {

    void onDiscoveryBlue(DiscoveryWrapper discoveryWrapper);

}
