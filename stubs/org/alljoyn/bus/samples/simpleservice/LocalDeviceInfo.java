package org.alljoyn.bus.samples.simpleservice;

/**
 * Stand-in for the Changhong SDK's device record (AllJoyn sample package): a TV's serial number.
 */
public class LocalDeviceInfo {
    private final String sn;

    public LocalDeviceInfo(String sn) {
        this.sn = sn;
    }

    public String getSN() {
        return sn;
    }
}
