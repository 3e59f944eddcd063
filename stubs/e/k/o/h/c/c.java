package e.k.o.h.c;

import android.content.Context;

import com.oplus.textintent.common.utils.LogUtil;
import com.oplus.travelengine.configdata.ConfigData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import base.core.foundation.app.concurrent.ExecutorUtil;
import shared.travel.engine.config.reader.ConfigReader;

/**
 * Stand-in for the travel engine's obfuscated config-update entry: e(context, name) parses the named
 * config again, off the main thread, once the assets are loaded. The new content is the file of that
 * name in files/rus/ (where the host's config-update service leaves it), else the asset of that name;
 * then the config's listeners are told.
 */
public final class c {
    private static final String TAG = "RusConfig";

    private c() {
    }

    public static void e(Context context, String name) {
        Context appContext = context.getApplicationContext();
        ExecutorUtil.execute(() -> {
            ConfigData.INSTANCE.waitLoaded();
            File update = new File(new File(appContext.getFilesDir(), "rus"), name);
            String data;
            try {
                data = update.isFile() ? new String(Files.readAllBytes(update.toPath()), StandardCharsets.UTF_8)
                        : ConfigReader.readAsset(appContext, name);
            } catch (IOException e) {
                LogUtil.e(TAG, "read " + update + ": " + e);
                return;
            }
            ConfigReader.processData(data);
            ConfigData.INSTANCE.notifyDataUpdate(name);
        });
    }
}
