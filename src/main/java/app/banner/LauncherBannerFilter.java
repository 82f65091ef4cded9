/*
 * Builds the displayed banner list from the fetched banners. Only banners whose isEmptyBanner()
 * returns true are kept, in fetch order. When ads are enabled, the shared AD_BANNER is placed
 * right after the banner the user saw last, or first if that banner is absent.
 * LauncherBannerRequest.liveBannerActive is reset and then set exactly when the ad banner was
 * added. An empty result is replaced by EMPTY.
 */
package app.banner;

import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdEventListener;

import app.util.CollectionUtils;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Log;

import java.util.LinkedList;
import java.util.List;

public class LauncherBannerFilter {

    public final List<LauncherBanner> banners;

    public LauncherBannerFilter(final List<LauncherBanner> fetched, final AdEventListener adListener, final boolean adOnBanner) {
        banners = filterBanners(fetched, adListener, adOnBanner);
    }

    public static List<LauncherBanner> filterBanners(final Iterable<LauncherBanner> fetched, final AdEventListener adListener, final boolean adOnBanner) {
        final List<LauncherBanner> filtered = new LinkedList<>();
        final List<String> seenBannerIds = PreferenceHelper.getLauncherBannerSeenIds();
        // The most recently seen id is the last entry of the stored list. An empty list yields "".
        final String lastSeenBannerId = CollectionUtils.isEmpty(seenBannerIds) ? "" : seenBannerIds.get(seenBannerIds.size() - 1);
        LauncherBannerRequest.liveBannerActive = false;
        for (LauncherBanner b : fetched) {
            if (b.isEmptyBanner()) {
                filtered.add(b);
                //if there is a fetched banner that was the last one the user saw,
                //add the AD_BANNER after it
                if (adOnBanner && TextUtils.equals(b.bannerId, lastSeenBannerId)) {
                    final LauncherBanner adBanner = LauncherBanner.AD_BANNER;
                    // AD_BANNER is one shared instance, so this listener replaces any listener set
                    // by an earlier filtering.
                    adBanner.setAdListener(adListener);
                    filtered.add(adBanner);
                    LauncherBannerRequest.liveBannerActive = true;
                }
            }
        }

        //if the AD banner was not added to the list yet, add it first
        if (!LauncherBannerRequest.liveBannerActive && adOnBanner) {
            final LauncherBanner adBanner = LauncherBanner.AD_BANNER;
            adBanner.setAdListener(adListener);
            filtered.add(0, adBanner);
            LauncherBannerRequest.liveBannerActive = true;
        }

        //no banner available, fall back to the default one
        if (filtered.isEmpty()) {
            Log.verbose("LauncherBannerFilter", "available banner is empty, use default banner");
            filtered.add(LauncherBanner.EMPTY);
        }
        return filtered;
    }

    /**
     * Positions are 1-based. Example: three banners receive (1,3), (2,3) and (3,3).
     */
    public List<LauncherBanner> assignPositions() {
        for (int i = 0; i < banners.size(); i++) {
            banners.get(i).setSize(i + 1, banners.size());
        }
        return banners;
    }
}
