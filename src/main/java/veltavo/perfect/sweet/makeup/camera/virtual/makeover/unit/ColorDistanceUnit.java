package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Colour selections of the selective-colour edit: a history step keeps the group of colours the
 * user picked with it.
 */
public final class ColorDistanceUnit {
    /**
     * The picked colours (ARGB), in pick order.
     */
    public static final class ColorGroup {
        private final List<Integer> colors;

        public ColorGroup(List<Integer> colors) {
            this.colors = colors == null ? Collections.<Integer>emptyList() : Collections.unmodifiableList(new ArrayList<>(colors));
        }

        public List<Integer> getColors() {
            return colors;
        }

        /** The group's colour (its first pick) as "#AARRGGBB"; transparent when it has none. */
        public String getColorString() {
            return colors.isEmpty() ? "#00000000" : String.format("#%08X", colors.get(0));
        }
    }

    private ColorDistanceUnit() {
    }
}
