/*
 * Builds short memory and device debug texts. Java heap figures come from Runtime, native heap
 * figures from Debug, and total device memory from ActivityManager. Byte counts are converted to
 * megabytes and truncated to two decimals by formatMb. getDebugInfo joins the heap, account,
 * native and total-memory summaries into one multi-line string. logMemoryInfo shows the heap text
 * as a toast only when the memory watcher test flag is on.
 */
package app.content;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.push.PushListener;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.util.Objects;

public final class MemoryInfoHelper {
    /**
     * Read once when the class is initialized, so later changes to the test configuration are not
     * seen.
     */
    public static final boolean testEnabled = TestConfigHelper.getInstance().isEnableMemoryWatcher();

    /**
     * Counts bytes in use within the heap currently allocated, not against the maximum heap size.
     */
    public static long getUsedHeapBytes() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    public static float bytesToMb(long bytes) {
        // Divides by 1024 squared (1,048,576). For example, 2,097,152 bytes gives 2.0.
        return (float) (bytes / Math.pow(1024, 2));
    }

    public static String formatMb(long bytes) {
        // Truncates to two decimals instead of rounding. For 1,600,000 bytes: 1.52587… MB, times
        // 100 is 152.58, the int cast gives 152, and 152 / 100 gives "1.52".
        return String.valueOf((int) (100 * bytesToMb(bytes)) / 100f);
    }

    public static CharSequence getJvmInUsedText() {
        return "JVM InUsed:"
                + formatMb(getUsedHeapBytes()) + " MB";
    }

    public static String getHeapSummary() {
        return "JU:"
                + formatMb(getUsedHeapBytes()) + " MB"
                + "\nJM:"
                + formatMb(getMaxHeapBytes()) + "MB";
    }

    public static String getDebugInfo() {
        return getHeapSummary()
                + "\n"
                + getAccountInfo()
                + "\n"
                + getNativeMemoryInfo()
                + "\n"
                + getTotalMemoryText();
    }

    public static String getNativeMemoryInfo() {
        return "NA:"
                + formatMb(Debug.getNativeHeapAllocatedSize()) + "MB"
                + "\nNS:"
                + formatMb(Debug.getNativeHeapSize()) + "MB";
    }

    public static String getAccountInfo() {
        return "C:"
                + AccountManager.getCountryCode()
                + "\nPQ:"
                + PreferenceHelper.getPhotoQuality()
                + "\nPushID: "
                + PushListener.getPushId();
    }

    public static void logMemoryInfo() {
        if (!testEnabled) {
            return;
        }

        ToastUtils.show(getJvmInUsedText());
    }

    public static String getTotalMemoryText() {
        return "TM:"
                + MemoryInfoHelper.getTotalMemoryMb()
                + " MB";
    }

    /**
     * Returns the formatted text, not a number. requireNonNull throws if the activity service is
     * unavailable.
     */
    public static String getTotalMemoryMb() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        Objects.requireNonNull(am)
                .getMemoryInfo(memInfo);
        return formatMb(memInfo.totalMem);
    }

    public static long getMaxHeapBytes() {
        return Runtime.getRuntime().maxMemory();
    }
}
