/*
 * A RecyclerView adapter for accessory patterns. It turns SKU pattern items into adapter items on
 * a background thread, puts the default item first, and hands the list to the base class on the
 * main thread. Positions the base class reports as default use the NONE layout, and all others use
 * the PATTERN layout with a name label. Binding loads the thumbnail and title, then decides
 * whether to show the title and the hot icon from activation, selectability, restrictions, the hot
 * flag and purchase state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.accessory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.BasePatternAdapter;
import app.colorlist.SelectableAdapter;
import app.colorlist.SkuPatternAdapter;
import executor.AppSchedulers;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AccessoryPatternAdapter extends SkuPatternAdapter<AccessoryPatternAdapter.PatternItem, AccessoryPatternAdapter.PatternViewHolder> {

    public AccessoryPatternAdapter(Fragment fragment, @NonNull RecyclerView rv) {
        super(fragment, rv, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // The default position gets the NONE layout. Its holder keeps the no-op title methods, so
        // title calls there do nothing.
        if (isDefaultPosition(position)) {
            return ViewType.NONE.ordinal();
        } else {
            return ViewType.PATTERN.ordinal();
        }
    }

    @Override
    public boolean isPrefetchEnabled() {
        return true;
    }

    /**
     * Runs on the background thread during collectItems. It copies the SKU item's selectability
     * and hot flag into fixed fields of the new adapter item.
     */
    @NonNull
    @WorkerThread
    @Override
    public AccessoryPatternAdapter.PatternItem createDefaultItem(@NonNull SkuUnit2.PatternItem pattern) {
        return new AccessoryPatternAdapter.PatternItem(
                pattern,
                pattern.isSelectable(),
                pattern.getData().isHot());
    }

    @NonNull
    public Single<List<AccessoryPatternAdapter.PatternItem>> loadItems(@NonNull final List<SkuUnit2.PatternItem> collection) {
        // Each call builds a fresh list. collectItems fills it on the background scheduler, then
        // applyItems passes it to setItems on the main thread, only after success.
        final List<AccessoryPatternAdapter.PatternItem> items = new ArrayList<>();
        return Single
                .fromCallable(() -> collectItems(items, collection))
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::applyItems);
    }

    private List<AccessoryPatternAdapter.PatternItem> collectItems(@NonNull final List<AccessoryPatternAdapter.PatternItem> newItems,
                              @NonNull final List<SkuUnit2.PatternItem> collection) throws Exception {
        // Add the dummy item
        newItems.add((AccessoryPatternAdapter.PatternItem) defaultItem);

        // Traverse SKU collection
        for (final SkuUnit2.PatternItem item : collection) {
            // SKU items follow the default item in collection order, so the item at index k lands
            // at adapter position k + 1.
            newItems.add(createDefaultItem(item));
        }
        return newItems;
    }

    private void applyItems(@NonNull final List<AccessoryPatternAdapter.PatternItem> newItems) throws Exception {
        setItems(newItems);
    }

    @Override
    public void onBindViewHolder(AccessoryPatternAdapter.PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final AccessoryPatternAdapter.PatternItem item = getItem(position);

        holder.loadImage(item.getThumbnail());
        holder.setTitle(item.getDisplayName());

        final boolean selectable = item.getSelectable();
        final boolean activated = holder.itemView.isActivated();
        final boolean contentRestrict = item.getPatternItem().isContentRestricted();
        final boolean regionRestrict = item.getPatternItem().isRegionRestricted();

        // The title shows only when the display name is non-empty and the cell is not activated,
        // or is activated but holds an item that is not selectable and has no content or region
        // restriction. For example, an activated selectable item hides its name, while a cell that
        // is not activated shows any non-empty name.
        final boolean visible = !TextUtils.isEmpty(item.getDisplayName()) &&
                (!activated || !selectable && !contentRestrict && !regionRestrict);

        holder.setTitleVisibility(visible ? View.VISIBLE : View.GONE);

        // Show hot icon and scroll view when hot is true.
        View hotIcon = holder.itemView.findViewById(R.id.hotIcon);
        // Layouts without a hotIcon skip this step. The icon shows only for hot items while
        // checkPurchaseState returns false.
        if (hotIcon != null) {
            final boolean hotVisible;
            if (!item.getHot() || IAPInfo.getInstance().checkPurchaseState()) {
                hotVisible = false;
            } else {
                hotVisible = true;
            }

            hotIcon.setVisibility(hotVisible ? View.VISIBLE : View.GONE);
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<AccessoryPatternAdapter.PatternViewHolder> {
        NONE {
            @Override
            public AccessoryPatternAdapter.PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new AccessoryPatternAdapter.PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public AccessoryPatternAdapter.PatternViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_pattern_accessory, parent, false);

                return new AccessoryPatternAdapter.PatternViewHolder.NameViewHolder(view);
            }
        };
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public PatternViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * These do nothing in the base holder, which the NONE type uses. NameViewHolder overrides
         * both to drive its name label.
         */
        public void setTitle(String title) {
        }

        public void setTitleVisibility(int visibility) {
        }

        public static final class NameViewHolder extends AccessoryPatternAdapter.PatternViewHolder {
            public final TextView nameView;

            public NameViewHolder(View itemView) {
                super(itemView);

                this.nameView = itemView.findViewById(R.id.panel_beautify_template_name);
            }

            @Override
            public void setTitle(String title) {
                nameView.setText(title);
            }

            @Override
            public void setTitleVisibility(int visibility) {
                if (nameView != null) {
                    nameView.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Adapter item that adds the selectable and hot flags, captured when it is created, to the
     * base pattern item.
     */
    public static class PatternItem extends BasePatternAdapter.PatternItem {

        public final boolean selectable;
        public final boolean hot;

        @WorkerThread
        public PatternItem(@NonNull SkuUnit2.PatternItem item,
                           boolean selectable,
                           boolean hot) {
            super(item);

            this.selectable = selectable;
            this.hot = hot;
        }

        public boolean getSelectable() {
            return selectable;
        }

        public boolean getHot() {
            return hot;
        }
    }

}
