package base.core.data.collect.login;

import base.core.data.account.UserAccountManager;
import usercenter.UserCenterAccount;

/**
 * Reads the signed-in account from the user center and keeps it in UserAccountManager.
 */
public final class AccountHelper {
    private static final AccountHelper INSTANCE = new AccountHelper();

    private AccountHelper() {
    }

    public static AccountHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the user center's current account; it changes only when this is called again.
     */
    public void refresh() {
        UserAccountManager.getInstance().updateAccount(UserCenterAccount.getUserId(), UserCenterAccount.getToken());
    }
}
