/*
 * Holds a highlight item config, a contour item config and one shared strength as an immutable
 * value. HighlightContourBuilder assembles it: its setters chain, and build passes all three
 * values into the constructor. validate accepts the object when at least one of the two configs is
 * set. Each ItemConfig describes one item: its id and name, a list of ColorData with an index
 * choosing the current entry, an intensity, a subtype and an enabled flag. Its color list is the
 * only field that can be replaced after construction.
 */
package com.pf.makeupcam.camera;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import app.makeup.background.Validatable;

import java.util.List;

public final class HighlightContour implements Validatable {
    public final ItemConfig contour;
    public final ItemConfig highlight;
    public final int strength;

    /**
     * Arguments go in the order highlight, contour, strength, which differs from the field
     * declaration order; the builder passes them in this same order.
     */
    public HighlightContour(ItemConfig highlight, ItemConfig contour, int strength) {
        this.highlight = highlight;
        this.contour = contour;
        this.strength = strength;
    }

    @Override
    public void validate() {
        // Only the case where both are null is rejected, so a highlight-only or a contour-only
        // setup passes.
        if ((this.highlight == null) && (this.contour == null)) {
            throw new NullPointerException("highlight and contour setting are null");
        }
    }

    public ItemConfig getContour() {
        return contour;
    }

    public int getStrength() {
        return this.strength;
    }

    public ItemConfig getHighlight() {
        return this.highlight;
    }

    public static class HighlightContourBuilder {
        public ItemConfig contour;
        public ItemConfig highlight;
        /**
         * A builder on which setStrength is never called builds with strength 50.
         */
        public int strength = 50;

        public HighlightContour build() {
            return new HighlightContour(highlight, contour, strength);
        }

        public HighlightContourBuilder setContour(ItemConfig contour) {
            this.contour = contour;
            return this;
        }

        public HighlightContourBuilder setHighlight(ItemConfig highlight) {
            this.highlight = highlight;
            return this;
        }

        public HighlightContourBuilder setStrength(int strength) {
            this.strength = strength;
            return this;
        }
    }

    public static class ItemConfig {
        public final boolean enabled;
        /**
         * Not final: setColors can replace the list on an existing config, and ImageUtils2 reads
         * the entry at index from whichever list is current.
         */
        public List<YMKPrimitiveData.ColorData> colors;
        /**
         * The getCurrent helpers in ImageUtils2 treat any value outside 0 to colors.size()-1 as no
         * selection and return 0.
         */
        public final int index;
        public final String itemId;
        public final String itemName;
        /**
         * ImageUtils2 uses this as the index into the item's mask list; a negative value makes its
         * mask helpers return no mask.
         */
        public final int intensity;
        public final ItemSubType subType;

        public ItemConfig(String itemId, String itemName,
                   List<YMKPrimitiveData.ColorData> colors, ItemSubType subType,
                   int intensity, int index, boolean enabled) {
            this.itemId = itemId;
            this.itemName = itemName;
            this.colors = colors;
            this.subType = subType;
            this.intensity = intensity;
            this.index = index;
            this.enabled = enabled;
        }

        public ItemSubType getSubType() {
            return subType;
        }

        public List<YMKPrimitiveData.ColorData> getColors() {
            return colors;
        }

        public int getIndex() {
            return index;
        }

        public String getItemName() {
            return itemName;
        }

        public String getItemId() {
            return itemId;
        }

        public int getIntensity() {
            return intensity;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setColors(List<YMKPrimitiveData.ColorData> colors) {
            this.colors = colors;
        }
    }
}
