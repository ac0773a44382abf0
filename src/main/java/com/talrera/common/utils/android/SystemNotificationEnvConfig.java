/*
 * Singleton, created on first use, that reports whether notification sound and vibration are
 * enabled; both checks return true unconditionally.
 */
package com.talrera.common.utils.android;

public class SystemNotificationEnvConfig {

    private static SystemNotificationEnvConfig instance;

    public static SystemNotificationEnvConfig getInstance() {
        if (instance == null)
            instance = new SystemNotificationEnvConfig();
        return instance;
    }

    public boolean isSoundEnable() {
        return true;
    }

    public boolean isVbrationEnable() {
        return true;
    }

    public enum SystemSettingsState {
        MUTE_TIME, SOUND_ONLY, VIBRATION_ONLY, SOUND_AND_VIBRATION_ALL_ON, SOUND_AND_VIBRATION_ALL_OFF
    }

}
