/*
 * Checks that read-mode use reaches DataCollectManager's log as a collected event 10020 in two
 * cases: the screen turns off with a reading app in front, or the app switches with a reading app
 * involved. A switch between two other apps logs nothing.
 */
package com.coloros.dataengine.datacollect;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.coloros.dataengine.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadModeDataCollectTest {
    /**
     * Only the start of the logged event is matched, so any value and later fields pass.
     */
    private static final String REPORTED = "collected {\"id\":10020";

    @Test
    public void screenOffWithAReadModeAppInFrontIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A resumed activity of the books app at the current time makes it the app in front when
        // the screen turns off.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.google.android.apps.books",
                System.currentTimeMillis(), UsageEvents.Event.ACTIVITY_RESUMED);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Await.until(() -> Await.logged("DataCollectManager", REPORTED));
    }

    @Test
    public void leavingAReadModeAppIsReportedAndOtherSwitchesAreNot() throws Exception {
        ReadModeDataCollect.Companion.getInstance().checkReadModePackages("com.android.launcher", "com.example.mail");
        ReadModeDataCollect.Companion.getInstance().onUserPresent();
        // A fixed pause, not Await.until, because the line must stay absent; the check can only
        // show that nothing came within 200 ms.
        Thread.sleep(200);
        assertFalse(Await.logged("DataCollectManager", REPORTED));
        ReadModeDataCollect.Companion.getInstance().checkReadModePackages("com.android.launcher", "com.amazon.kindle");
        Await.until(() -> Await.logged("DataCollectManager", REPORTED));
    }
}
