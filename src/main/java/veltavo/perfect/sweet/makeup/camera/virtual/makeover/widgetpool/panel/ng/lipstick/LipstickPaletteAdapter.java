/*
 * Feeds a RecyclerView of lipstick and lip-art palette swatches and picks one of six row layouts
 * per item from its beauty mode and guid. fetchItemState builds a PaletteItem as a Single from the
 * item's colors, its first color-id label and its lipstick style. bindState draws a PaletteItem's
 * colors and mask bitmap, and for holographic labels it adds a shimmer color taken from
 * bitmapCache. Lip-art rows skip that path: bindLipArt loads their thumbnails and premium icons.
 * The adapter-wide bitmap and paletteKey are set together by setPaletteData and read on every
 * bind, so changing them redraws all rows.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import cache.CacheInitializer;

import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import com.bumptech.glide.Glide;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;

import rx.SingleObservers;

import app.store.LipArtHelper;

import app.util.CollectionUtils;
import app.util.StringUtils2;

import io.reactivex.Single;

public class LipstickPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, LipstickPaletteAdapter.PaletteItem> {
    /**
     * Adapter-wide palette bitmap from setPaletteData, null after a failed load; bindPaletteImage
     * falls back to it when no mask URL is found.
     */
    public Bitmap bitmap;
    /**
     * Written into every item in onBindViewHolder and used as the cache key for the shop icon;
     * while it is empty, non-lip-art rows leave their shop view untouched.
     */
    public String  paletteKey     = "";
    /**
     * Shimmer params keyed by palette sku guid and loaded lazily through loadHolographicBitmap on
     * the first get; no size or expiry limit is set, so entries stay until refreshBitmap reloads
     * them.
     */
    public final LoadingCache<String, PatternData.PatternParams> bitmapCache = CacheBuilder.newBuilder().build(
            CacheLoader.from(key -> loadHolographicBitmap(key))
    );

    /**
     * Returns the cached params, loading them on a miss. Any thrown error, including Guava's
     * exception for a loader that returns null, yields DEFAULT_PARAMS, which bindPaletteView tests
     * by identity to mean no params.
     */
    public static PatternData.PatternParams lookupBitmap(@NonNull String pattern, @NonNull LoadingCache<String, PatternData.PatternParams> cache) {
        try {
            return cache.get(pattern);
        } catch (Throwable ignore) { }

        // any lookup failure falls back to the default params
        return PatternData.DEFAULT_PARAMS;
    }

    /**
     * Cache loader: asks PanelDataCenter for the holographic lipstick entry of the given key.
     */
    public static PatternData.PatternParams loadHolographicBitmap(String pattern) {
        return PanelDataCenter.getFilePathForItem(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getTypeName(), pattern);
    }

    /**
     * Row factories. getItemViewType reports these ordinals as view types and the constructor
     * passes values() in declaration order, so reordering the constants changes the view-type ids.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
        /**
         * Used for every position where isNonHeaderAt is true; unlike the other constants it
         * inflates with the inflater it is given.
         */
        NONE() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ColorItemAdapter.ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none_ex, parent, /*attachToRoot*/false));
            }
        },
        COLOR() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_color_feature_ex, parent, /* attachToRoot */false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        },
        LIP_ART() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_color_feature_lip_art, parent, /* attachToRoot */false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        },
        INPLACE_LIP_ART() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_color_feature_inplace_lip_art, parent, /* attachToRoot */false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        },

        DEFAULT_LIP_ART() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_color_feature_default_lip_art, parent, /* attachToRoot */false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        },

        /**
         * Chosen for an item whose guid is exactly "divider" and whose beauty mode is neither
         * lipstick nor lip art.
         */
        DIVIDER() {
            @Override
            public ColorItemAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_color_feature_divider, parent, /* attachToRoot */false);
                return new ColorItemAdapter.ColorViewHolder(view);
            }
        };
    }

    /**
     * Row state for one palette entry: the base position, item and colors, plus the first color-id
     * label (label2), the palette sku and its lipstick style, all copied from a
     * PaletteItemBuilder.
     */
    public static class PaletteItem extends ColorItemAdapter.ColorItemData {
        public String             label2;
        public SkuUnit2.PaletteItem  sku;
        public YMKPrimitiveData.LipstickStyle style;

        public PaletteItem(PaletteItemBuilder builder) {
            super(PaletteItemBuilder.getPosition(builder), PaletteItemBuilder.getItem(builder), PaletteItemBuilder.getColors(builder));
            label2 = PaletteItemBuilder.getLabel(builder);
            sku = PaletteItemBuilder.getSku(builder);
            style = PaletteItemBuilder.getStyle(builder);
        }

        /**
         * position, item and colors are fixed at construction; label, sku and style stay null
         * unless set through the with methods, each of which returns the same builder so calls can
         * be chained.
         */
        public static final class PaletteItemBuilder {
            public final int                     position;
            public final ColorItemAdapter.ColorItemWrapper      item;
            public final List<YMKPrimitiveData.ColorData> colors;
            public       String                  label;
            public       SkuUnit2.PaletteItem       sku;
            public       YMKPrimitiveData.LipstickStyle     style;

            public PaletteItemBuilder(int position, ColorItemAdapter.ColorItemWrapper item, List<YMKPrimitiveData.ColorData> colors) {
                this.position = position;
                this.item = item;
                this.colors = colors;
            }

            /**
             * Static accessors that the PaletteItem constructor reads the builder through.
             */
            public static int                          getPosition(PaletteItemBuilder b) { return b.position; }

            public static ColorItemAdapter.ColorItemWrapper               getItem(PaletteItemBuilder b) { return b.item; }

            public static List<YMKPrimitiveData.ColorData>          getColors(PaletteItemBuilder b) { return b.colors; }

            public static String                       getLabel(PaletteItemBuilder b) { return b.label; }

            public static SkuUnit2.PaletteItem            getSku(PaletteItemBuilder b) { return b.sku; }

            public static YMKPrimitiveData.LipstickStyle          getStyle(PaletteItemBuilder b) { return b.style; }

            public LipstickPaletteAdapter.PaletteItem build() {
                return new LipstickPaletteAdapter.PaletteItem(this);
            }

            public PaletteItemBuilder withSku(SkuUnit2.PaletteItem item) {
                this.sku = item;
                return this;
            }

            public PaletteItemBuilder withLabel(String label) {
                this.label = label;
                return this;
            }

            public PaletteItemBuilder withStyle(YMKPrimitiveData.LipstickStyle style) {
                this.style = style;
                return this;
            }
        }
    }

    /**
     * Registers all six row factories before setItems2 loads the initial palette items.
     */
    public LipstickPaletteAdapter(Activity activity, List<SkuUnit2.PaletteItem> items) {
        super(activity, Arrays.asList(ViewType.values()));
        setItems2(items);
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem item) {
        return new ColorItemAdapter.ColorItemWrapper(item);
    }

    /**
     * Tests run in a fixed order and the first match wins: the isNonHeaderAt check, then beauty
     * mode, then guid. Example: a lip-art-mode item with guid "divider" still gets LIP_ART, while
     * an item of another mode with guid "x_default_lipart" gets DEFAULT_LIP_ART.
     */
    @Override
    public int getItemViewType(int position) {
        if (isNonHeaderAt(position)) {
            return ViewType.NONE.ordinal();
        }

        ColorItemAdapter.ColorItemWrapper item = getItem(position);
        if(item.getBeautyMode() == BeautyMode.LIP_STICK) {
            return ViewType.COLOR.ordinal();
        } else if(item.getBeautyMode() == BeautyMode.LIP_ART) {
            return ViewType.LIP_ART.ordinal();
        } else if ("divider".equals(item.getPaletteItem().getGuid())) {
            return ViewType.DIVIDER.ordinal();
        } else if(item.getPaletteItem().getGuid().contains("default_lipart")) {
            return ViewType.DEFAULT_LIP_ART.ordinal();
        } else {
            return ViewType.INPLACE_LIP_ART.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(ColorItemAdapter.ColorViewHolder holder, int position) {
        SkuUnit2.PaletteItem item = getItem(position).getPaletteItem();
        // Each bind writes the adapter's current paletteKey into the item, so a later
        // setPaletteData reaches an item once it is rebound.
        item.setPaletteKey(paletteKey);

        // Both lip-art row types are bound entirely by bindLipArt, which calls the base bind
        // itself, for LIP_ART palettes only after an asynchronous query.
        if (holder.getItemViewType() == ViewType.LIP_ART.ordinal() ||
                holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal() ) {
            bindLipArt(item, holder, position);
        } else {
            // The shop icon is only updated once a palette key has been set.
            if (!StringUtils2.isNullOrEmpty(paletteKey)) {
                bindShopView(holder, position, paletteKey);
            }
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Applies the base state, then the colors with the item's style, then the mask image. label2
     * must be non-null for bindPaletteImage; fetchItemState supplies "" when no labels come back.
     */
    @Override
    public void bindState(ColorItemAdapter.ColorViewHolder holder, PaletteItem item) {
        super.bindState(holder, item);
        holder.setColorsWithStyle(item.colors, item.style);
        bindPaletteImage(holder, item.sku, item.label2, bitmap, bitmapCache);
    }

    /**
     * Glide request bound to the adapter's activity.
     */
    public final void loadImage(ImageView imageView, String path) {
        Glide.with(getActivity()).load(path).into(imageView);
    }

    /**
     * Builds one PatternItem per pattern guid of the header palette's sku, each paired with
     * sku.getSelectedSku(). Example: guids [p1, p2] give two items, while no result gives
     * sku.getDefaultPatternItems().
     */
    @Override
    @WorkerThread
    public List<SkuUnit2.PatternItem> loadSkuVariants(SkuUnit2 sku) {
        int i = findHeaderIndex();
        // Without a header the result is an empty list, not the defaults.
        if(i == -1) return Collections.emptyList();

        List<SkuUnit2.PatternItem> patternItems = new ArrayList<>();
        List<String> patterns;

        // A custom header item skips the database query. Like an empty query result, it ends with
        // sku.getDefaultPatternItems().
        if(!getItem(i).getPaletteItem().isCustom()) {
            // Database read, which is why the method is marked for a worker thread.
            patterns = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), getItem(i).getPaletteItem().getSkuInfo().getGuid(), null);
        } else {
            patterns = Collections.emptyList();
        }

        if (!CollectionUtils.isEmpty(patterns)) {
            for (String pattern : patterns) {
                patternItems.add(new SkuUnit2.PatternItem(sku.getSelectedSku(), pattern));
            }
        }

        return patternItems.isEmpty() ? sku.getDefaultPatternItems() : patternItems;
    }

    @Override
    @NonNull
    public Object getKey(int position) {
        // Row key built from the palette guid and the pattern guid, e.g. "g1_p2". The same palette
        // with two patterns gets two keys, and a null pattern guid becomes the text "null".
        return getItem(position).getPaletteItem().getGuid() + "_" + getItem(position).getPaletteItem().getPatternGuid();
    }

    /**
     * Loads the palette image as a Bitmap. Success and failure both end in setPaletteData with the
     * same drawXml, so the key is applied even when the bitmap is null.
     */
    public void loadPaletteBitmap(String url, String drawXml) {
        Glide.with(getActivity()).asBitmap().load(url).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                setPaletteData(resource, drawXml);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                setPaletteData(null, drawXml);
            }
        });
    }

    /**
     * Stores the bitmap and key together, then rebinds every row because each bind reads both.
     */
    public final void setPaletteData(Bitmap bitmap, String drawXml) {
        this.bitmap = bitmap;
        this.paletteKey = drawXml;
        notifyDataSetChanged();
    }

    /**
     * Zips two sources. The first reads the sku's colors lazily on subscribe. The second gives the
     * labels: fetched by guid for normal palettes, or just the pattern guid for custom ones.
     */
    @Override
    @NonNull
    public Single<PaletteItem> fetchItemState(int item) {
        ColorItemAdapter.ColorItemWrapper   device    = getItem(item);
        SkuUnit2.PaletteItem sku       = device.getPaletteItem();
        Single<List<YMKPrimitiveData.ColorData>> colorSrc  = Single.fromCallable(sku::getColors);
        Single<List<String>> labelSrc  = ! sku.isCustom()
                ?  PanelDataCenter.getPaletteColorIdsAsync(sku.getGuid(), null, null, null)
                : Single.just(Collections.singletonList(sku.getPatternGuid()));

        return Single.zip(colorSrc, labelSrc, (colors, labels) -> {
            // Only the first label is used; an empty list gives "", which keeps bindState's label
            // non-null.
            String      firstLabel = labels.isEmpty() ? "" : labels.get(0);
            if(YMKPrimitiveData.isHolographic(firstLabel)) {
                // The result is dropped; the call only fills bitmapCache for this guid, so later
                // binds find it already loaded.
                lookupBitmap(sku.getGuid(), bitmapCache);
            }

            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getPaletteLipstickStyle(sku.getGuid());

            return new PaletteItem.PaletteItemBuilder(item, device, colors)
                    .withLabel(firstLabel).withSku(sku).withStyle(style).build();
        });
    }

    /**
     * Binds a lip-art row. LIP_ART palettes query their pattern off the main thread and finish
     * binding back on it; other items take a thumbnail from LipArtHelper metadata and finish at
     * once.
     */
    public final void bindLipArt(SkuUnit2.PaletteItem sku, ColorItemAdapter.ColorViewHolder holder, int pos) {
        ImageView bg = (ImageView) holder.itemView.findViewById(R.id.paletteImage);
        if (sku.getBeautyMode() == BeautyMode.LIP_ART) {
            PanelDataCenter.getPatternOfPalette(sku.getGuid())
                    .subscribeOn(YmkDatabase.queryScheduler)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(SingleObservers.forSuccess(paletteData -> {
                        // The holder may be recycled for another row before the query returns.
                        // Binding only while its adapter position still equals pos keeps old data
                        // off the new row, and in that case the base bind is skipped too.
                        if (holder.getAdapterPosition() == pos) {
                            bindColorItem(holder, pos, bg, paletteData);
                        }
                    }));
        } else {
            String url = LipArtHelper.INSTANCE.findMetadata(sku.getGuid()).getThumbnailUrl();
            loadImage(bg, url);
            if (holder.getItemViewType() == ViewType.INPLACE_LIP_ART.ordinal()) {
                ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
                // On in-place rows the hot icon shows whenever checkPurchaseState is false, with
                // no premium check.
                if (!IAPInfo.getInstance().checkPurchaseState()) {
                    hotIcon.setVisibility(View.VISIBLE);
                } else {
                    hotIcon.setVisibility(View.GONE);
                }
            }
            super.onBindViewHolder(holder, pos);
        }
    }

    /**
     * Hot icon: premium and not purchased. Shop icon: premium, not purchased and this row
     * selected. Example: a premium, unpurchased, unselected row shows the hot icon but not the
     * shop icon.
     */
    private void bindColorItem(ColorItemAdapter.ColorViewHolder holder, int pos, ImageView bg, YMKPrimitiveData.PatternData paletteData) throws Exception {
        ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
        hotIcon.setVisibility(paletteData.isPremium() && !IAPInfo.getInstance().checkPurchaseState() ? View.VISIBLE : View.GONE);

        final View iconShop = holder.itemView.findViewById(R.id.shopView);
        iconShop.setVisibility(IAPInfo.getInstance().checkPurchaseState() || !paletteData.isPremium() || !isSelectedPosition(pos) ?
                View.GONE : View.VISIBLE);
        loadImage(bg, paletteData.getThumbnailUrl());
        super.onBindViewHolder(holder, pos);
    }

    /**
     * Layouts without a shopView are skipped. Otherwise the view shows only when the cache is
     * enabled, paletteKey is cached and this row is selected.
     */
    public final void bindShopView(ColorItemAdapter.ColorViewHolder holder, int pos, String paletteKey) {
        View iconShop = holder.itemView.findViewById(R.id.shopView);
        if(iconShop != null) {
            boolean visible = CacheInitializer.isEnabled() &&
                    CacheInitializer.isCached(paletteKey) && isSelectedPosition(pos);
            iconShop.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holographic labels get a mask tinted with the cached shimmer color, plus the gloss layer.
     * Other labels hide the gloss and get a plain mask, which may be null.
     */
    public static void bindPaletteView(@NonNull ColorItemAdapter.ColorViewHolder holder, @NonNull SkuUnit2.PaletteItem sku,
                                       @NonNull String label, @NonNull LoadingCache<String, PatternData.PatternParams> bitmapCache, Bitmap bitmap) {
        if(YMKPrimitiveData.isHolographic(label)) {
            PatternData.PatternParams params = lookupBitmap(sku.getGuid(), bitmapCache);
            // Identity test against the fallback instance: any loaded params, even ones with equal
            // values, count as found; on a miss DEFAULT_MASK_COLOR is used.
            int maskColor = params != PatternData.DEFAULT_PARAMS
                    ? params.getShimmerColorInt() : YMKPrimitiveData.DEFAULT_MASK_COLOR;
            holder.setMaskBitmapWithColor(bitmap, maskColor);
            loadDefaultBitmap(holder);
        } else {
            holder.hideGloss();
            holder.setMaskBitmap(bitmap);
        }
    }

    /**
     * Loads the shared gloss image with a request tied to the row's view; a failed load passes
     * null as the gloss.
     */
    public static void loadDefaultBitmap(@NonNull ColorItemAdapter.ColorViewHolder holder) {
        Glide.with(holder.itemView).asBitmap().load(YMKPrimitiveData.getGlossImageUrl()).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                holder.setGlossBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                holder.setGlossBitmap(null);
            }
        });
    }

    public static void bindPaletteImage(@NonNull ColorItemAdapter.ColorViewHolder holder, @NonNull SkuUnit2.PaletteItem sku, @NonNull String label,
                                        Bitmap bitmap, @NonNull LoadingCache<String, PatternData.PatternParams> bitmapCache) {
        // Custom palettes get no URL and so always use the adapter bitmap; others first load the
        // mask URL of the lipstick type named by label.
        final String url = !sku.isCustom() ? YMKPrimitiveData.LipstickType.fromName(label).getMaskUrl() :null;

        if (!TextUtils.isEmpty(url)) {
            Glide.with(holder.itemView).asBitmap().load(Uri.parse(url)).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    bindPaletteView(holder, sku, label, bitmapCache, resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // On failure the mask passed on is null, not the adapter bitmap.
                    bindPaletteView(holder, sku, label, bitmapCache, null);
                }
            });
        } else {
            bindPaletteView(holder, sku, label, bitmapCache, bitmap);
        }
    }

    /**
     * Reloads this key's entry through loadHolographicBitmap; if the reload fails, Guava keeps the
     * old entry.
     */
    public void refreshBitmap(String pattern) {
        bitmapCache.refresh(pattern);
    }
}
