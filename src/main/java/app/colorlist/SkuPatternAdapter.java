/*
 * A pattern adapter with one designated default item, created by the subclass in the constructor,
 * plus helpers that tell the default row apart from other selections. buildSkuItems takes the
 * first row of the adapter's own view type, reads its pattern's palette guids from the database,
 * and turns them into palette items for the selected SKU.
 */
package app.colorlist;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import makeup.pattern.PatternLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SkuPatternAdapter<ITEM extends BasePatternAdapter.PatternItem, VH extends BasePatternAdapter.PatternViewHolder>
        extends BasePatternAdapter<ITEM, VH> {

    public final ITEM defaultItem;

    public SkuPatternAdapter(@NonNull Fragment fragment,
                             RecyclerView recyclerView,
                             @NonNull List<? extends ViewHolderFactory<VH>> viewHolderFactories) {
        super(fragment, recyclerView, viewHolderFactories);
        // Runs during construction, before the subclass's own fields are assigned, so
        // implementations must not rely on those fields.
        defaultItem = createDefaultItem(SkuUnit2.PatternItem.EMPTY);
    }

    public final int indexOfDefaultViewType() {
        for (int pos = 0; pos < getItemCount(); pos++) {
            // Returns the first row whose view type equals getViewType(), or -1 when there is
            // none.
            if (getItemViewType(pos) == getViewType()) {
                return pos;
            }
        }
        return -1;
    }

    @WorkerThread
    public abstract ITEM createDefaultItem(SkuUnit2.PatternItem skuInfo);

    @WorkerThread
    public List<SkuUnit2.PaletteItem> buildSkuItems(SkuUnit2 sku) {
        final int index = indexOfDefaultViewType();
        // When no row has this view type, the result is an empty list rather than the SKU's
        // defaults.
        if (index == -1) {
            return Collections.emptyList();
        }

        List<SkuUnit2.PaletteItem> skuItems = new ArrayList<>();

        // The database is queried with that row's pattern guid, and each palette guid becomes a
        // palette item for the currently selected SKU.
        List<String> effects = PatternLookup.getPaletteGuids(YmkDatabase.getReadableDatabase(), getItem(index).getPatternSkuItem().getGuid(), null);
        if (!CollectionUtils.isEmpty(effects)) {
            for (String effectItem : effects) {
                skuItems.add(new SkuUnit2.PaletteItem(sku.getSelectedSku(), effectItem));
            }
        }
        // A pattern with no palette guids falls back to the SKU's default palette items.
        return skuItems.isEmpty() ? sku.getDefaultPaletteItems() : skuItems;
    }

    public boolean isSelectedNonDefault() {
        int selectedPos = getFirstSelectedPosition();
        return selectedPos != -1 && !isDefaultPosition(selectedPos);
    }

    public boolean isDefaultPosition(int position) {
        return position != -1 && position < getItemCount() && isDefaultItem(getItem(position));
    }

    public boolean isDefaultItem(ITEM item) {
        // The check is by identity with defaultItem, so an equal but distinct item does not count
        // as the default.
        return defaultItem == item;
    }
}
