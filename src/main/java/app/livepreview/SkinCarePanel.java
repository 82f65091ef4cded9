/*
 * Shows skin-care products grouped by brand during a video consultation and runs a skin-diagnosis
 * flow through a small set of state objects. The full catalog from VideoConsultationUtility is
 * copied into productsByBrand with an extra all-brands entry. BrandAdapter and ProductAdapter
 * render that map, and the picked product is kept in LiveSettings as the effect brand name and
 * effect id. Incoming diagnosis messages reach the current ConsultationPanel.State through
 * onSkinDiagMessage, and each state's constructor updates skinCareView directly. When scores
 * arrive, buildScoreProducts filters the catalog into productsByScore, and showScoreProducts later
 * swaps that filtered map in. Image download and decoding run on the IO scheduler, and the view
 * updates are observed back on the main thread.
 */
package app.livepreview;

import app.beauty.settings.LiveBaseFragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.appinfo.PfCommons;
import app.content.ToastUtils;
import app.skincare.ProductList;
import app.util.HangupListeners;
import app.util.RandomSource;
import app.util.ResourceUtils;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneDuringTheCallEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationUIControl;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.DownloadUnits;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.SkinCare;
import com.pf.ymk.model.BeautyMode;

import consultation.ConsultationMessage;
import consultation.SkinAnalysisMessage;

import io.reactivex.functions.Consumer;

import android.util.Pair;

import network.NetworkTaskProvider;

import rx.ErrorConsumers;

import schedulers.IoScheduler;

import w.BarrierView;
import w.dialogs.AlertDialog;

import io.reactivex.Completable;
import io.reactivex.Single;

import schedulers.SchedulerProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Implements three listener interfaces for the camera and skin-care callbacks. Several of these
 * callbacks (onTryCancel, onSkinCareChecked, onSkinAnalysisReport, onFlingDirection) have empty
 * bodies here.
 */
public class SkinCarePanel extends LiveBaseFragment
        implements StateListener, VideoConsultationCameraCtrl.TryEffectListener, app.makeup.background.SkinCareListener {
    static final String TAG = "SkinCarePanel";
    /**
     * Localized label for the synthetic entry that holds every product. It is both a key in
     * productsByBrand and an item in the brand menu, so a real brand whose name equals this label
     * would share the same map key.
     */
    private final String allBrand =
            PfCommons.getAppContext().getString(R.string.skin_diag_all_brand);
    /**
     * Both adapters live as long as the fragment and are reattached to the recyclers in bindViews,
     * so their lists and selection survive a view rebind.
     */
    private final BrandAdapter brandAdapter = new BrandAdapter();
    private final ProductAdapter productAdapter = new ProductAdapter();

    private RecyclerView productRecycler;
    private RecyclerView vendorMenu;
    private View brandArea;
    private View divider;
    private ImageView brandImage;
    private TextView brandText;
    private View moreButton;
    /**
     * Holds the full catalog plus the allBrand entry after initBrandData, or one score-filtered
     * map after showScoreProducts. Brand clicks and buildScoreProducts read whichever map it holds
     * at that moment.
     */
    private Map<String /* BrandName */, List<ProductList.ProductWrapper>> productsByBrand;
    private BarrierView vendorBarrier;

    /**
     * Kept as a field so that each call to layoutWatcher.bindItem receives the same listener
     * instance.
     */
    private final View.OnClickListener priceClickListener = (priceView) -> onClickPrice(priceView);
    /**
     * Passed to skinCareView.showSkinDiagResult, so tapping a score on the diagnosis view calls
     * onScoreClick with that score type.
     */
    private final VideoConsultationCameraCtrl.SkinScoreFilter scoreClickListener = SkinCarePanel.this::onScoreClick;
    private View indicatorView;
    private ObjectAnimator indicatorAnimator;
    /**
     * Set in startIndicatorAnimation, and nothing in this class clears it, so the indicator
     * animation starts at most once per panel instance.
     */
    private boolean animationStarted;
    /**
     * Created by RetakeState to back up an earlier result while a new photo is taken.
     * hasLockedResult reports whether that backup is still active.
     */
    private ExistingResultState resultState;
    /**
     * Entry point of the diagnosis flow. It runs three checks in order: category permission,
     * applied makeup, then an existing result. Each blocking case shows a dialog and returns, so
     * the flow starts only from a dialog's positive button or when no check blocks.
     */
    private final View.OnClickListener skinDiagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the "skin_diag" category is not allowed, an informational dialog is the only
            // outcome.
            if (!VideoConsultationUtility.getCurrentInstance().isCategoryAllowed("skin_diag")) {
                // The dialog is skipped when the activity is no longer alive, so a late click
                // after teardown does nothing.
                if (HangupListeners.isAlive(getActivity())) {
                    new AlertDialog.StyledBuilder(getActivity())
                            .setNoTitle()
                            .setMessageRes(R.string.the_feature_not_support_in_user_side)
                            .setPositiveButtonRes(R.string.dialog_Ok, null)
                            .show();
                }
                return;
            }

            // If any makeup is applied, ask to remove it before starting.
            if (LiveSettings.getInstance().hasActiveModes() ||
                    LiveSettings.getInstance().hasAnyColorValue() ||
                    !StringUtils2.isEmpty(LiveSettings.getInstance().getLookName()) &&
                            !"default_original_looks".equals(LiveSettings.getInstance().getLookName())
            ) {
                if (HangupListeners.isAlive(getActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.StyledBuilder(getActivity())
                            .setNoTitle();
                    // The wording depends only on hasCustomLook; confirming either message leads
                    // to the same startSkinDiagFlow, which resets LiveSettings.
                    int messageId =
                            LiveSettings.getInstance().hasCustomLook() ?
                                    R.string.skin_diag_remove_makeup :
                                    R.string.dialog_remove_hair;
                    builder.setMessageRes(messageId)
                            .setPositiveButtonRes(
                                    R.string.dialog_Ok,
                                    this::onRemoveConfirmed
                            )
                            .setNegativeButtonRes(R.string.confirm_reset_look_cancel, null)
                            .show();
                }
                return;
            }

            // A result exists when the meeting info carries a payload; the user must confirm a
            // retake before the earlier result is backed up and replaced.
            if (hasExistingResult()) {
                if (HangupListeners.isAlive(getActivity())) {
                    new AlertDialog.StyledBuilder(getActivity())
                            .setNoTitle()
                            .setMessageRes(R.string.skin_diag_retake)
                            .setPositiveButtonRes(R.string.makeup_cam_share_dlg_retake, this::onRetakeConfirmed)
                            .setNegativeButtonRes(R.string.confirm_reset_look_cancel, null)
                            .show();
                }
            } else {
                startSkinDiagFlow();
            }
        }

        private void onRemoveConfirmed(DialogInterface dialog, int which) {
            startSkinDiagFlow();
        }

        private void onRetakeConfirmed(DialogInterface dialog, int which) {
            startSkinDiagFlow();
        }

        // Starts diagnosis only when the panel buttons are visible or the "non_ar" category is
        // allowed. Otherwise it falls back to enterSkinDiag, which switches to teach mode instead.
        private void startSkinDiagFlow() {
            if (panelButtons.isButtonVisible() || VideoConsultationUtility.getCurrentInstance().isCategoryAllowed("non_ar")) {
                // Clears all applied effects before the enter message is sent. This is why the
                // caller first asks the user to confirm removing makeup.
                LiveSettings.getInstance().reset();
                doServerMessage.send(MessageHelper.createEnterSkinDiagMessage());

                if (panelButtons.isAdvisor()) {
                    // The operation is chosen from hasExistingResult before any state change:
                    // RETAKE when a payload already exists, SKIN_DIAGNOSIS otherwise.
                    new YMKOneToOneDuringTheCallEvent
                            .Builder(hasExistingResult() ?
                            YMKOneToOneDuringTheCallEvent.Operation.RETAKE : YMKOneToOneDuringTheCallEvent.Operation.SKIN_DIAGNOSIS)
                            .setCallerBcId(String.valueOf(panelButtons.getMeetingInfo().getParticipantBcId()))
                            .setBaId(String.valueOf(panelButtons.getMeetingInfo().accountId))
                            .setCallingId(panelButtons.getMeetingInfo().getCallId())
                            .setBrandId(panelButtons.getMeetingInfo().getDefaultBrandId())
                            .setApplier(true).send();
                }

                // RetakeState backs up the existing result in its constructor so that cancelling
                // can restore it. WaitingPhotoState starts from a clean view.
                if (hasExistingResult()) {
                    setCurrentState(new RetakeState());
                } else {
                    setCurrentState(new WaitingPhotoState());
                }
            } else {
                enterSkinDiag();
            }
        }
    };
    /**
     * Written by loadSkinImages on the IO thread under the panel lock, and read on the main thread
     * by SkinCareCallback and DownloadResultState. volatile makes the latest references visible
     * across those threads.
     */
    private volatile Bitmap originalBitmap;
    private volatile Bitmap thumbnail;
    /**
     * Keyed by SkinScore enum constants, so identity comparison matches equals. Filled by
     * buildScoreProducts and read by showScoreProducts.
     */
    private final Map<VideoConsultationCameraCtrl.SkinScore, Map<String /* BrandName */, List<ProductList.ProductWrapper>>> productsByScore = new IdentityHashMap<>();
    private List<ProductList.ProductWrapper> allProducts;
    /**
     * Current diagnosis state, replaced only through setCurrentState under the panel lock.
     */
    private ConsultationPanel.State state;
    private VideoConsultationCameraCtrl.SkinDiagView skinCareView;

    @NonNull
    private static List<ProductList.ProductWrapper> flattenProducts(Map<String, List<ProductList.ProductWrapper>> productsByBrand) {
        List<ProductList.ProductWrapper> allProducts = new ArrayList<>();
        for (Map.Entry<String, List<ProductList.ProductWrapper>> brandEntry : productsByBrand.entrySet()) {
            allProducts.addAll(brandEntry.getValue());
        }
        return allProducts;
    }

    @NonNull
    private static Map<String, List<ProductList.ProductWrapper>> filterByScore(Map<String, List<ProductList.ProductWrapper>> srcProducts, VideoConsultationCameraCtrl.SkinScore type, int score) {
        Map<String /* BrandName */, List<ProductList.ProductWrapper>> ret = new HashMap<>();
        for (final Map.Entry<String, List<ProductList.ProductWrapper>> brandEntry : srcProducts.entrySet()) {
            String brand = brandEntry.getKey();
            List<ProductList.ProductWrapper> itemsForType = new ArrayList<>();
            for (ProductList.ProductWrapper e : brandEntry.getValue()) {
                ProductList.ScoreRange scoreRange = null;
                if (e != null && e.getPayload().getScoreRanges() != null) {
                    switch (type) {
                        case DARK_CIRCLE:
                            scoreRange = e.getPayload().getScoreRanges().getDarkCircle();
                            break;
                        case WRINKLE:
                            scoreRange = e.getPayload().getScoreRanges().getWrinkle();
                            break;
                        case SPOT:
                            scoreRange = e.getPayload().getScoreRanges().getSpot();
                            break;
                        case TEXTURE:
                            scoreRange = e.getPayload().getScoreRanges().getTexture();
                            break;
                        default:
                            break;
                    }
                    // A product with no range for this type is never recommended for it.
                    if (scoreRange == null) continue;
                    if (score >= scoreRange.getMinScore() && score <= scoreRange.getMaxScore()) {
                        itemsForType.add(e);
                    }
                }
            }
            // Brands with no matching product are left out, so the result can be an empty map.
            // buildScoreProducts replaces an empty map with a placeholder.
            if (!itemsForType.isEmpty()) {
                ret.put(brand, itemsForType);
            }
        }

        return ret;
    }

    /**
     * Any touch tears down the barrier around the vendor menu. A touch inside returns false. A
     * touch outside also hides the menu through onPrepareLayout and returns true.
     */
    private boolean onBarrierTouch(View view, MotionEvent motionEvent, boolean isInside) {
        vendorBarrier.resetBarriers();
        vendorBarrier.setVisibility(View.GONE);
        Log.debug(TAG, "isInside: " + isInside);
        if (isInside) {
            return false;
        } else {
            onPrepareLayout();
            return true;
        }
    }

    /**
     * Shows the menu and registers it as the barrier's inside area, so the next touch anywhere is
     * routed to onBarrierTouch.
     */
    private void showVendorMenu(View ignore) {
        setVendorVisibility(View.VISIBLE);
        vendorBarrier.setVisibility(View.VISIBLE);
        vendorBarrier.addBarrierView(vendorMenu);
        vendorBarrier.setOnBarrierTouchListener(SkinCarePanel.this::onBarrierTouch);
    }

    /**
     * Finds the selected product by a linear scan for productAdapter.selectedId. With no match, or
     * without a base UI, nothing is shown. The score ranges are logged only for diagnostics.
     */
    private void onClickPrice(View priceView) {
        Log.debug(TAG, "onClickPrice");

        ProductList.ProductWrapper productWrapper = null;
        // clearSelection sets selectedId to "" rather than null, so this equals call has a
        // receiver after a cleared selection.
        for (ProductList.ProductWrapper productInfo : productAdapter.products) {
            if (productAdapter.selectedId.equals(productInfo.getProductId())) {
                productWrapper = productInfo;
                break;
            }
        }
        if (doServerMessage.getBaseUi() != null && productWrapper != null) {
            doServerMessage.getBaseUi().showSkinCareProductInfo(productWrapper);
            Log.debug(TAG, "DARK_CIRCLE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getDarkCircle() != null) ? (productWrapper.getPayload().getScoreRanges().getDarkCircle().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getDarkCircle().getMaxScore()) : "none"));
            Log.debug(TAG, "WRINKLE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getWrinkle() != null) ? (productWrapper.getPayload().getScoreRanges().getWrinkle().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getWrinkle().getMaxScore()) : "none"));
            Log.debug(TAG, "SPOT: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getSpot() != null) ? (productWrapper.getPayload().getScoreRanges().getSpot().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getSpot().getMaxScore()) : "none"));
            Log.debug(TAG, "TEXTURE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getTexture() != null) ? (productWrapper.getPayload().getScoreRanges().getTexture().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getTexture().getMaxScore()) : "none"));
        }
    }


    /**
     * Once the result is on screen, a score tap reloads the images in the background, shows that
     * score's overlay, tells the remote side, and lists matching products, returning true. A
     * pending outgoing message blocks this with a toast, also returning true. Before the result is
     * shown, only the product list switches and false is returned.
     */
    private boolean onScoreClick(final VideoConsultationCameraCtrl.SkinScore type, View ignore) {
        Log.debug(TAG, "click " + type.resultType);

        if (skinCareView.isResultShown()) {
            if (doServerMessage.hasPendingMessage()) {
                ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet);
                return true;
            }
            // Decoding runs on the IO scheduler and the view updates on the main thread. The
            // subscription is registered through addDisposable, and failures only reach the error
            // logger.
            addDisposable(createSkinImagesSingle()
                    .subscribeOn(IoScheduler.scheduler())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(new Consumer<Pair<Bitmap, Bitmap>>() {
                        @Override
                        public void accept(Pair<Bitmap, Bitmap> result) {
                            skinCareView.showResult(type, result.first, false);
                            doServerMessage.send(MessageHelper.createShowSkinDiagResultMessage(type.resultType));
                            showScoreProducts(type);
                        }
                    }, ErrorConsumers.errorLogger)
            );

        } else {
            showScoreProducts(type);
            return false;
        }
        return true;
    }

    private Single<Pair<Bitmap, Bitmap>> createSkinImagesSingle() {
        // Defers loadSkinImages until subscription, so the file is read on whichever scheduler
        // subscribeOn picks.
        return Single.fromCallable(this::loadSkinImages);
    }

    /**
     * Decodes the original photo for this call and a quarter-size thumbnail, caching both in
     * fields. For example, a 1200x1600 image gives a 300x400 thumbnail through integer division.
     */
    private Pair<Bitmap, Bitmap> loadSkinImages() throws Exception {
        synchronized (this) {
            // The file is decoded again while a retake backup is active, so a newly received photo
            // replaces the cached one. Otherwise the cached bitmaps are reused. The lock keeps two
            // concurrent loads from decoding at the same time.
            if (originalBitmap == null || hasLockedResult()) {
                originalBitmap =
                        BitmapFactory.decodeFile(
                                VideoConsultationCameraCtrl.SkinScore.getOriginalImageFile(panelButtons.getMeetingInfo().callId).getAbsolutePath()
                        );
                thumbnail = ThumbnailUtils.extractThumbnail(originalBitmap, originalBitmap.getWidth() / 4, originalBitmap.getHeight() / 4);
            }
            // Throwing here turns a missing image into an error of the Single, which the
            // subscribers pass to ErrorConsumers.errorLogger.
            if (originalBitmap == null || thumbnail == null) {
                throw new RuntimeException("prepareOriginalSkinImage failed");
            }
            return Pair.create(originalBitmap, thumbnail);
        }
    }

    /**
     * With no saved effect, the selection and the item info are cleared. With a saved effect, the
     * brand data is rebuilt, so the saved brand and product are selected again.
     */
    @Override
    public void onCancelled() {
        if (TextUtils.isEmpty(LiveSettings.getInstance().getEffectName())) {
            productAdapter.clearSelection();
            layoutWatcher.hideItemInfo();
        } else {
            initBrandData();
        }
    }

    /**
     * Produces a Completable that finishes when the result files for the current call are present
     * locally.
     */
    private Completable downloadSkinDiagResult(String url) {
        try {
            Log.debug(TAG, "downloadSkinDiagResultIfNeeded: " + url);

            // An empty url means no new download. Success then depends on a result already being
            // stored for this call id, otherwise the Completable fails with FileNotFoundException.
            if (TextUtils.isEmpty(url)) {
                return VideoConsultationCameraCtrl.SkinScore.hasDownloadedResult(panelButtons.getMeetingInfo().callId) ?
                        Completable.complete() :
                        Completable.error(new FileNotFoundException());
            }
            URI uri = URI.create(url);
            // Downloads into the file chosen by DownloadFolderHelper, using the call's result
            // folder as the temp directory. ignoreElement keeps only completion or failure.
            return new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(DownloadFolderHelper.createDownloadFile(uri))
                    .setTempDir(VideoConsultationCameraCtrl.SkinScore.getResultFolder(panelButtons.getMeetingInfo().callId))
                    .build(NetworkTaskProvider.getTaskManager())
                    .observeDefault()
                    .ignoreElement();
        } catch (IOException e) {
            // An IOException from preparing the download file is returned as a failed Completable
            // rather than thrown, so callers handle it in the Rx error path.
            return Completable.error(e);
        }
    }

    /**
     * Fallback when diagnosis cannot start directly. It sends a teach-mode ENTER message carrying
     * this page name and an empty extra, then tells the user through a dialog.
     */
    private void enterSkinDiag() {
        doServerMessage.send(MessageHelper.createTeachModeMessage(MessageHelper.Action.ENTER, getPageName(), ""));
        if (HangupListeners.isAlive(getActivity())) {
            new AlertDialog.StyledBuilder(getActivity())
                    .setNoTitle()
                    .setMessageRes(R.string.auto_enable_teach_mode)
                    .setPositiveButtonRes(R.string.dialog_Ok, null)
                    .show();
        }
    }

    /**
     * Does nothing until startIndicatorAnimation has created the animator. Removing the listeners
     * after cancel leaves no callbacks attached to the finished animator.
     */
    private void hideIndicator() {
        if (indicatorAnimator == null) {
            return;
        }
        indicatorView.setVisibility(View.GONE);
        indicatorAnimator.cancel();
        indicatorAnimator.removeAllListeners();
    }

    /**
     * The order matters. bindViews must run first because initBrandData writes to brandText and
     * the other views. updateBrandArea reads the adapter count that initBrandData sets.
     * refreshState may call buildScoreProducts, which filters the productsByBrand just built.
     */
    private void refreshPanel() {
        bindViews();
        initBrandData();
        updateBrandArea();
        refreshState();
        if (doServerMessage.getBaseUi() instanceof VideoConsultationUIControl) {
            ((VideoConsultationUIControl) doServerMessage.getBaseUi()).showSwitchedPreview();
        }
    }

    private void updateBrandArea() {
        // The brand list always contains allBrand, so a count of 2 means one real brand plus the
        // all entry. For example, [all, BrandA] hides the more button, and a third brand enables
        // the vendor menu.
        if (brandAdapter.getItemCount() > 2) {
            moreButton.setVisibility(View.VISIBLE);
            brandArea.setOnClickListener(SkinCarePanel.this::showVendorMenu);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
            brandArea.setOnClickListener(null);
        }
    }


    /**
     * Returns early when the fragment has no view yet. Otherwise it caches the child views,
     * attaches the long-lived adapters, and fetches the diagnosis view from doServerMessage.
     */
    private void bindViews() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        productRecycler = (RecyclerView) rootView.findViewById(R.id.skincareProductRecyclerView);
        vendorMenu = (RecyclerView) rootView.findViewById(R.id.vendorMenu);
        brandArea = rootView.findViewById(R.id.brandViewArea);
        brandImage = (ImageView) rootView.findViewById(R.id.brandView);
        brandText = (TextView) rootView.findViewById(R.id.brandText);
        divider = rootView.findViewById(R.id.divider);
        moreButton = rootView.findViewById(R.id.imgMore);

        vendorBarrier = (BarrierView) rootView.findViewById(R.id.barrierViewForVendorMenu);
        productRecycler.setAdapter(productAdapter);
        vendorMenu.setAdapter(brandAdapter);
        indicatorView = rootView.findViewById(R.id.indicator_skin_diag);
        skinCareView = doServerMessage.getSkinDiagView();
    }

    /**
     * Rebuilds the brand menu and product list from the full catalog. Without meeting info it
     * returns before touching any view or data.
     */
    private void initBrandData() {
        Log.debug(TAG, "initData");
        if (!hasMeetingInfo) {
            return;
        }
        // Works on a copy, so adding the allBrand entry below leaves the map returned by
        // getSkinCareByBrand unchanged.
        productsByBrand = new HashMap(VideoConsultationUtility.getCurrentInstance().getSkinCareByBrand());
        allProducts = flattenProducts(productsByBrand);
        productsByBrand.put(allBrand, allProducts);
        // Removing and reinserting allBrand puts it at index 0, whatever order the HashMap keys
        // come out in.
        List<String> brandNameList = new ArrayList<String>(productsByBrand.keySet());
        brandNameList.remove(allBrand);
        // Add all item at first place.
        brandNameList.add(0, allBrand);
        Log.debug(TAG, "brandIdList: " + brandNameList);
        // Select the saved brand if there is one, otherwise a random brand.
        String selectedBrandName = LiveSettings.getInstance().getEffectName();
        if (TextUtils.isEmpty(selectedBrandName)) {
            // nextInt(size) returns 0 to size-1. The list always holds at least allBrand, so the
            // bound is never zero.
            final int ranIndex = RandomSource.get().nextInt(brandNameList.size());
            selectedBrandName = brandNameList.get(ranIndex);
        }
        brandText.setText(selectedBrandName);
        brandText.setVisibility(View.VISIBLE);
        brandImage.setImageDrawable(null);
        // A single entry means only allBrand, that is, no real brand. The brand area is then
        // hidden and the adapter keeps whatever list it had before.
        if (brandNameList.size() > 1) {
            brandArea.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            brandAdapter.updateBrands(brandNameList);
            brandAdapter.selectBrand(selectedBrandName);
        } else {
            brandArea.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        productAdapter.updateData(productsByBrand.get(selectedBrandName));
    }

    /**
     * Switches the panel to the products recommended for one score type. Precondition:
     * buildScoreProducts must have filled productsByScore, otherwise requireNonNull throws
     * NullPointerException. Afterwards productsByBrand is the filtered map, so brand clicks pick
     * from filtered products.
     */
    private void showScoreProducts(VideoConsultationCameraCtrl.SkinScore type) {
        this.productsByBrand = Objects.requireNonNull(productsByScore.get(type));
        List<String> brandNameList = new ArrayList<String>(productsByBrand.keySet());
        brandNameList.remove(allBrand);
        // Add all item at last place.
        brandNameList.add(allBrand);
        Log.debug(TAG, "brandNameList: " + brandNameList);
        // If the brand of the saved SKU item exists in the list, select that brand.
        // Otherwise select a random brand.
        String selectedBrandName = LiveSettings.getInstance().getEffectName();
        // The saved brand is kept only if it survived the filter. Otherwise a random brand from
        // the filtered list is chosen.
        if (TextUtils.isEmpty(selectedBrandName) || productsByBrand.get(selectedBrandName) == null) {
            final int ranIndex = RandomSource.get().nextInt(brandNameList.size());
            selectedBrandName = brandNameList.get(ranIndex);
        }
        brandText.setText(selectedBrandName);
        brandText.setVisibility(View.VISIBLE);
        brandImage.setImageDrawable(null);
        if (brandNameList.size() > 1) {
            brandArea.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            brandArea.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
        brandAdapter.updateBrands(brandNameList);
        brandAdapter.selectBrand(selectedBrandName);
        productAdapter.updateData(productsByBrand.get(selectedBrandName));
    }

    /**
     * The payload is set by the "photo_uploading" message and by DownloadResultState(score), so
     * after the first diagnosis it stays non-null for this meeting.
     */
    private boolean hasExistingResult() {
        return panelButtons.getMeetingInfo().getPayload() != null;
    }

    /**
     * With a stored payload, the score maps are rebuilt and the stored result is shown without
     * downloading again. Otherwise the panel goes back to its initial state.
     */
    private void refreshState() {
        if (hasExistingResult()) {
            buildScoreProducts(panelButtons.getMeetingInfo().getPayload());
            setCurrentState(new DownloadResultState(panelButtons.getMeetingInfo().getPayload()));
        } else {
            setCurrentState(new InitState());
        }
    }

    /**
     * With the effect names cleared, initBrandData finds no saved brand and falls back to a random
     * one.
     */
    @Override
    public void onCompleted() {
        // Clear the selected effect.
        LiveSettings.getInstance().setEffectNames("", "");
        initBrandData();
    }

    /**
     * LEAVE_SKIN_DIAG is handled here for every state: the panel returns to the stored result when
     * a backup or payload exists, otherwise to InitState. Any other action goes to the current
     * state's onMessage, which returns the next state or itself. Both paths reply with Error.NONE.
     */
    public void onSkinDiagMessage(ConsultationMessage message) {
        final MessageHelper.Action action = MessageHelper.Action.fromValue(message.action);
        if (action == MessageHelper.Action.LEAVE_SKIN_DIAG) {
            setCurrentState(hasLockedResult() || hasExistingResult() ? new DownloadResultState(panelButtons.getMeetingInfo().getPayload()) : new InitState());
            doServerMessage.sendError(MessageHelper.Error.NONE);
            return;
        }
        setCurrentState(state.onMessage(message));
        doServerMessage.sendError(MessageHelper.Error.NONE);
    }

    /**
     * True only while RetakeState's backup of the earlier result is still active.
     */
    private boolean hasLockedResult() {
        return resultState != null && resultState.backupActive;
    }

    /**
     * Precomputes the recommended products for each score type from the current productsByBrand.
     * Because that map includes the allBrand entry, each filtered map also gets an allBrand list
     * of all matches. For example, a dark_circles score of 30 and one BrandA product with a range
     * of 20 to 40 gives {BrandA: [p], allBrand: [p]}.
     */
    private void buildScoreProducts(SkinAnalysisMessage.SkinScore score) {
        this.productsByScore.clear();

        // A shared placeholder for types with no match, so showScoreProducts always finds the
        // allBrand key. Collections.emptyList is immutable, so this placeholder list cannot be
        // added to.
        final Map<String /* BrandName */, List<ProductList.ProductWrapper>> emptyProducts = new HashMap();
        emptyProducts.put(allBrand, Collections.emptyList());

        final Map<String /* BrandName */, List<ProductList.ProductWrapper>> darkCircleProducts =
                filterByScore(
                        this.productsByBrand,
                        VideoConsultationCameraCtrl.SkinScore.DARK_CIRCLE,
                        score.dark_circles
                );
        productsByScore.put(VideoConsultationCameraCtrl.SkinScore.DARK_CIRCLE, darkCircleProducts.isEmpty() ? emptyProducts : darkCircleProducts);

        final Map<String /* BrandName */, List<ProductList.ProductWrapper>> wrinkleProducts =
                filterByScore(
                        this.productsByBrand,
                        VideoConsultationCameraCtrl.SkinScore.WRINKLE,
                        score.wrinkles
                );
        productsByScore.put(VideoConsultationCameraCtrl.SkinScore.WRINKLE, wrinkleProducts.isEmpty() ? emptyProducts : wrinkleProducts);

        final Map<String /* BrandName */, List<ProductList.ProductWrapper>> spotProducts =
                filterByScore(
                        this.productsByBrand,
                        VideoConsultationCameraCtrl.SkinScore.SPOT,
                        score.spots
                );
        productsByScore.put(VideoConsultationCameraCtrl.SkinScore.SPOT, spotProducts.isEmpty() ? emptyProducts : spotProducts);

        final Map<String /* BrandName */, List<ProductList.ProductWrapper>> textureProducts =
                filterByScore(
                        this.productsByBrand,
                        VideoConsultationCameraCtrl.SkinScore.TEXTURE,
                        score.texture
                );
        productsByScore.put(VideoConsultationCameraCtrl.SkinScore.TEXTURE, textureProducts.isEmpty() ? emptyProducts : textureProducts);

        // ALL maps to the unfiltered map, so choosing the whole result shows every product.
        productsByScore.put(VideoConsultationCameraCtrl.SkinScore.ALL, productsByBrand);
    }

    @Override
    public void onTryCancel() {
    }

    @Override
    public String getPageName() {
        return "skin_care";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching. The view references are bound later, in bindViews from
        // onActivityCreated.
        return inflater.inflate(R.layout.panel_skin_care, container, false);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_CARE;
    }

    @Override
    @Nullable
    public View getContentView() {
        // Returns null, so this panel supplies no separate content view.
        return null;
    }

    @Override
    public void handleNewIntent() {
        super.handleNewIntent();
        Log.debug(TAG, "onNewIntent");
    }

    /**
     * Hides the vendor menu with INVISIBLE, which keeps its layout space, and shows the item info
     * again through setVendorVisibility.
     */
    public void onPrepareLayout() {
        setVendorVisibility(View.INVISIBLE);
    }

    /**
     * Tells the base UI about the pick (when one exists) with the PRODUCT_SHOW operation and the
     * "ba" label, then sends the try-skin-care CONTROL message. It always returns true.
     */
    private boolean sendProductSelection(String productId) {
        ConsultationMessage message = MessageHelper.createTrySkinCareMessage(MessageHelper.Action.CONTROL, productId);
        if (doServerMessage.getBaseUi() != null) {
            doServerMessage.getBaseUi().sendProductPicked(
                    productId,
                    true,
                    YMK1to1RecommendProductEvent.Operation.PRODUCT_SHOW,
                    "ba"
            );
        }

        doServerMessage.send(message);
        return true;
    }

    /**
     * The vendor menu and the item info are mutually exclusive. VISIBLE hides the item info, and
     * any other value shows it. The null check covers calls made before bindViews has run.
     */
    private void setVendorVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            layoutWatcher.hideItemInfo();
        } else {
            layoutWatcher.showItemInfo();
        }

        if (vendorMenu != null) {
            vendorMenu.setVisibility(visibility);
        }
    }

    /**
     * The user's photo in the diagnosis view, with the buttons that go on with it (first action)
     * or cancel.
     */
    private void showUserPhoto(Bitmap photo, SkinCareCallback callback) {
        // The cancel lambda calls callback.onCancelled and the other button calls
        // callback.onFirstAction. The callback holds the panel only weakly.
        skinCareView.showScoreResult(VideoConsultationCameraCtrl.SkinScore.ALL, photo, true);
        skinCareView.setActionButtons(true, v -> callback.onCancelled(), v -> callback.onFirstAction());
    }

    /**
     * Ignores null and the current instance, and only swaps the reference. State constructors do
     * their view work themselves, so a new state is already on screen before this call stores it.
     */
    private void setCurrentState(ConsultationPanel.State state) {
        synchronized (this) {
            if (state != null && state != this.state) {
                this.state = state;
            }
        }
    }

    /**
     * Moves the indicator down by t2dp and back. A repeat count of 6 with REVERSE gives 7 runs of
     * 500 ms, 3.5 s in total, and the odd run count leaves it at the offset position.
     */
    private void startIndicatorAnimation() {
        if (animationStarted) {
            return;
        }
        animationStarted = true;
        indicatorView.setVisibility(View.VISIBLE);
        float position = indicatorView.getTranslationY();
        float offset = ResourceUtils.getDimensionPixelSize(R.dimen.t2dp);
        indicatorAnimator = ObjectAnimator.ofFloat(indicatorView, View.TRANSLATION_Y, position, position + offset);
        indicatorAnimator.setRepeatCount(6);
        indicatorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        indicatorAnimator.setDuration(500);
        indicatorAnimator.start();
    }

    /**
     * Both entering and leaving rebuild the state from the stored payload. isEnter is only logged.
     */
    public void onEnter(boolean isEnter) {
        Log.debug(TAG, "enter:" + isEnter);
        refreshState();
    }

    @Override
    public VideoConsultationPanelButtonUnit.Type getPanelButtonType() {
        // The result depends only on whether meeting info is present.
        return hasMeetingInfo ? VideoConsultationPanelButtonUnit.Type.NO_BUTTON : VideoConsultationPanelButtonUnit.Type.NONE;
    }

    public boolean isDisabledInLive() {
        return false;
    }

    /**
     * Hides the diagnosis and cancel buttons in every case, but keeps the result area when a
     * payload exists so the earlier scores stay visible.
     */
    private void disableCameraFeatures() {
        if (!hasExistingResult()) {
            skinCareView.setResultVisible(false);
        }
        skinCareView.showDiagButton(false, null);
        skinCareView.showCancelButton(false, null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs after super so that getView() is available to bindViews.
        refreshPanel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls the current state's onExit. For DownloadResultState this also tells the remote
        // side to clear the result with "none".
        state.onExit();
    }

    @Override
    public void onSkinCareChecked(SkinCare.SkinCareCheckResult ret) {

    }

    @Override
    public void onSkinAnalysisReport(SkinCare.SkinAnalysisReport report) {

    }

    @Override
    public void onFlingDirection(FlingGestureListener.Direction flingDirection) {
        // DO NOTHING
    }

    /**
     * Returns an already-cancelled future and leaves the callback unused.
     */
    public ListenableFuture<Void> onBeforeClose(LiveMakeupCtrl.CloseCallback callback) {
        return Futures.immediateCancelledFuture();
    }

    public void onSkinDiagAck(ConsultationMessage message) {
        // PanelState.onAck returns the state itself, and none of the states here override it, so
        // an ack leaves the current state in place.
        setCurrentState(state.onAck(message));
    }

    /**
     * Menu of brand names with one selected index. The value -1 means no row is highlighted.
     */
    class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> brandNames = new ArrayList<>();
        int selectedIndex = -1;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BrandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Log.debug(TAG, "BrandSelectorAdapter#onBindViewHolder, position: " + position);
            final String brandName = brandNames.get(position);
            BrandViewHolder brandViewHolder = (BrandViewHolder) holder;
            brandViewHolder.brandName.setText(brandName);
            // The listener captures the name bound to this position, so a recycled holder always
            // reports its current row.
            brandViewHolder.itemView.setOnClickListener((view) -> onBrandClick(brandViewHolder, brandName, view));
            brandViewHolder.itemView.setActivated(position == selectedIndex);
        }

        /**
         * Updates the header label and the selection, then loads that brand's list from
         * productsByBrand, which may be the score-filtered map, and closes the menu. The item info
         * is hidden only while the panel buttons are not visible.
         */
        private void onBrandClick(BrandViewHolder holder, String brandName, View view) {
            Log.debug(TAG, "BrandSelectorAdapter#itemView onclick, brandName: " + holder.brandName.getText());
            if (!panelButtons.isButtonVisible()) {
                layoutWatcher.hideItemInfo();
            }
            brandText.setText(brandName);
            brandText.setVisibility(View.VISIBLE);
            brandImage.setImageDrawable(null);
            selectBrand(brandName);
            productAdapter.updateData(productsByBrand.get(brandName));
            onPrepareLayout();
        }

        /**
         * Linear search that returns the first exact match, or -1 when the brand is not listed, in
         * which case no row is activated.
         */
        int indexOfBrand(String brand) {
            int index = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (brandNames.get(i).equals(brand)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        void selectBrand(String brand) {
            selectedIndex = indexOfBrand(brand);
            // A full rebind is needed because both the old and the new selected rows change their
            // activated state.
            notifyDataSetChanged();
        }

        void updateBrands(Collection<String> brands) {
            this.brandNames.clear();
            this.brandNames.addAll(brands);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return brandNames.size();
        }

        class BrandViewHolder extends RecyclerView.ViewHolder {
            private final TextView brandName;
            private final View bottomDivider;

            public BrandViewHolder(@NonNull View itemView) {
                super(itemView);
                brandName = itemView.findViewById(R.id.skuItemVendorName);
                bottomDivider = itemView.findViewById(R.id.skuVendorItemBottomDivider);
            }
        }
    }

    class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Id of the product to highlight. It is read from LiveSettings in updateData, set by
         * saveSelectedProduct, and cleared to an empty string by clearSelection.
         */
        String selectedId;
        private final List<ProductList.ProductWrapper> products = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
        }

        void clearSelection() {
            selectedId = "";
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Log.debug(TAG, "SkinCareProductsAdapter#onBindViewHolder");
            final ProductViewHolder productViewHolder = ((ProductViewHolder) holder);
            final ProductList.ProductWrapper productWrapper = products.get(position);
            // The image is loaded straight from the product's image URL, parsed as a Uri.
            productViewHolder.productImage.setImageURI(Uri.parse(productWrapper.getPayload().getImageUrl()));

            Log.debug(TAG, "skinCareProductIdSavedInLiveSetting: " + selectedId);
            Log.debug(TAG, "position: " + position);
            // Objects.equals accepts a null selectedId, so no row is activated before any
            // selection is made.
            if (Objects.equals(productWrapper.getProductId(), selectedId)) {
                Log.debug(TAG, "Activated item");
                // The selected row gets no click listener, so tapping it again does nothing.
                productViewHolder.itemView.setOnClickListener(null);
                productViewHolder.itemView.setActivated(true);

                final ProductList.ProductWrapper product = productWrapper;
                Log.debug(TAG, "productInfoList.get(position): " + product);
                // Every bind of the selected row posts applySelectedProduct again, so each
                // notifyDataSetChanged reapplies the product info while that row is bound.
                panelButtons.setLabel(productWrapper.getProductId());
                // Apply the selection on the UI queue.
                PfCommons.post(() -> applySelectedProduct(product));
            } else {
                Log.debug(TAG, "Non-activated item");
                productViewHolder.itemView.setOnClickListener((view) -> onProductClick(productWrapper, productViewHolder, view));
                productViewHolder.itemView.setActivated(false);
            }
        }

        /**
         * Hides the products panel first. In preview mode the pick is only saved locally.
         * Otherwise it opens the confirmation popup when the panel buttons are visible or "non_ar"
         * is allowed, and falls back to teach mode when neither holds.
         */
        private void onProductClick(ProductList.ProductWrapper productWrapper, ProductViewHolder holder, View view) {
            if (doServerMessage.getBaseUi() != null) {
                doServerMessage.getBaseUi().hideProductsPanel();
            }
            if (!VideoConsultationUtility.getCurrentInstance().isPreviewMode()) {
                if (panelButtons.isButtonVisible() || VideoConsultationUtility.getCurrentInstance().isCategoryAllowed("non_ar")) {
                    showPreselectedInfo(productWrapper, holder);
                } else {
                    enterSkinDiag();
                }
            } else {
                saveSelectedProduct(productWrapper);
            }
        }


        /**
         * Fills and shows the confirmation popup for one product. It returns quietly when there is
         * no activity or the popup view is missing from the layout.
         */
        private void showPreselectedInfo(@NonNull ProductList.ProductWrapper productWrapper, ProductViewHolder holder) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            View preselectedInfoView = activity.findViewById(R.id.preselectedInfoNoDescription);
            if (preselectedInfoView == null) {
                return;
            }
            final View preselectedInfoArea = preselectedInfoView.findViewById(R.id.preselectedInfoArea);
            final TextView price = (TextView) preselectedInfoView.findViewById(R.id.price);
            final TextView productName = (TextView) preselectedInfoView.findViewById(R.id.productName);
            final TextView brandName = (TextView) preselectedInfoView.findViewById(R.id.brandNameTextView);
            final View reservedTextView = preselectedInfoView.findViewById(R.id.reservedClickArea);
            final View btnClose = preselectedInfoView.findViewById(R.id.btnClose);
            final BarrierView barrierViewForPreselectedInfo = (BarrierView) preselectedInfoView.findViewById(R.id.barrierViewForPreselectedInfo);

            // Bind the data.
            if (!TextUtils.isEmpty(productWrapper.getPayload().getPrice())) {
                price.setText(productWrapper.getPayload().getPrice());
                price.setVisibility(View.VISIBLE);
            } else {
                price.setVisibility(View.GONE);
            }
            productName.setText(productWrapper.getPayload().getName());

            Runnable hideInfo = () -> hidePreselectedInfo(barrierViewForPreselectedInfo, preselectedInfoView, holder);
            brandName.setVisibility(View.GONE);
            // The info icon and the click handler are set only when a detail URL exists, and
            // cleared in the other branch because the same price view is reused for every product.
            if (!StringUtils2.isEmpty(productWrapper.getPayload().getProductDetailUrl())) {
                price.setCompoundDrawablesWithIntrinsicBounds(null, null, PfCommons.getAppContext().getResources().getDrawable(R.drawable.btn_1on1_skincam_info_i), null);
                price.setCompoundDrawablePadding(ResourceUtils.getDimensionPixelSize(R.dimen.t6dp));
                price.setOnClickListener((priceClickView) -> onInfoClick(hideInfo, productWrapper, priceClickView));
            } else {
                price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                price.setCompoundDrawablePadding(0);
                price.setOnClickListener(null);
            }
            // Bind click event
            // Click the close button to close the panel.
            btnClose.setOnClickListener((v) -> onPreselectedClick(hideInfo, v));
            // Click the reserved area to close the panel.
            reservedTextView.setOnClickListener((v) -> onReservedClick(hideInfo, v));
            // Touching the item confirms the selection; touching anywhere else closes the panel.
            preselectedInfoArea.setOnClickListener(null);
            // The barrier treats the tapped item's view as inside, so tapping that item again
            // confirms and a touch anywhere else closes the popup.
            barrierViewForPreselectedInfo.addBarrierView(holder.itemView);
            barrierViewForPreselectedInfo.setOnBarrierTouchListener(new BarrierView.OnBarrierTouchListener() {
                @Override
                public boolean onBarrierTouch(View view, MotionEvent motionEvent, boolean isInside) {
                    // A pending outgoing message blocks confirmation with a toast. Applied makeup
                    // first asks for removal, using the same three-part test as the diagnosis
                    // button. Otherwise the pick is confirmed at once. false is returned in every
                    // case.
                    if (isInside) {
                        if (doServerMessage.hasPendingMessage()) {
                            ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet);
                        } else if (LiveSettings.getInstance().hasActiveModes() ||
                                LiveSettings.getInstance().hasAnyColorValue() ||
                                !StringUtils2.isEmpty(LiveSettings.getInstance().getLookName()) &&
                                        !"default_original_looks".equals(LiveSettings.getInstance().getLookName())) {
                            int messageId =
                                    LiveSettings.getInstance().hasCustomLook() ?
                                            R.string.skin_diag_remove_makeup :
                                            R.string.dialog_remove_hair;
                            new AlertDialog.StyledBuilder(getActivity())
                                    .setNoTitle()
                                    .setMessageRes(messageId)
                                    .setPositiveButtonRes(
                                            R.string.dialog_Ok,
                                            this::onDialogConfirm
                                    )
                                    .setNegativeButtonRes(R.string.confirm_reset_look_cancel, null)
                                    .show();
                        } else {
                            confirmSelection();
                        }

                    } else {
                        hideInfo.run();
                    }
                    return false;
                }

                // Clears the live effects, then stores and highlights the product, sends it to the
                // other side, and finally closes the popup.
                private void confirmSelection() {
                    LiveSettings.getInstance().reset();
                    Log.debug(TAG, "Send skincare product, holder.getAdapterPosition() when saveSelectedProductToLiveSetting: " + holder.getAdapterPosition());
                    saveSelectedProduct(productWrapper);
                    boolean sent = sendProductSelection(productWrapper.getProductId());
                    hideInfo.run();
                    Log.debug(TAG, "The try skin care message has been handled: " + sent);
                }

                private void onDialogConfirm(DialogInterface dialog, int which) {
                    confirmSelection();
                }
            });

            // The popup and the item's own button become visible only after every listener above
            // is attached.
            preselectedInfoView.setVisibility(View.VISIBLE);
            if (holder.preselectedButton != null) {
                holder.preselectedButton.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Undoes showPreselectedInfo: drops the barrier registration, then hides the popup and the
         * item's button.
         */
        private static void hidePreselectedInfo(BarrierView barrierView, View preselectedInfoView, ProductViewHolder holder) {
            barrierView.resetBarriers();
            preselectedInfoView.setVisibility(View.GONE);
            if (holder.preselectedButton != null) {
                holder.preselectedButton.setVisibility(View.GONE);
            }
        }


        private void onInfoClick(Runnable hideInfo, ProductList.ProductWrapper productWrapper, View priceClickView) {
            // Closes the popup before opening the product info screen.
            hideInfo.run();
            if (doServerMessage.getBaseUi() != null) {
                doServerMessage.getBaseUi().showSkinCareProductInfo(productWrapper);
                Log.debug(TAG, "DARK_CIRCLE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getDarkCircle() != null) ? (productWrapper.getPayload().getScoreRanges().getDarkCircle().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getDarkCircle().getMaxScore()) : "none"));
                Log.debug(TAG, "WRINKLE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getWrinkle() != null) ? (productWrapper.getPayload().getScoreRanges().getWrinkle().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getWrinkle().getMaxScore()) : "none"));
                Log.debug(TAG, "SPOT: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getSpot() != null) ? (productWrapper.getPayload().getScoreRanges().getSpot().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getSpot().getMaxScore()) : "none"));
                Log.debug(TAG, "TEXTURE: " + ((productWrapper.getPayload().getScoreRanges() != null && productWrapper.getPayload().getScoreRanges().getTexture() != null) ? (productWrapper.getPayload().getScoreRanges().getTexture().getMinScore() + " to " + productWrapper.getPayload().getScoreRanges().getTexture().getMaxScore()) : "none"));
            }
        }

        private static void onPreselectedClick(Runnable hideInfo, View v) {
            hideInfo.run();
        }

        private static void onReservedClick(Runnable hideInfo, View v) {
            hideInfo.run();
        }

        /**
         * Binds the product to the item-info area with the shared price listener, shows it, and
         * passes the info view to the diagnosis view.
         */
        private void applySelectedProduct(ProductList.ProductWrapper product) {
            layoutWatcher.bindItem(product, priceClickListener);
            layoutWatcher.showItemInfo();
            skinCareView.setProductInfoView(findProductInfoView());
        }

        private void saveSelectedProduct(@NonNull ProductList.ProductWrapper product) {
            Log.debug(TAG, "SkinCareProductsAdapter#saveSelectedProductToLiveSetting");
            // Stores the brand name and the product id. These are what initBrandData,
            // showScoreProducts and updateData read back to restore the selection.
            LiveSettings.getInstance().setEffectNames(product.getPayload().getBrandName(), product.getProductId());
            selectedId = product.getProductId();
            // The rebind activates the saved row, and its onBindViewHolder then posts
            // applySelectedProduct.
            notifyDataSetChanged();
        }

        /**
         * Replaces the list and rereads the saved id, so the saved product stays highlighted when
         * the list switches brand or score.
         */
        void updateData(Collection<ProductList.ProductWrapper> collection) {
            Log.debug(TAG, "SkinCareProductsAdapter#updateData");
            this.products.clear();
            this.products.addAll(collection);
            this.selectedId = LiveSettings.getInstance().getEffectId();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {

            private ImageView productImage;
            private View preselectedButton;

            public ProductViewHolder(@NonNull View itemView) {
                super(itemView);
                productImage = (ImageView) itemView.findViewById(R.id.imgProduct);
                preselectedButton = itemView.findViewById(R.id.itemPreselectedButton);
            }
        }
    }

    /**
     * The idle state. It resets the diagnosis view and offers the start button wired to
     * skinDiagClickListener.
     */
    class InitState extends PanelState {
        @MainThread
        public InitState() {
            Log.debug(TAG, "State Init");
            skinCareView.reset();
            skinCareView.showDiagButton(true, skinDiagClickListener);
        }

    }

    private abstract class PanelState implements ConsultationPanel.State {
        @Override
        @CallSuper
        public void onExit() {
            skinCareView.reset();
        }

        @Override
        public ConsultationPanel.State onAck(ConsultationMessage message) {
            return this;
        }

        @Override
        public ConsultationPanel.State onMessage(ConsultationMessage message) {
            return this;
        }
    }

    /**
     * Constructing it makes the diagnosis view back up its current result. The restore and discard
     * hooks do nothing here, and backupActive, recoverBackup and cancelBackup come from the base
     * class.
     */
    static class ExistingResultState extends ConsultationPanel.SkinDiagBackup {

        public ExistingResultState(SkinCarePanel parent) {
            super(parent);
            parent.skinCareView.backupResult();
        }

        @Override
        public void onRestore() {
            // DO NOTHING
        }

        @Override
        public void onDiscard() {
            // DO NOTHING
        }
    }

    /**
     * Button callbacks for the photo view. The panel is held weakly, and each method returns
     * without effect once the panel has been collected.
     */
    static final class SkinCareCallback implements VideoConsultationCameraCtrl.SkinDiagPanelListener {
        final WeakReference<SkinCarePanel> wrappedPanel;

        SkinCareCallback(SkinCarePanel parent) {
            wrappedPanel = new WeakReference<>(parent);
        }

        /**
         * Shows the full result for ALL from the cached originalBitmap, notifies the remote side,
         * and lists every product. It needs loadSkinImages and buildScoreProducts to have run, and
         * a pending message blocks it with a toast.
         */
        @Override
        public void onFirstAction() {
            final SkinCarePanel parent = wrappedPanel.get();
            if (parent == null) {
                return;
            }
            if (parent.doServerMessage.hasPendingMessage()) {
                ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet);
                return;
            }
            parent.hideIndicator();
            final VideoConsultationCameraCtrl.SkinScore score = VideoConsultationCameraCtrl.SkinScore.ALL;
            parent.skinCareView.showResult(score, parent.originalBitmap, false);
            parent.doServerMessage.send(MessageHelper.createShowSkinDiagResultMessage(score.resultType));
            parent.showScoreProducts(score);
        }

        /**
         * Clears the score overlay, tells the remote side to show "none", and starts the indicator
         * animation.
         */
        @Override
        public void onSkipped() {
            final SkinCarePanel parent = wrappedPanel.get();
            if (parent == null) {
                return;
            }
            if (parent.doServerMessage.hasPendingMessage()) {
                ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet);
                return;
            }
            parent.skinCareView.clearScoreResult();
            parent.doServerMessage.send(MessageHelper.createShowSkinDiagResultMessage("none"));
            parent.startIndicatorAnimation();
        }

        /**
         * onClick ignores its view argument, so passing null reruns the full start checks:
         * permission, makeup, then the retake prompt.
         */
        @Override
        public void onCancelled() {
            final SkinCarePanel parent = wrappedPanel.get();
            if (parent == null) {
                return;
            }
            parent.hideIndicator();
            parent.skinDiagClickListener.onClick(null);
        }
    }

    /**
     * A WaitingPhotoState whose cancel button brings back the earlier result instead of the idle
     * screen.
     */
    class RetakeState extends WaitingPhotoState {

        public RetakeState() {
            // A backup is taken only when none is active, so retaking twice keeps the first result
            // rather than backing up an unfinished one.
            if (!hasLockedResult()) {
                resultState = new ExistingResultState(SkinCarePanel.this);
            }
        }

        @Override
        public void onRetakeRequest() {
            // Brings the earlier result back before leaving, then shows it again from the stored
            // payload without downloading.
            if (hasLockedResult()) {
                resultState.recoverBackup();
            }
            doServerMessage.send(MessageHelper.createLeaveSkinDiagMessage());
            setCurrentState(new DownloadResultState(panelButtons.getMeetingInfo().getPayload()));
        }

    }


    /**
     * Waits for the remote side to take and upload a photo. Its cancel button sends a leave
     * message and returns to InitState.
     */
    class WaitingPhotoState extends PanelState {

        @MainThread
        public WaitingPhotoState() {
            Log.debug(TAG, "State WaitingUserTakePhoto");
            // The super constructor from RetakeState also runs this line, so onRetakeClick
            // dispatches to whichever onRetakeRequest the subclass defines.
            skinCareView.showCancelButton(true, this::onRetakeClick, null);
            skinCareView.showDiagButton(false, null);
        }

        private void onRetakeClick(View button) {
            onRetakeRequest();
        }

        public void onRetakeRequest() {
            doServerMessage.send(MessageHelper.createLeaveSkinDiagMessage());
            setCurrentState(new InitState());
        }

        @Override
        public ConsultationPanel.State onMessage(ConsultationMessage message) {
            ConsultationPanel.State nextState = null;
            final MessageHelper.Action action = MessageHelper.Action.fromValue(message.action);
            // Status messages arrive in the order "started", then "photo_uploading" carrying the
            // scores, then "photo_uploaded" carrying the download URL. Any other status or action
            // keeps the current state.
            if (action == MessageHelper.Action.REPORT_SKIN_DIAG_STATUS) {
                switch (((SkinAnalysisMessage) message).status) {
                    case "started":
                        skinCareView.show();
                        break;
                    case "photo_uploading":
                        disableCameraFeatures();
                        skinCareView.showSendingStatus(true, R.string.skin_diag_receiving_data);
                        // Storing the scores as the meeting payload makes hasExistingResult true
                        // from now on. The score maps are built before the scores appear, so a tap
                        // on a score finds its products.
                        panelButtons.getMeetingInfo().payload = ((SkinAnalysisMessage) message).score;
                        buildScoreProducts(((SkinAnalysisMessage) message).score);
                        skinCareView.showSkinDiagResult(((SkinAnalysisMessage) message).score, scoreClickListener, true);
                        break;
                    case "photo_uploaded":
                        skinCareView.showSendingStatus(true, R.string.skin_diag_receiving_photo);
                        nextState = new DownloadResultState(((SkinAnalysisMessage) message).download_url);
                        break;
                }
            }
            // Returning this lets onSkinDiagMessage call setCurrentState, which ignores the same
            // instance.
            return nextState == null ? this : nextState;
        }
    }

    /**
     * Shows a finished diagnosis. The URL constructor downloads and decodes the result images,
     * while the score constructor reuses a stored payload without any download.
     */
    class DownloadResultState extends PanelState {

        @MainThread
        public DownloadResultState(String downloadUrl) {
            Log.debug(TAG, "State ControllingUserPanel start  download result");
            // Downloads on the IO scheduler, and hangUp ties the chain to the fragment staying
            // alive. The images are then decoded and the thumbnail is shown on the main thread.
            // After 500 ms the full result replaces it. delay emits on RxJava's computation
            // scheduler by default, hence the second observeOn. Errors are only logged and leave
            // the state unchanged.
            addDisposable(
                    downloadSkinDiagResult(downloadUrl)
                            .subscribeOn(IoScheduler.scheduler())
                            .compose(RxHangUpCompletable.hangUp(HangupListeners.fragmentAlive(SkinCarePanel.this)))
                            .andThen(createSkinImagesSingle())
                            .observeOn(SchedulerProvider.mainThread())
                            .doOnSuccess(this::showDownloadedPhoto)
                            .delay(500, TimeUnit.MILLISECONDS)
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(this::showDownloadedResult, ErrorConsumers.errorLogger)
            );

        }

        @MainThread
        public DownloadResultState(SkinAnalysisMessage.SkinScore score) {
            Log.debug(TAG, "State ControllingUserPanel use existing result");
            // The stored result is now final, so an active retake backup is dropped.
            if (hasLockedResult()) {
                resultState.cancelBackup();
            }
            disableCameraFeatures();
            panelButtons.getMeetingInfo().payload = score;
            skinCareView.showSkinDiagResult(score, scoreClickListener, true);
            // Uses the cached thumbnail field, which loadSkinImages fills when this panel instance
            // has loaded the images before.
            showUserPhoto(thumbnail, new SkinCareCallback(SkinCarePanel.this));
        }

        @Override
        public void onExit() {
            // Keeps the base reset, then tells the remote side to stop showing any score.
            super.onExit();
            doServerMessage.send(MessageHelper.createShowSkinDiagResultMessage("none"));
        }

        /**
         * Final step of the download chain. It drops any retake backup, shows the ALL result from
         * the original bitmap, notifies the remote side, and lists the matching products.
         */
        private void showDownloadedResult(Pair<Bitmap, Bitmap> result) throws Exception {
            if (hasLockedResult()) {
                resultState.cancelBackup();
            }
            final VideoConsultationCameraCtrl.SkinScore score = VideoConsultationCameraCtrl.SkinScore.ALL;
            skinCareView.showResult(score, result.first, true);
            doServerMessage.send(MessageHelper.createShowSkinDiagResultMessage(score.resultType));
            showScoreProducts(score);
        }

        /**
         * First step after decoding. It hides the sending status, shows the thumbnail with the
         * action buttons, and logs a photo-shown event when this side is the advisor.
         */
        private void showDownloadedPhoto(Pair<Bitmap, Bitmap> result) throws Exception {
            disableCameraFeatures();
            skinCareView.showSendingStatus(false, 0);
            showUserPhoto(result.second, new SkinCareCallback(SkinCarePanel.this));
            if (panelButtons.isAdvisor()) {
                new YMKOneToOneDuringTheCallEvent.Builder(YMKOneToOneDuringTheCallEvent.Operation.USER_PHOTO_SHOW)
                        .setCallerBcId(String.valueOf(panelButtons.getMeetingInfo().getParticipantBcId()))
                        .setBaId(String.valueOf(panelButtons.getMeetingInfo().accountId))
                        .setCallingId(panelButtons.getMeetingInfo().getCallId())
                        .setBrandId(panelButtons.getMeetingInfo().getDefaultBrandId())
                        .setApplier(true).send();
            }
        }

    }
}
