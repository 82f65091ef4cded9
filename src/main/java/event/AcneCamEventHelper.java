package event;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkincareLivecam;

/**
 * The skin care camera's events (YMK_Skincare_Livecam): the operation, the page it happened on,
 * whether the acne camera button showed, and a day count.
 */
public final class AcneCamEventHelper {
    private AcneCamEventHelper() {
    }

    @NonNull
    public static YMKSkincareLivecam.SkincareLivecamBuilder create(@NonNull String operation) {
        return YMKSkincareLivecam.builder(operation);
    }
}
