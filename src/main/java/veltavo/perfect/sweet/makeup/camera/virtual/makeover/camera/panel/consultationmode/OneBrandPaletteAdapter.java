/*
 * Palette adapters for the consultation camera's color rows. OneBrandPaletteAdapter marks the
 * selected row, gives some rows a spoken description, and builds each row's state by loading its
 * colors asynchronously into a ColorItemData. Each nested subclass passes an enum of view-holder
 * factories to the base constructor and returns a constant's ordinal from getItemViewType, which
 * picks a "none" layout or a color layout; several factories switch layouts when
 * ConsultationModeUnit.isOptionW() is true. The hair variant rebuilds its list around the header
 * item and refreshes after preloading. The lipstick variant adds style, type key and blend
 * parameters to the row state and fills mask and gloss bitmaps through Glide.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.content.AccessibilityUtils;
import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import app.colorlist.ColorItemAdapter;
import app.colorlist.ColorItemAdapter.ColorItemData;
import app.colorlist.ColorItemAdapter.ColorItemWrapper;
import app.colorlist.ColorItemAdapter.ColorViewHolder;
import app.colorlist.HeaderColorAdapter;
import app.colorlist.SelectableAdapter;

import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.LipstickStyle;

import app.ids.YmkDatabase;
import app.imagecache.PeltaRelCache;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import makeup.pattern.PatternData;
import makeup.pattern.PatternData.PatternParams;
import makeup.pattern.PatternLookup;
import io.reactivex.Single;
import rx.ErrorConsumers;
import app.util.CollectionUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base adapter that the nested subclasses specialise; it keeps only the feature mode and otherwise
 * relies on HeaderColorAdapter for items, the header item and selection.
 */
public class OneBrandPaletteAdapter extends HeaderColorAdapter<ColorItemWrapper, ColorViewHolder, ColorItemData> {
    /**
     * Feeds the accessibility text built in onBindViewHolder; the subclasses either fix it
     * (SKIN_TONE, HAIR_DYE, LIPSTICK) or pass the caller's value through.
     */
    public final SkuBeautyMode.FeatureMode featureMode;

    /**
     * The factory list is handed straight to the superclass, so it must cover every value that the
     * subclass's getItemViewType can return.
     */
    public OneBrandPaletteAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<ColorViewHolder>> viewHolderFactories, SkuBeautyMode.FeatureMode featureMode) {
        super(activity, viewHolderFactories);
        this.featureMode = featureMode;
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Selection is set on every bind, true or false, so a reused holder never keeps the
        // previous row's selected look.
        holder.setItemSelected(position == getFirstSelectedPosition());

        // Only positions for which isNonHeaderAt is true get a content description; the other rows
        // keep whatever their layout or the superclass set.
        if (isNonHeaderAt(position)) {
            // Strings come from the application context, not the adapter's activity.
            Resources resources = PfCommons.getAppContext().getResources();
            
            // The text is three parts joined with no separators added: the "turn off" string, the
            // feature-mode description, then the "button" string.
            holder.itemView.setContentDescription(
                    resources.getString(R.string.accessibility_turn_off) +
                            AccessibilityUtils.getFeatureModeDescription(featureMode) +
                            resources.getString(R.string.accessibility_button));
        }
    }

    /**
     * Row state is produced lazily: the wrapper is read now, its colors are loaded by
     * ColorItemAdapter, and the result is wrapped with the same index so it can be matched back to
     * its row.
     */
    @NonNull
    @Override
    public Single<ColorItemData> fetchItemState(int index) {
        ColorItemWrapper item = getItem(index);
        return ColorItemAdapter.loadColorsObservable(item)
                .map(colors -> createPaletteItem(index, item, colors));
    }

    /**
     * Declared as throwing Exception so it can be used directly inside the RxJava map, whose
     * function type allows checked exceptions.
     */
    public static ColorItemData createPaletteItem(int index, ColorItemWrapper item, List<ColorData> colors) throws Exception {
        return new ColorItemData(index, item, colors);
    }

    /**
     * Each PaletteItem gets its own ColorItemWrapper; the wrapper is what getItem and
     * fetchItemState later work with.
     */
    @Override
    public ColorItemWrapper createItem(PaletteItem paletteItem) {
        return new ColorItemWrapper(paletteItem);
    }

    /**
     * Skin-tone palette whose color rows also show shade-finder category text.
     */
    public static class ShadeFinderPaletteAdapter extends OneBrandPaletteAdapter {
        public ShadeFinderPaletteAdapter(Activity activity) {
            super(activity, Arrays.asList(ViewType.values()), SkuBeautyMode.FeatureMode.SKIN_TONE);
        }

        /**
         * Positions where isNonHeaderAt is true use the NONE layout and all others use COLOR; the
         * ordinal equals the constant's index in the factory list built from values().
         */
        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            // The cast holds because both ViewType factories of this adapter create
            // ShadeFinderViewHolder subclasses.
            super.onBindViewHolder(holder, position);
            ((ShadeFinderViewHolder)holder).bindItem(this, getItem(position));
        }

        /**
         * Base holder whose bindItem does nothing, so NoneViewHolder rows need no extra binding.
         */
        public static class ShadeFinderViewHolder extends ColorViewHolder {
            public ShadeFinderViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Called after the superclass bind; subclasses override it to add their own content.
             */
            public void bindItem(OneBrandPaletteAdapter adapter, ColorItemWrapper item) {

            }

            /**
             * Color row that shows the names of the shade-finder categories for its item.
             */
            public static class CategoryViewHolder extends ShadeFinderViewHolder {
                public final TextView categoryText;
                public CategoryViewHolder(View itemView) {
                    super(itemView);
                    categoryText = itemView.findViewById(R.id.shadeCategoryText);
                }

                @Override
                public void bindItem(OneBrandPaletteAdapter adapter, ColorItemWrapper item) {
                    // Categories are looked up from the palette item's guid together with its SKU
                    // guid.
                    List<ShadeFinderUtils.ShadeFinderCategory> categories = ShadeFinderUtils.getShadeCategories(item.getPaletteItem().getItemGuid(), item.getPaletteItem().getSkuInfo().getGuid());
                    // The category text is only filled when NONE is absent from the categories.
                    if (!categories.contains(ShadeFinderUtils.ShadeFinderCategory.NONE)) {
                        categoryText.setText(ShadeFinderUtils.getCategoryName(categories));
                    } else {
                        categoryText.setText("");
                    }

                    // This is decided apart from the text: a row marked BEST_MATCH still calls
                    // setNoneVisible(true) even when NONE has blanked its text.
                    setNoneVisible(categories.contains(ShadeFinderUtils.ShadeFinderCategory.BEST_MATCH));
                }
            }

            /**
             * Holder for the NONE layout; it keeps the empty bindItem from the base holder.
             */
            public static class NoneViewHolder extends ShadeFinderViewHolder {
                public NoneViewHolder(View itemView) {
                    super(itemView);
                }
            }
        }

        /**
         * NONE inflates the plain "none" layout, and COLOR inflates the shade-finder color layout
         * into a CategoryViewHolder.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
            NONE {
                @Override
                public ShadeFinderViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ShadeFinderViewHolder.NoneViewHolder(inflater.inflate(R.layout.item_color_none, parent, false));
                }
            },
            COLOR {
                @Override
                public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ShadeFinderViewHolder.CategoryViewHolder(inflater.inflate(R.layout.consultation_camera_shade_finder_item_color, parent, false));
                }
            },
        }
    }

    /**
     * Hair dye palette whose color rows show a texture image from PeltaRelCache.
     */
    public static class LiveHairPaletteAdapter extends OneBrandPaletteAdapter {

        @Override
        public void setItems2(Iterable<PaletteItem> items) {
            // With an empty list the header item is inserted at index 0, so the adapter always
            // ends up with at least one item.
            List<ColorItemWrapper> newItems = toItems(items);
            // Replace a leading "none" entry with the header item, otherwise prepend the header item.
            if (!CollectionUtils.isEmpty(newItems) && TextUtils.equals(YMKPrimitiveData.PaletteData.NONE.getGuid(), newItems.get(0).getPaletteItem().getPaletteGuid())) {
                newItems.set(0, headerItem);
            } else {
                newItems.add(0, headerItem);
            }

            // The new list is shown at once; after preloadSkuItems finishes for the original items
            // the whole list is redrawn, and a failed preload is only logged, leaving rows as
            // first bound.
            setItems(newItems);

            //Load icons and colors data.
            PeltaRelPaletteAdapter.preloadSkuItems(items).subscribe(
                    this::notifyDataSetChanged,
                    ErrorConsumers.errorLogger
            );
        }

        /**
         * Hair-dye palette built on the ViewType factories below.
         */
        public LiveHairPaletteAdapter(Activity activity) {
            super(activity, Arrays.asList(ViewType.values()), SkuBeautyMode.FeatureMode.HAIR_DYE);

        }

        /**
         * The cast holds because both ViewType factories here create PeltaRelViewHolder
         * subclasses.
         */
        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            ((PeltaRelViewHolder)holder).bindItem(this, getItem(position));
        }

        /**
         * Same rule as the shade-finder adapter: positions where isNonHeaderAt is true get NONE,
         * and the others get COLOR.
         */
        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        /**
         * Base holder with an empty bindItem, used as is for NONE rows.
         */
        public static class PeltaRelViewHolder extends ColorViewHolder {
            public PeltaRelViewHolder(View itemView) {
                super(itemView);
            }

            public void bindItem(OneBrandPaletteAdapter adapter, ColorItemWrapper item) {

            }

            /**
             * Color row that also shows a texture image for the item's first color.
             */
            public static class TextureViewHolder extends PeltaRelViewHolder {
                public final ImageView colorTexture;

                public TextureViewHolder(View itemView) {
                    super(itemView);
                    colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                public void bindItem(OneBrandPaletteAdapter adapter, ColorItemWrapper item) {

                    //Remove texture from previous item.
                    colorTexture.setImageBitmap(null);

                    // An item with no colors leaves the texture empty after the clear above.
                    if (item.getPaletteItem().getColors().isEmpty()) {
                        return;
                    }

                    // Only the first color is used to build the mask path; any further colors of
                    // the item are not shown here.
                    ColorData colorSwatch = item.getPaletteItem().getColors().get(0);

                    // Glide is bound to the adapter's activity and loads the cached mask file
                    // chosen by the color's guid and its PeltaRel mode.
                    com.bumptech.glide.Glide.with(adapter.getActivity()).load(
                            PeltaRelCache.getMaskPath(colorSwatch.getGuid(), colorSwatch.getPeltaRelMode())
                    ).apply(new RequestOptions())
                            .into(colorTexture);
                }
            }

            public static class NoneViewHolder extends PeltaRelViewHolder {
                public NoneViewHolder(View itemView) {
                    super(itemView);
                }
            }
        }



        /**
         * Layouts depend on ConsultationModeUnit.isOptionW(), which is checked each time a holder
         * is created, not once per adapter.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
            NONE {
                @Override public PeltaRelViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // With option W the accessibility "none" layout is used, and otherwise the
                    // plain one.
                    return new PeltaRelViewHolder.NoneViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,parent, false));
                }
            },
            COLOR {
                @Override public PeltaRelViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new PeltaRelViewHolder.TextureViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_hair_dye_item_color, parent, false));
                }
            },
        }
    }

    /**
     * General palette adapter whose rows are plain ColorViewHolders with no per-item binding
     * beyond the base class.
     */
    public static class LivePaletteAdapter extends OneBrandPaletteAdapter {
        public LivePaletteAdapter(Activity activity, SkuBeautyMode.FeatureMode featureMode) {
            super(activity, Arrays.asList(ViewType.values()), featureMode);

        }

        /**
         * Unlike the sibling adapters, the row type is decided by comparing the item with
         * headerItem by identity: only the header item itself gets NONE.
         */
        @Override
        public int getItemViewType(int position) {
            return (getItem(position) == headerItem ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
            NONE {
                @Override public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,parent, false));
                }
            },
            COLOR {
                @Override public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_item_color, parent, false));
                }
            },
        }
    }


    /**
     * Same as LivePaletteAdapter except that rows are typed through isNonHeaderAt and color rows
     * use the item_color_ex layout.
     */
    public static class LivePaletteExAdapter extends OneBrandPaletteAdapter {
        public LivePaletteExAdapter(Activity activity, SkuBeautyMode.FeatureMode featureMode) {
            super(activity, Arrays.asList(ViewType.values()), featureMode);

        }

        @Override
        public int getItemViewType(int position) {
            return (isNonHeaderAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        /**
         * NONE and COLOR each swap to an accessibility layout when isOptionW() is true.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<ColorViewHolder> {
            NONE {
                @Override public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.item_color_none_accessibility : R.layout.item_color_none,parent, false));
                }
            },
            COLOR {
                @Override public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new ColorViewHolder(inflater.inflate(
                            ConsultationModeUnit.isOptionW() ? R.layout.consultation_camera_item_accessibility_color : R.layout.item_color_ex, parent, false));
                }
            },
        }
    }

    /**
     * Lipstick palette: extends the row state with style and pattern data and draws mask and gloss
     * images for each row.
     */
    public static class LipstickPaletteAdapter2 extends LivePaletteExAdapter {


        public LipstickPaletteAdapter2(final Activity activity) {
            super(activity, SkuBeautyMode.FeatureMode.LIPSTICK);
        }



        /**
         * Row state for lipstick rows; bindState casts every ColorItemData it gets to this type.
         */
        public static class LipstickItem extends ColorItemData {
            public final String typeKey;
            public final LipstickStyle style;
            public final PatternParams blendMode;

            public LipstickItem(
                    int position, @NonNull ColorItemWrapper item, @NonNull List<ColorData> colors,
                    @Nullable LipstickStyle style,
                    @NonNull String typeKey,
                    @NonNull PatternParams blendMode) {
                super(position, item, colors);
                this.style = style;
                this.typeKey = typeKey;
                this.blendMode = blendMode;
            }
        }

        /**
         * Replaces the base state loader so each row's state is a LipstickItem.
         */
        @NonNull
        @Override
        public Single<ColorItemData> fetchItemState(int index) {
            ColorItemWrapper item = getItem(index);
            PaletteItem paletteItem = item.getPaletteItem();
            // The pattern guid is read now, before the asynchronous color load, and is passed into
            // the mapping step.
            String patternName = item.getPaletteItem().getPattern().getGuid();
            return ColorItemAdapter.loadColorsObservable(item)
                    .map(colors -> createLipstickItem(paletteItem, patternName, index, item, colors));
        }

        /**
         * Builds a LipstickItem from three lookups: the style, the type key and the blend
         * parameters for the pattern.
         */
        public static ColorItemData createLipstickItem(PaletteItem paletteItem, String patternName, int index, ColorItemWrapper item, List<ColorData> colors) throws Exception {
            // Fewer than two colors means DEFAULT style: an item with one color gets DEFAULT,
            // while one with three colors has its style looked up by palette guid.
            LipstickStyle style = paletteItem.getColors().size() < 2 ? YMKPrimitiveData.LipstickStyle.DEFAULT : PanelDataCenter.getPaletteLipstickStyle(paletteItem.getPaletteGuid());

            // The pattern guid is looked up in the database, and only the first guid found is
            // kept.
            List<String> patternNames = PatternLookup.getPaletteGuids(YmkDatabase.getReadableDatabase(), patternName, null);
            // An empty result gives an empty type key, which later means no mask image is loaded
            // for the row.
            String typeKey = CollectionUtils.isEmpty(patternNames) ? "" : patternNames.get(0);

            // Blend parameters are read as palette extras under the HOLOGRAPHIC type name for this
            // pattern, whatever the item's actual type is.
            PatternParams blendMode = PanelDataCenter.getPaletteExtra(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getTypeName(), patternName, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.defaultContext());

            return new LipstickItem(index, item, colors, style, typeKey, blendMode);
        }

        /**
         * Clears colors, mask, mask drawable and gloss so a reused holder shows nothing from its
         * previous row before new state is bound.
         */
        @Override
        public void onViewRecycled(@NonNull ColorViewHolder holder) {
            super.onViewRecycled(holder);
            holder.setColorsWithStyle(Collections.emptyList(), null);
            holder.setMaskBitmapWithColor(null, Color.TRANSPARENT);
            holder.setMaskDrawable(null);
            holder.setGlossBitmap(null);
        }

        /**
         * Sets the colors with the item's style first, then starts the possibly slower image load.
         */
        @Override
        public void bindState(@NonNull ColorViewHolder holder, ColorItemData data) {
            super.bindState(holder, data);

            // Valid only because fetchItemState here always produces LipstickItem instances.
            LipstickItem item = (LipstickItem)data;
            holder.setColorsWithStyle(item.colors, item.style);

            loadIconInto(holder, item);
        }

        /**
         * A null bitmap, or a type key that is not a gloss type, just sets the mask, so null
         * clears it; a glossy key with a bitmap gets a tinted mask plus a gloss texture load.
         */
        public static void setIconBitmap(ColorViewHolder holder, LipstickItem item, Bitmap res) {
            if (!YMKPrimitiveData.isGlossType(item.typeKey) || res == null) {
                //Not glossy or no bitmap. Set the mask.
                holder.setMaskBitmap(res);
            } else {
                //Glossy. Set the mask with color.
                holder.setMaskBitmapWithColor(res, item.blendMode != PatternData.DEFAULT_PARAMS ? item.blendMode.getShimmerColorInt() : YMKPrimitiveData.DEFAULT_GLOSS_COLOR);

                //Load glossy highlight.
                loadIcon(holder);
            }
        }

        /**
         * The tag is compared by identity in the callbacks, so a load that finishes after the
         * holder was bound to another item is dropped.
         */
        public final void loadIconInto(ColorViewHolder holder, LipstickItem item) {
            // Remember the item currently bound, so results for an earlier item are ignored.
            holder.itemView.setTag(R.id.colorItemColorTexture, item);
            // The mask URL comes from the lipstick type for the item's type key; an empty key
            // gives no URL.
            final String url;
            if (!TextUtils.isEmpty(item.typeKey)) {
                url = YMKPrimitiveData.LipstickType.fromTypeKey(item.typeKey).getMaskUrl();
            } else {
                url = null;
            }

            // With no URL nothing is loaded and no mask setter is called.
            if (!TextUtils.isEmpty(url)) {
                com.bumptech.glide.Glide.with(holder.itemView).asBitmap().load(url).into(
                        new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap res, @Nullable Transition<? super Bitmap> transition) {
                                // The same check is made on failure, where a null bitmap clears
                                // the mask through setIconBitmap.
                                if (holder.itemView.getTag(R.id.colorItemColorTexture) == item) {
                                    setIconBitmap(holder, item, res);
                                }
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                if (holder.itemView.getTag(R.id.colorItemColorTexture) == item) {
                                    setIconBitmap(holder, item, null);
                                }
                            }
                        }
                );
            }
        }

        /**
         * Loads the shared gloss texture into the holder; a failed load clears the gloss bitmap.
         */
        public static void loadIcon(ColorViewHolder holder) {
            com.bumptech.glide.Glide.with(holder.itemView).asBitmap().load(
                    YMKPrimitiveData.getGlossTextureUrl()
            ).into(
                    new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap res, @Nullable Transition<? super Bitmap> transition) {
                            holder.setGlossBitmap(res);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            holder.setGlossBitmap(null);
                        }
                    }
            );
        }
    }
}
