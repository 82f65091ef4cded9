package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.PaletteSource;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import app.content.ProductList;
import app.sku.SkuFilterSetting;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The SKU state of one makeup panel: which brand SKUs the panel offers (by its beauty mode, item
 * sub types, supported mode and the SKU white list), which SKU is chosen, and which palette and
 * pattern of that SKU are selected, with the seek bars that show their intensities. Panels build it
 * with {@link Builder} and are told of changes through the listeners they set.
 */
public class SkuUnit2 {
    private static final String TAG = "SkuUnit2";

    // ---------------------------------------------------------------------------------------------
    // The SKU white list: deep links, consultation and barcode scans narrow the SKUs a panel shows.
    // ---------------------------------------------------------------------------------------------

    private static final Set<String> skuIdWhiteList = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Map<String, Set<String>> skuItemWhiteList = Collections.synchronizedMap(new HashMap<>());
    private static final Set<String> paletteWhiteList = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Set<String> patternWhiteList = Collections.synchronizedSet(new LinkedHashSet<>());
    private static final Map<String, Set<String>> visibleItems = Collections.synchronizedMap(new HashMap<>());
    private static volatile boolean specialMode;

    /** Forgets the white lists and leaves the special (white-list only) mode. */
    public static void init() {
        clearWhiteList();
        clearPaletteWhiteList();
        clearPatternWhiteList();
        visibleItems.clear();
        specialMode = false;
    }

    public static Set<String> getSkuIdWhiteList() {
        synchronized (skuIdWhiteList) {
            return new LinkedHashSet<>(skuIdWhiteList);
        }
    }

    public static Set<String> getSkuWhiteList() {
        return getSkuIdWhiteList();
    }

    public static void addSkuIdToWhiteList(@Nullable String skuGuid) {
        if (!TextUtils.isEmpty(skuGuid)) {
            skuIdWhiteList.add(skuGuid);
        }
    }

    /** White-lists one item of a SKU, and the SKU itself. */
    public static void addSkuItemToWhiteList(@Nullable String skuGuid, @Nullable String itemGuid) {
        addSkuIdToWhiteList(skuGuid);
        if (!TextUtils.isEmpty(skuGuid) && !TextUtils.isEmpty(itemGuid)) {
            synchronized (skuItemWhiteList) {
                Set<String> items = skuItemWhiteList.get(skuGuid);
                if (items == null) {
                    skuItemWhiteList.put(skuGuid, items = new LinkedHashSet<>());
                }
                items.add(itemGuid);
            }
        }
    }

    public static boolean isInWhiteList(@Nullable String skuGuid) {
        return skuGuid != null && skuIdWhiteList.contains(skuGuid);
    }

    public static void clearWhiteList() {
        skuIdWhiteList.clear();
        skuItemWhiteList.clear();
        visibleItems.clear();
    }

    public static void addSkuItemGuidToPaletteWhiteList(@Nullable String itemGuid) {
        if (!TextUtils.isEmpty(itemGuid)) {
            paletteWhiteList.add(itemGuid);
        }
    }

    public static void addSkuItemGuidToPatternWhiteList(@Nullable String itemGuid) {
        if (!TextUtils.isEmpty(itemGuid)) {
            patternWhiteList.add(itemGuid);
        }
    }

    public static boolean isInPaletteWhiteList(@Nullable String itemGuid) {
        return itemGuid != null && paletteWhiteList.contains(itemGuid);
    }

    public static boolean isInPatternWhiteList(@Nullable String itemGuid) {
        return itemGuid != null && patternWhiteList.contains(itemGuid);
    }

    public static void clearPaletteWhiteList() {
        paletteWhiteList.clear();
    }

    public static void clearPatternWhiteList() {
        patternWhiteList.clear();
    }

    /** An item of a SKU type the call offers (VideoConsultationUtility): its panels list these (getPalettes). */
    public static void addVisibleItem(@Nullable String skuType, @Nullable String itemGuid) {
        if (TextUtils.isEmpty(skuType) || TextUtils.isEmpty(itemGuid)) {
            return;
        }
        synchronized (visibleItems) {
            Set<String> items = visibleItems.get(skuType);
            if (items == null) {
                visibleItems.put(skuType, items = new LinkedHashSet<>());
            }
            items.add(itemGuid);
        }
    }

    /** The items of a SKU type a call registered (addVisibleItem), none when no call did. */
    public static Set<String> getVisibleItems(String skuType) {
        synchronized (visibleItems) {
            Set<String> items = visibleItems.get(skuType);
            return items == null ? Collections.<String>emptySet() : new LinkedHashSet<>(items);
        }
    }

    /** In the special mode panels list only the white-listed SKUs. */
    public static void setSpecialModeEnabled(boolean enabled) {
        specialMode = enabled;
    }

    public static boolean isFilteredMode() {
        return specialMode && !skuIdWhiteList.isEmpty();
    }

    /** The SKU guids queries are bound to: the white list while it filters, else none. */
    public static Collection<String> defaultQuery() {
        return isFilteredMode() ? getSkuIdWhiteList() : Collections.<String>emptySet();
    }

    public static Collection<String> defaultFilter() {
        return defaultQuery();
    }

    /** The SKU type (feature type name) of an installed SKU, or "" when it is not installed. */
    @WorkerThread
    public static String getSkuType(@Nullable String skuGuid) {
        SkuMetadata metadata = findSkuMetadata(skuGuid);
        return metadata == null ? "" : metadata.getType();
    }

    @Nullable
    @WorkerThread
    public static SkuMetadata findSkuMetadata(@Nullable String skuGuid) {
        if (TextUtils.isEmpty(skuGuid)) {
            return null;
        }
        SkuMetadata metadata = SkuManager2.getSkuDao().getSkuMetadata(skuGuid, false);
        return SkuManager2.isNoSku(metadata) ? null : metadata;
    }

    @NonNull
    @WorkerThread
    public static SkuInfo findSkuTypeInfo(@Nullable String skuGuid) {
        return TextUtils.isEmpty(skuGuid) ? SkuManager2.NO_SKU_INFO : SkuManager2.getSkuDao().getSkuInfoByGuid(skuGuid);
    }

    /** The product name a SKU shows: its long name, else its vendor. */
    public static String getSkuName(@Nullable SkuInfo info) {
        if (info == null) {
            return "";
        }
        String name = info.getMetadata().getSkuLongName();
        return TextUtils.isEmpty(name) ? info.getVendor() : name;
    }

    /** Luxury brands are the SKUs whose vendor the store lists among the luxury vendors. */
    public static boolean isLuxurySku(@Nullable SkuMetadata metadata) {
        return metadata != null && !SkuManager2.isNoSku(metadata) && !SkuManager2.isPerfectSku(metadata)
                && ProductList.getInstance().getSelectedNames().contains(metadata.getEffectiveVendor());
    }

    @WorkerThread
    public static boolean isLuxurySku(@Nullable String skuGuid) {
        return isLuxurySku(findSkuMetadata(skuGuid));
    }

    /**
     * A brand SKU skips the palettes whose data is not installed; the app's own (perfect) palettes
     * fall back to the built-in one, so only an empty guid is skipped for them.
     */
    @WorkerThread
    public static boolean shouldSkipPalette(@Nullable String paletteGuid, boolean perfectSku) {
        return TextUtils.isEmpty(paletteGuid) || (!perfectSku
                && PanelDataCenter.getPalette(paletteGuid, Boolean.FALSE, NetworkTaskHelper.currentContext()) == YMKPrimitiveData.PaletteData.FALLBACK);
    }

    /** Two palettes are the same when their patterns match and their colors match in order. */
    public static boolean isSamePalette(@Nullable List<YMKPrimitiveData.ColorData> colors1, @Nullable String patternId1,
                                        @Nullable List<YMKPrimitiveData.ColorData> colors2, @Nullable String patternId2) {
        if (!TextUtils.equals(patternId1, patternId2)) {
            return false;
        }
        List<YMKPrimitiveData.ColorData> a = colors1 == null ? Collections.emptyList() : colors1;
        List<YMKPrimitiveData.ColorData> b = colors2 == null ? Collections.emptyList() : colors2;
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getColor() != b.get(i).getColor()) {
                return false;
            }
        }
        return true;
    }

    /** Position of the first item of the given SKU, or -1. */
    public static int indexOfSkuId(@NonNull List<? extends SkuItem<?>> items, @Nullable String skuGuid) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getSkuGuid(), skuGuid)) {
                return i;
            }
        }
        return -1;
    }

    /** Position of the item with the palette's guid and SKU, or -1. */
    public static int indexOfPalette(@NonNull List<? extends SkuItem<?>> items, @Nullable SkuItem<?> palette) {
        if (palette == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            SkuItem<?> item = items.get(i);
            if (TextUtils.equals(item.getGuid(), palette.getGuid()) && TextUtils.equals(item.getSkuGuid(), palette.getSkuGuid())) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------------------------------------
    // Items: a palette or pattern of a SKU.
    // ---------------------------------------------------------------------------------------------

    /** What a panel can select: a palette or pattern that belongs to a SKU. */
    public interface Selectable<T> {
        String getGuid();

        String getSkuGuid();

        String getSkuItemGuid();

        T getData();

        boolean hasInfoLink();

        boolean hasMoreInfoLink();

        boolean hasPurchaseLink();

        boolean isDalveTro();
    }

    /**
     * A palette or pattern (by guid) of a SKU. The SKU's metadata item with the same guid holds the
     * product links; the primitive data is read from the template database when first asked for.
     */
    public abstract static class SkuItem<T> implements Selectable<T> {
        public final SkuInfo skuInfo;
        public final String guid;
        public final BeautyMode beautyMode;
        public final NetworkTaskHelper.NetworkTaskContext context;
        private T data;
        private boolean dataLoaded;
        private boolean selected;
        /** The unit whose list holds this item (the shared NONE/EMPTY items have none). */
        @Nullable
        SkuUnit2 unit;

        protected SkuItem(@Nullable SkuInfo skuInfo, @Nullable String guid, @Nullable BeautyMode beautyMode,
                          @Nullable NetworkTaskHelper.NetworkTaskContext context) {
            this.skuInfo = skuInfo == null ? SkuManager2.NO_SKU_INFO : skuInfo;
            this.guid = guid == null ? "" : guid;
            this.beautyMode = beautyMode == null ? BeautyMode.UNDEFINED : beautyMode;
            this.context = context == null ? NetworkTaskHelper.currentContext() : context;
        }

        @WorkerThread
        protected abstract T loadData();

        @Override
        public String getGuid() {
            return guid;
        }

        public String getId() {
            return guid;
        }

        public String getItemId() {
            return getItemGuid();
        }

        @Override
        public String getSkuGuid() {
            return skuInfo.getSkuId();
        }

        public String getSkuId() {
            return getSkuGuid();
        }

        /** The SKU item (product shade) this belongs to: the metadata item of the same guid. */
        public String getItemGuid() {
            SkuMetadata.SkuItem item = getSkuItem();
            return item == SkuMetadata.SkuItem.EMPTY ? "" : item.getItemGuid();
        }

        @Override
        public String getSkuItemGuid() {
            return getItemGuid();
        }

        @NonNull
        public SkuMetadata.SkuItem getSkuItem() {
            SkuMetadata.SkuItem item = TextUtils.isEmpty(guid) ? null : skuInfo.findItem(guid);
            return item == null ? SkuMetadata.SkuItem.EMPTY : item;
        }

        public SkuInfo getSkuInfo() {
            return skuInfo;
        }

        public SkuInfo getSku() {
            return skuInfo;
        }

        public SkuMetadata getMetadata() {
            return skuInfo.getMetadata();
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        @Override
        public synchronized T getData() {
            if (!dataLoaded) {
                data = loadData();
                dataLoaded = true;
            }
            return data;
        }

        public T getPrimitive() {
            return getData();
        }

        public T getPrimitiveItem() {
            return getData();
        }

        public String getName() {
            String name = getSkuItem().getItemLongName();
            return TextUtils.isEmpty(name) ? guid : name;
        }

        public String getDisplayName() {
            return getName();
        }

        public String getMoreInfoUrl() {
            return uriString(getSkuItem().getMoreInfoUri());
        }

        public String getFreeSampleUrl() {
            return uriString(getSkuItem().getFreeSampleUri());
        }

        /** The product's shop link (the store's e-commerce link for the item). */
        public String getShoppingUrl(String source) {
            return uriString(SkuManager2.getInstance().getLinkUri(getItemGuid()));
        }

        @Nullable
        public URI getMoreInfoUri() {
            return getSkuItem().getMoreInfoUri();
        }

        @Nullable
        public URI getFreeSampleUri() {
            return getSkuItem().getFreeSampleUri();
        }

        @Nullable
        public URI getShoppingCartUri() {
            return getSkuItem().resolveUri(getSkuGuid());
        }

        @Nullable
        public URI getProductLink() {
            return getShoppingCartUri();
        }

        /** The product's link (its shop page), or null when the store gives none. */
        @Nullable
        public URI getUri() {
            return getShoppingCartUri();
        }

        @Nullable
        public URI getMoreInfoLink() {
            return getMoreInfoUri();
        }

        /** The app's own page for the product (its deep link), when the store gives one. */
        @Nullable
        public URI getDefaultLink() {
            android.net.Uri uri = SkuManager2.getInstance().getDeeplinkUri(getSkuGuid(), getItemGuid());
            return uri == null ? null : URI.create(uri.toString());
        }

        public boolean hasProductLink() {
            return getProductLink() != null;
        }

        public boolean hasDefaultLink() {
            return hasDiscover();
        }

        public boolean hasDiscover() {
            return SkuManager2.getInstance().hasDeeplinkId(getSkuGuid(), getItemGuid());
        }

        public boolean hasShoppingCart() {
            return hasProductLink();
        }

        public boolean hasMoreInfo() {
            return getMoreInfoUri() != null;
        }

        public boolean hasFreeSample() {
            return getFreeSampleUri() != null;
        }

        @Override
        public boolean hasInfoLink() {
            return hasMoreInfoLink() || hasPurchaseLink();
        }

        @Override
        public boolean hasMoreInfoLink() {
            return hasMoreInfo();
        }

        @Override
        public boolean hasPurchaseLink() {
            return hasProductLink();
        }

        /** The product is sold in the app's own web shop (the store gives it a preview page there). */
        public boolean isPfShopItem() {
            return SkuManager2.getInstance().getProductPreviewId(getSkuGuid()) != null;
        }

        public boolean isPfShopEnabled() {
            return !StoreProvider.CURRENT.isChina();
        }

        @NonNull
        public SkuMetadata.SkuItem getItem() {
            return getSkuItem();
        }

        public SkuMetadata getSkuMetadata() {
            return skuInfo.getMetadata();
        }

        public String getKey() {
            return guid;
        }

        @Nullable
        public SkuUnit2 getUnit() {
            return unit;
        }

        public String getLabel() {
            return getName();
        }

        /** The shade's thumbnail the SKU gives for this item. */
        public String getButtonImage() {
            return skuInfo.getColorThumbnailPath(guid);
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /** Premium items are not preselected for users who have not bought them. */
        public boolean isPreselectable() {
            return !isPurchasable();
        }

        /** A brand SKU's items can be preselected in the editing list (the app's own cannot). */
        public boolean isPreselectEnabled() {
            return skuInfo != SkuManager2.NO_SKU_INFO && !SkuManager2.isPerfectSku(skuInfo.getMetadata());
        }

        public boolean hidesNameOnSelect() {
            return false;
        }

        public boolean hidesNameOnActivate() {
            return false;
        }

        /** The item as the product pages know it: its guid and its SKU's guid and type. */
        public ItemInfo getItemInfo() {
            return new ItemInfo(getItemGuid(), getSkuGuid(), skuInfo.getType());
        }

        /** The SKU this item is made from (its type names the feature). */
        public SkuMetadata getSkuTemplate() {
            return skuInfo.getMetadata();
        }

        /** The SKU type the try-it screen opens for the item. */
        public String getTryItType() {
            return skuInfo.getType();
        }

        public String getTryItGuid() {
            return getItemGuid();
        }

        /** The beauty-circle product the discover page lists posts of, if the SKU has one. */
        @Nullable
        public String getDiscoverInfo() {
            Long id = SkuManager2.getInstance().getProductPreviewId(getSkuGuid());
            return id == null ? null : String.valueOf(id);
        }

        public String getPaletteGuid() {
            return guid;
        }

        public T getPaletteData() {
            return getData();
        }

        public boolean isPurchasable() {
            return false;
        }

        /** The user's own items can be removed. */
        public boolean isRemovable() {
            return SkuManager2.isPerfectSku(skuInfo.getMetadata()) && isCustom();
        }

        public boolean isCustom() {
            return false;
        }

        @Override
        public boolean isDalveTro() {
            return false;
        }

        public boolean isNone() {
            return TextUtils.isEmpty(guid);
        }

        public boolean isValid() {
            return !isNone() && getData() != null;
        }

        private static String uriString(@Nullable Object uri) {
            return uri == null ? "" : uri.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SkuItem<?> other = (SkuItem<?>) o;
            return guid.equals(other.guid) && TextUtils.equals(getSkuGuid(), other.getSkuGuid());
        }

        @Override
        public int hashCode() {
            return Objects.hash(guid, getSkuGuid());
        }

        @NonNull
        @Override
        public String toString() {
            return getClass().getSimpleName() + "{sku=" + getSkuGuid() + ", guid=" + guid + "}";
        }
    }

    /** A pattern (shape) of a SKU. */
    /** An item's guid with its SKU's guid and type. */
    public static final class ItemInfo {
        public final String guid;
        public final String skuGuid;
        public final String skuType;

        public ItemInfo(String guid, String skuGuid, String skuType) {
            this.guid = guid;
            this.skuGuid = skuGuid;
            this.skuType = skuType;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getSkuType() {
            return skuType;
        }
    }

    public static class PatternItem extends SkuItem<YMKPrimitiveData.PatternData> {
        public static final PatternItem EMPTY = new PatternItem(SkuManager2.NO_SKU_INFO, "");
        public static final PatternItem NONE = new PatternItem(SkuManager2.NO_SKU_INFO, YMKPrimitiveData.PatternData.NONE.getId());

        /** The palette this pattern is shown with, when a panel pairs them. */
        public final Selectable<?> palette;

        public PatternItem(@Nullable SkuInfo skuInfo, @Nullable String patternGuid) {
            this(null, skuInfo, patternGuid, null, null);
        }

        public PatternItem(@Nullable SkuInfo skuInfo, @Nullable String patternGuid, @Nullable BeautyMode beautyMode) {
            this(null, skuInfo, patternGuid, beautyMode, null);
        }

        public PatternItem(@Nullable SkuInfo skuInfo, @Nullable String patternGuid, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
            this(null, skuInfo, patternGuid, null, context);
        }

        /** A pattern of the SKU the given item belongs to. */
        public PatternItem(@NonNull Selectable<?> palette, @Nullable String patternGuid) {
            this(palette, palette instanceof SkuItem ? ((SkuItem<?>) palette).skuInfo : null, patternGuid, null, null);
        }

        public PatternItem(@Nullable Selectable<?> palette, @Nullable SkuInfo skuInfo, @Nullable String patternGuid, @Nullable BeautyMode beautyMode) {
            this(palette, skuInfo, patternGuid, beautyMode, null);
        }

        private PatternItem(@Nullable Selectable<?> palette, @Nullable SkuInfo skuInfo, @Nullable String patternGuid,
                            @Nullable BeautyMode beautyMode, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
            super(skuInfo, patternGuid, beautyMode, context);
            this.palette = palette;
        }

        @Override
        protected YMKPrimitiveData.PatternData loadData() {
            return isNone() ? YMKPrimitiveData.PatternData.NONE : PanelDataCenter.getPattern(guid, context);
        }

        /** The pattern's SKU draws its own icon on the selected cell (its menu thumbnail). */
        public boolean hasSelectedIcon() {
            return skuInfo != null && !TextUtils.isEmpty(skuInfo.getMenuThumb());
        }

        /** The pattern's SKU lays its menu picture over the selected cell. */
        public boolean hasSelectedOverlay() {
            return skuInfo != null && !TextUtils.isEmpty(skuInfo.getMenuPath());
        }

        /** The pattern's SKU opens its menu popup from the selected cell. */
        public boolean hasSelectedMenu() {
            return skuInfo != null && !TextUtils.isEmpty(skuInfo.getMenu());
        }

        public YMKPrimitiveData.PatternData getPatternData() {
            return getData();
        }

        public PatternItem getPattern() {
            return this;
        }

        public PatternItem getPatternItem() {
            return this;
        }

        public boolean isBuiltIn() {
            YMKPrimitiveData.PatternData data = getData();
            return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
        }

        /** The group whose remembered colours the pattern's marker shows: its SKU. */
        public String getColorGroup() {
            return getSkuGuid();
        }

        public PatternItem getSkuPattern() {
            return this;
        }

        public boolean hasPalette() {
            return palette != null && !TextUtils.isEmpty(palette.getGuid());
        }

        public boolean isSelectable() {
            return !isNone();
        }

        public String getPatternName() {
            return getName();
        }

        /** A premium pattern the user has not bought. */
        public boolean isContentRestricted() {
            final YMKPrimitiveData.PatternData data = getPatternData();
            return data != null && data.isPremium() && !IAPInfo.getInstance().checkPurchaseState();
        }

        /** Not offered where the app runs: the SKUs here carry no region, so no pattern is. */
        public boolean isRegionRestricted() {
            return false;
        }

        public String getTitle() {
            return getName();
        }
    }

    /**
     * A palette (colors) of a SKU, shown with a pattern; a sub palette picks some of the palette's
     * colors by index.
     */
    public static class PaletteItem extends SkuItem<YMKPrimitiveData.PaletteData> {
        public static final PaletteItem NONE = new PaletteItem(PatternItem.NONE, SkuManager2.NO_SKU_INFO, "", "");
        public static final PaletteItem EMPTY = NONE;
        public static final PaletteItem DEFAULT_ITEM = new PaletteItem(PatternItem.EMPTY, SkuManager2.PERFECT_SKU_INFO, "", "");
        public static final PaletteItem TEMPLATE = DEFAULT_ITEM;

        public final PatternItem pattern;
        public final String subPaletteId;
        @Nullable
        private String previewPath;
        /** The palette colors a sub palette shows, by index; empty means all of them. */
        private final List<Integer> colorIndexes = new ArrayList<>();

        public PaletteItem(@Nullable SkuInfo skuInfo, @Nullable String paletteGuid) {
            this(PatternItem.EMPTY, skuInfo, paletteGuid, "");
        }

        public PaletteItem(@Nullable SkuInfo skuInfo, @Nullable String paletteGuid, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
            this(PatternItem.EMPTY, skuInfo, paletteGuid, "", null, context);
        }

        /** A palette of the given pattern's SKU. */
        public PaletteItem(@NonNull PatternItem pattern) {
            this(pattern, pattern.skuInfo, pattern.palette == null ? "" : pattern.palette.getGuid(), "");
        }

        public PaletteItem(@NonNull PatternItem pattern, @Nullable SkuInfo skuInfo, @Nullable String paletteGuid, @Nullable String subPaletteId) {
            this(pattern, skuInfo, paletteGuid, subPaletteId, null, null);
        }

        public PaletteItem(@NonNull PatternItem pattern, @Nullable SkuInfo skuInfo, @Nullable String paletteGuid, @Nullable PatternItem subPattern) {
            this(subPattern != null ? subPattern : pattern, skuInfo, paletteGuid, "", null, null);
        }

        private PaletteItem(@NonNull PatternItem pattern, @Nullable SkuInfo skuInfo, @Nullable String paletteGuid, @Nullable String subPaletteId,
                            @Nullable BeautyMode beautyMode, @Nullable NetworkTaskHelper.NetworkTaskContext context) {
            super(skuInfo, paletteGuid, beautyMode != null ? beautyMode : pattern.beautyMode, context);
            this.pattern = pattern;
            this.subPaletteId = subPaletteId == null ? "" : subPaletteId;
        }

        @Override
        protected YMKPrimitiveData.PaletteData loadData() {
            return PanelDataCenter.getPalette(guid, Boolean.TRUE, context);
        }

        @Override
        public YMKPrimitiveData.PaletteData getData() {
            return (YMKPrimitiveData.PaletteData) super.getData();
        }

        public String getTitle() {
            return getName();
        }

        public YMKPrimitiveData.PaletteData getPaletteData() {
            return getData();
        }

        /** The sub palette's id ("" for the whole palette). */
        public String getSubGuid() {
            return subPaletteId;
        }

        public YMKPrimitiveData.PaletteData getPrimitiveGroup() {
            return getData();
        }

        public YMKPrimitiveData.PaletteData getGroup() {
            return getData();
        }

        public PaletteItem getPalette() {
            return this;
        }

        public PaletteItem getPaletteItem() {
            return this;
        }

        /** The pattern this palette goes with. */
        public PatternItem getPatternItem() {
            return pattern;
        }

        public PatternItem getPattern() {
            return pattern;
        }

        public String getPaletteGuid() {
            return guid;
        }

        public String getPaletteId() {
            return guid;
        }

        public String getPatternGuid() {
            return pattern.guid;
        }

        public String getPatternId() {
            return pattern.guid;
        }

        public String getSkuItemGuid() {
            return getItemGuid();
        }

        public String getSubPaletteId() {
            return subPaletteId;
        }

        /** The palette's sub type (empty for a plain palette). */
        public String getSubType() {
            YMKPrimitiveData.PaletteData data = getData();
            return data == null || data.getSubtype() == null ? "" : data.getSubtype();
        }

        /** The palette's type number (the colour count kind it draws). */
        public int getPaletteType() {
            YMKPrimitiveData.PaletteData data = getData();
            try {
                return data == null ? 0 : Integer.parseInt(data.getType());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** Shipped with the app rather than downloaded. */
        public boolean isBuiltIn() {
            YMKPrimitiveData.PaletteData data = getData();
            return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.DEFAULT;
        }

        /** Part of a makeup collection promoted in place (not a SKU's own palette). */
        public boolean isInplace() {
            YMKPrimitiveData.PaletteData data = getData();
            return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION;
        }

        /** Free to use: not premium, or the user holds the subscription. */
        public boolean isOwned() {
            return !isPurchasable() || IAPInfo.getInstance().checkPurchaseState();
        }

        /** A premium palette the user may try free now (its SKU is among the trial ids). */
        public boolean isTrial() {
            return IAPUtils.isTrialAvailable(getSkuGuid());
        }

        /** The shop key of the list that shows this palette (the lipstick list sets it before each bind). */
        public String paletteKey = "";

        public void setPaletteKey(@Nullable String paletteKey) {
            this.paletteKey = paletteKey == null ? "" : paletteKey;
        }

        /** A premium palette stays locked until it is subscribed or open for trial. */
        public boolean isLocked() {
            return isPurchasable() && !IAPUtils.hasSubscription() && !isTrial();
        }

        private String imageUrl = "";

        /** The palette's image fetched for its colour reference (EyeShadowPanel.fetchPaletteImage); shown before the thumbnail. */
        public void setImageUrl(@Nullable String imageUrl) {
            this.imageUrl = imageUrl == null ? "" : imageUrl;
        }

        /** The picture a picture swatch shows (empty when the palette has none). */
        public String getPicturePath() {
            if (!imageUrl.isEmpty()) {
                return imageUrl;
            }
            YMKPrimitiveData.PaletteData data = getData();
            return data == null || data.getThumbnail() == null ? "" : data.getThumbnail();
        }

        /** The photo the palette's colours are previewed on, set by the list that shows it. */
        public void setPreviewPath(@Nullable String previewPath) {
            this.previewPath = previewPath;
        }

        @Nullable
        public String getPreviewPath() {
            return previewPath;
        }

        /** The palette colors this item shows: all, or a sub palette's picks. */
        @WorkerThread
        public List<YMKPrimitiveData.ColorData> getColors() {
            YMKPrimitiveData.PaletteData data = getData();
            if (data == null) {
                return Collections.emptyList();
            }
            List<YMKPrimitiveData.ColorData> all = PanelDataCenter.getEffectsForGroup(data);
            data.setColors(all); // the palette data's lazily loaded colours (StyleManager.StyleState copies them)
            if (colorIndexes.isEmpty()) {
                return all;
            }
            List<YMKPrimitiveData.ColorData> picked = new ArrayList<>();
            for (int index : colorIndexes) {
                if (index >= 0 && index < all.size()) {
                    picked.add(all.get(index));
                }
            }
            return picked;
        }

        public List<YMKPrimitiveData.ColorData> getItems() {
            return getColors();
        }

        public List<YMKPrimitiveData.ColorData> getColorItems() {
            return getColors();
        }

        public List<YMKPrimitiveData.ColorData> getColorList() {
            return getColors();
        }

        public List<YMKPrimitiveData.ColorData> getSubColors() {
            return getColors();
        }

        public List<Integer> getColorIndexes() {
            return Collections.unmodifiableList(colorIndexes);
        }

        public List<Integer> getColorIndices() {
            return getColorIndexes();
        }

        public List<Integer> getColorPositions() {
            return getColorIndexes();
        }

        public List<Integer> getSelectedIndices() {
            return getColorIndexes();
        }

        public String getPaletteName() {
            return getName();
        }

        public String getLabel() {
            return getName();
        }

        /** The key a palette's stored colors are kept under: palette, pattern and sub palette. */
        public String getIndexKey() {
            return guid + "_" + pattern.guid + "_" + subPaletteId;
        }

        public String getColorKey() {
            return getIndexKey();
        }

        public String getSkuGuidOrEmpty() {
            return getSkuGuid() == null ? "" : getSkuGuid();
        }

        /** Premium palettes come from the premium makeup content. */
        @Override
        public boolean isPurchasable() {
            YMKPrimitiveData.PaletteData data = getData();
            return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM;
        }

        public boolean isStyled() {
            return !TextUtils.isEmpty(pattern.guid);
        }

        public boolean isEdited() {
            YMKPrimitiveData.PaletteData data = getData();
            return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
        }

        @Override
        public boolean isCustom() {
            return isEdited();
        }
    }

    /** The hair-dye (DalveTro) selection: a SKU's item with its pattern, for one beauty mode. */
    public static class DalveTroSelection {
        public final SkuInfo skuInfo;
        public final String patternGuid;
        public final BeautyMode beautyMode;

        public DalveTroSelection(@Nullable SkuInfo skuInfo, @Nullable String patternGuid, @Nullable BeautyMode beautyMode) {
            this.skuInfo = skuInfo == null ? SkuManager2.NO_SKU_INFO : skuInfo;
            this.patternGuid = patternGuid == null ? "" : patternGuid;
            this.beautyMode = beautyMode;
        }

        public PatternItem getPatternItem() {
            return new PatternItem(skuInfo, patternGuid, beautyMode);
        }
    }

    /** Intensities of a palette's colors with a pattern, read from the look templates. */
    public static class IntensityQuery {
        public final String patternGuid;
        public final String paletteGuid;
        public final String subPaletteId;

        private IntensityQuery(Builder builder) {
            patternGuid = builder.patternGuid;
            paletteGuid = builder.paletteGuid;
            subPaletteId = builder.subPaletteId;
        }

        @WorkerThread
        public List<Integer> run() {
            return TextUtils.isEmpty(subPaletteId)
                    ? PanelDataCenter.getPatternIntensities(patternGuid, paletteGuid)
                    : PanelDataCenter.getPatternPaletteIntensities(patternGuid, paletteGuid, subPaletteId);
        }

        public static final class Builder {
            private String patternGuid = "";
            private String paletteGuid = "";
            private String subPaletteId = "";

            public Builder setPattern(@Nullable Selectable<?> pattern) {
                patternGuid = pattern == null ? "" : pattern.getGuid();
                return this;
            }

            public Builder setPalette(@Nullable PaletteItem palette) {
                paletteGuid = palette == null ? "" : palette.guid;
                subPaletteId = palette == null ? "" : palette.subPaletteId;
                return this;
            }

            public IntensityQuery build() {
                return new IntensityQuery(this);
            }
        }
    }

    /** The intensities a panel renders with: color intensity, shape intensity, size and color. */
    public static class RenderParams {
        public static final RenderParams DEFAULT = new Builder().build();
        public static final int DEFAULT_INTENSITY = 50;

        public final int intensity;
        public final int shape;
        public final int size;
        public final int color;

        private RenderParams(Builder builder) {
            intensity = builder.intensity;
            shape = builder.shape;
            size = builder.size;
            color = builder.color;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getColorIntensity() {
            return intensity;
        }

        public int getFirst() {
            return intensity;
        }

        public int getShape() {
            return shape;
        }

        public int getShapeIntensity() {
            return shape;
        }

        public int getSecond() {
            return shape;
        }

        public int getSize() {
            return size;
        }

        public int getColor() {
            return color;
        }

        public int getColorIndex() {
            return color;
        }

        /** The intensity a colour without one takes: the queried one, else the middle of the slider. */
        public int getDefaultIntensity() {
            return intensity >= 0 ? intensity : DEFAULT_INTENSITY;
        }

        public Builder toBuilder() {
            return new Builder().setIntensity(intensity).setShape(shape).setSize(size).setColor(color);
        }

        public static class Builder {
            private int intensity = -1;
            private int shape = -1;
            private int size = -1;
            private int color = -1;

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public Builder setShape(int shape) {
                this.shape = shape;
                return this;
            }

            public Builder setSize(int size) {
                this.size = size;
                return this;
            }

            public Builder setColor(int color) {
                this.color = color;
                return this;
            }

            public RenderParams build() {
                return new RenderParams(this);
            }
        }

        public static class RenderParamsBuilder extends Builder {
            /** The first slider's value (the colour intensity). */
            public RenderParamsBuilder withFirst(int value) {
                setIntensity(value);
                return this;
            }

            /** The second slider's value (the shape intensity). */
            public RenderParamsBuilder withSecond(int value) {
                setShape(value);
                return this;
            }

            public RenderParamsBuilder setColorIndex(int index) {
                setColor(index);
                return this;
            }

            /** The feature (LiveSettings feature type) whose default intensity is asked for. */
            public RenderParamsBuilder setFeatureType(int featureType) {
                this.featureType = featureType;
                return this;
            }

            int featureType = -1;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Listeners and the panels that host a unit.
    // ---------------------------------------------------------------------------------------------

    /** The panel a unit serves. */
    public interface Host {
        BeautyMode getBeautyMode();

        ItemSubType getItemSubType();

        FragmentActivity getActivity();

        View getView();
    }

    /** An editing panel: told when the SKU bar shows or hides. */
    public interface ProgressListener extends Host {
        void onSkuPanelVisibilityChanged(SkuUnit2 unit, int visibility);
    }

    /** A live panel: told when the SKU bar moves, with its height. */
    public interface PositionListener extends Host {
        void onPositionChanged(SkuUnit2 unit, int height);
    }

    /** The SKU changed (changed is false when the same SKU was picked again). */
    public interface SkuChangeListener {
        void onSkuChanged(SkuUnit2 unit, SkuInfo info, boolean changed);
    }

    public interface SkuListener extends SkuChangeListener {
        @Override
        default void onSkuChanged(SkuUnit2 unit, SkuInfo info, boolean changed) {
            onSkuSelected(unit, info, changed);
        }

        default void onSkuSelected(SkuUnit2 unit, SkuInfo info, boolean preserveIntensity) {
            onSkuSelected(unit, preserveIntensity);
        }

        default void onSkuSelected(SkuUnit2 unit, boolean preserveIntensity) {
        }
    }

    public interface MetadataChangeListener {
        void onMetadataChanged(SkuUnit2 unit, SkuMetadata metadata);
    }

    /** A SKU was clicked in the bar; the panel applies it and calls back when done. */
    public interface SkuClickListener {
        void onSkuClicked(SkuUnit2 unit, SkuMetadata metadata, boolean apply, Runnable callback);
    }

    public interface ItemClickListener {
        void onItemClicked(SkuUnit2 unit, int index);
    }

    /**
     * Progress of a load or apply. A load reports once: onCached or onLoaded, which fall through to
     * onApplied and then onComplete, so a waiter overriding any one of them hears it once.
     */
    public interface Listener {
        default void onLoaded() {
            onApplied();
        }

        default void onCached() {
            onLoaded();
        }

        default void onReady() {
        }

        default void onComplete() {
        }

        default void onApplied() {
            onComplete();
        }

        default void onCancelled() {
        }

        default void onError(Throwable throwable) {
            Log.errorThrowable(TAG, "sku unit", throwable);
        }
    }

    /** The hair-dye sliders' values: colour intensity and shine (one colour), coverage and blend (ombre); 0..100. */
    public static final class SliderValues {
        public final int color;
        public final int shine;
        public final int coverage;
        public final int blend;

        SliderValues(Builder builder) {
            this.color = builder.color;
            this.shine = builder.shine;
            this.coverage = builder.coverage;
            this.blend = builder.blend;
        }

        public int getColor() {
            return color;
        }

        public int getShine() {
            return shine;
        }

        public int getCoverage() {
            return coverage;
        }

        public int getBlend() {
            return blend;
        }

        /** Every slider starts in the middle. */
        public static final class Builder {
            int color = 50;
            int shine = 50;
            int coverage = 50;
            int blend = 50;

            public Builder color(int color) {
                this.color = color;
                return this;
            }

            public Builder shine(int shine) {
                this.shine = shine;
                return this;
            }

            public Builder coverage(int coverage) {
                this.coverage = coverage;
                return this;
            }

            public Builder blend(int blend) {
                this.blend = blend;
                return this;
            }

            public SliderValues build() {
                return new SliderValues(this);
            }
        }
    }

    /** Settings a panel gives the unit beyond the builder's: supported mode and the hair-dye state. */
    public static class Config {
        public SupportedMode supportedMode;
        public DalveTroHolder dalveTroHolder;

        public Config setSupportedMode(SupportedMode supportedMode) {
            this.supportedMode = supportedMode;
            return this;
        }

        public Config setDalveTroHolder(DalveTroHolder dalveTroHolder) {
            this.dalveTroHolder = dalveTroHolder;
            return this;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Builder
    // ---------------------------------------------------------------------------------------------

    public static class Builder {
        final Host host;
        final Object scope;
        final Map<Integer, SeekBarUnit> seekBars = new HashMap<>();
        final Set<ItemSubType> itemSubTypes = new LinkedHashSet<>();
        final List<SkuChangeListener> skuChangeListeners = new ArrayList<>();
        final List<SkuChangeListener> positionListeners = new ArrayList<>();
        MetadataChangeListener metadataChangeListener;
        SkuClickListener skuClickListener;
        ItemClickListener itemClickListener;
        BooleanSupplier defaultAction = () -> true;
        SupportedMode supportedMode = SupportedMode.BOTH;
        String featureKey = "";
        boolean defaultSelection;
        boolean autoApply;
        boolean perfectStyle;
        boolean builtinMode;
        boolean brandMode;
        boolean liveMode;
        boolean videoMode;
        boolean categories;
        boolean skipIntro;
        boolean showHeader = true;
        boolean skuBarHidden;
        boolean skuLocked;
        int intensity = -1;
        Object categoryFilter;

        public Builder(@NonNull Host host) {
            this(host, null);
        }

        /** scope: what the unit is tied to besides its panel (a view, tag registry, SKU state or task context). */
        public Builder(@NonNull Host host, @Nullable Object scope) {
            this.host = host;
            this.scope = scope;
        }

        public Builder setSkuChangeListener(SkuChangeListener listener) {
            skuChangeListeners.add(listener);
            return this;
        }

        public Builder setOnSkuChangedListener(SkuChangeListener listener) {
            return setSkuChangeListener(listener);
        }

        public Builder setOnSkuSelectedListener(SkuChangeListener listener) {
            return setSkuChangeListener(listener);
        }

        public Builder setOnSkuSelected(SkuChangeListener listener) {
            return setSkuChangeListener(listener);
        }

        public Builder setOnApplyListener(SkuChangeListener listener) {
            autoApply = true;
            return setSkuChangeListener(listener);
        }

        /** Told when the user picks a SKU on the bar (selectSku), not when a template or session sets one. */
        public Builder withPositionListener(SkuChangeListener listener) {
            positionListeners.add(listener);
            return this;
        }

        public Builder setListener(SkuListener listener) {
            return setSkuChangeListener(listener);
        }

        public Builder setSkuListener(SkuListener listener) {
            return setSkuChangeListener(listener);
        }

        public Builder setMetadataChangeListener(MetadataChangeListener listener) {
            metadataChangeListener = listener;
            return this;
        }

        public Builder setOnSkuClickListener(SkuClickListener listener) {
            skuClickListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
            return this;
        }

        public Builder setSeekBar(int index, SeekBarUnit seekBar) {
            seekBars.put(index, seekBar);
            return this;
        }

        public Builder addSeekBar(int index, SeekBarUnit seekBar) {
            return setSeekBar(index, seekBar);
        }

        public Builder addSeekBarUnit(int index, SeekBarUnit seekBar) {
            return setSeekBar(index, seekBar);
        }

        public Builder withProgressListener(int index, SeekBarUnit seekBar) {
            return setSeekBar(index, seekBar);
        }

        public Builder useSeekBars() {
            return this;
        }

        public Builder setItemSubType(@Nullable ItemSubType type) {
            if (type != null) {
                itemSubTypes.add(type);
            }
            return this;
        }

        public Builder setItemSubTypes(ItemSubType... types) {
            for (ItemSubType type : types) {
                setItemSubType(type);
            }
            return this;
        }

        public Builder setSubType(ItemSubType... types) {
            return setItemSubTypes(types);
        }

        public Builder setSupportedMode(SupportedMode mode) {
            supportedMode = mode;
            return this;
        }

        public Builder withMode(SupportedMode mode) {
            return setSupportedMode(mode);
        }

        public Builder setFeatureKey(String key) {
            featureKey = key;
            return this;
        }

        public Builder withDefaultAction(BooleanSupplier action) {
            defaultAction = action;
            defaultSelection = true;
            return this;
        }

        public Builder enableDefaultSelection() {
            defaultSelection = true;
            return this;
        }

        public Builder withDefaults() {
            defaultSelection = true;
            return this;
        }

        public Builder enableAutoApply() {
            autoApply = true;
            return this;
        }

        public Builder withPerfectStyle() {
            perfectStyle = true;
            return this;
        }

        public Builder setBuiltinMode() {
            builtinMode = true;
            return this;
        }

        public Builder setBrandMode() {
            brandMode = true;
            return this;
        }

        public Builder setLiveMode() {
            liveMode = true;
            return this;
        }

        public Builder setVideoMode(boolean videoMode) {
            this.videoMode = videoMode;
            return this;
        }

        public Builder enableCategories() {
            categories = true;
            return this;
        }

        public Builder setCategoryFilter(Object filter) {
            categoryFilter = filter;
            return this;
        }

        public Builder setSkipIntro(boolean skipIntro) {
            this.skipIntro = skipIntro;
            return this;
        }

        public Builder setShowHeader(boolean showHeader) {
            this.showHeader = showHeader;
            return this;
        }

        /** The hair-dye product sets the unit lists for a multi-product SKU (a panel's own holder). */
        DalveTroHolder dalveTroHolder;

        public Builder setDalveTroHolder(DalveTroHolder dalveTroHolder) {
            this.dalveTroHolder = dalveTroHolder;
            return this;
        }

        public Builder hideSkuBar() {
            skuBarHidden = true;
            return this;
        }

        public Builder lockSku() {
            skuLocked = true;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public SkuUnit2 build() {
            return new SkuUnit2(this);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The unit
    // ---------------------------------------------------------------------------------------------

    public final Host host;
    public final Object scope;
    private final Builder config;
    private final SkuPanel skuPanel;
    private final List<SkuInfo> skus = new CopyOnWriteArrayList<>();
    private final List<PaletteItem> palettes = new CopyOnWriteArrayList<>();
    private final List<PatternItem> patterns = new CopyOnWriteArrayList<>();
    private SkuInfo skuInfo = SkuManager2.NO_SKU_INFO;
    private PaletteItem selectedPalette = PaletteItem.NONE;
    private PatternItem selectedPattern = PatternItem.EMPTY;
    private SkuInfo lastSkuInfo = SkuManager2.NO_SKU_INFO;
    /** Set while the SKU listeners are told; a listener that sets the SKU itself is not told again. */
    private boolean notifyingSku;
    private RenderParams renderParams = RenderParams.DEFAULT;
    private boolean selectionEnabled = true;
    private boolean loaded;
    private boolean detailShown;
    private String dalveTroName = "";
    private boolean initialSkuConsumed;
    private BeautyMode modeOverride;
    private boolean dalveTroMode;
    private DalveTroHolder dalveTroHolder;

    SkuUnit2(Builder builder) {
        this.host = builder.host;
        this.scope = builder.scope;
        this.config = builder;
        this.skuPanel = new SkuPanel(this);
        if (builder.intensity >= 0) {
            renderParams = renderParams.toBuilder().setIntensity(builder.intensity).build();
        }
    }

    public SkuUnit2 create() {
        return this;
    }

    public BeautyMode getSkuBeautyMode() {
        return modeOverride != null ? modeOverride : host.getBeautyMode();
    }

    /** The SKU type of the panel's feature: the name SKUs of this kind are stored under. */
    public String getSkuType() {
        return getSkuBeautyMode().getFeatureType().toString();
    }

    public String getSkuFeature() {
        return getSkuType();
    }

    /** The feature mode of the panel's SKU type and its host's sub type (NONE when it has none). */
    public com.pf.ymk.model.SkuBeautyMode.FeatureMode getFeatureMode() {
        ItemSubType subType = host.getItemSubType() != null ? host.getItemSubType() : ItemSubType.NONE;
        return veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils.getFeatureMode(getSkuType(), subType.getName());
    }

    public Collection<ItemSubType> getItemSubTypes() {
        if (config.itemSubTypes.isEmpty() && host.getItemSubType() != null) {
            return EnumSet.of(host.getItemSubType());
        }
        return Collections.unmodifiableSet(config.itemSubTypes);
    }

    public Collection<ItemSubType> getSubTypes() {
        return getItemSubTypes();
    }

    public SkuPanel getSkuPanel() {
        return skuPanel;
    }

    public SkuPanel getDataSource() {
        return skuPanel;
    }

    public View getSkuPanelView() {
        return host.getView();
    }

    public boolean isPerfectStyle() {
        return config.perfectStyle && SkuManager2.isPerfectSku(skuInfo.getMetadata());
    }

    public boolean isPerfectMode() {
        return SkuManager2.isPerfectSku(skuInfo.getMetadata());
    }

    public boolean isBuiltin() {
        return config.builtinMode;
    }

    public boolean isBrandNumberVisible() {
        return config.brandMode;
    }

    public String getBrandNumber() {
        return skuInfo.getMetadata().getSourceCustomerId();
    }

    public boolean isComboSku() {
        return getItemSubTypes().size() > 1;
    }

    public boolean supportsDownload() {
        return !config.builtinMode && !config.skuLocked;
    }

    // ---- SKUs ----

    /**
     * The filter the panel's SKUs are listed with: a live-only panel lists the SKUs usable live, the
     * others every SKU of their type (as LiveCategoryCtrl counts a category's vendors).
     */
    public SkuFilterSetting getSkuListSource() {
        return new SkuFilterSetting.SkuFilterSettingBuilder()
                .setType(getSkuType())
                .setSubtypes(getItemSubTypes())
                .setSkuSupportedMode(config.supportedMode == SupportedMode.LIVE_ONLY ? SupportedMode.LIVE_MODES : SupportedMode.ALL_MODES)
                .setWhiteList(getSkuIdWhiteList())
                .setUseOnlyWhiteListSkus(isFilteredMode())
                .build();
    }

    public SkuFilterSetting getSkuSource() {
        return getSkuListSource();
    }

    /** Lists the SKUs of the panel's type, off the main thread. */
    public Completable loadSkuItems() {
        return Single.fromCallable(() -> SkuManager2.getSkuDao().getSkuInfoWithFilter(getSkuListSource()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> {
                    skus.clear();
                    skus.addAll(list);
                    loaded = true;
                })
                .ignoreElement();
    }

    public void loadSkus(boolean fromCache, @NonNull Listener listener) {
        loadSkuItems().subscribe(() -> {
            if (fromCache) {
                listener.onCached();
            } else {
                listener.onLoaded();
            }
            if (config.defaultSelection && skuInfo == SkuManager2.NO_SKU_INFO && !skus.isEmpty() && config.defaultAction.getAsBoolean()) {
                setSkuInfo(skus.get(0));
            }
        }, listener::onError);
    }

    public void reloadSkus(boolean keepSelection, @NonNull Listener listener) {
        SkuInfo keep = skuInfo;
        loadSkus(false, new Listener() {
            @Override
            public void onLoaded() {
                if (keepSelection && skus.contains(keep)) {
                    skuInfo = keep;
                }
                listener.onLoaded();
            }

            @Override
            public void onReady() {
                listener.onReady();
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onError(throwable);
            }
        });
    }

    public List<SkuInfo> getSkuList() {
        return Collections.unmodifiableList(skus);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isReady() {
        return loaded;
    }

    /** The unit lists the palette of the guid and its colours are in the template database. */
    @WorkerThread
    public boolean isReady(String guid) {
        PaletteItem palette = findListedPalette(guid);
        return palette != null && !palette.getColors().isEmpty();
    }

    /**
     * The listed palette draws a highlight layer: a two-colour palette (highlight and contour, as
     * ContourEffectPanel takes it) or a one-colour highlight palette.
     */
    @WorkerThread
    public boolean isHighlightReady(String guid) {
        return hasLayer(guid, ItemSubType.HIGHLIGHT);
    }

    /** The listed palette draws a contour layer: a two-colour palette or a one-colour contour one. */
    @WorkerThread
    public boolean isContourReady(String guid) {
        return hasLayer(guid, ItemSubType.CONTOUR);
    }

    @WorkerThread
    private boolean hasLayer(String guid, ItemSubType layer) {
        PaletteItem palette = findListedPalette(guid);
        int count = palette == null ? 0 : palette.getColors().size();
        return count == 2 || count == 1 && ItemSubType.fromName(BeautyMode.FACE_CONTOUR, palette.getSubType()) == layer;
    }

    @Nullable
    @WorkerThread
    private PaletteItem findListedPalette(String guid) {
        for (PaletteItem palette : getPalettes()) {
            if (palette.guid.equals(guid)) {
                return palette;
            }
        }
        return null;
    }

    public boolean isLoading() {
        return !loaded;
    }

    public boolean isInitialized() {
        return loaded;
    }

    public boolean hasSku() {
        return skuInfo != SkuManager2.NO_SKU_INFO && !SkuManager2.isNoSku(skuInfo.getMetadata());
    }

    public boolean hasNoSku() {
        return !hasSku();
    }

    public boolean isEmpty() {
        return skus.isEmpty();
    }

    public SkuInfo getSkuInfo() {
        return skuInfo;
    }

    public SkuInfo getCurrentSku() {
        return skuInfo;
    }

    public SkuInfo getSkuState() {
        return skuInfo;
    }

    public SkuMetadata getSkuMetadata() {
        return skuInfo.getMetadata();
    }

    public SkuInfo getDalveTroInfo() {
        return skuInfo;
    }

    public SkuInfo getDalveTro() {
        return skuInfo;
    }

    /** The SKU chosen in the panel (its palettes are listed and applied). */
    public SkuInfo getSelectedSku() {
        return skuInfo;
    }

    public SkuInfo getAppliedSku() {
        return skuInfo;
    }

    public String getDalveTroId() {
        return skuInfo.getSkuId();
    }

    public void setDalveTroName(String name) {
        dalveTroName = name == null ? "" : name;
    }

    public boolean hasPendingDalveTro() {
        return !TextUtils.isEmpty(dalveTroName);
    }

    /** Chooses a SKU: clears the palette and pattern of the last one and tells the listeners. */
    public void setSkuInfo(@Nullable SkuInfo info) {
        SkuInfo next = info == null ? SkuManager2.NO_SKU_INFO : info;
        boolean changed = !next.equals(skuInfo);
        lastSkuInfo = skuInfo;
        skuInfo = next;
        if (changed) {
            selectedPalette = PaletteItem.NONE;
            selectedPattern = PatternItem.EMPTY;
            palettes.clear();
            patterns.clear();
            if (config.metadataChangeListener != null) {
                config.metadataChangeListener.onMetadataChanged(this, next.getMetadata());
            }
        }
        if (notifyingSku) {
            return;
        }
        notifyingSku = true;
        try {
            for (SkuChangeListener listener : config.skuChangeListeners) {
                listener.onSkuChanged(this, next, changed);
            }
        } finally {
            notifyingSku = false;
        }
    }

    /**
     * Takes the SKU a template names (its title is the SKU guid: MakeupSetting.LiveSetting, the
     * sessions' settings); the lookup runs on the query thread, the unit changes on the main
     * thread. True when the unit then has a SKU.
     */
    public Single<Boolean> applyTemplate(@Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting template) {
        final String skuGuid = template == null ? null : template.getTitle();
        return Single.fromCallable(() -> findSkuTypeInfo(skuGuid))
                .subscribeOn(app.ids.YmkDatabase.queryScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .map(info -> {
                    // An accessory's item in the session's setting stays chosen on its own SKU, so the panel's load
                    // (AccessoryPanelBase.onSkuItemChanged) keeps it and does not pick the "none" row over it; a
                    // colour's palette likewise, which the panel's load selects (EyelashesController.restoreSelection).
                    final Object setting = template instanceof veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting.SessionSetting
                            ? ((veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting.SessionSetting) template).generalColor : null;
                    if (setting instanceof MakeupLookSettings.AccessorySetting && info.equals(skuInfo) && selectedPattern == PatternItem.EMPTY) {
                        selectedPattern = new PatternItem(info, ((MakeupLookSettings.AccessorySetting) setting).getItemGuid());
                    } else if (setting instanceof MakeupLookSettings.BaseSetting && !(setting instanceof MakeupLookSettings.AccessorySetting)
                            && info.equals(skuInfo) && selectedPalette == PaletteItem.NONE) {
                        selectedPalette = new PaletteItem(info, ((MakeupLookSettings.BaseSetting) setting).getPaletteId());
                    }
                    setSkuInfo(info);
                    if (setting instanceof MakeupLookSettings.BaseSetting && !(setting instanceof MakeupLookSettings.AccessorySetting)
                            && selectedPalette == PaletteItem.NONE) {
                        selectedPalette = new PaletteItem(info, ((MakeupLookSettings.BaseSetting) setting).getPaletteId());
                        selectedPattern = new PatternItem(info, ((MakeupLookSettings.BaseSetting) setting).getPatternId());
                    }
                    return hasSku();
                });
    }

    public Single<Boolean> loadTemplate(@Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting template) {
        return applyTemplate(template);
    }

    public Single<Boolean> loadWithSetting(@Nullable veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.MakeupSetting template) {
        return applyTemplate(template);
    }

    public void setSkuMetadata(@Nullable SkuMetadata metadata) {
        setSkuInfo(metadata == null ? null : SkuManager2.getSkuDao().getSkuInfoByGuid(metadata.getSkuGuid()));
    }

    /** Back to no SKU. */
    public void reset() {
        setSkuInfo(null);
    }

    public void resetSkuState() {
        reset();
    }

    public void clearSkuSelection() {
        reset();
    }

    public void refresh() {
        loadSkuItems().subscribe(() -> {
        }, t -> Log.errorThrowable(TAG, "refresh", t));
    }

    public void reload() {
        refresh();
    }

    public void enableSkuSelection() {
        selectionEnabled = true;
    }

    public void disableSkuSelection() {
        selectionEnabled = false;
    }

    public boolean isSkuSelectionEnabled() {
        return selectionEnabled && !config.skuLocked;
    }

    /** Picks the SKU at a position of the bar, as a click does. */
    public void selectSku(int index) {
        if (!isSkuSelectionEnabled() || index < 0 || index >= skus.size()) {
            return;
        }
        SkuInfo info = skus.get(index);
        final Runnable pick = () -> {
            setSkuInfo(info);
            for (SkuChangeListener listener : config.positionListeners) {
                listener.onSkuChanged(this, info, !info.equals(lastSkuInfo));
            }
        };
        if (config.skuClickListener != null) {
            config.skuClickListener.onSkuClicked(this, info.getMetadata(), config.autoApply, pick);
        } else {
            pick.run();
        }
        if (config.itemClickListener != null) {
            config.itemClickListener.onItemClicked(this, index);
        }
    }

    public void notifySkuApplied() {
        for (SkuChangeListener listener : config.skuChangeListeners) {
            listener.onSkuChanged(this, skuInfo, false);
        }
    }

    public void cancelSelection() {
        setSkuInfo(lastSkuInfo);
    }

    public void commitSelection() {
        lastSkuInfo = skuInfo;
    }

    public void clearLastSelection() {
        lastSkuInfo = SkuManager2.NO_SKU_INFO;
    }

    public void clearPending() {
        dalveTroName = "";
    }

    /** The unit starts from a SKU (the camera's or the launch's), whose palettes a panel loads once. */
    public boolean hasInitialSku() {
        return !SkuManager2.NO_SKU_INFO.equals(skuInfo);
    }

    public boolean isInitialSkuConsumed() {
        return initialSkuConsumed;
    }

    public void markInitialSkuConsumed() {
        initialSkuConsumed = true;
    }

    // ---- palettes and patterns of the chosen SKU ----

    /**
     * The palettes of the chosen SKU for the panel's sub types; with no SKU (or the Perfect one)
     * the built-in palettes of the panel's mode (the default templates); in a call, the call's items
     * of the panel's type, of the SKUs listed (getSkuListSource). A hair list starts with
     * the place its adapter's "none" header takes (LiveHairPaletteAdapter.setItems2 replaces the first item).
     */
    @WorkerThread
    public synchronized List<PaletteItem> getPalettes() {
        if (palettes.isEmpty()) {
            if (getSkuBeautyMode() == BeautyMode.HAIR_DYE) {
                palettes.add(PaletteItem.NONE);
            }
            SkuMetadata metadata = skuInfo.getMetadata();
            // in a call, the list is the call's items of the panel's type (addVisibleItem), each on its SKU
            Set<String> callItems = getVisibleItems(getSkuType());
            for (SkuInfo sku : callItems.isEmpty() ? Collections.singletonList(skuInfo) : SkuManager2.getSkuDao().getSkuInfoWithFilter(getSkuListSource())) {
                List<String> guids = callItems.isEmpty() && (SkuManager2.isPerfectSku(metadata) || SkuManager2.isNoSku(metadata))
                        ? PanelDataCenter.getPaletteIds(getSkuBeautyMode(), YMKPrimitiveData.SourceType.DEFAULT)
                        : PanelDataCenter.getNamesForSku(sku.getMetadata(), getItemSubTypes());
                for (String guid : guids) {
                    if ((callItems.isEmpty() || callItems.contains(guid)) && !shouldSkipPalette(guid, SkuManager2.isPerfectSku(sku.getMetadata()))) {
                        PaletteItem palette = new PaletteItem(selectedPattern, sku, guid, "", getSkuBeautyMode(), null);
                        palette.unit = this;
                        palettes.add(palette);
                    }
                }
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(palettes));
    }

    @WorkerThread
    public List<PaletteItem> getPaletteItems() {
        return getPalettes();
    }

    @WorkerThread
    public List<PaletteItem> getAllPalettes() {
        return getPalettes();
    }

    @WorkerThread
    public Single<List<PaletteItem>> loadPalettes() {
        return Single.fromCallable(this::getPalettes).subscribeOn(Schedulers.io());
    }

    /** Palettes with the given number of colors. */
    @WorkerThread
    public List<PaletteItem> getPalettesByColorCount(int colorCount) {
        List<PaletteItem> result = new ArrayList<>();
        for (PaletteItem palette : getPalettes()) {
            YMKPrimitiveData.PaletteData data = palette.getData();
            if (data != null && data.getColorCount() == colorCount) {
                result.add(palette);
            }
        }
        return result;
    }

    /** The user's own palettes of the panel's mode. */
    @WorkerThread
    public List<PaletteItem> getCustomPalettes() {
        List<PaletteItem> result = new ArrayList<>();
        android.database.sqlite.SQLiteDatabase db = app.ids.YmkDatabase.getReadableDatabase();
        List<String> custom = makeup.palette.PaletteRepository.getIdsBySource(db, YMKPrimitiveData.SourceType.CUSTOM.name());
        for (String guid : makeup.palette.PaletteRepository.getGuidsByType(db, com.pf.ymk.template.TemplateConsts.toTagName(getSkuBeautyMode()))) {
            if (!custom.contains(guid)) {
                continue;
            }
            result.add(new PaletteItem(selectedPattern, SkuManager2.PERFECT_SKU_INFO, guid, ""));
        }
        return result;
    }

    /**
     * The patterns the chosen SKU offers with the selected palette, or all of the panel's mode (the
     * built-in ones and those downloaded, as stored).
     */
    @WorkerThread
    public synchronized List<PatternItem> getPatterns() {
        if (patterns.isEmpty()) {
            Collection<String> guids = TextUtils.isEmpty(selectedPalette.guid)
                    ? PanelDataCenter.getPatternIds(getSkuBeautyMode(), (YMKPrimitiveData.SourceType) null)
                    : PanelDataCenter.getPatternIds(selectedPalette.guid, null, NetworkTaskHelper.defaultContext());
            for (String guid : guids) {
                patterns.add(new PatternItem(selectedPalette, skuInfo, guid, getSkuBeautyMode()));
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(patterns));
    }

    @WorkerThread
    public List<PatternItem> getPatternItems() {
        return getPatterns();
    }

    @WorkerThread
    public Single<List<PatternItem>> loadPatterns() {
        return Single.fromCallable(this::getPatterns).subscribeOn(Schedulers.io());
    }

    @WorkerThread
    public List<PaletteItem> getDefaultPaletteItems() {
        return getPalettes();
    }

    @WorkerThread
    public List<PatternItem> getDefaultPatternItems() {
        return getPatterns();
    }

    @WorkerThread
    public List<? extends SkuItem<?>> getFallbackItems() {
        return getPalettes();
    }

    @WorkerThread
    public PaletteItem getDefaultPalette() {
        List<PaletteItem> list = getPalettes();
        return list.isEmpty() ? PaletteItem.NONE : list.get(0);
    }

    @WorkerThread
    public PaletteItem getDefaultPaletteItem() {
        return getDefaultPalette();
    }

    /** The first pattern offered with the selected palette. */
    @WorkerThread
    public PatternItem getDefaultPattern() {
        List<PatternItem> list = getPatterns();
        return list.isEmpty() ? PatternItem.EMPTY : list.get(0);
    }

    @WorkerThread
    public PatternItem getDefaultPatternItem() {
        return getDefaultPattern();
    }

    public Single<PatternItem> loadDefaultPattern() {
        return Single.fromCallable(this::getDefaultPattern).subscribeOn(Schedulers.io());
    }

    public Single<PatternItem> loadSelectedPattern() {
        return Single.fromCallable(() -> selectedPattern == PatternItem.EMPTY ? getDefaultPattern() : selectedPattern)
                .subscribeOn(Schedulers.io());
    }

    /** The selected pattern when it belongs to the selected palette, else the default. */
    @WorkerThread
    public PatternItem getMatchedPattern() {
        for (PatternItem pattern : getPatterns()) {
            if (pattern.guid.equals(selectedPattern.guid)) {
                return pattern;
            }
        }
        return getDefaultPattern();
    }

    public PaletteItem getSelectedPalette() {
        return selectedPalette;
    }

    public PaletteItem getCurrentPalette() {
        return selectedPalette;
    }

    public PaletteItem getPalette() {
        return selectedPalette;
    }

    public PaletteItem getPaletteItem() {
        return selectedPalette;
    }

    public PaletteItem getSelectedColorItem() {
        return selectedPalette;
    }

    public String getPaletteId() {
        return selectedPalette.guid;
    }

    public PatternItem getSelectedPattern() {
        return selectedPattern;
    }

    public PatternItem getCurrentPattern() {
        return selectedPattern;
    }

    public PatternItem getPattern() {
        return selectedPattern;
    }

    public PatternItem getPatternItem() {
        return selectedPattern;
    }

    public SkuItem<?> getSelectedItem() {
        return TextUtils.isEmpty(selectedPalette.guid) ? selectedPattern : selectedPalette;
    }

    public Selectable<?> getSelectable() {
        return getSelectedItem();
    }

    public SkuItem<?> getSkuItem() {
        return getSelectedItem();
    }

    public SkuItem<?> getCurrentSelection() {
        return getSelectedItem();
    }

    /** Selecting a palette of another palette list drops the pattern list built for the last one. */
    public void setSelectedPalette(@Nullable PaletteItem palette) {
        PaletteItem next = palette == null ? PaletteItem.NONE : palette;
        if (!next.guid.equals(selectedPalette.guid)) {
            patterns.clear();
        }
        selectedPalette = next;
    }

    public void setCurrentPalette(@Nullable PaletteItem palette) {
        setSelectedPalette(palette);
    }

    public void setPalette(@Nullable PaletteItem palette) {
        setSelectedPalette(palette);
    }

    public void setPaletteItem(@Nullable PaletteItem palette) {
        setSelectedPalette(palette);
    }

    public void selectPalette(@Nullable PaletteItem palette) {
        setSelectedPalette(palette);
    }

    public void setSelectedPattern(@Nullable PatternItem pattern) {
        selectedPattern = pattern == null ? PatternItem.EMPTY : pattern;
    }

    public void setCurrentPattern(@Nullable PatternItem pattern) {
        setSelectedPattern(pattern);
    }

    public void setPattern(@Nullable PatternItem pattern) {
        setSelectedPattern(pattern);
    }

    public void setPatternItem(@Nullable PatternItem pattern) {
        setSelectedPattern(pattern);
    }

    public void selectPattern(@Nullable PatternItem pattern) {
        setSelectedPattern(pattern);
    }

    public void setSelectedItem(@Nullable SkuItem<?> item) {
        if (item instanceof PaletteItem) {
            setSelectedPalette((PaletteItem) item);
        } else if (item instanceof PatternItem) {
            setSelectedPattern((PatternItem) item);
        }
    }

    public void resetSelection() {
        setSelectedPalette(PaletteItem.NONE);
        setSelectedPattern(PatternItem.EMPTY);
    }

    public void refreshSelection() {
        palettes.clear();
        patterns.clear();
    }

    public void updateSelectionUI() {
        updateSeekBars();
    }

    // ---- seek bars and intensities ----

    public void setSeekBars(SeekBarUnit first, SeekBarUnit second) {
        config.seekBars.put(0, first);
        config.seekBars.put(1, second);
    }

    public void setSeekBarUnits(SeekBarUnit first, SeekBarUnit second) {
        setSeekBars(first, second);
    }

    public void attachSeekBars(SeekBarUnit first, SeekBarUnit second) {
        setSeekBars(first, second);
    }

    /** Shows the render params on the seek bars: intensity on the first, shape on the second. */
    public void updateSeekBars() {
        SeekBarUnit first = config.seekBars.get(0);
        SeekBarUnit second = config.seekBars.get(1);
        if (first != null && renderParams.intensity >= 0) {
            first.setProgressValue(renderParams.intensity);
        }
        if (second != null && renderParams.shape >= 0) {
            second.setProgressValue(renderParams.shape);
        }
    }

    /** Takes the params as the unit's own, shows them on the seek bars, and hands them back. */
    public RenderParams applyRenderParams(@NonNull RenderParams params) {
        renderParams = params;
        updateSeekBars();
        return params;
    }

    /** The given render params with the selected palette's template intensity, where its template has one. */
    @WorkerThread
    public RenderParams createRenderParams(@NonNull RenderParams fallback) {
        List<Integer> intensities = new IntensityQuery.Builder().setPattern(selectedPattern).setPalette(selectedPalette).build().run();
        return intensities.isEmpty() ? fallback : fallback.toBuilder().setIntensity(intensities.get(0)).build();
    }

    public RenderParams getRenderParams(@NonNull RenderParams fallback) {
        return createRenderParams(fallback);
    }

    /** The render params for a query: the unit's intensity fills an intensity the query leaves open. */
    public RenderParams query(@NonNull RenderParams params) {
        return params.intensity >= 0 ? params : params.toBuilder().setIntensity(renderParams.intensity).build();
    }

    public boolean hasSavedIntensity() {
        return renderParams.intensity >= 0;
    }

    /** The template intensities of the selected palette with the selected pattern. */
    public Single<List<Integer>> queryIntensity(@NonNull IntensityQuery query) {
        return Single.fromCallable(query::run).subscribeOn(Schedulers.io());
    }

    public Single<RenderParams> queryIntensity(@NonNull RenderParams fallback) {
        IntensityQuery query = new IntensityQuery.Builder().setPattern(selectedPattern).setPalette(selectedPalette).build();
        return queryIntensity(query).map(list -> list.isEmpty() ? fallback : fallback.toBuilder().setIntensity(list.get(0)).build());
    }

    public Single<RenderParams> getIntensityResult(@NonNull RenderParams fallback) {
        return queryIntensity(fallback);
    }

    // ---- session state ----

    /** Reads the SKU the session's look was made with for the panel's mode. */
    @WorkerThread
    public SkuInfo loadStateFor(@Nullable SessionState state) {
        MakeupLookSettings.BaseSetting setting = state == null || state.getDataEditCenter() == null
                ? null : state.getDataEditCenter().getSettingFor(getSkuBeautyMode());
        return findSkuTypeInfo(setting == null ? "" : setting.getSkuGuid());
    }

    public Completable restoreState(@Nullable SessionState state) {
        return Single.fromCallable(() -> loadStateFor(state))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::setSkuInfo)
                .ignoreElement();
    }

    public Completable restoreFromState(@Nullable SessionState state) {
        return restoreState(state);
    }

    public Completable loadFromSession(@Nullable SessionState state) {
        return restoreState(state);
    }

    public Completable loadForSession(@Nullable SessionState state) {
        return restoreState(state);
    }

    public Completable loadSessionAsync(@Nullable SessionState state) {
        return restoreState(state);
    }

    public Completable syncSessionState(@Nullable SessionState state) {
        return restoreState(state);
    }

    // ---- the SKU detail (product info) under the bar ----

    public void showSkuDetail() {
        detailShown = true;
        notifyVisibility(View.VISIBLE);
    }

    public void hideSkuDetail() {
        detailShown = false;
        notifyVisibility(View.GONE);
    }

    public boolean isSkuDetailShown() {
        return detailShown;
    }

    public void onColorTabSelected() {
        hideSkuDetail();
    }

    public void onStyleTabSelected() {
        hideSkuDetail();
    }

    void notifyVisibility(int visibility) {
        if (host instanceof ProgressListener) {
            ((ProgressListener) host).onSkuPanelVisibilityChanged(this, visibility);
        }
    }

    void notifyPosition(int height) {
        if (host instanceof PositionListener) {
            ((PositionListener) host).onPositionChanged(this, height);
        }
    }

    // ---- the camera panels' calls ----

    /** Lipstick and lip art share one unit: the mode its palettes are listed for. */
    public void setBeautyMode(@Nullable BeautyMode beautyMode) {
        if (beautyMode != modeOverride) {
            modeOverride = beautyMode;
            palettes.clear();
            patterns.clear();
        }
    }

    /** The chosen SKU is a real product line (not the built-in palettes). */
    public boolean hasSkuItems() {
        return hasSku();
    }

    /** A look is on the face and no SKU was chosen since: the panel shows the look's colours. */
    public boolean isLookMode() {
        return !hasSku() && LiveSettings.getInstance().isLookApplied();
    }

    /** The selected pattern is one the user made. */
    public boolean isCustomPattern() {
        YMKPrimitiveData.PatternData data = selectedPattern == PatternItem.EMPTY ? null : selectedPattern.getPatternData();
        return data != null && data.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM;
    }

    /** No pattern chosen (the palette stays). */
    public void clearPattern() {
        setSelectedPattern(PatternItem.EMPTY);
    }

    /** Custom (user-made) patterns go with the built-in palettes only. */
    public boolean isCustomPatternEnabled() {
        return isPerfectMode();
    }

    public PaletteSource getPaletteSource() {
        return isPerfectMode() ? PaletteSource.PERFECT : PaletteSource.SKU;
    }

    /** The built-in hair palettes are split in tabs (one colour, ombre, two colours, full colours). */
    public boolean isTabbedMode() {
        return isPerfectMode() && !dalveTroMode;
    }

    public void setSku(@Nullable SkuInfo info) {
        setSkuInfo(info);
    }

    public SkuItem<?> getPaletteSku() {
        return selectedPalette;
    }

    public SkuItem<?> getPatternSku() {
        return selectedPattern;
    }

    public SkuItem<?> getSkuHolder() {
        return selectedPalette;
    }

    @WorkerThread
    public PatternItem getActivePattern() {
        return getMatchedPattern();
    }

    @WorkerThread
    public List<PatternItem> getSkuPatterns() {
        return getPatterns();
    }

    /** No colour chosen: the palette (and the pattern list built for it) is dropped. */
    public void clearSelectedColor() {
        setSelectedPalette(PaletteItem.NONE);
    }

    public void clearSelection() {
        resetSelection();
    }

    public void resetPaletteState() {
        selectedPalette = PaletteItem.NONE;
        selectedPattern = PatternItem.EMPTY;
        palettes.clear();
        patterns.clear();
    }

    /** The colour index to render: the requested one when the selected palette has it, else the first. */
    public RenderParams resolveColor(@NonNull RenderParams params) {
        YMKPrimitiveData.PaletteData data = selectedPalette == PaletteItem.NONE ? null : selectedPalette.getData();
        int count = data != null ? data.getColorCount() : 0;
        int color = params.color >= 0 && params.color < count ? params.color : 0;
        return params.toBuilder().setColor(color).build();
    }

    /** Palettes of the chosen SKU with the given number of colours that offer a pattern of the given hair type. */
    @WorkerThread
    public List<PaletteItem> listPalettes(int colorCount, @Nullable String patternType) {
        YMKPrimitiveData.PeltaRelPatternType type = YMKPrimitiveData.PeltaRelPatternType.of(patternType);
        List<PaletteItem> result = new ArrayList<>();
        for (PaletteItem palette : getPalettesByColorCount(colorCount)) {
            for (String patternGuid : PanelDataCenter.getPatternPaletteIds(palette.guid, null)) {
                YMKPrimitiveData.PatternData pattern = new PatternItem(palette, skuInfo, patternGuid, getSkuBeautyMode()).getPatternData();
                if (pattern != null && pattern.getPeltaRelPatternType() == type) {
                    result.add(palette);
                    break;
                }
            }
        }
        return result;
    }

    /** Palettes of another SKU with the given number of colours. */
    @WorkerThread
    public List<PaletteItem> listPalettesFor(@NonNull SkuMetadata metadata, int colorCount) {
        SkuInfo info = SkuManager2.getSkuDao().getSkuInfoByGuid(metadata.getSkuGuid());
        List<PaletteItem> result = new ArrayList<>();
        for (String guid : PanelDataCenter.getNamesForSku(metadata, getItemSubTypes())) {
            PaletteItem palette = new PaletteItem(selectedPattern, info, guid, "");
            YMKPrimitiveData.PaletteData data = palette.getData();
            if (data != null && data.getColorCount() == colorCount) {
                result.add(palette);
            }
        }
        return result;
    }

    // hair dye: a multi-product SKU lists its products (DalveTro) instead of palettes

    public DalveTroHolder getDalveTroHolder() {
        if (dalveTroHolder == null) {
            dalveTroHolder = config.dalveTroHolder != null ? config.dalveTroHolder
                    : new DalveTroHolder.Builder(null, getSkuBeautyMode()).create(getSkuBeautyMode());
        }
        return dalveTroHolder;
    }

    public void enterDalveTroMode() {
        dalveTroMode = true;
        resetPaletteState();
    }

    public void enterPaletteMode() {
        dalveTroMode = false;
        resetPaletteState();
    }

    public void resetDalveTroState() {
        dalveTroName = "";
        if (dalveTroHolder != null) {
            dalveTroHolder.state = DalveTroHolder.DalveTroState.EMPTY;
        }
    }

    // the panels' names for the seek bars

    public boolean canBindSliders(@Nullable List<SeekBarUnit> sliders) {
        return sliders != null && !sliders.isEmpty() && sliders.size() <= 2 && !sliders.contains(null);
    }

    public void bindSliders(SeekBarUnit first, @Nullable SeekBarUnit second) {
        setSeekBars(first, second);
    }

    public void bindSeekBars(SeekBarUnit first, @Nullable SeekBarUnit second) {
        setSeekBars(first, second);
    }

    public void bindSeekBar(SeekBarUnit first, @Nullable SeekBarUnit second) {
        setSeekBars(first, second);
    }

    public void refreshSliders() {
        updateSeekBars();
    }

    public void showSeekBar() {
        SeekBarUnit first = config.seekBars.get(0);
        if (first != null) {
            first.setVisibility(View.VISIBLE);
        }
        updateSeekBars();
    }

    @NonNull
    @Override
    public String toString() {
        return TAG + "{" + getSkuBeautyMode() + ", sku=" + skuInfo.getSkuId() + ", palette=" + selectedPalette.guid
                + ", pattern=" + selectedPattern.guid + "}";
    }
}
