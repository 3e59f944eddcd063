package com.coloros.sceneservice.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.heytap.upgrade.server.UpgradeServer;
import com.heytap.upgrade.util.Constants;

import java.io.File;

/**
 * The host's part for the self-upgrade: starts the upgrade server stand-in, points the SDK's root
 * URL at it, and gives the device free memory.
 */
public final class UpgradeHost {
    private UpgradeHost() {
    }

    public static UpgradeServer start(Context context) throws Exception {
        UpgradeServer server = new UpgradeServer(new File("stubs/upgrade-server"));
        Constants.setRootServiceUrl(server.start());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return server;
    }
}
