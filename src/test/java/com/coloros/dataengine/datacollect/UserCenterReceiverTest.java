/*
 * Drives the user-center login and logout broadcasts and checks what each one does. Login empties
 * two stored last-update times, copies the signed-in token into UserAccountManager and flushes the
 * queued event under the account. Logout clears the user id and flushes an empty batch. Each flush
 * appends one line to the DataCollectManager outbox file.
 */
package com.coloros.dataengine.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.coloros.dataengine.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import base.core.data.account.UserAccountManager;
import base.core.data.collect.upload.DataCollectManager;
import sdk.data.engine.report.DataReporter;
import usercenter.UserCenterAccount;

@RunWith(RobolectricTestRunner.class)
public class UserCenterReceiverTest {
    @Test
    public void loginClearsUpdateTimesTakesTheAccountAndFlushesLogoutClearsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The default preferences file, named as the package name plus "_preferences".
        SharedPreferences sp = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
        sp.edit().putString("card_last_update_time", "1").putString("bind_status_last_update_time", "2").commit();
        File outbox = new File(app.getFilesDir(), DataCollectManager.OUTBOX);
        UserCenterAccount.signIn("u1", "t1");
        // Queued before login so that the login flush has an event to carry under the account.
        DataReporter.getInstance().report(10020, true);

        app.sendBroadcast(new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGIN"));
        Await.until(() -> Await.logged("DataCollectManager", "flush {\"account\":\"u1\""));
        // Login leaves both keys present but empty rather than removing them.
        assertEquals("", sp.getString("card_last_update_time", null));
        assertEquals("", sp.getString("bind_status_last_update_time", null));
        assertEquals("t1", UserAccountManager.getInstance().getToken());
        List<String> lines = Files.readAllLines(outbox.toPath());
        // One line after the first flush: the outbox holds one JSON batch per line.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).matches("\\{\"account\":\"u1\",\"events\":\\[\\{\"id\":10020,\"value\":true,.*"));

        UserCenterAccount.signOut();
        app.sendBroadcast(new Intent("oppo.intent.action.usercenter.ACCOUNT_LOGOUT"));
        Await.until(() -> Await.logged("DataCollectManager", "flush {\"events\":[]}"));
        assertNull(UserAccountManager.getInstance().getUserId());
        // The logout batch is appended after the login one rather than written over it.
        assertEquals(2, Files.readAllLines(outbox.toPath()).size());
    }
}
