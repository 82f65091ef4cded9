/*
 * Applies the static live-info response to a ReplayFragment for replay playback. onResult stores
 * SKUs and the survey URL, applies static and host info, sets up captions when they are enabled,
 * picks one of three promotion cabinets and passes the first host message to it. It then starts
 * no-retry fetches for replay products, slides, looks and messages. Each fetch chains to its own
 * callback class, which holds this object and reaches the fragment through its public field. The
 * three cabinet builders each store a new cabinet on the fragment and commit a replace allowing
 * state loss.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;

import app.daltarex.DaltaRexPrefs;
import app.daltarex.ViewIds;
import app.util.CollectionUtils;
import app.util.HangupListeners;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.Live.GetStaticLiveInfoResponse;

public class LiveInfoResponseCallback extends PromisedTask.ResultTask<GetStaticLiveInfoResponse> {
    /**
     * The fragment whose fields and static accessors every step here reads and writes; the chained
     * callbacks and listeners reach it through this field.
     */
    public final ReplayFragment fragment;

    public LiveInfoResponseCallback(ReplayFragment fragment) {
        this.fragment = fragment;
    }

    // Resolves the SKU GUID of the look (or of the makeup of its current type) and returns that SKU's image URL.
    public final String findLookImageUrl(GetStaticLiveInfoResponse.LookInfo lookInfo) {
        // A null look yields an empty string, the same value returned when no SKU matches.
        if (lookInfo == null) {
            return "";
        }

        String skuGuid = null;

        // With no current type, the look GUID itself is the SKU GUID; otherwise the first makeup
        // whose type equals currentType supplies it. Example: currentType "lip" with makeups
        // [eye→A, lip→B] gives B. If makeups is null or nothing matches, skuGuid stays null, and
        // the loop below finds nothing, because null SKU GUIDs are skipped.
        if (TextUtils.isEmpty(lookInfo.currentType)) {
            skuGuid = lookInfo.lookGUID;
        } else if (lookInfo.makeups != null) {
            for (GetStaticLiveInfoResponse.Makeup makeup : lookInfo.makeups) {
                if (makeup.type != null
                        && makeup.type.equals(lookInfo.currentType) ) {
                    skuGuid = makeup.skuGuid;
                    break;
                }
            }
        }

        // fragment.skus is read here; onResult assigns it before it starts the look-map fetch
        // whose callback leads here.
        for (Live.Sku sku : fragment.skus) {
            if (sku.skuGUID != null
                    && sku.skuGUID.equals(skuGuid)) {
                return sku.imageUrl;
            }
        }

        return "";
    }

    private void showProductPromotion(GetStaticLiveInfoResponse response) {
        // Stops when the activity is no longer alive, so no fragment transaction is started for a
        // finished activity.
        if (!HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            return;
        }

        // A fresh cabinet replaces any earlier one stored on the fragment; all the accessor calls
        // below act on this new instance.
        ReplayFragment.setPromotionCabinet(fragment, new ProductPromotionCabinetFragment());

        Bundle bundle = new Bundle();
        // Room and shop info reach the cabinet as the models' toString output under these keys.
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.roomInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", response.toString());
        ReplayFragment.getPromotionCabinet(fragment).setArguments(bundle);
        // Product taps, the product-list entry icon and the loaded product detail list are routed
        // back through objects that keep this callback.
        ReplayFragment.getPromotionCabinet(fragment).setProductClickListener(new ProductClickListener(this));
        ReplayFragment.getPromotionCabinet(fragment).setEntryClickListener(new ProductListIconClickListener(this, response));
        ReplayFragment.getPromotionCabinet(fragment).setProductsCallback(new ProductDetailListFunction(this));

        // commitAllowingStateLoss lets the replace go through even after the fragment's state has
        // been saved, though the change can then be lost on restore.
        fragment.getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.product_promotion_cabinet_container, ReplayFragment.getPromotionCabinet(fragment))
                .commitAllowingStateLoss();
    }

    private void loadReplayMessages() {
        // Reads the map from the fragment's stored static info, not from the response given to
        // onResult, and returns silently when it is null.
        if (ReplayFragment.getStaticInfo(fragment).replayMsgMap == null) {
            return;
        }
        // The map's toString is used as the request URL. The reply goes to
        // ReplayMessageOffsetCallback, which stores the offsets and then either fetches captions
        // or starts the replay messenger.
        NetTask.getNoRetry().execute2(new ApiRequest(ReplayFragment.getStaticInfo(fragment).replayMsgMap.toString()))
                .chainTo(new ReplayMessageOffsetCallback(this));
    }

    private void loadReplayProducts() {
        if (ReplayFragment.getStaticInfo(fragment).replayProductMap == null) {
            return;
        }
        // Same pattern for products: ReplayProductCallback parses the reply into the fragment's
        // replay product map.
        NetTask.getNoRetry().execute2(new ApiRequest(ReplayFragment.getStaticInfo(fragment).replayProductMap.toString()))
                .chainTo(new ReplayProductCallback(this));
    }

    /**
     * Like showProductPromotion, but with no activity check, and the only listener set is the
     * cabinet click, which opens the first shop URL.
     */
    private void showShopPromotion(GetStaticLiveInfoResponse response) {
        ReplayFragment.setPromotionCabinet(fragment, new ProductPromotionCabinetFragment());

        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.roomInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", response.toString());
        ReplayFragment.getPromotionCabinet(fragment).setArguments(bundle);
        ReplayFragment.getPromotionCabinet(fragment).setCabinetClickListener(new ShopInfoClickListener(this, response));

        fragment.getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.product_promotion_cabinet_container, ReplayFragment.getPromotionCabinet(fragment))
                .commitAllowingStateLoss();
    }

    /**
     * Used when the room itself lists SKUs. The cabinet gets only room info, its click goes to
     * BroadcastActionClickListener, and the fragment is notified after the commit.
     */
    private void showSkuPromotion() {
        ReplayFragment.setPromotionCabinet(fragment, new ProductPromotionCabinetFragment());

        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", fragment.roomInfo.toString());
        ReplayFragment.getPromotionCabinet(fragment).setArguments(bundle);
        ReplayFragment.getPromotionCabinet(fragment).setCabinetClickListener(new BroadcastActionClickListener(this));

        fragment.getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.product_promotion_cabinet_container, ReplayFragment.getPromotionCabinet(fragment))
                .commitAllowingStateLoss();

        ReplayFragment.onSkuCabinetShown(fragment);
    }

    private void populateReplaySlides(@NonNull GetStaticLiveInfoResponse response) {
        // Maps each slide's fileId to domain + path, skipping slides with a null fileId. Example:
        // domain "d/" and path "a.png" store "d/a.png".
        if (response.slideInfo != null && response.slideInfo.slides != null) {
            String domain = response.slideInfo.domain;
            for (GetStaticLiveInfoResponse.Slide slide : response.slideInfo.slides) {
                if (slide.fileId != null) {
                    ReplayFragment.getSlideUrlMap(fragment).put(slide.fileId, domain + slide.path);
                }
            }
        }
    }

    @Override
    public void onResult(final GetStaticLiveInfoResponse response) {
        // Nothing on the fragment is touched once the activity is gone.
        if (!HangupListeners.activityAlive(fragment.getActivity()).isAlive()) {
            return;
        }
        // skus must be set before the look-map fetch below, because TryLookMapCallback resolves
        // look images from it through findLookImageUrl.
        fragment.skus = response.skus;
        fragment.surveyUrl = response.surveyUrl;
        ReplayFragment.getSurveyButton(fragment).setOnClickListener(new ReplayClickListener(this));

        ReplayFragment.applyStaticInfo(fragment, response);

        // Captions are set up only when they are enabled in prefs. defaultLang is overwritten only
        // when the caption has a language block. Visibility follows whether a caption exists and
        // whether a default language is known.
        if (DaltaRexPrefs.isCaptionEnabled()) {
            fragment.speechCaption = ReplayFragment.getStaticInfo(fragment).speechCaption;
            if (fragment.speechCaption != null && fragment.speechCaption.lang != null) {
                fragment.defaultLang = fragment.speechCaption.lang.def;
            }
            ReplayFragment.initCaption(fragment);
            ReplayFragment.setCaptionVisibility(fragment, fragment.speechCaption != null, fragment.defaultLang != null);
            fragment.refreshCaptionState();

            if (fragment.captionFragment != null) {
                // Registered only after initCaption has run, and skipped when no caption fragment
                // exists.
                fragment.captionFragment.setListener(fragment);
            }
        }

        ReplayFragment.applyHostInfo(fragment, response);

        // Priority order: product IDs or SKU items pick the product cabinet; otherwise shop info
        // picks the shop cabinet; otherwise room SKUs pick the SKU cabinet. When none of these
        // apply, no new cabinet is made.
        if (!CollectionUtils.isEmpty(response.productIds) || !CollectionUtils.isEmpty(response.skuItems)) {
            showProductPromotion(response);
        } else if (!CollectionUtils.isEmpty(response.shopInfo)) {
            showShopPromotion(response);
        } else if (fragment.roomInfo.live.skus != null && !fragment.roomInfo.live.skus.isEmpty()) {
            showSkuPromotion();
        }

        // Only the first host message is passed to the cabinet.
        if (!CollectionUtils.isEmpty(response.historyMsg)) {
            for (final GetStaticLiveInfoResponse.HistoryMsg historyMsg : response.historyMsg) {
                if ("host".equals(historyMsg.type)) {
                    // The cabinet can be null when no branch above created one; the loop still
                    // stops at the first host message.
                    if (ReplayFragment.getPromotionCabinet(fragment) != null) {
                        ReplayFragment.getPromotionCabinet(fragment).setLastHostMessage(historyMsg);
                    }
                    break;
                }
            }
        }

        if (response.replayProductMap != null) {
            loadReplayProducts();
        }

        if (response.replaySlideMap != null) {
            // The URL map is cleared and refilled from the inline slides before the slide-map
            // fetch starts, so SlideMapCallback can look up paths by file id.
            ReplayFragment.getSlideUrlMap(fragment).clear();
            populateReplaySlides(response);
            fetchReplaySlideMap(response);
        }

        // The look map is fetched only when PackageUtils.isYmkPlatform() is true.
        if (PackageUtils.isYmkPlatform()) {
            if (response.replayLookMap != null) {
                fetchReplayLookMap(response);
            }
        }

        if (response.replayMsgMap != null) {
            // The message fetch starts last; its callback chain ends in initReplayMessenger.
            loadReplayMessages();
        }
    }

    private void fetchReplayLookMap(GetStaticLiveInfoResponse response) {
        // Unlike the message and product loaders, this takes the URL straight from the response
        // rather than from the stored static info.
        NetTask.getNoRetry().execute2(new ApiRequest(response.replayLookMap)).chainTo(new TryLookMapCallback(this));
    }

    private void fetchReplaySlideMap(@NonNull GetStaticLiveInfoResponse response) {
        // Takes the slide map URL from the response; SlideMapCallback then builds the slide list
        // from the URL map filled just before.
        NetTask.getNoRetry().execute2(new ApiRequest(response.replaySlideMap)).chainTo(new SlideMapCallback(this));
    }

}
