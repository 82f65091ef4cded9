/*
 * A looping FragmentPagerAdapter over a fixed, copied list of launcher banners. It reports a
 * virtual count twenty times the list size, so the pager can scroll far in either direction, and
 * wrapIndex maps every pager position back to a list index. Live banners, when liveEnabled is set,
 * get one fragment per list index; it is kept in fragmentCache and skipped by destroyItem, so
 * swiping past it does not rebuild it. Other banners get a fresh fragment from createFragment on
 * each getItem. currentBanner tracks which banner is primary so that setCurrentBanner can pause
 * and demote the previous one.
 */
package app.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.launcher.Type;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class BannerPagerAdapter extends FragmentPagerAdapter {
    public final List<LauncherBanner> banners;
    /**
     * Keyed by wrapped list index, not by pager position, so every virtual copy of a live banner
     * shares one fragment.
     */
    public final Map<Integer, Fragment> fragmentCache = new ConcurrentHashMap<>();
    public final boolean liveEnabled;
    public final FragmentManager fragmentManager;
    public LauncherBanner currentBanner;

    public BannerPagerAdapter(@NonNull final Fragment fragment, @NonNull final Collection<LauncherBanner> availableBanners, final boolean enableLive) {
        super(fragment.getChildFragmentManager());
        // The list is copied into an immutable list, so later changes to the caller's collection
        // do not reach the adapter.
        banners = ImmutableList.copyOf(availableBanners);
        fragmentManager = fragment.getChildFragmentManager();
        liveEnabled = enableLive;
    }

    /**
     * Matches case-insensitively and returns the index of the first match, or -1 when no banner
     * matches.
     */
    public int indexOfBannerId(final String id) {
        for (final LauncherBanner b : banners) {
            if (b.bannerId.equalsIgnoreCase(id)) {
                return banners.indexOf(b);
            }
        }
        return -1;
    }

    public boolean isVideoAt(int index) {
        return banners.get(wrapIndex(index)).hasVideo;
    }

    public void pauseCurrentVideo() {
        if (currentBanner != null) {
            currentBanner.pauseVideo();
        }
    }

    public void resumeCurrentVideo() {
        if (currentBanner != null) {
            currentBanner.resumeVideo();
        }
    }

    /**
     * Each cached live fragment is removed at once through the child FragmentManager, and the
     * cache is emptied, so the next getItem builds new fragments.
     */
    public void clearFragments() {
        for (Fragment f : fragmentCache.values()) {
            fragmentManager.beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
        fragmentCache.clear();
    }

    public void logBannerShown(int item) {
        // item is a pager position and is wrapped before indexing. The status is attached only
        // when it is not NOT_LIVE.
        if (item >= 0 && wrapIndex(item) < banners.size()) {
            final LauncherBanner banner = banners.get(wrapIndex(item));
            final YMKLauncherBannerEvent.Builder ymkLauncherBannerBatchBuilder = new YMKLauncherBannerEvent.Builder(YMKLauncherBannerEvent.Operation.SHOW)
                    .withBannerId(banner.getId());
            final YMKLauncherBannerEvent.BannerStatus status = banner.getStatus();
            if (status != YMKLauncherBannerEvent.BannerStatus.NOT_LIVE) {
                ymkLauncherBannerBatchBuilder.withStatus(status);
            }
            ymkLauncherBannerBatchBuilder.withSequence(banner)
                    .send();
        }
    }

    /**
     * For a video banner, any different previous banner has its video paused and loses primary
     * status. The new banner's own video is also paused here. For a non-video banner, the previous
     * one is paused and demoted, even when it is the same object. The new banner is then always
     * marked primary.
     */
    public void setCurrentBanner(@NonNull final LauncherBanner newBanner) {
        Log.verbose("BannerAdapter", "banner.isVideoBanner, id: " + newBanner.bannerId);
        if (newBanner.hasVideo) {

            if (newBanner != currentBanner) {
                Log.verbose("BannerAdapter", "isDifferent");
                pauseCurrentVideo();
                if (currentBanner != null) {
                    currentBanner.setPrimary(false);
                }
            } else {
                Log.verbose("BannerAdapter", "is the same");
            }
            newBanner.pauseVideo();
        } else {
            if (currentBanner != null) {
                pauseCurrentVideo();
                currentBanner.setPrimary(false);
            }
        }

        newBanner.setPrimary(true);
        currentBanner = newBanner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Live banner fragments stay attached so that instantiateItem can hand back the cached
        // instance.
        if (isLiveBannerAt(position)) {
            // Live banner fragments stay cached and are not destroyed here
        } else {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt.
        return POSITION_NONE;
    }

    @Override
    @NotNull
    public Object instantiateItem(ViewGroup container, int position) {
        // Only a live banner with a cached fragment skips the superclass. All other positions go
        // through FragmentPagerAdapter's normal lookup, which calls getItem.
        if (isLiveBannerAt(position) && fragmentCache.containsKey(wrapIndex(position))) {
            //Already instantiated
            return Objects.requireNonNull(fragmentCache.get(wrapIndex(position)));
        } else {
            //Not yet instantiated
            return super.instantiateItem(container, position);
        }
    }

    @Override
    public Fragment getItem(int position) {
        position = wrapIndex(position);
        if (isLiveBannerAt(position)) {
            if (fragmentCache.containsKey(position)) {
                return fragmentCache.get(position);
            } else {
                final LauncherBanner banner = banners.get(position);
                // Live banners are cast to LauncherBanner.FragmentBanner, so any LIVE_BANNER-typed
                // item must be that subclass.
                final Fragment fragment = ((LauncherBanner.FragmentBanner) banner).getOrCreateFragment();
                fragmentCache.put(position, fragment);
                return fragment;
            }
        } else {
            return banners.get(position).createFragment();
        }
    }

    public long getRotatePeriod(int currentPagerIndex) {
        return banners.get(wrapIndex(currentPagerIndex)).getDisplayDuration();
    }

    public final boolean isLiveBannerAt(int position) {
        return liveEnabled && (banners.get(wrapIndex(position)).getType() == Type.LIVE_BANNER);
    }

    @Override
    public int getCount() {
        // A single banner is not multiplied, so it cannot be swiped. With three banners the count
        // is 60 and positions 0 to 59 map to indexes 0, 1, 2 repeating.
        return banners.size() == 1 ? 1 : banners.size() * 20;
    }

    public final int wrapIndex(int position) {
        // The list must be non-empty, or this integer modulo throws ArithmeticException. Example:
        // with 3 banners, position 47 maps to 47 % 3 = 2.
        return position % banners.size();
    }
}
