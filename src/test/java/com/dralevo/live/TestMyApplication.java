package com.dralevo.live;

import android.provider.Settings;

/**
 * Robolectric starts this in place of MyApplication (its "Test" + application class name rule):
 * the stand-in servers of stubs/server run before the app does, and the app's settings point at
 * them. The device gets the ANDROID_ID that a real one has.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        Servers.start();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
