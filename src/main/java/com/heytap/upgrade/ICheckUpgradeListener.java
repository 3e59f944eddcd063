package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

/**
 * Told about an upgrade check, on the main thread.
 */
public interface ICheckUpgradeListener {
    void onStartCheck(int upgradeType);

    void onCompleteCheck(int upgradeType, boolean hasUpgrade, UpgradeInfo upgradeInfo);

    void onCheckError(int upgradeType, int errorCode);
}
