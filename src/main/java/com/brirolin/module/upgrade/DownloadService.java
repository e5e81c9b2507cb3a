/*
 * Downloads an upgrade APK through the system DownloadManager, checks it against an expected MD5
 * and hands it to the installer. startDownload passes the URL and MD5 as intent extras;
 * onStartCommand clears any earlier task, registers a completion receiver and calls
 * startDownloadTask. startDownloadTask either installs an already-present file whose MD5 matches
 * or enqueues a download into a timestamped temporary file. When the broadcast for the current
 * downloadId arrives, the receiver checks status and MD5, then renames and installs the file or
 * deletes it and shows a failure dialog.
 */
package com.brirolin.module.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.appcommon.android.DialogUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadService extends Service {

    public static final String TAG = AppUpgradeManager.TAG_PREFIX + "DownloadService";

    public DownloadManager downloadManager;
    public BroadcastReceiver downloadReceiver;
    /**
     * Zero means no task is enqueued; resetDownloadState only removes a task when this is
     * positive.
     */
    public long downloadId;
    /**
     * Final APK location under the Download folder; it is written only by renaming a temporary
     * file whose MD5 has passed.
     */
    public File destFile;
    /**
     * Download target with a timestamp suffix, so a half-written or unverified file never sits at
     * destFile's path.
     */
    public File tempFile;
    public String fileName;
    public String remoteMd5;
    /**
     * Guards unregisterDownloadReceiver so the call from resetDownloadState and the later one from
     * onDestroy do not unregister twice.
     */
    public boolean receiverRegistered = false;

    public static void startDownload(Context context, String downUrl, String md5) {
        TGLog.d("DOWNLOAD == " + downUrl);
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("downUrl", downUrl);
        intent.putExtra("md5", md5);
        context.startService(intent);
    }

    /**
     * Returns lower-case hex, or null if MD5 is unavailable or reading fails, which the callers
     * treat as no match.
     */
    public String calculateMD5(File updateFile) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        try {
            InputStream is = new FileInputStream(updateFile);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    digest.update(buffer, 0, length);
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"); one-digit results
            // get a leading zero, so 0x0A becomes "0a" and the string is always 32 characters.
            String hex = Integer.toHexString(b & 0xFF);
            TGLog.i(TAG, "download finish hex = " + hex);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the sticky service; nothing is started
        // then.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        // Cancels any earlier download and deletes its temporary file, so only the newest start
        // command's download is followed.
        resetDownloadState();
        this.remoteMd5 = intent.getStringExtra("md5");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                long downloadApkId = data.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                TGLog.i(TAG, "download finish ID = " + downloadApkId);
                TGLog.i(TAG, "download finish enqueue = " + downloadId);
                // The completion broadcast is not limited to this task, so any other download ID
                // is ignored.
                if (downloadApkId != downloadId) {
                    TGLog.i(TAG, "download finish ignore because ID not match current task");
                    return;
                }
                TGLog.i(TAG, "download finish file = " + tempFile);
                TGLog.i(TAG, "download finish exist = " + (tempFile != null && tempFile.exists()));

                // Completion is also broadcast for failed downloads, so the status is read from
                // DownloadManager before the file is trusted.
                if (!isDownloadSuccessful(downloadApkId)) {
                    TGLog.i(TAG, "download finish but task not successful");
                    deleteDownloadFile(tempFile);
                    showVerificationFailedDialog();
                    stopSelf();
                    return;
                }

                // Two MD5 computations are compared; the local one falls back to FileUtil's result
                // when it returns null or empty. An empty expected MD5 always ends in the failure
                // branch.
                String realMD5 = calculateMD5(tempFile);
                String fileMD5 = FileUtil.getFileMD5(tempFile);
                if (StringUtils.isEmpty(realMD5)) {
                    realMD5 = fileMD5;
                }
                TGLog.i(TAG, "remote_md5 = " + remoteMd5 + ", realMD5 = " + realMD5 + ", fileMD5 = " + fileMD5);
                if (!StringUtils.isEmpty(remoteMd5)
                        && (StringUtils.equals(remoteMd5, realMD5) || StringUtils.equals(remoteMd5, fileMD5))) {
                    File targetFile = renameDownloadedFile();
                    installDownloadedFile(targetFile);
                } else {
                    deleteDownloadFile(tempFile);
                    showVerificationFailedDialog();
                }

                // Every branch stops the service after handling this download's completion;
                // onDestroy then unregisters the receiver.
                stopSelf();
            }
        };
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The RECEIVER_EXPORTED flag is passed only on API levels above TIRAMISU; older levels use
        // the plain overload.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, intentFilter);
        }
        receiverRegistered = true;
        startDownloadTask(intent.getStringExtra("downUrl"));
        return START_STICKY;
    }

    /**
     * Order matters: the receiver is dropped before the task is removed, so no completion for the
     * old ID is handled, and the temporary file is deleted last.
     */
    public final void resetDownloadState() {
        unregisterDownloadReceiver();
        if (downloadManager != null && downloadId > 0) {
            try {
                downloadManager.remove(downloadId);
            } catch (Throwable error) {
                TGLog.i(TAG, "remove current download error = " + error);
            }
        }
        downloadId = 0;
        deleteDownloadFile(tempFile);
        tempFile = null;
    }

    /**
     * Missing or null files are skipped; a failed delete is only logged.
     */
    public final void deleteDownloadFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            TGLog.i(TAG, "delete file failed: " + file.getAbsolutePath());
        }
    }

    /**
     * Any old destFile is deleted first so renameTo can succeed; if the rename still fails, the
     * temporary file is returned and installed from where it is.
     */
    public final File renameDownloadedFile() {
        if (tempFile == null || destFile == null) {
            return tempFile;
        }
        deleteDownloadFile(destFile);
        if (tempFile.renameTo(destFile)) {
            TGLog.i(TAG, "rename download apk success: " + destFile.getAbsolutePath());
            return destFile;
        }
        TGLog.i(TAG, "rename download apk failed, use temp file: " + tempFile.getAbsolutePath());
        return tempFile;
    }

    /**
     * While the app is in the background, the path is stored for
     * AppUpgradeManager.checkPendingInstallFileIfNeeded instead of starting the installer now.
     */
    public final void installDownloadedFile(File file) {
        if (file == null || !file.exists()) {
            showVerificationFailedDialog();
            return;
        }
        boolean isBackground = TGApplicationBase.isBackGround();
        TGLog.i(TAG, "isBackground = " + isBackground);
        if (isBackground) {
            AppUpgradeManager.setPendingInstallFilePath(file.getAbsolutePath());
            return;
        }
        AppUtil.installApk(file, TGApplicationBase.getApplicationContext());
    }

    /**
     * An empty URL returns before anything is enqueued, leaving downloadId at 0.
     */
    public final void startDownloadTask(String downUrl) {
        if (StringUtils.isEmpty(downUrl)) {
            return;
        }
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is everything after the last '/', so a URL ending in "/app_v2.apk" yields
        // "app_v2.apk".
        fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
        destFile = FileUtil.getFile(fileName, "/Download/");
        // A file already at destFile is reused only if its MD5 matches the expected one; otherwise
        // it is deleted and downloaded again.
        if (destFile.exists()) {
            if (isLocalApkValid(destFile)) {
                TGLog.i(TAG, "local apk already verified, install directly: " + destFile.getAbsolutePath());
                installDownloadedFile(destFile);
                stopSelf();
                return;
            }
            deleteDownloadFile(destFile);
        }
        // For "app_v2.apk" the temporary file is "app_v2.apk.<current millis>.download" in the
        // same folder, so the later rename stays within one directory.
        tempFile = new File(destFile.getParent(), fileName + "." + System.currentTimeMillis() + ".download");
        String downloadFilename = destFile.getName();
        TGLog.d("dir = " + destFile.getParent() + ", name = " + downloadFilename + ", path = " + destFile.getAbsolutePath() + ", temp = " + tempFile.getAbsolutePath());

        request.setDestinationUri(Uri.fromFile(tempFile));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(fileName);
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Returns true only when the row for this ID exists and its status column is
     * STATUS_SUCCESSFUL; a missing row, missing column or query error gives false, and the cursor
     * is closed in every case.
     */
    public final boolean isDownloadSuccessful(long downloadId) {
        if (downloadManager == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                return columnIndex >= 0 && cursor.getInt(columnIndex) == DownloadManager.STATUS_SUCCESSFUL;
            }
        } catch (Throwable error) {
            TGLog.i(TAG, "isDownloadSuccessful error = " + error);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Accepts the file when either MD5 computation equals the expected value; with no expected MD5
     * a local file is never reused.
     */
    public final boolean isLocalApkValid(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (StringUtils.isEmpty(remoteMd5)) {
            return false;
        }
        String realMD5 = calculateMD5(file);
        String fileMD5 = FileUtil.getFileMD5(file);
        TGLog.i(TAG, "check local apk remote_md5 = " + remoteMd5 + ", realMD5 = " + realMD5 + ", fileMD5 = " + fileMD5);
        return StringUtils.equals(remoteMd5, realMD5) || StringUtils.equals(remoteMd5, fileMD5);
    }

    /**
     * Posted to the UI thread because it is called from the broadcast receiver and service code;
     * if no unfinished activity exists, no dialog is shown.
     */
    public final void showVerificationFailedDialog() {
        TGThreadPool.executeOnUiThread(() -> {
            Activity appActivity = TGApplicationBase.getAppLifecycleCallbacks().getNoFinishActivity();
            if (appActivity != null) {
                DialogUtil.openDialog(
                        appActivity,
                        0,
                        com.welveto.custom.R.string.txt_file_verification_failed_available,
                        com.welveto.custom.R.string.brirolin_confirm,
                        0,
                        null,
                        null);
            }
        });
    }

    /**
     * Failures are logged and the state is cleared anyway, so a second call returns early.
     */
    public final void unregisterDownloadReceiver() {
        if (!receiverRegistered || downloadReceiver == null) {
            return;
        }
        try {
            unregisterReceiver(downloadReceiver);
        } catch (Throwable error) {
            TGLog.i(TAG, "unregister receiver error = " + error);
        }
        receiverRegistered = false;
        downloadReceiver = null;
    }
}
