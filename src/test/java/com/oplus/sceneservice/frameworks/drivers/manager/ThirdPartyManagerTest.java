/*
 * Robolectric tests of ThirdPartyProvider and the package receiver in ThirdPartyManager. The first
 * test checks that the provider component is enabled and reports installed as 0. It then adds the
 * watched package to the shadow package manager, broadcasts ACTION_PACKAGE_ADDED and polls the
 * provider until the value turns to 1. The second test overrides a region system property,
 * registers the receiver and expects the provider component to be disabled. installed() reads the
 * value from the provider's first row.
 */
package com.oplus.sceneservice.frameworks.drivers.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.oplus.sceneservice.frameworks.drivers.providers.ThirdPartyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName provider = new ComponentName(app, ThirdPartyProvider.class);

    @Test
    public void providerIsOnAndAddingTheWatchedAppRefreshesItsState() throws Exception {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(provider));
        assertEquals(0, installed());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.xunmeng.pinduoduo";
        // The package must exist in the package manager before the broadcast, so that the refresh
        // triggered by it finds the package installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.xunmeng.pinduoduo")));
        // Up to 100 rounds of idling the main looper, which delivers the broadcast, and sleeping
        // 20 ms for work done off the main thread, about 2 s in all.
        for (int i = 0; i < 100 && installed() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, installed());
    }

    @Test
    public void overseasTurnsTheProviderOff() {
        // Set before registering, since registration is what the test expects to switch the
        // component off.
        ShadowSystemProperties.override("ro.vendor.oplus.regionmark", "EUEX");
        new ThirdPartyManager().registerPackageReceiver(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(provider));
    }

    private int installed() {
        try (Cursor cursor = app.getContentResolver().query(ThirdPartyProvider.Companion.getURI(), null, null, null, null)) {
            // The provider is expected to return a single row; the column is found by name, so its
            // position in the row does not matter.
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndexOrThrow("installed"));
        }
    }
}
