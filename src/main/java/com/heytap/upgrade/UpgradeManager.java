/*
 * Singleton that runs this app's self-upgrade. The constructor gathers device and app data into a
 * PhoneInfo and clears leftovers of an upgrade that is already installed. checkUpgrade launches an
 * asynchronous check task, whose callbacks record stat events, save or clear the upgrade record
 * and stale files, and report to the check listener. startDownload, pauseDownload and
 * cancelUpgrade then drive a single download task. The open id provider and listeners are read
 * when a task is built, so set them before the check or download they should affect.
 */
package com.heytap.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.upgrade.exception.UpgradeException;
import com.heytap.upgrade.inner.CheckRetryHandler;
import com.heytap.upgrade.log.ILog;
import com.heytap.upgrade.log.LogHelper;
import com.heytap.upgrade.model.PhoneInfo;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.stat.CdoStatManager;
import com.heytap.upgrade.stat.ICdoStat;
import com.heytap.upgrade.stat.IStat;
import com.heytap.upgrade.stat.StatEvents;
import com.heytap.upgrade.stat.UpgradeStatManager;
import com.heytap.upgrade.task.CheckUpgradeTask;
import com.heytap.upgrade.task.UpgradeDownloadTask;
import com.heytap.upgrade.util.Constants;
import com.heytap.upgrade.util.DeviceUtil;
import com.heytap.upgrade.util.PrefUtil;
import com.heytap.upgrade.util.Util;
import com.oplus.textintent.common.utils.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manager of Upgrade
 */
public class UpgradeManager {

    /**
     * Upgrade type values; this class stores the type and passes it back to every check listener
     * callback without branching on it.
     */
    public static final int UPGRADE_TYPE_AUTO = 0;
    public static final int UPGRADE_TYPE_MANUAL = 1;

    public static final String CHANNEL_ID = "Foreground Notification";
    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile UpgradeManager mManagerInstance;
    /**
     * Application context only, so the process-wide singleton does not keep an Activity alive.
     */
    private Context mContext;

    /**
     * Reassigned on every checkUpgradeImpl call.
     */
    public CheckUpgradeTask checkUpgradeTask;
    private UpgradeDownloadTask mDownloadTask;
    /**
     * Filled by initInfo, changed by the setters below, and handed to each check task.
     */
    private PhoneInfo mPhoneInfo = new PhoneInfo();
    /**
     * Set only when a check reports that an upgrade is needed; also passed to cancel callbacks and
     * upgrade stat events.
     */
    public UpgradeInfo mUpgradeInfo;

    public ICheckUpgradeListener mCheckListener;
    public IUpgradeDownloadListener mDownloadListener;
    private int mUpgradeType;
    /**
     * Kept so checkUpgradeAgain can repeat the last check with the same directory.
     */
    public File mInstallRootDirFile;
    private IOpenIdProvider mOpenIdProvider;

    /**
     * Order matters: mContext must be set before Util and initInfo use it, and initInfo must fill
     * mPhoneInfo before its stat map becomes the stat context.
     */
    private UpgradeManager(Context context) {
        mContext = context.getApplicationContext();

        Util.setAppContext(mContext);
        initInfo(mContext);
        CdoStatManager.initContextInfo(mPhoneInfo.toStatMap());

    }

    /**
     * Fires onUpgradeCancel even when no download task exists.
     */
    public synchronized void cancelUpgrade() {
        if (mDownloadTask != null) {
            mDownloadTask.stopDownload();
        }

        if (mDownloadListener != null) {
            mDownloadListener.onUpgradeCancel(mUpgradeInfo);
        }
    }

    private synchronized void checkUpgradeImpl(Context context) {

        checkUpgradeTask = new CheckUpgradeTask(context, mPhoneInfo, new CheckUpgradeTask.ICheckListener() {

            @Override
            public void onCheckError(UpgradeException upgradeException) {
                LogHelper.w("upgrade", "onCheckError : " + upgradeException.toString());

                Map<String, String> map = new HashMap<String, String>();
                map.put(StatEvents.QueryEvents.KEY_REMARK, upgradeException.toString());
                CdoStatManager.onEvent(StatEvents.CATEGORY,
                        StatEvents.QueryEvents.QUERY_FAILED,
                        map);

                if (mCheckListener != null) {
                    // The listener gets the fixed error code 11 instead of the exception itself.
                    mCheckListener.onCheckError(mUpgradeType, 11);
                }
            }

            @Override
            public void onCheckStart() {
                LogHelper.w("upgrade", "onCheckStart : " + getPhoneInfo());

                CdoStatManager.onEvent(StatEvents.QueryEvents.QUERY_START);
                if (mCheckListener != null) {
                    mCheckListener.onStartCheck(mUpgradeType);
                }
            }

            @Override
            public void onCheckUpgradeComplete(boolean isNeedUpgrade, UpgradeInfo upgradeInfo) {
                // When upgradeFlag is 1, or apkUrl is empty, an upgrade result is neither saved
                // nor reported. For example, isNeedUpgrade true with upgradeFlag 1 reaches no
                // onCompleteCheck call.
                boolean onlySwitchChanged = false;
                if (Constants.DEBUG) {
                    LogHelper.w("upgrade", "onCheckUpgradeComplete : " + isNeedUpgrade + " info : "
                            + upgradeInfo);
                } else {
                    LogHelper.w("upgrade", "onCheckUpgradeComplete : " + isNeedUpgrade);
                }

                if (upgradeInfo != null) {
                    // Added before the success event below, so that event carries the upgrade
                    // fields.
                    CdoStatManager.addContextInfo(upgradeInfo.toStatMap());
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put(StatEvents.QueryEvents.KEY_NEED_UPGRADE,
                        String.valueOf(isNeedUpgrade));

                CdoStatManager.onEvent(StatEvents.CATEGORY,
                        StatEvents.QueryEvents.QUERY_SUCCESS,
                        map);

                if (isNeedUpgrade) {
                    mUpgradeInfo = upgradeInfo;
                    if (mUpgradeInfo != null
                            && mUpgradeInfo.upgradeFlag == 1) {
                        onlySwitchChanged = true;
                    }

                    if (!onlySwitchChanged && mUpgradeInfo != null
                            && !TextUtils.isEmpty(mUpgradeInfo.apkUrl)) {
                        long newVersionCode = PrefUtil
                                .getNewVersionCode(mContext);
                        // Saved code 120 with server code 121 deletes the old download, patch and
                        // merged APK and their prefs. Equal codes keep the existing files.
                        if (newVersionCode != mUpgradeInfo.versionCode) {
                            File downloadFile = new File(
                                    Util.getDownloadPath(mContext));
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                            }

                            File patchFile = new File(
                                    Util.getPatchFileDownloadPath(mContext));
                            if (patchFile.exists()) {
                                patchFile.delete();
                            }

                            File newApkFile = new File(
                                    Util.getNewApkFilePath(mContext));
                            if (newApkFile.exists()) {
                                newApkFile.delete();
                            }
                            PrefUtil.removeOldUpgradeInfo(mContext);
                        }

                        // Saved after the cleanup above, so removeOldUpgradeInfo cannot erase the
                        // new record.
                        PrefUtil.saveUpgradeInfo(mContext, upgradeInfo);
                        if (mCheckListener != null) {
                            mCheckListener.onCompleteCheck(mUpgradeType, true, upgradeInfo);
                        }
                    }

                } else {
                    // No upgrade is available, so any stored record from an earlier check is
                    // dropped.
                    PrefUtil.removeOldUpgradeInfo(mContext);
                    if (mCheckListener != null) {
                        mCheckListener.onCompleteCheck(mUpgradeType, false, null);
                    }
                }
            }

        }, new CheckRetryHandler(), mOpenIdProvider);
        // From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
        // executor lets the check run alongside other tasks.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            checkUpgradeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            checkUpgradeTask.execute();
        }
    }

    /**
     * The context is used only on the first call. Later calls ignore their argument and return the
     * existing instance.
     */
    public static UpgradeManager getInstance(Context context) {
        if (mManagerInstance == null) {
            synchronized (UpgradeManager.class) {
                if (mManagerInstance == null) {
                    mManagerInstance = new UpgradeManager(context);
                }
            }
        }
        return mManagerInstance;
    }

    /**
     * Runs once, from the constructor. A NameNotFoundException from the package lookups ends the
     * method early, skipping the remaining fields and cleanup.
     */
    private void initInfo(Context context) {
        try {
            mPhoneInfo.product_code = Util.getProductCode(mContext);
            // The version code lookup is tried a second time after any Throwable. If both tries
            // fail, version_code keeps its default.
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    mPhoneInfo.version_code = String.valueOf(pm
                            .getPackageInfo(Util.getPackageName(context), 0).versionCode);
                }
            } catch (Throwable e) {
                try {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        mPhoneInfo.version_code = String.valueOf(pm
                                .getPackageInfo(Util.getPackageName(context), 0).versionCode);
                    }
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
            mPhoneInfo.platform = String.valueOf(Build.VERSION.SDK_INT);
            mPhoneInfo.rom_version = Build.VERSION.RELEASE;

            mPhoneInfo.mobile_name = Build.MODEL;
            String brand = DeviceUtil.getPhoneBrand(context);
            if (!TextUtils.isEmpty(brand)) {
                // The brand is lowercased and is left unset when empty.
                mPhoneInfo.brand = brand.toLowerCase();
            }
            mPhoneInfo.region = Util.getRegion(mContext);
            // A saved new version code equal to the installed one means that upgrade is already
            // installed. For example, 121 saved and 121 installed clears every download pref and
            // deletes the leftover files.
            if (PrefUtil.getNewVersionCode(context) == context.getPackageManager()
                    .getPackageInfo(Util.getPackageName(context), 0).versionCode) {
                PrefUtil.removeDownloadProgress(context);
                PrefUtil.removeDownloadFileSize(context);
                PrefUtil.removeNewVersionCode(context);
                PrefUtil.removeDownloadStatus(context);
                PrefUtil.removeFileMD5(context);
                PrefUtil.removeNewApkFileSize(context);
                PrefUtil.removePatchFileUrl(context);
                PrefUtil.removePatchFileSize(context);
                PrefUtil.removePatchFileMD5(context);
                File downloadFile = new File(Util.getDownloadPath(context));
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }

                File patchFile = new File(Util.getPatchFileDownloadPath(context));
                if (patchFile.exists()) {
                    patchFile.delete();
                }

                File newApkFile = new File(Util.getNewApkFilePath(context));
                if (newApkFile.exists()) {
                    newApkFile.delete();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * manual operation call this method to check
     */
    public synchronized void checkUpgrade(int type, File installDir) {

        LogHelper.w("upgrade", "checkUpgrade type : " + type + " info : " + getPhoneInfo());

        if (installDir == null) {
            LogHelper.w("upgrade", "error : installRootDirFile is null");
            return;
        }

        CdoStatManager.addContextInfo(StatEvents.QueryEvents.KEY_TYPE, String.valueOf(type));
        mInstallRootDirFile = installDir;
        String installRootDirPath = mInstallRootDirFile.getAbsolutePath();

        if (!mInstallRootDirFile.exists()) {
            mInstallRootDirFile.mkdirs();
        }
        PrefUtil.setAppDir(mContext, installRootDirPath);
        Constants.PACKAGE_NAME = Util.getPackageName(mContext);
        LogUtil.debugMsg("packageName:" + Constants.PACKAGE_NAME);
        mUpgradeType = type;

        checkUpgradeImpl(mContext);
    }

    /**
     * Check version again with the last type and install dir
     */
    public void checkUpgradeAgain() {
        // Before any successful checkUpgrade, mInstallRootDirFile is null, so this call only logs
        // and returns.
        checkUpgrade(mUpgradeType, mInstallRootDirFile);
    }

    public void doUpgradeStatEvent(String eventId) {
        UpgradeStatManager.doUpgradeEvent(mContext, mUpgradeInfo, eventId);
    }

    public String getAppName() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    public IUpgradeDownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    /**
     * Get download percent
     */
    public int getDownloadProgress() {
        // A missing or non-numeric stored progress makes parseInt throw, and 0 is returned.
        int percent = 0;
        try {
            percent = Integer.parseInt(PrefUtil.getDownloadProgress(mContext
                    .getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return percent;
    }

    public PhoneInfo getPhoneInfo() {
        return mPhoneInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return mUpgradeInfo;
    }

    /**
     * Is download task doing?
     */
    public synchronized boolean isDownloading() {

        // False when no download task has been created yet.
        return mDownloadTask != null && mDownloadTask.isDownloading();

    }

    /**
     * Stops the task like cancelUpgrade but notifies no listener, and keeps the task so
     * startDownload can check its state.
     */
    public synchronized void pauseDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.stopDownload();
        }
    }

    public void setCdoStatImpl(ICdoStat impl) {
        CdoStatManager.setStatImpl(impl);
    }

    public void setCheckUpgradeListener(ICheckUpgradeListener listener) {
        mCheckListener = listener;
    }

    /**
     * Sets process-wide constants. DEBUG decides whether the full UpgradeInfo is logged when a
     * check completes.
     */
    public void setDebugConfig(boolean debug, int serverDecision) {
        Constants.DEBUG = debug;
        Constants.SERVER_DECISION = serverDecision;
    }

    /**
     * Set open id and imei
     * 
     * @param imei
     */
    public void setDeviceId(String openId, String imei) {
        // Both ids go into PhoneInfo, but only a non-empty openId is added to the stat context.
        mPhoneInfo.openId = openId;
        mPhoneInfo.imei = imei;

        if (!TextUtils.isEmpty(openId)) {
            CdoStatManager.addContextInfo("openId",
                    openId);
        }
    }

    public void setLogImp(ILog logImp) {
        LogHelper.setLogImp(logImp);
    }

    /**
     * Overrides Build.MODEL from initInfo for later checks. The stat context set in the
     * constructor keeps the old value.
     */
    public void setMoblieName(String moblieName) {
        mPhoneInfo.mobile_name = moblieName;
    }

    public void setOpenIdProvider(IOpenIdProvider openIdProvider) {
        mOpenIdProvider = openIdProvider;
    }

    /**
     * Overrides Build.VERSION.RELEASE from initInfo in the same way.
     */
    public void setRomVersion(String romVersion) {
        mPhoneInfo.rom_version = romVersion;
    }

    public void setRootServerUrl(String url) {
        Constants.setRootServiceUrl(url);
    }

    public void setStatImpl(IStat stat) {
        UpgradeStatManager.setStatImpl(stat);
    }

    public void setUpgradeDownloadListener(IUpgradeDownloadListener listener) {
        mDownloadListener = listener;

    }

    public synchronized boolean startDownload() {
        // Goes ahead when a download file already exists or there is enough space. Otherwise the
        // listener gets failure code 21 and false is returned.
        if (Util.isDownloadFileExist(mContext) || Util.hasEnoughMusicSpace(true)) {
            // A new task is built only when none exists, the last one stopped, or it is not
            // downloading. So a call made while a download runs returns false and starts nothing.
            if (mDownloadTask == null || mDownloadTask.isStoped()
                    || !mDownloadTask.isDownloading()) {
                mDownloadTask = UpgradeDownloadTask.create(mContext);
                // The listener is attached when the task is built, so it must be set before this
                // call.
                mDownloadTask.setUpgradeDownloadListener(mDownloadListener)
                        .startDownload();
                return true;
            }
        } else {
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(21);
            }
        }
        return false;
    }
}
