/*
 * Robolectric tests of the share-text flow against a local TextIntentServer that records every
 * request it gets in HITS. Text enters through AppSwitchPresenter.onActivityEnter via enter, or
 * through IntentSdkManager.passToIntentSdk via pass. install and handle fake target apps in the
 * shadow package manager. Tests then wait for a card dialog or a started activity and check
 * tracking hits by substring. Results arrive from background work that posts to the main thread,
 * so every wait idles the main looper and sleeps in turn. setUp clears HITS, so each test sees
 * only its own requests.
 */
package com.oplus.sceneservice.textintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.oplus.sceneservice.textintent.aidetect.IntentSdkManager;
import com.oplus.sceneservice.textintent.panel.InstallAppDialogActivity;
import com.oplus.textintent.common.bean.TimingData;
import com.oplus.textintent.detect.helper.DeepLinkCache;
import com.oplus.textintent.network.domain.data.di.NetworkModule;
import com.oplus.textintent.server.TextIntentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import lib.base.scene.core.util.TopComponentTracker;
import shared.scene.core.monitor.appswitch.callback.ActivityEnterInfo;
import shared.scene.core.monitor.appswitch.callback.AppExitInfo;
import shared.scene.core.monitor.appswitch.presenter.AppSwitchPresenter;

/** The share-text jobs from the app's start: app switch, card, target app, install panel, other intent types. */
@RunWith(RobolectricTestRunner.class)
public class TextIntentFlowTest {
    /**
     * The #AbCd1234# part has 8 letters and digits, which fits the 6 to 12 that TOKEN_JSON's
     * pattern allows. AbCd1234 is the code expected in the deep link and in the tracking hits.
     */
    private static final String SHARE = "Look #AbCd1234# at this";
    /**
     * A one-element array describing a TOKEN intent for SHARE; the install-panel test hands it
     * over as data_json.
     */
    private static final String TOKEN_JSON = "[{\"intentType\":\"TOKEN\",\"text\":\"" + SHARE + "\",\"platformType\":1,"
            + "\"supplier\":\"share_code\",\"regular\":\"#([A-Za-z0-9]{6,12})#\",\"matchedList\":[\"#([A-Za-z0-9]{6,12})#\"]}]";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String base = TextIntentServer.start();
        // Both the normal and the ad base URL point at the same local server, so ad-link and
        // tracking requests also land in HITS.
        NetworkModule.setBaseUrl(base);
        NetworkModule.setAdBaseUrl(base);
        TextIntentServer.HITS.clear();
    }

    @Test
    public void shareTokenOnActivityEnterShowsCardAndOpensInstalledTarget() throws Exception {
        // The shop is installed and registered for the exampleshop scheme before the text arrives,
        // so confirming opens it instead of the install panel.
        install("com.example.shop", "exampleshop");
        enter(SHARE);
        Dialog card = waitForCard();
        assertEquals("Open the shared item in Example Shop", ((TextView) card.findViewById(com.coloros.sceneservice.R.id.card_title)).getText());
        // A hit with event=901 is expected once the card has been shown.
        assertTrue(hit("/track?event=901"));
        card.findViewById(com.coloros.sceneservice.R.id.card_confirm).performClick();
        Intent started = waitForActivity();
        assertEquals(Uri.parse("exampleshop://share/item?code=AbCd1234"), started.getData());
        assertEquals("com.example.shop", started.getPackage());
        // Polled rather than checked once, since this report is sent only after the target
        // activity has been started.
        waitFor(() -> hit("/track?event=2&code=AbCd1234&is=1"));
    }

    @Test
    public void confirmWithTargetMissingOpensInstallPanel() throws Exception {
        // The shop is not installed, so confirming must fall back to the install panel.
        enter(SHARE);
        waitForCard().findViewById(com.coloros.sceneservice.R.id.card_confirm).performClick();
        Intent started = waitForActivity();
        assertEquals(InstallAppDialogActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("com.example.shop", started.getStringExtra("package_name"));
        assertEquals("Example Shop", started.getStringExtra("app_name"));
    }

    @Test
    public void noCardForTaskSwitchTextWithoutTokenOrBlacklistedApp() throws Exception {
        AppSwitchPresenter.onAppExit(new AppExitInfo("com.android.launcher", "Recents", "com.android.launcher"));
        enter(SHARE); // right after leaving the recent tasks: a task switch
        // Text without a #code# token must not produce a card.
        enter("nothing to open here");
        // With this package's activity on top, the direct detect call runs while an app the test
        // treats as blacklisted is in front.
        TopComponentTracker.onActivityEnter(new ComponentName("com.UCMobile", "Main"));
        IntentSdkManager.detect(app, SHARE, false);
        // Two seconds let any late card appear; none of the three inputs may have left a dialog.
        settle(2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installPanelReportsAdLinksInstallsAndOpensTargetWhenAdded() throws Exception {
        // The icon URL points at the local server, so the panel's icon download also goes through
        // it.
        Intent intent = new Intent(app, InstallAppDialogActivity.class).putExtra("package_name", "com.example.shop")
                .putExtra("app_name", "Example Shop").putExtra("data_json", TOKEN_JSON)
                .putExtra("download_icon", NetworkModule.getBaseUrl() + "icon/1.png");
        InstallAppDialogActivity activity = Robolectric.buildActivity(InstallAppDialogActivity.class, intent).setup().get();
        // Matched by prefix because the value after t= is not fixed; the request must name the
        // package and the network type.
        waitFor(() -> hit("/adlink?pkg=com.example.shop&nt=2G&t="));
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(com.oplus.textintent.distribution.R.id.install_button).performClick();
        Intent store = waitForActivity();
        assertEquals("com.example.shop", store.getData().getQueryParameter("id"));
        // Integer.toHexString prints a negative hash as its eight-digit two's-complement form,
        // with no minus sign, so the expected token always has that shape.
        assertEquals("dl-" + Integer.toHexString("com.example.shop".hashCode()), store.getData().getQueryParameter("token"));
        waitFor(() -> hit("e=click") && hit("e=download"));

        // The package-added broadcast for the shop must make the open panel start the shop and
        // finish itself.
        install("com.example.shop", "exampleshop");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.shop")));
        assertEquals("com.example.shop", waitForActivity().getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installPanelDismissedBeforeTheAdArrivesReportsNoExposure() throws Exception {
        // The server reads this property and delays its ad reply by 1000 ms, so the dialog below
        // can be dismissed before the ad arrives.
        System.setProperty("textintent.server.ad.delay", "1000");
        try {
            Intent intent = new Intent(app, InstallAppDialogActivity.class).putExtra("package_name", "com.example.shop");
            // Only create() is run, unlike setup() in the previous test; the panel dialog already
            // exists at that point.
            Robolectric.buildActivity(InstallAppDialogActivity.class, intent).create();
            ShadowDialog.getLatestDialog().dismiss();
            // Waiting past the 1000 ms delay lets the late ad reply arrive, so the assertion shows
            // that the reply after dismissal led to no exposure report.
            settle(2000);
        } finally {
            // Cleared in finally so the delay cannot leak into later tests even when this one
            // fails.
            System.clearProperty("textintent.server.ad.delay");
        }
        assertFalse(hit("e=exposure"));
    }

    @Test
    public void otherIntentTypesLaunchTheirIntents() throws Exception {
        // A flightapp scheme handler is registered under the package com.example.handler.
        handle("flightapp", null);
        pass("[{\"intentType\":\"FIGHT_NUM\",\"text\":\"CA1234\"}]");
        assertEquals("flightapp://flight/detail?flight_no=CA1234", waitForActivity().getDataString());
        assertNotNull(DeepLinkCache.INSTANCE.getFromCache(app, 6));
        pass("[{\"intentType\":\"FIGHT_NUM\",\"text\":\"MU5678\"}]"); // from the one-day cache
        // The launch served from the cache adds a flight_date parameter whose value is not fixed,
        // so only the prefix is compared.
        assertTrue(waitForActivity().getDataString().startsWith("flightapp://flight/detail?flight_no=MU5678&flight_date="));

        // The ADDRESS intent is expected to start the map package that this call installs.
        install("com.baidu.BaiduMap", "baidumap");
        pass("[{\"intentType\":\"ADDRESS\",\"text\":\"1 Main Street\"}]");
        assertEquals("com.baidu.BaiduMap", waitForActivity().getPackage());

        // Registers an ACTION_INSERT handler with a content data scheme for the calendar-style
        // SCHEDULE intent.
        handle(null, Intent.ACTION_INSERT);
        pass("[{\"intentType\":\"SCHEDULE\",\"title\":\"Meeting\",\"startTimeMills\":\"1000\",\"endTimeMills\":\"2000\"}]");
        // startTimeMills arrives as the string "1000" and must come out as the long extra
        // beginTime with value 1000.
        assertEquals(1000L, waitForActivity().getLongExtra("beginTime", 0));

        // Registers an ACTION_PROCESS_TEXT handler for text/plain, which the TRANSLATE intent is
        // expected to reach.
        handle(null, Intent.ACTION_PROCESS_TEXT);
        pass("[{\"intentType\":\"TRANSLATE\",\"text\":\"bonjour\"}]");
        assertEquals("bonjour", waitForActivity().getStringExtra(Intent.EXTRA_PROCESS_TEXT));
    }

    private void pass(String json) {
        // Each call gets a fresh TimingData, and the JSON goes straight to the SDK without
        // detection.
        IntentSdkManager.passToIntentSdk(app, null, json, false, new TimingData());
    }

    private void enter(String text) {
        // The shared text travels in the url extra of an activity inside a chat package.
        Intent intent = new Intent().putExtra("url", text);
        AppSwitchPresenter.onActivityEnter(new ActivityEnterInfo("com.example.chat", "com.example.chat.Chat", intent));
    }

    private void install(String pkg, String scheme) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Installing also registers the app for its link scheme, so both installed and launchable
        // targets resolve.
        handle(scheme, null);
    }

    /** An app on the device that opens links of the scheme, or intents of the action. */
    private void handle(String scheme, String action) throws Exception {
        // Exactly one of scheme or action is expected; with both null the action.equals call below
        // throws. A scheme starting with baidu maps to the map package, exampleshop maps to the
        // shop, and anything else maps to com.example.handler. For example, handle("flightapp",
        // null) yields component com.example.handler.Mainflightapp.
        String pkg = scheme != null && scheme.startsWith("baidu") ? "com.baidu.BaiduMap"
                : scheme != null && scheme.equals("exampleshop") ? "com.example.shop" : "com.example.handler";
        ComponentName main = new ComponentName(pkg, pkg + ".Main" + (scheme != null ? scheme : action));
        // A scheme-only call gets an ACTION_VIEW filter, so deep links resolve to it.
        IntentFilter filter = new IntentFilter(action != null ? action : Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else if (action.equals(Intent.ACTION_INSERT)) {
            filter.addDataScheme("content");
        } else {
            filter.addDataType("text/plain");
        }
        // Adding only if absent lets install and handle register the same component more than
        // once.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static boolean hit(String part) {
        // A substring match against any recorded request, so callers pass just the distinctive
        // part of a path or query.
        return TextIntentServer.HITS.stream().anyMatch(h -> h.contains(part));
    }

    private static Dialog waitForCard() throws InterruptedException {
        // Waits until the dialog is showing, not only created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private Intent waitForActivity() throws InterruptedException {
        // The one-element array lets the lambda store its result. getNextStartedActivity removes
        // each intent it returns, so successive calls yield started activities in launch order.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of about 50 ms each, roughly 10 s, before failing.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            settle(50);
        }
        throw new AssertionError("timed out");
    }

    private static void settle(long ms) throws InterruptedException {
        // Idling before the sleep runs tasks already posted; the sleep gives background threads
        // time; idling again runs whatever they posted meanwhile.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
