package e.k.c.d.a;

import android.app.ActivityThread;
import android.net.wifi.OplusWifiManager;
import android.net.wifi.ScanResult;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.util.List;

/**
 * Stand-in for the OEM compat SDK's Wi-Fi "IoT connect" calls: probing and its results go to the
 * OEM Wi-Fi manager (its stand-in); the scan-pause calls, which stock Android lacks, throw
 * UnSupportedApiVersionException, as the SDK does on a platform without them.
 */
public final class c {
    private c() {
    }

    /** getIOTConnectScanResults */
    public static List<ScanResult> a() throws UnSupportedApiVersionException {
        return new OplusWifiManager(ActivityThread.currentApplication()).getIOTConnectScanResults();
    }

    /** iotConnectScanBusy */
    public static boolean b() throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("iotConnectScanBusy");
    }

    /** resumeFWKPeriodicScan */
    public static void c() throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("resumeFWKPeriodicScan");
    }

    /** sendIOTConnectProbeReq */
    public static boolean d(String vendorIe, int[] frequencies, String hiddenSsid) throws UnSupportedApiVersionException {
        return new OplusWifiManager(ActivityThread.currentApplication()).sendIOTConnectProbeReq(vendorIe, frequencies, hiddenSsid);
    }

    /** suspendFWKPeriodicScan */
    public static boolean e(int timeout) throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("suspendFWKPeriodicScan");
    }
}
