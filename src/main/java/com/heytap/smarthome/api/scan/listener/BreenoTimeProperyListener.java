/*
 * Callback pair for a time-property lookup: the parsed response on success, and failure with no
 * detail.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.iot.smarthome.server.service.bo.BreenoTimeResponse;

public interface BreenoTimeProperyListener {

    void onBreenoTimeSuccess(BreenoTimeResponse response);

    void onBreenoTimeFail();
}
