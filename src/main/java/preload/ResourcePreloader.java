package preload;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;

/**
 * The save warm-up's resource preload (run once before the first export, with the product cache),
 * which the palette lists wait for before they show their shop icons, and the eyelash trial state
 * the eyelash panels show their free-trial and tryout toasts by.
 */
public final class ResourcePreloader {
    private static volatile boolean preloaded;

    private ResourcePreloader() {
    }

    /** Marks the export resources as preloaded; later calls do nothing more. */
    public static void preload() {
        preloaded = true;
    }

    public static boolean isPreloaded() {
        return preloaded;
    }

    public static boolean isReady() {
        return isPreloaded();
    }

    public static boolean isLoaded() {
        return isPreloaded();
    }

    /** The eyelash free trial is running for an unpaid user (its uses are being counted). */
    public static boolean isTryoutMode() {
        return PremiumFeatureFreeTrialUtils.isFreeTrialActive(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LASHES);
    }

    /** An unpaid user still has eyelash free trials left. */
    public static boolean isFreeTrialEnabled() {
        return !PremiumFeatureFreeTrialUtils.isSubscribed()
                && PremiumFeatureFreeTrialUtils.isFreeTrialAvailable(PremiumFeatureFreeTrialUtils.FreeTrialFeature.EYE_LASHES);
    }
}
