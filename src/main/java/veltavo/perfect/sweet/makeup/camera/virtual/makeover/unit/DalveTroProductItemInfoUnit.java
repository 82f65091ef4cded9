/*
 * Shows product rows, one per palette colour of the pattern selected in a DalveTroHolder, each
 * with an optional brand, product and item name and a cropped image. The unit finds the
 * RecyclerView in a container and attaches an adapter. The adapter's constructor and show() call
 * refresh(), which unfreezes the layout and rebuilds the items from the holder state, either
 * reusing a list cached there or parsing the pattern's JSON colour references and caching the
 * result. Row details load lazily through loadItem and are bound in onLoaded, after which the
 * layout is frozen again on the main thread.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SelectionTracker;
import app.content.SkuItemLoader;
import app.content.SkuItemLoader.SkuItemDetails;
import app.dalvetro.DalveTroSupportedPattern;
import app.util.CollectionUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import app.concurrent.MainThread;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import json.GsonHelper;

import io.reactivex.Single;

import com.google.gson.reflect.TypeToken;

public final class DalveTroProductItemInfoUnit {

    private static final String TAG = "DalveTroProductItemInfoUnit";

    /**
     * hide() and show() test this field. adapter is set whenever this field is non-null, which
     * lets show() call refresh() without its own check.
     */
    public RecyclerView vDalveTroItemsInfo;

    public DalveTroProductItemInfoAdapter adapter;


    /**
     * With a null container, or no dalveTroItemsInfo view inside it, both public fields stay null
     * and hide() and show() do nothing.
     */
    public DalveTroProductItemInfoUnit(final Activity activity,
                                     BeautyMode mode,
                                     View container,
                                     @NonNull DalveTroHolder dalveTro,
                                     boolean withBrandName) {
        if (container == null) {
            return;
        }

        vDalveTroItemsInfo = container.findViewById(R.id.dalveTroItemsInfo);
        if (vDalveTroItemsInfo != null) {
            adapter = new DalveTroProductItemInfoAdapter(activity, vDalveTroItemsInfo, mode, dalveTro, withBrandName);
            vDalveTroItemsInfo.setAdapter(adapter);
        }

    }

    public void hide() {
        if (vDalveTroItemsInfo != null) {
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            vDalveTroItemsInfo.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (vDalveTroItemsInfo != null) {
            vDalveTroItemsInfo.setVisibility(View.VISIBLE);
            // Re-reads the holder state, so items cached there after construction are picked up.
            adapter.refresh();
        }
    }

    // check if the sku set has been changed.
    public boolean isDalveTroChanged(DalveTroHolder dalveTro) {
        // Uses reference comparison, so an equal but distinct holder counts as changed, and so
        // does every call when no adapter was created.
        return adapter == null || adapter.dalveTro != dalveTro;
    }

    public static final class ItemKey {

        public static final ItemKey EMPTY = new ItemKey(BeautyMode.UNDEFINED, "");

        public final BeautyMode mode;
        /**
         * Doubles as the row key in getItemKey, so two palettes with the same guid are treated as
         * the same item.
         */
        public final String paletteGuid;

        public ItemKey(BeautyMode mode, String paletteGuid) {
            this.mode = mode;
            this.paletteGuid = paletteGuid;
        }
    }

    public static final class DalveTroProductItemInfoAdapter
            extends ItemListAdapter<DalveTroProductItemInfoAdapter.DalveTroItem, DalveTroProductItemInfoAdapter.ProductViewHolder>
            implements SelectionTracker.Callback<DalveTroProductItemInfoAdapter.ProductViewHolder, DalveTroProductItemInfoAdapter.DalveTroItem> {

        public final RecyclerView recyclerView;

        public final DalveTroHolder dalveTro;
        public final BeautyMode mode;
        /**
         * Field initializers run before the constructor body, so the tracker already exists when
         * the constructor calls refresh().
         */
        public final SelectionTracker<ProductViewHolder, DalveTroItem> selectionTracker = new SelectionTracker<>(this);
        public final boolean showBrandName;

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ProductViewHolder> {

            SKU_SET_ITEM {
                @Override
                public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sku_set_product_item_info, parent, false);
                    return new ProductViewHolder(v);
                }
            }

        }

        public DalveTroProductItemInfoAdapter(@NonNull Activity activity,
                               @NonNull RecyclerView recyclerView,
                               @NonNull BeautyMode mode,
                               @NonNull DalveTroHolder dalveTro,
                               boolean showBrandName) {
            // The ViewType list has a single entry, matching getItemViewType, which always returns
            // its ordinal.
            super(activity, Arrays.asList(ViewType.values()));

            this.dalveTro = dalveTro;
            this.mode = mode;
            this.showBrandName = showBrandName;
            this.recyclerView = recyclerView;

            // Comes last because refresh() and prepareItems read recyclerView, mode and dalveTro,
            // which are assigned just above.
            refresh();
        }

        @Override
        @NonNull
        public Single<DalveTroItem> loadItem(int position) {
            DalveTroItem dalveTroItem = getItem(position);
            // Loading is deferred until the Single is subscribed. The result is written into the
            // same DalveTroItem instance, which may be the one cached in the holder state.
            return Single.fromCallable(() -> loadSkuItem(dalveTroItem))
                    .map(skuItemDetails -> applySkuItem(dalveTroItem, skuItemDetails));
        }

        public static DalveTroItem applySkuItem(DalveTroItem dalveTroItem, SkuItemDetails skuItemDetails) throws Exception {
            dalveTroItem.setDetails(skuItemDetails);
            return dalveTroItem;
        }

        public static SkuItemDetails loadSkuItem(DalveTroItem dalveTroItem) throws Exception {
            // Looks up details by the key's beauty mode and palette guid. Any exception thrown
            // here reaches the Single as its error, since fromCallable forwards it.
            return SkuItemLoader.getSkuItem(dalveTroItem.getKey().mode, dalveTroItem.getKey().paletteGuid);
        }

        @Override
        public void onLoaded(ProductViewHolder p, DalveTroItem item) {
            bindItem(p, item);
        }

        /**
         * No placeholder is set while a row loads.
         */
        @Override
        public void onLoading(ProductViewHolder p) {

        }

        @Override
        @NonNull
        public Object getItemKey(int position) {
            return getItem(position).getKey().paletteGuid;
        }

        @Override
        public boolean isSameItem(Object iid, Object iid2) {
            return iid.equals(iid2);
        }

        @Override
        public final void onBindViewHolder(ProductViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            selectionTracker.onBind(getLoadedItems(), position, holder);
        }

        /** The rows' items loaded so far, by key. */
        public java.util.Map<Object, DalveTroItem> getLoadedItems() {
            return selectionTracker.getLoadedItems();
        }

        public void bindItem(ProductViewHolder h, DalveTroItem item) {
            final SkuItemDetails skuItemInfo = item.getDetails();
            // An identity check against the manager's sentinel metadata. A match is only logged,
            // and binding still goes on with those details.
            if (skuItemInfo.getSku().getMetadata() == SkuManager2.perfectSkuMetadata) {
                Log.wtf(TAG, "The sku id "  + item.getKey().paletteGuid + " not in ready Sku.",
                    new IllegalArgumentException());
            }

            h.itemView.setVisibility(View.VISIBLE);
            bindItemView(h, item, skuItemInfo);

            // Posted to the main thread's queue, so the freeze runs after the current bind returns
            // instead of during it. refresh() is what lifts it.
            MainThread.post(this::freezeLayout);
        }

        public static String getImageUrl(SkuInfo skuInfo, BeautyMode mode) {
            // Sku info accepted by isPerfectInfo gets the template image for the mode's feature
            // type, with sub type NONE. Every other sku uses its menu image.
            if (SkuManager2.isPerfectInfo(skuInfo)) {
                SkuBeautyMode.FeatureMode featureMode = getFeatureMode(mode);
                return SkuTemplateUtils.getTemplateImageUrl(featureMode);
            }

            return skuInfo.getMenuImage();
        }

        public static SkuBeautyMode.FeatureMode getFeatureMode(BeautyMode mode) {
            return SkuTemplateUtils.getFeatureMode(mode.getFeatureType().toString(), ItemSubType.NONE.getName());
        }

        // showing each item info
        public final void bindItemView(final ProductViewHolder h, final DalveTroItem item, final SkuItemDetails skuItemInfo) {
            // The brand shows only when the adapter was built with showBrandName and the details
            // carry a non-empty brand. Otherwise GONE removes its space. The two name fields below
            // follow the same rule: empty means GONE.
            if (showBrandName && !TextUtils.isEmpty(skuItemInfo.getBrandName())) {
                h.brandNameView.setText(skuItemInfo.getBrandName());
                h.brandNameView.setVisibility(View.VISIBLE);
            } else {
                h.brandNameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(skuItemInfo.getProductName())) {
                h.productNameView.setText(skuItemInfo.getProductName());
                h.productNameView.setVisibility(View.VISIBLE);
            } else {
                h.productNameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(skuItemInfo.getItemName())) {
                h.productItemNameView.setText(skuItemInfo.getItemName());
                h.productItemNameView.setVisibility(View.VISIBLE);
            } else {
                h.productItemNameView.setVisibility(View.GONE);
            }

            final String url2Load = getImageUrl(skuItemInfo.getSku(), item.getKey().mode);
            if (h.productImageView != null) {
                // The tag records which url this holder now expects. It is set even for an empty
                // url, so that callbacks from a load started for an earlier item on this recycled
                // holder see a mismatch and are dropped.
                h.productImageView.setTag(R.id.imgSeriesProduct, url2Load);
            }
            if (h.productImageView != null && !TextUtils.isEmpty(url2Load)) {
                Glide.with(h.productImageView)
                        .asBitmap()
                        .load(url2Load)
                        .into(new CustomTarget<Bitmap>() {
                            @Override public void
                            onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override public void
                            onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (!url2Load.equals(h.productImageView.getTag(R.id.imgSeriesProduct))) {
                                    return;
                                }
                                // Keeps the top 75% of the bitmap. A 400x600 image becomes
                                // 400x450, and the int cast truncates odd heights: 0.75 x 601 =
                                // 450.75, which gives 450.
                                h.productImageView.setImageBitmap(Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), (int)(resource.getHeight() * 0.75)));
                                h.productImageView.setVisibility(View.VISIBLE);
                            }

                            @Override public void
                            onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (!url2Load.equals(h.productImageView.getTag(R.id.imgSeriesProduct))) {
                                    return;
                                }
                                // Hides the image only when the failure belongs to the url this
                                // holder still expects.
                                h.productImageView.setVisibility(View.GONE);
                            }

                        });
            }
        }

        private void freezeLayout() {
            // While frozen, the RecyclerView skips layout passes and scrolling until refresh()
            // unfreezes it.
            recyclerView.setLayoutFrozen(true);
        }

        public void refresh() {
            // Unfreezes first so the new item list can be laid out.
            recyclerView.setLayoutFrozen(false);
            prepareItems(mode, dalveTro);
        }

        public final void prepareItems(@NonNull BeautyMode mode, @NonNull DalveTroHolder dalveTro) {
            DalveTroHolder.DalveTroState ss = dalveTro.getState();
            List<DalveTroItem> items = ss.getProductItems();
            // The list stored in the holder state is reused when it is present; parsing happens
            // only when that list is empty or absent.
            if (CollectionUtils.isEmpty(items)) {
                Log.debug(TAG, "The sku items info is not ready, need prepare items");
                items = new ArrayList<>();
                DalveTroSupportedPattern pattern = ss.getSelectedPattern();
                if (pattern != null && pattern.getDetails() != null) {
                    String colorReferences = pattern.getDetails().colorReferences;
                    // colorReferences holds JSON for a list of PaletteColor. The cast is unchecked
                    // and relies on the TypeToken's type.
                    List<DalveTroSupportedPattern.PaletteColor> palettes = (List<DalveTroSupportedPattern.PaletteColor>) GsonHelper.JSON_HELPER.fromJson(colorReferences, new TypeToken<ArrayList<DalveTroSupportedPattern.PaletteColor>>(){}.getType());
                    // An empty parse result is shown as an empty list and is not cached, so the
                    // next refresh parses again.
                    if (CollectionUtils.isEmpty(palettes)) {
                        Log.warnThrowable(TAG, "ColorReferences is empty, DalveTroInfo: " + ss.getDalveTro(), new NotAnError());
                        setItems(items);
                        return;
                    }
                    for (DalveTroSupportedPattern.PaletteColor paletteColor : palettes) {
                        // One row per palette, in JSON order, keyed by this adapter's mode and the
                        // palette guid. Details stay EMPTY until loadItem fills them.
                        DalveTroItem info = new DalveTroItem(new ItemKey(mode, paletteColor.paletteGuid));
                        items.add(info);
                    }
                    setItems(items);
                    // Caching in the holder state lets later adapters for the same holder skip
                    // parsing and share these item instances.
                    ss.setProductItems(items);
                } else {
                    Log.warnThrowable(TAG, "dalveTroHolder.getDalveTroSupportedPatterns() or Metadata is null, DalveTroInfo: " + ss.getDalveTro(), new NotAnError());
                    // With no selected pattern or no pattern details, the list is empty and
                    // nothing is cached.
                    setItems(items);
                }
            } else {
                Log.debug(TAG, "The sku items info already exist");
                setItems(items);
            }
        }

        public static final class ProductViewHolder extends SelectableAdapter.SelectableViewHolder {

            public final ImageView productImageView;
            public final TextView brandNameView;
            public final TextView productNameView;
            public final TextView productItemNameView;

            public ProductViewHolder(View itemView) {
                super(itemView, false);

                // The image view may be null, and bindItemView checks for that; the text views are
                // used without a check.
                productImageView = (ImageView) findViewById2(R.id.imgSeriesProduct);
                brandNameView = (TextView) findViewById2(R.id.productBrandName);
                productNameView = (TextView) findViewById2(R.id.productName);
                productItemNameView = (TextView) findViewById2(R.id.productItemName);
            }

        }

        public static final class DalveTroItem implements ItemListAdapter.ListItem {

            public static final DalveTroItem EMPTY = new DalveTroItem();

            @NonNull
            public final ItemKey key;
            /**
             * Starts as SkuItemDetails.EMPTY and is replaced by applySkuItem once loading
             * finishes. bindItem reads it, and bindItem is reached through onLoaded after that
             * load.
             */
            public SkuItemDetails details = SkuItemDetails.EMPTY;

            public DalveTroItem() {
                key = ItemKey.EMPTY;
            }

            public DalveTroItem(@NonNull ItemKey key) {
                this.key = key;
            }

            public ItemKey getKey() {
                return key;
            }

            public SkuItemDetails getDetails() {
                return details;
            }

            public void setDetails(SkuItemDetails details) {
                this.details = details;
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the single SKU_SET_ITEM layout.
            return ViewType.SKU_SET_ITEM.ordinal();
        }

    }

}
