/*
 * Holds a single SleepModeHelper, created when the class loads, for callers that need its instance
 * method isAvailable.
 */
package app.scene.common.base.util;

import base.core.foundation.app.util.SleepModeHelper;

/**
 * The app's one sleep-mode helper.
 */
public final class SleepModeUtil {
    public static final SleepModeHelper helper = new SleepModeHelper();

    private SleepModeUtil() {
    }
}
