package scene.shared.engine.recognition;

import android.os.Bundle;

import com.oplus.textintent.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import scene.shared.engine.recognition.service.RecognitionService;
import scene.shared.engine.result.model.RecognitionResult;

/**
 * The scene engine: holds the recognition services, hands them the scene platform's events and
 * publishes their results to whoever listens.
 */
public final class RecognitionEngine {
    private static final String TAG = "RecognitionEngine";
    /**
     * Copy-on-write lists let a service or listener be added while an event or publish loop is
     * iterating. Each loop sees a snapshot.
     */
    private static final List<RecognitionService> SERVICES = new CopyOnWriteArrayList<>();
    private static final List<ResultListener> LISTENERS = new CopyOnWriteArrayList<>();

    /** Hears the published results. */
    public interface ResultListener {
        void onResult(RecognitionService service, RecognitionResult result);
    }

    private RecognitionEngine() {
    }

    public static void register(RecognitionService service) {
        SERVICES.add(service);
    }

    public static void addResultListener(ResultListener listener) {
        LISTENERS.add(listener);
    }

    /** A scene event (its scene id and event code) from the scene platform; returns the services' bundles. */
    public static List<Bundle> onSceneEvent(int sceneId, int what, Bundle bundle) {
        List<Bundle> bundles = new ArrayList<>();
        for (RecognitionService service : SERVICES) {
            // Every service is asked. A null answer means it takes no part, and the answers are
            // joined in registration order.
            List<Bundle> answer = service.isSupportService(sceneId, what, bundle);
            if (answer != null) {
                bundles.addAll(answer);
            }
        }
        return bundles;
    }

    public static void publish(RecognitionService service, RecognitionResult result) {
        // Logged before the null check, so a service that found nothing still leaves a trace.
        LogUtil.d(TAG, "publish " + service.getServiceId() + " result " + (result == null ? null : result.isSuccess()));
        if (result == null) {
            // A null result is dropped, so listeners only ever get non-null results.
            return;
        }
        for (ResultListener listener : LISTENERS) {
            listener.onResult(service, result);
        }
    }
}
