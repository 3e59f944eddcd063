/*
 * Exercises the sleep-time screens and the sleep-time panel host under Robolectric: it seeds
 * profile values, opens a screen, reads preference assignments and summaries, and drives the
 * bottom sheet through Save, Cancel and a tap outside it. Preferences are reached through the
 * ScreenFragment in android.R.id.content, and sheet buttons are found by their visible text. After
 * each interaction settle runs the main looper with short real sleeps, so work finished on other
 * threads can post back before the next assertion.
 */
package com.coloros.sceneservice.settings.sleepmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.coloros.sceneservice.settings.SettingsScreenActivity;
import com.coloros.sceneservice.settings.StatementActivity;
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.preference.COUIPreference;
import com.oplus.ointent.api.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import base.core.statement.StatementStore;
import lib.scene.data.engine.profile.UserProfileManager;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeSettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Ten rounds of idle plus a 20 ms sleep, about 200 ms, then one last idle so anything posted
     * during the final sleep also runs.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly, or
     * null; contentEquals compares characters, so spanned text matches its plain content.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Assumes the fragment in android.R.id.content is a ScreenFragment, and the cast throws
     * otherwise; the key argument is a string resource that resolves to the preference key.
     */
    private static COUIPreference preference(SettingsScreenActivity activity, int key) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ((SettingsScreenActivity.ScreenFragment) fragment).findPreference(activity.getString(key));
    }

    @Test
    public void sleepModeScreenShowsManualLearnedOrLearningAndSavesFromThePanel() throws Exception {
        // The sleep time is seeded with false and the wake time with true, and the screen then
        // shows only the first with a learned mark; values are decimal hours, so 23.5 shows as
        // 23:30 and 6.25 as 06:15.
        UserProfileManager.getInstance().updateProfile(false, "start_sleep_time", "23.5");
        UserProfileManager.getInstance().updateProfile(true, "end_sleep_time", "6.25");
        BreenoSleepModeActivity activity = Robolectric.setupActivity(BreenoSleepModeActivity.class);
        settle();
        COUIPreference sleep = preference(activity, R.string.key_sleep_time);
        COUIPreference wake = preference(activity, R.string.key_wake_up_time);
        assertEquals("23:30 (learned)", sleep.getAssignment().toString());
        assertEquals("06:15", wake.getAssignment().toString());

        // Clicking the sleep preference is expected to open a bottom sheet that contains the
        // sleep_time string.
        sleep.performClick();
        settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof COUIBottomSheetDialog);
        View root = sheet.getWindow().getDecorView();
        assertNotNull(find(root, activity.getString(R.string.sleep_time)));
        // Saving without touching the picker keeps 23:30 but drops the learned mark, stores 23.5
        // as the manual start time and leaves the wake time as it was.
        find(root, "Save").performClick();
        settle();

        assertFalse(sheet.isShowing());
        assertEquals("23:30", sleep.getAssignment().toString());
        assertEquals("23.5", UserProfileManager.getInstance().getManualProfileInfo(true).getValueByKey("start_sleep_time"));
        assertEquals("06:15", wake.getAssignment().toString());
    }

    @Test
    public void personalScreenShowsLearningWithoutAnyLearnedTime() throws Exception {
        // Nothing is seeded here, so the personal sleep preference shows the learning summary and
        // an empty assignment.
        SettingsScreenActivity activity = Robolectric.setupActivity(
                com.coloros.sceneservice.settings.personal.PersonalInformationActivity.class);
        settle();
        COUIPreference sleep = preference(activity, R.string.key_personal_sleep_time);
        assertEquals(activity.getString(R.string.intelligent_learning), sleep.getSummary().toString());
        assertEquals("", sleep.getAssignment().toString());
    }

    @Test
    public void panelHostWaitsForTheStatementThenShowsThePanelOnce() throws Exception {
        // The enter-animation callback runs the host's check; before the statement has been shown,
        // the host starts StatementActivity and shows no dialog.
        SleepTimePanelActivity host = Robolectric.setupActivity(SleepTimePanelActivity.class);
        host.dispatchEnterAnimationComplete();
        settle();
        assertEquals(StatementActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());

        // Once the statement is marked shown, a second callback opens the sheet, and the count of
        // shown dialogs is one across both callbacks.
        StatementStore.markShown(true);
        settle();
        host.dispatchEnterAnimationComplete();
        settle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(find(sheet.getWindow().getDecorView(), app.getString(R.string.sleep_time)));

        // Cancel closes the sheet, finishes the host and writes no manual sleep start time.
        find(sheet.getWindow().getDecorView(), "Cancel").performClick();
        settle();
        assertFalse(sheet.isShowing());
        assertTrue(host.isFinishing());
        assertNull(UserProfileManager.getInstance().getManualProfileInfo(true).getValueByKey("start_sleep_time"));
    }

    @Test
    public void panelHostClosesOnATapOutsideTheSheet() throws Exception {
        // Marked before the host starts, so the first callback opens the sheet directly.
        StatementStore.markShown(true);
        SleepTimePanelActivity host = Robolectric.setupActivity(SleepTimePanelActivity.class);
        host.dispatchEnterAnimationComplete();
        settle();
        COUIBottomSheetDialog sheet = (COUIBottomSheetDialog) ShadowDialog.getLatestDialog();
        // The down and up events go at (5, 5) to the parent of the view that d0() returns, so the
        // tap lands outside the sheet's content; both use the same time and position so they form
        // a tap.
        View outside = (View) sheet.d0().getParent();
        long now = SystemClock.uptimeMillis();
        outside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        outside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        settle();
        assertFalse(sheet.isShowing());
        assertTrue(host.isFinishing());
    }
}
