package com.coloros.sceneservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's part: Robolectric creates the app from the manifest; this starts the server
 * replacements, delivers what -Dlaunch names, taps what -Dclick names and prints what a person would see.
 * <pre>
 * -Dlaunch=activity:CLASS | service:CLASS | broadcast:ACTION   (none: only the app's start)
 * -Dextras=name=value,name:int=1,name:bool=true,name:long=1,name:list=a|b
 * -Dclick=Text1,Text2   -Dlog=true (the app's log lines)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        com.heytap.smarthome.SmartHomeHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App started: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        String launch = System.getProperty("launch", "");
        Activity activity = null;
        if (!launch.isEmpty()) {
            String kind = launch.substring(0, launch.indexOf(':'));
            String name = launch.substring(launch.indexOf(':') + 1);
            Intent intent = new Intent();
            intent.putExtras(extras(System.getProperty("extras", "")));
            System.out.println("Launch: " + launch);
            switch (kind) {
                case "activity":
                    intent.setClassName(app, name);
                    activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                            .setup().get();
                    break;
                case "service":
                    intent.setClassName(app, name);
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                            .create().startCommand(0, 1);
                    break;
                case "broadcast":
                    intent.setAction(name);
                    app.sendBroadcast(intent);
                    break;
                case "scene":
                    com.heytap.smarthome.SmartHomeHost.sceneEvent(name);
                    break;
                default:
                    throw new IllegalArgumentException("launch kind: " + kind);
            }
        }
        settle();
        for (String text : split(System.getProperty("click", ""), ",")) {
            View view = find(topWindow(activity), text);
            System.out.println("Click \"" + text + "\": " + (view == null ? "not found" : "tapped"));
            if (view != null) {
                view.performClick();
                settle();
            }
        }
        report(app, activity);
    }

    /** Runs the main looper until the background work it waits for has come back. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 120; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle extras(String spec) {
        Bundle bundle = new Bundle();
        for (String pair : split(spec, ",")) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            String type = key.contains(":") ? key.substring(key.indexOf(':') + 1) : "string";
            key = key.contains(":") ? key.substring(0, key.indexOf(':')) : key;
            switch (type) {
                case "int": bundle.putInt(key, Integer.parseInt(value)); break;
                case "long": bundle.putLong(key, Long.parseLong(value)); break;
                case "bool": bundle.putBoolean(key, Boolean.parseBoolean(value)); break;
                case "list": bundle.putStringArrayList(key, new ArrayList<>(split(value, "\\|"))); break;
                default: bundle.putString(key, value);
            }
        }
        return bundle;
    }

    private static List<String> split(String value, String regex) {
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(regex));
    }

    private static View topWindow(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return clickable(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                return v;
            }
        }
        return view;
    }

    private static void texts(View view, String indent, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view instanceof Button || view.isClickable() ? "[button] " : "")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent, out);
            }
        }
    }

    private void report(Application app, Activity activity) throws Exception {
        StringBuilder out = new StringBuilder();
        if (activity != null) {
            out.append("Top activity: ").append(activity.getClass().getName())
                    .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
            texts(activity.getWindow().getDecorView(), "  ", out);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("Dialog: ").append(dialog.getClass().getName()).append('\n');
                texts(dialog.getWindow().getDecorView(), "  ", out);
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            out.append("Notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(" | ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.append("Activity started: ").append(i).append('\n');
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            out.append("Service started: ").append(i).append('\n');
        }
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            out.append("Broadcast sent: ").append(i).append(i.getExtras() == null ? "" : " " + i.getExtras())
                    .append('\n');
        }
        if (Boolean.getBoolean("log")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.type >= Log.DEBUG) {
                    out.append("Log ").append(item.tag).append(": ").append(item.msg).append('\n');
                }
            }
        }
        System.out.print(out);
        View top = topWindow(activity);
        if (top != null && top.getWidth() > 0 && top.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen saved: " + file.getPath());
        }
    }
}
