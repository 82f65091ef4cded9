/*
 * Builds the lists of pattern items that a beauty-tool panel shows for one beauty mode, palette
 * and SKU, and decides which of their guids may be displayed. The constructor runs initItems at
 * once on a worker thread. Builtin SKUs (perfect or none) read default, custom and current-edit
 * patterns, while other SKUs go through initItemsBySku. The builtin path and the empty-SKU case
 * then fill the deletable list through refreshDeletableItems, and a final step falls back to
 * default templates. Every guid is resolved through PanelDataCenter with the same network task
 * context, and guids with no pattern info are dropped.
 */
package raltavio;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata.SkuItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.PaletteData;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.TemplateConsts;

import app.ids.YmkDatabase;

import app.editflow.BeautyModeSkuHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import makeup.pattern.PatternLookup;

/**
 * Holds three item lists (special, deletable, default) plus the SKU context they were built from.
 * The lists are filled during construction, and getItemGuids reads them later.
 */
@Deprecated
public final class BeautyToolPanelItemAdapter {
    /**
     * One panel entry: a pattern guid and whether the user may apply it right now.
     */
    public static final class PanelItem {
        public final String guid;
        /**
         * Computed once when the item is built, so a purchase made later does not change items
         * that already exist.
         */
        public final boolean available;

        public PanelItem(PatternData rawData) {
            guid = rawData.getGuid();
            // A premium pattern is usable once paid for.
            available = !rawData.isPremium() || IAPInfo.getInstance().checkPurchaseState();
        }
    }

    public final BeautyMode beautyMode;
    public final String paletteGuid;
    public final SkuMetadata sku;
    public final String skuGuid;
    /**
     * Extra ids forwarded unchanged to getPaletteColorIdsFull when SKU palette colors are looked
     * up.
     */
    public final List<Integer> extraIds;
    /**
     * Filled only for EYE_BROW on the builtin paths, from TemplateConsts.DEFAULT_TEMPLATE_NAMES;
     * these entries come first in getItemGuids.
     */
    public final List<PanelItem> specialItems = new ArrayList<>();
    public final List<PanelItem> defaultItems = new ArrayList<>();
    /**
     * Rebuilt from scratch by refreshDeletableItems, which clears it first; it holds only patterns
     * that no SKU owns.
     */
    public final List<PanelItem> deletableItems = new ArrayList<>();
    public final NetworkTaskContext dataSource;
    /**
     * Set to true by the builtin changed-palette branch, the non-NONE SKU branch and the
     * eye-shadow branch of refreshDeletableItems; it is never reset to false.
     */
    public boolean customized;

    /**
     * A guid with no pattern info counts as allowed, so unknown ids pass; only patterns known to
     * be premium are rejected.
     */
    public static boolean isAllowedGuid(final String guid) {
        // Premium patterns are hidden while the subscription is on hold.
        final PatternData data = PanelDataCenter.getPatternById(guid);
        return data == null || !data.isPremium();
    }

    /**
     * Returns the same list instance when there is no account hold. Otherwise it returns a new
     * list, so callers must not rely on getting their list back. For example, with a hold active,
     * [a, p] where p is premium becomes a new list [a].
     */
    public final List<String> filterAllowed(final List<String> list) {
        if (!IAPPrefHelper.hasAccountHold()) {
            return list;
        }
        return Lists.newArrayList(Collections2.filter(list, BeautyToolPanelItemAdapter::isAllowedGuid));
    }

    /**
     * Guids of defaultItems in list order, with no availability or SKU filtering.
     */
    public List<String> getDefaultGuids() {
        final List<String> guids = new ArrayList<>();

        for (final PanelItem item : defaultItems) {
            guids.add(item.guid);
        }

        return guids;
    }

    /**
     * Checks whether the SKU has an entry for the given pattern guid; getItemGuids uses this to
     * drop patterns the current SKU does not carry.
     */
    private boolean isUsable(final String paletteGuid) {
        return sku.findItem(paletteGuid) != null;
    }

    /**
     * Uses only the first available SKU item's guid as the key for getPaletteIdsOf, then turns
     * each returned id that has pattern info into an item. Returns an empty collection when the
     * SKU has no available items.
     */
    public final Collection<PanelItem> loadSkuItems() {
        final Collection<PanelItem> result = new ArrayList<>();
        // This local shadows the skuGuid field; it comes from the SKU metadata, not from the
        // constructor argument.
        final String skuGuid = this.sku.getAvailableItems().isEmpty() ? null : this.sku.getAvailableItems().get(0).getItemGuid();
        if (skuGuid == null) {
            return result;
        }
        final Collection<String> paletteGuids = PanelDataCenter.getPaletteIdsOf(skuGuid, null, this.dataSource);
        for (final String paletteGuid : paletteGuids) {
            final PatternData data = PanelDataCenter.getPatternInfo(paletteGuid, this.dataSource);
            if (data == null) {
                continue;
            }
            result.add(new PanelItem(data));
        }
        return result;
    }

    /**
     * Merges the lists in display order: special, then deletable, then default. With
     * filterAvailable set, unpaid premium items are skipped.
     */
    public List<String> getItemGuids(final boolean filterAvailable) {
        final List<PanelItem> specialItems = this.specialItems;
        final List<PanelItem> deletableItems = this.deletableItems;
        final List<PanelItem> defaultItems = this.defaultItems;

        final List<PanelItem> all = new ArrayList<>();
        all.addAll(specialItems);
        all.addAll(deletableItems);
        all.addAll(defaultItems);

        final List<String> guids = new ArrayList<>();
        for (final PanelItem item : all) {
            if (!filterAvailable || item.available) {
                guids.add(item.guid);
            }
        }

        // Builtin SKUs keep every guid. Any other SKU keeps only the guids the SKU contains, and
        // the account-hold filter is applied after that.
        if (SkuManager2.isPerfectSku(sku) || SkuManager2.isNoSku(sku)) {
            return guids;
        }
        return filterAllowed(Lists.newArrayList(Collections2.filter(guids, this::isUsable)));
    }

    /**
     * Must run off the main thread because initItems reads the database through the data source.
     */
    @WorkerThread
    public BeautyToolPanelItemAdapter(BeautyMode beautyMode, String paletteGUID, SkuMetadata sku, String skuGuid, List<Integer> extraIds, NetworkTaskContext context) {
        this.beautyMode = beautyMode;
        this.paletteGuid = paletteGUID;
        this.sku = sku;
        this.skuGuid = skuGuid;
        this.extraIds = extraIds;
        this.dataSource = context;
        Log.debug("BeautyToolPanelItemAdapter", "[BeautyToolPanelItemAdapter] mBeautyMode={" + this.beautyMode + "}, mPaletteGUID='" + this.paletteGuid + "', mSku={" + this.sku + "}");
        // Any failure during loading is logged and swallowed, so the adapter is still built with
        // whatever the lists held when the failure happened, possibly nothing.
        try {
            initItems();
        } catch (Throwable e) {
            Log.error("BeautyToolPanelItemAdapter", e.getMessage(), e);
        }
        Log.debug("BeautyToolPanelItemAdapter", "[BeautyToolPanelItemAdapter] mSpecialItems={" + specialItems + "}");
        Log.debug("BeautyToolPanelItemAdapter", "[BeautyToolPanelItemAdapter] mDefaultItems={" + defaultItems + "}");
        Log.debug("BeautyToolPanelItemAdapter", "[BeautyToolPanelItemAdapter] mDeletableItems={" + deletableItems + "}");
    }

    /**
     * With a null paletteItem, the palette guid becomes null and the SKU guid becomes empty. A
     * null palette matches neither ORIGINAL nor NONE, so loading takes the changed-palette or
     * non-NONE branch.
     */
    @Deprecated
    @WorkerThread
    public static BeautyToolPanelItemAdapter create(BeautyMode beautyMode, PaletteItem paletteItem, SkuMetadata sku, List<Integer> extraIds, NetworkTaskContext context) {
        return new BeautyToolPanelItemAdapter(beautyMode,
            paletteItem != null ? paletteItem.getPaletteGuid() : null,
            sku,
            paletteItem != null ? paletteItem.getSkuGuid() : "",
            extraIds,
            context);
    }

    /**
     * Builtin SKUs split on whether the palette is ORIGINAL. Both builtin branches end with
     * refreshDeletableItems, which must run after defaultItems is filled because its eye-shadow
     * branch skips guids already shown as defaults.
     */
    @WorkerThread
    public final void initItems() {
        if (SkuManager2.isPerfectSku(this.sku) || SkuManager2.isNoSku(this.sku)) {// Builtin
            Log.debug("BeautyToolPanelItemAdapter", "[initItems] isBuiltin");
            if (PaletteData.ORIGINAL.getGuid().equals(this.paletteGuid)) {// Original
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] isOriginal");
                List<String> patternGUIDs = new ArrayList<>();
                // Only eyeliner and eyelash modes start with their pattern ids; every mode then
                // appends its DEFAULT-source template ids.
                if (this.beautyMode == BeautyMode.EYE_LINES || this.beautyMode == BeautyMode.EYE_LASHES) {
                    patternGUIDs = PanelDataCenter.getPatternIds(this.beautyMode, this.dataSource);
                }
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] isEyeLines::patternGUIDs={" + patternGUIDs + "}");
                patternGUIDs.addAll(PanelDataCenter.getTemplateIdsFrom(this.beautyMode, YMKPrimitiveData.SourceType.DEFAULT,
                        false, this.dataSource));
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] getPatternIds::patternGUIDs={" + patternGUIDs + "}");
                // For eye contacts, the pattern from the current eye-color edit is added when its
                // palette has a non-empty source guid.
                if (this.beautyMode == BeautyMode.EYE_CONTACT &&
                        StatusManager.getDefault().getDataEditCenter() != null && StatusManager.getDefault().getDataEditCenter().getEyeColorSetting() != null &&
                        PanelDataCenter.getPalette(StatusManager.getDefault().getDataEditCenter().getEyeColorSetting().getPaletteGuid(), true, this.dataSource).getSourceGuid() != null &&
                        !"".equals(PanelDataCenter.getPalette(StatusManager.getDefault().getDataEditCenter().getEyeColorSetting().getPaletteGuid(), true, this.dataSource).getSourceGuid())) {
                    patternGUIDs.add(StatusManager.getDefault().getDataEditCenter().getEyeColorSetting().getPatternGuid());
                    Log.debug("BeautyToolPanelItemAdapter", "[initItems] isEyeColor::patternGUIDs={" + patternGUIDs + "}");
                } else if (this.beautyMode == BeautyMode.WIG &&
                        StatusManager.getDefault().getDataEditCenter() != null && StatusManager.getDefault().getDataEditCenter().getWigSetting() != null && StatusManager.getDefault().getDataEditCenter().getWigSetting().getPaletteGuid() != null &&
                        PanelDataCenter.getPalette(StatusManager.getDefault().getDataEditCenter().getWigSetting().getPaletteGuid(), true, this.dataSource).getSourceGuid() != null &&
                        !PanelDataCenter.getPalette(StatusManager.getDefault().getDataEditCenter().getWigSetting().getPaletteGuid(), true, this.dataSource).getSourceGuid().isEmpty() &&
                        PanelDataCenter.getPatternInfo(StatusManager.getDefault().getDataEditCenter().getWigSetting().getPatternGuid(), this.dataSource) != null &&
                        PanelDataCenter.getPatternInfo(StatusManager.getDefault().getDataEditCenter().getWigSetting().getPatternGuid(), this.dataSource).getSourceType() != SourceType.CUSTOM) {
                        patternGUIDs.add(StatusManager.getDefault().getDataEditCenter().getWigSetting().getPatternGuid());
                        Log.debug("BeautyToolPanelItemAdapter", "[initItems] isWig::patternGUIDs={" + patternGUIDs + "}");
                }
                // Guids with no pattern info are skipped, so defaultItems can hold fewer entries
                // than patternGUIDs.
                for (int i = 0; i < patternGUIDs.size(); i++) {
                    final PatternData data = PanelDataCenter.getPatternInfo(patternGUIDs.get(i), this.dataSource);
                    if (data == null) {
                        continue;
                    }
                    defaultItems.add(new PanelItem(data));
                }
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] mDefaultItems={" + defaultItems + "}");
                // Only EYE_BROW adds special items here; every other mode leaves specialItems
                // empty.
                switch (this.beautyMode) {
                    case EYE_BROW:
                        for (final String defaultName : TemplateConsts.DEFAULT_TEMPLATE_NAMES) {
                            final PatternData data = PanelDataCenter.getPatternInfo(defaultName, this.dataSource);
                            if (data == null) {
                                continue;
                            }
                            specialItems.add(new PanelItem(data));
                        }
                        break;
                }
            } else {// Changed
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] !isOriginal");
                this.customized = true;
                final List<String> patternGUIDs;
                // Lipstick gets no palette patterns here, so its defaultItems come from the
                // empty-list fallback at the end of initItems.
                if (this.beautyMode == BeautyMode.LIP_STICK) {
                    patternGUIDs = Collections.emptyList();
                } else {
                    // Custom patterns of the palette come first. DEFAULT-source ones are appended
                    // after them, skipping any guid already present: custom [c1, d1] plus default
                    // [d1, d2] gives [c1, d1, d2].
                    patternGUIDs = new ArrayList<>(PatternLookup.getPatternGuids(
                            YmkDatabase.getReadableDatabaseFor(this.dataSource),
                            paletteGuid, SourceType.CUSTOM.name()));
                    Log.debug("BeautyToolPanelItemAdapter", "[initItems] getPatternIds::patternGUIDs={" + patternGUIDs + "}");// Plus custom ones from database
                    final SourceType[] sourceTypesOfLowerPriority = new SourceType[] {
                            SourceType.DEFAULT,
                    };
                    for (final SourceType sourceType : sourceTypesOfLowerPriority) {
                        final Collection<String> Guids = PatternLookup.getPatternGuids(
                                YmkDatabase.getReadableDatabaseFor(this.dataSource),
                                paletteGuid, sourceType.name());
                        Log.debug("BeautyToolPanelItemAdapter", "[initItems] sourceType=" + sourceType + ", Guids={" + Guids + "}");
                        for (final String Guid : Guids) {
                            if (patternGUIDs.contains(Guid)) {
                                continue;
                            }
                            patternGUIDs.add(Guid);
                        }
                        Log.debug("BeautyToolPanelItemAdapter", "[initItems] sourceType=" + sourceType + ", patternGUIDs={" + patternGUIDs + "}");
                    }
                }
                for (int i = 0; i < patternGUIDs.size(); i++) {
                    final PatternData data = PanelDataCenter.getPatternInfo(patternGUIDs.get(i), this.dataSource);
                    if (data == null) {
                        continue;
                    }
                    defaultItems.add(new PanelItem(data));
                }
                Log.debug("BeautyToolPanelItemAdapter", "[initItems] mDefaultItems={" + defaultItems + "}");
                switch (this.beautyMode) {
                    case EYE_BROW:
                        for (final String defaultName : TemplateConsts.DEFAULT_TEMPLATE_NAMES) {
                            final PatternData data = PanelDataCenter.getPatternInfo(defaultName, this.dataSource);
                            if (data == null) {
                                continue;
                            }
                            specialItems.add(new PanelItem(data));
                        }
                        break;
                }
            }
            refreshDeletableItems(beautyMode, paletteGuid);
        } else {
            Log.debug("BeautyToolPanelItemAdapter", "[initItems] !isBuiltin");
            initItemsBySku();
        }
        // If empty then load defaults
        if (defaultItems.isEmpty() &&
                beautyMode != BeautyMode.EYE_SHADOW && beautyMode != BeautyMode.FACE_CONTOUR) {
            Log.debug("BeautyToolPanelItemAdapter", "[initItems] mDefaultItems empty and not EYE_SHADOW");
            final List<String> patterns = PanelDataCenter.getTemplateIdsFrom(beautyMode, SourceType.DEFAULT, false, this.dataSource);
            // Here eyeliner appends its pattern ids after the templates, the reverse of the order
            // used on the ORIGINAL builtin path.
            if (beautyMode == BeautyMode.EYE_LINES) {
                patterns.addAll(PanelDataCenter.getPatternIds(beautyMode, this.dataSource));
            }
            Log.debug("BeautyToolPanelItemAdapter", "[initItems] patterns={" + patterns + "}");
            for (final String id : patterns) {
                final PatternData data = PanelDataCenter.getPatternInfo(id, this.dataSource);
                if (data == null) {
                    continue;
                }
                switch (beautyMode) {
                    case EYE_BROW:
                        if (TemplateConsts.DEFAULT_TEMPLATE_NAMES.contains(data.getGuid())) {
                            continue;
                        }
                    default:
                        defaultItems.add(new PanelItem(data));
                        continue;
                }
            }
            Log.debug("BeautyToolPanelItemAdapter", "[initItems] mDefaultItems={" + defaultItems + "}");
        }
    }

    public boolean isCustomized() {
        return customized;
    }

    /**
     * NONE palette: items come from the SKU's available items; if none of them has pattern info,
     * loadSkuItems is used instead. Any other palette collects SKU-source color ids for this
     * palette, SKU guid and extra ids, without duplicates.
     */
    @WorkerThread
    public final void initItemsBySku() {
        if (PaletteItem.NONE.getPaletteGuid().equals(this.paletteGuid)) {// Null
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] isNull");
            final Collection<SkuItem> items = this.sku.getAvailableItems();
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] skuItems={" + items + "}");
            for (final SkuItem item : items) {
                final String patternGUID = item.getItemGuid();
                final PatternData data = PanelDataCenter.getPatternInfo(patternGUID, this.dataSource);
                if (data == null) {
                    continue;
                }
                defaultItems.add(new PanelItem(data));
            }
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] mDefaultItems={" + defaultItems + "}");
            if (defaultItems.isEmpty()) {
                defaultItems.addAll(loadSkuItems());
            }
        } else {
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] !isNull");
            this.customized = true;
            final SourceType[] sourceTypesOfLowerPriority = new SourceType[]{
                    SourceType.SKU,
            };
            List<String> patternGUIDs = new ArrayList<>();
            for (final SourceType sourceType : sourceTypesOfLowerPriority) {
                final Collection<String> Guids =
                        PanelDataCenter.getPaletteColorIdsFull(this.paletteGuid, this.skuGuid, this.extraIds, sourceType, this.dataSource);
                Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] Guids={" + Guids + "}");
                for (final String id : Guids) {
                    if (!patternGUIDs.contains(id)) {
                        patternGUIDs.add(id);
                    }
                }
            }
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] patternGUIDs={" + patternGUIDs + "}");
            // Plus default ones if empty
            if (patternGUIDs.isEmpty()) {
                refreshDeletableItems(this.beautyMode, this.paletteGuid);
                patternGUIDs = PanelDataCenter.getTemplateIdsFrom(
                        this.beautyMode, SourceType.DEFAULT, false, this.dataSource);
                Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] patternGUIDs#isEmpty()={" + patternGUIDs + "}");
            }
            for (final String id : patternGUIDs) {
                final PatternData data = PanelDataCenter.getPatternInfo(id, this.dataSource);
                if (data == null) {
                    continue;
                }
                defaultItems.add(new PanelItem(data));
            }
            Log.debug("BeautyToolPanelItemAdapter", "[initItemsBySku] mDefaultItems={" + defaultItems + "}");
        }
    }

    /**
     * Clears the deletable list before refilling it, so it can be called again to resync. Eye
     * shadow with a palette reads downloaded palette colors and leaves out guids already in
     * defaultItems. Other cases read DOWNLOAD templates of the mode.
     */
    public final void refreshDeletableItems(BeautyMode beautyMode, String paletteGUID) {
        deletableItems.clear();
        final List<String> patterns;
        if (paletteGUID != null && beautyMode == BeautyMode.EYE_SHADOW) {
            Log.debug("BeautyToolPanelItemAdapter", "[refreshDeletableItems] EYE_SHADOW");
            this.customized = true;
            final Collection<String> allPatterns;
            // With a SKU guid, colors are looked up by the field palette guid plus the SKU guid.
            // Without one, they are looked up by the palette guid passed in.
            if (!TextUtils.isEmpty(skuGuid)) {
                allPatterns = PanelDataCenter.getPaletteColorIdsFull(
                        this.paletteGuid, this.skuGuid, Collections.emptyList(), SourceType.DOWNLOAD, this.dataSource);
            } else {
                allPatterns = PanelDataCenter.getPaletteIdsOf(
                        paletteGUID, SourceType.DOWNLOAD, dataSource);
            }

            final List<String> builtInPatterns = new ArrayList<>();
            for (String s : allPatterns) {
                boolean isBuiltIn = false;
                for (PanelItem panelItem : defaultItems) {
                    if (s.equals(panelItem.guid)) {
                        isBuiltIn = true;
                        break;
                    }
                }
                if (!isBuiltIn) {
                    builtInPatterns.add(s);
                }
            }

            patterns = builtInPatterns;
        } else {
            Log.debug("BeautyToolPanelItemAdapter", "[refreshDeletableItems] not EYE_SHADOW");
            patterns = PanelDataCenter.getTemplateIdsFrom(
                    beautyMode, SourceType.DOWNLOAD, false, this.dataSource);
        }
        // Reversed from the order getTemplateIdsFrom returns; eye-shadow lists keep their order.
        if (beautyMode != BeautyMode.EYE_SHADOW) {
            Collections.reverse(patterns);
        }
        // Only after a purchase and with an empty palette guid are collection and premium
        // templates appended after the downloaded ones.
        boolean isIAPPage = IAPInfo.getInstance().checkPurchaseState() && TextUtils.isEmpty(this.paletteGuid);
        if (isIAPPage) {
            patterns.addAll(PanelDataCenter.getTemplateIdsFrom(beautyMode, SourceType.MAKEUP_COLLECTION, false, dataSource));
            patterns.addAll(PanelDataCenter.getTemplateIdsFrom(beautyMode, SourceType.MAKEUP_PREMIUM, false, dataSource));
        }
        Log.debug("BeautyToolPanelItemAdapter", "[refreshDeletableItems] patternGUIDs={" + patterns + "}");
        for (final String id : patterns) {
            final PatternData data = PanelDataCenter.getPatternInfo(id, this.dataSource);
            if (data == null) {
                continue;
            }
            // Patterns that belong to a SKU are not deletable
            if (BeautyModeSkuHelper.findSku(id, beautyMode) == null) {
                deletableItems.add(new PanelItem(data));
            }
        }
        Log.debug("BeautyToolPanelItemAdapter", "[refreshDeletableItems] mDeletableItems={" + deletableItems + "}");
    }
}
