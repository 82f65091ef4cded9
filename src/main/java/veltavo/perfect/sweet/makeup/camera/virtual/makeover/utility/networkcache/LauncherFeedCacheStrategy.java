/*
 * Turns the launcher feed response into an ordered list of local card ids. convert stores the raw
 * response in feedProvider and then maps it. getCached maps whatever feedProvider currently holds.
 * Both paths go through resolveCardIds, which uses the fixed defaults when the response is null or
 * its result list is empty.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetLauncherFeedResponse;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CachePolicy;
import app.util.CollectionUtils;

public final class LauncherFeedCacheStrategy
        extends CacheStrategies.AbstractCacheHandler<List<String>, GetLauncherFeedResponse> {

    public final CacheProviders.LauncherFeedCache feedProvider = new CacheProviders.LauncherFeedCache();
    public final String[] defaultCardIds = {"card_editor_picks",
            "card_live_brand_schedule",
            "card_live_schedule",
            "card_target",
            "card_feature_room",
            "card_trending"};

    @Override
    public CachePolicy getState() {
        return feedProvider.getCache().getCachePolicy();
    }

    @Override
    public ListenableFuture<List<String>> getCached() {
        // The future completes at once. If feedProvider.get returns null, the default card list is
        // returned.
        return Futures.immediateFuture(resolveCardIds(feedProvider.get()));
    }

    /**
     * Maps each server card id to zero or more local ids, keeping server order and any duplicates.
     * Null items, null ids and unknown ids add nothing, and a null input gives an empty list. For
     * example, [action_card, trending] becomes [card_target, card_feature_room, card_trending].
     */
    public static List<String> mapCardIds(Iterable<GetLauncherFeedResponse.ResultListItem> cardList) {
        List<String> mappingCardIds = new ArrayList<>();

        if (cardList != null) {
            for (GetLauncherFeedResponse.ResultListItem item : cardList) {
                if (item == null) {
                    continue;
                }

                String cardId = item.cardId;

                if (cardId == null) {
                    continue;
                }

                switch (cardId) {
                    case "editor_choice":
                        mappingCardIds.add("card_editor_picks");
                        break;
                    case "daily_horoscope":
                        mappingCardIds.add("card_horoscope");
                        break;
                    case "training":
                        mappingCardIds.add("card_live_brand_schedule");
                        break;
                    case "trending":
                        mappingCardIds.add("card_trending");
                        break;
                    case "live_banner_1":
                        mappingCardIds.add("card_live_schedule");
                        break;
                    // This one server card expands into two local cards, in this order.
                    case "action_card":
                        mappingCardIds.add("card_target");
                        mappingCardIds.add("card_feature_room");
                        break;
                }
            }
        }
        // Logged after mapping, so the message shows local ids rather than server ids.
        Log.debugArgs("LaunchCard original:" + mappingCardIds);
        return mappingCardIds;
    }

    public final List<String> resolveCardIds(@Nullable GetLauncherFeedResponse response) {
        // Arrays.asList gives a fixed-size list backed by defaultCardIds. A non-empty server list
        // in which every id is unknown still replaces the defaults, and the result is an empty
        // list.
        List<String> cardIdList = Arrays.asList(defaultCardIds);
        if (response != null && !CollectionUtils.isEmpty(response.getResultList())) { // use the server-defined cards, else the defaults
            cardIdList = mapCardIds(response.getResultList());
        }

        return cardIdList;
    }

    @Override
    public List<String> convert(GetLauncherFeedResponse response) {
        // The raw response is saved before mapping, so a later getCached maps the same stored
        // response.
        feedProvider.saveAndParse(response);
        return resolveCardIds(response);
    }
}
