/*
 * Keeps events in memory and writes them out as one batch on each flush. add stamps each event
 * with its id, value and the current time. flush serialises the current account id and the queued
 * list with GsonUtil and appends that line to a file in the app's files directory. Both methods
 * share the lock, so no event can be added while a flush is running.
 */
package base.core.data.collect.upload;

import android.content.Context;

import com.oplus.textintent.common.utils.GsonUtil;
import com.oplus.textintent.common.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.core.data.account.UserAccountManager;
import base.core.foundation.app.AppContextHolder;

/**
 * Queues the collected events; flush sends them out under the current account as one JSON line
 * appended to the outbox file.
 */
public final class DataCollectManager {
    private static final String TAG = "DataCollectManager";
    public static final String OUTBOX = "collected_data";
    private static final DataCollectManager INSTANCE = new DataCollectManager();

    private final List<Map<String, Object>> mEvents = new ArrayList<>();

    private DataCollectManager() {
    }

    public static DataCollectManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(int eventId, Object value) {
        // Insertion order keeps the JSON keys in the order id, value, time.
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("id", eventId);
        event.put("value", value);
        event.put("time", System.currentTimeMillis());
        mEvents.add(event);
        LogUtil.i(TAG, "collected " + GsonUtil.toJson(event));
    }

    public synchronized void flush() {
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("account", UserAccountManager.getInstance().getUserId());
        batch.put("events", mEvents);
        String line = GsonUtil.toJson(batch);
        Context context = AppContextHolder.getContext();
        // The file is opened in append mode, so each flush adds one line; for example, two adds
        // and then a flush give one line that holds both events.
        try (Writer writer = new FileWriter(new File(context.getFilesDir(), OUTBOX), true)) {
            writer.write(line + "\n");
            // Events are cleared only after the write succeeds, so after an IOException they stay
            // queued for the next flush. A flush with nothing queued still writes a line with an
            // empty list.
            mEvents.clear();
            LogUtil.i(TAG, "flush " + line);
        } catch (IOException e) {
            LogUtil.e(TAG, "flush " + e);
        }
    }
}
