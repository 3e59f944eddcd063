package sdk.data.engine.collect.appswitch.entity;

/**
 * An app came to the front: the app entered and the app it came from.
 */
public class AppSwitchEnterEntity {
    private final String mEnterPkg;
    private final String mFromPkg;
    private final boolean mIsActivity;

    /**
     * The values are fixed at construction; the entity has no setters.
     */
    public AppSwitchEnterEntity(String enterPkg, String fromPkg, boolean isActivity) {
        mEnterPkg = enterPkg;
        mFromPkg = fromPkg;
        mIsActivity = isActivity;
    }

    public String getEnterPkg() {
        return mEnterPkg;
    }

    public String getFromPkg() {
        return mFromPkg;
    }
}
