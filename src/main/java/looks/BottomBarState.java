/*
 * An immutable set of five button visibilities, filled in through the chained setters of Builder
 * and frozen by build(). Each field is a plain int copied as is, so any value the caller passes is
 * kept without range checks.
 */
package looks;

/**
 * The visibilities (View.VISIBLE 0, INVISIBLE 4, GONE 8) the looks toolbar asks of the editor's
 * bottom bar buttons: compare, save, share, undo and redo. Unset ones stay visible.
 */
public final class BottomBarState {
    public final int compareVisibility;
    public final int saveVisibility;
    public final int shareVisibility;
    public final int undoVisibility;
    public final int redoVisibility;

    private BottomBarState(Builder builder) {
        compareVisibility = builder.compareVisibility;
        saveVisibility = builder.saveVisibility;
        shareVisibility = builder.shareVisibility;
        undoVisibility = builder.undoVisibility;
        redoVisibility = builder.redoVisibility;
    }

    /**
     * Collects visibilities one setter at a time; each setter returns the same builder so calls
     * can be chained, and a later call for the same button overwrites the earlier value.
     */
    public static final class Builder {
        private int compareVisibility;
        private int saveVisibility;
        private int shareVisibility;
        private int undoVisibility;
        private int redoVisibility;

        public Builder setCompareVisibility(int visibility) {
            compareVisibility = visibility;
            return this;
        }

        public Builder setSaveVisibility(int visibility) {
            saveVisibility = visibility;
            return this;
        }

        public Builder setShareVisibility(int visibility) {
            shareVisibility = visibility;
            return this;
        }

        public Builder setUndoVisibility(int visibility) {
            undoVisibility = visibility;
            return this;
        }

        public Builder setRedoVisibility(int visibility) {
            redoVisibility = visibility;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new state, so changing the builder
         * afterwards leaves states already built unchanged.
         */
        public BottomBarState build() {
            return new BottomBarState(this);
        }
    }
}
