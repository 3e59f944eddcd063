/*
 * Runs the app's self-upgrade flow against a local upgrade server. The monitor service acts on the
 * command in extra.cmd, UpgradeActivity shows the dialog chosen by its dialog-id extra, and the
 * SDK's manager checks and downloads. Before each test setUp clears the SDK singleton and starts a
 * fresh server, and tearDown stops the server. Checks and downloads finish on other threads, so
 * each step uses waitFor, which idles the main looper until a condition holds, before it reads
 * started intents, dialogs or preferences.
 */
package com.coloros.sceneservice.upgrade;

import static com.coloros.sceneservice.upgrade.UpgradeHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.heytap.upgrade.ICheckUpgradeListener;
import com.heytap.upgrade.UpgradeManager;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.server.UpgradeServer;
import com.heytap.upgrade.util.Constants;
import com.heytap.upgrade.util.PrefUtil;
import com.oplus.ointent.api.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;

/** The self-upgrade's jobs, from the app's start through the service and the upgrade activity. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    private Application app;
    private UpgradeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Done before the server starts, so the first getInstance in this test builds a new
        // manager.
        UpgradeHost.resetManager();
        server = UpgradeHost.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1; the service
     * is never destroyed afterwards.
     */
    private void runService(Intent intent) {
        Robolectric.buildService(SelfUpgradeMonitorService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Command 2 with a dialog id opens the activity directly on that dialog.
     */
    private UpgradeActivity startUpgradeActivity(int dialogId) {
        Intent intent = new Intent(app, UpgradeActivity.class).putExtra(UpgradeActivity.IS_EXTRA_CMD, 2)
                .putExtra(UpgradeActivity.IS_EXTRA_DIALOG_ID, dialogId);
        return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
    }

    /**
     * Checks through the manager, downloading into files/upgrade; waitFor gives up after about 10
     * s, so the returned info can still be null.
     */
    private UpgradeInfo check() throws Exception {
        UpgradeManager manager = UpgradeManager.getInstance(app);
        manager.checkUpgrade(0, new File(app.getFilesDir(), "upgrade"));
        waitFor(() -> manager.getUpgradeInfo() != null);
        return manager.getUpgradeInfo();
    }

    /**
     * Fails unless the latest dialog is showing, so every helper built on it checks that as well.
     */
    private static Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Looks the message view up by its id in the alert layout; the cast assumes the dialog was
     * built from that layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(coui.support.appcompat.R.id.coui_alert_message)).getText().toString();
    }

    /**
     * Clicks a button on the showing alert and idles once so the click's posted handling runs.
     */
    private static void click(int whichButton) {
        ((COUIAlertDialog) topDialog()).getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartChecksAndNewerVersionOpensUpgradeDialog() throws Exception {
        // Nothing has run a service before this read, so this is the start the app queued on
        // launch, carrying command 11.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(11, check.getIntExtra("extra.cmd", -1));
        // Running the check service is expected to start a second service, and running that one
        // starts UpgradeActivity with dialog id 1001.
        runService(check);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        runService(shadowOf(app).getNextStartedService());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(1001, dialog.getIntExtra(UpgradeActivity.IS_EXTRA_DIALOG_ID, -1));
        Robolectric.buildActivity(UpgradeActivity.class, dialog).setup();
        // The message is the check-notify string formatted with "1.0".
        assertEquals(app.getString(R.string.upgrade_check_notify_info, "1.0"), message(topDialog()));
    }

    @Test
    public void sameVersionSavesStateZeroAndServerErrorReachesListener() throws Exception {
        // With the installed versionCode raised to 2, the check is expected to store upgrade_state
        // 0 and start no activity.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionCode = 2;
        runService(new Intent().putExtra("extra.cmd", 11).putExtra("extra.file", app.getFilesDir() + "/upgrade"));
        // Waits for the key to exist rather than for its value, since getInt with a default would
        // hide whether it was written.
        waitFor(() -> app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).contains("upgrade_state"));
        assertEquals(0, app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).getInt("upgrade_state", -1));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // With /missing appended to the root URL, the next check is expected to report error code
        // 11 to the listener.
        Constants.setRootServiceUrl(server.getRootUrl() + "/missing");
        // A one-element array lets the anonymous listener write the code, because captured locals
        // must be effectively final.
        int[] error = {0};
        UpgradeManager manager = UpgradeManager.getInstance(app);
        manager.setCheckUpgradeListener(new ICheckUpgradeListener() {
            @Override
            public void onStartCheck(int type) {
            }

            @Override
            public void onCompleteCheck(int type, boolean hasUpgrade, UpgradeInfo info) {
            }

            @Override
            public void onCheckError(int type, int code) {
                error[0] = code;
            }
        });
        manager.checkUpgradeAgain();
        waitFor(() -> error[0] != 0);
        assertEquals(11, error[0]);
    }

    @Test
    public void checkThroughActivityOpensUpgradeDialog() throws Exception {
        // Command 12 makes the service start UpgradeActivity, which then shows the dialog after a
        // wait of its own.
        runService(new Intent().putExtra("extra.cmd", 12).putExtra("extra.file", app.getFilesDir() + "/upgrade"));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(UpgradeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.upgrade_check_notify_info, "1.0"), message(topDialog()));
    }

    @Test
    public void upgradeAsksOnMobileDataThenDownloadsAndInstalls() throws Exception {
        // The network is left as it is, and the first positive click on dialog 1001 is expected to
        // bring the mobile-data prompt; the second click confirms, and the download runs until the
        // activity finishes.
        UpgradeInfo offer = check();
        UpgradeActivity activity = startUpgradeActivity(1001);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(topDialog()).startsWith("You are on mobile data"));
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        // The progress bar ends at 100, the install intent is a VIEW of a URI under the app's file
        // provider authority, and the saved file is exactly as long as the offered apkSize.
        assertEquals(100, activity.progressDialog.progressBar.getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.coloros.sceneservice.fileprovider", install.getData().getAuthority());
        assertEquals(offer.apkSize, new File(app.getFilesDir(), "upgrade/com.coloros.sceneservice.apk").length());
    }

    @Test
    public void cancelConfirmCancelsTheDownload() throws Exception {
        // A listening socket that never answers keeps the download pending, so dialog 1005 opens
        // while isDownloading is true; port 0 lets the system pick a free port, and the socket
        // closes when the block ends.
        try (ServerSocket silent = new ServerSocket(0)) {
            UpgradeInfo offer = check();
            offer.apkUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/update.apk";
            // Saving the changed offer is what points the activity's download at the silent port.
            PrefUtil.saveUpgradeInfo(app, offer);
            UpgradeActivity activity = startUpgradeActivity(1005);
            assertTrue(activity.upgradeManager.isDownloading());
            // The first positive click asks for confirmation to cancel; the second cancels, which
            // finishes the activity and logs a line starting with onUpgradeCancel under the
            // UpgradeActivity tag.
            click(DialogInterface.BUTTON_POSITIVE);
            assertEquals(app.getString(R.string.upgrade_dialog_content_cancel_download_confirm), message(topDialog()));
            click(DialogInterface.BUTTON_POSITIVE);
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("UpgradeActivity").stream()
                    .anyMatch(item -> item.msg.startsWith("onUpgradeCancel")));
        }
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        UpgradeInfo offer = check();
        // With no active network, the first positive click reports a download failure instead of
        // asking about mobile data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startUpgradeActivity(1001);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.upgrade_dialog_content_download_fail), message(topDialog()));

        // Fail reason 21 with dialog 1006 is expected to show the not-enough-space message.
        Intent noSpace = new Intent(app, UpgradeActivity.class).putExtra(UpgradeActivity.IS_EXTRA_CMD, 2)
                .putExtra(UpgradeActivity.IS_EXTRA_DIALOG_ID, 1006).putExtra("extra.fail.reason", 21);
        Robolectric.buildActivity(UpgradeActivity.class, noSpace).setup();
        assertEquals(app.getString(R.string.upgrade_no_enough_space), message(topDialog()));

        // An md5 of "0" can never equal a 32-digit hex digest, so the download started by dialog
        // 1005 ends in the failure message, and its positive button then finishes the activity.
        offer.md5 = "0";
        PrefUtil.saveUpgradeInfo(app, offer);
        UpgradeActivity activity = startUpgradeActivity(1005);
        waitFor(() -> !activity.upgradeManager.isDownloading());
        assertEquals(app.getString(R.string.upgrade_dialog_content_download_fail), message(topDialog()));
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void command13ShowsCouiAlert() throws Exception {
        // Command 13 shows the alert straight from the service, which has no activity window, so
        // the dialog's window is expected to use TYPE_APPLICATION_OVERLAY.
        runService(new Intent().putExtra("extra.cmd", 13));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(topDialog() instanceof COUIAlertDialog);
        assertNotNull(((COUIAlertDialog) topDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, topDialog().getWindow().getAttributes().type);
    }
}
