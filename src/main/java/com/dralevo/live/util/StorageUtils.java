/*
 * Picks app directories for images, general files and audio, preferring app-specific external
 * storage when it is mounted and falling back to internal storage. The image and files getters
 * create their directory if missing before returning it. Audio paths are built under the files
 * directory, named either from a hash of a url or from the current time.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.os.Environment;

import com.dralevo.live.MyApplication;

import java.io.File;

/**
 * 本地存储工具类
 */
public class StorageUtils {

    /**
     * 获取app图片目录
     *
     * @return
     */
    public static File getImagesDir() {
        Context context = MyApplication.getInstance();
        File dir;
        // When external storage is mounted but getExternalFilesDir returns null, the same
        // Android/data/<package>/files/images path is built by hand under the external storage
        // root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("images");
            if (dir == null) {
                String dirPath = new StringBuilder().append("/Android/data/")
                        .append(context.getPackageName()).append("/files/").append("images")
                        .toString();
                dir = new File(Environment.getExternalStorageDirectory().getPath() + dirPath);
            }
        } else {
            // With external storage not mounted, an images folder inside internal storage is used
            // instead.
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取应用文件目录路径地址
     *
     * @return
     */
    public static File getFilesDir() {
        Context context = MyApplication.getInstance();
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Same fallback as getImagesDir, but for the root files directory rather than a
            // subfolder.
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                String dirPath = new StringBuilder().append("/Android/data/")
                        .append(context.getPackageName()).append("/files")
                        .toString();
                dir = new File(Environment.getExternalStorageDirectory().getPath() + dirPath);
            }
        } else {//外部存储未挂载时
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where a downloaded audio file is kept: a name made from the url's hash, under files/audio.
     */
    public static String getAudioFilePath(String url) {
        // The same url always maps to the same file name, so a downloaded file can be found again
        // from its url.
        return new File(getAudioDir(), PriceUtil.hashString(url) + ".aac").getPath();
    }

    /**
     * A new file path under files/audio for a recording.
     */
    public static String createAudioFilePath() {
        // Named by the current millisecond; two calls within the same millisecond return the same
        // path.
        return new File(getAudioDir(), System.currentTimeMillis() + ".aac").getPath();
    }

    private static File getAudioDir() {
        // mkdirs runs on each call and does nothing when the folder already exists.
        File dir = new File(getFilesDir(), "audio");
        dir.mkdirs();
        return dir;
    }
}
