/*
 * Static camera capability and eligibility checks. They combine a cached low-end flag, store and
 * brand preferences, the app version code and CameraIdUtils restrictions. lowEndDevice is false
 * until updateLowEndDevice computes it from GPU benchmark results or, if no benchmark has run, the
 * CPU's maximum frequency. isVideoSupported and isLowPerformance both read that cached flag.
 */
package app.share;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.android.DeviceUtils;
import com.pf.makeupcam.utility.CameraIdUtils;

public final class CameraFeatureFlags {
    /**
     * This flag is set only by updateLowEndDevice; until that runs, every device counts as not
     * low-end.
     */
    public static boolean lowEndDevice;

    /**
     * Always true, so the checks that call it depend only on their other conditions.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Video recording (the camera's video mode and its settings rows): the encoder's surface input
     * needs API 18, and low-end devices can't keep the live effect at recording frame rate.
     */
    public static boolean isVideoSupported() {
        return isSupported() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && !isLowEndDevice();
    }

    public static boolean isQuickLaunchAvailable() {
        // Both a stored brand id and that brand's quick-launch setting are required.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return false;
        }
        if (!ConsultationModeUnit.getCurrentBrandSetting().isQuickLaunchOn()) {
            return false;
        }
        return isSupported();
    }

    public static boolean isGoogleStoreEligible() {
        final Integer versionCode = Globals.getVersionCode();
        // A null version code counts as unsupported; the threshold is 1 * 1000 * 1000 = 1000000.
        final boolean versionSupported = versionCode != null && versionCode >= 1 * 1000 * 1000;
        // Eligible only when the current store provider is StoreProvider.Google, camera ids are
        // neither restricted nor blocked, and no brand id is stored.
        return (StoreProvider.CURRENT == StoreProvider.Google && !CameraIdUtils.isRestricted() &&
                !CameraIdUtils.isBlocked() && versionSupported && !QuickLaunchPreferenceHelper.ConsultationPrefs.
                hasBrandId());
    }

    public static boolean isFeatureEligible() {
        final Integer versionCode = Globals.getVersionCode();
        final boolean versionSupported = versionCode != null && versionCode >= 1 * 1000 * 1000;
        // Unlike the store check, this one ignores the store, blocking and brand id, and requires
        // CameraIdUtils.supported.
        return CameraIdUtils.supported && !CameraIdUtils.isRestricted() &&
                versionSupported;
    }

    /**
     * isLowEndDevice under the name the cameras use.
     */
    public static boolean isLowPerformance() {
        return isLowEndDevice();
    }

    public static boolean isLowEndDevice(){
        return lowEndDevice;
    }

    public static void updateLowEndDevice(){
        boolean hasRunGpuBenchmark = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.hasRunGpuBenchmark();

        float estimateFPS;
        // The benchmark FPS is read for the stored facing (back if the preference is true,
        // otherwise front), even when no benchmark has run.
        boolean shouldFlipCamera = PreferenceHelper.getBooleanPreference("CAMERA_SETTING_CAMERA_FACING_BACK", false);
        if(shouldFlipCamera)
            estimateFPS = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getEstimateFpsBack();
        else
            estimateFPS = QuickLaunchPreferenceHelper.GpuBenchmarkPrefs.getEstimateFpsFront();

        if(!hasRunGpuBenchmark){
            // Without a benchmark, an unknown CPU frequency counts as not low-end. For example,
            // 1400000 is low-end and 1600000 is not.
            Integer cpuClock = DeviceUtils.getCpuMaxFrequency();
            lowEndDevice = cpuClock != null && cpuClock <= 1500000;
        }else{
            // With a benchmark, an estimate of 9.5 FPS marks the device low-end and 10.0 does not.
            lowEndDevice = estimateFPS < 10f;
        }
    }
}
