package com.coloros.dataengine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work, running the main looper meanwhile. */
public final class Await {
    private Await() {
    }

    /**
     * Polls up to 100 turns of 50 ms, about 5 s, then fails the test if done is still false.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // Lets callbacks posted to the main thread run while background threads finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether a log line of tag contains text. */
    public static boolean logged(String tag, String text) {
        // Substring match over every line the tag has logged in this test.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
