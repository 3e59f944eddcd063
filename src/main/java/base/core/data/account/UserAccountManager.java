/*
 * Holds one account id and token pair for the process. Updates take the lock, one at a time, while
 * reads skip it and rely on the volatile fields to see the latest write from any thread. A null id
 * is logged as signed out.
 */
package base.core.data.account;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * The account the collected data goes out under; null id and token when signed out.
 */
public final class UserAccountManager {
    private static final String TAG = "UserAccountManager";
    private static final UserAccountManager INSTANCE = new UserAccountManager();

    private volatile String mUserId;
    private volatile String mToken;

    private UserAccountManager() {
    }

    public static UserAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateAccount(String userId, String token) {
        LogUtil.i(TAG, "updateAccount " + (userId == null ? "signed out" : userId));
        mUserId = userId;
        mToken = token;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
