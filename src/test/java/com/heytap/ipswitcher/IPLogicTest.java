/*
 * Exercises IPLogic's per-host address filtering, using a strategy JSON that the test writes into
 * the app's files directory before it creates the logic. The first test traces prefer ordering,
 * block removal, demotion of a failed address, and a reload after notifyStrategyVersionUpdated.
 * The second covers a strategy name with no file behind it, and lookups for two hosts running at
 * the same time.
 */
package com.heytap.ipswitcher;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class IPLogicTest {
    private static final String HOST = "api.test";

    /**
     * Builds both the input and the expected lists; getByName on an address literal only parses
     * it, so no DNS lookup happens.
     */
    private static List<InetAddress> ips(String... addresses) throws Exception {
        InetAddress[] list = new InetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            list[i] = InetAddress.getByName(addresses[i]);
        }
        return Arrays.asList(list);
    }

    /**
     * Writes the strategy under filesDir/cloudconfig, using the file name the tests pass to
     * create. mkdirs is needed because the directory does not exist in a fresh Robolectric app,
     * and Files.write replaces any earlier content.
     */
    private static void strategy(Application app, String json) throws Exception {
        File file = new File(app.getFilesDir(), "cloudconfig/ip_strategy");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void strategyFiltersAndOrdersFailedIpsGoLastAndANewerVersionIsTakenUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        strategy(app, "{\"version\": 2, \"hosts\": {\"" + HOST + "\": {\"prefer\": [\"10.0.1.\", \"10.0.2.\"],"
                + " \"block\": [\"10.0.9.\"]}}}");
        IPLogic logic = IPLogic.Companion.create(app, "product", "ip_strategy", "", "");
        List<InetAddress> found = ips("192.168.0.1", "10.0.9.1", "10.0.2.1", "10.0.1.1");
        assertEquals(ips("10.0.1.1", "10.0.2.1", "192.168.0.1"), logic.filterIPList(HOST, found));
        assertEquals(new Pair<>("ip_strategy", 2), logic.getStrategyVersion());
        // A host absent from the strategy keeps its list unchanged, even for an address under a
        // prefix blocked for api.test.
        assertEquals(ips("10.0.9.2"), logic.filterIPList("other.test", ips("10.0.9.2")));

        logic.markIpFailed(InetAddress.getByName("10.0.1.1"));
        assertEquals(ips("10.0.2.1", "192.168.0.1", "10.0.1.1"), logic.filterIPList(HOST, found));

        strategy(app, "{\"version\": 3, \"hosts\": {\"" + HOST + "\": {\"block\": [\"10.\"]}}}");
        logic.notifyStrategyVersionUpdated(3);
        assertEquals(new Pair<>("ip_strategy", 3), logic.getStrategyVersion());
        assertEquals(ips("192.168.0.1"), logic.filterIPList(HOST, found));
    }

    @Test
    public void withoutAStrategyTheListStandsAtTheDefaultVersion() throws Exception {
        IPLogic logic = IPLogic.Companion.create(RuntimeEnvironment.getApplication(), "product", "none", "", "");
        assertEquals(ips("10.0.0.1", "10.0.0.2"), logic.filterIPList(HOST, ips("10.0.0.1", "10.0.0.2")));
        assertEquals(new Pair<>("none", -1), logic.getStrategyVersion());

        // While another host is looked up at the same time, each lookup gets its own addresses.
        List<InetAddress> other = ips("10.0.0.3");
        Future<?> lookups = Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 500; i++) {
                assertEquals(other, logic.filterIPList("other.test", other));
            }
            return null;
        });
        for (int i = 0; i < 500; i++) {
            assertEquals(ips("10.0.0.1"), logic.filterIPList(HOST, ips("10.0.0.1")));
        }
        lookups.get();
    }
}
