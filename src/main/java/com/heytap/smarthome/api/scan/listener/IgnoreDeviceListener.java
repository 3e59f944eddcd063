/*
 * Reports whether a request to ignore devices succeeded or failed, without details.
 */
package com.heytap.smarthome.api.scan.listener;

public interface IgnoreDeviceListener {

    void onIgnoreSuccess();

    void onIgnoreFail();

}
