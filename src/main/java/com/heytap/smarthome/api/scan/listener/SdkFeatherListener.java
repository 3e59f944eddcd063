/*
 * Callback pair for the SDK feather request: the parsed response on success, and no detail on
 * failure.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.iot.smarthome.server.service.bo.SdkFeatherResponse;

public interface SdkFeatherListener {

    void onSdkFeatherSuccess(SdkFeatherResponse response);

    void onSdkFeatherFail();
}
