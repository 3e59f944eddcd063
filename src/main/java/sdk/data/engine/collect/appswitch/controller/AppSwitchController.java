/*
 * Feeds the device's app switches to the data collectors. start registers a
 * ColorAppSwitchReceiver, which holds this controller to report back through onAppExit and
 * onAppEnter. Exits are only logged; each entry also goes to the read-mode collector with the
 * entered package and the one before it.
 */
package sdk.data.engine.collect.appswitch.controller;

import com.coloros.dataengine.datacollect.ReadModeDataCollect;
import com.coloros.dataengine.datacollect.appswitch.device.ColorAppSwitchReceiver;
import com.oplus.textintent.common.utils.LogUtil;

import sdk.data.engine.collect.appswitch.entity.AppSwitchConfig;
import sdk.data.engine.collect.appswitch.entity.AppSwitchEnterEntity;
import sdk.data.engine.collect.appswitch.entity.AppSwitchExitEntity;
import sdk.data.engine.collect.appswitch.source.AppSwitchSource;

/**
 * Registers the device's app-switch source and hands each switch on to the collectors.
 */
public class AppSwitchController {
    private static final String TAG = "AppSwitchController";

    /**
     * Made with this controller so the source can call it back; switches arrive only once start
     * has registered the source.
     */
    private final AppSwitchSource mSource = new ColorAppSwitchReceiver(this);

    public void start() {
        mSource.register(new AppSwitchConfig());
    }

    public void onAppExit(AppSwitchExitEntity entity) {
        LogUtil.d(TAG, "onAppExit " + entity.getExitPkg() + " -> " + entity.getToPkg());
    }

    public void onAppEnter(AppSwitchEnterEntity entity) {
        LogUtil.d(TAG, "onAppEnter " + entity.getEnterPkg() + " <- " + entity.getFromPkg());
        // Entered package first, then the package it came from, for the read-mode check.
        ReadModeDataCollect.Companion.getInstance().checkReadModePackages(entity.getEnterPkg(), entity.getFromPkg());
    }
}
