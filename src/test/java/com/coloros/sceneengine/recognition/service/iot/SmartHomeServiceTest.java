/*
 * Tests the smart-home scan for scene 7: an arrive-home event, 30033, schedules a discovery that
 * publishes the devices around to RecognitionEngine listeners, at most once a day. One listener,
 * registered once for the class, collects results into a list that each test empties first. Hours
 * outside the window, location off, leaving home (30037) or a signed-out account leave that list
 * empty.
 */
package com.coloros.sceneengine.recognition.service.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.coloros.service.common.schedule.ScheduleTask;
import com.heytap.smarthome.SmartHomeHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import scene.shared.engine.proto.ProtoBundleHelper;
import scene.shared.engine.recognition.RecognitionEngine;
import scene.shared.engine.result.model.RecognitionResult;
import server.ssdp.SsdpResponder;
import usercenter.UserCenterAccount;

@RunWith(RobolectricTestRunner.class)
public class SmartHomeServiceTest {
    /**
     * Filled by the listener and read by the test, so it is a thread-safe list.
     */
    private static final List<RecognitionResult> RESULTS = new CopyOnWriteArrayList<>();
    /**
     * Set after the listener is added, so later setUp calls add no second listener.
     */
    private static boolean sListening;

    @Before
    public void setUp() throws Exception {
        SmartHomeHost.setUp();
        // Reopens the window to the whole day, undoing any hours a previous test set.
        hours(0, 24);
        RESULTS.clear();
        if (!sListening) {
            sListening = true;
            RecognitionEngine.addResultListener((service, result) -> RESULTS.add(result));
        }
        // Empties SmartHomeService's static device list by reflection, so devices found in one
        // test do not carry into the next.
        java.lang.reflect.Field list = SmartHomeService.class.getDeclaredField("sDeviceArrayList");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
    }

    private static void hours(int start, int end) {
        RuntimeEnvironment.getApplication().getSharedPreferences("scene_config", Context.MODE_PRIVATE).edit()
                .putInt("smart_home_start_hour", start).putInt("smart_home_end_hour", end).commit();
    }

    private static void devicesAround() throws Exception {
        UserCenterAccount.signIn("user", "token");
        SmartHomeHost.atHome();
        SmartHomeHost.addAp("midea_AC_01", "aa:bb:cc:00:00:02", -50);
        SmartHomeHost.addBle("AS10012_X", "11:22:33:44:55:66");
        SsdpResponder.DEVICES.add("uuid:hub1::type:gateway::name:Hub-T1::manufacture:tuya");
    }

    @Test
    public void arriveEventScansOnceADayAndPublishesTheAnsweredDevices() throws Exception {
        devicesAround();
        RecognitionEngine.onSceneEvent(7, 30033, null);
        assertTrue(SmartHomeHost.await(() -> !RESULTS.isEmpty()));
        RecognitionResult result = RESULTS.get(0);
        assertTrue(result.isSuccess());
        assertEquals(7, result.getSceneId());
        // The same bundle is filed under 30028 and under the triggering event 30033.
        Bundle bundle = result.getRecognitions().get(30028);
        assertEquals(bundle, result.getRecognitions().get(30033));
        String json = bundle.getString("key_smart_home_device_list");
        assertTrue(json, json.contains("midea_AC_01") && json.contains("AS10012_X") && json.contains("Hub-T1"));
        SmartHomeBean bean = (SmartHomeBean) bundle.getSerializable(ProtoBundleHelper.KEY_SMART_HOME_BEAN);
        assertEquals(3, bean.mSmartHomeInfo.size());
        // The first device, the access point named midea_AC_01, is resolved to a maker, a category
        // and an icon URL.
        assertEquals("Midea", bean.mSmartHomeInfo.get(0).mManufacturerName);
        assertEquals("air conditioner", bean.mSmartHomeInfo.get(0).mCategoryName);
        assertTrue(bean.mSmartHomeInfo.get(0).mIconUrl.endsWith("/icon/KFR-35GW.png"));

        RESULTS.clear();
        RecognitionEngine.onSceneEvent(7, 30033, null);
        // A second arrive event in the same run publishes nothing, which shows the once-a-day
        // limit.
        assertFalse(SmartHomeHost.await(() -> !RESULTS.isEmpty(), 120));
    }

    @Test
    public void outsideTheHoursOrWithLocationOffNothingIsScheduled() throws Exception {
        devicesAround();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Equal start and end at the next hour give a window that excludes now, so the first event
        // schedules nothing.
        hours(hour + 1, hour + 1);
        RecognitionEngine.onSceneEvent(7, 30033, null);
        hours(0, 24);
        // With the window reopened, location being off is what stops the second event.
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        RecognitionEngine.onSceneEvent(7, 30033, null);
        assertFalse(SmartHomeHost.await(() -> !RESULTS.isEmpty(), 120));
    }

    @Test
    public void leaveHomeEventStopsTheScan() throws Exception {
        devicesAround();
        RecognitionEngine.onSceneEvent(7, 30033, null);
        // the scan starts 10 s later; leaving home during it stops it
        SmartHomeHost.await(() -> false, 55);
        RecognitionEngine.onSceneEvent(7, 30037, null);
        assertFalse(SmartHomeHost.await(() -> !RESULTS.isEmpty(), 120));
    }

    @Test
    public void aRefusedDiscoveryPublishesNothing() throws Exception {
        devicesAround();
        UserCenterAccount.signOut();
        RecognitionEngine.onSceneEvent(7, 30033, null);
        assertFalse(SmartHomeHost.await(() -> !RESULTS.isEmpty(), 200));
    }

    @Test
    public void withoutDevicesTheTaskResultIsFalseWithoutBundles() {
        SmartHomeService service = new SmartHomeService("40035");
        // Runs the discovery task directly with no devices around, so its result fails and carries
        // no recognitions.
        RecognitionResult result = service.handleDelayedTask(7, new ScheduleTask("discovery", 7, 0));
        assertFalse(result.isSuccess());
        assertNull(result.getRecognitions());
    }
}
