/*
 * Writes a task id into a recognition bundle as a string under the task_id key.
 */
package scene.shared.engine.recognition.service;

import android.os.Bundle;

/**
 * Keys of the recognition bundles.
 */
public class RecognitionBundleHelper {
    public static final String KEY_TASK_ID = "task_id";

    public static void putTaskId(Bundle bundle, String taskId) {
        bundle.putString(KEY_TASK_ID, taskId);
    }
}
