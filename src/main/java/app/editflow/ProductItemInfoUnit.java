/*
 * Binds product details (brand, item and product names, prices, product image and a customer or
 * series logo) into a product info panel found inside a given layout. The constructor looks up the
 * child views once, and applyOrientation later repoints the name fields at landscape copies, so
 * the bind methods write to whichever views were chosen last. loadProduct fetches SKU item details
 * off the main thread and hands them to bindProduct on the main thread; bindProduct also starts an
 * app-indexing request and then loads the logo. Static helpers download customer and series logos
 * and store their local paths in preferences, which loadSeriesLogo reads back. The lifecycle
 * methods create, disconnect and drop the image request queue, and isInitialized reports whether a
 * queue is held.
 */
package app.editflow;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.CustomerLogoFetcher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ModifiedDateCacheUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;

import com.bumptech.glide.load.DecodeFormat;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.renvivel.model.network.store.QueryProductBySkuResponse;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import app.appinfo.PfCommons;
import app.content.SkuItemLoader;
import app.dynamiclink.ImageRequestQueue;
import app.futures.FutureCallbacks;
import app.ids.YmkDatabase;
import app.response.CustomerIconResponse;
import app.response.CustomerListResponse;
import app.response.NestedPriceResponse;
import app.response.ProductResponse2;
import rx.SingleObservers;
import app.skincare.ProductList;
import app.sku2.SkuInfo2;
import app.sku2.StringPair;
import app.transform.ScaleTransformation;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import java.io.File;
import java.util.AbstractMap;
import java.util.Collection;

import javax.annotation.Nullable;

import org.json.JSONObject;

import w.OutlineTextView;

/**
 * Views are exposed as public fields. Every view field stays null when the layout has no
 * product_item_info view, because the constructor only searches for children inside it.
 */
public class ProductItemInfoUnit {
    private final static String TAG = "ProductItemInfoUnit";

    public TextView brandNameView;
    public TextView productNameMeasuredView;
    public OutlineTextView productNameView;
    public OutlineTextView itemNameView;
    public ImageView productImageView;
    public View productImageContainer;
    public TextView sellingPriceView;
    public TextView originalPriceView;

    public final View itemInfoView;
    public View textInfoView;
    public ImageView logoView;
    public ImageView seriesLogoView; // Show customer series logo

    /**
     * Created and connected in initImageRequestQueue and set to null by dispose. Every method here
     * that uses it checks for null first.
     */
    public ImageRequestQueue imageRequestQueue;
    /**
     * Holds the latest app-indexing request started by requestAppIndexing. cancelPendingRequest
     * ends it and clears it, so a second cancel does nothing.
     */
    public ImageRequestQueue.ImageRequest pendingImageRequest;
    public final String appIndexingUriPrefix;
    public final BeautyMode beautyMode;

    /**
     * Without a product_item_info view only beautyMode and the prefix are set. No queue is made in
     * that case, so isInitialized returns false until resume creates one.
     */
    public ProductItemInfoUnit(BeautyMode beautyMode, View layout) {
        this.beautyMode = beautyMode;
        this.appIndexingUriPrefix = "android-app://" + Globals.getInstance().getApplicationContext().getPackageName()  + "/ymk/action/pickphoto/";
        itemInfoView = layout.findViewById(R.id.product_item_info);
        if(itemInfoView != null) {
            textInfoView = itemInfoView.findViewById(R.id.product_text_info);
            sellingPriceView = itemInfoView.findViewById(R.id.product_selling_price);
            originalPriceView = itemInfoView.findViewById(R.id.product_original_price);
            if (originalPriceView != null) {
                // ORs the strike-through flag into the existing paint flags so flags already set,
                // such as anti-aliasing, are kept.
                originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            brandNameView = itemInfoView.findViewById(R.id.product_brand_name);
            itemNameView = itemInfoView.findViewById(R.id.product_item_name);
            productImageView = itemInfoView.findViewById(R.id.productImage);
            productImageContainer = itemInfoView.findViewById(R.id.productImageContainer);
            productNameView = itemInfoView.findViewById(R.id.product_name);
            productNameMeasuredView = itemInfoView.findViewById(R.id.product_name_measured_view);
            logoView = itemInfoView.findViewById(R.id.product_logo);
            seriesLogoView = itemInfoView.findViewById(R.id.product_series_logo);
            // Connecting here lets requestAppIndexing start requests right after construction.
            initImageRequestQueue();
            // The outline styling is applied only under this consultation option; otherwise the
            // name views keep their layout styling.
            if (ConsultationModeUnit.isOptionW()) {
                applyTextOutline();
            }
        }
    }

    /**
     * Fills the panel from a product list entry. An empty formatted original price hides both
     * prices, even when a selling price exists. Otherwise the selling price is always shown and
     * the original price only when isPriceDisplayed is true. INVISIBLE keeps the price rows' space
     * so the layout does not shift.
     */
    public void bindItem(@NonNull ProductList.ProductWrapper productWrapper,
                         View.OnClickListener onClickListener) {

        if (sellingPriceView != null && originalPriceView != null) {
            if (TextUtils.isEmpty(productWrapper.getPayload().getFormattedOriginalPrice())) {
                originalPriceView.setVisibility(View.INVISIBLE);
                sellingPriceView.setVisibility(View.INVISIBLE);
            } else {
                if (productWrapper.getPayload().isPriceDisplayed()) {
                    originalPriceView.setText(productWrapper.getPayload().getFormattedOriginalPrice());
                    originalPriceView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.INVISIBLE);
                }
                sellingPriceView.setText(productWrapper.getPayload().getFormattedSellingPrice());
                sellingPriceView.setVisibility(View.VISIBLE);

                if (!StringUtils2.isNullOrEmpty(productWrapper.getPayload().getProductDetailUrl())) {
                    // The click listener and the info icon are attached only to the selling price,
                    // and only when a product detail URL exists.
                    sellingPriceView.setOnClickListener(onClickListener);
                    // The info icon goes at the end of the selling price text, drawn at its
                    // intrinsic size.
                    sellingPriceView.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            PfCommons.getAppContext().getResources().getDrawable(R.drawable.btn_1on1_skincam_info_i),
                            null
                    );
                }
            }
        }

        if (!TextUtils.isEmpty(productWrapper.getPayload().getBrandName())) {
            brandNameView.setText(productWrapper.getPayload().getBrandName());
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }
        itemNameView.setVisibility(View.GONE); //Always GONE
        if (!TextUtils.isEmpty(productWrapper.getPayload().getProductName())) {

            // The virtual capture button is hidden whenever a product name is shown; with an empty
            // name it is left as it is.
            View virtualCaptureButton = itemInfoView.findViewById(R.id.virtual_capture_button);
            if (virtualCaptureButton != null) {
                virtualCaptureButton.setVisibility(View.GONE);
            }

            // refresh the container size
            ViewGroup nameContainerView = itemInfoView.findViewById(R.id.product_name_container);
            ViewGroup.LayoutParams params = nameContainerView.getLayoutParams();
            // The name container is fixed to the t180dp width before the name text is set, so both
            // name views below lay out against that width.
            params.width = ResourceUtils.getDimensionPixelSize(R.dimen.t180dp);
            nameContainerView.setLayoutParams(params);

            // The same name goes into an invisible plain TextView and into the visible outlined
            // view. The invisible copy still takes layout space.
            productNameMeasuredView.setText(productWrapper.getPayload().getProductName());
            productNameMeasuredView.setVisibility(View.INVISIBLE);

            productNameView.setText(productWrapper.getPayload().getProductName());
            productNameView.setVisibility(View.VISIBLE);
        } else {
            productNameMeasuredView.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads customer logos at most once: any non-empty stored id-to-path mapping stops it, so
     * new logos are fetched only after that preference is cleared. The customer list comes from
     * the cached customer status JSON. On success the id-to-local-path map is serialized into the
     * preference; on failure nothing is stored, so the next call tries again.
     */
    public static void downloadCustomerLogos() {
        // If image already cached don't download again
        String localLogoMap = PreferenceHelper.getCustomerIdLocalImage();
        if (!TextUtils.isEmpty(localLogoMap)) {
            return;
        }

        // Download new logo icons
        JSONObject cachedCustomers = ModifiedDateCacheUtils.CUSTOMER_STATUS.getCachedJson();
        if (cachedCustomers == null) {
            Log.error(TAG, "downloadCustomerLogos json object null");
            return;
        }

        // Parse cached customers, if empty just skip
        final Collection<SkuInfo2> customers = CustomerListResponse.parseCustomers(cachedCustomers);
        if (customers.isEmpty()) {
            return;
        }

        ListenableFuture<CustomerLogoFetcher.IdLocalPathMap> downloadFuture =
                CustomerLogoFetcher.downloadLogos(
                        CustomerLogoFetcher.Type.GENERAL, customers, ConsultationModeUnit.CompletionCallback.noOp);

        // The callback runs when the future completes; this method returns at once without
        // waiting.
        FutureCallbacks.addCallback(downloadFuture, new FutureCallback<CustomerLogoFetcher.IdLocalPathMap>() {
            @Override
            public void onSuccess(CustomerLogoFetcher.IdLocalPathMap result) {
                PreferenceHelper.setCustomerIdLocalImage(CustomerLogoFetcher.serializeLogoPaths(result));
            }

            @Override
            public void onFailure(@NonNull Throwable t) {

            }
        });
    }

    /**
     * Returns a Completable that fetches series logo URLs for the given SKUs, deletes local files
     * whose URL changed, then downloads the series logos and merges their paths into the stored
     * mapping. The work is subscribed on the io scheduler, and nothing runs until the caller
     * subscribes.
     */
    public static io.reactivex.Completable downloadSkuSeriesLogos(Iterable<SkuMetadata> skus) {
        return CustomerLogoFetcher.fetchLogoUrls(skus)
                .flatMapCompletable(new io.reactivex.functions.Function<CustomerIconResponse, io.reactivex.CompletableSource>() {
                    @Override
                    public io.reactivex.CompletableSource apply(CustomerIconResponse response) {
                        // A null response or an empty icon list returns io.reactivex.Completable.complete() and starts no
                        // download.
                        if (response == null) {
                            Log.error(TAG, "downloadSkuSeriesLogos response null");
                            return io.reactivex.Completable.complete();
                        }

                        // If no icons are returned just skip
                        final Collection<StringPair> icons = response.getIcons();
                        if (icons.isEmpty()) {
                            Log.error(TAG, "downloadSkuSeriesLogos customer is empty");
                            return io.reactivex.Completable.complete();
                        }
                        // Stale files are deleted before the download, so a series whose URL
                        // changed gets a freshly downloaded file.
                        deleteStaleLogos(icons);

                        ListenableFuture<CustomerLogoFetcher.SkuSeriesIdLocalPathMap> downloadFuture =
                                CustomerLogoFetcher.downloadSeriesLogos(CustomerLogoFetcher.SkuSeriesType.GENERAL, icons);

                        // The Completable below is built from the future that
                        // FutureCallbacks.addCallback returns, not from the raw download future.
                        ListenableFuture<CustomerLogoFetcher.SkuSeriesIdLocalPathMap> callbackFuture =
                                FutureCallbacks.addCallback(downloadFuture, new FutureCallback<CustomerLogoFetcher.SkuSeriesIdLocalPathMap>() {
                                    @Override
                                    public void onSuccess(@Nullable CustomerLogoFetcher.SkuSeriesIdLocalPathMap localPathMap) {
                                        Log.debug(TAG, "downloadSeriesLogos success");
                                        // A null or empty result leaves the stored mapping
                                        // untouched.
                                        if (!CollectionUtils.isEmpty(localPathMap)) {
                                            CustomerLogoFetcher.SkuSeriesIdLocalPathMap savedLogoPathMap =
                                                    CustomerLogoFetcher.parseSeriesPaths(PreferenceHelper.getSeriesCustomerIdLocalImage());
                                            // New paths are merged over the saved map. Entries for
                                            // series missing from this download stay, and a series
                                            // present in both takes the new path.
                                            savedLogoPathMap.putAll(localPathMap);
                                            PreferenceHelper.setSeriesCustomerIdLocalImage(CustomerLogoFetcher.serializeSeriesPaths(savedLogoPathMap));
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Throwable t) {
                                        // A failed download is only logged here.
                                        Log.debugThrowable(TAG, "downloadSeriesLogos failed", t);
                                    }
                                });
                        return io.reactivex.Completable.fromFuture(callbackFuture);
                    }

                    // Compares each icon's new URL with the last stored URL for the same series
                    // id. Example: stored {A: u1} and icons [(A, u2), (B, u3)]. A changed, so its
                    // stored local file is deleted; B has no stored URL and is skipped. Nothing
                    // happens when no URLs were stored. This method only reads the URL map and
                    // never writes it.
                    public final void deleteStaleLogos(Iterable<StringPair> icons) {
                        // check if any series is updated (url is different)
                        AbstractMap<String, String> lastUrlMap = CustomerLogoFetcher.parseSeriesUrlMap(PreferenceHelper.getSeriesCustomerIdUrl());
                        if (lastUrlMap.isEmpty()) {
                            return;
                        }

                        AbstractMap<String, String> localPathMap = CustomerLogoFetcher.parseSeriesPaths(PreferenceHelper.getSeriesCustomerIdLocalImage());
                        for (StringPair pair : icons) {
                            String lastUrl = lastUrlMap.get(pair.getFirst());
                            String thisUrl = pair.getSecond();
                            // A series seen for the first time, or one with an unchanged URL,
                            // keeps its file.
                            if (lastUrl == null || lastUrl.equals(thisUrl)) {
                                continue;
                            }
                            String stalePath = localPathMap.get(pair.getFirst());
                            // No local path means nothing was downloaded for that series, so there
                            // is no file to delete.
                            if (TextUtils.isEmpty(stalePath)) {
                                continue;
                            }
                            File file = new File(stalePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Chooses between the series logo and the customer logo for one SKU. When a consultation brand
     * id is set, the consultation series mapping is used and the series view gets its image but
     * stays INVISIBLE. Otherwise the general mapping is used and the series logo is shown. When no
     * series path is found, the general customer logo is shown and the series view is hidden.
     */
    public final void loadSeriesLogo(SkuMetadata sku) {
        CustomerLogoFetcher.SkuSeriesType seriesType = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ?
                CustomerLogoFetcher.SkuSeriesType.CONSULTATION : CustomerLogoFetcher.SkuSeriesType.GENERAL;
        String localLogoMap = QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ?
                QuickLaunchPreferenceHelper.ConsultationPrefs.getSkuSeriesLocalImageMapping() : PreferenceHelper.getSeriesCustomerIdLocalImage();

        String seriesPath = CustomerLogoFetcher.getSeriesImagePath(
                seriesType, sku.getSourceCustomerId(), localLogoMap);
        // The series branch needs a non-empty path; an empty one falls through to the customer
        // logo.
        if (seriesLogoView != null && !TextUtils.isEmpty(seriesPath)) {
            seriesLogoView.setImageURI(Uri.parse(seriesPath));

            boolean showSeriesLogo = !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
            seriesLogoView.setVisibility(showSeriesLogo ? View.VISIBLE : View.INVISIBLE);
            logoView.setVisibility(View.INVISIBLE); // Hide item logo when showing series logo
        } else if (logoView != null) {
            String customerIdLocalImage = PreferenceHelper.getCustomerIdLocalImage();
            String logoPath = CustomerLogoFetcher.getImagePath(
                    CustomerLogoFetcher.Type.GENERAL, sku.getCustomerId(), customerIdLocalImage);
            logoView.setImageURI(Uri.parse(logoPath));

            logoView.setVisibility(View.VISIBLE);
            if (seriesLogoView != null) {
                seriesLogoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces the text shadow with a black outline of width 2.0 on the product and item name
     * views and makes them fully opaque. It styles the views held at call time, so views picked
     * later by applyOrientation are not styled here.
     */
    public final void applyTextOutline() {
        productNameView.setAlpha(1.0f);
        // A shadow radius of 0 turns the shadow layer off.
        productNameView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        productNameView.setOutlineWidth(2.0f);
        productNameView.setOutlineColor(Color.BLACK);

        itemNameView.setAlpha(1.0f);
        itemNameView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        itemNameView.setOutlineWidth(2.0f);
        itemNameView.setOutlineColor(Color.BLACK);
    }

    /**
     * Fills the panel from loaded SKU item details, requests app indexing, loads the product image
     * and then the logo. Prices change only during a meeting or when a nested price map is given;
     * otherwise the price views keep what they showed before.
     */
    @SuppressLint({"CheckResult", "SetTextI18n"})
    public final void bindProduct(String skuGuid, String skuItemGuid, SkuItemLoader.SkuItemDetails productInfo,
                             boolean showImage, boolean clipImage, NestedPriceResponse.NestedPriceMap nestedPriceMap) {

        if (sellingPriceView != null && originalPriceView != null) {
            // The nested price map takes precedence over the meeting's per-item response. The
            // response is still read when the map is used.
            if (VideoConsultationUtility.isInMeeting() || nestedPriceMap != null) {
                final QueryProductBySkuResponse skuItemResponse = VideoConsultationUtility.getCurrentInstance().getSkuItemResponse(skuItemGuid);

                if (nestedPriceMap != null) {
                    VideoConsultationUtility.CurrencyInfo currencyInfo = VideoConsultationUtility.buildSkuCurrencyInfo(nestedPriceMap, skuItemGuid);
                    if (currencyInfo != null && !TextUtils.isEmpty(currencyInfo.price)) {
                        // Joins currency code, symbol and amount with no separator. For example,
                        // code USD, symbol $ and price 12.50 give USD$12.50.
                        originalPriceView.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.originalPrice);
                        // An empty original price hides that view with INVISIBLE while the selling
                        // price still shows.
                        originalPriceView.setVisibility(TextUtils.isEmpty(currencyInfo.originalPrice) ? View.INVISIBLE : View.VISIBLE);

                        sellingPriceView.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.price);
                        sellingPriceView.setVisibility(View.VISIBLE);
                    } else {
                        originalPriceView.setVisibility(View.GONE);
                        sellingPriceView.setVisibility(View.GONE);
                    }
                } else if (skuItemResponse != null) {
                    if (skuItemResponse.hasOriginalPrice()) {
                        originalPriceView.setText((skuItemResponse.formattedOriginalPrice));
                        originalPriceView.setVisibility(View.VISIBLE);
                    } else {
                        originalPriceView.setVisibility(View.GONE);
                    }
                    sellingPriceView.setText(skuItemResponse.formattedSellingPrice);
                    sellingPriceView.setVisibility(View.VISIBLE);
                } else {
                    originalPriceView.setVisibility(View.GONE);
                    sellingPriceView.setVisibility(View.GONE);
                }
            }
        }

        if (!TextUtils.isEmpty(productInfo.getBrandName())) {
            brandNameView.setText(productInfo.getBrandName());
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(productInfo.getItemName())) {
            itemNameView.setText(productInfo.getItemName());
            itemNameView.setVisibility(View.VISIBLE);
        } else {
            itemNameView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(productInfo.getProductName())) {
            productNameMeasuredView.setText(productInfo.getProductName());
            productNameMeasuredView.setVisibility(View.INVISIBLE);

            productNameView.setText(productInfo.getProductName());
            productNameView.setVisibility(View.VISIBLE);
        } else {
            productNameMeasuredView.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
        }

        // Indexing is requested only when a brand name exists. The indexed name is brand and
        // product name joined by a space, e.g. BrandX and Lipstick give "BrandX Lipstick".
        if (!productInfo.getBrandName().isEmpty()) {
            this.requestAppIndexing(productInfo.getBrandName() + " " + productInfo.getProductName(), productInfo.getFeatureType(), skuGuid, skuItemGuid);
        }

        // Without an image view or an image path, the container's visibility is left untouched.
        if (productImageView != null && !TextUtils.isEmpty(productInfo.getImagePath())) {
            if (showImage) {
                // Loads into a SimpleTarget, so the container becomes visible only once the
                // drawable is ready. clipImage picks scale 1.0, otherwise 0.85, and ARGB_8888
                // decoding is preferred for full colour depth.
                com.bumptech.glide.Glide.with(itemInfoView)
                        .load(productInfo.getImagePath())
                        .apply((new com.bumptech.glide.request.RequestOptions().transform(new ScaleTransformation(clipImage ? 1.0 : 0.85))).format(DecodeFormat.PREFER_ARGB_8888))
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable result, @androidx.annotation.Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                productImageView.setImageDrawable(result);
                                productImageContainer.setVisibility(View.VISIBLE);
                            }
                        });
            } else {
                productImageContainer.setVisibility(View.GONE);
            }
        }

        // The logo is loaded last, from the SKU metadata inside the loaded details.
        loadSeriesLogo(productInfo.getSku().metadata);
    }

    /**
     * The listener goes on the item name view current at call time; after applyOrientation
     * switches views it stays on the earlier one.
     */
    public void addLayoutChangeListener (View.OnLayoutChangeListener onLayoutChangeListener) {
        if (itemNameView != null) {
            itemNameView.addOnLayoutChangeListener(onLayoutChangeListener);
        }
    }

    /**
     * Disconnects the queue but keeps the reference, so isInitialized still returns true and
     * resume does not rebuild it.
     */
    public final void cancelAllRequests() {
        if (imageRequestQueue != null) {
            imageRequestQueue.disconnect();
        }
    }

    public final void cancelPendingRequest() {
        if (imageRequestQueue != null && pendingImageRequest != null) {
            imageRequestQueue.end(pendingImageRequest);
            pendingImageRequest = null;
        }
    }

    /**
     * Creates a new queue and connects it. In this class it is called from the constructor, and
     * from resume when no queue is held.
     */
    public final void initImageRequestQueue() {
        imageRequestQueue = ImageRequestQueue.create();
        imageRequestQueue.connect();
    }

    /**
     * Maps orientation 1 to the landscape_90 text block and 3 to the landscape_270 block; 0, 2 and
     * any other value use the portrait block. Only the brand, item, product name and measured name
     * fields are repointed, so prices, logos and textInfoView stay on the portrait views. Any
     * exception is logged, and fields assigned before it keep their new values.
     */
    public void applyOrientation(int orientation) {
        if (itemInfoView != null) {
            try {
                switch (orientation) {
                    // default sits just before case 0, so unknown values share the portrait
                    // branch.
                    default:
                    case 0: {
                        this.brandNameView = itemInfoView.findViewById(R.id.product_brand_name);
                        this.itemNameView = itemInfoView.findViewById(R.id.product_item_name);
                        this.productNameView = itemInfoView.findViewById(R.id.product_name);
                        this.productNameMeasuredView = itemInfoView.findViewById(R.id.product_name_measured_view);

                        itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.VISIBLE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.GONE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.GONE);
                    }
                    break;
                    case 1: {
                        this.brandNameView = itemInfoView.findViewById(R.id.product_brand_name_landscape_90);
                        this.itemNameView = itemInfoView.findViewById(R.id.product_item_name_landscape_90);
                        this.productNameView = itemInfoView.findViewById(R.id.product_name_landscape_90);
                        this.productNameMeasuredView = itemInfoView.findViewById(R.id.product_name_measured_view_landscape_90);

                        itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.GONE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.GONE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.VISIBLE);
                    }
                    break;
                    case 3: {
                        this.brandNameView = itemInfoView.findViewById(R.id.product_brand_name_landscape_270);
                        this.itemNameView = itemInfoView.findViewById(R.id.product_item_name_landscape_270);
                        this.productNameView = itemInfoView.findViewById(R.id.product_name_landscape_270);
                        this.productNameMeasuredView = itemInfoView.findViewById(R.id.product_name_measured_view_landscape_270);

                        itemInfoView.findViewById(R.id.product_text_info).setVisibility(View.GONE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_270).setVisibility(View.VISIBLE);
                        itemInfoView.findViewById(R.id.product_text_info_landscape_90).setVisibility(View.GONE);
                    }
                    break;
                }
            } catch (Throwable t) {
                Log.warnThrowable(TAG, "", t);
            }
        }
    }

    /**
     * The text info is made visible before the panel itself.
     */
    public void showItemInfo() {
        if (itemInfoView != null) {
            showTextInfo();
            itemInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel is hidden with INVISIBLE, so it keeps its space. The image container is hidden
     * with GONE; bindProduct shows it again once an image loads.
     */
    public void hideItemInfo() {
        if (itemInfoView != null) {
            itemInfoView.setVisibility(View.INVISIBLE);
        }
        if (productImageContainer != null) {
            productImageContainer.setVisibility(View.GONE);
        }
    }

    public final void showTextInfo() {
        if (textInfoView != null) {
            textInfoView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTextInfo() {
        if (textInfoView != null) {
            textInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a deep link such as prefix +
     * "lipstick?SkuGuid=g1&SkuItemGuid=i1&SourceType=appindexing&SourceId=g1", with the SKU guid
     * also used as the source id. The new request replaces pendingImageRequest; loadProduct ends
     * the previous one first through cancelPendingRequest.
     */
    public final void requestAppIndexing(String name, String featureType, String skuGuid, String skuItemGuid) {
        if (imageRequestQueue != null) {
            pendingImageRequest = imageRequestQueue.createRequest(
                    Uri.parse(appIndexingUriPrefix + featureType + "?SkuGuid=" + skuGuid + "&SkuItemGuid=" + skuItemGuid + "&SourceType=appindexing&SourceId=" + skuGuid),
                    name,
                    "");
            imageRequestQueue.start(pendingImageRequest);
        }
    }

    public void loadProduct(String skuGuid,
                            String skuItemGuid,
                            boolean showImage,
                            boolean clipImage,
                            NetworkTaskHelper.NetworkTaskContext taskContext,
                            NestedPriceResponse.NestedPriceMap nestedPriceMap) {
        // The earlier unit's app-indexing request is cancelled before the new product loads. The
        // fetch runs on YmkDatabase.queryScheduler.
        cancelPendingRequest();
        // Results are bound on the main thread because bindProduct touches views. Only success is
        // handled, through SingleObservers.forSuccess.
        io.reactivex.Single.fromCallable(() -> fetchProductInfo(skuItemGuid, taskContext))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(SingleObservers.forSuccess(productInfo -> bindLoadedProduct(skuGuid, skuItemGuid, showImage, clipImage, nestedPriceMap, productInfo)));
    }

    /**
     * Loads without an image, without clipping, with a new network task context and no nested
     * price map, so prices change only during a meeting.
     */
    public void loadProductDefault(String skuGuid, String skuItemGuid) {
        loadProduct(skuGuid, skuItemGuid, false, false, NetworkTaskHelper.newContext(), null);
    }

    /**
     * Fills the prices from the meeting's look price for the entry; no currency info, or an empty
     * price, hides both prices. The item name text is set, but its visibility is not changed here,
     * unlike the brand name.
     */
    public void bindVideoConsultationProduct(@NonNull ProductResponse2.ProductEntry entry, View.OnClickListener onClickListener) {

        VideoConsultationUtility.CurrencyInfo currencyInfo = VideoConsultationUtility.getCurrentInstance().getLookPrice(entry);

        if (sellingPriceView != null && originalPriceView != null) {
            if (currencyInfo != null && !TextUtils.isEmpty(currencyInfo.price)) {
                originalPriceView.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.originalPrice);
                originalPriceView.setVisibility(TextUtils.isEmpty(currencyInfo.originalPrice) ? View.INVISIBLE : View.VISIBLE);

                sellingPriceView.setText(currencyInfo.currencyCode + currencyInfo.currencySymbol + currencyInfo.price);
                sellingPriceView.setVisibility(View.VISIBLE);
                if (!StringUtils2.isNullOrEmpty(entry.getPayload().getInfoUrl())) {
                    sellingPriceView.setOnClickListener(onClickListener);
                    sellingPriceView.setCompoundDrawablesWithIntrinsicBounds(
                            null,
                            null,
                            PfCommons.getAppContext().getResources().getDrawable(R.drawable.btn_1on1_skincam_info_i),
                            null
                    );
                }
            } else {
                originalPriceView.setVisibility(View.INVISIBLE);
                sellingPriceView.setVisibility(View.INVISIBLE);
            }
        }

        if (!TextUtils.isEmpty(entry.getPayload().getBrandName())) {
            brandNameView.setText(entry.getPayload().getBrandName());
            brandNameView.setVisibility(View.VISIBLE);
        } else {
            brandNameView.setVisibility(View.GONE);
        }
        itemNameView.setText(entry.getPayload().getItemName());
    }

    /**
     * Runs on the query scheduler. A thrown exception goes to the Single's error path instead of
     * to the binding step.
     */
    private SkuItemLoader.SkuItemDetails fetchProductInfo(String skuItemGuid, NetworkTaskHelper.NetworkTaskContext taskContext) throws Exception {
        return SkuItemLoader.getSkuItemForChannel(beautyMode, skuItemGuid, taskContext);
    }

    /**
     * Reorders the arguments for bindProduct, which takes the details third and the price map
     * last.
     */
    private void bindLoadedProduct(
            String skuGuid,
            String skuItemGuid,
            boolean showImage,
            boolean clipImage,
            NestedPriceResponse.NestedPriceMap nestedPriceMap,
            SkuItemLoader.SkuItemDetails productInfo
    ) throws Exception {
        bindProduct(skuGuid, skuItemGuid, productInfo, showImage, clipImage, nestedPriceMap);
    }

    /**
     * Does the same as cancelAllRequests; the queue reference is kept.
     */
    public void releaseResources() {
        cancelAllRequests();
    }

    // The editing panel drives the unit with its own lifecycle.

    /** The panel is destroyed: every image request ends. */
    public void destroy() {
        releaseResources();
    }

    /** The panel resumes: image requests go through again. */
    public void resume() {
        // A queue that destroy only disconnected is not null, so it is not rebuilt here. Only
        // dispose clears the reference.
        if (imageRequestQueue == null) {
            initImageRequestQueue();
        }
    }

    /** The panel pauses: the request in flight is dropped. */
    public void pause() {
        cancelPendingRequest();
    }

    /** The panel's subscriptions end: the queue is let go, to be made again on resume. */
    public void dispose() {
        cancelAllRequests();
        // Clearing the reference makes isInitialized return false and lets resume create a new
        // queue.
        imageRequestQueue = null;
    }

    public boolean isInitialized() {
        return imageRequestQueue != null;
    }

    /**
     * Does the same as isItemInfoVisible; textInfoView is not checked.
     */
    public boolean isShowing() {
        return isItemInfoVisible();
    }

    /** Shows the item info again (after the panel was re-laid out). */
    public void refresh() {
        showItemInfo();
    }

    /**
     * Fills the rect with the current item name view's visible area in global coordinates, using
     * the view chosen by applyOrientation.
     */
    public void getVisibleBounds(Rect productTextBounds) {
        this.itemNameView.getGlobalVisibleRect(productTextBounds);
    }

    public boolean isTextInfoVisible() {
        return this.textInfoView != null && this.textInfoView.getVisibility() == View.VISIBLE;
    }

    public boolean isItemInfoVisible() {
        return this.itemInfoView != null && this.itemInfoView.getVisibility() == View.VISIBLE;
    }

    /**
     * Empties the four current text fields only; prices and logos keep their content, and no
     * visibility is changed.
     */
    public void clearTexts() {
        this.brandNameView.setText("");
        this.itemNameView.setText("");
        this.productNameView.setText("");
        this.productNameMeasuredView.setText("");
    }
}
