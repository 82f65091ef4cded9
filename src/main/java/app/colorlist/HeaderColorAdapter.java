/*
 * Adds one header row to the colour list. It is built from PaletteItem.EMPTY at construction,
 * prepended by setItems2 and recognised by object identity. The index helpers test rows against
 * that single instance, and findHeaderIndex returns the first row that is not that instance.
 * loadSkuVariants looks up pattern variants in the database for that row, falling back to the SKU
 * unit's defaults.
 */
package app.colorlist;

import android.app.Activity;

import androidx.annotation.WorkerThread;

import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.YMKPrimitiveData;

import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PatternItem;
import makeup.pattern.PatternLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HeaderColorAdapter<ITEM extends ColorItemAdapter.ColorItemWrapper, VH extends ColorItemAdapter.ColorViewHolder, VH_DATA extends ColorItemAdapter.ColorItemData> extends ColorItemAdapter<ITEM, VH, VH_DATA> {
    public final ITEM headerItem;

    public HeaderColorAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider) {
        this(activity, viewHolderProvider, true);
    }

    public HeaderColorAdapter(final Activity activity, final List<? extends ViewHolderFactory<VH>> viewHolderProvider, boolean accessibilityEnabled) {
        super(activity, viewHolderProvider, accessibilityEnabled);
        // createItem runs inside the constructor, before any subclass fields are assigned, so
        // subclass implementations must not depend on them.
        headerItem = createItem(PaletteItem.EMPTY);
    }

    public boolean isHeader(ITEM item) {
        // Identity test: only this instance counts, so another item built from PaletteItem.EMPTY
        // is not treated as the header.
        return headerItem == item;
    }

    // True when the item at the index is the header item
    public boolean isNonHeaderAt(int itemIndex) {
        // -1 and indices at or past the end give false; any other negative value reaches getItem
        // and throws.
        if (itemIndex == -1 || itemIndex >= getItemCount()) {
            return false;
        }

        return isHeader(this.getItem(itemIndex));
    }

    /** The "none" (header) row: names the camera palette adapters use for isNonHeaderAt. */
    public boolean isNoneItem(int itemIndex) { return isNonHeaderAt(itemIndex); }

    public boolean isBlankItem(int itemIndex) { return isNonHeaderAt(itemIndex); }

    public boolean isPlaceholderItem(int itemIndex) { return isNonHeaderAt(itemIndex); }

    public boolean noHeaderPresent() {
        // True when no row other than the header instance exists, which includes an empty list.
        int headIdx = findHeaderIndex();
        return headIdx < 0;
    }

    public int findHeaderIndex() {
        // For example, [header, A, B] gives 1, [A, B] set through refreshItems gives 0, and
        // [header] alone gives -1.
        for (int i = 0; i < getItemCount(); ++i) {
            if (!isNonHeaderAt(i)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasSelectedNonHeader() {
        // False when nothing is selected or when the header row is the selection.
        int current = getFirstSelectedPosition();
        return (current != -1 && !isNonHeaderAt(current));
    }

    public void replaceWithSku(PaletteItem paletteItem, int index) {
        ITEM item = createItem(paletteItem);
        replaceAt(item, index);
    }

    @Override
    public void setItems2(final Iterable<PaletteItem> skuSets) {
        List<ITEM> items = toItems(skuSets);
        // toItems returns an ArrayList, so inserting at 0 works. The header takes position 0 and
        // every palette row shifts down by one.
        items.add(0, headerItem);

        setItems(items);
    }

    public void refreshItems(Iterable<PaletteItem> skuSets) {
        // Sets rows without the header, so the header checks then find no header instance.
        setItems(toItems(skuSets));
    }

    @WorkerThread
    public List<PatternItem> loadSkuVariants(SkuUnit2 skuUnit) {
        int headerIndex = findHeaderIndex();
        if (headerIndex == -1)
            return Collections.emptyList();

        List<PatternItem> skuVariants = new ArrayList<>();

        // Lookup pattern variants
        ITEM headerItem1 = this.getItem(headerIndex);
        PaletteItem item = headerItem1.getSku();

        // The query uses the palette guid of the first non-header row and a readable database
        // reached through the shared taskManager.
        List<String> guidList = PatternLookup.getPatternGuids(YmkDatabase.getReadableDatabaseFor(taskManager), item.getGuid(), null);
        if (!CollectionUtils.isEmpty(guidList)) {
            for (String guid : guidList) {
                // Every variant is built against skuUnit's currently selected SKU, not against the
                // row's palette.
                PatternItem v = new PatternItem(skuUnit.getSelectedSku(), guid, taskManager);
                skuVariants.add(v);
            }
        }

        // A null or empty lookup result leads here too, so the caller always gets either variants
        // or the defaults.
        if (skuVariants.isEmpty()) {
            // No variants found; fall back to the default pattern items
            skuVariants = skuUnit.getDefaultPatternItems();
        }

        return skuVariants;
    }
}
