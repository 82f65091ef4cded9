/*
 * Shows a vertical, snapping list of brands next to a horizontal list of products for the selected
 * brand and the current score type. The selection moves when a brand is tapped or when the brand
 * list comes to rest, and both paths go through changeItemPosition. That method updates the
 * adapter highlight, tallies a newly chosen brand in productSelections and snaps the list to the
 * item. When scrolling goes idle, products are queried from the brand center using the skin
 * record. If none match the current score type, the dialog falls back to all types, and then the
 * listener is told. Brand rows that newly scroll into view are tallied separately in
 * brandSelections.
 */
package app.acne;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.SkinCareDailyActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.Product;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.ProductMenuAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareBrandCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinDiaryBrandListingAdapter;

import ad.dialog.BaseDialog;

import app.editflow.ItemVisibilityTracker;
import app.colorlist.SelectableAdapter;
import app.util.ViewThrottler;
import app.util.CollectionUtils;
import app.util.ResourceUtils;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import skincare.Brand;
import skincare.BrandCount;

public final class SkinCareBrandListingDialog extends BaseDialog
{
    private static final String TAG = "SkinCareBrandListingDialog";

    private final ViewThrottler helper = new ViewThrottler();

    private final List<Brand> brands = new ArrayList<>();

    private final BrandChangeListener listener;
    private final Map<String, BrandCount> brandSelections;
    private final Map<String, BrandCount> productSelections;
    private final int topMargin;
    private final SkinCareBrandCenter brandCenter;
    private final SkinCareDaily.SkinRecord skinRecord;
    /**
     * Snaps the brand list so that one item rests under the selection border; its centre offset is
     * set in setupBrandScroll.
     */
    private final CenterSnapHelper brandScroller = new CenterSnapHelper();
    private final int itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.t1dp);
    private RecyclerView brandsRecyclerView;
    private ItemVisibilityTracker brandSnapHelper;
    private RecyclerView productsRecyclerView;
    private SkinDiaryBrandListingAdapter brandAdapter;
    private SkinCareDaily.Score scoreType;
    /**
     * Starts at -1, so the first real selection, even position 0, is not taken for the current
     * one.
     */
    private int selectedPosition = -1;
    private int paddingTop;
    private int paddingBottom;
    private int topOffset;

    private Brand selectedBrand;

    private View selectedBorderView;

    /**
     * Example: with t70dp at 70 px and t10dp at 10 px, this is round(329.0) + 50 = 379.
     * setupLayout subtracts it from topMargin to get paddingTop.
     */
    private final int brandOffset = (int) (Math.round(4.7 * ResourceUtils.getDimensionPixelSize(R.dimen.t70dp)) + 5 * ResourceUtils.getDimensionPixelSize(R.dimen.t10dp));
    /**
     * True only while the user is dragging the brand list; scrollToBrand skips its snap during
     * that time.
     */
    private boolean scrolling;

    public SkinCareBrandListingDialog(@NonNull Activity activity,
                                      @NonNull Collection<Brand> brands,
                                      @NonNull Brand selectedBrand,
                                      final SkinCareBrandCenter brandCenter,
                                      SkinCareDaily.Score scoreType,
                                      final SkinCareDaily.SkinRecord skinRecord,
                                      final int topMargin,
                                      final Map<String, BrandCount> brandSelections,
                                      final Map<String, BrandCount> productSelections,
                                      BrandChangeListener listener)
    {
        super(activity, R.layout.dialog_skin_care_brand_product_listing);

        // Copies into the dialog's own list, so later changes to the caller's collection don't
        // reach the adapter.
        this.brands.addAll(brands);
        this.setSelectedBrand(selectedBrand);
        this.topMargin = topMargin;
        this.brandCenter = brandCenter;
        this.skinRecord = skinRecord;
        this.scoreType = scoreType;
        this.listener = listener;
        this.brandSelections = brandSelections;
        this.productSelections = productSelections;
    }

    private void setSelectedBrand(Brand selectedBrand)
    {
        this.selectedBrand = selectedBrand;
    }

    private void changeItemPosition(int position)
    {
        Log.debug(TAG, "changeItemPosition, pos: " + position);
        // Ignores negative positions, such as an unresolved adapter position, and the one already
        // selected, so repeated idle events neither re-tally nor re-snap.
        if (position < 0 || position == selectedPosition) {
            return;
        }

        this.selectedPosition = position;
        brandAdapter.setSelectedPosition(position);
        Brand brand = brandAdapter.getSelectedItem().getBrand();
        // Compares by reference. The first call from onCreate picks the brand already held, so it
        // adds nothing; only an actual change of brand is tallied.
        if (this.selectedBrand != brand) {
            BrandCount.tally(this.productSelections, brand);
        }
        setSelectedBrand(brand);
        scrollToBrand(position);
    }

    private void scrollToBrand(int position)
    {
        if (scrolling) {
            return;
        }
        // Halts any fling or settle in progress so it can't carry the list past the requested
        // item.
        brandsRecyclerView.stopScroll();
        brandScroller.snapToPosition(position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        brandsRecyclerView = findViewById(R.id.brandsRecyclerView);
        brandSnapHelper = new ItemVisibilityTracker(brandsRecyclerView);
        productsRecyclerView = findViewById(R.id.productsRecyclerView);
        selectedBorderView = findViewById(R.id.skinCareSelectedBrandBorder);
        // Must run before the adapter is built, because it sets paddingTop, which the adapter
        // receives in its LayoutMetrics.
        setupLayout();

        brandAdapter = new SkinDiaryBrandListingAdapter(getActivity(), brands, new SkinDiaryBrandListingAdapter.LayoutMetrics(topMargin, paddingTop, paddingBottom), scoreType);

        brandsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        brandsRecyclerView.setAdapter(brandAdapter);

        bindBrandClicks(brandAdapter);
        setupBrandScroll();

        // Adapter positions run one ahead of indexes into brands, hence the +1. A brand missing
        // from the list gives indexOf -1, so position 0 is selected.
        changeItemPosition(brands.indexOf(this.selectedBrand) + 1);
        List<Product> products = loadProducts(this.selectedBrand);
        showProducts(products);

        findViewById(R.id.fullPage).setOnClickListener(closeClickListener);
    }

    /**
     * Field initializers run in declaration order, so helper is already set when this wraps the
     * listener. The cast throws ClassCastException if the owning activity is not a
     * SkinCareDailyActivity.
     */
    private final View.OnClickListener closeClickListener = helper.wrap(new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            ((SkinCareDailyActivity)getActivity()).onBrandListingClosed(selectedBrand);
            brandSnapHelper.resetState();
            dismiss();
        }
    });

    private void setupLayout()
    {
        // With topMargin 500 and brandOffset 379 this gives 121; when topMargin is 379 or less,
        // the padding is 0.
        paddingTop = topMargin > brandOffset ? (topMargin - brandOffset) : 0;
        findViewById(R.id.skinCareProductDivider).setTranslationY(topMargin);
        productsRecyclerView.setTranslationY(topMargin);
        selectedBorderView.setTranslationY(topMargin - itemSpacing);
        updateBorderBackground();

        // Once the content has a height, pad the brand list so its items can scroll into the selection border.
        getContentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if (bottom > 0) {
                    // Removing the listener first means the padding is computed only once, on the
                    // first layout that has a height.
                    getContentView().removeOnLayoutChangeListener(this);

                    topOffset = topMargin - itemSpacing + ResourceUtils.getDimensionPixelSize(R.dimen.t72dp) - paddingTop;
                    // Example: height 1200, topMargin 500, paddingTop 121, itemSpacing 1, t72dp 72
                    // give topOffset 450 and paddingBottom 629.
                    paddingBottom = bottom - top - paddingTop - topOffset;
                    brandsRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
                    brandsRecyclerView.requestLayout();
                }
            }
        });
    }

    private void setupBrandScroll()
    {
        brandScroller.attachToRecyclerView(brandsRecyclerView);
        int size = ResourceUtils.getDimensionPixelSize(R.dimen.t72dp) / 2;
        // Example: with t72dp at 72 px, topMargin 500 and itemSpacing 1, the offset is 500 - 1 +
        // 36 = 535, which is half of t72dp below the border's top edge.
        brandScroller.setCenterOffset(topMargin - itemSpacing + size);

        brandsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // onIdle runs before scrolling is updated, so it still sees the previous state.
                // After a plain drag, scrolling is still true and scrollToBrand does not snap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onIdle();
                    updateBrandSelections();
                }
                scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }

            @Nullable
            private RecyclerView.ViewHolder getCenteredViewHolder()
            {
                RecyclerView.ViewHolder holder = null;
                if (brandsRecyclerView != null && brandsRecyclerView.getLayoutManager() != null) {
                    // Uses the snap helper's own choice of view, so it returns null when there is
                    // no layout manager or no snap view.
                    View centered = brandScroller.findSnapView(brandsRecyclerView.getLayoutManager());
                    if (centered != null) {
                        holder = brandsRecyclerView.findContainingViewHolder(centered);
                    }
                }
                return holder;
            }

            private void onIdle()
            {
                RecyclerView.ViewHolder holder = getCenteredViewHolder();
                if (holder != null) {
                    int pos = holder.getAdapterPosition();
                    // Even when this position is already selected and changeItemPosition returns
                    // early, the products are reloaded and the listener is still notified.
                    changeItemPosition(pos);
                    List<Product> products = loadProducts(selectedBrand);
                    boolean needResort = false;
                    // No products for the current score type: fall back to all types.
                    if (CollectionUtils.isEmpty(products)) {
                        needResort = true;
                        // The switch to ALL lasts for the rest of the dialog, so every later idle
                        // event queries all types.
                        scoreType = SkinCareDaily.Score.ALL;
                        products = loadProducts(selectedBrand);
                        brandAdapter.updateBrands(brands, scoreType);
                        updateBorderBackground();
                    }
                    showProducts(products);
                    listener.onBrandChanged(selectedBrand, needResort);
                }
            }
        });
    }

    private void bindBrandClicks(SkinDiaryBrandListingAdapter adapter)
    {
        // A tap only moves the selection and snaps the list; the product list is refreshed by the
        // idle handler when the snap scroll ends.
        adapter.setClickAction(SkinDiaryBrandListingAdapter.ViewType.BRAND.ordinal(), new SelectableAdapter.ClickPredicate()
        {
            @Override
            public boolean accepts(SelectableAdapter.SelectableViewHolder holder)
            {
                changeItemPosition(holder.getAdapterPosition());
                return true;
            }
        });
    }

    private void updateBorderBackground()
    {
        // There is no default branch, so a score type outside these five keeps the previous
        // background.
        switch (scoreType) {
            case SPOT:
                selectedBorderView.setBackgroundResource(R.drawable.skin_care_selected_brand_red_border);
                break;
            case WRINKLE:
                selectedBorderView.setBackgroundResource(R.drawable.skin_care_selected_brand_green_border);
                break;
            case TEXTURE:
                selectedBorderView.setBackgroundResource(R.drawable.skin_care_selected_brand_purple_border);
                break;
            case DARK_CIRCLE:
                selectedBorderView.setBackgroundResource(R.drawable.skin_care_selected_brand_yellow_border);
                break;
            case ALL:
                selectedBorderView.setBackgroundResource(R.drawable.skin_care_selected_brand_light_green_border);
                break;
        }
    }

    private void updateBrandSelections()
    {
        // The tracker is created in onCreate; before that there are no positions to tally.
        if (brandSnapHelper == null) {
            return;
        }
        for (int pos : brandSnapHelper.getNewlyVisiblePositions()) {
            SkinDiaryBrandListingAdapter.BrandItem item = brandAdapter.getItem(pos);
            // Only brand rows are counted; rows of other view types in the adapter are skipped.
            if (item.getType() == SkinDiaryBrandListingAdapter.ViewType.BRAND) {
                BrandCount.tally(brandSelections, item.getBrand());
            }
        }
    }

    private List<Product> loadProducts(Brand brand)
    {
        // Stays the empty list if scoreType matches no case below.
        List<Product> products = Collections.emptyList();

        switch (scoreType) {
            case SPOT:
                products = brandCenter.queryProducts(brand.getId(), Product.Type.SPOT, skinRecord.skinAge, skinRecord.spot);
                break;
            case WRINKLE:
                products = brandCenter.queryProducts(brand.getId(), Product.Type.WRINKLE, skinRecord.skinAge, skinRecord.wrinkle);
                break;
            case TEXTURE:
                products = brandCenter.queryProducts(brand.getId(), Product.Type.TEXTURE, skinRecord.skinAge, skinRecord.texture);
                break;
            case DARK_CIRCLE:
                products = brandCenter.queryProducts(brand.getId(), Product.Type.DARK_CIRCLE, skinRecord.skinAge, skinRecord.darkCircle);
                break;
            case ALL:
                // Passes the record's four separate scores together with the skin age.
                products = brandCenter.queryAllTypeProducts(brand.getId(), skinRecord.skinAge, skinRecord.spot, skinRecord.wrinkle, skinRecord.texture, skinRecord.darkCircle);
                break;
        }

        return products;
    }

    private void showProducts(List<Product> products)
    {
        // Each call creates a new adapter and layout manager, replacing the previous product list
        // as a whole.
        final ProductMenuAdapter adapter = new ProductMenuAdapter(getActivity(), products, false, scoreType, null, null);
        productsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        productsRecyclerView.setAdapter(adapter);
    }

    public Map<String, BrandCount> getProductSelections()
    {
        // Returns the same map the constructor received, including the tallies added as brands
        // were chosen.
        return productSelections;
    }

    public Map<String, BrandCount> getBrandSelections()
    {
        return brandSelections;
    }

    public interface BrandChangeListener
    {
        /**
         * isSwitchToAll is true only when the new brand had no products for the score type and the
         * dialog fell back to ALL.
         */
        void onBrandChanged(Brand brand, boolean isSwitchToAll);
    }
}
