/*
 * Backs a grid of films for one category and pages more from the network as the user scrolls.
 * Films passed in are shown at once. Each later page first runs a profile request, then a films
 * request built from that profile with an offset one past the current count and a limit of 16, and
 * the results are appended on the main thread. getView binds GaltaRaGridItemView cards, starts the
 * next page when the last row is bound, and marks the category viewed. A failed page clears the
 * list and shows a tap-to-retry row in the activity.
 */
package app.galtara;

import android.app.Activity;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.NetworkTaskBuilder;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.CacheStrategies;

import app.content.ToastUtils;

import app.metadata.BeautyFilm;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import com.bumptech.glide.request.RequestOptions;

import java.util.Collection;

import network.NetworkManager2;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.response.BeautyProfile;

import schedulers.SchedulerProvider;

import app.util.CollectionUtils;
import app.util.HangupListeners;

public class BeautyCategoryAdapter extends ArrayAdapter<BeautyFilm> {
    private Activity activity;
    private long categoryId;
    private NetworkManager2 networkCache;
    private int loadedCount = 0;
    private View.OnClickListener clickListener;
    /**
     * Cleared for good once a page comes back empty; after that, getView stops requesting further
     * pages.
     */
    private boolean hasMore = true;
    /**
     * Count at which the last page request was issued. getView requests again only when the count
     * differs, so binding the last row twice does not fetch the same offset twice.
     */
    private int lastCount;
    /**
     * Films keyed by id, filled from the initial collection and from every loaded page; release
     * empties it and drops it.
     */
    private LongSparseArray<BeautyFilm> filmsById;
    /**
     * When true, every page request bypasses the cache with the ALWAYS_NETWORK strategy.
     */
    private boolean alwaysNetwork;

    public BeautyCategoryAdapter(Activity activity, long categoryId, Collection<BeautyFilm> films, View.OnClickListener clickListener, boolean reload) {
        // Resource id 0, because getView builds its own card views instead of inflating a row
        // layout.
        super(activity, 0);
        this.activity = activity;
        this.categoryId = categoryId;
        this.clickListener = clickListener;
        this.alwaysNetwork = reload;
        filmsById = new LongSparseArray<>();

        if (films != null) {
            for (BeautyFilm film : films) {
                filmsById.put(film.getId(), film);
            }
            loadedCount = films.size() + 1;
            addAll(films);
        }

        // Load next page
        if ((networkCache = NetworkManager2.getInstance()) != null) {
            // The first page is requested only when the network manager exists; without it the
            // adapter shows just the initial films.
            loadNextPage();
        }

        // Set after the first request is issued. That request is asynchronous, so getCount is
        // still the initial size, which is recorded so the first bind of the last row does not
        // request the same offset again.
        lastCount = networkCache != null ? getCount() : 0;
    }

    private void showError(String err) {
        // Empties the grid before showing the retry row, so a failed page leaves no films visible.
        clear();

        if (HangupListeners.activityAlive(activity).isAlive()) {
            View errorHandlerContainer = activity.findViewById(R.id.videoPlaybackRetryDialogContainer);
            // Nothing is shown when the activity is gone or its layout has no retry container.
            if (null == errorHandlerContainer) {
                return;
            }
            errorHandlerContainer.setVisibility(View.VISIBLE);
            showRetryDialog(errorHandlerContainer, clickListener, err);
        }
    }

    /**
     * The retry row of the page (BeautyTipCategoryActivity's videoPlaybackRetryDialogContainer):
     * the error, and a tap on it retries.
     */
    private static void showRetryDialog(View container, View.OnClickListener retry, String err) {
        // The text is set only when the container is a TextView, but the retry listener is
        // attached in any case. Example: err "Timeout" gives "Timeout", a newline, then the
        // tap-to-retry string; an empty err gives the tap-to-retry string alone.
        if (container instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) container;
            String tapToRetry = container.getContext().getString(R.string.bc_tap_to_retry);
            text.setText(android.text.TextUtils.isEmpty(err) ? tapToRetry : err + "\n" + tapToRetry);
        }
        container.setOnClickListener(retry);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        GaltaRaGridItemView view;
        if (convertView != null) {
            // Recycled rows are assumed to be cards built by this adapter.
            view = (GaltaRaGridItemView) convertView;
        } else {
            view = new GaltaRaGridItemView(activity);
        }

        Long savedFilmId = view.getFilmId();
        BeautyFilm film = getItem(position);
        if (null != film) {
            final long filmId = film.getId();
            // A recycled card that already shows this film is left as is, so scrolling does not
            // restart its thumbnail load.
            if (savedFilmId != filmId) {
                view.setFilmId(filmId);
                resetCard(view);
                bindThumbnail(film, view);
                markAsViewed(view);
            }
        }
        // Paging trigger fires only on the last row, only while pages remain, and only once per
        // count. Example: with 16 films and lastCount 16, binding row 15 does nothing; once a page
        // brings the count to 32, binding row 31 sets lastCount to 32 and asks for offset 33.
        if (hasMore && position == getCount() - 1) {
            if (lastCount != getCount()) {
                lastCount = getCount();
                loadNextPage();
            }
        }
        return view;
    }

    private SingleSource<Collection<BeautyFilm>> buildRequest(BeautyProfile profile) {
        // Offset is one past the current count, so 16 films held gives offset 17, with at most 16
        // films per page.
        int offset = getCount() + 1;
        final int galtaRaCatFilmLimit = 16;
        NetworkTaskBuilder<Collection<BeautyFilm>> builder = new Factory.BeautyFilmsRequest(profile, categoryId, offset, galtaRaCatFilmLimit).create(activity);
        if (alwaysNetwork) {
            builder.setCacheStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK);
        }
        return builder.build();
    }

    private void loadNextPage() {
        // The profile comes first, then the films request that depends on it. hangUp ties the
        // chain to the activity being alive, and results arrive on the main thread, where the
        // adapter may be changed.
        createSource()
                .flatMap(new Function<BeautyProfile, SingleSource<Collection<BeautyFilm>>>() {
                    @Override
                    public SingleSource<Collection<BeautyFilm>> apply(@io.reactivex.annotations.NonNull BeautyProfile profile) throws Exception {
                        return buildRequest(profile);
                    }
                })
                .compose(RxHangUpSingle.hangUp(HangupListeners.activityAlive(activity)))
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(new Consumer<Collection<BeautyFilm>>() {
                    @Override
                    public void accept(Collection<BeautyFilm> films) throws Exception {
                        // An empty or null page ends paging; the coming-soon toast appears only if
                        // the grid is still empty.
                        if (CollectionUtils.isEmpty(films)) {
                            hasMore = false;
                            if (getCount() == 0) {
                                ToastUtils.showRes(R.string.more_coming_soon);
                            }
                        } else {
                            for (BeautyFilm film : films) {
                                final long filmId = film.getId();
                                if (null != filmsById) {
                                    filmsById.put(filmId, film);
                                }
                            }
                            loadedCount += films.size() + 1;
                            addAll(films);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The message is taken from the throwable's cause, not from the throwable
                        // itself.
                        showError(YMKNetworkAPI.getErrorMessage(throwable.getCause()));
                    }
                });
    }

    private void bindThumbnail(BeautyFilm film, GaltaRaGridItemView view) {
        // No image load is started once the activity is no longer alive.
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        ImageView thumbnailView = view.getThumbnailView();

        Uri remoteUri = Uri.parse(film.getThumbnailUrl().toString());

        Glide.with(activity)
                .load(remoteUri)
                .apply(new RequestOptions().placeholder(GaltaRaGridItemView.getDefaultThumbnail()))
                .into(thumbnailView);

        view.setDescription(film.getDescription());
    }

    public void release() {
        // Drops the activity reference and the id map, and marks the category viewed, as
        // markAsViewed does.
        activity = null;
        if (null != filmsById) {
            filmsById.clear();
            filmsById = null;
        }
        if (networkCache != null) {
            networkCache.getNewBadgeState().setViewed("BeautyCategory", categoryId);
        }
    }

    private void markAsViewed(GaltaRaGridItemView view) {
        // Marks the whole category as viewed, not the single film, then hides this card's NEW
        // icon.
        networkCache.getNewBadgeState().setViewed("BeautyCategory", categoryId);
        view.setNewIconVisible(false);
    }

    private static void resetCard(GaltaRaGridItemView view) {
        view.reset();
    }

    private Single<BeautyProfile> createSource() {
        // Each page runs a fresh profile request built against the current activity.
        return new Factory.BeautyProfileRequest()
                .create(activity).build();
    }
}
