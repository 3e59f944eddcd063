package shared.scene.core.monitor.appswitch.presenter;

import shared.scene.core.monitor.appswitch.callback.AppSwitchListener;

/** Makes a listener's registration with the system's app-switch source. */
public final class AppSwitchPresenterFactory {
    private AppSwitchPresenterFactory() {
    }

    /**
     * Each call gives a new presenter. Nothing is registered until its register is called.
     */
    public static AppSwitchPresenter create(AppSwitchListener listener) {
        return new AppSwitchPresenter(listener);
    }
}
