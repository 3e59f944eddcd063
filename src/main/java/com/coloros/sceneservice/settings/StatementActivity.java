/*
 * Shows the privacy statement screen with a bold phrase and a tappable link, and records whether
 * the user agrees. onCreate must build the views before setupStatementText, since that step styles
 * contentView, which initViews assigns. Declining cancels, records false and finishes; agreeing
 * runs navigateNext, records true and finishes inside ExecutorUtil.execute, where navigateNext
 * starts the assistant service, opens the trip guide or sets RESULT_OK. onDestroy then reads
 * mAgreed to settle sleep mode when the launching intent asked for it.
 */
package com.coloros.sceneservice.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.coloros.sceneservice.settings.sleepmode.BreenoSleepModeActivity;
import com.oplus.ointent.api.R;
import com.oplus.textintent.common.utils.LogUtil;

import app.scene.common.base.util.ComponentSwitcher;
import app.scene.common.base.util.ResUtil;
import base.core.statement.PrivacyDialogHelper;
import base.core.statement.StatementRecorder;
import base.core.statement.StatementStore;
import base.core.foundation.app.AppContextHolder;
import base.core.foundation.app.concurrent.ExecutorUtil;
import base.core.foundation.app.util.DeviceFeatures;
import base.core.foundation.app.util.IntentUtil;
import base.core.foundation.app.util.SettingsUtil;
import base.core.foundation.app.util.SleepModeHelper;
import base.ui.support.theme.ThemeUtil;
import base.ui.support.span.ClickSpan;

public class StatementActivity extends BaseActivity {
    private static final String TAG = "StatementActivity";

    private static final String ACTION_STATEMENT_PAGE = "com.coloros.bootreg.activity.statementpage";
    private static final String ACTION_GUIDE_TRIP = "coloros.intent.action.GUIDE_TRIP";
    private static final String STATEMENT_INTENT_FLAG = "statement_intent_flag";
    private static final String KEY_FROM_ACTIVITY = "from_activity";

    /**
     * Read from the launching intent in onCreate and used by navigateNext to choose between the
     * assistant panel and the guide page.
     */
    public boolean needShowPanel = false;
    /**
     * Only the two buttons set this; leaving the screen any other way, such as pressing back,
     * keeps it false.
     */
    public boolean mAgreed = false;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowFlags();
        initViews();
        setupStatementText();
        // Runs at creation, so the source type is stored before either button records the choice.
        recordFromType(getIntent());

        Intent intent = getIntent();
        if (intent != null) {
            this.needShowPanel = IntentUtil.getBooleanExtra(intent,
                    "need_show_panel", false);
        }

        if (!SettingsUtil.isStatementAgreed()) {
            PrivacyDialogHelper.show(this);
        }
        LogUtil.d(TAG, "onCreate show panel =" + this.needShowPanel);
    }

    public final void setupWindowFlags() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The layout flags are set first and then read back, so the light status bar bit is
            // changed on top of them rather than replacing them.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            View decorView = getWindow().getDecorView();
            int originFlag = window.getDecorView().getSystemUiVisibility();
            // Dark mode clears the light status bar bit to get light icons; otherwise the bit is
            // set for dark icons on a light bar.
            int resultFlag = ThemeUtil.isDarkMode(this)
                    ? originFlag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : originFlag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(resultFlag);
        }
    }

    public final String getStatementContent(String highLightText, String clickableText) {
        // The two arguments fill the placeholders of statement_content_v2; setupStatementText then
        // searches the result for them to place its spans.
        return getString(R.string.statement_content_v2, highLightText, clickableText);
    }

    public final void initViews() {
        setContentView(R.layout.activity_statement);
        contentView = findViewById(R.id.content);
        TextView notAgree = findViewById(R.id.not_agree);
        final TextView agree = findViewById(R.id.agree);
        notAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onClick() quit");
                mAgreed = false;
                setResult(RESULT_CANCELED);
                recordAgreement(getIntent(), false);
                finish();
            }
        });

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onClick() agree");
                // Disabling the button first keeps a second tap from queuing another agree task
                // while the first is pending.
                agree.setClickable(false);
                ExecutorUtil.execute(() -> {
                    // mAgreed is set before finish(), so onDestroy, which follows finishing, sees
                    // the agreement.
                    mAgreed = true;
                    navigateNext();
                    recordAgreement(getIntent(), true);
                    finish();
                });
            }
        });
    }

    public final void navigateNext() {
        Intent intent = getIntent();
        if (intent != null) {
            // The statement is marked shown before branching, even when the guide page later
            // cannot be resolved.
            StatementStore.markShown(true);
            Intent guideIntent = new Intent();
            String fromActivity = IntentUtil.getStringExtra(intent, KEY_FROM_ACTIVITY);
            // Coming from SettingsActivity or with need_show_panel set leads to another screen;
            // any other caller simply gets RESULT_OK.
            if ("SettingsActivity".equals(fromActivity) || needShowPanel) {
                boolean showPanel = IntentUtil.getBooleanExtra(intent, "sceneservice_show_panel",
                        false);
                // The assistant service starts only when need_show_panel and
                // sceneservice_show_panel are both true; coming from SettingsActivity with
                // need_show_panel false opens the guide page instead.
                if (needShowPanel && showPanel) {
                    startAssistantService();
                } else {
                    guideIntent.setAction(ACTION_GUIDE_TRIP);
                    guideIntent.putExtra("need_show_panel", needShowPanel);
                    guideIntent.putExtra(KEY_FROM_ACTIVITY, fromActivity);
                    // FORWARD_RESULT passes this activity's result target to the guide page, so
                    // the guide's result reaches the original caller.
                    guideIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    Intent resolvedIntent = IntentUtil.resolve(AppContextHolder.getContext(), guideIntent);
                    // When nothing handles the guide action the method returns without a result,
                    // so after finish() the caller sees the default RESULT_CANCELED.
                    if (resolvedIntent == null) {
                        LogUtil.w(TAG, "nextGuideActivity: cannot find guide page.");
                        return;
                    }
                    ComponentSwitcher.startActivitySafely(this, resolvedIntent);
                }
            } else {
                setResult(RESULT_OK);
            }
        } else {
            setResult(RESULT_OK);
        }
    }

    public final void setupStatementText() {
        ClickSpan clickSpan = new ClickSpan(this);
        clickSpan.setCallback(new ClickSpan.Callback() {
            @Override
            public void onClick() {
                try {
                    // When ResUtil reports a fast double click the tap is dropped, so repeated
                    // taps do not stack statement pages.
                    if (ResUtil.isFastDoubleClick()) {
                        LogUtil.w(TAG, "onClick() isFastDoubleClick return");
                        return;
                    }

                    LogUtil.d(TAG, "onClick!");
                    Intent intent = new Intent(ACTION_STATEMENT_PAGE);
                    intent.putExtra(STATEMENT_INTENT_FLAG, 2);
                    // The action is resolved before launching; if nothing handles it the tap only
                    // logs, and any exception while launching is caught and logged.
                    Intent resolvedIntent =
                            IntentUtil.resolve(AppContextHolder.getContext(), intent);
                    if (resolvedIntent == null) {
                        LogUtil.w(TAG, "onClick: cannot find statement page.");
                        return;
                    }
                    ComponentSwitcher.startActivitySafely(StatementActivity.this,
                            resolvedIntent);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.toString());
                }
            }
        });

        String highLightText = getString(R.string.statement_content_bold);
        String clickableText = getString(R.string.statement_content_link);
        String statementText = getStatementContent(highLightText, clickableText);
        SpannableString spannableString = new SpannableString(statementText);
        // indexOf finds the first occurrence of each phrase; both must appear in the formatted
        // text, since a -1 start gives a range setSpan rejects.
        int highLightTextStart = statementText.indexOf(highLightText);
        int highLightTextEnd = highLightTextStart + highLightText.length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                highLightTextStart, highLightTextEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int linkStringStart = statementText.indexOf(clickableText);
        int linkStringEnd = linkStringStart + clickableText.length();
        // The same range gets the click span and an underline, so the link both looks and acts
        // like one.
        spannableString.setSpan(clickSpan, linkStringStart,
                linkStringEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), linkStringStart,
                linkStringEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background LinkMovementMethod would paint behind the
        // tapped link.
        contentView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what dispatches taps on the TextView to the ClickSpan; without it
        // the link would not react.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableString);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float x = event.getX();
                float y = event.getY();
                // The touch point becomes a character offset that is compared with the link range
                // computed above.
                int offset = contentView.getOffsetForPosition(x, y);
                // The offset at the link's end counts as outside, so a touch there gives no pressed
                // feedback.
                boolean notLinkString = offset < linkStringStart
                        || offset >= linkStringEnd;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtil.d(TAG, "onTouch link string" + notLinkString);
                        if (notLinkString) {
                            // Consuming a down event outside the link keeps the TextView's own
                            // handling from receiving it, and the view is not shown as pressed.
                            return true;
                        }
                        contentView.setPressed(true);
                        contentView.invalidate();
                        break;
                    case  MotionEvent.ACTION_UP:
                    case  MotionEvent.ACTION_CANCEL:
                        contentView.setPressed(false);
                        // Releasing or cancelling clears the pressed state and schedules a redraw
                        // 70 ms later.
                        contentView.postInvalidateDelayed(70);
                        break;
                    default:
                        break;
                }
                // Returning false in every other case lets the TextView and its movement method
                // process the event, which is where the link click fires.
                return false;
            }
        });
    }

    @Override
    public boolean shouldHideActionBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        Intent intent = getIntent();
        // Sleep mode work happens only when the launching intent carried sleep_mode_on; a missing
        // extra counts as false.
        boolean isSleepModeOn = IntentUtil.getBooleanExtra(intent, "sleep_mode_on", false);
        if (isSleepModeOn) {
            // After agreement the sleep mode notification is shown unless the device feature marks
            // sleep mode deprecated; without agreement the status is reset to 0.
            if (mAgreed) {
                boolean sleepModeDeprecated = DeviceFeatures.sleepModeDeprecated.isEnabled();
                if (!sleepModeDeprecated) {
                    RemoteViews view = new RemoteViews(AppContextHolder.getContext()
                            .getPackageName(), R.layout.layout_sleep_mode_notification);
                    SleepModeHelper.showNotification(view, R.drawable.assitant_icon,
                            BreenoSleepModeActivity.class);
                } else {
                    LogUtil.d(TAG, "onDestroy: deprecated sleep mode.");
                }
            } else {
                SleepModeHelper.updateStatus(0);
            }
        }

        super.onDestroy();
    }

    public final void startAssistantService() {
        LogUtil.d(TAG, "startPaServiceForShowPanel");
        try {
            Intent serviceIntent = new Intent("colors.intent.action.PERSONAL_ASSISTANT_SERVICE");
            // Setting the package makes the intent explicit, which Android requires for
            // startService; a failure to start is logged and not retried.
            serviceIntent.setPackage("com.coloros.personalassistant");
            startService(serviceIntent);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public final void recordAgreement(Intent intent, boolean agreed) {
        // A null intent records nothing; a missing or empty from_type is recorded as an empty
        // string.
        if (intent == null) {
            return;
        }
        String fromType = IntentUtil.getStringExtra(intent, "from_type");
        if (!TextUtils.isEmpty(fromType)) {
            StatementRecorder.record(fromType, agreed);
        } else {
            StatementRecorder.record("", agreed);
        }
    }

    public final void recordFromType(Intent intent) {
        // Follows the same rule as recordAgreement: a null intent is skipped and an absent
        // from_type is stored as an empty string.
        if (intent == null) {
            return;
        }
        String fromType = IntentUtil.getStringExtra(intent, "from_type");
        if (!TextUtils.isEmpty(fromType)) {
            StatementRecorder.setFromType(fromType);
        } else {
            StatementRecorder.setFromType("");
        }
    }
}
