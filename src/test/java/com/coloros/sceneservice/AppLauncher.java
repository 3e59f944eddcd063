/*
 * Runs the app under Robolectric as one scripted session driven by system properties. launch()
 * sets the host state, starts the text-intent and upgrade servers and registers installed
 * packages. It writes stored preferences, delivers one launch step, then taps the named texts in
 * the top window, letting the main looper settle after each step. report() prints the visible
 * texts of the top activity and dialogs, notifications, started intents, sent broadcasts and
 * optionally log lines, then saves the top window as a PNG. find, clickable and texts walk the
 * view tree; extras and split parse the property syntax.
 */
package com.coloros.sceneservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.coloros.sceneservice.upgrade.UpgradeHost;
import com.oplus.textintent.network.domain.data.di.NetworkModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shared.scene.core.monitor.appswitch.callback.ActivityEnterInfo;
import shared.scene.core.monitor.appswitch.callback.AppExitInfo;
import shared.scene.core.monitor.appswitch.presenter.AppSwitchPresenter;

/**
 * Plays the host's part: Robolectric creates the app from the manifest; this starts the server
 * replacements, delivers what -Dlaunch names, taps what -Dclick names and prints what a person would see.
 * <pre>
 * -Dlaunch=activity:CLASS | service:CLASS | broadcast:ACTION | query:CONTENT_URI   (none: only the app's start)
 *          | started:   (runs the services and activities that the app has started, as the host does)
 *          | appswitch:enter|exit  (the system's app-switch source; extras process, activity, url)
 * -Dprefs=FILE/name:bool=true,...   (values the device has stored before the launch)
 * -Dextras=name=value,name:int=1,name:bool=true,name:long=1,name:list=a|b   ({server}: the stand-in servers' URL)
 * -Dwait=ms (time for background work after each step, 1000 unless given), -Dadvance=ms (clock moved per 50 ms turn)
 * -Dclick=Text1,Text2   -Dlog=true (the app's log lines)   -Dinstalled=pkg1|pkg2:scheme (apps on the device, and the link scheme they open)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        com.heytap.smarthome.SmartHomeHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        host(app);
        UpgradeHost.start(app);
        // The returned base URL is given to NetworkModule for both APIs and also replaces {server}
        // in the launch extras.
        String textIntentServer = com.oplus.textintent.server.TextIntentServer.start();
        NetworkModule.setBaseUrl(textIntentServer);
        NetworkModule.setAdBaseUrl(textIntentServer);
        for (String app2 : split(System.getProperty("installed", ""), "\\|")) { // pkg[:scheme it opens]
            String[] pkg = app2.split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = pkg[0];
            shadowOf(app.getPackageManager()).installPackage(info);
            // With a scheme, the package gets a MainActivity that accepts ACTION_VIEW in the
            // default category for that scheme, so VIEW intents with such links resolve to it.
            if (pkg.length > 1) {
                ComponentName main = new ComponentName(pkg[0], pkg[0] + ".MainActivity");
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme(pkg[1]);
                // The activity is registered first, since the filter is attached to an existing
                // activity entry.
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
            }
        }
        System.out.println("App started: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        String launch = System.getProperty("launch", "");
        // Each spec is FILE/values, e.g. "scene_config/smart_home_start_hour:int=8" opens
        // scene_config and writes the int 8 under smart_home_start_hour.
        for (String spec : split(System.getProperty("prefs", ""), ",")) {
            Bundle values = extras(spec.substring(spec.indexOf('/') + 1));
            android.content.SharedPreferences.Editor editor =
                    app.getSharedPreferences(spec.substring(0, spec.indexOf('/')), Context.MODE_PRIVATE).edit();
            for (String key : values.keySet()) {
                // Types follow the extras parser: bool, int and long keep their type, while a list
                // is stored as its String.valueOf text, such as "[a, b]".
                Object value = values.get(key);
                if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Integer) editor.putInt(key, (Integer) value);
                else if (value instanceof Long) editor.putLong(key, (Long) value);
                else editor.putString(key, String.valueOf(value));
            }
            // commit writes synchronously, so the values are stored before the launch step runs.
            editor.commit();
        }
        Activity activity = null;
        ActivityController<? extends Activity> controller = null;
        if (!launch.isEmpty()) {
            String kind = launch.substring(0, launch.indexOf(':'));
            String name = launch.substring(launch.indexOf(':') + 1);
            Intent intent = new Intent();
            // The intent is built for every kind, but only activity, service, broadcast and
            // appswitch read it.
            intent.putExtras(extras(System.getProperty("extras", "").replace("{server}", textIntentServer)));
            System.out.println("Launch: " + launch);
            switch (kind) {
                case "activity":
                    intent.setClassName(app, name);
                    // setup() creates, starts, resumes and shows the activity; the enter-animation
                    // call then tells it the window's entry has finished.
                    controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                            .setup();
                    activity = controller.get();
                    activity.dispatchEnterAnimationComplete();
                    break;
                case "service":
                    intent.setClassName(app, name);
                    // Only onCreate and one onStartCommand, with flags 0 and start id 1, are run;
                    // the service is never bound or destroyed.
                    Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
                            .create().startCommand(0, 1);
                    break;
                case "started":
                    // A null controller means the app started no activity of its own, leaving no
                    // window to click in or report.
                    controller = runStarted(app);
                    activity = controller == null ? null : controller.get();
                    break;
                case "broadcast":
                    intent.setAction(name);
                    app.sendBroadcast(intent);
                    break;
                case "appswitch": // the system's app-switch source: enter (activity, url extras) or exit
                    // Both branches read the process and activity extras; for exit the process
                    // name is passed as both the first and the third argument.
                    String process = intent.getStringExtra("process");
                    String activityName = intent.getStringExtra("activity");
                    if (name.equals("enter")) {
                        AppSwitchPresenter.onActivityEnter(new ActivityEnterInfo(process, activityName, intent));
                    } else {
                        AppSwitchPresenter.onAppExit(new AppExitInfo(process, activityName, process));
                    }
                    break;
                case "query":
                    // Prints the row count and column names, then each row as its columns' string
                    // values joined by " | "; the cursor is closed on leaving the block.
                    try (android.database.Cursor cursor = app.getContentResolver()
                            .query(android.net.Uri.parse(name), null, null, null, null)) {
                        System.out.println("Rows: " + cursor.getCount() + " " + Arrays.toString(cursor.getColumnNames()));
                        while (cursor.moveToNext()) {
                            StringBuilder row = new StringBuilder("  ");
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                row.append(i == 0 ? "" : " | ").append(cursor.getString(i));
                            }
                            System.out.println(row);
                        }
                    }
                    break;
                case "scene":
                    com.heytap.smarthome.SmartHomeHost.sceneEvent(name);
                    break;
                default:
                    // An unknown kind fails the run instead of launching nothing.
                    throw new IllegalArgumentException("launch kind: " + kind);
            }
        }
        // Lets the launch step's background work finish before the first click looks for views.
        settle();
        for (String text : split(System.getProperty("click", ""), ",")) {
            // The top window is looked up again for each click, so a dialog opened by one tap is
            // where the next text is searched.
            View view = find(topWindow(activity), text);
            System.out.println("Click \"" + text + "\": " + (view == null ? "not found" : "tapped"));
            if (view != null) {
                view.performClick();
                settle();
            }
        }
        // A finished activity has its result code printed and is paused, stopped and destroyed, so
        // its teardown work also runs before the report.
        if (activity != null && activity.isFinishing()) {
            System.out.println("Finished with result " + shadowOf(activity).getResultCode());
            controller.pause().stop().destroy();
            settle();
        }
        report(app, activity);
    }

    /** The host's state: -Daccount=ID signs the user center in, -Dforeground=PKG puts an app in front. */
    private static void host(Application app) {
        if (!System.getProperty("account", "").isEmpty()) {
            // The token is "token-" followed by the account id.
            usercenter.UserCenterAccount.signIn(System.getProperty("account"), "token-" + System.getProperty("account"));
        }
        if (!System.getProperty("foreground", "").isEmpty()) {
            // A resumed-activity event at the current time, which UsageStatsManager then reports
            // as the app in front.
            shadowOf(app.getSystemService(android.app.usage.UsageStatsManager.class)).addEvent(
                    System.getProperty("foreground"), System.currentTimeMillis(),
                    android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED);
        }
    }

    /**
     * Runs the app's own started services and activities, in turn, until it starts no more; returns the controller
     * of the last activity, so that the launcher can tear that activity down when it finishes.
     */
    private static ActivityController<? extends Activity> runStarted(Application app) throws Exception {
        ActivityController<? extends Activity> top = null;
        // Each turn settles, then takes at most one intent, a service before an activity; the loop
        // ends when neither queue head belongs to this app.
        for (boolean more = true; more; ) {
            settle();
            // Peeking leaves both queues as they are; only the branch that runs an intent removes
            // it, so an intent for another package stays queued for report to print.
            Intent service = shadowOf(app).peekNextStartedService();
            Intent started = shadowOf(app).peekNextStartedActivity();
            more = own(app, service) || own(app, started);
            if (own(app, service)) {
                shadowOf(app).getNextStartedService();
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            } else if (own(app, started)) {
                shadowOf(app).getNextStartedActivity();
                top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup();
            }
        }
        // Null when no activity of this app was started.
        return top;
    }

    private static boolean own(Application app, Intent intent) {
        // True only for an explicit intent whose component lies in this app's package.
        return intent != null && intent.getComponent() != null
                && app.getPackageName().equals(intent.getComponent().getPackageName());
    }

    /** Runs the main looper until the background work it waits for has come back. */
    private static void settle() throws InterruptedException {
        // Runs wait/50 turns, each advancing the looper clock by advance ms and sleeping 50 ms;
        // e.g. -Dwait=1000 -Dadvance=200 gives 20 turns and 4 s of looper time, and a wait under
        // 50 gives none.
        for (int i = 0; i < Integer.getInteger("wait", 1000) / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.getLong("advance", 0)));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bundle extras(String spec) {
        Bundle bundle = new Bundle();
        // Pairs are split on ','; the value is all after the first '=', so it may hold '=' but not
        // ','; e.g. "count:int=3" puts the int 3 under "count".
        for (String pair : split(spec, ",")) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            // The type is the text after the first ':' of the key, and any type other than int,
            // long, bool or list stores a string.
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
        // An empty property gives an empty list instead of String.split's single empty element;
        // the list is fixed-size, so callers copy it before changing it.
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(regex));
    }

    private static View topWindow(Activity activity) {
        // A showing latest dialog is preferred, as it lies over the activity; with neither, the
        // result is null and find then finds nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity == null ? null : activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // Views that are not visible are skipped together with their whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact text match; the first match in depth-first child order wins.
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
        // Walks up the parents to the nearest clickable view, so tapping a label inside a
        // clickable row taps the row; with none clickable, the label itself is returned.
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
        // Empty texts are skipped, and a Button or any clickable text view is marked "[button]";
        // children get the same indent, so the listing is flat.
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
        // Every dialog that was shown and still shows is listed, not only the latest.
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
        // These drain the started-activity and started-service queues, so intents left there by
        // the launch, such as those for other packages, are printed here.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            out.append("Activity started: ").append(i).append('\n');
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            out.append("Service started: ").append(i).append('\n');
        }
        // Every broadcast sent through the app is listed, the launch broadcast included, with its
        // extras when it has any.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            out.append("Broadcast sent: ").append(i).append(i.getExtras() == null ? "" : " " + i.getExtras())
                    .append('\n');
        }
        if (Boolean.getBoolean("log")) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // Only DEBUG level and above are kept, so VERBOSE lines are left out.
                if (item.type >= Log.DEBUG) {
                    out.append("Log ").append(item.tag).append(": ").append(item.msg).append('\n');
                }
            }
        }
        System.out.print(out);
        View top = topWindow(activity);
        // A window not yet laid out has zero size and is not drawn, since a bitmap needs a
        // positive width and height.
        if (top != null && top.getWidth() > 0 && top.getHeight() > 0) {
            // Real pixels come from the NATIVE graphics mode set on the class.
            Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and each run writes over the previous
            // file.
            File file = new File("target/screen.png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screen saved: " + file.getPath());
        }
    }
}
