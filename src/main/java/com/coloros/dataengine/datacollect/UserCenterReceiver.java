/*
 * Listens for account login and logout broadcasts and hands each one to ExecutorUtil's executor,
 * which resets two cached update times, refreshes or clears the stored account, then flushes
 * collected data. registerAccountReceiver must be called before anything arrives, and each call
 * registers a fresh instance on the application context, so repeated calls would handle every
 * broadcast more than once.
 */
package com.coloros.dataengine.datacollect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import base.core.data.account.UserAccountManager;
import base.core.data.collect.login.AccountHelper;
import base.core.data.collect.upload.DataCollectManager;
import base.core.foundation.app.AppContextHolder;
import base.core.foundation.app.concurrent.ExecutorUtil;
import base.core.foundation.app.util.SpUtil;
import com.oplus.textintent.common.utils.LogUtil;

public class UserCenterReceiver extends BroadcastReceiver {
    private static final String TAG = "UserCenterReceiver";
    private static final String ACCOUNT_ACTION_LOGIN = "oppo.intent.action.usercenter.ACCOUNT_LOGIN";
    private static final String ACCOUNT_ACTION_LOGOUT = "oppo.intent.action.usercenter.ACCOUNT_LOGOUT";
    private static final String USER_CENTER_MANIFEST_PERMISSION = "oppo.permission.OPPO_COMPONENT_SAFE";

    public static void registerAccountReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACCOUNT_ACTION_LOGIN);
        intentFilter.addAction(ACCOUNT_ACTION_LOGOUT);
        try {
            // Only senders holding the permission reach this receiver; a registration failure is
            // only logged and leaves account changes unobserved.
            AppContextHolder.getContext().registerReceiver(new UserCenterReceiver(), intentFilter, USER_CENTER_MANIFEST_PERMISSION,
                    null);
        } catch (Exception e) {
            LogUtil.e(TAG, "registerUserCenterReceiver " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LogUtil.i(TAG, "onReceive intent is null!");
            return;
        }
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive action = " + action);
        // The action is read before the work is handed to the executor; an action other than login
        // or logout still clears both timestamps and flushes.
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "onReceive action = " + action);
                // 跟随用户变化，更新时间直接清空
                SpUtil.put("card_last_update_time", "");
                SpUtil.put("bind_status_last_update_time", "");
                if (ACCOUNT_ACTION_LOGIN.equals(action)) {
                    AccountHelper.getInstance().refresh();
                } else if (ACCOUNT_ACTION_LOGOUT.equals(action)) {
                    UserAccountManager.getInstance().updateAccount(null, null);
                }
                DataCollectManager.getInstance().flush();
            }
        });
    }
}
