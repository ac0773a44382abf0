/*
 * Static helpers that report whether shared external storage is mounted, give its root path, and
 * count its free bytes. The path and free-space methods both depend on the mounted check.
 */
package com.talrera.common.utils.android;

import android.os.Environment;
import android.os.StatFs;

import com.talrera.common.utils.log.ALLog;
import com.dralevo.live.util.ErrorUtils;

/**
 * 存储管理
 */
public class ALSdcardManager {
    /**
     * 判断外部存储器是否可用
     *
     * @return true/false
     */
    public static boolean isExtStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 得到外部存储器路径，如果存在的话，否则返回null。
     *
     * @return 外部存储器的路径
     */
    public static String getExtStoragePath() {
        if (isExtStorageAvailable()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * 获取外部存储的可用空间
     *
     * @return 如果外部存储器已经存在，返回剩余空间，否则返回0
     */
    public static long getAvailableStorage() {
        long blockSize, availableBolocks;
        try {
            StatFs fs = new StatFs(getExtStoragePath());
            availableBolocks = fs.getAvailableBlocks();
            // Free space is block size times available blocks, for example 4096 × 1,000,000 =
            // 4,096,000,000 bytes. The product is computed as a long because both locals are long.
            blockSize = fs.getBlockSize();
            ALLog.d("外部存储器可用空间 : " + blockSize * availableBolocks);
            return blockSize * availableBolocks;
        } catch (RuntimeException e) {
            // Any runtime exception while reading StatFs is reported and counted as 0 free bytes,
            // which matches the documented result for absent storage.
            ErrorUtils.handleException(e);
            return 0;
        }
    }
}
