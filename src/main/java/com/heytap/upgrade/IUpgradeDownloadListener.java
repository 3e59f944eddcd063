package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

import java.io.File;

/**
 * Told about the download of an offered APK, on the main thread. Reasons 21 and 23 mean no space.
 */
public interface IUpgradeDownloadListener {
    void onUpgradeCancel(UpgradeInfo upgradeInfo);

    /**
     * reason is one of UpgradeDownloadTask's REASON_ constants, from 20 to 25.
     */
    void onDownloadFail(int reason);

    void onDownloadSuccess(File file);

    void onPauseDownload();

    void onStartDownload();

    /**
     * progress is a percent from 0 to 100, and total is the size in bytes it is a percent of.
     */
    void onUpdateDownloadProgress(int progress, long total);
}
