/*
 * Shows the products of a live broadcast as a scrolling shopping list, keeps the host's current
 * product at the top and featured, and lets viewers add items to a cart or check out. onCreateView
 * builds the sectioned adapter and views; onActivityCreated then parses the live info from the
 * fragment arguments, loads the products and the cart, and subscribes to cart changes saved in
 * preferences. Products come by product id, in pages of ten from the store API alongside a fetch
 * of the full list, or, when the live lists only SKU items, from SKU and condition lookups zipped
 * into product rows. Host messages set hostMessage, hostProductId and hostSkuGuid; applyHostChange
 * moves the matching product to the front, and the section's binder features the first row. A
 * successful add to cart is saved to preferences and animates a snapshot of the row's thumbnail
 * flying to the checkout button.
 */
package app.daltarex.pages.live.fragment;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.BaseQueryShoppingCartResponse;
import com.renvivel.model.network.store.CheckoutResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewAnimationUtils;

import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.ClickThrottler;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import app.util.PriceParser;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import app.daltarex.DrawableIds;
import app.daltarex.LayoutIds;
import app.daltarex.DaltaRexConfig;
import app.daltarex.DaltaRexPrefs;
import app.daltarex.StringResources;
import app.daltarex.ViewIds;

import app.futures.FutureCallbacks;
import app.loadmore.LoadMoreAdapter;
import w.ListDividerDecoration;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.jetbrains.annotations.NotNull;

import rx.ListenableFutures;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.LiveApiEndpoints;
import ycl.daltarex.model.network.NetworkLive;
import ycl.daltarex.pages.live.LiveConditionInfo;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.LiveSkuInfo;
import ycl.daltarex.pages.live.MessageDispatcher;
import ycl.daltarex.utility.sectionedrecyclerviewadapter.Section;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LiveShoppingListFragment extends BaseProductFragment {
    /**
     * Page size in product mode. The first request and each load-more step add at most this many
     * ids to productIdsShown, and the full-list fetch splits the ids into batches of this size.
     */
    private static final int LOAD_NUMBER = 10;
    /**
     * Used as the log tag and as the key under which the one shopping section is registered in the
     * adapter and later found with getSection.
     */
    private static final String TAG = "LivePointFooterFragment";
    /**
     * Parsed from the fragment arguments in onActivityCreated; addToCart reads its live id when
     * reporting.
     */
    public LiveRoomInfo liveRoomInfo;
    /**
     * Drives loading. A non-empty productIds selects product mode, and an empty productIds with
     * skuItems selects SKU mode (see isSkuMode). metadata.targetProducts supplies the channel for
     * SKU lookups. loadProducts parses it again from the arguments whenever they carry it.
     */
    public Live.GetStaticLiveInfoResponse staticLiveInfo;
    /**
     * The rows the section binds, by position. loadProducts and the full-list callback replace it
     * with a new list, page callbacks append to it, and applyHostChange reorders it so the host's
     * product sits at index 0.
     */
    public List<QueryProductByLookResponse> products;
    /**
     * Product ids already requested in product mode. Its size is the offset of the next page, so
     * it must grow with each request.
     */
    public List<String> productIdsShown;
    public OnProductClickListener productClickListener;
    /**
     * Holds the one ShoppingSection under TAG. It is created in onCreateView, so loadProducts
     * cannot run before the view exists.
     */
    public ycl.daltarex.utility.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter adapter;
    public RecyclerView recyclerView;
    public View checkoutView;
    public TextView cartAmountText;
    /**
     * Expected number of rows, the size of productIds or of skuItems. It is compared with
     * products.size() to decide whether pages remain.
     */
    public int productCount;
    /**
     * Wraps the adapter with a load-more footer. It is created only when the first page leaves
     * rows missing, so the full-list callbacks null-check it before use.
     */
    public LoadMoreAdapter loadMoreAdapter;
    /**
     * Becomes true once a complete list is in place: after the full product-id fetch, after the
     * SKU fetch, or when a page reaches productCount. While it is true, page results are dropped
     * and load-more stays off, so a late page cannot append rows to the complete list. The
     * main-thread callbacks write it, and the load-more listener reads it.
     */
    public volatile boolean loading;
    /**
     * The latest host message. Only a message whose type is "host" and that carries data affects
     * highlighting and ordering.
     */
    public Live.GetStaticLiveInfoResponse.HistoryMsg hostMessage;
    /**
     * Explicit host ids. When empty, isHighlighted, resolveHighlightId and applyHostChange fall
     * back to the ids inside hostMessage.
     */
    public String hostProductId = "";
    public String hostSkuGuid = "";
    /**
     * Taken from the first product of a loaded batch; stays UNKNOWN while every batch is empty.
     */
    public BaseProductFragment.Util.SourceType sourceType = BaseProductFragment.Util.SourceType.UNKNOWN;
    /**
     * Starts as an already disposed placeholder, so onDestroyView can call dispose even when
     * onActivityCreated never subscribed.
     */
    public Disposable cartDisposable = io.reactivex.disposables.Disposables.disposed();
    /**
     * The last known cart. It is null until a cart is loaded, and null again when the preference
     * stream reports an entry without a cart id.
     */
    @Nullable
    public BaseQueryShoppingCartResponse cart;
    /**
     * Cart id as a decimal string. It is read from preferences, refreshed from each cart response,
     * and parsed by getCartIdLong for store calls.
     */
    public String cartId;
    /**
     * Shared by every click listener the rows install, so one throttler covers the add, buy,
     * try-look and row taps together.
     */
    public final ClickThrottler clickThrottle = new ClickThrottler();

    /**
     * Logs and abandons any layout pass that throws IndexOutOfBoundsException instead of letting
     * it propagate. Several asynchronous loaders replace and reorder the rows behind the adapter.
     */
    public class ShoppingLayoutManager extends LinearLayoutManager {

        public ShoppingLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.debug("LiveShoppingListFragment", e.toString());
            }
        }
    }

    /**
     * Caches the views of one product row. The try-look button starts hidden off the YMK platform,
     * and binding sets it again for each product.
     */
    public class ShoppingViewHolder extends RecyclerView.ViewHolder {

        public final View root;

        public final ImageView thumb;

        public final TextView title;

        public final TextView description;

        public final TextView price;

        public final TextView strikethroughPrice;

        public final TextView featuredText;

        public final TextView actionButton;

        public final View tryLookButton;

        public ShoppingViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            thumb = itemView.findViewById(ViewIds.shopping_thumb);
            title = itemView.findViewById(ViewIds.shopping_title);
            description = itemView.findViewById(ViewIds.shopping_description);
            price = itemView.findViewById(ViewIds.shopping_price);
            strikethroughPrice = itemView.findViewById(ViewIds.shopping_price_strikethrough);
            featuredText = itemView.findViewById(ViewIds.shopping_featured_text);
            tryLookButton = itemView.findViewById(ViewIds.shopping_try_look);
            tryLookButton.setVisibility(PackageUtils.isYmkPlatform() ? View.VISIBLE : View.GONE);
            actionButton = itemView.findViewById(ViewIds.add_to_cart_btn);
        }
    }

    /**
     * A product can be tried on when it has a look guid, or both a SKU type and a SKU guid. For
     * example, a SKU type "x" with an empty SKU guid and no look guid gives false.
     */
    public final boolean hasShopTarget(QueryProductByLookResponse response) {
        return !TextUtils.isEmpty(response.lookGuid) ||
                (!TextUtils.isEmpty(response.skuType) && !TextUtils.isEmpty(response.skuGuid));
    }

    /**
     * Single section whose item count is products.size(). It has separate layouts for the loading
     * and no-data states, which setState switches between.
     */
    public class ShoppingSection extends Section {
        public ShoppingSection() {
            super(LayoutIds.daltarex_unit_shopping_list_item,
                    LayoutIds.daltarex_item_loading,
                    LayoutIds.daltarex_item_no_data_available);
        }

        @Override
        public int getContentItemsTotal() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ShoppingViewHolder(view);
        }

        /**
         * Whether the product is the one the host last posted, matched by product id
         * or, in sku mode or without a product id, by sku item guid.
         */
        public final boolean isHighlighted(QueryProductByLookResponse product) {
            if (hostMessage == null || hostMessage.data == null || !"host".equals(hostMessage.type)) {
                return false;
            }

            // A non-empty hostProductId wins; only when it is empty is the product id inside the
            // message used.
            final String id;
            if (TextUtils.isEmpty(hostProductId) && hostMessage.data.info != null) {
                id = hostMessage.data.info.productId;
            } else {
                id = hostProductId;
            }

            // In SKU mode a product id is never compared against productId, because the id there
            // names a SKU item; matching then falls through to the SKU item guid.
            final boolean hasHostProductId = !StringUtils2.isNullOrEmpty(id) && !isSkuMode();
            if (hasHostProductId) {
                return id.equals(product.productId);
            }
            // Example with hostSkuGuid empty and a message carrying productId "p1" and skuItemGuid
            // "s1". In product mode the id "p1" is matched above. In SKU mode resolveHighlightId
            // returns "p1", and rows are matched on skuItemGuid "p1".
            final String highlightId = resolveHighlightId();
            if (!StringUtils2.isNullOrEmpty(highlightId)) { // Use host skuGuid
                return highlightId.equals(product.skuItemGuid);
            }

            return false;
        }

        /**
         * Fills one row: image, title and description, price pair, action button, try-look button,
         * click handlers and featured state. Each visual setting is made in both directions,
         * because a recycled holder keeps the previous product's state.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ShoppingViewHolder holder = (ShoppingViewHolder) viewHolder;
            final QueryProductByLookResponse product = products.get(position);
            // A null entry leaves the recycled row showing whatever it last bound.
            if (product == null) {
                return;
            }

            // Glide ties the image request to the row's view, so the request follows that view's
            // lifecycle.
            Glide.with(viewHolder.itemView)
                    .load(product.imageUrl)
                    .into(holder.thumb);
            // With a brand, the brand becomes the title and the product name moves to the
            // description line. Without one, the name is the title and the description line is
            // hidden.
            if (!TextUtils.isEmpty(product.brandName)) {
                holder.title.setText(product.brandName);
                holder.description.setText(product.productName);
                holder.description.setVisibility(View.VISIBLE);
            } else {
                holder.title.setText(product.productName);
                holder.description.setVisibility(View.GONE);
            }
            holder.price.setText(product.formattedSellingPrice);
            // The strikethrough price is decided in order. It is hidden when the original equals
            // the selling price, or when the original parses as zero. When the selling price
            // parses as zero, it is hidden and the main price shows the original instead. It is
            // hidden when there is no formatted original. Otherwise it shows the formatted
            // original. Example: original "20", selling "15" and formatted original "$20" reach
            // the last branch and show "$20" struck through.
            if (product.originalPrice != null &&
                    product.sellingPrice != null &&
                    (PriceParser.parseNumber(product.originalPrice) == PriceParser.parseNumber(product.sellingPrice))) {
                holder.strikethroughPrice.setVisibility(View.GONE);
            } else if (product.originalPrice != null &&
                    (PriceParser.parseNumber(product.originalPrice) == PriceParser.parseNumber("0"))) {
                holder.strikethroughPrice.setVisibility(View.GONE);
            } else if (product.sellingPrice != null &&
                    (PriceParser.parseNumber(product.sellingPrice) == PriceParser.parseNumber("0"))) {
                holder.strikethroughPrice.setVisibility(View.GONE);
                // A zero selling price would read as free, so the original price takes its place
                // as the main price.
                holder.price.setText(product.formattedOriginalPrice);
            } else if (StringUtils2.isNullOrEmpty(product.formattedOriginalPrice)) {
                holder.strikethroughPrice.setVisibility(View.GONE);
            } else {
                holder.strikethroughPrice.setVisibility(View.VISIBLE);
                holder.strikethroughPrice.setText(product.formattedOriginalPrice);
            }

            // A product that can be added to the cart gets an add button that calls addToCart,
            // with the row's thumbnail as the animation source. Any other product gets a buy-now
            // button that passes the product to the click listener; it is shown only when a
            // purchase URL exists.
            if (product.isAbleToAddToCart) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(ResourceUtils.getString(StringResources.daltarex_shopping_list_add_to_cart));
                holder.actionButton.setOnClickListener(clickThrottle.throttleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addToCart(holder.thumb, product.productId);
                    }
                }));
            } else {
                holder.actionButton.setVisibility(!StringUtils2.isNullOrEmpty(product.purchaseUrl) ? View.VISIBLE : View.GONE);
                holder.actionButton.setText(ResourceUtils.getString(StringResources.daltarex_shopping_list_buy_now));
                holder.actionButton.setOnClickListener(clickThrottle.throttleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        productClickListener.onProductClick(view, product, BaseProductFragment.OnProductClickListener.ActionType.BUY_NOW);
                    }
                }));
            }

            // Try-look appears only on the YMK platform and only for products with a shop target.
            // A tap hands the product, the whole list and the live info to the listener.
            if (PackageUtils.isYmkPlatform() && hasShopTarget(product)) {
                holder.tryLookButton.setVisibility(View.VISIBLE);
                holder.tryLookButton.setOnClickListener(clickThrottle.throttleClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (productClickListener != null) {
                            productClickListener.onProductsLoaded(product, products, staticLiveInfo);
                        }
                    }
                }));
            } else {
                holder.tryLookButton.setVisibility(View.GONE);
            }

            // Tapping the row itself reports the product with the POST action.
            holder.root.setOnClickListener(clickThrottle.throttleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productClickListener.onProductClick(v, product, BaseProductFragment.OnProductClickListener.ActionType.POST);
                }
            }));
            // Reset first, since the holder may be recycled from a featured row.
            holder.root.setActivated(false);
            holder.featuredText.setVisibility(View.GONE);
            // Row 0 is always featured, and applyHostChange moves the host's product to the front,
            // so a found host product lands in this row. The else branch also features any other
            // row that matches a host CHANGE_PRODUCT message.
            if (position == 0) {
                holder.root.setActivated(true);
                holder.featuredText.setVisibility(View.VISIBLE);
            } else if (hostMessage != null && hostMessage.data != null && "host".equals(hostMessage.type)) {
                switch (MessageDispatcher.HostMessageAction.from(hostMessage.data.action)) {
                    case CHANGE_PRODUCT:
                        if (isHighlighted(product)) {
                            holder.root.setActivated(true);
                            holder.featuredText.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Picks the id used to match rows by skuItemGuid. A non-empty hostSkuGuid is returned as is.
     * When it is empty and a host message has info, the message's skuItemGuid is used, except in
     * SKU mode with a non-empty message productId, where that productId is used. Without a usable
     * host message, hostSkuGuid is returned even if empty.
     */
    public final String resolveHighlightId() {
        if (hostMessage != null && hostMessage.data != null && "host".equals(hostMessage.type)
                && TextUtils.isEmpty(hostSkuGuid)) {
            if (hostMessage.data.info != null) {
                final String productId = hostMessage.data.info.productId;
                final String skuGuid = hostMessage.data.info.skuItemGuid;
                if (TextUtils.isEmpty(productId) || !isSkuMode()) {
                    return skuGuid;
                } else {
                    return productId;
                }
            }
        }
        return hostSkuGuid;
    }

    /**
     * Called by LoadMoreAdapter when the footer is reached. In SKU mode it fetches the rows for
     * every SKU item and appends them; in product mode it asks the store for the next page of ids.
     * Both paths turn load-more off once products reaches productCount.
     */
    public final LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Once the complete list is in, further loads are refused and the footer is turned
            // off.
            if (loading) {
                loadMoreAdapter.setLoadMoreEnabled(false);
                return;
            }

            // SKU mode, the same test as isSkuMode: no product ids, but SKU items present.
            if (CollectionUtils.isEmpty(staticLiveInfo.productIds) && !CollectionUtils.isEmpty(staticLiveInfo.skuItems)) {
                // Builds the list of SKU guids on the io scheduler. It then zips the SKU and
                // condition lookups, so both must succeed before any rows are built.
                Single.fromCallable(new Callable<List<String>>() {
                    @Override
                    public List<String> call() throws Exception {
                        List<String> skuItemGuids = new ArrayList<>();
                        for (Live.SkuItem item : staticLiveInfo.skuItems) {
                            skuItemGuids.add(item.skuGUID);
                        }
                        return skuItemGuids;
                    }
                }).flatMap(new io.reactivex.functions.Function<List<String>, SingleSource<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>>>() {
                    @Override
                    public SingleSource<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>> apply(List<String> strings) throws Exception {
                        return Single.zip(fetchSkus(strings),
                                fetchConditions(strings, "sku"),
                                new BiFunction<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>, Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>>() {
                                    @Override
                                    public Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>> apply(List<LiveSkuInfo.Sku> skus,
                                                                                                             List<LiveConditionInfo.Result> conditionResults) throws Exception {
                                        return new Pair<>(skus, conditionResults);
                                    }
                                });
                    }
                }).map(new io.reactivex.functions.Function<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>, List<QueryProductByLookResponse>>() {
                    @Override
                    public List<QueryProductByLookResponse> apply(Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>> pair) throws Exception {
                        // LiveSkuInfo.buildProducts combines SKU details, the live's SKU items and
                        // the condition results into product rows.
                        return LiveSkuInfo.buildProducts(pair.first, staticLiveInfo.skuItems, pair.second);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ConsumerSingleObserver<>(new Consumer<List<QueryProductByLookResponse>>() {
                            @Override
                            public void accept(List<QueryProductByLookResponse> value) throws Exception {
                                // Checked again on delivery, because the complete list may have
                                // arrived while this request was in flight.
                                if (loading) {
                                    loadMoreAdapter.setLoadMoreEnabled(false);
                                    return;
                                }

                                // Appends the batch, then reapplies host ordering, so the host's
                                // product stays at index 0 after the list grows.
                                products.addAll(value);
                                applyHostChange();

                                // Reaching productCount marks the list complete, so the footer
                                // stops asking for more.
                                if (products.size() >= productCount) {
                                    loadMoreAdapter.setLoadMoreEnabled(false);
                                    loading = true;
                                } else {
                                    loadMoreAdapter.setLoadMoreEnabled(true);
                                }
                                // A full refresh is needed because the reorder can move rows
                                // anywhere.
                                adapter.notifyDataSetChanged();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.debugThrowable(TAG, "", throwable);
                            }
                        }));
                return;
            }

            // Load the next page of products
            int size = productIdsShown.size();
            // Example with 10 ids shown of productCount 25: rest 15 is at least LOAD_NUMBER, so
            // last is 20 and ids 10 to 19 are requested. On the next call size is 20 and rest 5,
            // so last is 25 and the final five are requested.
            int rest = productCount - size;
            // With nothing shown, the first page has not been requested yet, so there is no offset
            // to continue from.
            if (size == 0) {
                return;
            }
            // productIds may be null outside product mode; this path works only with product ids.
            if (size < productCount && staticLiveInfo.productIds != null) {
                int last = rest >= LOAD_NUMBER ? (LOAD_NUMBER + size) : productCount;
                List<String> nextProductIds = staticLiveInfo.productIds.subList(size, last);
                // Recorded before the response returns, so a second trigger continues after this
                // page instead of asking for it again.
                productIdsShown.addAll(nextProductIds);
                // The page holds at most LOAD_NUMBER ids, so partitioning by ten gives one store
                // request. Its products are flattened into one list and delivered on the main
                // thread; unlike the first page and the full list, this page is not sorted by
                // productIds.
                Observable.fromIterable(Lists.partition(nextProductIds, 10))
                        .flatMapSingle(new io.reactivex.functions.Function<List<String>, SingleSource<List<QueryProductByLookResponse>>>() {
                            @Override
                            public SingleSource<List<QueryProductByLookResponse>> apply(List<String> strings) throws Exception {
                                return rx.ListenableFutures.fromListenable(storeApi.queryProductsByIds(strings), CallingThread.ANY);
                            }
                        })
                        .flatMapIterable(new io.reactivex.functions.Function<List<QueryProductByLookResponse>, Iterable<QueryProductByLookResponse>>() {
                            @Override
                            public Iterable<QueryProductByLookResponse> apply(List<QueryProductByLookResponse> queryProductByLookResponses) throws Exception {
                                return queryProductByLookResponses;
                            }
                        })
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ConsumerSingleObserver<>(new Consumer<List<QueryProductByLookResponse>>() {
                            @Override
                            public void accept(List<QueryProductByLookResponse> value) throws Exception {
                                if (loading) {
                                    loadMoreAdapter.setLoadMoreEnabled(false);
                                    return;
                                }

                                products.addAll(value);
                                applyHostChange();

                                if (products.size() >= productCount) {
                                    loadMoreAdapter.setLoadMoreEnabled(false);
                                    loading = true;
                                } else {
                                    loadMoreAdapter.setLoadMoreEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.debugThrowable(TAG, "", throwable);
                            }
                        }));
            }
        }
    };

    /**
     * Runs after onCreateView, so the adapter, list and checkout views exist. The arguments are
     * parsed and products loaded first. The cart id is then read from preferences before loadCart
     * uses it, and finally checkout handling and the cart subscription are set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            liveRoomInfo = LiveRoomInfo.parse(getArguments().getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
        }
        loadProducts();
        // loadCart reads cartId through getCartIdLong, so the id must be set first.
        cartId = DaltaRexPrefs.getShoppingCartId();
        loadCart();
        // Checkout uses the id of the last loaded cart when there is one, and otherwise the id
        // from preferences. A null id is sent when neither is known. On success the returned
        // target URL is opened through the navigator.
        checkoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amount = 0;
                if (cart != null) {
                    amount = cart.totalQuantity;
                }
                String cartId;
                if (cart != null) {
                    cartId = cart.cartId;
                } else {
                    cartId = LiveShoppingListFragment.this.cartId;
                }
                // PriceParser turns the string id into the Long the checkout request takes.
                Long cartIdLong = StringUtils2.isNullOrEmpty(cartId) ? null : PriceParser.parseLong(cartId);
                // Refreshes the badge with the known quantity, or 0 without a cart.
                cartAmountText.setText(String.valueOf(amount));
                FutureCallbacks.addCallback(storeApi.checkout(
                        cartIdLong, // cartId
                        null,
                        DaltaRexConfig.requireHost().getLocale(),
                        "", ""),
                        new FutureCallback<CheckoutResponse>() {
                            @Override
                            public void onSuccess(CheckoutResponse response) {
                                if (response != null) {
                                    navigator.openUrl(response.targetUrl);
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                Log.debugThrowable(TAG, "", throwable);
                            }
                        });
            }
        });
        // Keeps cart and the badge in step with carts saved to preferences. An entry with an empty
        // cart id clears cart and shows 0.
        cartDisposable = DaltaRexPrefs.getShoppingCartObservable().subscribe(new Consumer<BaseQueryShoppingCartResponse>() {
            @Override
            public void accept(BaseQueryShoppingCartResponse value) {
                cart = !TextUtils.isEmpty(value.cartId) ? value : null;

                // When the badge view is missing, only cart is updated and cartId keeps its
                // previous value.
                if (cartAmountText != null) {
                    if (!TextUtils.isEmpty(value.cartId)) {
                        cartAmountText.setText(String.valueOf(value.totalQuantity));
                        if (cart != null) {
                            cart.totalQuantity = value.totalQuantity;
                        }
                        cartId = value.cartId;
                    } else {
                        cartAmountText.setText("0");
                        cart = null;
                    }
                }
            }
        });
    }

    /**
     * Inflates the list layout and builds the adapter with its one section, the list with the
     * tolerant layout manager and divider, and the checkout button and badge. Every later
     * lifecycle step reads these fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.daltarex_fragment_shopping_list, container, false);
        adapter = new ycl.daltarex.utility.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter();
        adapter.addSection(TAG, new ShoppingSection());

        recyclerView = root.findViewById(ViewIds.live_shopping_list_recyclerview);
        recyclerView.setLayoutManager(new ShoppingLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext(),
                DrawableIds.daltarex_divider_shopping_list_item));
        recyclerView.setAdapter(adapter);

        checkoutView = root.findViewById(ViewIds.live_check_out_btn);
        cartAmountText = root.findViewById(ViewIds.live_check_out_amount);
        return root;
    }


    /**
     * Ends the preference subscription with the view, so its callback stops writing to a detached
     * badge.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cartDisposable.dispose();
    }

    /**
     * Setting a host id reloads the whole list, and applyHostChange uses the new id once the
     * products arrive.
     */
    public void setHostProductId(String hostProductId) {
        this.hostProductId = hostProductId;
        loadProducts();
    }

    /**
     * Reloads the list in the same way as setHostProductId; the SKU guid is what
     * resolveHighlightId returns.
     */
    public void setHostSkuGuid(String hostSkuGuid) {
        this.hostSkuGuid = hostSkuGuid;
        loadProducts();
    }

    /**
     * Reports the add to the live, then asks the store to add the product to the current cart,
     * with a null cart id when none is known. The callback passes through the activity handle, so
     * it is dropped once the activity is gone. On success it stores the returned cart before
     * animating, because the animation's end reads cart.totalQuantity. It then records the cart id
     * and saves the cart to preferences.
     */
    public final void addToCart(final View view, String productId) {
        final HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(getActivity());

        UserInfo host = DaltaRexConfig.requireHost().getUserInfo();
        // The report goes out before the null checks, so it is sent even when the store call is
        // skipped. A missing user gives id 0.
        NetworkLive.reportAddToCart(liveRoomInfo.live.liveId, host != null ? host.id : 0);
        if (staticLiveInfo == null || storeApi == null) {
            return;
        }
        FutureCallbacks.addCallbackOn(
                storeApi.addProduct(
                        productId,
                        getCartIdLong(),
                        null,
                        null),
                HangupListeners.filterFutureCallback(activityHandle, new FutureCallback<AddProductResponse>() {
                    @Override
                    public void onSuccess(AddProductResponse response) {
                        if (response != null) {
                            cart = response;
                            animateToCart(view);
                            cartId = cart.cartId;
                            DaltaRexPrefs.saveShoppingCart(response);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.debugThrowable(TAG, "", throwable);
                    }
                }),
                CallingThread.MAIN);
    }

    /**
     * Returns null when no cart id is stored, so store calls can go without one; otherwise the
     * string is parsed with Long.valueOf.
     */
    @Nullable
    public final Long getCartIdLong() {
        if (!hasCartId()) {
            return null;
        }
        return Long.valueOf(cartId);
    }

    public final boolean hasCartId() {
        return !TextUtils.isEmpty(cartId);
    }

    public void setProductClickListener(OnProductClickListener listener) {
        this.productClickListener = listener;
    }

    /**
     * View that paints a bitmap snapshot of another view and measures to that view's size; used as
     * the image that flies to the cart.
     */
    public static class FlyingView extends View {
        public final int width;
        public final int height;

        public FlyingView(Context context, View view) {
            super(context);
            width = view.getWidth();
            height = view.getHeight();

            // The source must already be laid out with a non-zero size, since Bitmap.createBitmap
            // rejects zero dimensions. Drawing the source into the bitmap copies its current look.
            Bitmap bitmap = Bitmap.createBitmap(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }

        /**
         * Reports a fixed size whatever the parent's measure specs, so the snapshot is never
         * scaled.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Fills position with the source's window coordinates, then places the half-transparent
     * snapshot there through FrameLayout margins. Once added to the window's root, it starts
     * exactly over the source.
     */
    public final View createFlyingView(View source, int width, int height, int[] position) {
        source.getLocationInWindow(position);
        View view = new FlyingView(getActivity(), source);
        view.setAlpha(0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = position[0];
        layoutParams.topMargin = position[1];
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Resets the list to the loading state and starts a load chosen by the live info. SKU mode
     * fetches every SKU row at once. Product mode starts two requests, one for the first page and
     * one for all products: the first page fills the list quickly and installs load-more, and the
     * full result then replaces the list and turns load-more off. Nothing is requested when
     * staticLiveInfo or storeApi is null, or when the live has neither product ids nor SKU items;
     * the section then stays in the loading state.
     */
    public final void loadProducts() {
        products = new ArrayList<>();
        productIdsShown = new ArrayList<>();
        // Needs the adapter from onCreateView.
        adapter.getSection(TAG).setState(Section.State.LOADING);
        adapter.notifyDataSetChanged();

        // Arguments replace any staticLiveInfo already set; without the key, the previous value is
        // kept.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("BaseLiveFragment_KEY_LIVE_SHOP_INFO"))) {
            staticLiveInfo = Model.parseFromJSON(Live.GetStaticLiveInfoResponse.class, getArguments().getString("BaseLiveFragment_KEY_LIVE_SHOP_INFO"));
        }

        if (staticLiveInfo != null && storeApi != null && CollectionUtils.isEmpty(staticLiveInfo.productIds) && !CollectionUtils.isEmpty(staticLiveInfo.skuItems)) {
            // All SKU rows come back in one load, so productCount only serves to compare against
            // the size of products.
            productCount = staticLiveInfo.skuItems.size();
            Single.fromCallable(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    List<String> skuItemGuids = new ArrayList<>();
                    for (Live.SkuItem item : staticLiveInfo.skuItems) {
                        skuItemGuids.add(item.skuGUID);
                    }
                    return skuItemGuids;
                }
            }).flatMap(new io.reactivex.functions.Function<List<String>, SingleSource<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>>>() {
                @Override
                public SingleSource<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>> apply(List<String> strings) throws Exception {
                    return Single.zip(fetchSkus(strings),
                            fetchConditions(strings, "sku"),
                            new BiFunction<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>, Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>>() {
                                @Override
                                public Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>> apply(List<LiveSkuInfo.Sku> skus,
                                                                                                         List<LiveConditionInfo.Result> conditionResults) throws Exception {
                                    return new Pair<>(skus, conditionResults);
                                }
                            });
                }
            }).map(new io.reactivex.functions.Function<Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>>, List<QueryProductByLookResponse>>() {
                @Override
                public List<QueryProductByLookResponse> apply(Pair<List<LiveSkuInfo.Sku>, List<LiveConditionInfo.Result>> pair) throws Exception {
                    return LiveSkuInfo.buildProducts(pair.first, staticLiveInfo.skuItems, pair.second);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerSingleObserver<>(new Consumer<List<QueryProductByLookResponse>>() {
                        @Override
                        public void accept(List<QueryProductByLookResponse> responses) throws Exception {
                            // The first response decides sourceType for the whole list.
                            if (!CollectionUtils.isEmpty(responses)) {
                                sourceType = BaseProductFragment.Util.SourceType.of(responses.get(0).sourceType);
                            }
                            // The SKU rows are complete, so load-more stays off and later page
                            // callbacks are ignored.
                            loading = true;
                            products = new ArrayList<>();
                            products.addAll(responses);
                            applyHostChange();
                            adapter.getSection(TAG).setState(Section.State.LOADED);
                            // Setting the bare adapter again removes any load-more wrapper from
                            // the list.
                            recyclerView.setAdapter(adapter);

                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.setLoadMoreEnabled(false);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.debugThrowable(TAG, "", throwable);
                        }
                    }));
        } else if (staticLiveInfo != null && storeApi != null && !CollectionUtils.isEmpty(staticLiveInfo.productIds)) {
            int size = staticLiveInfo.productIds.size();
            productCount = size;
            // Example: 25 product ids give productCount 25 and put the first 10 in
            // productIdsShown. With 7 ids, all 7 are shown and no load-more adapter is made.
            productIdsShown.addAll(staticLiveInfo.productIds.subList(0, size >= LOAD_NUMBER ? LOAD_NUMBER : size));
            // Load initial 10 products
            Observable.fromIterable(Lists.partition(productIdsShown, LOAD_NUMBER))
                    .flatMapSingle(new io.reactivex.functions.Function<List<String>, SingleSource<List<QueryProductByLookResponse>>>() {
                        @Override
                        public SingleSource<List<QueryProductByLookResponse>> apply(List<String> strings) throws Exception {
                            return rx.ListenableFutures.fromListenable(storeApi.queryProductsByIds(strings), CallingThread.ANY);
                        }
                    })
                    .flatMapIterable(new io.reactivex.functions.Function<List<QueryProductByLookResponse>, Iterable<QueryProductByLookResponse>>() {
                        @Override
                        public Iterable<QueryProductByLookResponse> apply(List<QueryProductByLookResponse> queryProductByLookResponses) throws Exception {
                            return queryProductByLookResponses;
                        }
                    })
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerSingleObserver<>(new Consumer<List<QueryProductByLookResponse>>() {
                        @Override
                        public void accept(List<QueryProductByLookResponse> value) throws Exception {
                            // If the full list already arrived, this first page would duplicate
                            // its rows, so it is dropped.
                            if (loading) {
                                return;
                            }

                            if (!CollectionUtils.isEmpty(value)) {
                                sourceType = BaseProductFragment.Util.SourceType.of(value.get(0).sourceType);
                            }

                            // Reorders the store results to match productIds; see
                            // sortByProductIds.
                            final List<QueryProductByLookResponse> sorted = sortByProductIds(value);

                            adapter.getSection(TAG).setState(Section.State.LOADED);
                            products.addAll(sorted);
                            applyHostChange();
                            // The list is wrapped for load-more only when rows are still missing;
                            // the listener then fetches the following pages.
                            if (products.size() < productCount) {
                                loadMoreAdapter = new LoadMoreAdapter(getActivity(), adapter, loadMoreListener);
                                recyclerView.setAdapter(loadMoreAdapter);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.debugThrowable(TAG, "", throwable);
                        }
                    }));

            // Fetch all products of the live
            Observable.fromIterable(Lists.partition(staticLiveInfo.productIds, LOAD_NUMBER))
                    .flatMapSingle(new io.reactivex.functions.Function<List<String>, SingleSource<List<QueryProductByLookResponse>>>() {
                        @Override
                        public SingleSource<List<QueryProductByLookResponse>> apply(List<String> strings) throws Exception {
                            return rx.ListenableFutures.fromListenable(storeApi.queryProductsByIds(strings), CallingThread.ANY);
                        }
                    })
                    .flatMapIterable(new io.reactivex.functions.Function<List<QueryProductByLookResponse>, Iterable<QueryProductByLookResponse>>() {
                        @Override
                        public Iterable<QueryProductByLookResponse> apply(List<QueryProductByLookResponse> queryProductByLookResponses) throws Exception {
                            return queryProductByLookResponses;
                        }
                    })
                    .toList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ConsumerSingleObserver<>(new Consumer<List<QueryProductByLookResponse>>() {
                        @Override
                        public void accept(List<QueryProductByLookResponse> value) throws Exception {

                            if (!CollectionUtils.isEmpty(value)) {
                                sourceType = BaseProductFragment.Util.SourceType.of(value.get(0).sourceType);
                            }

                            final List<QueryProductByLookResponse> sorted = sortByProductIds(value);

                            // Marks the list complete and replaces whatever the first page and
                            // load-more appended, so this result is the final content.
                            loading = true;
                            products = new ArrayList<>();
                            products.addAll(sorted);

                            // Show check out button if any shopping product is purchasable
                            for (QueryProductByLookResponse product : products) {
                                // The checkout button is shown as soon as any product is
                                // purchasable. Only this full-list path changes its visibility.
                                if (product.isAbleToAddToCart) {
                                    checkoutView.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }

                            applyHostChange();
                            adapter.getSection(TAG).setState(Section.State.LOADED);

                            // Swaps the load-more wrapper out for the bare adapter; setAdapter
                            // also redraws the list.
                            recyclerView.setAdapter(adapter);

                            // The wrapper may still exist from the first page; it is turned off as
                            // well.
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.setLoadMoreEnabled(false);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.verboseThrowable(TAG, "", throwable);
                        }
                    }));
        }
    }

    /** The product the host named before the list was loaded; shown once it is. */
    @Nullable
    public String pendingProductId;

    /** Whether the product list is loaded (so showProduct can find the products). */
    public boolean isReady() {
        // Ready only after a load callback has set the section to LOADED. An id given before then
        // can be kept with setPendingProductId, which applyHostChange scrolls to once rows arrive.
        return products != null && adapter != null && adapter.getSection(TAG) != null
                && adapter.getSection(TAG).getState() == Section.State.LOADED;
    }

    /**
     * The id is consumed the next time applyHostChange runs with a list present.
     */
    public void setPendingProductId(@Nullable String productId) {
        pendingProductId = productId;
    }

    /** Scrolls the list to the product with this product id or sku item guid, if it is listed. */
    public void showProduct(String id) {
        if (products == null || recyclerView == null || TextUtils.isEmpty(id)) {
            return;
        }
        // The id is tried first as a product id, then as a SKU item guid, so one call serves both
        // modes.
        QueryProductByLookResponse product = BaseProductFragment.Util.findByProductId(products, id);
        if (product == null) {
            product = BaseProductFragment.Util.findBySkuItemGuid(products, id);
        }
        if (product != null) {
            recyclerView.scrollToPosition(products.indexOf(product));
        }
    }

    /** The replay ended: no product is the host's any more. */
    public void onReplayEnded() {
        // Clearing all three host fields means isHighlighted and applyHostChange find no host
        // product. Rebinding removes any extra highlight, but row 0 stays featured because binding
        // always marks it.
        hostMessage = null;
        hostProductId = "";
        hostSkuGuid = "";
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Shows or hides the list panel (hidden while the page's overlay is open). */
    public void setPanelVisible(boolean visible) {
        // Does nothing while the fragment has no view.
        if (getView() != null) {
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Scrolls the list to the first product of this SKU, if it is listed. */
    public void selectSku(String skuGuid) {
        if (products == null || recyclerView == null || TextUtils.isEmpty(skuGuid)) {
            return;
        }
        // Matches on the product's skuGuid, not skuItemGuid, and scrolls only to the first match.
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i) != null && skuGuid.equals(products.get(i).skuGuid)) {
                recyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Runs after each batch lands. It first scrolls to any pending product. Then, for a host
     * CHANGE_PRODUCT message, it finds the host's product by product id (outside SKU mode) or by
     * the guid from resolveHighlightId, and moves it to index 0. The callers notify or reset the
     * adapter afterwards.
     */
    public final void applyHostChange() {
        if (pendingProductId != null && products != null) {
            final String pending = pendingProductId;
            pendingProductId = null;
            // Posted, so the scroll runs after the caller finishes updating the list and adapter
            // in the current main-thread task.
            recyclerView.post(() -> showProduct(pending));
        }
        if (hostMessage == null || hostMessage.data == null || !"host".equals(hostMessage.type)) {
            return;
        }
        // Same id choice as in isHighlighted, so ordering and highlighting agree on which product
        // is the host's.
        final String id;
        if (TextUtils.isEmpty(hostProductId) && hostMessage.data.info != null) {
            id = hostMessage.data.info.productId;
        } else {
            id = hostProductId;
        }
        final String highlightId = resolveHighlightId();


        QueryProductByLookResponse hostPostProduct = null;

        switch (MessageDispatcher.HostMessageAction.from(hostMessage.data.action)) {
            case CHANGE_PRODUCT:
                final boolean hasHostProductId = !StringUtils2.isNullOrEmpty(id) && !isSkuMode();
                if (hasHostProductId) {
                    hostPostProduct = BaseProductFragment.Util.findByProductId(products, id);
                } else if (!StringUtils2.isNullOrEmpty(highlightId)) { // Use host skuGuid
                    hostPostProduct = BaseProductFragment.Util.findBySkuItemGuid(products, highlightId);
                }

                // Example: products [a, b, c] with the host on c. c is removed from index 2 and
                // put back at 0, giving [c, a, b]; a host product already at 0 stays where it is.
                if (hostPostProduct != null && !CollectionUtils.isEmpty(products)) {
                    final int pos = products.indexOf(hostPostProduct);
                    products.remove(pos);
                    products.add(0, hostPostProduct);
                }
                break;
        }
    }

    /**
     * Stores the message and takes the host ids from it without reloading. data must not be null,
     * since its data field is read; the ids change only when data.data and its info are present.
     * In SKU mode a non-empty productId from the message becomes the SKU guid; otherwise the
     * message's skuItemGuid is used.
     */
    public void setHostMessage(Live.GetStaticLiveInfoResponse.HistoryMsg data) {
        hostMessage = data;
        if (data.data != null && data.data.info != null) {
            hostProductId = data.data.info.productId;
            if (isSkuMode() && !TextUtils.isEmpty(hostMessage.data.info.productId)) {
                hostSkuGuid = hostMessage.data.info.productId;
            } else {
                hostSkuGuid = hostMessage.data.info.skuItemGuid;
            }
        }
    }

    /**
     * Returns a copy ordered by where each productId appears in staticLiveInfo.productIds.
     * Ordering.explicit throws for an id missing from that list (a null id is compared as "") and
     * for duplicate entries in productIds. Any such failure returns the input unsorted.
     */
    public final List<QueryProductByLookResponse> sortByProductIds(List<QueryProductByLookResponse> products) {
        try {
            // Sort product responses in the order of the live's product ids
            List<QueryProductByLookResponse> sorted = new ArrayList<>(products);
            Collections.sort(sorted, Ordering.explicit(staticLiveInfo.productIds)
                    .onResultOf(new Function<QueryProductByLookResponse, String>() {
                        @NotNull
                        @Override
                        public String apply(@NullableDecl QueryProductByLookResponse t) {
                            if (t != null && t.productId != null) {
                                return t.productId;
                            } else {
                                return "";
                            }
                        }
                    }));
            return sorted;
        } catch (Throwable e) {
            return products;
        }
    }

    /**
     * Looks up SKU details in batches of 30 guids, all against the first target product in the
     * live's metadata. Missing metadata makes each batch an error, which fails the whole Single.
     * The batch responses are merged into one flat list in completion order.
     */
    public final Single<List<LiveSkuInfo.Sku>> fetchSkus(List<String> skus) {
        return Observable.fromIterable(Lists.partition(skus, 30))
                .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<LiveSkuInfo.GetSkuResponse>>() {
                    @Override
                    public Single<LiveSkuInfo.GetSkuResponse> apply(List<String> strings) throws Exception {
                        if (staticLiveInfo.metadata == null || CollectionUtils.isEmpty(staticLiveInfo.metadata.targetProducts)) {
                            return Single.error(new RuntimeException("Can't get channel."));
                        }
                        return rx.ListenableFutures.fromListenable(LiveApiEndpoints.fetchSkuInfo(strings, staticLiveInfo.metadata.targetProducts.get(0)), CallingThread.ANY);
                    }
                })
                .toList()
                .map(new io.reactivex.functions.Function<List<LiveSkuInfo.GetSkuResponse>, List<LiveSkuInfo.Sku>>() {
                    @Override
                    public List<LiveSkuInfo.Sku> apply(List<LiveSkuInfo.GetSkuResponse> responses) throws Exception {
                        List<LiveSkuInfo.Sku> list = new ArrayList<>();
                        for (LiveSkuInfo.GetSkuResponse response : responses) {
                            list.addAll(response.skus);
                        }
                        return list;
                    }
                });
    }

    /**
     * Same batching and channel rule as fetchSkus, asking for condition results of the given type;
     * the SKU loaders pass "sku".
     */
    public final Single<List<LiveConditionInfo.Result>> fetchConditions(List<String> skus, String type) {
        return Observable.fromIterable(Lists.partition(skus, 30))
                .flatMapSingle(new io.reactivex.functions.Function<List<String>, Single<LiveConditionInfo.GetConditionResponse>>() {
                    @Override
                    public Single<LiveConditionInfo.GetConditionResponse> apply(List<String> strings) throws Exception {
                        if (staticLiveInfo.metadata == null || CollectionUtils.isEmpty(staticLiveInfo.metadata.targetProducts)) {
                            return Single.error(new RuntimeException("Can't get channel."));
                        }
                        return rx.ListenableFutures.fromListenable(LiveApiEndpoints.fetchConditionInfo(strings, staticLiveInfo.metadata.targetProducts.get(0), type), CallingThread.ANY);
                    }
                })
                .toList()
                .map(new io.reactivex.functions.Function<List<LiveConditionInfo.GetConditionResponse>, List<LiveConditionInfo.Result>>() {
                    @Override
                    public List<LiveConditionInfo.Result> apply(List<LiveConditionInfo.GetConditionResponse> response) throws Exception {
                        List<LiveConditionInfo.Result> list = new ArrayList<>();
                        for (LiveConditionInfo.GetConditionResponse r : response) {
                            list.addAll(r.results);
                        }
                        return list;
                    }
                });
    }

    /**
     * SKU mode means the live lists no product ids but does list SKU items. It also changes how
     * host ids are read in isHighlighted, resolveHighlightId and setHostMessage.
     */
    public boolean isSkuMode() {
        return staticLiveInfo != null && CollectionUtils.isEmpty(staticLiveInfo.productIds) && !CollectionUtils.isEmpty(staticLiveInfo.skuItems);
    }

    /**
     * Queries the store for the cart named by cartId, or with null when none is known. The
     * activity handle drops the result once the activity is gone. A response updates cart, the
     * badge and cartId, and is saved to preferences.
     */
    public final void loadCart() {
        final HangupListeners.ActivityHandle activityHandle = HangupListeners.activityAlive(getActivity());
        FutureCallbacks.addCallback(
                storeApi.queryShoppingCart(getCartIdLong()),
                HangupListeners.filterFutureCallback(activityHandle, new FutureCallback<QueryShoppingCartResponse>() {
                    @Override
                    public void onSuccess(QueryShoppingCartResponse cartResponse) {
                        if (cartResponse != null) {
                            cart = cartResponse;
                            cartAmountText.setText(String.valueOf(cartResponse.totalQuantity));
                            cartId = cartResponse.cartId;
                            DaltaRexPrefs.saveShoppingCart(cartResponse);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.debugThrowable(TAG, "", throwable);
                    }
                }));
    }

    /**
     * Animates a snapshot of the source from its window position to the checkout text, and updates
     * the badge when it lands. Nothing happens while the fragment has no activity.
     */
    public final void animateToCart(View source) {
        if (getActivity() == null) {
            return;
        }
        // Receive window coordinates: flyPosition for the source, filled inside createFlyingView,
        // and targetPosition for the checkout text.
        final int[] flyPosition = new int[2];
        final int[] targetPosition = new int[2];

        final View flyingView = createFlyingView(source, source.getWidth(), source.getHeight(), flyPosition);

        // The snapshot is added to the window's root view so it can pass over every other view; it
        // is removed when the animation ends.
        final ViewGroup root = (ViewGroup) getActivity().findViewById(android.R.id.content).getRootView();
        root.addView(flyingView);

        // The target is the checkout text inside the checkout view, measured in the same window
        // coordinates as the start.
        LiveShoppingListFragment.this.checkoutView.findViewById(ViewIds.live_check_out_text)
                .getLocationInWindow(targetPosition);
        ViewAnimationUtils.flyTo(flyingView,
                flyPosition[1], // y
                targetPosition[0],
                targetPosition[1],
                flyPosition[0],
                flyPosition[1],
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The badge changes only on landing, using the cart that addToCart stored
                        // before starting the animation.
                        cartAmountText.setText(String.valueOf(cart.totalQuantity));
                        root.removeView(flyingView);
                        // Removing the listeners leaves the animator holding no reference to this
                        // fragment's views.
                        animator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                },
                1080.0f,
                true);

    }
}
