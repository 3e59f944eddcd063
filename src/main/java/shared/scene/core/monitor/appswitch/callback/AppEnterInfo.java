package shared.scene.core.monitor.appswitch.callback;

/** An app's process came to the foreground. */
public record AppEnterInfo() {
}
