package sdk.data.engine.collect.appswitch.source;

import sdk.data.engine.collect.appswitch.entity.AppSwitchConfig;

/**
 * A source of app switches that reports them to its controller while registered.
 */
public interface AppSwitchSource {
    void register(AppSwitchConfig appSwitchConfig);

    /**
     * Ends the reports that register started.
     */
    void unregister();
}
