package app.scene.common.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import base.core.foundation.app.AppContextHolder;

/**
 * Turns the app's own components on and off.
 */
public final class ComponentSwitcher {
    private ComponentSwitcher() {
    }

    public static void enableComponent(Class<?> component) {
        setEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponent(Class<?> component) {
        setEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setEnabled(Class<?> component, int state) {
        Context context = AppContextHolder.getContext();
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component), state,
                PackageManager.DONT_KILL_APP);
    }
}
