package com.pf.common.android;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import app.appinfo.PfCommons;
import app.cpu.CpuFrequencyReader;

/**
 * Facts about the device: screen, memory, CPU, region. Memory sizes are in kB, as /proc/meminfo
 * gives them; CPU frequencies in kHz. An unknown value is null.
 */
public final class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /** A screen whose smallest side is at least 600dp. */
    public static boolean isTablet() {
        final Configuration config = PfCommons.getAppResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        return PfCommons.getAppResources().getDisplayMetrics();
    }

    /** Total RAM in kB (MemTotal of /proc/meminfo), or null when it cannot be read. */
    @Nullable
    public static Integer getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    return Integer.valueOf(line.replaceAll("\\D+", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.warnThrowable(TAG, "getTotalMemory", e);
        }
        return null;
    }

    @Nullable
    public static Integer getTotalMemoryKb() {
        return getTotalMemory();
    }

    @Nullable
    public static Integer getMemorySize() {
        return getTotalMemory();
    }

    @Nullable
    public static Integer getTotalRam() {
        return getTotalMemory();
    }

    /** The highest maximum frequency of any core, in kHz, or null when none can be read. */
    @Nullable
    public static Integer getCpuMaxFrequency() {
        final long mhz = new CpuFrequencyReader().getMaxFrequency();
        return mhz > 0 ? (int) (mhz * 1000) : null;
    }

    /** Devices in mainland China get content from the alternative download hosts. */
    public static boolean isAltRegion() {
        final Locale locale = PfCommons.getAppResources().getConfiguration().getLocales().get(0);
        return "CN".equalsIgnoreCase(locale.getCountry());
    }

    /** This app version reads the JSON download info of templates. */
    public static boolean supportsDownloadInfo() {
        return true;
    }

    /** Android hides the Wi-Fi MAC address from apps (API 23+); this is the value it reports. */
    public static String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    /** "manufacturer model, Android release (API level)". */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceInfo(boolean playServicesAvailable) {
        return getDeviceInfo() + ", Play services " + (playServicesAvailable ? "available" : "unavailable");
    }
}
