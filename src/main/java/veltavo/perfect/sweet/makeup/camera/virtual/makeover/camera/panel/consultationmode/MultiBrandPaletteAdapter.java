/*
 * Adapters for the consultation-mode color palette list, where each row's state is produced as an
 * RxJava Single of ColorItemData and then bound to a ColorViewHolder. The base class keeps the
 * feature mode used for row accessibility text, wraps palette SKU items, and pairs each wrapper
 * with its loaded color list. Each nested subclass supplies an enum of view-holder factories whose
 * ordinals serve as view types, and picks accessibility layouts whenever
 * ConsultationModeUnit.isOptionW() is true. The lipstick variant adds style, texture key and
 * shimmer parameters to the row state and loads mask and gloss bitmaps through Glide. The hair
 * variant puts a header item at the front of the list and loads a mask image for each color row.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.content.AccessibilityUtils;
import app.appinfo.PfCommons;
import app.colorlist.ColorItemAdapter;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;
import app.ids.YmkDatabase;
import app.imagecache.PeltaRelCache;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;

import com.bumptech.glide.Glide;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;
import rx.ErrorConsumers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Items are ColorItemWrapper, rows are ColorViewHolder and per-row fetched state is ColorItemData;
 * the factory list given to the constructor is handed straight to the superclass.
 */
public class MultiBrandPaletteAdapter extends HeaderColorAdapter<ColorItemAdapter.ColorItemWrapper, ColorItemAdapter.ColorViewHolder, ColorItemAdapter.ColorItemData> {

    /**
     * Set once at construction; within this file it is read only to build each row's content
     * description.
     */
    public final SkuBeautyMode.FeatureMode featureMode;

    public MultiBrandPaletteAdapter(@NonNull Activity activity, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder>> factories, @NonNull SkuBeautyMode.FeatureMode featureMode) {
        super(activity, factories);
        this.featureMode = featureMode;
    }

    @Override
    public void onBindViewHolder(ColorItemAdapter.ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Selection is applied after the superclass binding and is true only where the position
        // equals getFirstSelectedPosition(), so at most one row is marked selected by this line.
        holder.setItemSelected(position == getFirstSelectedPosition());
        if (isNonHeaderAt(position)) {
            // The description joins three pieces with no separator: the turn-off string, the
            // feature mode's description and the button string.
            Resources resources = PfCommons.getAppContext().getResources();
            holder.itemView.setContentDescription(
                    resources.getString(R.string.accessibility_turn_off) +
                            AccessibilityUtils.getFeatureModeDescription(featureMode) +
                            resources.getString(R.string.accessibility_button));
        }
    }

    @Override
    @NonNull
    public io.reactivex.Single<ColorItemAdapter.ColorItemData> fetchItemState(final int position) {
        // The wrapper is read once, when the call is made, and the loaded colors are paired with
        // that wrapper and the given position rather than re-read later.
        ColorItemAdapter.ColorItemWrapper item = getItem(position);
        return ColorItemAdapter.loadColorsObservable(item).map((List<YMKPrimitiveData.ColorData> e) -> new ColorItemAdapter.ColorItemData(position, item, e));
    }

    @Override
    public ColorItemAdapter.ColorItemWrapper createItem(SkuUnit2.PaletteItem skuItem) {
        return new ColorItemAdapter.ColorItemWrapper(skuItem);
    }

    public static class LivePaletteAdapter extends MultiBrandPaletteAdapter {

        public LivePaletteAdapter(@NonNull Activity activity, @NonNull SkuBeautyMode.FeatureMode featureMode) {
            // The factory list is in enum declaration order, so each factory's index equals the
            // ordinal that getItemViewType returns for it.
            super(activity, Arrays.asList(ViewType.values()), featureMode);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    // The flag is checked each time a holder is created, so the layout follows its
                    // value at creation, not at bind time.
                    return new ColorItemAdapter.ColorViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
                }
            },
            COLOR {
                @Override
                public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ColorItemAdapter.ColorViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_item_color, parent, false));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // NONE (ordinal 0) is used where isNonHeaderAt reports true and COLOR (ordinal 1)
            // everywhere else.
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }
    }

    /**
     * Same structure as LivePaletteAdapter; only the non-accessibility layouts differ, using the
     * _ex variants.
     */
    public static class MultiBrandPaletteExAdapter extends MultiBrandPaletteAdapter {

        public MultiBrandPaletteExAdapter(@NonNull Activity activity, @NonNull SkuBeautyMode.FeatureMode featureMode) {
            super(activity, Arrays.asList(ViewType.values()), featureMode);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ColorItemAdapter.ColorViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none_ex, parent, false));
                }
            },
            COLOR {
                @Override
                public ColorItemAdapter.ColorViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new ColorItemAdapter.ColorViewHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.item_color_ex, parent, false));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

    }

    /**
     * Fixed to the LIPSTICK feature mode; its rows carry LipstickItem state built by the
     * fetchItemState override below.
     */
    public static class LipstickPaletteAdapter2 extends MultiBrandPaletteExAdapter {

        public LipstickPaletteAdapter2(@NonNull Activity activity) {
            super(activity, SkuBeautyMode.FeatureMode.LIPSTICK);
        }

        @Override
        public void bindState(ColorItemAdapter.ColorViewHolder holder, ColorItemAdapter.ColorItemData data) {
            super.bindState(holder, data);
            // The cast holds because this class's fetchItemState always emits a LipstickItem;
            // state from any other source would throw ClassCastException here.
            LipstickItem item = (LipstickItem) data;
            holder.setColorsWithStyle(item.colors, item.style);
            loadColorImage(holder, item);
        }

        @Override
        public void unbindState(ColorItemAdapter.ColorViewHolder holder) {
            super.unbindState(holder);
            // Clearing the request tied to itemView stops a pending texture load for the old item;
            // the resets below then blank colors, mask and gloss so a recycled holder shows
            // nothing from its previous row.
            Glide.with(holder.itemView).clear(holder.itemView);
            holder.setColorsWithStyle(Collections.emptyList(), null);
            holder.setMaskBitmapWithColor(null, Color.TRANSPARENT);
            holder.setMaskDrawable(null);
            holder.setGlossBitmap(null);
        }

        public final void loadColorImage(ColorItemAdapter.ColorViewHolder holder, LipstickItem item) {
            final String url;
            // A texture URL is looked up only for a non-empty key; an empty or null key leaves url
            // null and goes straight to bindBitmap with no bitmap.
            if (!TextUtils.isEmpty(item.textureKey)) {
                url = YMKPrimitiveData.LipstickType.fromKey(item.textureKey).getTextureUrl();
            } else {
                url = null;
            }
            if (!TextUtils.isEmpty(url)) {
                // SIZE_ORIGINAL loads the texture at its own size instead of the view's, and the
                // target is bound to itemView so the clear in unbindState applies to it.
                Glide.with(holder.itemView).asBitmap().load(url).override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).into(
                        new com.bumptech.glide.request.target.CustomViewTarget<View, Bitmap>(holder.itemView) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                bindBitmap(holder, item, bitmap);
                            }

                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                // When Glide releases the bitmap, the mask is rebuilt with null so
                                // the holder stops referencing it.
                                bindBitmap(holder, item, null);
                            }

                            // A failed load does nothing, so the holder keeps whatever mask it had
                            // before.
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            }
                        }
                );
            } else {
                bindBitmap(holder, item, null);
            }
        }

        public static void bindBitmap(final ColorItemAdapter.ColorViewHolder holder, final LipstickItem item, @Nullable final Bitmap bitmap) {
            // Only a holographic key with a loaded bitmap gets a tinted mask plus the gloss layer;
            // every other case, including a null bitmap, sets the mask directly, and null clears
            // it.
            if (YMKPrimitiveData.isHolographicTexture(item.textureKey) && bitmap != null) {
                // colorInfo is compared by reference: only the exact DEFAULT_PARAMS object falls
                // back to DEFAULT_SHIMMER_COLOR, and any other instance supplies its own shimmer
                // color.
                holder.setMaskBitmapWithColor(bitmap, item.colorInfo != PatternData.DEFAULT_PARAMS ? item.colorInfo.getShimmerColorInt() : YMKPrimitiveData.DEFAULT_SHIMMER_COLOR);
                loadDefaultImage(holder);
            } else {
                holder.setMaskBitmap(bitmap);
            }
        }

        public static void loadDefaultImage(final ColorItemAdapter.ColorViewHolder holder) {
            // The gloss target is a plain CustomTarget not bound to a view; a ready bitmap becomes
            // the gloss layer and a cleared one resets it to null.
            Glide.with(holder.itemView).asBitmap().load(YMKPrimitiveData.getGlossTextureUrl()).into(
                    new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            holder.setGlossBitmap(bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            holder.setGlossBitmap(null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        }
                    }
            );
        }

        @NonNull
        @Override
        public io.reactivex.Single<ColorItemAdapter.ColorItemData> fetchItemState(final int position) {
            final ColorItemAdapter.ColorItemWrapper item = getItem(position);
            final SkuUnit2.PaletteItem skuItem = item.getSku();
            // The palette GUID is what is passed as the version argument to both the pattern
            // lookup and the extra-parameter lookup below.
            final String dataBaseVersion = item.getSku().getPalette().getGuid();

            return ColorItemAdapter.loadColorsObservable(item)
                    .map(
                            (List<YMKPrimitiveData.ColorData> colorData) -> {
                                final YMKPrimitiveData.LipstickStyle style;
                                // For example, a SKU with one color gets DEFAULT, while one with
                                // two or more colors gets the style stored for its GUID.
                                if (skuItem.getColors().size() < 2) {
                                    style = YMKPrimitiveData.LipstickStyle.DEFAULT;
                                } else {
                                    style = PanelDataCenter.getPaletteLipstickStyle(skuItem.getGuid());
                                }
                                // This database read and the lookup after it run inside the map,
                                // that is, on whatever thread the color Single emits on.
                                List<String> patternId = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabase(), dataBaseVersion, null);
                                // Only the first pattern GUID is kept; a null or empty result
                                // becomes "", which makes loadColorImage skip the texture URL.
                                String lipstickGloss = !CollectionUtils.isEmpty(patternId) ? patternId.get(0) : "";
                                PatternData.PatternParams shimmerParam = PanelDataCenter.getPaletteExtra(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getKey(), dataBaseVersion, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext());
                                // The pattern GUID is stored as the item's textureKey, which
                                // loadColorImage and bindBitmap later read.
                                return new LipstickItem(position, item, colorData, style, lipstickGloss, shimmerParam);
                            }
                    );
        }

        /**
         * Row state for lipstick palettes: the base color data plus shimmer parameters, texture
         * key and style, all fixed at construction.
         */
        public static class LipstickItem extends ColorItemAdapter.ColorItemData {
            public final PatternData.PatternParams colorInfo;
            @Nullable
            public final String textureKey;
            @Nullable
            public final YMKPrimitiveData.LipstickStyle style;

            public LipstickItem(
                    int position, @NonNull ColorItemAdapter.ColorItemWrapper item, @NonNull List<YMKPrimitiveData.ColorData> colors, @Nullable YMKPrimitiveData.LipstickStyle style, @NonNull String textureKey, @NonNull PatternData.PatternParams colorInfo) {

                super(position, item, colors);
                this.style = style;
                this.textureKey = textureKey;
                this.colorInfo = colorInfo;
            }
        }
    }

    /**
     * Fixed to HAIR_DYE; rows are LiveHairHolder subclasses, and each binding also loads a mask
     * image from the SKU's first color.
     */
    public static class LiveHairPaletteAdapter extends MultiBrandPaletteAdapter {
        public LiveHairPaletteAdapter(@NonNull Activity activity) {
            super(activity, Arrays.asList(ViewType.values()), SkuBeautyMode.FeatureMode.HAIR_DYE);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorItemAdapter.ColorViewHolder> {
            NONE {
                @Override
                public LiveHairHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new LiveHairHolder.NoneHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
                }
            },
            COLOR {
                @Override
                public LiveHairHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                    return new LiveHairHolder.ColorHolder(inflater.inflate(ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_hair_dye_item_color, parent, false));
                }
            };
        }

        @Override
        public void setItems2(Iterable<SkuUnit2.PaletteItem> items) {
            // toItems must return a mutable list, because the header is written into it with set
            // or add below.
            List<ColorItemAdapter.ColorItemWrapper> _items = toItems(items);
            // The "none" palette entry is replaced by the header item; otherwise the header is prepended
            if (!CollectionUtils.isEmpty(_items) && TextUtils.equals(YMKPrimitiveData.PaletteData.NONE.getGuid(), _items.get(0).getSku().getGuid())) {
                // For example, [NONE, A, B] becomes [header, A, B], [A, B] also becomes [header,
                // A, B], and an empty list becomes [header], so the header always sits at index 0.
                _items.set(0, headerItem);
            } else {
                _items.add(0, headerItem);
            }
            setItems(_items);
            // Preloading uses the original iterable; once it completes the whole list is redrawn,
            // and errors are only logged.
            PeltaRelPaletteAdapter.preloadSkuItems(items).subscribe(this::notifyDataSetChanged, ErrorConsumers.errorLogger);
        }

        @Override
        public void onBindViewHolder(ColorItemAdapter.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((LiveHairHolder) holder).bindSku(this, getItem(position));
        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : OneBrandPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR).ordinal();
        }

        public static class LiveHairHolder extends ColorItemAdapter.ColorViewHolder {
            public LiveHairHolder(View itemView) {
                super(itemView);
            }

            /**
             * Does nothing by default, so header rows built as NoneHolder load no image.
             */
            public void bindSku(MultiBrandPaletteAdapter adapter, ColorItemAdapter.ColorItemWrapper item) {
            }

            public static class NoneHolder extends LiveHairHolder {
                public NoneHolder(View itemView) {
                    super(itemView);
                }
            }

            public static class ColorHolder extends LiveHairHolder {
                public final ImageView colorTexture;
                public ColorHolder(View itemView) {
                    super(itemView);
                    // The view is looked up once per holder and reused across binds.
                    colorTexture = (ImageView)itemView.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                public void bindSku(MultiBrandPaletteAdapter adapter, ColorItemAdapter.ColorItemWrapper item) {
                    // The image is cleared first, so a recycled row never shows the previous SKU's
                    // texture while a load is pending or when the SKU has no colors.
                    colorTexture.setImageBitmap(null);
                    List<?> colors = item.getSku().getColors();
                    if (colors.isEmpty()) {
                        return;
                    }
                    // Only the first color is used; its GUID and mode select the cached mask path,
                    // and the request is scoped to the adapter's activity rather than the row
                    // view.
                    YMKPrimitiveData.ColorData firstColor = (YMKPrimitiveData.ColorData) colors.get(0);
                    Glide.with(adapter.getActivity())
                            .load(PeltaRelCache.getMaskPath(firstColor.getGuid(), firstColor.getPeltaRelMode()))
                            .apply(new com.bumptech.glide.request.RequestOptions())
                            .into(colorTexture);
                }
            }
        }
    }
}
