/*
 * Keeps a container view filled with one clickable image card per brand banner fetched from
 * FeatureUtils.fetchBrandBanners. The constructor starts the first fetch, and refresh repeats it
 * for a logged-in user. Each successful fetch is merged into the cards list, which mirrors the
 * card views added to the container: cards whose id is gone are dropped, and cards are inflated
 * for new ids. An empty or failed fetch hides the whole container. Each card loads its image with
 * Glide and, when tapped, opens LiveEpgActivity with its banner id.
 */
package app.live.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import app.futures.FutureCallbacks;
import app.util.CollectionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.google.common.util.concurrent.FutureCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.resources.LayoutRes2;
import app.resources.ViewIds;

import ycl.daltarex.model.network.Key;

public class BrandBannerContainer {
    private final Context context;
    private final ViewGroup container;
    private final LayoutInflater inflater;
    /**
     * Cards in the order their views were added to container; removeAllCards and the merge in
     * loadBanners keep the two in step.
     */
    private final List<BrandBannerCard> cards = new ArrayList<>();

    public BrandBannerContainer(Context context, ViewGroup container) {
        if (context == null || container == null) {
            throw new IllegalArgumentException(("Illegal Argument"));
        }
        this.context = context;
        this.container = container;

        // The inflater must exist before loadBanners runs, because its callback inflates the card
        // layouts.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadBanners();
    }

    /**
     * Id and image URL of a banner; both the cards and the fetched banners implement it, so
     * containsBannerId can compare ids in either list.
     */
    public interface BrandBannerItem {
        long getId();
        String getUrl();
    }

    public static class BrandBannerCard implements BrandBannerItem {
        private final View cardView;
        private final long bannerId;
        private final String url;
        private final ImageView imageView;

        @UiThread
        public BrandBannerCard(Context context, View cardView, final long bannerId, final String url) {
            this.cardView = cardView;

            this.bannerId = bannerId;
            this.url = url;
            imageView = cardView.findViewById(ViewIds.live_brand_schedule_image);
            // With no image view or an empty URL, the card stays a bare view with no image load
            // and no click handler.
            if (imageView == null || TextUtils.isEmpty(url)) {
                return;
            }
            // Loads a still bitmap first at IMMEDIATE priority, caching only the source data on
            // disk; the GIF request below uses the same cache strategy.
            Glide.with(context)
                    .asBitmap()
                    .load(Uri.parse(url))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .priority(Priority.IMMEDIATE))
                    .into(new SimpleTarget<Bitmap>() {
                        @UiThread
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);

                            // set up the gif animation
                            if (url.toLowerCase(Locale.US).endsWith("gif")) {
                                Glide.with(context)
                                        .asGif()
                                        .load(Uri.parse(url))
                                        .apply(new RequestOptions()
                                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                                                .priority(Priority.HIGH)
                                                .placeholder(imageView.getDrawable())
                                                .dontAnimate())
                                        .into(imageView);
                            }
                        }
                    });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @UiThread
                public void onClick(View v) {
                    Intents.IntentBuilder builder = Intents.IntentBuilder.of(context)
                            .setClass(LiveEpgActivity.class);
                    // The banner id travels as a long extra under this key.
                    builder.getIntent().putExtra("LiveIntentKey_private_channel", bannerId);
                    builder.start();
                }
            });
        }

        @Override
        public long getId() {
            return bannerId;
        }

        @Override
        public String getUrl() {
            return url;
        }
    }

    /**
     * Detaches every card view and empties the list; the container's visibility is left as it was.
     */
    public void removeAllCards() {
        for (BrandBannerCard card : cards) {
            container.removeView(card.cardView);
        }
        cards.clear();
    }

    /**
     * Calls made while logged out do nothing, and the existing cards stay until the next
     * successful fetch.
     */
    public void refresh(boolean isLoggedIn) {
        if (isLoggedIn) {
            loadBanners();
        }
    }

    /**
     * Linear scan by id; a null or empty list gives false.
     */
    private static <E extends BrandBannerItem> boolean containsBannerId(List<E> list, long id) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        for (E item : list) {
            if (item.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private void setContainerVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @UiThread
    private void loadBanners() {
        FutureCallbacks.addCallback(FeatureUtils.fetchBrandBanners(), new FutureCallback<List<Key.Init.Response.BrandBanner>>() {
            @Override
            public void onSuccess(List<Key.Init.Response.BrandBanner> result) {
                // Empty or null data goes through onFailure, which hides the container but leaves
                // the existing cards in it.
                if (CollectionUtils.isEmpty(result)) {
                    onFailure(new Throwable("Empty data"));
                    return;
                }
                List<BrandBannerItem> bannerList = new ArrayList<>();
                // Each fetched banner is wrapped as a BrandBannerItem so it can be compared with
                // the cards by id.
                for (final Key.Init.Response.BrandBanner banner : result) {
                    bannerList.add(new BrandBannerItem() {
                        @Override
                        public long getId() {
                            return banner.id;
                        }

                        @Override
                        public String getUrl() {
                            return banner.bannerUrl;
                        }
                    });
                }

                // Removing through the iterator lets cards shrink while it is being walked; a
                // plain for-each loop here would throw ConcurrentModificationException.
                for (Iterator<BrandBannerCard> it = cards.iterator(); it.hasNext(); ) {
                    BrandBannerCard card = it.next();
                    if (!containsBannerId(bannerList, card.bannerId)) {
                        container.removeView(card.cardView);
                        it.remove();
                    }
                }
                // Kept cards keep their place and new ones are appended: cards [1, 2] merged with
                // banners [3, 2] drop 1, keep 2 and add 3, ending as [2, 3]. A repeated id in one
                // response yields a single card, because the first copy is already in cards when
                // the second is checked.
                for (BrandBannerItem banner : bannerList) {
                    if (containsBannerId(cards, banner.getId())) {
                        continue;
                    }
                    BrandBannerCard card = new BrandBannerCard(context, inflater.inflate(LayoutRes2.bc_layout_unit_live_brand_schedule_card, null), banner.getId(), banner.getUrl());
                    cards.add(card);
                    container.addView(card.cardView);
                }

                setContainerVisible(true);
            }

            @Override
            public void onFailure(Throwable t) {
                setContainerVisible(false);
            }
        });
    }
}
