/*
 * Base for wiring a ViewPager in the given panel views. setup asks the subclass for an adapter; if
 * one is returned, setup sets it and then calls initListeners and onSetupComplete, in that order.
 * A null adapter ends setup with nothing set.
 */
package app.sticker;

import android.app.Activity;

public abstract class StickerPagerController {

    public Activity activity;
    public StickerPanelViews panelViews;

    public void setup() {
        androidx.viewpager.widget.PagerAdapter adapter = createAdapter();

        if (adapter == null) {
            return;
        }

        panelViews.viewPager.setAdapter(adapter);
        initListeners();
        onSetupComplete();
    }

    public StickerPagerController(Activity activity, StickerPanelViews panelViews) {
        this.activity = activity;
        this.panelViews = panelViews;
    }

    public abstract androidx.viewpager.widget.PagerAdapter createAdapter();
    public abstract void initListeners();
    public abstract void onSetupComplete();

    public abstract void onPageSelected(int pageIndex);
}
