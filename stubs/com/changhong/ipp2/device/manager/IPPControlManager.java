package com.changhong.ipp2.device.manager;

import android.content.Context;

import org.alljoyn.bus.samples.simpleservice.LocalDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Changhong SDK's device manager. The Changhong TVs on the network are a plain
 * stand-in: DEVICES lists them (the launcher and tests add them).
 */
public class IPPControlManager {
    public static final List<LocalDeviceInfo> DEVICES = new CopyOnWriteArrayList<>();
    private static IPPControlManager instance;

    public static synchronized IPPControlManager getInstance(Context context) {
        if (instance == null) {
            instance = new IPPControlManager();
        }
        return instance;
    }

    public List<LocalDeviceInfo> getAllDeviceList() {
        return new ArrayList<>(DEVICES);
    }
}
