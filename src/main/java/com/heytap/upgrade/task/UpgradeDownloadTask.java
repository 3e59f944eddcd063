/*
 * Downloads the stored offer's APK on a background thread, and the download can be stopped and
 * resumed. startDownload spawns a thread that runs download, and download calls fetch to stream
 * the bytes. stopDownload, called from another thread, sets a volatile flag and disconnects the
 * open connection. Every listener call is posted to the main looper, and finish clears the
 * downloading flag before posting the last one. Progress and state are kept in PrefUtil, so the
 * next run resumes from the partial file.
 */
package com.heytap.upgrade.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.upgrade.IUpgradeDownloadListener;
import com.heytap.upgrade.log.LogHelper;
import com.heytap.upgrade.model.UpgradeInfo;
import com.heytap.upgrade.util.PrefUtil;
import com.heytap.upgrade.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the stored offer's APK to Util.getDownloadPath, resuming from what an earlier run left
 * there (HTTP range), keeps the percent in PrefUtil, checks the MD5 and moves the file to
 * Util.getNewApkFilePath. The listener is told on the main thread.
 */
public class UpgradeDownloadTask {
    /** Reasons handed to onDownloadFail. */
    public static final int REASON_NO_OFFER = 20;
    public static final int REASON_NETWORK = 22;
    public static final int REASON_NO_SPACE = 23;
    public static final int REASON_MD5 = 24;
    public static final int REASON_FILE = 25;

    /**
     * States saved with the percent and byte count: downloading while blocks arrive, paused after
     * a stop, done after the move.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_PAUSED = 2;
    private static final int STATUS_DONE = 3;
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IUpgradeDownloadListener listener;
    /**
     * Shared between the caller's thread and the download thread; volatile so each sees the
     * other's writes.
     */
    private volatile boolean downloading;
    private volatile boolean stopped;
    /**
     * Kept so stopDownload can disconnect it from another thread; null between requests.
     */
    private volatile HttpURLConnection connection;

    private UpgradeDownloadTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UpgradeDownloadTask create(Context context) {
        return new UpgradeDownloadTask(context);
    }

    public UpgradeDownloadTask setUpgradeDownloadListener(IUpgradeDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isStoped() {
        return stopped;
    }

    public synchronized void startDownload() {
        // Together with the synchronized method, this makes a second call during a run do nothing.
        if (downloading) {
            return;
        }
        downloading = true;
        // Clears an earlier stop, which would otherwise end the new run at its first check.
        stopped = false;
        new Thread(this::download, "UpgradeDownload").start();
    }

    /** Stops at the next block, or at once when waiting on the server. */
    public void stopDownload() {
        stopped = true;
        // Read once into a local, because fetch may set the field to null at the same moment.
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    private void download() {
        UpgradeInfo info = PrefUtil.getUpgradeInfo(context);
        if (info == null) {
            finish(() -> listener.onDownloadFail(REASON_NO_OFFER));
            return;
        }
        post(() -> listener.onStartDownload());
        File file = new File(Util.getDownloadPath(context));
        // Creates the download folder if it is missing, before anything is written to the file.
        file.getParentFile().mkdirs();
        boolean complete = false;
        try {
            complete = fetch(info, file);
        } catch (IOException e) {
            // An I/O error after a stop is the expected result of the disconnect. It falls through
            // with complete still false and ends as a pause.
            if (!stopped) {
                LogHelper.w("upgrade", "download failed: " + e);
                // For example, with a 50 MB offer, 20 MB already on disk and 10 MB usable, 10 is
                // below 30, so the reason is no space.
                boolean full = file.getParentFile().getUsableSpace() < info.apkSize - file.length();
                finish(() -> listener.onDownloadFail(full ? REASON_NO_SPACE : REASON_NETWORK));
                return;
            }
        }
        if (!complete) {
            // The percent comes from the file's length, which holds only fully written blocks, so
            // it matches where the next run resumes.
            PrefUtil.saveDownloadState(context, percent(file.length(), info.apkSize), file.length(), STATUS_PAUSED);
            finish(() -> listener.onPauseDownload());
            return;
        }
        // A null md5 skips the check. A mismatch deletes the file and the saved progress, so the
        // next start downloads from byte 0.
        if (info.md5 != null && !info.md5.equalsIgnoreCase(md5(file))) {
            file.delete();
            PrefUtil.removeDownloadProgress(context);
            finish(() -> listener.onDownloadFail(REASON_MD5));
            return;
        }
        File apk = new File(Util.getNewApkFilePath(context));
        // Removes any APK left at the target path before the move.
        apk.delete();
        if (!file.renameTo(apk)) {
            finish(() -> listener.onDownloadFail(REASON_FILE));
            return;
        }
        PrefUtil.saveDownloadState(context, 100, apk.length(), STATUS_DONE);
        finish(() -> listener.onDownloadSuccess(apk));
    }

    /** Appends the rest of the file; false when stopped before the end. */
    private boolean fetch(UpgradeInfo info, File file) throws IOException {
        long done = file.length();
        // A file already at full size from an earlier run is taken as complete without a request.
        // When apkSize is 0, a request is always made.
        if (info.apkSize > 0 && done >= info.apkSize) {
            return true;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(info.apkUrl).openConnection();
        this.connection = connection;
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (done > 0) {
            // Asks only for the bytes after those on disk, for example bytes=3000- after 3000
            // bytes.
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        try {
            // connected first, so that a stop from now on reaches the socket; one before is seen here
            connection.connect();
            if (stopped) {
                return false;
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("download answered " + code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // A 200 means the server sent the whole file, so the count restarts at 0 and the file
            // is overwritten instead of appended to.
            done = append ? done : 0;
            // When the offer gives no size, the total is derived from the answer. After a 206 with
            // 7000 bytes left and 3000 on disk, it is 10000; after a 200, it is the content
            // length.
            long total = info.apkSize > 0 ? info.apkSize : done + connection.getContentLength();
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // A block read after the stop is dropped unwritten, so the file ends on the
                    // last block that was written.
                    if (stopped) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = percent(done, total);
                    // State is saved and progress posted only when the whole percent changes, so
                    // there are about 101 saves at most per run.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        PrefUtil.saveDownloadState(context, percent, done, STATUS_DOWNLOADING);
                        post(() -> listener.onUpdateDownloadProgress(percent, total));
                    }
                }
            }
            return true;
        } finally {
            // Cleared before the disconnect, so a later stopDownload does not reach a connection
            // that is already closed.
            this.connection = null;
            connection.disconnect();
        }
    }

    private static int percent(long done, long total) {
        // For 7500 of 10000 bytes the result is 75. It is capped at 100 when more bytes arrive
        // than the total, and an unknown total gives 0.
        return total <= 0 ? 0 : (int) Math.min(100, done * 100 / total);
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void finish(Runnable callback) {
        // Cleared before the callback is posted, so the final callback may call startDownload
        // again.
        downloading = false;
        post(callback);
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            // The listener is checked when the callback runs on the main thread, so a listener set
            // to null in the meantime gets no calls.
            if (listener != null) {
                callback.run();
            }
        });
    }
}
