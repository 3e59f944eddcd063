/*
 * Robolectric tests of configuration loading. The first waits for ConfigData's start-up load and
 * reads two values back through ConfigReader. It then writes a replacement rus config file, sends
 * the ROM-update broadcast naming that config, and checks that only the listener for that name
 * fires and that the new value is read. The second feeds ConfigReader malformed and null input and
 * checks that a value stored before it is still there.
 */
package com.oplus.travelengine.configdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.coloros.dataengine.Await;
import com.oplus.travelengine.configdata.data.AddressDispatchEntity;
import com.oplus.travelengine.configdata.data.DataBroadcastFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import shared.travel.engine.config.reader.ConfigReader;

@RunWith(RobolectricTestRunner.class)
public class ConfigDataTest {
    @Test
    public void assetsLoadAtStartAndAnUpdateBroadcastReparsesTheNamedConfigAndTellsItsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the start-up load has finished, so the reads below come after it.
        ConfigData.INSTANCE.waitLoaded();
        assertTrue(ConfigReader.get("addressDispatch", AddressDispatchEntity.class).getEnable());
        assertArrayEquals(new String[] {"com.autonavi.minimap", "com.baidu.BaiduMap"},
                ConfigReader.get("dataBroadcastFeature", DataBroadcastFeature.class).get("shake"));

        AtomicInteger rusUpdates = new AtomicInteger();
        AtomicInteger perceptionUpdates = new AtomicInteger();
        ConfigData.INSTANCE.registerDataUpdateListener("app_travelengine_rus_config", rusUpdates::incrementAndGet);
        ConfigData.INSTANCE.registerDataUpdateListener("app_travelengine_perception_config",
                perceptionUpdates::incrementAndGet);
        // The file is written under files/rus and named after the config that the broadcast below
        // lists.
        File update = new File(app.getFilesDir(), "rus/app_travelengine_rus_config");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), "{\"addressDispatch\": {\"enable\": false, \"packageNames\": []}}"
                .getBytes(StandardCharsets.UTF_8));
        // The list also names "other", which no listener is registered for.
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS").putStringArrayListExtra(
                "ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Arrays.asList("app_travelengine_rus_config", "other"))));
        // The listener may run later than the broadcast, so the test waits until the rus listener
        // has run once before reading.
        Await.until(() -> rusUpdates.get() == 1);
        // The written file set enable to false, so a false read shows the stored config was
        // replaced by the new file.
        assertFalse(ConfigReader.get("addressDispatch", AddressDispatchEntity.class).getEnable());
        // The perception config was not named in the broadcast, so its listener must not have run.
        assertEquals(0, perceptionUpdates.get());
    }

    @Test
    public void malformedOrEmptyDataLeavesTheStoredConfig() {
        // Stores rule = 1. The next two calls pass an unterminated array and null, and neither may
        // change the stored value.
        ConfigReader.processData("{\"rule\": 1}");
        ConfigReader.processData("[not json");
        ConfigReader.processData(null);
        assertEquals(Integer.valueOf(1), ConfigReader.get("rule", Integer.class));
    }
}
