package base.core.statement;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * Records each answer to the privacy statement, by where the statement was opened from: the
 * answer count and the last answer per caller, in the settings store.
 */
public final class StatementRecorder {
    private static final String TAG = "StatementRecorder";
    private static String sFromType = "";

    private StatementRecorder() {
    }

    public static void setFromType(String fromType) {
        sFromType = fromType;
    }

    public static String getFromType() {
        return sFromType;
    }

    public static void record(String fromType, boolean agreed) {
        String key = "statement_record_" + fromType;
        int count = StatementStore.prefs().getInt(key + "_count", 0) + 1;
        StatementStore.prefs().edit().putBoolean(key, agreed).putInt(key + "_count", count).apply();
        LogUtil.i(TAG, "record from=" + fromType + " agreed=" + agreed + " count=" + count);
    }
}
