package scene.shared.base.common.location;

import android.content.Context;
import android.location.LocationManager;

import base.core.foundation.app.AppContextHolder;

/**
 * The device's location service.
 */
public class LocationService {
    /** True when location is switched off. */
    public static boolean isDisable() {
        LocationManager manager = (LocationManager) AppContextHolder.get().getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled, so callers never handle a null service.
        return manager == null || !manager.isLocationEnabled();
    }
}
