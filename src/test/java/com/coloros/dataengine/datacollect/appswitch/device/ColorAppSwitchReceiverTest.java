/*
 * Sends the system's app-change broadcast from the launcher to a reading app. It checks that
 * AppSwitchController logs an exit followed by an enter, and that entering the reading app is
 * collected as event 10020 with value true.
 */
package com.coloros.dataengine.datacollect.appswitch.device;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.coloros.dataengine.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ColorAppSwitchReceiverTest {
    @Test
    public void appChangeReachesExitThenEnterAndEnteringAReadModeAppIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("oppo.intent.action.ROM_APP_CHANGE")
                .putExtra("pre_app_pkgname", "com.android.launcher")
                .putExtra("next_app_pkgname", "com.amazon.kindle"));
        Await.until(() -> Await.logged("DataCollectManager", "collected {\"id\":10020,\"value\":true"));
        String exit = "onAppExit com.android.launcher -> com.amazon.kindle";
        String enter = "onAppEnter com.amazon.kindle <- com.android.launcher";
        int exitAt = -1;
        int enterAt = -1;
        // Keeps the last index at which each expected line was logged; -1 means it never was.
        for (int i = 0; i < ShadowLog.getLogsForTag("AppSwitchController").size(); i++) {
            String msg = ShadowLog.getLogsForTag("AppSwitchController").get(i).msg;
            exitAt = msg.equals(exit) ? i : exitAt;
            enterAt = msg.equals(enter) ? i : enterAt;
        }
        // Both lines must be logged, with the exit strictly before the enter.
        assertTrue(exitAt >= 0 && enterAt > exitAt);
    }
}
