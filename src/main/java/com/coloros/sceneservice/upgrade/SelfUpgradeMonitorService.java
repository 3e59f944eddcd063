/*
 * Runs upgrade commands on the IntentService worker thread, choosing by the int under extra.cmd.
 * An automatic check first reads account ids on a separate thread, then calls UpgradeManager on
 * the main thread with upgradeCheckListener attached. A manual check is handed to UpgradeActivity
 * instead. When the listener sees flag 0 or 2, it sends this service another intent, and the
 * handler for that intent opens UpgradeActivity with the upgrade-info dialog.
 */
package com.coloros.sceneservice.upgrade;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.heytap.upgrade.ICheckUpgradeListener;
import com.heytap.upgrade.UpgradeManager;
import com.heytap.upgrade.model.UpgradeInfo;
import com.oplus.ointent.api.R;

import app.scene.feature.upgrade.UpgradeSpUtil;
import base.core.foundation.app.AppContextHolder;
import base.core.foundation.app.util.IntentUtil;
import com.oplus.textintent.common.utils.LogUtil;
import app.scene.common.base.util.AccountUtil;
import e.l.b.c.e_2;

import java.io.File;

public class SelfUpgradeMonitorService extends IntentService {
    public UpgradeManager upgradeManager;
    /**
     * Bound to the main looper so that UpgradeManager calls and dialogs run on the UI thread
     * rather than on the IntentService worker.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "UpgradeMonitorService";

    private static final String EXTRA_CMD = "extra.cmd";

    private static final String EXTRA_FILE = "extra.file";

    private static final int CMD_CHECK_CRYPT = 11;

    private static final int CMD_START_UPGRADE_DIALOG = 10;

    public SelfUpgradeMonitorService() {
        super("UpgradeMonitor");
    }

    /**
     * Queues a check command. Commands from both starters reach onHandleIntent one at a time, in
     * arrival order, and the path is later turned into the File that the check uses.
     */
    public static void startFileCheck(Context context, String dirPath) {

        Intent i = new Intent(context.getApplicationContext(), SelfUpgradeMonitorService.class);
        i.putExtra(EXTRA_CMD, CMD_CHECK_CRYPT);
        i.putExtra(EXTRA_FILE, dirPath);
        context.getApplicationContext().startService(i);
    }

    public static void startUpgradeDialog(Context context) {
        Intent i = new Intent(context.getApplicationContext(), SelfUpgradeMonitorService.class);
        i.putExtra(EXTRA_CMD, CMD_START_UPGRADE_DIALOG);
        context.getApplicationContext().startService(i);
    }

    /**
     * A null or empty path is only logged. UPGRADE_TYPE_AUTO checks in the background through
     * upgradeManager, UPGRADE_TYPE_MANUAL passes the path to UpgradeActivity, which runs its own
     * check with its own listener, and any other type does nothing.
     */
    public final void doCheck(String dirPath, final int upgradeType) {
        if (TextUtils.isEmpty(dirPath)) {
            LogUtil.d(TAG, "project root dir file is null !!!");
            return;
        }
        final File file = new File(dirPath);
        if (upgradeType == UpgradeManager.UPGRADE_TYPE_AUTO) {
            // Account ids are read off the main thread, and the check is then posted back to
            // mainHandler. The listener is set just before checkUpgrade so that the result reaches
            // upgradeCheckListener.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final String openid = AccountUtil.getInstance().getOpenId();
                    final String guid = AccountUtil.getInstance().getAnonymousId();
                    LogUtil.d(TAG, "doCheck openid = " + openid);
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                upgradeManager.setDeviceId(openid, guid);
                                upgradeManager.setCheckUpgradeListener(upgradeCheckListener);
                                upgradeManager.checkUpgrade(upgradeType, file);
                            } catch (Throwable e) {
                                LogUtil.e(TAG, "doCheck e = " + e);
                            }
                        }
                    });
                }
            }).start();
        } else if (upgradeType == UpgradeManager.UPGRADE_TYPE_MANUAL) {
            Intent i = new Intent(this, UpgradeActivity.class);
            i.putExtra(UpgradeActivity.IS_EXTRA_CMD, UpgradeActivity.IS_CMD_CHECK_CRYPT);
            i.putExtra(UpgradeActivity.IS_EXTRA_FILE, dirPath);
            // A service has no task of its own, so NEW_TASK is required to start an activity from
            // it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    public ICheckUpgradeListener upgradeCheckListener = new ICheckUpgradeListener() {

        @Override
        public void onStartCheck(int upgradeType) {
            LogUtil.d(TAG, "onStartCheck");
        }

        @Override
        public void onCompleteCheck(int upgradeType, boolean hasUpgrade, UpgradeInfo upgradeInfo) {
            LogUtil.d(TAG, "onCompleteCheck upgradeType:" + upgradeType + " hasUpgrade:" + hasUpgrade + " upgradeInfo:" + (upgradeInfo == null ? "null" : upgradeInfo.toString()));
            // Flags 0 and 2 route through startUpgradeDialog back into onHandleIntent, and other
            // flags are only logged or ignored. A null info resets the stored upgrade state to 0.
            if (upgradeInfo != null) {
                switch (upgradeInfo.upgradeFlag) {
                    case 0:
                    case 2:
                        startUpgradeDialog(getApplicationContext());
                        break;
                    case 3:
                        LogUtil.d(TAG, "upgradeFlag : " + upgradeInfo.upgradeFlag);
                        break;
                    default:
                        break;
                }
            } else {
                UpgradeSpUtil.saveUpgradeState(getApplicationContext(), 0);
            }
        }

        @Override
        public void onCheckError(int upgradeType, int errorCode) {
            LogUtil.e(TAG, "onCheckError : " + errorCode);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned here, before any onHandleIntent call, so doCheck can use upgradeManager without
        // a null check.
        upgradeManager = UpgradeManager.getInstance(this.getApplicationContext());
        if (LogUtil.isDebug()) {
            upgradeManager.setDebugConfig(true, 1);
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives -1, which falls to default and does nothing; the bare intent
        // UpgradeActivity sends ends up here.
        int cmd = intent.getIntExtra(EXTRA_CMD, -1);
        switch (cmd) {
            case CMD_CHECK_CRYPT:
                doCheck(IntentUtil.getStringExtra(intent, EXTRA_FILE), UpgradeManager.UPGRADE_TYPE_AUTO);
                break;
            case CMD_START_UPGRADE_DIALOG:
                Intent i = new Intent(this, UpgradeActivity.class);
                i.putExtra(UpgradeActivity.IS_EXTRA_CMD, UpgradeActivity.IS_CMD_SHOW_DIALOG);
                i.putExtra(UpgradeActivity.IS_EXTRA_DIALOG_ID, UpgradeActivity.IS_DIALOG_ID_UPGRADE_INFO);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            // Works like the check command but passes the manual type, so the check runs in
            // UpgradeActivity.
            case 12:
                doCheck(IntentUtil.getStringExtra(intent, EXTRA_FILE), UpgradeManager.UPGRADE_TYPE_MANUAL);
                break;
            case 13:
                // A dialog is built and shown on the main thread. A service has no window token, so
                // the dialog is shown above other apps.
                mainHandler.post(() -> {
                    e_2.a builder = new e_2.a(SelfUpgradeMonitorService.this, R.style.Theme_COUI_Dialog_Alert);
                    builder.l(AppContextHolder.getAppContext().getColor(R.color.coui_alert_dialog_content_text_color));
                    e_2 dialog = builder.i();
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    dialog.C();
                });
                break;
            default:
                break;
        }
    }
}
