package com.coloros.service.common.schedule;

/**
 * A task a recognition service asks to run later: its name, its scene and when (epoch ms).
 */
public class ScheduleTask {
    private final String name;
    private final int sceneId;
    /**
     * Wall-clock epoch milliseconds, not elapsed realtime.
     */
    private final long triggerTime;

    /**
     * Every field is set here once and has no setter.
     */
    public ScheduleTask(String name, int sceneId, long triggerTime) {
        this.name = name;
        this.sceneId = sceneId;
        this.triggerTime = triggerTime;
    }

    public String getName() {
        return name;
    }

    public int getSceneId() {
        return sceneId;
    }

    public long getTriggerTime() {
        return triggerTime;
    }
}
