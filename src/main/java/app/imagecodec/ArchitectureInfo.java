package app.imagecodec;

import android.os.Build;

/**
 * Which native libraries this device runs: the downloadable components come as 32- and 64-bit
 * builds.
 */
public final class ArchitectureInfo {
    private ArchitectureInfo() {
    }

    /** True when the device runs 64-bit native code. */
    public static boolean is64Bit() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /** True when the device's preferred ABI is 64-bit ARM. */
    public static boolean isArm64() {
        return Build.SUPPORTED_ABIS.length > 0 && "arm64-v8a".equals(Build.SUPPORTED_ABIS[0]);
    }
}
