package com.heytap.upgrade.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An offer from the upgrade server. upgradeFlag: 0 and 2 show the upgrade dialog, 1 means only a
 * switch changed, 3 is only logged.
 */
public class UpgradeInfo {
    public int upgradeFlag;
    public long versionCode;
    public String versionName;
    public String apkUrl;
    public long apkSize;
    public String md5;

    /**
     * The size the server announced, not the size of any file on disk.
     */
    public long getDownloadFileSize() {
        return apkSize;
    }

    /**
     * Only the flag and the new version code go into stats. The URL and MD5 stay out.
     */
    public Map<String, String> toStatMap() {
        Map<String, String> map = new HashMap<>();
        map.put("upgradeFlag", String.valueOf(upgradeFlag));
        map.put("newVersionCode", String.valueOf(versionCode));
        return map;
    }

    @Override
    public String toString() {
        return "UpgradeInfo{upgradeFlag=" + upgradeFlag + ", versionCode=" + versionCode + ", versionName="
                + versionName + ", apkUrl=" + apkUrl + ", apkSize=" + apkSize + ", md5=" + md5 + "}";
    }
}
