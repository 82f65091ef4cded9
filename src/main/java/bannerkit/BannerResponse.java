package bannerkit;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ad.unit.AdUnitPayload;

import app.response.ResultResponse;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerPrefs;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

/**
 * The promote-subscription banners (BannerFactory's loader for that ad unit): the stored response,
 * the banner to show now (the first one) and the banners after it.
 */
public class BannerResponse extends BannerLoader {

    public BannerResponse() {
        super(BannerUtils.BannerAdUnitType.PROMOTE_SUBSCRIPTION);
    }

    @Override
    public ResultResponse getBannerResponse() {
        return BannerPrefs.getPromoteSubscribeResult();
    }

    /**
     * The banner to show: the first valid one; null when there is none.
     */
    @Nullable
    public BannerDisplay getBannerItem() {
        List<AdUnitPayload.BannerItem> items = getBannerItems();
        return CollectionUtils.isEmpty(items) ? null : createBannerItem(items.get(0));
    }

    /**
     * The valid banners after the one getBannerItem shows; empty when there are none.
     */
    public List<AdUnitPayload.BannerItem> getBanners() {
        List<AdUnitPayload.BannerItem> items = getBannerItems();
        return CollectionUtils.isEmpty(items) ? new ArrayList<>() : new ArrayList<>(items.subList(1, items.size()));
    }
}
