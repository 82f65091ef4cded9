/*
 * Reports free storage in megabytes for the configured save location and builds checks for video
 * recording and file export on it. The PHOTO_SAVE_PATH preference, defaulting to "Local", picks
 * the directory: "SD Card" means the external export path, and any other value means the internal
 * data directory. maxVideoMb and perClipMbLimit keep a 50 MB reserve and split what is left, while
 * the has... methods compare free space against limits.
 */
package app.editflow;

import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.CapacityUnit;
import com.pf.common.utility.Log;

import app.ui.ToastHelper;

import java.io.File;
import java.util.Locale;

public final class SpaceLimit {
    /**
     * Returns 0 when the export path is empty or anything is thrown, so callers see no free space
     * instead of an exception.
     */
    public static long storageFreeMb(@NonNull String localSdcard) {
        long availableSpace = 0;
        try {
            switch (localSdcard) {
                case "SD Card":
                    String exportPath = Exporter.getExternalExportPath();
                    if (!TextUtils.isEmpty(exportPath)) {
                        availableSpace = usableMb(new File(exportPath), CapacityUnit.MBS);
                    }
                    break;
                default:
                    // every other save path uses the internal data directory
                    availableSpace = usableMb(Environment.getDataDirectory(), CapacityUnit.MBS);
                    break;
            }
        } catch (Throwable e) {
            Log.errorThrowable("SpaceLimitUnit", "getStorageMB", e);
        }
        return availableSpace;
    }

    public static long maxVideoMb() {
        String dirString = PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local");
        if (!TextUtils.isEmpty(dirString)) {
            Log.verbose("SpaceLimitUnit", "hasFreeSpaceForVideo Check Storage (" + dirString + ")");
        }
        long freeStorage = storageFreeMb(dirString);
        // half of what is left above the 50 MB reserve
        freeStorage -= 50;
        freeStorage /= 2;

        return freeStorage;
    }

    public static boolean hasFreeSpaceForVideo() {
        long freeStorage = 0;
        final long requestMb = 50;
        boolean result;
        String resultString, dirString;

        dirString = PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local");
        if (!TextUtils.isEmpty(dirString)) {
            Log.verbose("SpaceLimitUnit", "hasFreeSpaceForVideo Check Storage (" + dirString + ")");
        }

        freeStorage = storageFreeMb(dirString);

        result = false;
        // The comparison is strict, so exactly 50 MB free fails.
        if (freeStorage > requestMb) {
            result = true;
        }

        resultString = String.format(Locale.US, "hasFreeSpaceForVideo Storage (%s): Request: %,dMB, Available: %,dMB, result: %s", dirString, requestMb, freeStorage, result ? "PASS" : "FAIL");

        Log.verbose("SpaceLimitUnit", resultString);
        if (!result) {
            // On failure, the text written to the log is also shown to the user as a toast.
            ToastHelper.show5(resultString);
        }
        return result;
    }

    public static boolean hasSpaceForFile(String fileName) {
        long fileSize = 0;
        boolean result = false;

        if (!TextUtils.isEmpty(fileName)) {
            fileSize = new File(fileName).length();
            fileSize = CapacityUnit.MBS.convert(fileSize, CapacityUnit.BYTES);
        }

        Exporter.checkSavePath();
        String dirString = PreferenceHelper.getStringPreference("PHOTO_SAVE_PATH", "Local");

        // Short-circuits: without more than 50 MB free, the file size is never compared. An empty
        // name counts as size 0, so only the 50 MB check applies.
        result = hasFreeSpaceForVideo() && (fileSize <= storageFreeMb(dirString));

        return result;
    }

    public static long usableMb(File path, CapacityUnit capacityUnit) {
        // Despite the name, the result is in whatever unit is passed in.
        return capacityUnit.convert(path.getUsableSpace(), CapacityUnit.BYTES);
    }

    /**
     * @param requiredSpace required space
     * @param capacityUnit  the unit of requiredSpace
     * @return true if has enough free space to store files with total size = requiredSpace
     */
    public static boolean hasSpaceFor(long requiredSpace, CapacityUnit capacityUnit) {
        // Checks only the internal data directory, whatever the save path preference says.
        return usableMb(Environment.getDataDirectory(), capacityUnit) >= requiredSpace;
    }

    /**
     * @param totalClips             clip count
     * @param userVideoClipCount     clip count of user videos, added to {@code totalClips}
     * @return the max size each clip may use, or 0 when there are no clips
     */
    public static long perClipMbLimit(int totalClips,int userVideoClipCount) {
        // The budget is maxVideoMb passed through MBS.toBits and divided by the combined count.
        // For example, 3 clips plus 1 user clip divide it by 4. With no clips the result is 0, and
        // maxVideoMb is never called.
        totalClips = totalClips + userVideoClipCount;
        long sizeLimit=0;
        if(totalClips >0 )
            sizeLimit = CapacityUnit.MBS.toBits(maxVideoMb())/totalClips;

        return sizeLimit;
    }
}
