package shared.text.intent.distribution.config;

import java.util.Arrays;
import java.util.List;

import base.core.foundation.app.AppContextHolder;

/**
 * What the share-text part watches of app switches: leaving one of these packages (the launcher's recent
 * tasks) means the next activity entry is a task switch, not a share.
 */
public final class AppSwitchConfigHolder {
    private AppSwitchConfigHolder() {
    }

    public static Config get() {
        // Reads the resource array on every call and returns a new Config. Its list is fixed-size,
        // as Arrays.asList gives.
        return new Config(Arrays.asList(AppContextHolder.getContext().getResources()
                .getStringArray(com.coloros.sceneservice.R.array.text_intent_app_switch_packages)));
    }

    public record Config(List<String> packages) {
    }
}
