package base.core.statement;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * Records where the privacy statement was opened from, and each answer by caller (the last answer
 * and the count), in the settings store.
 */
public final class StatementRecorder {
    private static final String TAG = "StatementRecorder";

    private StatementRecorder() {
    }

    /** Remembers which caller opened the statement last. */
    public static void setFromType(String fromType) {
        StatementStore.prefs().edit().putString("statement_from_type", fromType).apply();
    }

    public static void record(String fromType, boolean agreed) {
        // For fromType "settings" the keys are "statement_record_settings" and
        // "statement_record_settings_count".
        String key = "statement_record_" + fromType;
        // The count starts from 0, so the first answer stores 1.
        int count = StatementStore.prefs().getInt(key + "_count", 0) + 1;
        StatementStore.prefs().edit().putBoolean(key, agreed).putInt(key + "_count", count).apply();
        LogUtil.i(TAG, "record from=" + fromType + " agreed=" + agreed + " count=" + count);
    }
}
