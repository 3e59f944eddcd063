package com.coloros.sceneservice.upgrade;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.heytap.upgrade.UpgradeManager;
import com.heytap.upgrade.server.UpgradeServer;
import com.heytap.upgrade.util.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the self-upgrade: starts the upgrade server stand-in, points the SDK's root
 * URL at it, and gives the device free memory; and what the tests share.
 */
public final class UpgradeHost {
    private UpgradeHost() {
    }

    public static UpgradeServer start(Context context) throws Exception {
        // The stub server's files are read from a path relative to the working directory.
        UpgradeServer server = new UpgradeServer(new File("stubs/upgrade-server"));
        // start() returns the root URL. It must be set before any check builds a request.
        Constants.setRootServiceUrl(server.start());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 = 2,147,483,648 bytes (2 GiB) free.
        memory.availMem = 2L << 30;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return server;
    }

    /** Forgets the SDK's manager, which a test's earlier app may have made. */
    public static void resetManager() throws Exception {
        Field instance = UpgradeManager.class.getDeclaredField("mManagerInstance");
        instance.setAccessible(true);
        // The receiver is null because the field is static. If the SDK renames the field, this
        // throws NoSuchFieldException.
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Does not fail on timeout; callers assert afterwards. The final idle delivers anything
        // posted during the last sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
