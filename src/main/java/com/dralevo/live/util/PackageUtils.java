/*
 * Reads the version name or version code of this app, or of another installed package when a name
 * is given, from the PackageManager, returning "" or 0 when the lookup fails.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

    /**
     * 获取版本名
     *
     * @param context 上下文
     */
    public static String getVersionName(Context context) {
        // Delegates with null, so the app's own package is queried.
        return getVersionName(context, null);
    }

    /**
     * 获取版本名
     *
     * @param context 上下文
     */
    public static String getVersionName(Context context, String packageName) {
        // A null name means this app's own package.
        String realPackageName = packageName == null ? context.getPackageName() : packageName;
        String versionName = "";
        // Any failure, such as the package not being installed, leaves the "" default as the
        // result.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(realPackageName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, null);
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     */
    public static int getVersionCode(Context context, String packageName) {
        String realPackageName = packageName == null ? context.getPackageName() : packageName;
        int versionCode = 0;
        // On any failure the result stays 0.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(realPackageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }
}
