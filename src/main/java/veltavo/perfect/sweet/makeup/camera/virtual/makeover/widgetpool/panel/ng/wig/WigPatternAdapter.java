/*
 * Shows pattern choices in a RecyclerView. The list starts with the base class's default entry,
 * drawn with the NONE layout, followed by one PatternItem per pattern, drawn with a holder that
 * loads a thumbnail and a name label. getItemViewType picks NONE for the default position and
 * PATTERN for every other position. The ViewType ordinals line up with the factory list passed to
 * the base constructor. Binding runs the base class binding first and then the holder's own bind.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.editflow.BeautyModeSkuHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class WigPatternAdapter extends SkuPatternAdapter<WigPatternAdapter.PatternItem, WigPatternAdapter.PatternViewHolder> {
    @WorkerThread
    public final List<PatternItem> buildItems(List<SkuUnit2.PatternItem> items){
        final List<PatternItem> result = new ArrayList<>();
        result.add(defaultItem);
        for (SkuUnit2.PatternItem item : items) {
            result.add(createDefaultItem(item));
        }
        return result;
    }

    @Override
    @WorkerThread
    public PatternItem createDefaultItem(SkuUnit2.PatternItem item) {
        return new PatternItem(item);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Pattern Item
    ///////////////////////////////////////////////////////////////////////////
    public static class PatternItem extends BasePatternAdapter.PatternItem {
        @WorkerThread
        public PatternItem(@NonNull SkuUnit2.PatternItem item) {
            super(item);
        }
    }

    public WigPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public boolean isPrefetchEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    /**
     * Scans rows in list order and returns the pattern of the first PATTERN row whose wig model
     * mode is not COLORED. The default row is skipped because its view type is NONE. If there is
     * no such row, including when the list is empty, it returns SkuUnit2.PatternItem.EMPTY.
     */
    public SkuUnit2.PatternItem findFirstNonColoredSku() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == getViewType()) {
                if (getItem(i).getPatternItem().getPatternData().getWigModelMode() != YMKPrimitiveData.WigModelMode.COLORED) {
                    return getItem(i).getPatternItem();
                }
            }
        }
        return SkuUnit2.PatternItem.EMPTY;
    }

    ///////////////////////////////////////////////////////////////////////////
    // View Holder
    ///////////////////////////////////////////////////////////////////////////
    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public static class PatternNameViewHolder extends PatternViewHolder {
            public final TextView nameView;

            public PatternNameViewHolder(View view) {
                super(view);
                this.nameView = (TextView) itemView.findViewById(R.id.panel_beautify_template_item_name);
            }

            /**
             * For SKU patterns the name comes from the SKU lookup by guid under BeautyMode.WIG;
             * otherwise it is the item's own display name. Any exception, including the one
             * requireNonNull throws when the lookup finds nothing, yields an empty string, which
             * bind treats as having no label.
             */
            public static String resolveName(PatternItem item) {
                try {
                    if (item.getPatternItem().getPatternData().isSku()) {
                        BeautyModeSkuHelper.SkuItem skuItem = BeautyModeSkuHelper.findSku(item.getGuid(), BeautyMode.WIG);
                        return Objects.requireNonNull(skuItem).getDisplayName();
                    } else {
                        return item.getDisplayName();
                    }
                } catch (Exception ex) {
                    return "";
                }
            }

            @Override
            public void bind(WigPatternAdapter adapter, PatternItem item) {
                loadImage(item.getThumbnail());
                String text = resolveName(item);
                nameView.setText(text);
                // The label is hidden when the name is empty, or when the row is activated and the
                // pattern has a selected icon, overlay or menu. For example, an activated row with
                // a selected overlay hides even a non-empty name.
                int visibility = (TextUtils.isEmpty(text) || (itemView.isActivated() && (item.getPatternItem().hasSelectedIcon() || item.getPatternItem().hasSelectedOverlay() || item.getPatternItem().hasSelectedMenu()))) ? View.GONE : View.VISIBLE;
                nameView.setVisibility(visibility);
            }
        }

        public PatternViewHolder(View view) {
            super(view);
        }

        /**
         * Left empty, so NONE rows get only the base class binding. PatternNameViewHolder
         * overrides this for PATTERN rows.
         */
        public void bind(WigPatternAdapter adapter, PatternItem item) {

        }
    }

    /**
     * Constant order matters: NONE is ordinal 0 and PATTERN is ordinal 1, and values() in this
     * order is the factory list handed to the base constructor.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE{
            @Override
            public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN{
            @Override
            public PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new PatternViewHolder.PatternNameViewHolder(inflater.inflate(R.layout.item_pattern_wig, parent, false));
            }

        },
    }

    @Override
    public int getItemViewType(int position) {

        // isDefaultPosition comes from the base class. Only that entry uses the NONE layout.
        if (isDefaultPosition(position)) {
            return ViewType.NONE.ordinal();
        }

        return ViewType.PATTERN.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull PatternViewHolder holder, int position) {
        // The holder's bind is dispatched on its runtime type, so PATTERN rows get a thumbnail and
        // name while NONE rows get nothing beyond the base binding.
        super.onBindViewHolder(holder, position);
        PatternItem item = this.getItem(position);
        holder.bind(this, item);
    }
}
