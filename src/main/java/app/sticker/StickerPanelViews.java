/*
 * Plain holder of the grid, indicator, pager, loading, empty and container views plus the page
 * listener; StickerPagerController reads its pager from here.
 */
package app.sticker;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import w.HorizontalGridView;

public class StickerPanelViews {
    public HorizontalGridView gridView;
    public IndicatorBar indicator;
    public ViewPager viewPager;
    public View loadingView;
    public View emptyView;
    public ViewPager.OnPageChangeListener pageListener;
    public View containerView;

}
