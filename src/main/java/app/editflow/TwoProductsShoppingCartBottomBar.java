/*
 * Shows a bottom bar with color-ball bitmaps for up to two products of the current pattern, and
 * opens a shopping cart when a product is tapped. A Builder collects the activity, root view,
 * holder, bitmap loader and network context. The constructor finds the bar and its child views.
 * refresh() pairs the loader's bitmaps by position with palette items looked up by GUID, drops
 * items without a usable URI, and then fills one or two slots or hides the bar on the main thread.
 * Only the latest refresh subscription is kept, and each refresh disposes the previous one.
 */
package app.editflow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.GenericItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ItemAction;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.DalveTroHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2.PaletteItem;

import app.ids.YmkDatabase;
import app.dalvetro.DalveTroSupportedPattern;
import app.util.CollectionUtils;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.NetworkTaskContext;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.disposables.Disposables;

import java.net.URI;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

import schedulers.SchedulerProvider;

/**
 * Show the shopping cart bottom bar.
 * The cart bottom bar is designed to support at most two products.
 */
public final class TwoProductsShoppingCartBottomBar {
    public final Activity activity;
    public final View bottomBarView;
    public final DalveTroHolder skuManager;
    public final BitmapsLoader bitmapsLoader;
    public final BeautyMode beautyMode;
    public View firstSubProduct;
    public View secondSubProduct;
    public ImageView firstSubProductColorBall;
    public ImageView secondSubProductColorBall;
    /**
     * Starts as an already-disposed Disposable so the first refresh() can call dispose() without a
     * null check; later it holds the most recent refresh subscription.
     */
    public Disposable pendingSubscription = Disposables.disposed();
    public NetworkTaskContext networkTask;

    public TwoProductsShoppingCartBottomBar(Builder builder) {
        this.activity = Builder.getActivity(builder);
        // The bar is searched for inside the builder's root view; if the layout lacks it, this is
        // null and the child view fields below stay null.
        this.bottomBarView = Builder.getView(builder).findViewById(R.id.twoProductsShoppingCartBottomBar);
        this.skuManager = Builder.getSkuManager(builder);
        this.bitmapsLoader = Builder.getBitmapsLoader(builder);
        this.beautyMode = Builder.getBeautyMode(builder);
        this.networkTask = Builder.getNetworkTask(builder);

        // Without a bar view the child lookups are skipped, and show() and hide() become no-ops.
        if (this.bottomBarView == null) {
            return;
        }

        this.firstSubProduct = bottomBarView.findViewById(R.id.firstSubProduct);
        this.secondSubProduct = bottomBarView.findViewById(R.id.secondSubProduct);
        this.firstSubProductColorBall = bottomBarView.findViewById(R.id.firstSubProductColorBall);
        this.secondSubProductColorBall = bottomBarView.findViewById(R.id.secondSubProductColorBall);
    }

    /**
     * Refresh the bottom bar by the corresponding bitmaps and SKU unit.
     */
    public void show() {
        if (this.bottomBarView != null) {
            bottomBarView.setVisibility(View.VISIBLE);
            // The bar is made visible before loading, so it stays visible unless the refresh later
            // ends empty or in error, which calls hide().
            refresh();
        }
    }

    /**
     * Hide the bottom bar
     */
    public void hide() {
        if (bottomBarView != null) {
            bottomBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Get bitmaps of products and update the bottom bar's content.
     */
    public final void refresh() {
        // Dispose the pending subscription to refresh
        pendingSubscription.dispose();
        // With no pattern there is nothing to pair bitmaps with, so the bar is hidden and no
        // loading starts; the previous subscription was already disposed above.
        final @Nullable DalveTroSupportedPattern pattern = skuManager.getCurrentDalveTro().getPattern();
        if (pattern == null) {
            hide();
            return;
        }

        // zipWith pairs items by position and ends when either side ends. Example: the loader
        // emits one list of three bitmaps, which flatMapIterable splits and take(2) trims to two;
        // a pattern with five GUIDs yields two palette items; zip builds two thumbnails. A loader
        // that emits nothing gives toList an empty list, so updateProducts hides the bar. Any
        // thrown check reaches onUpdateError.
        pendingSubscription = bitmapsLoader.load()
                // Only accept when there are at least two bitmaps.
                .flatMapIterable(TwoProductsShoppingCartBottomBar::requireAtLeastTwoBitmaps)
                // Take the first two bitmaps.
                .take(2)
                // Pair each bitmap with the product at the same position.
                .zipWith(
                        loadProducts(pattern, networkTask),
                        // Transform the joined results to create ProductThumbnail
                        ProductThumbnail::new

                )
                .filter(TwoProductsShoppingCartBottomBar::hasValidProductUri)
                .toList()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::updateProducts, this::onUpdateError);
    }

    /**
     * Reads the pattern's palette GUIDs, fails if there are fewer than two, keeps the first two,
     * and looks each up on the database query scheduler before switching back to the main thread.
     */
    public static Observable<PaletteItem> loadProducts(DalveTroSupportedPattern pattern, NetworkTaskContext networkTask) {
        return Single.just(pattern)
                .map(DalveTroHolder.DalveTroState::getPaletteGuids)
                .flattenAsObservable(TwoProductsShoppingCartBottomBar::requireAtLeastTwoIds)
                .take(2)
                .observeOn(YmkDatabase.queryScheduler)
                .map(s -> fetchSkuProduct(networkTask, s))
                .observeOn(SchedulerProvider.mainThread());
    }

    /**
     * Wraps the SKU info found for this item GUID, limited to the SKU ID whitelist, together with
     * the GUID and network context; from loadProducts it runs on the query scheduler.
     */
    public static PaletteItem fetchSkuProduct(NetworkTaskContext networkTask, String s) throws Exception {
        return new SkuUnit2.PaletteItem(SkuManager2.getSkuDao().getSkuInfoByItemGuid(s, SkuUnit2.getSkuIdWhiteList()), s, networkTask);
    }

    /**
     * A short list throws instead of returning fewer ids, so the whole refresh ends in
     * onUpdateError rather than showing a single product.
     */
    public static Iterable<String> requireAtLeastTwoIds(List<String> ids) throws Exception {
        if (ids.size() < 2) {
            throw new IllegalArgumentException("The size of paletteIDs is less than 2");
        }
        return ids;
    }

    /**
     * Same rule for bitmaps: an emitted list holding one bitmap fails the refresh.
     */
    public static Iterable<Bitmap> requireAtLeastTwoBitmaps(List<Bitmap> bitmaps) throws Exception {
        if (bitmaps.size() < 2) {
            throw new IllegalArgumentException("The size of bitmaps is less than 2");
        }
        return bitmaps;
    }

    /**
     * Used as a filter, so a pair whose product has no usable URI is dropped; the final list can
     * therefore hold zero, one or two thumbnails.
     */
    public static boolean hasValidProductUri(ProductThumbnail productThumbnail) throws Exception {
        return isValidUri(productThumbnail.product.getUri());
    }

    /**
     * A URI counts as valid only if it is non-null and its string form is not empty.
     */
    public static boolean isValidUri(URI uri) {
        return uri != null && !uri.toString().isEmpty();
    }

    /**
     * Chooses the layout by list size: empty hides the bar, one fills only the first slot, and two
     * fill both. Click listeners capture this list, so a tap opens the products of the refresh
     * that installed it. Both listeners share one action instance.
     */
    private void updateProducts(List<ProductThumbnail> productThumbnails) throws Exception {
        final ItemAction action = new GenericItemAction();
        if (CollectionUtils.isEmpty(productThumbnails)) {
            hide();
        } else if (productThumbnails.size() == 1) {
            firstSubProduct.setVisibility(View.VISIBLE);
            secondSubProduct.setVisibility(View.GONE);
            firstSubProductColorBall.setImageBitmap(productThumbnails.get(0).bitmap);
            // In the single-product case the second slot is GONE, so any listener left on it from
            // an earlier two-product refresh cannot be tapped.
            firstSubProduct.setOnClickListener(v -> onSingleProductClick(action, productThumbnails, v));
        } else {
            firstSubProduct.setVisibility(View.VISIBLE);
            secondSubProduct.setVisibility(View.VISIBLE);
            firstSubProductColorBall.setImageBitmap(productThumbnails.get(0).bitmap);
            secondSubProductColorBall.setImageBitmap(productThumbnails.get(1).bitmap);
            firstSubProduct.setOnClickListener(v -> onFirstProductClick(action, productThumbnails, v));
            secondSubProduct.setOnClickListener(v -> onSecondProductClick(action, productThumbnails, v));
        }
    }

    private void onSingleProductClick(ItemAction action, List<ProductThumbnail> productThumbnails, View v) {
        action.openShoppingCart(activity, productThumbnails.get(0).product);
    }

    private void onFirstProductClick(ItemAction action, List<ProductThumbnail> productThumbnails, View v) {
        action.openShoppingCart(activity, productThumbnails.get(0).product);
    }

    private void onSecondProductClick(ItemAction action, List<ProductThumbnail> productThumbnails, View v) {
        action.openShoppingCart(activity, productThumbnails.get(1).product);
    }

    /**
     * Reached when fewer than two ids or bitmaps arrive or when the SKU lookup throws; the error
     * is logged and the bar hidden.
     */
    private void onUpdateError(Throwable err) throws Exception {
        Log.errorThrowable("TwoProductsShoppingCartBottomBar", "Something wrong when TwoProductsShoppingCartBottomBar update data.", err);
        hide();
    }

    @FunctionalInterface
    public interface BitmapsLoader {
        /**
         * Load the bitmaps of products for the cart bottom bar.
         */
        Observable<List<Bitmap>> load();

        /**
         * The default loader completes without emitting, so refresh() produces an empty list and
         * the bar is hidden.
         */
        BitmapsLoader DEFAULT_LOADER = Observable::empty;
    }

    /**
     * Color ball bitmap paired with its product.
     */
    public static final class ProductThumbnail {
        /**
         * The color-ball image set on the slot's ImageView.
         */
        public Bitmap bitmap;
        /**
         * The product passed to openShoppingCart when the slot is tapped.
         */
        public PaletteItem product;

        public ProductThumbnail(Bitmap bitmap, PaletteItem product) {
            this.bitmap = bitmap;
            this.product = product;
        }
    }

    /**
     * Holds the four required inputs, plus a bitmap loader and network context that start at their
     * defaults; only the loader has a setter.
     */
    public static final class Builder {
        public final Activity activity;
        public final View view;
        public final DalveTroHolder skuManager;
        public final BeautyMode beautyMode;
        public BitmapsLoader bitmapsLoader = BitmapsLoader.DEFAULT_LOADER;
        public NetworkTaskContext networkTask = NetworkTaskHelper.getDefaultContext();

        public Builder(@NonNull Activity activity, @NonNull View rootView, @NonNull DalveTroHolder skuManager, @NonNull BeautyMode beautyMode) {
            this.activity = activity;
            this.view = rootView;
            this.skuManager = skuManager;
            this.beautyMode = beautyMode;
        }

        /**
         * Passing null restores the default loader, so the bar never holds a null loader.
         */
        public Builder setBitmapsLoader(@Nullable BitmapsLoader bitmapsLoader) {
            if (bitmapsLoader == null) {
                this.bitmapsLoader = BitmapsLoader.DEFAULT_LOADER;
            } else {
                this.bitmapsLoader = bitmapsLoader;
            }
            return this;
        }

        public TwoProductsShoppingCartBottomBar build() {
            return new TwoProductsShoppingCartBottomBar(this);
        }

        /**
         * These static accessors are how the bar's constructor reads the builder's fields.
         */
        public static Activity getActivity(Builder builder) {
            return builder.activity;
        }

        public static View getView(Builder builder) {
            return builder.view;
        }

        public static DalveTroHolder getSkuManager(Builder builder) {
            return builder.skuManager;
        }

        public static BitmapsLoader getBitmapsLoader(Builder builder) {
            return builder.bitmapsLoader;
        }

        public static BeautyMode getBeautyMode(Builder builder) {
            return builder.beautyMode;
        }

        public static NetworkTaskContext getNetworkTask(Builder builder) {
            return builder.networkTask;
        }
    }
}
