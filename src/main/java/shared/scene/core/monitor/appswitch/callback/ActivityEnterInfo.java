package shared.scene.core.monitor.appswitch.callback;

import android.content.Intent;

/** An activity came to the foreground: its process, class and the intent that started it. */
public record ActivityEnterInfo(String processName, String activityName, Intent intent) {
}
