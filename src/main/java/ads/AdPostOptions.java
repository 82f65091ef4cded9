package ads;

import androidx.annotation.LayoutRes;

/** How an ad among the community's posts is drawn: the layout of its post cell. */
public class AdPostOptions {
    @LayoutRes
    public int layoutId;

    public AdPostOptions setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    @LayoutRes
    public int getLayoutId() {
        return layoutId;
    }
}
