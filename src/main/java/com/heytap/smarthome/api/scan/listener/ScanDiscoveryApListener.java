/*
 * Receives AP discovery results and a signal marking the end of the scan.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;

public interface ScanDiscoveryApListener {

    void onDiscoveryAp(DiscoveryWrapper discoveryWrapper);

    void onScanOver();
}
