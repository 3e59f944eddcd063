/*
 * Drives the statement screen under Robolectric through its two buttons and checks what each
 * leaves behind: stored agreement flags, the activity result, a posted notification, the default
 * sleep-mode switch, and the next activity or service started. Each test builds the activity from
 * an intent whose extras choose the path, taps a button through tapAndWait, and then reads shadow
 * state. The first two tests also run the controller through pause, stop and destroy before
 * asserting, so work done in those lifecycle steps counts toward the checks.
 */
package com.coloros.sceneservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.oplus.ointent.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import base.core.foundation.app.util.SettingsUtil;
import base.core.statement.StatementStore;
import base.ui.support.span.ClickSpan;

@RunWith(RobolectricTestRunner.class)
public class StatementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and visible, so the views can be found and tapped as soon
     * as this returns.
     */
    private ActivityController<StatementActivity> start(Intent intent) {
        return Robolectric.buildActivity(StatementActivity.class, intent).setup();
    }

    private static void tapAndWait(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Polls at most 100 times with 20 ms sleeps, about 2 s, and idles the main looper each
        // round so work posted by the click can run; it stops as soon as the activity starts
        // finishing, and the assert below fails the test if it never does.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeStoresTheFlagReturnsOkAndPostsTheSleepModeNotification() throws Exception {
        ActivityController<StatementActivity> controller = start(new Intent()
                .putExtra("from_type", "settings").putExtra("sleep_mode_on", true));
        StatementActivity activity = controller.get();
        // The content is expected to be a Spanned holding exactly one StyleSpan and a ClickSpan
        // whose covered range equals the link string resource; the cast fails if the text is
        // plain.
        CharSequence text = ((TextView) activity.findViewById(R.id.content)).getText();
        Spanned spanned = (Spanned) text;
        assertEquals(1, spanned.getSpans(0, text.length(), StyleSpan.class).length);
        assertEquals(activity.getString(R.string.statement_content_link), text.subSequence(
                spanned.getSpanStart(spanned.getSpans(0, text.length(), ClickSpan.class)[0]),
                spanned.getSpanEnd(spanned.getSpans(0, text.length(), ClickSpan.class)[0])).toString());
        // Checked before the tap, so the stored flags asserted later can only come from the agree
        // button.
        assertFalse(SettingsUtil.isStatementAgreed());

        tapAndWait(activity, R.id.agree);
        // Finishing the lifecycle lets anything written or posted during pause, stop or destroy be
        // seen by the assertions below.
        controller.pause().stop().destroy();

        // Agreeing is expected to write two flags: the state key in the scene_settings file and
        // statement_record_settings in the preferences that StatementStore.prefs() returns.
        assertTrue(app.getSharedPreferences("scene_settings", Context.MODE_PRIVATE)
                .getBoolean(StatementStore.KEY_STATEMENT_STATE, false));
        assertTrue(StatementStore.prefs().getBoolean("statement_record_settings", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // sleep_mode_on set to true is what the agree path answers with exactly one notification;
        // the not-agree test expects none.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void notAgreeReturnsCancelledAndTurnsSleepModeOff() throws Exception {
        // The switch is committed on first so turning it off can be observed: getBoolean with a
        // default of true below returns false only if the key was written false.
        String key = app.getString(R.string.key_sleep_mode_switch);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
        ActivityController<StatementActivity> controller = start(new Intent().putExtra("sleep_mode_on", true));

        tapAndWait(controller.get(), R.id.not_agree);
        controller.pause().stop().destroy();

        // controller.get() still returns the destroyed activity, and its shadow keeps the result
        // code set before it finished.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        assertFalse(SettingsUtil.isStatementAgreed());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, true));
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void agreeFromSettingsOpensTheGuideOrTheAssistantService() throws Exception {
        // Registering the activity together with a filter for its action and the default category
        // lets the implicit intent resolve, since startActivity only matches filters that carry
        // CATEGORY_DEFAULT.
        ComponentName guide = new ComponentName("com.coloros.guide", "com.coloros.guide.TripActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(guide);
        IntentFilter filter = new IntentFilter("coloros.intent.action.GUIDE_TRIP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(guide, filter);

        // from_activity set to SettingsActivity selects the branch that opens the guide, and
        // FLAG_ACTIVITY_FORWARD_RESULT passes the guide's result on to whoever started this
        // screen.
        StatementActivity activity = start(new Intent().putExtra("from_activity", "SettingsActivity")).get();
        tapAndWait(activity, R.id.agree);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(guide, next.getComponent());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // With both panel extras set, agreeing is expected to start a service in the assistant
        // package and no activity.
        activity = start(new Intent().putExtra("need_show_panel", true)
                .putExtra("sceneservice_show_panel", true)).get();
        // Drains every service start already recorded, so the read after the tap sees only what
        // the agree button started.
        while (shadowOf(app).getNextStartedService() != null) { // the app's own start (the upgrade check)
        }
        tapAndWait(activity, R.id.agree);
        Intent service = shadowOf(activity).getNextStartedService();
        assertNotNull(service);
        assertEquals("com.coloros.personalassistant", service.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
