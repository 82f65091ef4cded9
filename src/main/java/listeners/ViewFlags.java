package listeners;

/**
 * Which parts of the edit page's tool bar are shown.
 */
public final class ViewFlags {
    private ViewFlags() {
    }

    /** All parts start hidden; a caller turns on the ones it shows. */
    public static final class Options {
        public boolean toolBarVisible;
        public boolean detailVisible;
        public boolean compareVisible;
        public boolean manualVisible;
    }
}
