package app.scene.common.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import base.core.foundation.app.AppContextHolder;
import usercenter.UserCenterAccount;

/**
 * Account ids for requests: the open id is the signed-in account's (empty when signed out); the
 * anonymous id is made once per install and kept.
 */
public final class AccountUtil {
    private static final AccountUtil INSTANCE = new AccountUtil();
    private static final String PREFS = "account";
    private static final String KEY_ANONYMOUS_ID = "anonymous_id";

    private AccountUtil() {
    }

    public static AccountUtil getInstance() {
        return INSTANCE;
    }

    public String getOpenId() {
        String userId = UserCenterAccount.getUserId();
        // A signed-out account reads as "", never null, so requests can send it as is.
        return userId == null ? "" : userId;
    }

    /**
     * Synchronized so that two first calls can't each make and store a different id.
     */
    public synchronized String getAnonymousId() {
        SharedPreferences prefs = AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ANONYMOUS_ID, null);
        // The id is made only when none is stored; clearing the app's data makes a new one.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background, but later reads in this process see the new value
            // at once.
            prefs.edit().putString(KEY_ANONYMOUS_ID, id).apply();
        }
        return id;
    }
}
