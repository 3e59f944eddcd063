/*
 * Exposes two routines from the hey_quickconfig native library through a lazily created singleton.
 * One returns bytes computed from an SSID and a password. The other turns four length-paired byte
 * arrays into a PrivisionVendorData.
 */
package com.heytap.smarthome.quickconfig;

public class PrivisionManager {
    /**
     * volatile stops getInstance's unlocked first check from seeing a partly built object. The
     * second check, inside the lock, stops two threads from each creating an instance.
     */
    private static volatile PrivisionManager mInstance;

    private native PrivisionVendorData nativeGetEncodeData(byte[] first, int firstLength, byte[] second, int secondLength, byte[] third, int thirdLength, byte[] fourth, int fourthLength);

    private native byte[] nativeGetPmk(String ssid, String password);

    private PrivisionManager() {
    }

    public static PrivisionManager getInstance() {
        if (mInstance == null) {
            synchronized (PrivisionManager.class) {
                if (mInstance == null) {
                    mInstance = new PrivisionManager();
                }
            }
        }
        return mInstance;
    }

    public byte[] getPmk(String ssid, String password) {
        return nativeGetPmk(ssid, password);
    }

    /**
     * Each array travels with its own length, and both are passed to the native side unchanged.
     */
    public PrivisionVendorData getPrivisionEncodeData(byte[] first, int firstLength, byte[] second, int secondLength, byte[] third, int thirdLength, byte[] fourth, int fourthLength) {
        return nativeGetEncodeData(first, firstLength, second, secondLength, third, thirdLength, fourth, fourthLength);
    }

    static {
        // A failed load is only printed, so the class still initialises, and the first native call
        // then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("hey_quickconfig");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }
}
