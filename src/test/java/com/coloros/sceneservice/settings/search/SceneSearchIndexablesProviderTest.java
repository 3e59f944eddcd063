/*
 * Queries the search indexables content provider through the ContentResolver and checks its rows
 * as device state changes: a system feature flag, a managed profile, the process uid, a preference
 * switch and an installed package. Every assertion reads one column of a fresh cursor through
 * column, so it sees the state set just before it.
 */
package com.coloros.sceneservice.settings.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserManager;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneSearchIndexablesProviderTest {
    private static final String BASE = "content://com.coloros.sceneservice.settings.search/settings/";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Collects one column of every row as strings; a null cursor would throw on moveToNext, so the
     * provider has to answer each path it is asked for.
     */
    private List<String> column(String path, int index) {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = app.getContentResolver().query(Uri.parse(BASE + path), null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(index));
            }
        }
        return values;
    }

    @Test
    public void xmlRowsFollowTheSleepModeFeatureAndWorkMode() {
        // Column 6 holds each XML row's target class; without the feature there are six rows and
        // the sleep-mode screen is absent.
        List<String> targets = column("indexables_xml_res", 6);
        assertEquals(6, targets.size());
        assertTrue(!targets.contains("com.coloros.sceneservice.settings.sleepmode.BreenoSleepModeActivity"));
        // Column 2 of the fifth row is a breadcrumb path whose parts are joined by semicolons.
        assertEquals("Scene service settings;About;Privacy statement", column("indexables_xml_res", 2).get(4));

        // Enabling the feature adds the sleep-mode row at index 3, which brings the count to
        // seven; column 1 of that row is compared as a decimal string.
        shadowOf(app.getPackageManager()).setSystemFeature("com.coloros.sceneservice.feature.10002", true);
        targets = column("indexables_xml_res", 6);
        assertEquals(7, targets.size());
        assertEquals("com.coloros.sceneservice.settings.sleepmode.BreenoSleepModeActivity", targets.get(3));
        assertEquals("2131951620", column("indexables_xml_res", 1).get(3));

        // A managed profile alone still leaves all seven rows; only the uid change below empties
        // the tables.
        shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);
        assertEquals(7, column("indexables_xml_res", 6).size());
        // Android gives each user a block of 100000 uids, so 10 * 100000 + 10001 is app id 10001
        // under user 10; with that uid both the XML table and the raw table return no rows.
        ShadowProcess.setUid(10 * 100000 + 10001);
        assertEquals(0, column("indexables_xml_res", 6).size());
        assertEquals(0, column("indexables_raw", 0).size());
    }

    @Test
    public void nonIndexableKeysFollowTheSwitches() {
        // Keys come either as name;enable or name;disable or as a bare name; by default the first
        // switch is disabled, the assistant setting is listed, sleep time is enabled and personal
        // sleep time is disabled.
        List<String> keys = column("non_indexables_key", 0);
        assertTrue(keys.contains("breeno_switch;disable"));
        assertTrue(keys.contains("intelligent_assistant_setting"));
        assertTrue(keys.contains("sleep_time;enable"));
        assertTrue(keys.contains("personal_sleep_time;disable"));

        // After the switch is turned off, the assistant package is installed and the feature is
        // enabled, each of those entries flips and the assistant setting key is no longer listed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("breeno_switch", false).commit();
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.coloros.assistantscreen";
        shadowOf(app.getPackageManager()).installPackage(assistant);
        shadowOf(app.getPackageManager()).setSystemFeature("com.coloros.sceneservice.feature.10002", true);
        keys = column("non_indexables_key", 0);
        assertTrue(keys.contains("breeno_switch;enable"));
        assertTrue(keys.contains("breeno_statement;enable"));
        assertTrue(!keys.contains("intelligent_assistant_setting"));
        assertTrue(keys.contains("sleep_time;disable"));
        assertTrue(keys.contains("personal_wake_up_time;enable"));
    }
}
