/*
 * Builds the grid of pattern items for one BeautyMode and binds them to LivePatternItemView cells.
 * The constructor sets up a memory-only thumbnail cache on the hosting activity, then calls
 * loadItems, which turns the guid list from collectItemNames into PatternItem entries through
 * PanelDataCenter. getView reads each item's thumbnail and checked state, and setItemSelected
 * writes the selected flag back, storing it in PanelDataCenter only for downloaded patterns.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.livemakeup;

import app.beauty.settings.BaseSelectionAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import imageloader.ImageCache;

import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.imagecache.ActivityImageLoader;

public class ColorItemAdapter
        extends BaseSelectionAdapter {
    /**
     * Only loadItems fills this list, and it appends without clearing, so a second call repeats
     * every entry.
     */
    public List<LivePatternItemView.PatternItem> items;
    public ActivityImageLoader bottomSheetHelper;
    public BeautyMode beautyMode;

    /**
     * context must be a FragmentActivity: it is cast to Activity for the image loader and to
     * FragmentActivity for its fragment manager, and any other Context throws ClassCastException.
     */
    public ColorItemAdapter(final Context context, final BeautyMode beautyMode) {
        super(context);
        this.beautyMode = beautyMode;
        items = new ArrayList<>();
        bottomSheetHelper = ActivityImageLoader.getForActivity((Activity) context);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, null);
        // With disk caching off, thumbnails live only in the memory cache and are fetched again
        // once evicted.
        cacheParams.diskCacheEnabled = false;
        cacheParams.setMemCacheSizePercent(0.15f);
        bottomSheetHelper.addImageCache(
                ((FragmentActivity)context).getSupportFragmentManager(),
                cacheParams
        );
        // This overridable call runs during construction, so an overriding subclass sees its own
        // fields still unset here.
        loadItems();
    }

    @Override
    public LivePatternItemView.PatternItem getItem(final int position) {
        // Out-of-range positions return null instead of throwing, but getView and setItemSelected
        // dereference the result, so callers must pass a valid position.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    public void loadItems() {
        List<String> names = collectItemNames(beautyMode);
        for (int i = 0; i < names.size(); i++) {
            YMKPrimitiveData.PatternData data = PanelDataCenter.getPattern(names.get(i));
            // Guids without pattern data are dropped, so items can be shorter than the name list.
            if (data != null) {
                items.add(new LivePatternItemView.PatternItem(data));
            }
        }
    }

    /**
     * Order is default patterns as given, then downloaded ones reversed, then the current primary
     * color if it is absent but still known. Example: defaults [a, b], downloads [c, d] and
     * selection e give [a, b, d, c, e]; if the selection were b, nothing is appended. Defaults and
     * downloads are not deduplicated against each other.
     */
    public static List<String> collectItemNames(BeautyMode beautyMode) {
        List<String> result = new ArrayList<>();
        result.addAll(PanelDataCenter.getPatternGuidsByMode(beautyMode, YMKPrimitiveData.SourceType.DEFAULT));

        // Downloaded items are listed in reverse order.
        List<String> downloadItems = PanelDataCenter.getPatternGuidsByMode(beautyMode, YMKPrimitiveData.SourceType.DOWNLOAD);
        Collections.reverse(downloadItems);
        result.addAll(downloadItems);

        // Append the current selection when it is missing but still available.
        String selected = LiveSettings.getInstance().getPrimaryColor(beautyMode);
        if (!result.contains(selected) && PanelDataCenter.hasPattern(selected)) {
            result.add(selected);
        }

        return result;
    }

    public void setItemSelected(int position, boolean selected) {
        final LivePatternItemView.PatternItem data = getItem(position);
        data.selected = selected;

        // Only downloaded patterns keep their selection in PanelDataCenter; for other sources it
        // lives only on the item.
        if (data.sourceType != YMKPrimitiveData.SourceType.DOWNLOAD) {
            return;
        }

        final YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPattern(data.guid);
        if (patternData != null) {
            PanelDataCenter.setPatternSelected(patternData.getGuid(), selected);
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v;
        // Recycled views are reused as they are, so convertView must be a LivePatternItemView for
        // the casts below.
        if (convertView != null) {
            v = convertView;
        } else {
            v = new LivePatternItemView(context);
        }
        // The tag carries the adapter position of the cell.
        v.setTag(position);
        ((LivePatternItemView) v).bindImage(bottomSheetHelper, getItem(position).thumbnail);
        ((LivePatternItemView) v).setChecked(getItem(position).selected);
        return v;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
