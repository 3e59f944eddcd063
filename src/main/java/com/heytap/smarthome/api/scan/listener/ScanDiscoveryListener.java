package com.heytap.smarthome.api.scan.listener;

import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;

import java.util.Map;

/**
 * Host-side callbacks for a discovery scan; the getters supply the package name, token and IMEI
 * used in signed request headers, and a null return falls back to a default there.
 */
public interface ScanDiscoveryListener {

    /**
     * scan ble or wifi event
     */
    void onDiscoveryStat(String eventId, String from, String action,  Map<String, String> params);

    /**
     * scan ble or wifi success event
     *
     * @param result discovery wrapper
     */
    void onDiscoveryResponse(DiscoveryWrapper result);

    /**
     * scan all ble and wifi completed
     */
    void onDiscoveryEnd();

    /**
     * scan net fail
     */
    void onDiscoveryFail();

    /**
     * get token
     *
     * @return token
     */
    String onDiscoveryGetToken();

    /**
     * get imei
     *
     * @return imei
     */
    String onDiscoveryGetIMEI();

    /**
     * get net config interface fail
     */
    void onDiscoveryGetConfigFail();

    /**
     * get net config interface success
     */
    void onDiscoveryGetConfigSuccess();

    /**
     * get pkg name
     */
    String onDiscoveryGetPkgName();

}
