/*
 * Replaces Robolectric's handling of three Activity managed-dialog calls with the framework's own
 * code. Each shadowed method forwards to the real Activity method through a reflector interface
 * whose methods are marked Direct, which runs the original implementation instead of the shadow.
 */
package com.coloros.sceneservice.upgrade;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets an Activity's managed dialogs (showDialog/removeDialog) run as on a device: Robolectric's
 * own shadow calls onCreateDialog(int) without the args and leaves removed dialogs showing.
 * Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    /**
     * The Activity this shadow is attached to; Robolectric injects it before any shadowed method
     * runs.
     */
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(ManagedDialogs.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(ManagedDialogs.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(ManagedDialogs.class, activity).removeDialog(id);
    }

    /**
     * Each Direct method must match an Activity method's name and parameter types so the reflector
     * can bind it.
     */
    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
