/*
 * Singleton that passes each statistic, an event id with a boolean value, straight to the shared
 * DataCollectManager, keeping no state of its own.
 */
package sdk.data.engine.report;

import base.core.data.collect.upload.DataCollectManager;

/**
 * Reports a statistic event into the collected data.
 */
public final class DataReporter {
    private static final DataReporter INSTANCE = new DataReporter();

    private DataReporter() {
    }

    public static DataReporter getInstance() {
        return INSTANCE;
    }

    public void report(int eventId, boolean value) {
        DataCollectManager.getInstance().add(eventId, value);
    }
}
