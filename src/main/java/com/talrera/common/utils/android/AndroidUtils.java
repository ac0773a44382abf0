/*
 * Static helpers over Android system services and root shell commands: network and Wi-Fi checks,
 * device and locale details, airplane-mode toggling, reboot and power-off, ringer-mode mapping,
 * APK installation, carrier lookup and background checks. Most methods take a Context and fetch
 * the matching system service on each call instead of caching it. Shell and process failures are
 * passed to ErrorUtils.handleException rather than thrown to the caller.
 */
package com.talrera.common.utils.android;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.dralevo.live.util.ErrorUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * Android 工具类
 * </p>
 */
public class AndroidUtils {
    /**
     * Written by the toggleAirPlaneMode overload that takes a callback, and overwritten on each
     * such call, including with null.
     */
    private static AirplaneModeChangedCallback mAirplaneModeChangedCallback;

    /**
     * 获取连接管理对象
     *
     * @return
     */
    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * 能够获取WIFI连接状态等信息，封装一些Wi-Fi网络操作方法。
     *
     * @return
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 是提供访问手机信号服务状态的方法,提供SIM卡信息，以及Phone状态信息。
     *
     * @return
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 网络是否连接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        //获取ConnectivityManager对象对应的NetworkInfo对象
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the currently active network is consulted; with no active network the result is
        // false.
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }

    /**
     * 是否是 wifi 连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        //获取ConnectivityManager对象对应的NetworkInfo对象
        //获取WIFI连接的信息
        NetworkInfo wifiNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If the system has no Wi-Fi network entry, the device counts as not connected to Wi-Fi.
        return wifiNetworkInfo != null ? wifiNetworkInfo.isConnected() : false;
    }

    /**
     * 获取系统型号
     *
     * @return 例如: MI2SC
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取sdk版本
     *
     * @return 例如: 2.3.3
     */
    public static String getSystemSdkVersion() {
        // Returns the user-visible release string, while getSystemSdkVersionCode returns the
        // integer API level.
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取sdk版本号
     *
     * @return 例如: 11
     */
    public static int getSystemSdkVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统语言
     *
     * @return 例如: en
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取 国家
     *
     * @return TW, CN, FR ....
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 简单的获取当前用户语音区域
     *
     * @return
     */
    public static String getSimpleCountry(Context context) {
        String simpleCountry;
        TelephonyManager tm = getTelephonyManager(context);
        simpleCountry = tm.getNetworkCountryIso();
        // Each source is used only when the previous one is empty: first the network country, then
        // the SIM country, then the country of the configuration locale. The result is then
        // upper-cased, so an empty network value and a SIM value of "tw" give "TW".
        if (simpleCountry.equals("") || simpleCountry.isEmpty()) {
            simpleCountry = tm.getSimCountryIso();
            if (simpleCountry.equals("") || simpleCountry.isEmpty()) {
                simpleCountry = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        simpleCountry = simpleCountry.toUpperCase();
        return simpleCountry;

    }

    /**
     * 切换飞行模式
     *
     * @param context
     */
    public static void toggleAirPlaneMode(Context context) {
        boolean isAirplaneModeOn = getAirplaneMode(context);
        isAirplaneModeOn = !isAirplaneModeOn;
        // Reads the current state, inverts it and writes 1 or 0. It then broadcasts
        // ACTION_AIRPLANE_MODE_CHANGED with the new state in the "state" extra so listeners learn
        // of the change.
        Settings.System.putInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, isAirplaneModeOn ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", isAirplaneModeOn);
        context.sendBroadcast(intent);
    }

    /**
     * 切换飞行模式
     *
     * @param context
     * @param mAirplaneModeChangedCallback
     */
    public static void toggleAirPlaneMode(Context context, AirplaneModeChangedCallback mAirplaneModeChangedCallback) {
        boolean isAirplaneModeOn = getAirplaneMode(context);
        isAirplaneModeOn = !isAirplaneModeOn;
        Settings.System.putInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, isAirplaneModeOn ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", isAirplaneModeOn);
        context.sendBroadcast(intent);
        AndroidUtils.mAirplaneModeChangedCallback = mAirplaneModeChangedCallback;
        if (mAirplaneModeChangedCallback != null) {
            // Follows the same steps as the one-argument toggle. The callback then runs right away
            // on the calling thread with the value just written.
            mAirplaneModeChangedCallback.onAirplaneModeChanged(isAirplaneModeOn);
        }
    }

    /**
     * 判断飞行模式是否打开
     *
     * @param context
     * @return
     */
    public static boolean getAirplaneMode(Context context) {
        // A missing setting defaults to 0; only the value 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * 获取root 权限
     *
     * @return
     */
    public static boolean getRootPermission(Context context) {
        // Runs su, writes a chmod 777 of the app's own code path followed by exit, and waits for
        // the shell to end. The exit code from waitFor is ignored, so true means only that no
        // exception was thrown. A null context returns false without running anything.
        boolean sucess = false;

        if (context != null) {
            String command = "chmod 777 " + context.getPackageCodePath();
            Process process = null;
            DataOutputStream os = null;
            try {
                process = Runtime.getRuntime().exec("su");
                os = new DataOutputStream(process.getOutputStream());
                os.writeBytes(command + "\n");
                os.writeBytes("exit\n");
                os.flush();
                process.waitFor();
                sucess = true;
            } catch (Exception e) {
                ErrorUtils.handleException(e);
                sucess = false;
            } finally {
                // Cleanup runs on both paths. Closing the stream and destroying the process are
                // wrapped together, so a failure here is only reported.
                try {
                    if (os != null) {
                        os.close();
                    }
                    process.destroy();
                } catch (Exception e) {
                    ErrorUtils.handleException(e);
                }
            }
        }
        return sucess;
    }


    /**
     * 重启设备
     */
    public static void rebootDevice() {
        try {
            // Needs root through su. exec returns once the process has started, so only a failure
            // to start it is reported.
            Runtime.getRuntime().exec("su -c reboot");
        } catch (IOException e) {
            ErrorUtils.handleException(e);
        }
    }

    /**
     * 关闭手机电源
     */
    public static void powerOffDevice() {
        try {
            // Like rebootDevice, this starts su with shutdown and does not wait for it to finish.
            Runtime.getRuntime().exec("su -c shutdown");
        } catch (IOException e) {
            ErrorUtils.handleException(e);
        }
    }

    /**
     * 设置响铃模式
     *
     * @param context
     * @param mode
     */
    @SuppressWarnings("ResourceType")
    public static void setRingerMode(Context context, RingerMode mode) {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        // Maps each enum value to the matching AudioManager constant. A null mode throws when the
        // switch reads it.
        switch (mode) {
            case RINGER_MODE_NORMAL:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                break;
            case RINGER_MODE_SILENT:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                break;
            case RINGER_MODE_VIBRATE:
                audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                break;
        }

    }

    /**
     * 响铃模式
     *
     * @param <p/>
     * RINGER_MODE_SILENT      静音模式
     * RINGER_MODE_VIBRATE     震动模式
     * RINGER_MODE_NORMAL      正常模式
     */
    public static RingerMode getRingerMode(Context context) {
        int ringermode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();

        // Starts at NORMAL, so any ringer value outside the three known constants maps to normal.
        RingerMode mode = RingerMode.RINGER_MODE_NORMAL;

        switch (ringermode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                mode = RingerMode.RINGER_MODE_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                mode = RingerMode.RINGER_MODE_NORMAL;
                break;
            case AudioManager.RINGER_MODE_SILENT:
                mode = RingerMode.RINGER_MODE_SILENT;
                break;
        }

        return mode;
    }

    /**
     * 安装应用
     *
     * @param context
     * @param pathUrl 安装包的路径
     */
    public static void installApk(Context context, String pathUrl) {
        // Does nothing when the file is absent; NEW_TASK lets this start from a context that is
        // not an Activity. From API 24 a file URI handed to another app throws, so the installer
        // gets a content URI of the app's FileProvider with read permission.
        if (ALFileManager.isFileExsit(pathUrl)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24 the plain file URI built here is used as it is.
            Uri uri = Uri.parse("file://" + pathUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must be the package name plus ".fileprovider" and match a declared
                // FileProvider, and the file must lie under that provider's configured paths;
                // otherwise getUriForFile throws.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(pathUrl));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 获取运营商名称
     *
     * @param context
     *
     */
    @SuppressWarnings("deprecation")
    public static Operators getOperatorName(Context context) {
        Operators mOpertatorName = Operators.OtherOperator;
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // getSimOperator gives the SIM's MCC+MNC string. 46000 and 46002 map to
        // ChinaMobileOperator, 46001 to ChinaUnionOperator and 46003 to ChinaTelecomOperator; any
        // other value, including empty or null, stays OtherOperator.
        String _operator = telephonyManager.getSimOperator();
        if (_operator != null) {
            if (_operator.equals("46000") || _operator.equals("46002")) {
                mOpertatorName = Operators.ChinaMobileOperator;
            } else if (_operator.equals("46001")) {
                mOpertatorName = Operators.ChinaUnionOperator;
            } else if (_operator.equals("46003")) {
                mOpertatorName = Operators.ChinaTelecomOperator;
            }
        }

        return mOpertatorName;

    }

    /**
     * 响铃模式
     *
     * @param <p/>
     * RINGER_MODE_NORMAL
     * RINGER_MODE_SILENT
     * RINGER_MODE_VIBRATE
     */
    public enum RingerMode {
        /**
         * Mirror of the three AudioManager ringer modes, used by setRingerMode and getRingerMode.
         */
        RINGER_MODE_NORMAL, RINGER_MODE_SILENT, RINGER_MODE_VIBRATE
    }

    /**
     * 运营商名称
     *
     * @param ChinaMobileOperator  中国移动
     * @param ChinaUnionOperator   中国联合
     * @param ChinaTelecomOperator 中国电信
     */
    public enum Operators {
        /**
         * Result of getOperatorName; OtherOperator is the fallback for any SIM code that does not
         * match.
         */
        ChinaMobileOperator, ChinaUnionOperator, ChinaTelecomOperator, OtherOperator
    }

    /**
     * 判断是否为后台进程(不准确)
     */
    @SuppressWarnings("deprecation")
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Finds this app's process by package name and reports background when its importance
            // is anything other than foreground. If the process is not listed, the result is
            // false.
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    /**
     * 是否程序接入后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task. The result is true when the task's top activity belongs to
        // another package; an empty task list gives false.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the airplane-mode value that toggleAirPlaneMode has just written.
     */
    public interface AirplaneModeChangedCallback {
        void onAirplaneModeChanged(boolean isAirplaneModeOn);
    }
}
