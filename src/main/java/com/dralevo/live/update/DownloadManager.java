/*
 * Downloads an update APK to a fixed file in the app's files directory and launches the system
 * installer for it. downloadVersion first deletes any earlier file, then starts an OkGo GET
 * request. Each request callback posts an EventEntity on the default EventBus, keyed
 * download_start, download_progress, download_finish or download_error, and each carries one
 * shared VersionInfo object. After a successful download, installApk installs the file only if its
 * package name and signatures match the running app.
 */
package com.dralevo.live.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dralevo.live.MyApplication;
import com.dralevo.live.entity.EventEntity;
import com.dralevo.live.entity.VersionInfo;
import com.dralevo.live.util.LogUtil;
import com.dralevo.live.util.StorageUtils;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    private static DownloadManager instance;
    private String saveDir;
    private String apkName;
    /**
     * Created on first use and reused by every callback, so each event carries the same mutable
     * object, and progress values remain from the last update.
     */
    private VersionInfo versionInfo;

    private DownloadManager() {
        saveDir = StorageUtils.getFilesDir() + File.separator + "qnLive";
        apkName = "qnLive.apk";
    }

    /**
     * Double-checked creation: the outer null test avoids locking on later calls, and the inner
     * test stops two threads that both saw null from building two managers.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public void downloadVersion(String url, final VersionInfo.TYPE type) {
        // Removes any APK left from an earlier run before the new download writes to the same
        // path.
        deleteApk();
        // Tagging the request with this manager lets OkGo cancel it by that tag; FileCallback
        // writes the response body to saveDir/apkName.
        com.lzy.okgo.OkGo.get(url).tag(DownloadManager.this).execute(new com.lzy.okgo.callback.FileCallback(saveDir, apkName) {
            @Override
            public void onBefore(com.lzy.okgo.request.BaseRequest request) {
                VersionInfo versionInfo = getVersionInfo();
                versionInfo.type = type;
                EventBus.getDefault().post(new EventEntity("download_start", versionInfo));
            }

            @Override
            public void onSuccess(File file, Call call, Response response) {
                VersionInfo versionInfo = getVersionInfo();
                versionInfo.type = type;
                EventBus.getDefault().post(new EventEntity("download_finish", versionInfo));
                // Installation follows the finish event directly; installApk returns without
                // notice if the file is missing or fails the signature check.
                installApk();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                VersionInfo versionInfo = getVersionInfo();
                versionInfo.type = type;
                EventBus.getDefault().post(new EventEntity("download_error", versionInfo));
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long speed) {
                VersionInfo versionInfo = getVersionInfo();
                versionInfo.type = type;
                versionInfo.progress = progress;
                versionInfo.currentBytes = currentSize;
                versionInfo.totalBytes = totalSize;
                EventBus.getDefault().post(new EventEntity("download_progress", versionInfo));
            }
        });
    }

    private VersionInfo getVersionInfo() {
        if (versionInfo == null) {
            versionInfo = new VersionInfo();
        }
        return versionInfo;
    }

    /**
     * 安装APP
     */
    public void installApk() {
        File file = new File(saveDir + "/" + apkName);
        if (!file.exists()) return;
        Context context = MyApplication.getInstance().getApplicationContext();
        // Refuses any APK whose package name or signatures differ from the installed app, logs the
        // mismatch and returns.
        if (!isSignedLikeThisApp(context, file)) {
            LogUtil.debug(TAG, "安装包签名不一致");
            return;
        }
        if (file.exists()) {
            Intent intent = new Intent();
            // A new task is needed because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From API 24 a file URI handed to another app throws; the installer gets a content
            // URI of the app's FileProvider with read permission instead.
            Uri uri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider", and it must match the
                // provider declared in the app's manifest.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Returns false when the archive cannot be parsed, names a different package or carries no
     * signatures, or when the app's own package info is missing. Otherwise it compares the two
     * signature arrays element by element, in order.
     */
    private boolean isSignedLikeThisApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) return false;
            PackageInfo own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs whether a file was removed; false means either there was no file or the deletion
     * failed.
     */
    public void deleteApk() {
        File file = new File(saveDir + "/" + apkName);
        boolean delete = false;
        if (file.exists()) {
            delete = file.delete();
        }
        LogUtil.debug(TAG, "删除安装包:" + delete);
    }
}
