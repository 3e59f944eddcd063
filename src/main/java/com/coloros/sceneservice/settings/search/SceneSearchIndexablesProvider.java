/*
 * Serves the settings search index for this app's screens from fixed tables. d builds one row per
 * indexable entry by pairing position i of indexableResources with the same position in
 * titlePaths, actionNames and activityClassNames, so all four arrays must keep equal length and
 * order. b returns a cursor with no rows. a lists keys to hide, some fixed and some built by
 * buildSwitchKey from the current Breeno and sleep-mode state. Nothing is cached: d and a read
 * device state on every call.
 */
package com.coloros.sceneservice.settings.search;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.coloros.sceneservice.settings.PrivacyStatementActivity;
import com.coloros.sceneservice.settings.SettingsActivity;
import com.coloros.sceneservice.settings.about.AboutActivity;
import com.coloros.sceneservice.settings.about.OpenSourceLicenseActivity;
import com.coloros.sceneservice.settings.guide.BreenoGuideActivity;
import com.coloros.sceneservice.settings.personal.PersonalInformationActivity;
import com.coloros.sceneservice.settings.sleepmode.BreenoSleepModeActivity;
import com.oplus.ointent.api.R;
import com.oplus.settingslib.provider.OplusSearchIndexablesProvider;
import com.oplus.textintent.common.utils.LogUtil;

import app.scene.common.base.util.BreenoUtil;
import app.scene.common.base.util.ComponentSwitcher;
import app.scene.common.base.util.ResUtil;
import app.scene.common.base.util.SleepModeUtil;
import app.scene.common.base.UserUtil;
import base.core.foundation.app.util.SleepModeHelper;
import e.k.i.a.b;
import e.k.i.a.c;

public class SceneSearchIndexablesProvider extends OplusSearchIndexablesProvider {
    // Indexed entries; the arrays below follow the same order
    public static final b[] indexableResources = {
            new b(1, 2131951619, null, 2131231567),//1
            new b(1, 2131951627, null, 2131231567),//2
            new b(1, 2131951617, null, 2131231567),//3
            new b(1, 2131951620, null, 2131231567),//4
            new b(1, 2131951616, null, 2131231567),//5
            new b(1, 2131951621, null, 2131231567),//6
            new b(1, 2131951618, null, 2131231567)//7
    };

// 搜索页title显示
    public static final int[][] titlePaths = {
            {R.string.settings_title},//1
            {R.string.settings_title, R.string.personal_information_title},//2
            {R.string.settings_title, R.string.breeno_space},//3
            {R.string.settings_title, R.string.sleep_mode_breeno},//4
            {R.string.settings_title, R.string.settings_about_title},//5
            {R.string.settings_title, R.string.settings_about_title, R.string.statement_outer_title},//6
            {R.string.settings_title, R.string.settings_about_title, R.string.settings_open_source_license_title}//7
    };

// 跳转目标activityName
    public static final String[] activityClassNames = {
            SettingsActivity.class.getName(),//1
            PersonalInformationActivity.class.getName(),//2
            BreenoGuideActivity.class.getName(),//3
            BreenoSleepModeActivity.class.getName(),//4
            AboutActivity.class.getName(),//5
            PrivacyStatementActivity.class.getName(),//6
            OpenSourceLicenseActivity.class.getName()//7
    };

// 跳转目标actionName
    public static final String[] actionNames = {
            "android.intent.action.MAIN",//1
            "android.intent.action.MAIN",//2
            "android.intent.action.MAIN",//3
            "android.intent.action.MAIN",//4
            "android.intent.action.MAIN",//5
            "android.intent.action.MAIN",//6
            "android.intent.action.MAIN"//7
    };

    /**
     * Resolves each string resource and joins the results with ';' and no trailing separator. For
     * example, {settings_title, settings_about_title} gives "A;B" with both titles resolved, and
     * an empty array gives an empty string.
     */
    public static String joinTitles(Context context, int[] titleRes) {
        StringBuilder addBuilder = new StringBuilder();
        int index = 0;
        for (int t : titleRes) {
            addBuilder.append(context.getString(t));
            if (index != titleRes.length - 1) {
                addBuilder.append(";");
            }
            index++;
        }
        return addBuilder.toString();
    }

    /**
     * Appends ';enable' when the flag is true and ';disable' otherwise, so ("breeno_suggest",
     * true) gives "breeno_suggest;enable".
     */
    public static String buildSwitchKey(String key, boolean isEnabled) {
        return key + ";" + (isEnabled ? "enable" : "disable");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // Xml resources to index
    @Override
    public Cursor d(String[] projection) {
        // The early return below still hands back this cursor, with its columns but no rows.
        MatrixCursor cursor = new MatrixCursor(c.a);
        // Under multi-user, only work mode returns no rows, which leaves none of these screens
        // searchable there; ordinary multi-user still indexes.
        if (UserUtil.isMultiUser()) {
            LogUtil.d("SceneSearchIndexablesProvider", "queryXmlResources isMultiuser");
            if (ResUtil.isWorkMode()) {
                LogUtil.w("SceneSearchIndexablesProvider", "queryXmlResources isWorkMode");
                return cursor;
            }
        }

        Context context = getContext();
        int length = indexableResources.length;
        for (int i = 0; i < length; i++) {
            // The sleep mode entry is only indexed where the feature is supported
            if (indexableResources[i].m != 2131951620
                    || ComponentSwitcher.isFeatureSupported(SleepModeHelper.FEATURE_SLEEP_MODE)) {
                // Cells are filled by index into an array sized to c.a, so each index must line up
                // with that column list.
                Object[] row = new Object[c.a.length];
                b resource = indexableResources[i];
                row[0] = resource.d;
                row[1] = resource.m;
                // An entry in titlePaths, actionNames or activityClassNames that is shorter than
                // indexableResources would throw ArrayIndexOutOfBoundsException here.
                row[2] = joinTitles(context, titlePaths[i]);
                row[3] = resource.i;
                row[4] = actionNames[i];
                row[5] = "com.coloros.sceneservice";
                row[6] = activityClassNames[i];
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    // Raw data to index
    @Override
    public Cursor b(String[] projection) {
        // No raw rows are supplied; the cursor only declares the c.b columns.
        return new MatrixCursor(c.b);
    }

    /**
     * Resolves the key text from a string resource and adds it as a single-cell row through
     * buildSwitchKey.
     */
    public final void addSwitchRow(int resId, boolean isEnabled, Context context, MatrixCursor cursor) {
        cursor.addRow(new Object[]{buildSwitchKey(context.getString(resId), isEnabled)});
    }

    // Keys that must not show up in search
    @Override
    public Cursor a(String[] projection) {
        // May be null. Only the steps that need a context for string lookup are gated below; the
        // fixed-key rows are added regardless.
        Context context = getContext();
        MatrixCursor cursor = new MatrixCursor(c.c);
        // True when Breeno is off, so the switch keys below end in ';enable' exactly when Breeno
        // is disabled.
        boolean isDisableBreeno = !BreenoUtil.isEnabled();
        LogUtil.d("SceneSearchIndexablesProvider", "queryNonIndexableKeys enable = " + isDisableBreeno);
        cursor.addRow(new Object[]{buildSwitchKey("breeno_switch", isDisableBreeno)});
        cursor.addRow(new Object[]{"statement_preference"});
        cursor.addRow(new Object[]{"voice_assistant_setting"});
        cursor.addRow(new Object[]{"smart_driving_setting"});
        cursor.addRow(new Object[]{"smart_touch_setting"});
        cursor.addRow(new Object[]{"key_breeno_space"});
        cursor.addRow(new Object[]{"personal_information_setting"});
        cursor.addRow(new Object[]{"breeno_sleep_mode"});
        // The assistant entry is hidden only when its package is missing, so it stays searchable
        // on devices that have it.
        if (!ComponentSwitcher.isPackageInstalled("com.coloros.assistantscreen", getContext())) {
            cursor.addRow(new Object[]{"intelligent_assistant_setting"});
        }
        cursor.addRow(new Object[]{buildSwitchKey("breeno_suggest", isDisableBreeno)});
        cursor.addRow(new Object[]{"about_setting"});
        cursor.addRow(new Object[]{"open_source_license_preference"});
        if (context != null) {
            addSwitchRow(R.string.breeno_statement_key, isDisableBreeno, context, cursor);
            // As with Breeno, true means unavailable. The four sleep-mode keys get ';enable' when
            // sleep mode is unavailable, and the two personal keys get the opposite suffix, so the
            // two groups always carry different suffixes.
            boolean isSleepModeUnavailable = !SleepModeUtil.helper.isAvailable();
            LogUtil.d("SceneSearchIndexablesProvider", "queryNonIndexableKeys: isAvailableSleepMode = " + isSleepModeUnavailable);
            addSwitchRow(R.string.key_sleep_mode_switch, isSleepModeUnavailable, context, cursor);
            addSwitchRow(R.string.key_sleep_mode_breeno_auto_open, isSleepModeUnavailable, context, cursor);
            addSwitchRow(R.string.key_sleep_time, isSleepModeUnavailable, context, cursor);
            addSwitchRow(R.string.key_wake_up_time, isSleepModeUnavailable, context, cursor);
            addSwitchRow(R.string.key_personal_sleep_time, !isSleepModeUnavailable, context, cursor);
            addSwitchRow(R.string.key_personal_wake_up_time, !isSleepModeUnavailable, context, cursor);
        }
        return cursor;
    }
}
