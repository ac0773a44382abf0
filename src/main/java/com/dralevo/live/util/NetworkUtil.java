/*
 * Reads the active network from ConnectivityManager: isNetworkAvailable and isConnected report
 * whether it is connected, and getNetType returns its type. Both go through activeNetwork, which
 * turns a missing service or no active network into null.
 */
package com.dralevo.live.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralevo.live.MyApplication;

/**
 * Network state of the device.
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null, so callers handle it the same way as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork(MyApplication.getInstance());
        // A network can be active without being connected yet, which is why isConnected is checked
        // as well.
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE, ...), or -1.
     */
    public static int getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }
}
