package scene.shared.engine.recognition.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.coloros.service.common.schedule.ScheduleTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import scene.shared.engine.recognition.RecognitionEngine;
import scene.shared.engine.result.model.RecognitionResult;

/**
 * A scene-recognition plug-in. The engine hands it scene events (isSupportService); a task it
 * schedules runs at its trigger time on the main thread, and the result of handleDelayedTask is
 * published by the engine. A task replaces a pending one of the same name.
 */
public abstract class RecognitionService {
    private final String serviceId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Pending runnables by task name. The map is only touched on the main thread, so it needs no
     * lock.
     */
    private final Map<String, Runnable> pending = new HashMap<>();

    public RecognitionService(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public List<Bundle> isSupportService(int sceneId, int what, Bundle bundle) {
        // By default there are no bundles, and the engine skips the service.
        return null;
    }

    public RecognitionResult handleDelayedTask(int sceneId, ScheduleTask task) {
        return null;
    }

    public int getDeviceListKey(int havValidRegister) {
        return 0;
    }

    protected void addScheduleTask(final ScheduleTask task) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the map holds only runnables that are still waiting.
                pending.remove(task.getName());
                RecognitionEngine.publish(RecognitionService.this, handleDelayedTask(task.getSceneId(), task));
            }
        };
        // The map is changed only on the main thread. Posting keeps callers on other threads away
        // from it.
        handler.post(() -> {
            Runnable old = pending.put(task.getName(), run);
            if (old != null) {
                handler.removeCallbacks(old);
            }
            // The trigger time is wall-clock ms, and the remaining wait is moved onto the uptime
            // clock. A past time runs at once. For example, a trigger 5000 ms ahead posts at
            // uptime + 5000.
            long delay = Math.max(0, task.getTriggerTime() - System.currentTimeMillis());
            handler.postAtTime(run, SystemClock.uptimeMillis() + delay);
        });
    }
}
