/*
 * Named system features, checked on demand: each isEnabled call asks the package manager again.
 * The constructor is package-private, so only this package can create features.
 */
package base.core.foundation.app.util;

import base.core.foundation.app.AppContextHolder;

/**
 * Device features that the phone declares as system features.
 */
public final class DeviceFeatures {
    public static final Feature sleepModeDeprecated =
            new Feature("com.coloros.sceneservice.feature.sleep_mode_deprecated");

    private DeviceFeatures() {
    }

    public static final class Feature {
        private final String name;

        Feature(String name) {
            this.name = name;
        }

        public boolean isEnabled() {
            return AppContextHolder.getContext().getPackageManager().hasSystemFeature(name);
        }
    }
}
