/*
 * Checks that Robolectric builds the manifest's application as a BaseApplication, and that
 * AppContextHolder and BaseApplication both hand out that same instance as their context.
 */
package com.coloros.sceneservice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import base.core.foundation.app.AppContextHolder;
import lib.scene.base.app.BaseApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void manifestApplicationStartsAndSharesItsContext() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, AppContextHolder.getContext());
        assertSame(app, BaseApplication.getContext());
    }
}
