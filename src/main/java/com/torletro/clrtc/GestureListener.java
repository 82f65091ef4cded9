package com.torletro.clrtc;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

/**
 * The call's audio tuning, kept in the app settings (read on the main thread, where the handler
 * is made): comfort (pink) noise while the line is quiet, the audio hint on a poor connection, and
 * whether the OpenSL ES blacklist and the sampling rate were set by hand.
 */
public final class GestureListener {
    private GestureListener() {
    }

    public static boolean isPinkNoiseEnabled() {
        return PreferenceHelper.getIntSetting("RTC_PINK_NOISE_ENABLED", 0) != 0;
    }

    public static int getPinkNoiseLevel() {
        return PreferenceHelper.getIntSetting("RTC_PINK_NOISE_LEVEL", 0);
    }

    public static int getPinkNoiseDelay() {
        return PreferenceHelper.getIntSetting("RTC_PINK_NOISE_DELAY", 0);
    }

    public static boolean isPoorConnectionAudioHintEnabled() {
        return PreferenceHelper.getIntSetting("RTC_POOR_CONNECTION_HINT_ENABLED", 0) != 0;
    }

    public static int getPoorConnectionAudioHintVolumeGain() {
        return PreferenceHelper.getIntSetting("RTC_POOR_CONNECTION_HINT_GAIN", 0);
    }

    public static boolean isBlacklistSetManually() {
        return PreferenceHelper.getIntSetting("RTC_BLACKLIST_MANUAL", 0) != 0;
    }

    public static boolean isSamplingRateSetManually() {
        return PreferenceHelper.getIntSetting("RTC_SAMPLING_RATE_MANUAL", 0) != 0;
    }
}
