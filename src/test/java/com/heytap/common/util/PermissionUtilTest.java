/*
 * Checks with Robolectric that checkPermission reports true for a permission granted to the
 * application through its shadow, and false for one that was never granted.
 */
package com.heytap.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    @Test
    public void onlyAGrantedPermissionChecksOut() {
        Application app = RuntimeEnvironment.getApplication();
        // Only CAMERA is granted, so RECORD_AUDIO is the ungranted case.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtilKt.checkPermission(app, Manifest.permission.CAMERA));
        assertFalse(PermissionUtilKt.checkPermission(app, Manifest.permission.RECORD_AUDIO));
    }
}
