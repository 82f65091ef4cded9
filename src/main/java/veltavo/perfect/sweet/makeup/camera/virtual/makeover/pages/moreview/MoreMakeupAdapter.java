/*
 * Builds the list model for a makeup download screen and binds it to view holders. populateItems
 * turns a sequence of categories into AdapterItems, in some builds preceded by a
 * premium-collections section with two titles, and passes them to setItems. getItemViewType
 * returns the ViewType ordinal, and the ViewType enum, passed to the superclass, creates a
 * matching holder for each type. onBindViewHolder lets each holder subclass fill itself from its
 * item, then tags the item view with its position.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.ResourceUtils;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import galtara.BaseDiscoverFragment;

import app.appinfo.PfCommons;

public class MoreMakeupAdapter extends ItemListAdapter<MoreMakeupAdapter.AdapterItem, MoreMakeupAdapter.BaseViewHolder> {

    public MoreMakeupAdapter(Activity activity, List<BaseDiscoverFragment> categories) {
        // All ViewType values are registered in declaration order, and getItemViewType reports
        // ordinals, so reordering the enum changes the view type ids.
        super(activity, Arrays.asList(ViewType.values()));
        populateItems(categories);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
        holder.itemView.setTag(position);
    }

    public final void populateItems(Iterable<BaseDiscoverFragment> categories) {
        List<AdapterItem> items = new ArrayList<>();
        // The premium section and both titles are added only outside the China store and when no
        // brand id is stored. For example, with three categories and both conditions met, the list
        // has six items: a title, the premium row, a title, then three category rows.
        if (!StoreProvider.CURRENT.isChina() && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            items.add(new AdapterItem(ViewType.TITLE, PfCommons.getAppContext().getString(R.string.premium_collections)));
            items.add(new AdapterItem(ViewType.PREMIUM_COLLECTIONS));
            items.add(new AdapterItem(ViewType.TITLE, PfCommons.getAppContext().getString(R.string.free_template)));
        }
        for (BaseDiscoverFragment category : categories) {
            // this category is shown in a single column
            if (category.getId() == 1420059L) {
                items.add(new AdapterItem(ViewType.ONE_COLUMN_CATEGORY, category));
            } else {
                items.add(new AdapterItem(ViewType.TWO_COLUMN_CATEGORY, category));
            }
        }
        // setItems receives a brand-new list each time, so updateItems rebuilds the whole model
        // from the given categories.
        setItems(items);
    }

    public void updateItems(Iterable<BaseDiscoverFragment> categories) {
        populateItems(categories);
    }

    @Override
    public int getItemViewType(int position) {
        return AdapterItem.getType(getItem(position)).ordinal();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<BaseViewHolder> {
        /**
         * ONE_COLUMN_CATEGORY and TWO_COLUMN_CATEGORY inflate the same layout into the same holder
         * class. Here they differ only in their view type id.
         */
        ONE_COLUMN_CATEGORY {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                View itemView = LayoutInflater.from(container.getContext()).inflate(
                        R.layout.makeup_download_category_item, container, false);
                return new CategoryViewHolder(itemView);
            }
        },
        TWO_COLUMN_CATEGORY {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                View itemView = LayoutInflater.from(container.getContext()).inflate(
                        R.layout.makeup_download_category_item, container, false);
                return new CategoryViewHolder(itemView);
            }
        },
        PREMIUM_COLLECTIONS {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                View itemView = LayoutInflater.from(container.getContext()).inflate(
                        R.layout.item_premium_collection_view, container, false);
                return new PremiumViewHolder(itemView);
            }
        },
        TITLE {
            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
                View itemView = LayoutInflater.from(container.getContext()).inflate(
                        R.layout.item_store_title_view, container, false);
                return new TitleViewHolder(itemView);
            }
        }
    }

    /**
     * Each item has a fixed type. text is set only for TITLE rows, category only for the two
     * category types, and PREMIUM_COLLECTIONS rows carry neither.
     */
    public static class AdapterItem implements ItemListAdapter.ListItem {
        public final ViewType type;
        public String text;
        public BaseDiscoverFragment category;

        public AdapterItem(ViewType type) {
            this.type = type;
        }

        public AdapterItem(ViewType type, String text) {
            this.type = type;
            this.text = text;
        }

        public AdapterItem(ViewType type, BaseDiscoverFragment category) {
            this.type = type;
            this.category = category;
        }

        public static ViewType getType(AdapterItem item) {
            return item.type;
        }

        public BaseDiscoverFragment getCategory() {
            return category;
        }

        public String getDisplayText() {
            // Returns "" for both null and empty text, so a title row never shows null.
            return TextUtils.isEmpty(text) ? "" : text;
        }
    }

    public static class BaseViewHolder extends SelectableAdapter.SelectableViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The default bind does nothing; each subclass overrides it to read the fields its own row
         * type uses.
         */
        public void bind(AdapterItem item) {

        }
    }

    public static class TitleViewHolder extends BaseViewHolder {
        public final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findViewById(R.id.title);
        }

        @Override
        public void bind(AdapterItem item) {
            itemView.setVisibility(View.VISIBLE);
            titleView.setText(item.getDisplayText());
        }
    }

    public static class PremiumViewHolder extends BaseViewHolder {
        public final ImageView newIconView;

        public PremiumViewHolder(View itemView) {
            super(itemView);
            newIconView = (ImageView) findViewById(R.id.categoryNewIcon);

        }

        @Override
        public void bind(AdapterItem item) {
            // The badge stays visible until the stored preference records that the premium
            // collection has been clicked.
            newIconView.setVisibility(PreferenceHelper.isPremiumCollectionBeenClicked() ? View.GONE : View.VISIBLE);
        }
    }

    public static class CategoryViewHolder extends BaseViewHolder {
        public final ImageView thumbnailView, newIconView;
        public final TextView nameView;
        public BaseDiscoverFragment category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) findViewById(R.id.categoryImage);
            nameView = (TextView) findViewById(R.id.categoryName);
            newIconView = (ImageView) findViewById(R.id.categoryNewIcon);
        }

        @Override
        public void bind(AdapterItem item) {
            category = item.getCategory();
            // bind relies on the item carrying a category, which populateItems always provides for
            // category rows. A hidden category collapses its row with GONE.
            itemView.setVisibility(category.isVisible() ? View.VISIBLE : View.GONE);
            thumbnailView.setImageDrawable(ResourceUtils.getDrawable(category.getThumbnail()));
            nameView.setText(category.getName());
            // INVISIBLE keeps the badge's space when it is hidden, so the row's layout does not
            // shift between new and old categories.
            newIconView.setVisibility(category.isNew() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
