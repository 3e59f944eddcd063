package shared.scene.core.monitor.appswitch.callback;

/** An app left the foreground: its process, its last activity and its package. */
public record AppExitInfo(String processName, String activityName, String packageName) {
}
