package android.app;

import android.content.ComponentName;

import java.util.List;

/**
 * Stand-in for the OEM activity manager: the top activity of the running tasks that this app can see.
 */
public class OplusActivityManager {
    public ComponentName getTopActivityComponentName() {
        ActivityManager manager = (ActivityManager) ActivityThread.currentApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }
}
