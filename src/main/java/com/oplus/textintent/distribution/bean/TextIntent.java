package com.oplus.textintent.distribution.bean;

import android.content.Context;
import android.content.Intent;

/**
 * One way to open a detected text: the intent, the app it goes to, and whether that app is there.
 */
public class TextIntent {
    private Intent intent;
    private String packageName;
    private String appName;
    private String icon;
    private String clipText;
    /**
     * Stays false until set; nothing here checks the package manager for it.
     */
    private boolean installed;
    /**
     * support starts as true, so every TextIntent counts as supported until setSupport(false) is
     * called.
     */
    private boolean support = true;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** Text put on the clipboard before the intent starts (a share token the target app reads). */
    public String getClipText() {
        return clipText;
    }

    public void setClipText(String clipText) {
        this.clipText = clipText;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public boolean getSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    /** Whether the intent reaches an activity. */
    public boolean arriveCheck(Context context) {
        // A null intent is never reachable. resolveActivity returns null when no installed
        // activity matches, so false means starting the intent would find no target.
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public String toString() {
        return "TextIntent{" + packageName + ", installed=" + installed + ", " + intent + "}";
    }
}
