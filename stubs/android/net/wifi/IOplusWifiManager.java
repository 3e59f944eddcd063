package android.net.wifi;

/**
 * Stand-in for the OEM Wi-Fi service interface: the action sent when IoT probe answers are in.
 */
public interface IOplusWifiManager {
    String IOT_CONNECT_SCAN_RESULTS_AVAILABLE_ACTION = "android.net.wifi.IOT_CONNECT_SCAN_RESULTS_AVAILABLE";
}
