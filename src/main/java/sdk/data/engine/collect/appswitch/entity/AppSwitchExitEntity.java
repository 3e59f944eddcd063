package sdk.data.engine.collect.appswitch.entity;

/**
 * An app left the front: the app exited and the app that followed it.
 */
public class AppSwitchExitEntity {
    private final String mExitPkg;
    private final String mToPkg;
    private final boolean mIsActivity;

    /**
     * The values are fixed at construction; the entity has no setters.
     */
    public AppSwitchExitEntity(String exitPkg, String toPkg, boolean isActivity) {
        mExitPkg = exitPkg;
        mToPkg = toPkg;
        mIsActivity = isActivity;
    }

    public String getExitPkg() {
        return mExitPkg;
    }

    public String getToPkg() {
        return mToPkg;
    }
}
