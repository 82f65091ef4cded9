/*
 * init reads the raw JSON resource, takes the first entry whose manufacturer and model match Build
 * ignoring case, and publishes it in a volatile field that getCapability reads without locking.
 * Before init, or after any read or parse failure, the capability is the default with both flags
 * false. init is synchronized so that two loads never interleave; the last one to finish wins.
 */
package com.torletro.clrtc.util;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * What this device's audio needs in a call, from the app's list of devices (raw resource:
 * {"devices":[{"manufacturer","model","softwareAec","lowSampleRate"}]}): echo cancelling in
 * software where the hardware one fails, 16 kHz where 48 kHz audio breaks up. A device not on
 * the list needs neither.
 */
public final class DeviceCapability {

    /**
     * Both fields are final, so a published instance never changes.
     */
    public static final class Capability {
        private final boolean softwareAec;
        private final boolean lowSampleRate;

        Capability(boolean softwareAec, boolean lowSampleRate) {
            this.softwareAec = softwareAec;
            this.lowSampleRate = lowSampleRate;
        }

        public boolean needsSoftwareAec() {
            return softwareAec;
        }

        public boolean needsLowSampleRate() {
            return lowSampleRate;
        }
    }

    /**
     * volatile makes the instance written by init visible to getCapability on other threads.
     */
    private static volatile Capability capability = new Capability(false, false);

    private DeviceCapability() {
    }

    /** Reads the device list and keeps this device's entry. */
    public static synchronized void init(@NonNull Context context, @RawRes int devicesList) {
        try (InputStream in = context.getResources().openRawResource(devicesList)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // optJSONArray gives null when "devices" is missing or not an array; the loop then
            // ends at once and the defaults stay.
            final JSONArray devices = new JSONObject(out.toString("UTF-8")).optJSONArray("devices");
            Capability found = new Capability(false, false);
            for (int i = 0; devices != null && i < devices.length(); i++) {
                final JSONObject device = devices.getJSONObject(i);
                if (Build.MANUFACTURER.equalsIgnoreCase(device.optString("manufacturer"))
                        && Build.MODEL.equalsIgnoreCase(device.optString("model"))) {
                    // optBoolean gives false for a missing key; break makes the first match win
                    // over any later duplicate.
                    found = new Capability(device.optBoolean("softwareAec"), device.optBoolean("lowSampleRate"));
                    break;
                }
            }
            capability = found;
        } catch (Exception e) {
            // This covers a missing resource, bad JSON and a non-object entry, and it also drops a
            // capability found by an earlier init.
            capability = new Capability(false, false);
        }
    }

    public static void loadDevicesList(@NonNull Context context, @RawRes int devicesList) {
        init(context, devicesList);
    }

    @NonNull
    public static Capability getCapability() {
        return capability;
    }
}
