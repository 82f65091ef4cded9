/*
 * Picks a banner loader for an ad unit type: PROMOTE_SUBSCRIPTION yields a new BannerResponse only
 * while IAPInfo reports a trial can start, and every other case yields null.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import bannerkit.BannerResponse;

public class BannerFactory {
    @Nullable
    public static BannerLoader createBanner(BannerUtils.BannerAdUnitType type) {
        switch (type) {
            case PROMOTE_SUBSCRIPTION :
               return IAPInfo.getInstance().canStartTrial() ? new BannerResponse() : null;
        }
        return null;
    }

}
