/*
 * A dialog-only activity that carries an app upgrade from the offer through to installation.
 * onCreate and onNewIntent both run initUpgrade, which registers this activity as the download
 * listener on UpgradeManager and dispatches the extra.is.cmd command. Command 1 runs a manual
 * check whose result opens the upgrade-info dialog, and command 2 opens the dialog id carried in
 * the intent. Dialogs chain through showDialog ids: upgrade info, then an optional network prompt,
 * then download progress and its cancel confirmation. The download callbacks then show a message
 * or start installation.
 */
package com.coloros.sceneservice.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.coloros.sceneservice.settings.BaseActivity;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.garberex.appcompat.dialog.app.COUIProgressSpinnerDialog;
import com.heytap.upgrade.ICheckUpgradeListener;
import com.heytap.upgrade.IUpgradeDownloadListener;
import com.heytap.upgrade.UpgradeManager;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.util.PrefUtil;
import com.oplus.ointent.api.R;

import app.scene.feature.upgrade.DialogUtil;
import app.scene.common.base.stat.StatUtil;
import app.scene.common.base.util.ComponentSwitcher;
import app.scene.common.base.util.NetworkUtil;
import app.scene.common.base.util.ResUtil;
import com.oplus.textintent.common.utils.LogUtil;

import java.io.File;

public class UpgradeActivity extends BaseActivity implements IUpgradeDownloadListener {
    public static final String IS_EXTRA_CMD = "extra.is.cmd";

    public static final int IS_CMD_SHOW_DIALOG = 2;

    public static final int IS_CMD_CHECK_CRYPT = 1;

    private static final String IS_EXTRA_DIALOG_MSG = "extra.dialog.msg";

    private static final String IS_EXTRA_FAIL_REASON = "extra.fail.reason";

    public static final String IS_EXTRA_DIALOG_ID = "extra.dialog.id";

    public static final int IS_DIALOG_ID_UPGRADE_INFO = 1001;

    private static final int IS_DIALOG_ID_DOWNLOADING = 1005;

    private static final int IS_DIALOG_ID_DOWNLOAD_FAIL = 1006;

    private static final int IS_DIALOG_ID_CANCEL_CONFIRMATION = 1010;

    private static final int IS_DIALOG_ID_MESSAGE = 1007;

    private static final int IS_DIALOG_ID_INSTALLING = 1008;

    private static final int IS_DIALOG_ID_DOWNLOAD_IN_CELL = 1009;

    public static final String IS_EXTRA_FILE = "extra.is.file";

    /**
     * Set from the manager, from stored preferences or from the check result, and read by the
     * dialogs and by onDownloadSuccess.
     */
    public UpgradeInfo upgradeInfo;

    public UpgradeManager upgradeManager;

    public int dialogId;

    private static final String TAG = "UpgradeActivity";

    /**
     * Created once in onCreateDialog and kept even after removeDialog, so a later showDialog of
     * the downloading id returns this same dialog object.
     */
    public COUIProgressSpinnerDialog progressDialog = null;

    /**
     * new Handler() binds to the calling thread's looper. Even a 0 delay defers finish until after
     * the current click or callback has returned.
     */
    public final void finishAfterDelay(long time) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, time);
    }

    public final void handleCommand(int cmd) {
        switch (cmd) {
            case IS_CMD_SHOW_DIALOG:
                // The manager's in-memory info is used first. When it is absent, the service is
                // started with no command extra and the info saved in preferences is used instead.
                upgradeInfo = upgradeManager.getUpgradeInfo();
                if (upgradeInfo == null) {
                    startService(new Intent(getApplicationContext(), SelfUpgradeMonitorService.class));
                    upgradeInfo = PrefUtil.getUpgradeInfo(getApplicationContext());
                }
                // Without a download URL there is nothing to offer, so the activity closes at
                // once.
                if (upgradeInfo == null || TextUtils.isEmpty(upgradeInfo.apkUrl)) {
                    finish();
                    return;
                }
                dialogId = getIntent().getIntExtra(IS_EXTRA_DIALOG_ID, -1);
                // Opening directly at the downloading dialog starts the download first;
                // onCreateDialog also starts it when the manager is not already downloading.
                if (upgradeInfo != null && dialogId == IS_DIALOG_ID_DOWNLOADING) {
                    upgradeManager.startDownload();
                }
                // The failure id opens no dialog itself. Instead it replays onDownloadFail with
                // the reason from the intent, or -1 if that is missing, which gets the generic
                // failure message.
                if (dialogId != IS_DIALOG_ID_DOWNLOAD_FAIL) {
                    showDialog(dialogId);
                } else {
                    int reason = getIntent().getIntExtra(
                            IS_EXTRA_FAIL_REASON, -1);
                    onDownloadFail(reason);
                }
                break;
            // Check through the activity: an offer shows the upgrade dialog, else the activity closes.
            case IS_CMD_CHECK_CRYPT:
                String path = getIntent().getStringExtra(IS_EXTRA_FILE);
                if (TextUtils.isEmpty(path)) {
                    finish();
                    return;
                }
                // The listener is attached before the check starts so the result reaches
                // checkListener; onDestroy clears it again.
                upgradeManager.setCheckUpgradeListener(checkListener);
                upgradeManager.checkUpgrade(UpgradeManager.UPGRADE_TYPE_MANUAL, new File(path));
                break;
            default:
                break;
        }
    }

    public final ICheckUpgradeListener checkListener = new ICheckUpgradeListener() {
        @Override
        public void onStartCheck(int upgradeType) {
            LogUtil.d(TAG, "onStartCheck");
        }

        @Override
        public void onCompleteCheck(int upgradeType, boolean hasUpgrade, UpgradeInfo info) {
            // As for the service's check: flags 0 and 2 show the upgrade dialog.
            if (hasUpgrade && info != null && (info.upgradeFlag == 0 || info.upgradeFlag == 2)) {
                upgradeInfo = info;
                showDialog(IS_DIALOG_ID_UPGRADE_INFO);
            } else {
                finish();
            }
        }

        @Override
        public void onCheckError(int upgradeType, int errorCode) {
            LogUtil.e(TAG, "onCheckError : " + errorCode);
            // An error ends the activity without a dialog, the same as having no offer.
            finish();
        }
    };

    public final void initUpgrade() {
        upgradeManager = UpgradeManager.getInstance(this.getApplicationContext());
        // Listeners registered here and in handleCommand stay on the manager until onDestroy
        // clears them.
        upgradeManager.setUpgradeDownloadListener(this);
        StatUtil.initStat();
        handleIntent();
    }

    public final void handleIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        int cmd = intent.getIntExtra(IS_EXTRA_CMD, -1);
        handleCommand(cmd);
    }

    public final void showMessageDialog(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(IS_EXTRA_DIALOG_MSG, msg);
        showDialog(IS_DIALOG_ID_MESSAGE, bundle);
    }

    @Override
    public boolean isOverlayAllowed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations, here and in onPause, so this dialog-only activity opens and leaves
        // without a visible transition.
        overridePendingTransition(0, 0);
        initUpgrade();
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        COUIAlertDialog alertDialog;
        switch (id) {
            case IS_DIALOG_ID_INSTALLING:
                alertDialog = DialogUtil.createLoadingDialog(
                        this, getString(R.string.upgrade_dialog_content_installing));
                break;
            case IS_DIALOG_ID_DOWNLOADING:
                if (!upgradeManager.isDownloading()) {
                    upgradeManager.startDownload();
                }
                // When upgradeInfo is null and no dialog exists yet, null is returned and nothing
                // is shown.
                if (progressDialog == null) {
                    if (upgradeInfo != null) {
                        progressDialog = DialogUtil.createDownloadDialog(
                                this, upgradeManager,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Cancel removes the progress dialog and pauses instead of
                                        // cancelling, so choosing to continue in the confirmation
                                        // can show the same progress dialog again.
                                        removeDialog(IS_DIALOG_ID_DOWNLOADING);
                                        if (upgradeManager.isDownloading()) {
                                            upgradeManager.pauseDownload();
                                        }
                                        showDialog(
                                                IS_DIALOG_ID_CANCEL_CONFIRMATION);
                                    }
                                });
                    }
                }
                return progressDialog;
            case IS_DIALOG_ID_MESSAGE:
                // args is the bundle built by showMessageDialog, and OK finishes the activity.
                alertDialog = DialogUtil.createMessageDialog(
                        this, args.getString(IS_EXTRA_DIALOG_MSG),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAfterDelay(0);
                            }
                        });
                break;
            case IS_DIALOG_ID_DOWNLOAD_IN_CELL:
                if (upgradeInfo == null) {
                    showMessageDialog(getString(R.string.upgrade_dialog_content_download_fail_unknown));
                    return null;
                } else {
                    // Treats getDownloadProgress as a percentage and multiplies before dividing to
                    // keep long precision. For example, 50,000,000 bytes at 40 gives 20,000,000
                    // done, so 30,000,000 is shown as remaining.
                    long totalSize = upgradeInfo.getDownloadFileSize();
                    long currentSize = ((totalSize * upgradeManager.getDownloadProgress()) / 100);
                    alertDialog = DialogUtil.createChoiceDialog(
                            this,
                            getString(R.string.upgrade_dialog_content_download_in_cell,
                                    DialogUtil.formatFileSize(totalSize - currentSize)),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Continuing on this network still checks connectivity before
                                    // opening the progress dialog.
                                    upgradeManager.doUpgradeStatEvent("u10004");
                                    removeDialog(IS_DIALOG_ID_DOWNLOAD_IN_CELL);
                                    if (!NetworkUtil.isNetworkConnected(UpgradeActivity.this)) {
                                        showMessageDialog(getString(R.string.upgrade_dialog_content_download_fail));
                                    } else {
                                        showDialog(IS_DIALOG_ID_DOWNLOADING);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining and backing out both cancel the upgrade and close
                                    // the activity.
                                    upgradeManager.doUpgradeStatEvent("u10005");
                                    upgradeManager.cancelUpgrade();
                                    finishAfterDelay(0);
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    upgradeManager.doUpgradeStatEvent("u10005");
                                    upgradeManager.cancelUpgrade();
                                    finishAfterDelay(0);
                                }
                            });
                    return alertDialog;
                }
            case IS_DIALOG_ID_UPGRADE_INFO:
                if (upgradeInfo == null) {
                    finishAfterDelay(0);
                    return null;
                } else {
                    // The offer text is formatted with ResUtil.getVersionName(). The u10003 event
                    // is recorded each time this dialog is built, not each time it is shown.
                    alertDialog = DialogUtil.createChoiceDialog(
                            this, getString(R.string.upgrade_check_notify_info,
                                    ResUtil.getVersionName()),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    upgradeManager.doUpgradeStatEvent("u10004");
                                    removeDialog(IS_DIALOG_ID_UPGRADE_INFO);
                                    // Checks run in order: storage against the download size, then
                                    // any connection, then whether the network type is allowed. A
                                    // failure on either of the first two ends in a message dialog
                                    // whose OK closes the activity.
                                    long totalSize = upgradeInfo.getDownloadFileSize();
                                    if (ResUtil.getAvailableSpace() < totalSize) {
                                        showMessageDialog(getString(R.string.upgrade_no_enough_space));
                                    } else {
                                        if (!NetworkUtil.isNetworkConnected(UpgradeActivity.this)) {
                                            showMessageDialog(getString(R.string.upgrade_dialog_content_download_fail));
                                        } else {
                                            // Ask first before downloading over mobile data
                                            if (!NetworkUtil.isNetworkAllowed(NetworkUtil.getNetworkInfo(UpgradeActivity.this))) {
                                                showDialog(IS_DIALOG_ID_DOWNLOAD_IN_CELL);
                                            } else {
                                                showDialog(IS_DIALOG_ID_DOWNLOADING);
                                            }
                                        }
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    upgradeManager.doUpgradeStatEvent("u10005");
                                    upgradeManager.cancelUpgrade();
                                    finishAfterDelay(0);
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    upgradeManager.doUpgradeStatEvent("u10005");
                                    upgradeManager.cancelUpgrade();
                                    finishAfterDelay(0);
                                }
                            });
                    UpgradeManager.getInstance(
                            this.getApplicationContext()).doUpgradeStatEvent(
                            "u10003");
                    return alertDialog;
                }
            case IS_DIALOG_ID_CANCEL_CONFIRMATION:
                alertDialog = DialogUtil.createConfirmDialog(
                        this, getString(R.string.upgrade_dialog_content_cancel_download_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming cancels the paused download and closes the activity.
                                // Declining shows the downloading dialog again, which restarts
                                // through startDownload when the manager is not downloading.
                                removeDialog(IS_DIALOG_ID_CANCEL_CONFIRMATION);
                                upgradeManager.cancelUpgrade();
                                finishAfterDelay(0);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialog(IS_DIALOG_ID_DOWNLOADING);
                            }
                        });
                break;
            default:
                alertDialog = null;
                break;
        }
        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are cleared so the manager no longer calls back into this destroyed
        // activity.
        upgradeManager.setCheckUpgradeListener(null);
        upgradeManager.setUpgradeDownloadListener(null);
    }

    @Override
    public void onDownloadFail(int reason) {
        LogUtil.e(TAG, "onDownloadFail " + reason);
        // Reasons 21 and 23 get the storage message, and any other reason, including -1 from
        // handleCommand, gets the generic failure message. The progress dialog is removed in
        // either case.
        switch (reason) {
            case 21:
            case 23:
                removeDialog(IS_DIALOG_ID_DOWNLOADING);
                showMessageDialog(getString(R.string.upgrade_no_enough_space));
                break;
            default:
                removeDialog(IS_DIALOG_ID_DOWNLOADING);
                showMessageDialog(getString(R.string.upgrade_dialog_content_download_fail));
                break;
        }
    }

    @Override
    public void onDownloadSuccess(File file) {
        removeDialog(IS_DIALOG_ID_DOWNLOADING);
        // The progress dialog is already gone, so a null file ends in the failure message only.
        if (file == null) {
            showMessageDialog(getString(R.string.upgrade_dialog_content_download_fail));
            return;
        }
        long totalSize = upgradeInfo.getDownloadFileSize();
        // Free memory must be at least twice the download size, so a 40,000,000-byte file needs
        // 80,000,000 available.
        if (ResUtil.getAvailableMemory() < totalSize * 2) {
            showMessageDialog(getString(R.string.upgrade_no_enough_memory));
            return;
        }
        // Passes installApk the content authority formed from the package name plus
        // ".fileprovider"; finish is then deferred until after this callback returns.
        ComponentSwitcher.installApk(
                this, this.getApplicationContext().getPackageName()
                        + ".fileprovider", file);
        finishAfterDelay(0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before initUpgrade so that handleIntent reads the new command and
        // not the one that first created the activity.
        setIntent(intent);
        initUpgrade();
    }

    @Override
    public void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onPauseDownload() {
        LogUtil.d(TAG, "onPauseDownload");
    }

    @Override
    public void onStartDownload() {
        LogUtil.d(TAG, "onStartDownload");
    }

    @Override
    public void onUpdateDownloadProgress(int progress, long total) {
        // Progress events that arrive before the downloading dialog has been created are dropped.
        if (progressDialog != null) {
            progressDialog.b(progress);
        }
    }

    @Override
    public void onUpgradeCancel(UpgradeInfo cancelVersionInfo) {
        Log.d(TAG, "onUpgradeCancel info = " + (cancelVersionInfo == null ? "null" : cancelVersionInfo.toString()));
    }
}
