/*
 * Fills a live-room promotion cabinet, a flipper that cycles through products, sku cards or shop
 * infos, and keeps it on the host's latest product or sku change. When the activity is created,
 * live-info JSON from the arguments is parsed. If it lists product ids, products are fetched in
 * batches; if it has only sku items, products are built from sku data; if it has neither, shop
 * infos are shown. Without JSON the room's skus are shown directly. Loaded products go into the
 * products field, are bound to a new adapter on the main thread and are passed to the products
 * callback. Entry and cabinet click listeners are read when the views are wired, so their setters
 * must run before loading.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.futures.FutureCallbacks;
import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.daltarex.adapters.ProductListAdapter;
import app.daltarex.adapters.ShopInfoListAdapter;
import app.daltarex.adapters.SkuListAdapter;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.StringUtils2;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;


import io.reactivex.internal.observers.ConsumerSingleObserver;

import rx.ListenableFutures;

import schedulers.IoScheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.LiveApiEndpoints;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.LiveSkuInfo;
import ycl.daltarex.pages.live.MessageDispatcher;

public class ProductPromotionCabinetFragment extends BaseProductFragment {

    /**
     * Log tag for the verbose failure logs written by the load callbacks.
     */
    private static final String TAG = "LiveProductPromotionCabinetFragment";

    /**
     * Each load path looks the flipper up again and reassigns it, so it stays null until one of
     * them has run. The methods that only move it check for null first.
     */
    public AdapterViewFlipper promotionFlipper;
    /**
     * Set in onCreateView. The product load paths find the flipper through it, while the shop-info
     * and sku-card paths search the whole activity.
     */
    public View rootView;
    /**
     * setupWithSkuGuid reuses this adapter once it exists, while setupPromotionCabinet always
     * replaces it.
     */
    public SkuListAdapter skuAdapter;
    /**
     * Holds whichever adapter the flipper last got from a product or shop-info path: a
     * ProductListAdapter after a product load, or a ShopInfoListAdapter when the live info has
     * neither product ids nor sku items.
     */
    public BaseAdapter promotionAdapter;

    /**
     * Skus from the room info, set by setSkus. findSkuIndex returns a position in this list, which
     * is used as the flipper child index while skuAdapter is attached.
     */
    public List<Live.Sku> skus;

    /**
     * Products from the last load of either product path, copied into a new list each time.
     * getSelectedProduct searches it, and the select methods use an element's position in it as
     * the flipper child index.
     */
    public List<QueryProductByLookResponse> products;
    /**
     * Rebuilt from the live info on each load. An absent shop list leaves it empty rather than
     * null.
     */
    public List<Live.ShopInfo> shopInfos;

    /**
     * Parsed live info. Its product ids and sku items decide the load path, and hasSkuItemsOnly
     * reads it.
     */
    public Live.GetStaticLiveInfoResponse liveInfo;
    /**
     * Both selection keys start empty, so getSelectedProduct falls back to the first product until
     * a select method sets one.
     */
    public String selectedProductId = "";
    public String selectedSkuGuid = "";
    public LiveRoomInfo roomInfo;
    /**
     * Receives each newly loaded product list through notifyProductsCallback. Its return value is
     * ignored.
     */
    public Function<List<QueryProductByLookResponse>, Void> productsCallback;
    /**
     * Read at click time by the container listeners set in the product load paths, so a setter
     * call made after loading still takes effect.
     */
    public OnProductClickListener productClickListener;
    /**
     * Passed to the views at the moment a load path runs, so setting it later does not reach views
     * that are already wired.
     */
    public View.OnClickListener entryClickListener;
    public View.OnClickListener cabinetClickListener;

    /**
     * Most recent host message that changed the product or sku. It decides the initial product
     * selection and, through applyLastHostMessage, the displayed child.
     */
    public Live.GetStaticLiveInfoResponse.HistoryMsg lastHostMessage;

    /**
     * Returns 0 before any path has assigned the flipper, which cannot be told apart from the
     * first child being shown.
     */
    public int getCurrentChildIndex() {
        if (promotionFlipper != null) {
            int index = promotionFlipper.getDisplayedChild();
            return index;
        }
        return 0;
    }

    /**
     * Looks up by product id unless that id is empty or the live info has only sku items; in those
     * cases it uses the sku guid. For example, with product ids present and selectedProductId set,
     * a set sku guid is ignored.
     */
    @Nullable
    public final QueryProductByLookResponse getSelectedProduct() {
        QueryProductByLookResponse product = null;
        if (!(StringUtils2.isEmpty(selectedProductId) || hasSkuItemsOnly())) {
            product = Util.findByProductId(products, selectedProductId);
        } else if (!StringUtils2.isEmpty(selectedSkuGuid)) {
            product = Util.findBySkuGuid(products, selectedSkuGuid);
        }
        if (product != null) {
            return product;
        }
        // When the lookup finds nothing or both keys are empty, the first product is returned.
        // Null comes back only when no products are loaded.
        if (products != null && !products.isEmpty()) {
            return products.get(0);
        }
        return null;
    }

    /**
     * Linear search for an exact guid match. An unknown guid returns 0, so the flipper shows the
     * first sku. The argument is dereferenced, so it must not be null, and skus must already be
     * set.
     */
    public final int findSkuIndex(String skuGuid) {
        for (int i = 0; i < skus.size(); i++) {
            String skuGUID = skus.get(i).skuGUID;
            if (skuGuid.equals(skuGUID)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Parses the JSON, records the last product or sku change from its history, then chooses the
     * cabinet content in the callback. A null parse result leaves the fields and views untouched.
     */
    public final void loadLiveInfo(String liveInfoJson) {
        this.liveInfo = Model.parseFromJSON(Live.GetStaticLiveInfoResponse.class, liveInfoJson);
        if (this.liveInfo != null) {
            setLastHostMessage_list(this.liveInfo.historyMsg);
            // The already-completed future sends the branch through the callback path with
            // CallingThread.MAIN, wrapped in the activityAlive filter, so the view work is tied to
            // the activity's state.
            FutureCallbacks.addCallbackOn(Futures.immediateFuture(null),
                    HangupListeners.filterFutureCallback(HangupListeners.activityAlive(getActivity()),
                            new FutureCallback<Object>() {

                                @Override
                                public void onSuccess(Object result) {
                                    // Rebuilt on each load so shop infos from an earlier call do
                                    // not accumulate.
                                    shopInfos = new ArrayList<>();
                                    if (liveInfo.shopInfo != null) {
                                        shopInfos.addAll(liveInfo.shopInfo);
                                    }
                                    // Product ids take priority over sku items, and shop infos are
                                    // shown only when both lists are empty. With no view attached,
                                    // none of the three branches does anything.
                                    if (!CollectionUtils.isEmpty(liveInfo.productIds) &&
                                            getView() != null) {
                                        loadProductsByIds(liveInfo);
                                    } else if (CollectionUtils.isEmpty(liveInfo.productIds) &&
                                            !CollectionUtils.isEmpty(liveInfo.skuItems) &&
                                            getView() != null) {
                                        loadProductsBySkus(liveInfo);
                                    } else if (getActivity() != null && getView() != null) {
                                        promotionAdapter = new ShopInfoListAdapter();
                                        ((ShopInfoListAdapter) promotionAdapter).setShopInfos(shopInfos);
                                        // Unlike the product paths, this branch finds the flipper
                                        // through the activity rather than rootView.
                                        promotionFlipper =
                                                (AdapterViewFlipper) getActivity().findViewById(ViewIds.product_promotion_view_flipper);
                                        promotionFlipper.setAdapter(promotionAdapter);
                                        promotionFlipper.setVisibility(View.VISIBLE);
                                        getView().findViewById(ViewIds.product_promotion_container)
                                                .setOnClickListener(cabinetClickListener);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    // A failure is only logged; the cabinet stays as it was.
                                    Log.verboseThrowable(TAG, "", t);
                                }
                            }), CallingThread.MAIN);
        }
    }

    /**
     * Fetches the products for every id in batches, orders them like the ids and binds them to a
     * new product adapter on the main thread. The click listeners at the end are wired at once,
     * before any result arrives.
     */
    public final void loadProductsByIds(final Live.GetStaticLiveInfoResponse liveInfo) {
        if ((CollectionUtils.isEmpty(liveInfo.productIds)) || getView() == null) {
            return;
        }
        // Looked up once and captured by the result consumer, which updates them after the
        // requests complete.
        final TextView countView =
                (TextView) getView().findViewById(ViewIds.cabinet_shop_list_item_count);
        final View entryContainer =
                getView().findViewById(ViewIds.cabinet_shop_list_entry_container);

        // Lists.partition splits the ids into consecutive chunks of at most 10, one request each;
        // 25 ids become chunks of 10, 10 and 5. flatMapSingle merges the replies as they finish,
        // so their order need not follow the ids, which is why the consumer sorts them.
        Observable.fromIterable(Lists.partition(liveInfo.productIds, 10))
                .flatMapSingle(new io.reactivex.functions.Function<List<String>, SingleSource<List<QueryProductByLookResponse>>>() {

                    @Override
                    public SingleSource<List<QueryProductByLookResponse>> apply(List<String> strings)
                            throws Exception {
                        return ListenableFutures.fromListenable(storeApi.queryProductsByIds(strings),
                                CallingThread.ANY);
                    }
                })
                .flatMapIterable(new io.reactivex.functions.Function<List<QueryProductByLookResponse>, Iterable<QueryProductByLookResponse>>() {
                    @Override
                    public Iterable<QueryProductByLookResponse> apply(
                            List<QueryProductByLookResponse> queryProductByLookResponses)
                            throws Exception {
                        // Flattens each batch so toList yields one combined list. If any batch
                        // fails, the error consumer runs instead and nothing is bound.
                        return queryProductByLookResponses;
                    }
                })
                .toList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConsumerSingleObserver<>(
                        new Consumer<List<QueryProductByLookResponse>>() {
                            @Override
                            public void accept(List<QueryProductByLookResponse> products) throws Exception {

                                // Drops the result if the fragment is no longer alive, since the
                                // captured views may no longer be shown.
                                if (!HangupListeners.fragmentAlive(ProductPromotionCabinetFragment.this)
                                        .isAlive()) {
                                    return;
                                }


                                // The parameter is replaced by the sorted list, so the adapter,
                                // the products field and the callback all see id order.
                                products = sortByIds(products);
                                // With an empty reply the count still shows the number of
                                // requested ids, and the entry container is hidden. For example,
                                // 12 ids with no products returned shows 12.
                                countView.setText(String.valueOf(
                                        CollectionUtils.isEmpty(products) ? liveInfo.productIds.size()
                                                : products.size()));
                                entryContainer.setVisibility(
                                        CollectionUtils.isEmpty(products) ? View.GONE : View.VISIBLE);
                                // A new adapter is made on every load. With an empty result it
                                // gets no products but is still attached, and the flipper is still
                                // made visible.
                                promotionAdapter = new ProductListAdapter();
                                ProductPromotionCabinetFragment.this.products = new ArrayList<>();
                                if (!CollectionUtils.isEmpty(products)) {
                                    ProductPromotionCabinetFragment.this.products.addAll(products);
                                    // The preselected product comes from lastHostMessage when that
                                    // message carries a product id. Otherwise it comes from the
                                    // first history message, whose action is not checked here.
                                    if (lastHostMessage != null && lastHostMessage.data != null
                                            && lastHostMessage.data.info != null
                                            && lastHostMessage.data.info.productId != null) {
                                        ((ProductListAdapter) promotionAdapter)
                                                .setSelectedProductId(lastHostMessage.data.info.productId);
                                    } else {
                                        List<Live.GetStaticLiveInfoResponse.HistoryMsg> historyMsgList =
                                                liveInfo.historyMsg;
                                        if (!CollectionUtils.isEmpty(historyMsgList) && historyMsgList.get(0).data != null) {
                                            Live.GetStaticLiveInfoResponse.MsgData msgData =
                                                    historyMsgList.get(0).data;
                                            if (msgData != null && msgData.info != null) {
                                                ((ProductListAdapter) promotionAdapter)
                                                        .setSelectedProductId(msgData.info.productId);
                                            }
                                        }
                                    }
                                    ((ProductListAdapter) promotionAdapter).setProducts(products);
                                }
                                // Found through rootView, unlike the shop-info branch.
                                promotionFlipper =
                                        (AdapterViewFlipper) rootView.findViewById(ViewIds.product_promotion_view_flipper);
                                promotionFlipper.setAdapter(promotionAdapter);
                                promotionFlipper.setVisibility(View.VISIBLE);
                                // Passes the sorted list, which may be empty.
                                notifyProductsCallback(products);
                            }

                            // Orders the products like liveInfo.productIds; on failure the unsorted list is kept.
                            public final List<QueryProductByLookResponse> sortByIds(List<QueryProductByLookResponse> products) {
                                // Sorts a copy, so the input stays in arrival order. Guava's
                                // explicit ordering throws when a product id is not among
                                // productIds or when productIds repeats an id; the catch then
                                // returns the products in arrival order.
                                try {
                                    List<QueryProductByLookResponse> sorted = new ArrayList<>(products);
                                    Collections.sort(sorted,
                                            Ordering.explicit(liveInfo.productIds)
                                                    .onResultOf(new Function<QueryProductByLookResponse, String>() {
                                                        @NotNull
                                                        @Override
                                                        public String apply(@NullableDecl QueryProductByLookResponse po) {
                                                            // Null products or ids map to an empty key rather
                                                            // than null.
                                                            if (po != null && po.productId != null) {
                                                                return po.productId;
                                                            }
                                                            return "";
                                                        }
                                                    }));
                                    return sorted;
                                } catch (Throwable t) {
                                    return products;
                                }
                            }

                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed batch ends here. It is only logged, and the views keep
                                // their previous content.
                                Log.verboseThrowable(TAG, "", throwable);
                            }

                        }));

        // Both listeners are wired synchronously, before the requests finish. A container click
        // before results arrive passes getSelectedProduct's value at that moment, which is null
        // while no products are loaded.
        entryContainer.setOnClickListener(entryClickListener);
        getView().findViewById(ViewIds.product_promotion_container)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        productClickListener.onProductClick(v, getSelectedProduct(),
                                OnProductClickListener.ActionType.POST);
                    }
                });
    }

    /**
     * Builds products from sku data instead of product ids. It collects each sku item's guid,
     * fetches their sku info in batches for the first target product, then turns the skus into
     * product entries with LiveSkuInfo.buildProducts.
     */
    public final void loadProductsBySkus(final Live.GetStaticLiveInfoResponse liveInfo) {
        if ((CollectionUtils.isEmpty(liveInfo.skuItems)) || getView() == null) {
            return;
        }
        final TextView countView =
                (TextView) getView().findViewById(ViewIds.cabinet_shop_list_item_count);
        final View entryContainer =
                getView().findViewById(ViewIds.cabinet_shop_list_entry_container);

        // Collecting the guids inside fromCallable keeps this work on the io scheduler chosen by
        // subscribeOn below.
        Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> skuGuids = new ArrayList<>();
                for (Live.SkuItem skuItem : liveInfo.skuItems) {
                    skuGuids.add(skuItem.skuGUID);
                }
                return skuGuids;
            }
        }).flatMap(new io.reactivex.functions.Function<List<String>, SingleSource<List<LiveSkuInfo.Sku>>>() {
            @Override
            public SingleSource<List<LiveSkuInfo.Sku>> apply(List<String> skuGuids) throws Exception {

                // Batches of at most 30 guids: 65 guids become requests of 30, 30 and 5.
                return Observable.fromIterable(Lists.partition(skuGuids, 30))
                        .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<LiveSkuInfo.GetSkuResponse>>() {
                            @Override
                            public Single<LiveSkuInfo.GetSkuResponse> apply(List<String> skuGuids)
                                    throws Exception {
                                // Every request needs the first target product from the metadata.
                                // Without one, each batch errors, toList fails and only the error
                                // consumer runs.
                                if (liveInfo.metadata != null &&
                                        !CollectionUtils.isEmpty(liveInfo.metadata.targetProducts)) {
                                    return ListenableFutures.fromListenable(LiveApiEndpoints.fetchSkuInfo(
                                            skuGuids, liveInfo.metadata.targetProducts.get(0)),
                                            CallingThread.ANY);
                                } else {
                                    return Single.error(new RuntimeException("Can't get channel."));
                                }
                            }
                        })
                        .toList()
                        .map(new io.reactivex.functions.Function<List<LiveSkuInfo.GetSkuResponse>, List<LiveSkuInfo.Sku>>() {
                            @Override
                            public List<LiveSkuInfo.Sku> apply(List<LiveSkuInfo.GetSkuResponse> getSkuResponses)
                                    throws Exception {
                                // Concatenates the skus of all replies in the order the replies
                                // finished.
                                List<LiveSkuInfo.Sku> skus = new ArrayList<>();
                                for (LiveSkuInfo.GetSkuResponse getSkuResponse : getSkuResponses) {
                                    skus.addAll(getSkuResponse.skus);
                                }
                                return skus;
                            }
                        });
            }
        }).map(new io.reactivex.functions.Function<List<LiveSkuInfo.Sku>, List<QueryProductByLookResponse>>() {
            @Override
            public List<QueryProductByLookResponse> apply(List<LiveSkuInfo.Sku> skus)
                    throws Exception {
                // Pairs the fetched skus with the live info's sku items. Unlike the id path, the
                // result is not sorted again afterwards.
                return LiveSkuInfo.buildProducts(skus,
                        liveInfo.skuItems,
                        Collections.emptyList());
            }
        }).subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ConsumerSingleObserver<>(
                        new Consumer<List<QueryProductByLookResponse>>() {
                            @Override
                            public void accept(List<QueryProductByLookResponse> products) throws Exception {
                                // Same liveness check as the id path, so a detached fragment
                                // ignores late results.
                                if (!HangupListeners.fragmentAlive(ProductPromotionCabinetFragment.this)
                                        .isAlive()) {
                                    return;
                                }
                                // With an empty result the count shows the number of sku items,
                                // for example 7, and the entry container is hidden.
                                countView.setText(String.valueOf(
                                        CollectionUtils.isEmpty(products) ? liveInfo.skuItems.size()
                                                : products.size()));
                                entryContainer.setVisibility(
                                        CollectionUtils.isEmpty(products) ? View.GONE : View.VISIBLE);
                                promotionAdapter = new ProductListAdapter();
                                ProductPromotionCabinetFragment.this.products = new ArrayList<>();
                                if (!CollectionUtils.isEmpty(products)) {

                                    ProductPromotionCabinetFragment.this.products.addAll(products);
                                    // Same preselection rule as the id path: the last host
                                    // message's product id first, then the first history message.
                                    if (lastHostMessage != null && lastHostMessage.data != null
                                            && lastHostMessage.data.info != null
                                            && lastHostMessage.data.info.productId != null) {
                                        ((ProductListAdapter) promotionAdapter)
                                                .setSelectedProductId(lastHostMessage.data.info.productId);
                                    } else {
                                        List<Live.GetStaticLiveInfoResponse.HistoryMsg> historyMsgList =
                                                liveInfo.historyMsg;
                                        if (!CollectionUtils.isEmpty(historyMsgList) && historyMsgList.get(0).data != null) {
                                            Live.GetStaticLiveInfoResponse.MsgData msgData =
                                                    historyMsgList.get(0).data;
                                            if (msgData != null && msgData.info != null) {
                                                ((ProductListAdapter) promotionAdapter)
                                                        .setSelectedProductId(msgData.info.productId);
                                            }
                                        }
                                    }
                                    ((ProductListAdapter) promotionAdapter).setProducts(products);

                                }

                                // Found through rootView, as in the id path.
                                promotionFlipper =
                                        (AdapterViewFlipper) rootView.findViewById(ViewIds.product_promotion_view_flipper);
                                promotionFlipper.setAdapter(promotionAdapter);
                                promotionFlipper.setVisibility(View.VISIBLE);
                                // Passes the built list, which may be empty.
                                notifyProductsCallback(products);

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.verboseThrowable(TAG, "", throwable);
                            }

                        }));

        // Wired synchronously, like the id path, so clicks before the result arrive see no loaded
        // products.
        entryContainer.setOnClickListener(entryClickListener);
        getView().findViewById(ViewIds.product_promotion_container)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        productClickListener.onProductClick(v, getSelectedProduct(),
                                OnProductClickListener.ActionType.POST);
                    }
                });
    }

    /**
     * Shows the room's skus when no live-info JSON was passed. The adapter is created before the
     * activity check, so skuAdapter exists even when nothing is shown.
     */
    public final void setupPromotionCabinet() {
        skuAdapter = new SkuListAdapter();
        skuAdapter.setSkus(skus);
        if (getActivity() == null) {
            return;
        }
        promotionFlipper = (AdapterViewFlipper) getActivity().findViewById(ViewIds.product_promotion_view_flipper);
        promotionFlipper.setAdapter(skuAdapter);
        promotionFlipper.setVisibility(View.VISIBLE);

        // Runs after the flipper is assigned, because a sku change moves the flipper only when it
        // is non-null.
        applyLastHostMessage();
        getActivity().findViewById(ViewIds.product_promotion_cabinet)
                .setOnClickListener(cabinetClickListener);
    }

    /**
     * Replays the stored message only when its type is host. A sku change shows the matching sku
     * and stops flipping. A product change selects by product id, treats that id as a sku guid
     * when the live info has only sku items, and uses the sku item guid when no product id is
     * given.
     */
    public final void applyLastHostMessage() {
        if (lastHostMessage == null || lastHostMessage.data == null) {
            return;
        }
        if (!"host".equals(lastHostMessage.type)) {
            return;
        }
        // Actions other than the two change actions fall to the default case and are ignored.
        switch (MessageDispatcher.HostMessageAction.from(lastHostMessage.data.action)) {
            case CHANGE_SKU:
                if (promotionFlipper != null && lastHostMessage.data.info != null) {
                    // An unknown guid shows the first child, since findSkuIndex returns 0.
                    promotionFlipper.setDisplayedChild(findSkuIndex(lastHostMessage.data.info.skuGUID));
                    // Auto-start is turned off as well as flipping stopped, so the flipper stays
                    // on the host's choice.
                    promotionFlipper.setAutoStart(false);
                    promotionFlipper.stopFlipping();
                }
                break;
            case CHANGE_PRODUCT:
                if (lastHostMessage.data.info != null) {
                    if (!StringUtils2.isEmpty(lastHostMessage.data.info.productId)) {
                        // In sku-only mode the products were built from sku items, so the id is
                        // looked up as a sku guid.
                        if (hasSkuItemsOnly()) {
                            selectSkuItemById(lastHostMessage.data.info.productId);
                        } else {
                            selectProductById(lastHostMessage.data.info.productId);
                        }
                    } else if (!StringUtils2.isEmpty(lastHostMessage.data.info.skuItemGuid)) {
                        selectSkuItemById(lastHostMessage.data.info.skuItemGuid);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing before a flipper has been assigned.
     */
    public void resetFlipperPosition() {
        if (promotionFlipper != null) {
            promotionFlipper.setDisplayedChild(0);
        }
    }

    public void setRootViewVisible(boolean visible) {
        if (rootView != null) {
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Stores the message without checking its action or type. applyLastHostMessage applies those
     * checks when it runs.
     */
    public void setLastHostMessage(Live.GetStaticLiveInfoResponse.HistoryMsg lastHostMessage) {
        this.lastHostMessage = lastHostMessage;
    }

    // Keeps the last message that changed the product or sku.
    public final void setLastHostMessage_list(List<Live.GetStaticLiveInfoResponse.HistoryMsg> msgList) {
        // Walks the whole list, so the last product or sku change wins: product change A, another
        // message, then sku change B keeps B. The type is not checked here. A list without such
        // changes leaves the previous value in place.
        if (msgList == null) {
            return;
        }
        for (Live.GetStaticLiveInfoResponse.HistoryMsg msg : msgList) {
            if (msg.data == null) {
                continue;
            }
            if ((MessageDispatcher.HostMessageAction.from(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_PRODUCT) ||
                    (MessageDispatcher.HostMessageAction.from(msg.data.action) == MessageDispatcher.HostMessageAction.CHANGE_SKU)) {
                lastHostMessage = msg;
            }
        }
    }

    public void setProductClickListener(OnProductClickListener productClickListener) {
        this.productClickListener = productClickListener;
    }

    public void setProductsCallback(Function<List<QueryProductByLookResponse>, Void> productsCallback) {
        this.productsCallback = productsCallback;
    }

    public void setEntryClickListener(View.OnClickListener entryClickListener) {
        this.entryClickListener = entryClickListener;
    }

    public void setCabinetClickListener(View.OnClickListener cabinetClickListener) {
        this.cabinetClickListener = cabinetClickListener;
    }

    /**
     * Moves the flipper to the selected product's position in products. The product key is used
     * only outside sku-only mode. An id that is not found makes getSelectedProduct fall back to
     * the first product, which moves the flipper to child 0.
     */
    public void selectProductById(String productId) {
        selectedProductId = productId;
        QueryProductByLookResponse selectedProduct = getSelectedProduct();
        if (selectedProduct != null && promotionFlipper != null) {
            promotionFlipper.setDisplayedChild(products.indexOf(selectedProduct));
        }
    }

    /**
     * The sku key is used only when the product key is empty or the live info has only sku items.
     */
    public void selectSkuItemById(String skuItemId) {
        selectedSkuGuid = skuItemId;
        QueryProductByLookResponse selectedProduct = getSelectedProduct();
        if (selectedProduct != null && promotionFlipper != null) {
            promotionFlipper.setDisplayedChild(products.indexOf(selectedProduct));
        }
    }

    /**
     * Shows the sku flipper fixed on one sku. Unlike setupPromotionCabinet, it keeps an existing
     * skuAdapter, and it neither makes the flipper visible nor replays the host message.
     */
    public void setupWithSkuGuid(String skuGuid) {
        if (skuAdapter == null) {
            skuAdapter = new SkuListAdapter();
            skuAdapter.setSkus(skus);
        }
        if (getActivity() == null) {
            return;
        }
        promotionFlipper = (AdapterViewFlipper) getActivity().findViewById(ViewIds.product_promotion_view_flipper);
        promotionFlipper.setAdapter(skuAdapter);
        promotionFlipper.setDisplayedChild(findSkuIndex(skuGuid));
        promotionFlipper.setAutoStart(false);
        promotionFlipper.stopFlipping();
        getActivity().findViewById(ViewIds.product_promotion_cabinet)
                .setOnClickListener(cabinetClickListener);
    }

    /**
     * The callback is optional; without one, loaded products are only shown.
     */
    public final void notifyProductsCallback(List<QueryProductByLookResponse> products) {
        if (productsCallback != null) {
            productsCallback.apply(products);
        }
    }

    /**
     * skuAdapter receives the new list only when an adapter is next created.
     */
    public final void setSkus(List<Live.Sku> list) {
        skus = list;
    }

    /**
     * True only when live info is loaded with no product ids and at least one sku item, the case
     * that loadLiveInfo routes to loadProductsBySkus. It is false before loading.
     */
    public boolean hasSkuItemsOnly() {
        return liveInfo != null && CollectionUtils.isEmpty(liveInfo.productIds) && !CollectionUtils.isEmpty(
                liveInfo.skuItems);
    }

    /**
     * Inflates without attaching to the container and keeps the view in rootView for the product
     * load paths.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.daltarex_product_promition_cabinet,
                container,
                false);
        return rootView;
    }

    /**
     * Reads both argument strings, storing the room skus before loading so the sku-card paths have
     * them. A non-empty live-info JSON selects loadLiveInfo; otherwise the room skus are shown.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arg = getArguments();
        String liveInfo = null;
        if (arg != null) {
            liveInfo = arg.getString("BaseLiveFragment_KEY_LIVE_SHOP_INFO");
            // Parsed even when live-info JSON is present. A null parse result leaves the skus
            // unset.
            roomInfo = LiveRoomInfo.parse(arg.getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
            if (roomInfo != null) {
                setSkus(roomInfo.live.skus);
            }
        }

        if (!TextUtils.isEmpty(liveInfo)) {
            loadLiveInfo(liveInfo);
        } else {
            setupPromotionCabinet();
        }
    }
}
