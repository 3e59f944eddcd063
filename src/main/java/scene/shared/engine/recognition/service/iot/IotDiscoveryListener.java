package scene.shared.engine.recognition.service.iot;

import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;

/**
 * Hears a smart-home discovery run: the answered devices, its failures and its end.
 */
public interface IotDiscoveryListener {
    void onDiscoveryResponse(DiscoveryWrapper discoveryWrapper);

    void onDiscoveryFail();

    /**
     * The scan rules could not be loaded, so no scan ran.
     */
    void onDiscoveryGetConfigFail();

    void onDiscoveryEnd();

    /** The scan was stopped from outside (not by stopScan). */
    void onDiscoveryStop();
}
