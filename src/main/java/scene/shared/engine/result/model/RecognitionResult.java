package scene.shared.engine.result.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * What a recognition service found for a scene: success, and a bundle per result key.
 */
public class RecognitionResult {
    private final int sceneId;
    private final boolean success;
    /**
     * Held as passed, not copied, so the caller's later changes show through getRecognitions. It
     * may be null.
     */
    private final HashMap<Integer, Bundle> recognitions;

    public RecognitionResult(int sceneId, boolean success, HashMap<Integer, Bundle> recognitions) {
        this.sceneId = sceneId;
        this.success = success;
        this.recognitions = recognitions;
    }

    public int getSceneId() {
        return sceneId;
    }

    public boolean isSuccess() {
        return success;
    }

    public HashMap<Integer, Bundle> getRecognitions() {
        return recognitions;
    }
}
