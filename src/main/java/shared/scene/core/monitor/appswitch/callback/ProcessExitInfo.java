package shared.scene.core.monitor.appswitch.callback;

/** An app's process left the foreground. */
public record ProcessExitInfo() {
}
