/*
 * Robolectric tests that drive UpgradeManager against a local UpgradeServer started through
 * UpgradeHost. setUp resets the manager, starts the server and runs a manual check into
 * files/upgrade. It waits until an offer is stored, then installs a listener that turns each
 * callback into a string in events, which the tests read or compare whole. The tests cover
 * resuming a half-written download from saved progress, pausing a download whose server never
 * answers and then cancelling, and clearing an installed version's offer when the manager is
 * created again. tearDown stops the server after each test.
 */
package com.heytap.upgrade;

import static com.coloros.sceneservice.upgrade.UpgradeHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.coloros.sceneservice.upgrade.UpgradeHost;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.server.UpgradeServer;
import com.heytap.upgrade.util.PrefUtil;
import com.heytap.upgrade.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The upgrade SDK's download API: resume, pause, cancel, and the clean-up at start. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    private Application app;
    private UpgradeServer server;
    private UpgradeManager manager;
    /**
     * Filled by the listener in callback order. Each test asserts on the exact strings built
     * below, so changing their wording breaks the assertions.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reset before getInstance so the test works on a newly built manager;
        // startClearsTheOfferOfTheInstalledVersion uses the same pair to imitate a restart.
        UpgradeHost.resetManager();
        server = UpgradeHost.start(app);
        manager = UpgradeManager.getInstance(app);
        manager.checkUpgrade(UpgradeManager.UPGRADE_TYPE_MANUAL, new File(app.getFilesDir(), "upgrade"));
        // The check is asynchronous. Every test reads or edits the stored offer, so setup blocks
        // until one exists.
        waitFor(() -> manager.getUpgradeInfo() != null);
        manager.setUpgradeDownloadListener(new IUpgradeDownloadListener() {
            @Override
            public void onUpgradeCancel(UpgradeInfo info) {
                events.add("cancel " + info.versionCode);
            }

            @Override
            public void onDownloadFail(int reason) {
                events.add("fail " + reason);
            }

            @Override
            public void onDownloadSuccess(File file) {
                events.add("success " + file.getName());
            }

            @Override
            public void onPauseDownload() {
                events.add("pause");
            }

            // Records nothing, so after startDownload the first entry in events is a progress or
            // outcome entry; downloadResumesFromStoredProgress relies on that when it reads
            // events.get(0).
            @Override
            public void onStartDownload() {
            }

            @Override
            public void onUpdateDownloadProgress(int progress, long total) {
                events.add("progress " + progress);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadResumesFromStoredProgress() throws Exception {
        // The path is relative to the working directory the tests run in.
        byte[] apk = Files.readAllBytes(new File("stubs/upgrade-server/update.apk").toPath());
        File partial = new File(Util.getDownloadPath(app));
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            // Only the first half of the stub is written, standing in for an interrupted download
            // at the download path.
            out.write(apk, 0, apk.length / 2);
        }
        // The saved state claims 50 percent and exactly the bytes written above, so the manager
        // reports 50 before any transfer.
        PrefUtil.saveDownloadState(app, 50, apk.length / 2, 2);
        assertEquals(50, manager.getDownloadProgress());

        assertTrue(manager.startDownload());
        waitFor(() -> !manager.isDownloading() && events.contains("success com.coloros.sceneservice.apk"));
        // A first progress above 50 shows the transfer continued from the stored offset and did
        // not restart at 0.
        assertTrue(Integer.parseInt(events.get(0).substring("progress ".length())) > 50);
        // A byte-for-byte match with the full stub shows the second half was appended to the
        // partial file and the result was moved to the new-apk path.
        assertArrayEquals(apk, Files.readAllBytes(new File(Util.getNewApkFilePath(app)).toPath()));
        assertEquals(100, manager.getDownloadProgress());
    }

    @Test
    public void pauseStopsTheDownloadAndCancelTellsTheListener() throws Exception {
        // Port 0 binds a free port. The socket never accepts or replies, so the download stays in
        // flight until it is paused.
        try (ServerSocket silent = new ServerSocket(0)) {
            UpgradeInfo offer = manager.getUpgradeInfo();
            offer.apkUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/update.apk";
            // The changed offer is saved so that the download started next uses the silent port's
            // URL.
            PrefUtil.saveUpgradeInfo(app, offer);
            assertTrue(manager.startDownload());
            assertTrue(manager.isDownloading());
            // A second start while one is running returns false and starts nothing.
            assertFalse(manager.startDownload());
            manager.pauseDownload();
            waitFor(() -> events.contains("pause"));
            assertFalse(manager.isDownloading());
            manager.cancelUpgrade();
            // The list must be exactly these two entries: no progress or fail entry appears, since
            // the silent server sent no data. The cancel entry carries the offer's versionCode.
            assertEquals(Arrays.asList("pause", "cancel 2"), events);
        }
    }

    @Test
    public void startClearsTheOfferOfTheInstalledVersion() throws Exception {
        UpgradeInfo offer = manager.getUpgradeInfo();
        // The test treats version 1 as the installed one, so this offer should be dropped on
        // start.
        offer.versionCode = 1;
        PrefUtil.saveUpgradeInfo(app, offer);
        File partial = new File(Util.getDownloadPath(app));
        assertTrue(partial.createNewFile());
        // Resetting and then calling getInstance imitates a restart. Creating the manager must
        // delete the stored offer and the partial file made above.
        UpgradeHost.resetManager();
        UpgradeManager restarted = UpgradeManager.getInstance(app);
        assertNull(PrefUtil.getUpgradeInfo(app));
        assertFalse(partial.exists());
        // Later getInstance calls return the same instance without re-running that clean-up on a
        // new one.
        assertSame(restarted, UpgradeManager.getInstance(app));
    }
}
