package veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting;

/**
 * The app store this build is published through. The China build leaves out the store, purchase,
 * rating and ad flows that the Google Play build shows; {@link #CURRENT} is this build's store.
 */
public enum StoreProvider {
    Google(false),
    China(true);

    public static final StoreProvider CURRENT = Google;

    private final boolean china;

    StoreProvider(boolean china) {
        this.china = china;
    }

    public boolean isChina() {
        return china;
    }
}
