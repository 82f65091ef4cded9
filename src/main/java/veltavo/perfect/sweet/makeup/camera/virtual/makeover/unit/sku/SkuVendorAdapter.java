/*
 * Adapters that list makeup vendors (SkuSelection) as selectable rows, with each selection wrapped
 * in a VendorItem whose runtime subclass picks the row's view type. Edit builds a flat list: an
 * optional "Perfect" entry, then luxury and other vendors. Luxury status comes either from
 * ProductList brand names or from ids cached as JSON in the static luxuryIds list. Live lays
 * vendors out on a paged grid. It pads the last page with a shared dummy item and maps adapter
 * positions to item indexes, column by column, from the bottom row up. The view holders bind the
 * name, divider, bold luxury styling, checkmark and, for Live, a logo file.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter.SelectableViewHolder;
import app.colorlist.SelectableAdapter.ViewHolderFactory;
import app.colorlist.SkuItemAdapter;
import app.content.ProductList;
import app.imagecache.ActivityImageLoader;
import app.sku2.SkuSelection;
import app.util.CollectionUtils;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.datamodel.WinkyLuxHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.ExclusiveModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CustomerLogoFetcher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuCacheHelper;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuVendorAdapter extends ItemListAdapter<SkuVendorAdapter.VendorItem, SkuVendorAdapter.VendorViewHolder> {

    public SkuVendorAdapter(Activity activity, List<? extends ViewHolderFactory<VendorViewHolder>> viewHolderFactories) {
        super(activity, viewHolderFactories);
    }

    @Nullable
    public abstract VendorItem getVendorItem(int position);

    /**
     * Example: code "123" gives 123. An empty code, or one like "abc" that Long.parseLong rejects,
     * is logged and falls back to the selection's id.
     */
    public static long parseCustomerId(@NonNull SkuSelection sku) {
        if (!StringUtils2.isEmpty(sku.getCode())) {
            try {
                return Long.parseLong(sku.getCode());
            } catch (Throwable e) {
                Log.errorThrowable("SkuVendorAdapter", "Error parse source customer Id: ", e);
            }
        }
        // If code is empty, or cannot convert to long, use sku id instead
        return sku.getId();
    }

    /**
     * Sorts in place by copying, sorting the copy, then clearing and refilling the caller's
     * collection. The collection must therefore be mutable, and the sorted order survives only if
     * it keeps insertion order.
     */
    public static void sortVendors(Collection<SkuSelection> vendors) {
        List<SkuSelection> list = new ArrayList<>(vendors);
        SkuCacheHelper.sortVendors(list);
        vendors.clear();
        vendors.addAll(list);
    }

    /**
     * Returns the first index whose vendor matches, or -1. Here the index is a raw item index;
     * Live overrides this to go through its grid mapping.
     */
    public int findPosition(SkuMetadata skuMetaData) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getVendor().matches(skuMetaData)) {
                return i;
            }
        }
        return -1;
    }

    public static class VendorItem extends SkuItemAdapter.EditingItem {
        public final SkuSelection vendor;

        public VendorItem(@NonNull SkuSelection vendor) {
            this.vendor = vendor;
        }

        public SkuSelection getVendor() {
            return vendor;
        }
    }

    public static class PerfectItem extends VendorItem {
        public PerfectItem(@NonNull SkuSelection vendor) {
            super(vendor);
        }
    }

    public static class LuxuryItem extends VendorItem {
        public LuxuryItem(@NonNull SkuSelection vendor) {
            super(vendor);
        }
    }

    public static class Edit extends SkuVendorAdapter {
        //luxury
        public static List<Long> luxuryIds = new ArrayList<>();
        public final String luxuryKey = "luxuryCustomerIds";

        public Edit(Activity activity, Collection<SkuSelection> skuSelections, boolean forceLuxuryOff) {
            // The ViewType constants are passed in declaration order, so the ordinals returned by
            // getItemViewType line up with positions in this factory list.
            super(activity, Arrays.asList(ViewType.values()));
            luxuryIds.clear();
            // The ids must be loaded before populateItems, whose fallback branch partitions by
            // luxuryIds.
            loadLuxuryIds();
            populateItems(skuSelections, forceLuxuryOff);
        }

        @Override
        public int getItemViewType(int position) {
            VendorItem item = getItem(position);

            // PerfectItem and LuxuryItem are both VendorItem subclasses, so they must be tested
            // before the plain VENDOR fallback.
            if (item instanceof PerfectItem) {
                return ViewType.PERFECT.ordinal();
            } else if (item instanceof LuxuryItem) {
                return ViewType.LUXURY.ordinal();
            } else {
                return ViewType.VENDOR.ordinal();
            }
        }

        public static void partitionByLuxury(@NonNull Iterable<SkuSelection> allItems,
                                             @NonNull List<SkuSelection> luxuryItems,
                                             @NonNull List<SkuSelection> normalItems) {
            // Appends to the given lists without clearing them. Each selection is tested by id
            // against every loaded luxury id and goes to exactly one list, and both lists are then
            // sorted separately.
            for (SkuSelection skuSelection : allItems) {

                boolean isLuxury = false;
                for (Long id : luxuryIds) {
                    if (skuSelection.getId() == id) {
                        isLuxury = true;
                        break;
                    }
                }

                if (isLuxury) {
                    luxuryItems.add(skuSelection);
                } else {
                    normalItems.add(skuSelection);
                }

            }

            sortVendors(luxuryItems);
            sortVendors(normalItems);
        }

        @NonNull
        public static Collection<VendorItem> toVendorItems(@NonNull Iterable<SkuSelection> items) {
            Collection<VendorItem> vendors = new ArrayList<>();

            for (SkuSelection item : items) {
                vendors.add(new VendorItem(item));
            }

            return vendors;
        }

        @NonNull
        public static Collection<VendorItem> toLuxuryItems(@NonNull Iterable<SkuSelection> items) {
            Collection<VendorItem> vendors = new ArrayList<>();

            for (SkuSelection item : items) {
                vendors.add(new LuxuryItem(item));
            }

            return vendors;
        }

        @NonNull
        public static Collection<VendorItem> getPerfectItems() {
            Collection<VendorItem> ret = new ArrayList<>();
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
                if (ConsultationModeUnit.getCurrentBrandSetting().isShowPerfect()) {
                    ret.add(new PerfectItem(SkuSelection.DEFAULT));
                }
            } else {
                /*
                 * Display the "Perfect" item only when not in exclusive mode,
                 * not in a video consultation and not in Winky.
                 */
                if (ExclusiveModeUnit.isActive()) {
                    return ret;
                } else if (VideoConsultationUtility.isInMeeting()) {
                    return ret;
                } else if (WinkyLuxHelper.getWinkyEnabled()) {
                    return ret;
                }
                ret.add(new PerfectItem(SkuSelection.DEFAULT));
            }
            return ret;
        }

        /**
         * forceLuxuryOff only suppresses the Perfect entry; luxury rows are still built in both
         * branches.
         */
        public final void populateItems(Collection<SkuSelection> allItems, boolean forceLuxuryOff) {
            //the order is: 1. Perfect items  2. Luxury items  3. other vendors
            List<SkuSelection> luxuryItems = new ArrayList<>();
            List<SkuSelection> normalItems = new ArrayList<>();
            List<VendorItem> vendorsWithDivider = new ArrayList<>();
            List<String> allBrands = ProductList.getInstance().getDistinctNames();
            List<String> luxuryBrands = ProductList.getInstance().getSelectedNames();
            // With ProductList names present, luxury is decided by display name against the
            // selected names. Luxury and other vendors then stay interleaved in one sorted order
            // rather than grouped. Note that allItems itself is sorted in place.
            if (!CollectionUtils.isEmpty(allBrands)) {
                sortVendors(allItems);
                if (!forceLuxuryOff) {
                    vendorsWithDivider.addAll(getPerfectItems());
                }
                for (SkuSelection sku : allItems) {
                    if (luxuryBrands.contains(sku.getDisplayName())){
                        vendorsWithDivider.add(new LuxuryItem(sku));
                    } else {
                        vendorsWithDivider.add(new VendorItem(sku));
                    }
                }
            } else {


                // Fallback path: luxury is decided by id, and luxury rows come before the other
                // vendors, each group sorted.
                partitionByLuxury(allItems, luxuryItems, normalItems);

                if (!forceLuxuryOff) {
                    vendorsWithDivider.addAll(getPerfectItems());
                }
                vendorsWithDivider.addAll(toLuxuryItems(luxuryItems));
                vendorsWithDivider.addAll(toVendorItems(normalItems));
            }
            setItems(vendorsWithDivider);
        }

        public final void loadLuxuryIds() {
            JSONObject jsonObject = ModifiedDateCacheUtils.LUXURY_STATUS.getCachedJson();
            // With no cached JSON, luxuryIds stays empty, so the fallback branch treats every
            // vendor as normal.
            if (jsonObject == null)
                return;
            try {
                JSONArray jsonArray = jsonObject.getJSONArray(luxuryKey);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element's string form is parsed as a long. If getJSONArray throws
                        // because the key is absent, the error is logged and the list stays empty.
                        String luxuryId = jsonArray.get(i).toString();
                        luxuryIds.add(Long.valueOf(Long.parseLong(luxuryId)));
                    }
                }
            } catch (JSONException e) {
                Log.error("getLuxuryBrands", "error: " + e);
            }
        }

        @Override
        public final void onBindViewHolder(VendorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Every row except the last gets a divider. Example: with 5 items, positions 0 to 3
            // show it and position 4 does not.
            boolean showDivider = position < getItemCount() - 1;
            holder.bind(getItem(position), showDivider);
        }

        @Nullable
        @Override
        public VendorItem getVendorItem(int position) {
            return getItem(position);
        }

        public enum ViewType implements ViewHolderFactory<VendorViewHolder> {
            PERFECT {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent) {
                    // Each factory inflates against parent without attaching, and every type uses
                    // the same VendorViewHolder with a different layout.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor_perfect, parent, false);
                    return new VendorViewHolder(itemView);
                }
            },
            LUXURY {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor_luxury, parent, false);
                    return new VendorViewHolder(itemView);
                }
            },
            VENDOR {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor, parent, false);
                    return new VendorViewHolder(itemView);
                }
            };

            ViewType() {
            }
        }
    }

    public static class Live extends SkuVendorAdapter {

        /**
         * Both values are read once, when the class is initialized. Later changes to the
         * consultation brand setting don't change them within the same process.
         */
        public static final int columnCount = readColumnCount();
        public static final int pageSize = readPageSize();
        /**
         * One shared padding instance: getItemViewType compares by identity, so only this exact
         * object becomes DUMMY.
         */
        public static final VendorItem dummyItem = new VendorItem(new SkuSelection("", -1L, "", ""));

        public final int slotCount;

        public Live(Activity activity, Collection<SkuSelection> skuSelections) {
            super(activity, Arrays.asList(ViewType.values()));

            // If count of skuSelections is larger than page size, just use page size
            if (skuSelections.size() >= pageSize) {
                slotCount = pageSize;
            } else {
                // If not, round up to full rows
                int row = (int) Math.ceil(((double) skuSelections.size()) / columnCount);
                row = Math.max(row, 1);
                slotCount = columnCount * row;
            }

            setVendors(skuSelections);
        }

        public static int getPageIndex(int position) {
            // These use the static pageSize, not slotCount. The two differ when fewer selections
            // than a page shrink slotCount.
            return position / pageSize;
        }

        public static boolean isPageStart(int position) {
            return (position % pageSize) == 0;
        }

        /**
         * @return the number of columns in a page
         */
        public static int getColumnCount() {
            return columnCount;
        }

        public static int readPageSize() {
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                    ? ConsultationModeUnit.getCurrentBrandSetting().getBrandWallStyle().getMaxItemPerPage()
                    : ConsultationModeUnit.BrandSetting.BrandWallStyle.TWO_ROWS_THREE_COLUMN.getMaxItemPerPage();
        }

        public static int readColumnCount() {
            return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()
                    ? ConsultationModeUnit.getCurrentBrandSetting().getBrandWallStyle().getNumOfColumn()
                    : ConsultationModeUnit.BrandSetting.BrandWallStyle.TWO_ROWS_THREE_COLUMN.getNumOfColumn();
        }

        @Override
        public int findPosition(SkuMetadata skuMetaData) {
            for (int i = 0; i < getItemCount(); i++) {
                SkuVendorAdapter.VendorItem item = getVendorItem(i);
                if (item.getVendor().matches(skuMetaData)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getItemViewType(int position) {
            VendorItem item = getVendorItem(position);
            // Items are fetched through the grid mapping, so the view type belongs to the item
            // that will be bound at this adapter position.
            return (item != dummyItem ? ViewType.VENDOR : ViewType.DUMMY).ordinal();
        }

        public final void setVendors(Collection<SkuSelection> skuSelections) {
            SkuVendorAdapter.sortVendors(skuSelections);
            List<SkuVendorAdapter.VendorItem> items = new ArrayList<>();
            for (SkuSelection skuSelection : skuSelections) {
                items.add(new VendorItem(skuSelection));
            }

            // pad with dummy items to fill the last page
            int dummyItemCounts = (slotCount - (skuSelections.size() % slotCount)) % slotCount;
            for (int i = 0; i < dummyItemCounts; ++i) {
                items.add(dummyItem);
            }

            setItems(items);
        }

        @Override
        public final void onBindViewHolder(VendorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.bind(getVendorItem(position), false); // never show divider;
            // The checkmark is compared against the adapter position, not the grid item index;
            // every other row has it set to GONE.
            holder.setCheckmarkVisible(position == getFirstSelectedPosition());
        }

        @Nullable
        @Override
        public VendorItem getVendorItem(int position) {
            // Every Live lookup (view type, bind, findPosition) goes through this mapping, so
            // findPosition returns the adapter position of the matching item.
            return getItem(toGridPosition(position));
        }

        public int getPageCount() {
            // Exact division, because setVendors pads the item count to a multiple of slotCount.
            return getItemCount() / slotCount;
        }

        public int getRowsPerPage() {
            // Example: slotCount 6 with 3 columns gives 2 rows; slotCount 3 gives 1 row.
            return slotCount / columnCount;
        }

        /**
         * Within a page, adapter positions run down each column starting from the bottom row.
         * Example with slotCount 6, 3 columns and 2 rows: position 0 gives col 0, row 1, index 3.
         * Position 1 gives index 0. Position 2 gives col 1, row 1, index 4. Position 7 lands on
         * page 1 (offset 6) at local position 1, which gives index 6.
         */
        public int toGridPosition(int position) {
            final int rowsInPage = getRowsPerPage();
            final int pageIndex = position / slotCount;
            final int pageOffset = pageIndex * slotCount;
            position = position % slotCount;
            final int col = position / rowsInPage;
            final int row = rowsInPage - 1 - (position % rowsInPage);
            return pageOffset + row * getColumnCount() + col;
        }

        public enum ViewType implements ViewHolderFactory<VendorViewHolder> {
            VENDOR {
                @Override
                public LiveViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent) {
                    // isOptionW selects the accessibility variant of the live item layout.
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_sku_vendor_live_accessibility : R.layout.item_sku_vendor_live, parent, false);
                    return new LiveViewHolder(itemView, parent);
                }
            },
            DUMMY {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater mInflater, ViewGroup parent) {
                    ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isOptionW() ? R.layout.item_sku_vendor_live_accessibility : R.layout.item_sku_vendor_live, parent, false);
                    // Dummy slots still take a real LiveViewHolder, so their width is set; they
                    // are hidden with GONE.
                    itemView.setVisibility(View.GONE);
                    return new LiveViewHolder(itemView, parent);
                }
            };


            ViewType() {
            }
        }

        public static class LiveViewHolder extends VendorViewHolder {

            public final ImageView logoView;
            public final TextView nameView;

            public LiveViewHolder(View itemView, ViewGroup parent) {
                super(itemView);
                // Field initializers run before the constructor body, so layoutListener already
                // exists if setItemWidth has to defer.
                setItemWidth(parent);

                logoView = (ImageView) findViewById(R.id.sku_vendor_image);
                nameView = (TextView) findViewById(R.id.sku_vendor_text);
            }

            @Override
            public void bind(VendorItem vendorItem, boolean showDivider) {
                // bind does not call super, so the divider, bold typeface and showDivider are not
                // applied to live items.
                itemView.setContentDescription(vendorItem.getVendor().getDisplayName() + Globals.getInstance().getString(R.string.accessibility_button));
                // The series logo is looked up only when the vendor has a code; otherwise the path
                // is left empty. orEmpty turns null lookups into "" so resolveLogo always receives
                // non-null paths.
                String series_logo_path = !TextUtils.isEmpty(vendorItem.getVendor().getCode()) ? orEmpty(CustomerLogoFetcher.getSeriesImagePath(CustomerLogoFetcher.SkuSeriesType.CONSULTATION, vendorItem.getVendor().getCode(), QuickLaunchPreferenceHelper.ConsultationPrefs.getSkuSeriesLocalImageMapping())) : "";
                String brand_logo_path = orEmpty(CustomerLogoFetcher.getImagePath(CustomerLogoFetcher.Type.CONSULTATION, vendorItem.getVendor().getId(), QuickLaunchPreferenceHelper.ConsultationPrefs.getCustomerLocalImageMapping()));
                File logo = resolveLogo(series_logo_path, brand_logo_path);
                // INVISIBLE rather than GONE keeps the hidden view's space. When there is no logo
                // file, the vendor's name field is shown as text instead.
                nameView.setVisibility(logo != null ? View.INVISIBLE : View.VISIBLE);
                logoView.setVisibility(logo != null ? View.VISIBLE : View.INVISIBLE);
                if (logo != null) {
                    ActivityImageLoader.loadImageFor(logoView, logo.getPath());
                } else {
                    nameView.setText(vendorItem.getVendor().name);
                }
            }

            public static String orEmpty(@Nullable String value) {
                return value == null ? "" : value;
            }

            @Nullable
            public static File resolveLogo(@NonNull String series_path, @NonNull String brand_path) {
                File series_logo_file = new File(series_path);
                File brand_logo_file = new File(brand_path);
                // Show logo if there's one. Otherwise, show nothing
                File logo;
                if (series_logo_file.exists()) {
                    logo = series_logo_file;
                } else if (brand_logo_file.exists()) {
                    logo = brand_logo_file;
                } else {
                    logo = null;
                }
                return logo;
            }

            /**
             * Example: a parent 1080 wide with 30 padding on each side and 3 columns gives (1080 -
             * 60) / 3 = 340. The cast relies on itemView carrying RecyclerView.LayoutParams.
             */
            public void setItemWidth(View parent) {
                // item width depends on the parent width; wait for layout if it is not measured yet
                if (parent.getWidth() == 0) {
                    parent.addOnLayoutChangeListener(layoutListener);
                } else {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                    lp.width = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / getColumnCount();
                    itemView.setLayoutParams(lp);
                }
            }

            public View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself before retrying. If the parent is still
                    // unmeasured, setItemWidth registers it again, so at most one copy is attached
                    // per holder.
                    v.removeOnLayoutChangeListener(this);
                    setItemWidth(v);
                }
            };
        }
    }

    public static class VendorViewHolder extends SelectableViewHolder {

        public final TextView nameView;
        public final View bottomDivider;
        public final Typeface defaultTypeface;
        public final View checkmark;

        public VendorViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) findViewById(R.id.skuItemVendorName);
            bottomDivider = findViewById(R.id.skuVendorItemBottomDivider);
            // The original typeface is captured once, so a recycled holder that was shown bold can
            // be restored to it in bind.
            defaultTypeface = nameView != null ? nameView.getTypeface() : null;
            // These lookups can return null if a layout lacks the id. setCheckmarkVisible guards
            // the checkmark, but bind dereferences nameView and bottomDivider directly, so layouts
            // used with bind must contain both.
            checkmark = findViewById(R.id.checkmarkIcon);
        }

        public void bind(VendorItem vendorItem, boolean showDivider) {
            nameView.setText(vendorItem.getVendor().getDisplayName());
            nameView.setTypeface(isLuxuryActivated(vendorItem) ? Typeface.DEFAULT_BOLD : defaultTypeface);
            bottomDivider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        }

        public void setCheckmarkVisible(boolean isVisible) {
            if (checkmark != null) {
                checkmark.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }

        public final boolean isLuxuryActivated(VendorItem vendorItem) {
            // Both adapters call super.onBindViewHolder before bind, so this check reads the
            // activated state after the superclass has run.
            return vendorItem instanceof LuxuryItem && itemView.isActivated();
        }
    }
}
