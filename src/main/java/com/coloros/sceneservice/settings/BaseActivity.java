package com.coloros.sceneservice.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import base.core.foundation.app.util.SettingsUtil;
import base.core.statement.StatementStore;

/**
 * The screens' base: hides the action bar unless a screen keeps it, hides other apps' overlay
 * windows unless a screen allows them, and follows the stored statement flag: statementAccept
 * turns true, and onStatementAccepted runs once, as soon as the statement is agreed. A screen
 * that needs the statement (requiresStatement) opens it while it is not agreed, and closes if it is
 * declined.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Lets onActivityResult tell the statement page's result from others.
     */
    private static final int REQUEST_STATEMENT = 1001;

    /**
     * compareAndSet on this flag makes onStatementAccepted run at most once, whether the agreement
     * is seen by onCreate, onResume or the preference listener.
     */
    protected final AtomicBoolean statementAccept = new AtomicBoolean(false);
    /**
     * The statement page opens at most once per instance, even though onResume runs again after it
     * returns.
     */
    private boolean statementRequested;
    private final SharedPreferences.OnSharedPreferenceChangeListener statementListener =
            (prefs, key) -> {
                if (StatementStore.KEY_STATEMENT_STATE.equals(key)) {
                    checkStatement();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (shouldHideActionBar() && actionBar != null) {
            actionBar.hide();
        }
        if (!isOverlayAllowed()) {
            getWindow().addSystemFlags(WindowManager.LayoutParams.SYSTEM_FLAG_HIDE_NON_SYSTEM_OVERLAY_WINDOWS);
        }
        // The listener catches an agreement stored while this screen is open. onDestroy removes it
        // again.
        StatementStore.prefs().registerOnSharedPreferenceChangeListener(statementListener);
        checkStatement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks first, so a statement agreed while paused skips the page.
        checkStatement();
        if (!statementAccept.get() && requiresStatement() && !statementRequested) {
            statementRequested = true;
            startActivityForResult(new Intent(this, StatementActivity.class)
                    .putExtra("from_type", getClass().getSimpleName()), REQUEST_STATEMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but RESULT_OK, including back (RESULT_CANCELED), closes the screen.
        if (requestCode == REQUEST_STATEMENT && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        StatementStore.prefs().unregisterOnSharedPreferenceChangeListener(statementListener);
        super.onDestroy();
    }

    private void checkStatement() {
        // The flag is claimed only once the statement is agreed, so a later agreement can still
        // fire onStatementAccepted.
        if (SettingsUtil.isStatementAgreed() && statementAccept.compareAndSet(false, true)) {
            onStatementAccepted();
        }
    }

    /**
     * Runs at most once per instance, after the statement is agreed.
     */
    public void onStatementAccepted() {
    }

    public boolean shouldHideActionBar() {
        return true;
    }

    public boolean isOverlayAllowed() {
        return false;
    }

    public boolean requiresStatement() {
        return false;
    }
}
