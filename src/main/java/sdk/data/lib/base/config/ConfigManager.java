/*
 * Loads the read-mode app list once from a bundled asset and hands that same unmodifiable list to
 * each later caller.
 */
package sdk.data.lib.base.config;

import android.content.Context;

import com.oplus.textintent.common.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import base.core.foundation.app.AppContextHolder;

/**
 * The data engine's config: the read-mode apps, one package a line in the asset read_mode_apps.
 */
public final class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String READ_MODE_APPS = "read_mode_apps";
    private static volatile List<String> sReadModeApps;

    private ConfigManager() {
    }

    public static List<String> getReadModeApps() {
        // Read on the first call and then cached; the volatile field makes the finished list
        // visible to other threads.
        if (sReadModeApps == null) {
            sReadModeApps = Collections.unmodifiableList(readLines(AppContextHolder.getContext(), READ_MODE_APPS));
        }
        return sReadModeApps;
    }

    private static List<String> readLines(Context context, String asset) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(asset), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Lines are trimmed and blank ones skipped, so a line "  com.a.b  " gives com.a.b
                // and an empty line adds nothing.
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            // A failed open or read is logged and the lines read so far are returned, none if the
            // asset is missing; that list is cached like a full one.
            LogUtil.e(TAG, "read " + asset + ": " + e);
        }
        return lines;
    }
}
