/*
 * Shows a list of pattern thumbnails that uses one view type. Each pattern item from the
 * constructor is wrapped in a BlushPatternItem and handed to the base pattern adapter, and every
 * row is inflated by the single PATTERN factory. Binding first runs the base class and then loads
 * the row's thumbnail into the holder.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

public class BlushPatternAdapter extends BasePatternAdapter<BlushPatternAdapter.BlushPatternItem, BlushPatternAdapter.BlushPatternViewHolder> {

    /**
     * Marked for a worker thread. It walks the whole iterable in order, so item n of itemIds
     * becomes position n.
     */
    @WorkerThread
    public BlushPatternAdapter(final Fragment fragment, final RecyclerView rclView, final Iterable<SkuUnit2.PatternItem> itemIds) {
        super(fragment, rclView, Arrays.asList(ViewType.values()));

        final List<BlushPatternItem> itemList = new ArrayList<>();
        for (final SkuUnit2.PatternItem item : itemIds) {
            itemList.add(new BlushPatternItem(item));
        }
        setItems(itemList);
    }

    @Override
    public void onBindViewHolder(BlushPatternViewHolder holder, int position) {
        // The base binding runs first and the thumbnail load follows, so the image is set after
        // whatever the base class applies to the holder.
        super.onBindViewHolder(holder, position);

        final SkuUnit2.PatternItem patternItem = getItem(position).getPatternItem();
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    public int getViewType() {
        // Always 0, since PATTERN is the enum's only constant.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int pos) {
        // The position is ignored because every row shares the same layout.
        final ViewType viewType = ViewType.PATTERN;
        return viewType.ordinal();
    }

    public static final class BlushPatternItem extends BasePatternAdapter.PatternItem {
        public BlushPatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }
    }

    public static class BlushPatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public BlushPatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The enum has one constant, so the factory list given to super holds exactly one entry.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<BlushPatternAdapter.BlushPatternViewHolder> {
        PATTERN() {
            @Override
            public BlushPatternAdapter.BlushPatternViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
                // Inflated with attachToRoot false because the RecyclerView attaches the view
                // itself.
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
                return new BlushPatternAdapter.BlushPatternViewHolder(view);
            }
        },
    }
}
