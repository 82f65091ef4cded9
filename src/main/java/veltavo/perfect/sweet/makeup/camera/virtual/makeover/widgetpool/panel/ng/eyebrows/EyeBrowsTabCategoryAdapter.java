/*
 * Supplies the eyebrows panel's row of category tabs. The constructor builds a fixed list of five
 * tabs (color, pattern, arch, thickness, placement) and passes it to setItems. The single TAB
 * factory inflates each tab view. On each bind, the row first gets an optional width from the list
 * given to setItemWidths, then its label text from the string resource the item copied from its
 * category.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

public class EyeBrowsTabCategoryAdapter extends ItemListAdapter<EyeBrowsTabCategoryAdapter.TabCategoryItem, EyeBrowsTabCategoryAdapter.TabCategoryViewHolder> {
    /**
     * Per-position widths written into each tab's layout params. The list starts empty, so no tab
     * is resized until setItemWidths supplies a list.
     */
    public List<Integer> itemWidths = Collections.emptyList();

    public void setItemWidths(List<Integer> itemWidths_) {
        // Only the reference is stored. Later binds read it directly, so rows already on screen
        // keep their old width until they are bound again.
        itemWidths = itemWidths_;
    }

    public static class TabCategoryItem implements ItemListAdapter.ListItem {
        public final EyebrowsPanel.TabCategory category;
        public final int textRes;

        public TabCategoryItem(EyebrowsPanel.TabCategory category_) {
            category = category_;
            // The label resource is copied once here. Binding reads this field rather than going
            // back to the category.
            textRes = category.textRes;
        }

        public EyebrowsPanel.TabCategory getCategory() {
            return category;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<TabCategoryViewHolder> {
        TAB {
            @Override
            public TabCategoryViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // attachToRoot is false because the RecyclerView adds the returned view itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_feature_room_tab_item, parent, false);
                return new TabCategoryViewHolder(view);
            }
        }
    }

    public static class TabCategoryViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final TextView label;

        public TabCategoryViewHolder(View view) {
            super(view);
            label = (TextView) findViewById(R.id.tabText);
        }

        public void bindItem(final TabCategoryItem item) {
            label.setText(item.getTextRes());
        }
    }

    public EyeBrowsTabCategoryAdapter(final Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));

        List<TabCategoryItem> tabItems = new ArrayList<>();
        tabItems.add(new TabCategoryItem(EyebrowsPanel.TabCategory.COLOR));
        tabItems.add(new TabCategoryItem(EyebrowsPanel.TabCategory.PATTERN));
        tabItems.add(new TabCategoryItem(EyebrowsPanel.TabCategory.ARCH));
        tabItems.add(new TabCategoryItem(EyebrowsPanel.TabCategory.THICKNESS));
        tabItems.add(new TabCategoryItem(EyebrowsPanel.TabCategory.PLACEMENT));

        setItems(tabItems);
    }

    @Override
    public final void onBindViewHolder(TabCategoryViewHolder holder, int position) {
        // Positions past the end of the width list keep whatever width the view already has. For
        // example, with three widths set, the tabs at positions 3 and 4 are not resized here.
        if (position < itemWidths.size()) {
            holder.itemView.getLayoutParams().width = itemWidths.get(position);
        }

        super.onBindViewHolder(holder, position);
        TabCategoryItem item = getItem(position);
        holder.bindItem(item);
    }
}
