package ads;

import androidx.annotation.LayoutRes;

/**
 * The layouts one ad placement is drawn with: the app's own native-ad layout, the Google native-ad
 * layout and the banner layout (0 where the placement has none).
 */
public class AdLayoutConfig {
    @LayoutRes
    public int nativeLayout;
    @LayoutRes
    public int googleNativeLayout;
    @LayoutRes
    public int bannerLayout;

    public AdLayoutConfig setNativeLayout(@LayoutRes int layout) {
        nativeLayout = layout;
        return this;
    }

    public AdLayoutConfig setGoogleNativeLayout(@LayoutRes int layout) {
        googleNativeLayout = layout;
        return this;
    }

    public AdLayoutConfig setBannerLayout(@LayoutRes int layout) {
        bannerLayout = layout;
        return this;
    }

    /** A banner placement's one layout. */
    public AdLayoutConfig layout(@LayoutRes int layout) {
        return setBannerLayout(layout);
    }
}
