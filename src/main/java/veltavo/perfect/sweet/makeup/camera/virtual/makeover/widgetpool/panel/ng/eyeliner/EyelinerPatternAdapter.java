/*
 * Presents eyeliner patterns as a single-layout recycler list whose rows show each pattern's
 * thumbnail. The constructor wraps every incoming pattern in order and hands the list to the
 * parent. When a row is bound, the parent's binding runs before the thumbnail image is requested.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeliner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

public class EyelinerPatternAdapter
        extends BasePatternAdapter<EyelinerPatternAdapter.PatternItem, EyelinerPatternAdapter.PatternHolder> {
    /**
     * Only one constant exists, so every row uses the pattern layout and its view type is 0.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyelinerPatternAdapter.PatternHolder> {
        PATTERN {
            @Override
            public EyelinerPatternAdapter.PatternHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pattern_feature, parent, false);
                return new EyelinerPatternAdapter.PatternHolder(itemView);
            }
        },
        ;
    }

    public static class PatternItem extends BasePatternAdapter.PatternItem {
        public PatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }
    }

    public static class PatternHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternHolder(View itemView) {
            super(itemView);
        }
    }

    @WorkerThread
    public EyelinerPatternAdapter(Fragment fragment, RecyclerView recyclerView,
                           List<SkuUnit2.PatternItem> patterns) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));

        List<PatternItem> items = new ArrayList<>();
        // One wrapper is made per input pattern in input order, so position i maps to
        // patterns.get(i); an empty input gives an empty list.
        for (SkuUnit2.PatternItem pattern : patterns) {
            items.add(new PatternItem(pattern));
        }
        setItems(items);
    }

    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        // Parent binding runs first, and the thumbnail load follows for the item at the same
        // position.
        super.onBindViewHolder(holder, position);

        BasePatternAdapter.PatternItem patternItem = getItem(position);
        holder.loadImage(patternItem.getThumbnail());
    }

    /**
     * Both view-type methods return the same ordinal because the view type never varies by
     * position.
     */
    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.PATTERN.ordinal();
    }
}
