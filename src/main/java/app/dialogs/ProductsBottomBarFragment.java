/*
 * Shows the products of a makeup look as a sectioned, sticky-header list in a fragment.
 * onActivityCreated parses the look or SKU list from the arguments as JSON, builds header and
 * product sections in a FlexibleAdapter, and attaches it to the RecyclerView. Each ProductItem
 * binds brand, name, prices and a cart control; tapping the row opens a product page, and tapping
 * the cart control adds to the cart widget and notifies the consultation UI. Scroll state changes
 * and onPause call reportVisibleProducts, which uses ShownItemTracker to send one show event per
 * newly visible product. The cart widget and consultation UI must be set before onActivityCreated,
 * because items capture them when they are created.
 */
package app.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.editflow.ScrollHelper;
import intents.ActivityLauncher;
import app.util.CollectionUtils;
import app.util.HangupListeners;
import w.ListDividerDecoration;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.LiveCategoryCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.PriraLinBaseUI;

import checks.Preconditions2;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.google.common.base.Objects;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import selection.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.adapter.items.BeautyCircleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

public class ProductsBottomBarFragment extends Fragment {
    private static final String TAG = "ProductsBottomBarFragment";
    public static final String KEY_LOOK_INFO = "KEY_LOOK_INFO";
    public static final String KEY_SKU_PRODUCT_INFO_LIST = "KEY_SKU_PRODUCT_INFO_LIST";
    public static final String KEY_LOOK_NAME = "KEY_LOOK_NAME";
    public static final String KEY_IS_BA = "KEY_IS_BA";
    public static final String KEY_SHOW_LOOK_SECTION = "KEY_SHOW_LOOK_SECTION";

    public static final String KEY_IS_SHOP_LOOK_CAM = "KEY_IS_SHOP_LOOK_CAM";
    public static final String KEY_SHOP_LOOK_CAM_EVENT_MODE = "KEY_SHOP_LOOK_CAM_EVENT_MODE";

    /**
     * Starts empty; onActivityCreated appends the look section and then the SKU section, so
     * adapter positions count header rows as well as products.
     */
    public final FlexibleAdapter<BeautyCircleItem> adapter = new FlexibleAdapter<>(new ArrayList<>());
    /**
     * Stays null until the end of onActivityCreated, so reportVisibleProducts does nothing before
     * the list is set up.
     */
    public ShownItemTracker shownItemTracker;
    /**
     * Adapter position of the last product whose show event was sent; -1 means none yet. It is
     * only ever set to a loop index above its current value, so it never goes back.
     */
    public int lastReportedPosition = -1;
    public ShoppingCartWidget shoppingCartWidget;
    public PriraLinBaseUI consultUi;

    public boolean isBa;
    public boolean showLookSection;
    /**
     * Kept non-null, because onActivityCreated takes its length when it builds the section header
     * text.
     */
    public String lookName = "";
    public QueryProductByLookResponse lookResponse;
    public List<QueryProductBySkuResponse> skuProducts;

    /**
     * Keeps a high-water mark of the unbroken run of visible positions from the top of the list,
     * used to decide which products still need a show event.
     */
    public static class ShownItemTracker {
        public final RecyclerView recyclerView;
        public int lastVisible = -1;

        public ShownItemTracker(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Walks forward from lastVisible + 1 and stops at the first position that is past the item
         * count or not shown, so lastVisible never decreases. Example: lastVisible -1, positions 0
         * to 3 shown and 4 not: it ends at 3. A hidden position blocks any shown positions after
         * it from being counted.
         */
        public final void markVisibleItems() {
            if (this.recyclerView.getAdapter() == null) {
                return;
            }
            int lastVisibleNext = lastVisible;
            int itemCount = recyclerView.getAdapter().getItemCount();
            while (true) {
                lastVisibleNext++;
                if (lastVisibleNext >= itemCount) {
                    break;
                } else if (!ScrollHelper.isItemShown(this.recyclerView, lastVisibleNext)) {
                    break;
                } else {
                    lastVisible = lastVisibleNext;
                }
            }
        }

        public int getLastVisible() {
            return lastVisible;
        }
    }

    /**
     * Section header row that shows a title over a color resource background; products point back
     * to it through setHeader.
     */
    public static class HeaderItem extends BeautyCircleItem<HeaderItem.HeaderViewHolder> implements IHeader<HeaderItem.HeaderViewHolder> {

        public final String title;
        public final int backgroundRes;

        public HeaderItem(String title, @ColorRes int backgroundRes) {
            this.title = title;
            this.backgroundRes = backgroundRes;
        }

        @Override
        public HeaderViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new HeaderViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, HeaderViewHolder holder, int position, List<Object> payloads) {
            HeaderViewHolder.getTitleView(holder).setText(this.title);
            HeaderViewHolder.getBackgroundView(holder).setBackgroundResource(this.backgroundRes);
        }

        /**
         * Identity equality, so two headers with the same title and color are still separate
         * sections to the adapter. hashCode stays consistent with this, because equal objects are
         * the same object.
         */
        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.title, this.backgroundRes);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.consultation_product_list_header;
        }

        public static class HeaderViewHolder extends SelectableViewHolder {
            public final TextView titleView;
            public final ConstraintLayout backgroundView;

            public HeaderViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
                super(view, adapter, true);
                titleView = view.findViewById(R.id.header);
                backgroundView = view.findViewById(R.id.background);
            }

            public static TextView getTitleView(HeaderViewHolder holder) {
                return holder.titleView;
            }

            public static ConstraintLayout getBackgroundView(HeaderViewHolder holder) {
                return holder.backgroundView;
            }
        }
    }

    /**
     * Inner, non-static class, because its listeners read the fragment's arguments, consultUi,
     * look response and activity.
     */
    public class ProductItem extends BeautyCircleItem<ProductItem.ProductViewHolder> implements ISectionable<ProductItem.ProductViewHolder, HeaderItem> {

        public final QueryProductBySkuResponse product;
        /**
         * When true, binding hides both price views and labels the cart control with the shop
         * string instead of add to cart.
         */
        public final boolean shopMode;
        public final ShoppingCartWidget cartWidget;
        /**
         * Controls the cart container's visibility with INVISIBLE rather than GONE, so the row
         * keeps its layout space either way.
         */
        public final boolean showAddToCart;
        public HeaderItem header;

        public ProductItem(QueryProductBySkuResponse product, final boolean shopMode, boolean showAddToCart, ShoppingCartWidget cartWidget) {
            // Assigned here rather than where it is declared, because the lambda calls this item's
            // openYcsUrl.
            this.itemClickListener = view -> ProductItem.this.openYcsUrl(view);
            this.product = product;
            this.shopMode = shopMode;
            this.showAddToCart = showAddToCart;
            this.cartWidget = cartWidget;
        }

        public class ProductViewHolder extends SelectableViewHolder {
            public final ImageView thumbView;
            public final TextView titleView;
            public final TextView descriptionView;
            public final TextView strikePriceView;
            public final TextView priceView;
            public final View cartContainer;
            public final TextView cartTextView;

            public ProductViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
                super(view, adapter);
                thumbView = view.findViewById(R.id.shopping_thumb);
                titleView = view.findViewById(R.id.shopping_title);
                descriptionView = view.findViewById(R.id.shopping_description);
                strikePriceView = view.findViewById(R.id.shopping_price_strikethrough);
                priceView = view.findViewById(R.id.shopping_price);
                cartContainer = view.findViewById(R.id.shopping_cart_container);
                cartTextView = view.findViewById(R.id.shopping_cart_text);
            }

            public static ImageView getThumbView(ProductViewHolder holder) {
                return holder.thumbView;
            }

            public static TextView getTitleView(ProductViewHolder holder) {
                return holder.titleView;
            }

            public static TextView getDescriptionView(ProductViewHolder holder) {
                return holder.descriptionView;
            }

            public static TextView getStrikePriceView(ProductViewHolder holder) {
                return holder.strikePriceView;
            }

            public static TextView getPriceView(ProductViewHolder holder) {
                return holder.priceView;
            }

            public static TextView getCartTextView(ProductViewHolder holder) {
                return holder.cartTextView;
            }

            public static View getCartContainer(ProductViewHolder holder) {
                return holder.cartContainer;
            }

            public final void showSoldOut() {
                cartTextView.setText(R.string.ycs_sold_out);
                cartTextView.setEnabled(false);
            }

            /**
             * Re-enables the cart text when the product is not sold out. Holders are recycled, so
             * a row last bound to a sold-out product would otherwise stay disabled. It runs after
             * bindViewHolder sets the cart label, so the sold-out text replaces that label.
             */
            public void updateSoldOut(QueryProductBySkuResponse resp) {
                if (resp.isSoldOut) {
                    showSoldOut();
                } else {
                    cartTextView.setEnabled(true);
                }
            }
        }

        /**
         * Reads the product from the view tag that bindViewHolder sets on the cart container, not
         * from the item's field.
         */
        public final View.OnClickListener addToCartListener = new View.OnClickListener() {

            // Logs only when the arguments mark the shop-the-look camera, carry a non-null event
            // mode and the fragment has a look response. The event records the look guid and the
            // feature that BeautyMode maps from the SKU type.
            private void logAddToCart(QueryProductBySkuResponse resp) {
                Bundle bun = ProductsBottomBarFragment.this.getArguments();

                if (bun != null) {
                    boolean isShopTheLookCam = bun.getBoolean(KEY_IS_SHOP_LOOK_CAM);
                    YMKLiveCamEvent.Mode mode = (YMKLiveCamEvent.Mode)bun.getSerializable(KEY_SHOP_LOOK_CAM_EVENT_MODE);
                    if (isShopTheLookCam && mode != null && getLook(ProductsBottomBarFragment.this) != null) {
                        EventHelper.setLookName(getLook(ProductsBottomBarFragment.this).lookGuid);
                        YMKLiveCamEvent eventObj = new YMKLiveCamEvent(YMKLiveCamEvent.Operation.ADD_TO_CART, mode, LiveCategoryCtrl.TabCategory.NONE);
                        BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(resp.skuType);
                        eventObj.putFeatureGuids(beautyMode.getEventFeature(), resp.skuGuid, resp.skuItemGuid).applyLookGuid().logSync();
                    }
                }
            }

            @Override
            public void onClick(View view) {
                // Without a cart widget, the click is only logged as an error and nothing is
                // added.
                if (ProductItem.getCartWidget(ProductItem.this) != null) {
                    QueryProductBySkuResponse resp = (QueryProductBySkuResponse)view.getTag();
                    // All three flags must allow the add; otherwise the click does nothing at all,
                    // not even the event log.
                    if (!resp.isSoldOut && resp.isBuyable && resp.isAbleToAddToCart) {
                        logAddToCart(resp);
                        // When ActivityLauncher reports this product id as pending, the cart add
                        // and the added-to-cart notice are skipped. The event log above and the
                        // consultUi callback below still run.
                        if (!ActivityLauncher.isPending(resp.productId)) {
                            ProductItem.getCartWidget(ProductItem.this).addToCart(resp.productId);
                            ProductItem.getCartWidget(ProductItem.this).showAddedToCart(resp.productId);
                        }

                        if (ProductsBottomBarFragment.getConsultUi(ProductsBottomBarFragment.this) != null) {
                            ProductsBottomBarFragment.getConsultUi(ProductsBottomBarFragment.this).onAddToCart(resp.productId);
                        }

                    }
                } else {
                    Log.error(TAG, "onAddToCartButtonClickListener shoppingCartWidget is null");
                }
            }


        };

        public final View.OnClickListener itemClickListener;

        public static ShoppingCartWidget getCartWidget(ProductItem item) {
            return item.cartWidget;
        }

        public QueryProductBySkuResponse getProduct() {
            return this.product;
        }

        @Override
        public ProductViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new ProductViewHolder(view, adapter);
        }

        /**
         * Reads the product from the row's tag set in bindViewHolder. It opens the page only for a
         * non-empty URL while the activity is alive, passing on the URL's sourceType query
         * parameter and appending hideTryItBtn=true.
         */
        private void openYcsUrl(View view) {
            QueryProductBySkuResponse item = (QueryProductBySkuResponse)view.getTag();
            if (!TextUtils.isEmpty(item.ycsUrl) && HangupListeners.activityAlive(ProductsBottomBarFragment.this.getActivity()).isAlive()) {
                String sourceType = Uri.parse((String)item.ycsUrl).getQueryParameter("sourceType");
                if (item.ycsUrl != null) {
                    Intents.openProductPage(ProductsBottomBarFragment.this.getActivity(), ActionUrlHelper.appendQuery(item.ycsUrl, "hideTryItBtn=true"), sourceType);
                }

            }
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ProductViewHolder holder, int position, List<Object> payloads) {
            QueryProductBySkuResponse resp = this.product;
            // A null product leaves the recycled holder showing whatever an earlier binding set.
            if (resp == null) {
                return;
            }
            ProductViewHolder.getThumbView(holder).setImageURI(Uri.parse((String)resp.imageUrl));
            ProductViewHolder.getTitleView(holder).setText(resp.brandName);
            ProductViewHolder.getDescriptionView(holder).setText(resp.productName);
            if (this.shopMode) {
                ProductViewHolder.getStrikePriceView(holder).setVisibility(View.GONE);
                ProductViewHolder.getPriceView(holder).setVisibility(View.GONE);
                ProductViewHolder.getCartTextView(holder).setText(R.string.shop);
            } else {
                // On sale, the original price is shown as the struck-through price next to the
                // selling price; otherwise only the selling price view stays visible.
                if (resp.isOnSale()) {
                    ProductViewHolder.getStrikePriceView(holder).setVisibility(View.VISIBLE);
                    ProductViewHolder.getStrikePriceView(holder).setText((CharSequence)resp.formattedOriginalPrice);
                } else {
                    ProductViewHolder.getStrikePriceView(holder).setVisibility(View.GONE);
                }
                ProductViewHolder.getPriceView(holder).setVisibility(View.VISIBLE);
                ProductViewHolder.getPriceView(holder).setText((CharSequence)resp.formattedSellingPrice);
                ProductViewHolder.getCartTextView(holder).setText(R.string.daltarex_shopping_list_add_to_cart);
            }

            ProductViewHolder.getCartContainer(holder).setVisibility(this.showAddToCart ? View.VISIBLE : View.INVISIBLE);
            ProductViewHolder.getCartContainer(holder).setOnClickListener(this.addToCartListener);

            // Both tags carry the same response object, so the cart listener and the row click
            // listener can recover the product from the clicked view.
            ProductViewHolder.getCartContainer(holder).setTag(resp);
            holder.updateSoldOut(resp);
            holder.itemView.setTag(resp);
            holder.itemView.setOnClickListener(this.itemClickListener);
        }

        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int hashCode() {
            // Hashes the fields, but equals is identity, so the adapter treats every item instance
            // as distinct.
            return Objects.hashCode(this.product, this.shopMode, this.showAddToCart, this.cartWidget);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.products_list_item;
        }

        @Override
        public HeaderItem getHeader() {
            return this.header;
        }

        @Override
        public void setHeader(HeaderItem header) {
            this.header = header;
        }
    }

    /**
     * Stores the look itself and also takes its name and product references as the look data. The
     * look response later becomes the single product of the look section.
     */
    public final void setLookResponse(@NonNull QueryProductByLookResponse response) {
        lookResponse = response;
        setLookData(response.productName, response.productRefs);
    }

    public final void setLookData(@Nullable String name, @Nullable List<QueryProductBySkuResponse> list) {
        // Empty or null names become "" so that header building can rely on a non-null name.
        lookName = TextUtils.isEmpty(name) ? "" : name;
        skuProducts = list;
    }

    public final boolean isAddToCartAllowed() {
        // Evaluates as (consultUi present and enabling add-to-cart) or not isBa. Example: isBa
        // true with consultUi null gives false, so every item's cart container is invisible.
        if (consultUi != null && consultUi.isAddToCartEnabled() || isBa == false) {
            return true;
        }

        return false;
    }

    /**
     * Expects a non-null consultUi, since it immediately takes its cart widget as the fragment's
     * cart widget.
     */
    public void attachConsultUi(PriraLinBaseUI consultUi) {
        this.consultUi = consultUi;
        setCartWidget(consultUi.getCartWidget());
    }

    public void setCartWidget(ShoppingCartWidget cartWidget) {
        shoppingCartWidget = cartWidget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a view or a recyclerView, nothing is parsed and shownItemTracker stays null, so
        // visibility reporting stays off.
        if (getView() == null) {
            return;
        }

        RecyclerView lv = getView().findViewById(R.id.recyclerView);
        if (lv == null) {
            return;
        }
        if (getArguments() != null) {
            // Look info takes priority over a SKU list when both keys are present.
            if (getArguments().containsKey(KEY_LOOK_INFO)) {
                QueryProductByLookResponse res = Model.parseFromJSON(QueryProductByLookResponse.class, getArguments().getString(KEY_LOOK_INFO));
                if (res != null) {
                    setLookResponse(res);
                }
            } else if (getArguments().containsKey(KEY_SKU_PRODUCT_INFO_LIST)) {
                String jobjProduct = getArguments().getString(KEY_SKU_PRODUCT_INFO_LIST);
                List<QueryProductBySkuResponse> list = Model.parseList(QueryProductBySkuResponse.class, jobjProduct);
                setLookData(getArguments().getString(KEY_LOOK_NAME), list);
            } else {
                // With neither key, it logs and returns before the adapter is attached, so the
                // list stays empty and reportVisibleProducts never runs its loop.
                Log.errorThrowable(TAG, "", new IllegalArgumentException("need put KEY_LOOK_PRODUCT_INFO or KEY_SKU_PRODUCT_INFO_LIST to bundle as parameter"));
                return;
            }

            // A parse that produced nothing is only logged; building continues, and an empty or
            // missing list simply adds no section.
            if (lookResponse == null && skuProducts == null) {
                Log.errorThrowable(TAG, "", new IllegalArgumentException("wrong parameter format"));
            }
            // These flags are read before any item is created, because isAddToCartAllowed and the
            // look-section check below depend on them.
            isBa = getArguments().getBoolean(KEY_IS_BA);
            showLookSection = getArguments().getBoolean(KEY_SHOW_LOOK_SECTION, false);
        }


        lv.setLayoutManager(new SmoothScrollLinearLayoutManager(Preconditions2.checkNotNull(getActivity())));
        lv.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.divider_shopping_list_item));

        // Makes section headers visible from the start and keeps the current header pinned while
        // scrolling.
        this.adapter.setDisplayHeadersAtStartUp(true).setStickyHeaders(true);
        ProductItem item;

        String headerText = getString(R.string.products_in_this_look) + ": " + lookName;
        SpannableStringBuilder sb = new SpannableStringBuilder(headerText);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // The bold span covers only the trailing look name. Example: with lookName "Rose", the
        // span runs from headerText.length() - 4 to the end. An empty name gives an empty span.
        sb.setSpan(boldSpan, headerText.length() - lookName.length(), headerText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The look section appears only when the arguments ask for it and a look response exists;
        // it holds the look as one product at position 0.
        if (showLookSection && lookResponse != null) {
            HeaderItem lookHeader = new HeaderItem(getString(R.string.shop_the_look), R.color.recycler_view_decorator);
            this.adapter.addSection(lookHeader);

            item = new ProductItem(lookResponse, false, isAddToCartAllowed(), shoppingCartWidget);
            item.setHeader(lookHeader);
            this.adapter.addItemToSection(item, lookHeader, 0);
        }

        // The SKU section gets its own header with the products-in-this-look text; each product is
        // placed at its list index within that section.
        if (!CollectionUtils.isEmpty(skuProducts) ) {
            HeaderItem h = new HeaderItem(sb.toString(), R.color.white);
            this.adapter.addSection(h);

            for (int i = 0; i < skuProducts.size(); i++) {
                item = new ProductItem(skuProducts.get(i), false, isAddToCartAllowed(), shoppingCartWidget);
                item.setHeader(h);
                this.adapter.addItemToSection(item, h, i);
            }
        }

        lv.setAdapter(adapter);

        // Every scroll state change, such as dragging, settling or idle, triggers a report of
        // newly visible products.
        lv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                reportVisibleProducts();
            }
        });
        // Created only after the adapter is attached; before this point reportVisibleProducts
        // returns early.
        shownItemTracker = new ShownItemTracker(lv);
    }

    // Sends a show event for each product that became visible since the last reported position.
    public void reportVisibleProducts() {
        // Events go to consultUi, so without it nothing is tracked or sent and
        // lastReportedPosition stays where it was.
        if (shownItemTracker == null || consultUi == null) {
            return;
        }

        shownItemTracker.markVisibleItems();

        // Positions include header rows: casting a header to ProductItem throws, the exception is
        // swallowed, and the row is skipped. Example: header at 0, products at 1 and 2, last
        // visible 2 gives events for 1 and 2, and lastReportedPosition becomes 2.
        for (int index = lastReportedPosition + 1; index <= shownItemTracker.getLastVisible(); index++) {
            try {
                ProductItem item = (ProductItem) adapter.getItem(index);
                String productId = null;
                if (item != null) {
                    productId = item.getProduct().productId;
                }

                // Rows without a product id do not move lastReportedPosition. When they are the
                // last rows in the range, they are checked again on the next call.
                if (!TextUtils.isEmpty(productId)) {
                    Log.debug(TAG, "Send ProductShowEvent, Position = " + index + " ProductId = " + productId);
                    consultUi.sendProductShowEvent(productId);
                    lastReportedPosition = index;
                }
            } catch (Throwable e) {
                // Skip item.
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends events for products that became visible but were not reported, since the last
        // scroll state change, before the fragment leaves the foreground.
        reportVisibleProducts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The consultation UI is notified each time the list returns to the foreground, but only
        // when one has been attached.
        if (consultUi != null) {
            consultUi.onProductListResumed();

        }
    }

    /**
     * Static accessor that the inner cart listener uses to reach the fragment's consultation UI.
     */
    public static PriraLinBaseUI getConsultUi(ProductsBottomBarFragment fragment) {
        return fragment.consultUi;
    }

    /**
     * Static accessor that the add-to-cart logging uses to reach the look response; it is null
     * until look info is set.
     */
    public static QueryProductByLookResponse getLook(ProductsBottomBarFragment fragment) {
        return fragment.lookResponse;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, as fragments require; the fragment manager
        // adds the view itself.
        return inflater.inflate(R.layout.unit_products_bottom_bar, container, false);
    }
}
