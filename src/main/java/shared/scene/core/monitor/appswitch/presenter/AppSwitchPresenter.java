package shared.scene.core.monitor.appswitch.presenter;

import android.content.ComponentName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.base.scene.core.util.TopComponentTracker;
import shared.scene.core.monitor.appswitch.callback.ActivityEnterInfo;
import shared.scene.core.monitor.appswitch.callback.AppExitInfo;
import shared.scene.core.monitor.appswitch.callback.AppSwitchListener;
import shared.text.intent.distribution.config.AppSwitchConfigHolder;

/**
 * One listener's registration with the system's app-switch source. The source (the host) reports each
 * switch through the static on* methods, which hand it to every registered listener.
 */
public class AppSwitchPresenter {
    /**
     * Copy-on-write, so a listener may register or unregister from inside a callback without
     * breaking the loop.
     */
    private static final List<AppSwitchPresenter> REGISTERED = new CopyOnWriteArrayList<>();
    private final AppSwitchListener listener;

    /**
     * Package-private: presenters come from AppSwitchPresenterFactory.
     */
    AppSwitchPresenter(AppSwitchListener listener) {
        this.listener = listener;
    }

    public void register(AppSwitchConfigHolder.Config config) {
        // Registering twice adds it twice, so its listener hears each switch twice. unRegister
        // removes one entry.
        REGISTERED.add(this);
    }

    public void unRegister() {
        REGISTERED.remove(this);
    }

    /** The source reports an activity entering the foreground. */
    public static void onActivityEnter(ActivityEnterInfo info) {
        // The tracker is updated before any listener is called. The process name is used as the
        // component's package.
        TopComponentTracker.onActivityEnter(new ComponentName(info.processName(), info.activityName()));
        for (AppSwitchPresenter presenter : REGISTERED) {
            presenter.listener.onActivityEnter(info);
        }
    }

    /** The source reports an app leaving the foreground. */
    public static void onAppExit(AppExitInfo info) {
        for (AppSwitchPresenter presenter : REGISTERED) {
            presenter.listener.onAppExit(info);
        }
    }
}
