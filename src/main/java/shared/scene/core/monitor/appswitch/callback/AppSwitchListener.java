package shared.scene.core.monitor.appswitch.callback;

/**
 * Receives the system's app and activity switches once registered through AppSwitchPresenter.
 */
public interface AppSwitchListener {
    void processAppEnter(AppEnterInfo appEnterInfo);

    /**
     * The process enter and exit calls get empty records. Only the activity and app-exit calls
     * carry data.
     */
    void processAppExit(ProcessExitInfo processExitInfo);

    void onActivityEnter(ActivityEnterInfo activityEnterInfo);

    void onAppExit(AppExitInfo appExitInfo);
}
