package com.torletro.clrtc;

import app.preferences.OneOnOnePreferenceHelper;

/**
 * The call's audio tuning, kept in the one-on-one preferences: comfort (pink) noise while the
 * line is quiet, the audio hint on a poor connection, and whether the OpenSL ES blacklist and the
 * sampling rate were set by hand.
 */
public final class GestureListener {
    private GestureListener() {
    }

    public static boolean isPinkNoiseEnabled() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_PINK_NOISE_ENABLED", 0) != 0;
    }

    public static int getPinkNoiseLevel() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_PINK_NOISE_LEVEL", 0);
    }

    public static int getPinkNoiseDelay() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_PINK_NOISE_DELAY", 0);
    }

    public static boolean isPoorConnectionAudioHintEnabled() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_POOR_CONNECTION_HINT_ENABLED", 0) != 0;
    }

    public static int getPoorConnectionAudioHintVolumeGain() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_POOR_CONNECTION_HINT_GAIN", 0);
    }

    public static boolean isBlacklistSetManually() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_BLACKLIST_MANUAL", 0) != 0;
    }

    public static boolean isSamplingRateSetManually() {
        return OneOnOnePreferenceHelper.getIntSetting("RTC_SAMPLING_RATE_MANUAL", 0) != 0;
    }
}
