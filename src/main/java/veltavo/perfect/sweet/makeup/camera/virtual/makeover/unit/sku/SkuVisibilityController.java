/*
 * Builds up to two visibility rules, one for each non-null seek bar unit passed in, with contour
 * first and then highlight. Each rule shows or hides its unit based on the item subtype and the
 * selected SKU items. dispatch runs every rule's update, which decides through isVisibleFor and
 * then applies VISIBLE or GONE. setVisible skips that decision and forces all units to one state.
 * For other subtypes a unit is shown when any selected item with metadata passes that rule's
 * checkItem.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.view.View;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;

import com.pf.ymk.model.ItemSubType;

import java.util.ArrayList;
import java.util.List;

/**
 * Toggles the visibility of the contour and highlight seek bar units for the selected items.
 */
public class SkuVisibilityController {

    /**
     * Holds at most two rules, contour before highlight. When both units are null it stays empty,
     * and dispatch and setVisible then do nothing.
     */
    public final List<ItemVisibilityRule> handlers = new ArrayList<>(2);

    public SkuVisibilityController(@Nullable SeekBarUnit contourUnit, @Nullable SeekBarUnit highlightUnit) {
        if (contourUnit != null) {
            handlers.add(new ItemVisibilityRule(contourUnit) {

                @Override
                public boolean checkItem(SkuUnit2.SkuItem<?> item) {
                    return item.getUnit().isContourReady(item.getKey());
                }

                @Override
                public boolean checkType(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems) {
                    for (SkuUnit2.SkuItem<?> item : selectedItems) {
                        if (item instanceof SkuUnit2.PaletteItem) {
                            final SkuUnit2.PaletteItem paletteItem = (SkuUnit2.PaletteItem) item;
                            // Only the first PaletteItem in the selection is judged, since the
                            // loop returns on it. Because && binds tighter than ||, this reads as
                            // (one-item group or one color, and type is CONTOUR) or contour-ready.
                            // For example, a one-color item with type HIGHLIGHT falls through to
                            // isContourReady.
                            return (paletteItem.getGroup().getCount() == 1 || paletteItem.getColors().size() == 1)
                                    && type == ItemSubType.CONTOUR || checkItem(paletteItem);
                        }
                    }
                    return false;
                }
            });
        }
        if (highlightUnit != null) {
            handlers.add(new ItemVisibilityRule(highlightUnit) {

                @Override
                public boolean checkItem(SkuUnit2.SkuItem<?> item) {
                    return item.getUnit().isHighlightReady(item.getKey());
                }

                @Override
                public boolean checkType(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems) {
                    for (SkuUnit2.SkuItem<?> item : selectedItems) {
                        if (item instanceof SkuUnit2.PaletteItem) {
                            final SkuUnit2.PaletteItem paletteItem = (SkuUnit2.PaletteItem) item;
                            // Same shape as the contour rule, but the fallback asks the unit's
                            // general isReady through checkAvailability instead of
                            // isHighlightReady.
                            return (paletteItem.getGroup().getCount() == 1 || paletteItem.getColors().size() == 1)
                                    && type == ItemSubType.HIGHLIGHT || checkAvailability(paletteItem);
                        }
                    }
                    return false;
                }

                public boolean checkAvailability(SkuUnit2.SkuItem<?> item) {
                    return item.getUnit().isReady(item.getKey());
                }
            });
        }
    }

    public void dispatch(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems) {
        for (ItemVisibilityRule handler : handlers) {
            handler.update(type, selectedItems);
        }
    }

    public void setVisible(boolean visible) {
        for (ItemVisibilityRule handler : handlers) {
            handler.setUnitVisible(visible);
        }
    }

    public static abstract class ItemVisibilityRule {

        public final SeekBarUnit unit;

        public ItemVisibilityRule(SeekBarUnit unit) {
            this.unit = unit;
        }

        /**
         * Final, so every rule routes CONTOUR and HIGHLIGHT to checkType and all other subtypes to
         * checkItem in the same way.
         */
        public final boolean isVisibleFor(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems) {
            // Contour and highlight types are decided by the subclass
            if (type == ItemSubType.CONTOUR || type == ItemSubType.HIGHLIGHT) {
                return checkType(type, selectedItems);
            }

            for (SkuUnit2.SkuItem<?> item : selectedItems) {
                // Items without metadata are skipped. An empty selection, or one where every item
                // is skipped, returns false and hides the unit.
                if (item.getMetadata() != null && checkItem(item)) {
                    return true;
                }
            }

            return false;
        }

        public abstract boolean checkItem(SkuUnit2.SkuItem<?> item);

        public abstract boolean checkType(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems);

        public void update(ItemSubType type, SkuUnit2.SkuItem<?>... selectedItems) {
            setUnitVisible(isVisibleFor(type, selectedItems));
        }

        public void setUnitVisible(boolean visible) {
            // A hidden unit gets View.GONE rather than INVISIBLE.
            unit.applyVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
