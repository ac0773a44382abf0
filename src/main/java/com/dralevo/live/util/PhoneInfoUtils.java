package com.dralevo.live.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dralevo.live.MyApplication;

/**
 * Device and network facts for the client-info report.
 */
public class PhoneInfoUtils {

    public static String getDeviceId(Context context) {
        // Reads ANDROID_ID from system settings, which needs no phone permission.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String encode(String text) {
        // Same digest as PriceUtil.hashString, so values from either method match.
        return PriceUtil.hashString(text);
    }

    /**
     * The SIM's line number, or "" when it cannot be read.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        try {
            // Throws SecurityException without the phone permission. It may also return null when
            // the SIM holds no number.
            String number = telephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getNetworkOperator() {
        return telephony(MyApplication.getInstance()).getNetworkOperatorName();
    }

    /**
     * The active network's type name ("WIFI", "MOBILE", ...), or "NONE".
     */
    public static String getNetStatus() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The type name comes from the active network, for example "WIFI" for wifi.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
