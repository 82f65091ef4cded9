/*
 * Drives a launcher list row that shows a bottom banner, taken from a cached ad payload, beside a
 * daily horoscope greeting and date. The constructor subscribes to a network fetch of the banner
 * ad, shows a banner at once if the cache already holds one, and binds the horoscope. Showing a
 * banner makes the row's views visible, asks the owning adapter to refresh, puts a banner fragment
 * into the card container and wires a throttled click that opens a live show or the program guide.
 * Impressions are logged at most once per refresh, and only while the row is within the list's
 * visible range. destroy hides the row and disposes the network subscription.
 */
package app.galtara;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ad.unit.AdUnitPayload;

import analytics.LiveVideoEvent;
import analytics.VideoWallEvent;

import app.live.banner.BannerFragmentFactory;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLauncherBannerBottomEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.banner.BannerUtils;

import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.utility.LiveIntentUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;

import app.content.CacheConfig;

import io.reactivex.disposables.CompositeDisposable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import network.NetworkTaskProvider;

import app.response.ResultResponse;

import rx.ErrorConsumers;

import schedulers.SchedulerProvider;

import app.util.CollectionUtils;
import app.util.LocaleUtils;
import app.util.ViewThrottler;

import schedulers.IoScheduler;

import app.daltarex.pages.live.fragment.PromotionLiveBannerFragment;

import java.text.SimpleDateFormat;

public class LauncherBannerCard {
    /**
     * One Gson instance shared by every card, used to read and write the cached payload JSON.
     */
    private static final Gson gson = new GsonBuilder().create();
    /**
     * Month and day with no padding, so the 7th of March formats as 3/7.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("M/d", LocaleUtils.getDefaultLocale());
    private final FragmentActivity activity;
    private final View rootView;
    private final View divider;
    private final ViewGroup cardContainer;
    private final View horoGreetingView;
    private final View liveShowClickView;
    private final ListView listView;
    private final Refreshable adapter;
    private Fragment fragment;

    /**
     * Set once a banner fragment has been placed. refresh and the SHOW event act only when it is
     * set, and showViews uses it to reveal the click overlay.
     */
    private boolean fragmentShown;
    /**
     * Guards trackImpression so that a SHOW event is sent once, until refresh clears the flag.
     */
    private boolean impressionLogged;

    /**
     * The click listener passes through this before showFragment attaches it.
     */
    private ViewThrottler requestGuard = new ViewThrottler();

    private CompositeDisposable disposables;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Playback is reported before leaving, but only for the promotion live banner
            // fragment.
            if (fragment instanceof PromotionLiveBannerFragment) {
                ((PromotionLiveBannerFragment) fragment).reportPlayback();
            }

            new YMKLauncherBannerBottomEvent.Builder(YMKLauncherBannerBottomEvent.Operation.CLICK)
                    .withBannerType(YMKLauncherBannerBottomEvent.BannerType.LIVESHOW)
                    .send();


            Long videoFrameId = BannerFragmentFactory.getVideoFrameId(fragment);
            // A positive video frame id opens that live show directly; otherwise the program guide
            // opens. Each path sets its own analytics source before starting.
            if (videoFrameId > 0) {
                LiveVideoEvent.setSource("ymk_launcher_banner_bottom");
                LiveIntentUtils.newLiveIntentBuilder(activity).setReplay(false).setLiveId(videoFrameId).start();
            } else {
                VideoWallEvent.setSources("YMK_Launcher_Banner");
                LiveIntentUtils.openEpg(activity);
            }
        }
    };

    public LauncherBannerCard(FragmentActivity activity, View rootView, int position, ListView listView, Refreshable adapter) {
        this.activity = activity;
        this.divider = rootView.findViewById(R.id.divider);
        this.cardContainer = (ViewGroup) rootView.findViewById(R.id.card_container);
        this.liveShowClickView = rootView.findViewById(R.id.live_show_click_view);
        this.horoGreetingView = rootView.findViewById(R.id.live_card_daily_horo_greeting);

        this.rootView = rootView;
        this.listView = listView;
        this.adapter = adapter;

        this.disposables = new CompositeDisposable();

        // The network fetch is only subscribed here and its result arrives later on the main
        // thread, so any cached banner is shown first.
        loadBanner();
        showCachedBanner();
        bindHoroscope(rootView);
    }

    private void loadBanner() {
        disposables.add(
                RequestBuilderHelper.fetchBannerAd(BannerUtils.BannerAdUnitType.LAUNCHER_BANNER_BOTTOM, "", "")
                        .execute(NetworkTaskProvider.getTaskManager(), IoScheduler.io())
                        .observeOn(SchedulerProvider.mainThread())
                        .subscribe(this::onBannerLoaded, ErrorConsumers.errorLogger)
        );
    }

    private void onBannerLoaded(ResultResponse result) throws Exception {
        // Nothing happens when the response holds no results; only the first result is used.
        if (CollectionUtils.isEmpty(result.getResult())) {
            return;
        }
        AdUnitPayload payload = (AdUnitPayload) result.getResult().get(0);
        String cacheKey = CacheConfig.liveBanner.getCacheKey();
        CacheConfig.liveBanner.removeEntry(gson.toJson(payload, AdUnitPayload.class));

        // The method goes on only when the card is still hidden and the cache key is empty.
        // showFragment then shows nothing unless getCachedBanner finds a banner.
        if (cardContainer.getVisibility() == View.VISIBLE) return;
        if (!TextUtils.isEmpty(cacheKey)) return;

        showFragment();
    }

    private void showCachedBanner() {
        AdUnitPayload.BannerItem item = getCachedBanner();
        if (item != null) showFragment();
    }

    private AdUnitPayload.BannerItem getCachedBanner() {
        String cacheKey = CacheConfig.liveBanner.getCacheKey();
        // The cache key string itself is parsed as the payload JSON. An empty key, a null parse or
        // a payload without banners all yield null; otherwise the first banner is returned.
        if (TextUtils.isEmpty(cacheKey)) return null;
        AdUnitPayload payload = gson.fromJson(cacheKey, AdUnitPayload.class);
        return (payload == null || CollectionUtils.isEmpty(payload.getBanners())) ? null : payload.getBanners().get(0);
    }

    private void showFragment() {
        AdUnitPayload.BannerItem item = getCachedBanner();
        if (item == null) return;

        // Set before showViews, which reads it to decide whether the click overlay is visible.
        fragmentShown = true;

        showViews();
        fragment = BannerFragmentFactory.createBannerWithContainer(null, item.getActionURL(), false, R.id.card_container, true);
        // replace swaps out any fragment already in the container, so repeated calls from refresh
        // keep a single banner fragment, tagged with the container id.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.card_container, fragment, String.valueOf(R.id.card_container)).commit();
        liveShowClickView.setOnClickListener(requestGuard.throttleClick(clickListener));
    }

    private void bindHoroscope(View rootView) {
        ImageView iconView = (ImageView) rootView.findViewById(R.id.live_card_daily_horo_greeting_icon);
        TextView horoTextView = (TextView) rootView.findViewById(R.id.live_card_daily_horo_greeting_text);
        if (iconView != null && horoTextView != null) {
            HoroscopeUtils.bindGreeting(activity, iconView, horoTextView);
        }
        TextView dateView = (TextView) rootView.findViewById(R.id.live_card_daily_horo_date);
        // Today's date is written on every construction. Unlike the greeting views, this view is
        // not null-checked.
        dateView.setText(dateFormat.format(System.currentTimeMillis()).toUpperCase());
    }

    private void hideViews() {
        divider.setVisibility(View.GONE);
        cardContainer.setVisibility(View.GONE);
        liveShowClickView.setVisibility(View.GONE);
        horoGreetingView.setVisibility(View.GONE);
    }

    private void showViews() {
        divider.setVisibility(View.VISIBLE);
        cardContainer.setVisibility(View.VISIBLE);
        liveShowClickView.setVisibility(fragmentShown ? View.VISIBLE : View.GONE);
        horoGreetingView.setVisibility(View.VISIBLE);
        // The owning adapter is refreshed after the visibility changes, so the list can lay out
        // the row again.
        adapter.refresh();
    }

    public void refresh() {
        if (!fragmentShown) return;
        // Clearing the flag lets trackImpression log a fresh SHOW for the banner shown again.
        impressionLogged = false;
        showFragment();
        trackImpression();
    }

    public void destroy() {
        hideViews();
        cardContainer.removeAllViews();
        // Disposing stops the pending banner fetch, so onBannerLoaded does not run after the card
        // is destroyed.
        disposables.dispose();
        setFragmentVisibleHint(false);
    }

    public void trackImpression() {
        if (!cardContainer.isShown() || impressionLogged) return;

        // Skips logging when the row lies outside the first-to-last visible positions. Example:
        // with positions 3 to 8 visible and the row at 10, it returns without setting the flag, so
        // a later call can still log.
        int position = listView.getPositionForView(rootView);
        if (position > listView.getLastVisiblePosition() || position < listView.getFirstVisiblePosition()) {
            return;
        }

        impressionLogged = true;

        if (fragmentShown) {
            new YMKLauncherBannerBottomEvent.Builder(YMKLauncherBannerBottomEvent.Operation.SHOW)
                    .withBannerType(YMKLauncherBannerBottomEvent.BannerType.LIVESHOW)
                    .send();
        }
    }

    public void setFragmentVisibleHint(boolean isVisibleToUser) {
        if (fragment != null) fragment.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Implemented by the list's owner; showViews calls it after changing the row's visibility.
     */
    public interface Refreshable {
        void refresh();
    }
}
