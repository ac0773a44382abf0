/*
 * Static helpers in several groups. Prices are formatted through BigDecimal, so rounding follows
 * decimal digits rather than binary doubles. MD5 hashing is built once in hashBytes and reached
 * through several aliases. The remaining methods forward to DisplayUtils, PackageUtils,
 * PhoneInfoUtils, NetworkUtil, AndroidUtils or a permission check, so callers can use this one
 * class.
 */
package com.dralevo.live.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dralevo.live.MyApplication;
import com.talrera.common.utils.android.AndroidUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small shared helpers: prices and numbers, sizes, hashes, permissions and app state.
 */
public class PriceUtil {

    /**
     * The value with exactly that many decimals, rounded half up: format(99.4, 2) is "99.40".
     */
    public static String format(double value, int decimals) {
        // BigDecimal.valueOf starts from the double's shortest decimal string, so format(2.675, 2)
        // gives "2.68", while new BigDecimal(2.675) would see 2.67499… and give "2.67". HALF_UP
        // rounds away from zero, so -1.005 becomes "-1.01", and toPlainString keeps large values
        // out of exponent form.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatPrice(String price) {
        // Text that is not a number throws NumberFormatException and null throws
        // NullPointerException; "12" gives "12.00".
        return format(Double.parseDouble(price), 2);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True when the text holds a character outside the Basic Multilingual Plane (most emoji) or
     * from the Unicode symbol blocks.
     */
    public static boolean containsFace(String text) {
        // Scans UTF-16 units. A surrogate is one half of a character above U+FFFF, so a single
        // match is enough. The range 0x2600 to 0x27BF covers the Miscellaneous Symbols and
        // Dingbats blocks. Null text throws, and "" returns false.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtils.getDisplayMetrics(context).widthPixels;
    }

    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context);
    }

    public static String getDeviceId(Context context) {
        return PhoneInfoUtils.getDeviceId(context);
    }

    /**
     * Folder of Qiniu's resumable-upload records.
     */
    public static String getRecorderPath(Context context) {
        // The folder is not created here; this only builds the path under the app's private files
        // directory.
        return new File(context.getFilesDir(), "QiniuRecorder").getPath();
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isOnline() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isInBackground(Context context) {
        return AndroidUtils.isBackground(context);
    }

    public static boolean hasRecordPermission() {
        // Checks against the application context, so the answer is the same from any screen. This
        // only checks the permission and never asks for it.
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission() {
        return hasRecordPermission();
    }

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String hashBytes(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // b & 0xff gives an int from 0 to 255, so byte -1 prints as "ff". With the leading
                // zero, each byte takes exactly two digits, making 32 characters for the 16-byte
                // digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to happen;
            // it is rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String getHash(byte[] data) {
        return hashBytes(data);
    }

    public static String hashString(String text) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android, so non-ASCII
        // text is hashed as its UTF-8 bytes.
        return hashBytes(text.getBytes());
    }

    public static String encode(String text) {
        return hashString(text);
    }
}
