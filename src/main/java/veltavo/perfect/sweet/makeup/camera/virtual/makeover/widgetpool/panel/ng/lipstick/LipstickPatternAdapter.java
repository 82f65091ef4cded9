/*
 * Adapters for lipstick pattern lists: the abstract base builds its rows from SkuUnit2.PatternItem
 * values, and Generic gives every row one pattern layout. Generic's bind adds two things for
 * lipstick-mode items. It sets a label naming the lipstick type. It shows a hot icon for the
 * BRIGHT and THICK types while the cache is enabled.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import cache.CacheInitializer;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;

import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base adapter for lipstick pattern lists. It wraps each SkuUnit2.PatternItem in a PatternItem
 * before passing the list to setItems.
 */
public abstract class LipstickPatternAdapter extends BasePatternAdapter<LipstickPatternAdapter.PatternItem, LipstickPatternAdapter.PatternViewHolder> {
    /**
     * Worker-thread constructor. The base is built with the view-holder factories first, then
     * every item is wrapped eagerly in iteration order and passed to setItems in one call.
     */
    @WorkerThread
    public LipstickPatternAdapter(Fragment fragment, RecyclerView recyclerView,
                                  List<? extends SelectableAdapter.ViewHolderFactory<LipstickPatternAdapter.PatternViewHolder>> viewHolderFactories,
                                  Iterable<SkuUnit2.PatternItem> items) {
        super(fragment, recyclerView, viewHolderFactories);
        List<LipstickPatternAdapter.PatternItem> wrappers = new ArrayList<>();

        for (SkuUnit2.PatternItem item : items) {
            wrappers.add(new LipstickPatternAdapter.PatternItem(item));
        }
        setItems(wrappers);
    }

    /**
     * Subclasses that fix the base adapter's generic item and holder types; they add no state.
     */
    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        public PatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Single-layout adapter that passes its own ViewType values as the factories.
     */
    public static class Generic extends LipstickPatternAdapter {
        @WorkerThread
        public Generic(Fragment fragment, RecyclerView recyclerView, Iterable<SkuUnit2.PatternItem> units) {
            super(fragment, recyclerView, Arrays.asList(Generic.ViewType.values()), units);
        }

        /**
         * Both methods report the PATTERN ordinal for every position, so all rows share the
         * item_pattern_lipstick layout.
         */
        @Override
        public int getViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<LipstickPatternAdapter.PatternViewHolder> {
            PATTERN() {
                @Override
                public LipstickPatternAdapter.PatternViewHolder createViewHolder(LayoutInflater
                                                                                         inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_pattern_lipstick,
                            parent, /* attachToRoot */false);
                    return new LipstickPatternAdapter.PatternViewHolder(view);
                }
            },
        }

        @Override
        public void onBindViewHolder(PatternViewHolder holder, int position) {
            // The base bind runs first; the label and hot icon are set after it.
            super.onBindViewHolder(holder, position);

            LipstickPatternAdapter.PatternItem item = getItem(position);

            TextView label = (TextView) holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            // For items of other beauty modes, the label and hot icon are not touched here.
            if (item.getBeautyMode() == BeautyMode.LIP_STICK) {
                label.setText(Globals.getAppContext().getString(PanelDataCenter.getLipstickPatternNameResId(item.getPatternItem().getData().getLipstickType())));
                final ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
                // Example: BRIGHT with the cache enabled shows the hot icon; BRIGHT with it
                // disabled, or any other type, hides it.
                switch (item.getPatternItem().getData().getLipstickType()) {
                    case BRIGHT:
                    case THICK:
                        if (CacheInitializer.isEnabled()) {
                            hotIcon.setVisibility(View.VISIBLE);
                        } else {
                            hotIcon.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        hotIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }
}
