/*
 * Answers from the agreed flag in StatementStore, which stays false until markShown stores an
 * answer.
 */
package base.core.foundation.app.util;

import base.core.statement.StatementStore;

/**
 * Reads the app's stored settings.
 */
public final class SettingsUtil {
    private SettingsUtil() {
    }

    public static boolean isStatementAgreed() {
        return StatementStore.isShown();
    }
}
