package sdk.data.engine.collect.appswitch.entity;

/**
 * What an app-switch source is registered with.
 */
public class AppSwitchConfig {
}
