/*
 * Hands over the quick-app configuration wrapper on success, or signals failure without details.
 */
package com.heytap.smarthome.api.scan.listener;

import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;

public interface RequestConfigListener {

    void configSuccess(QuickAppConfigWrapper configWrapper);

    void configFail();
}
