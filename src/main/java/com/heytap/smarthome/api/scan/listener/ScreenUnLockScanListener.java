/*
 * Callbacks for a scan tied to screen unlock: one hands over a discovery result for a half
 * activity, and the other marks the end of the scan.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;

public interface ScreenUnLockScanListener {

    void onStartHalfActivity(DiscoveryWrapper discoveryWrapper);

    void onScreenUnLockScanOver();
}
