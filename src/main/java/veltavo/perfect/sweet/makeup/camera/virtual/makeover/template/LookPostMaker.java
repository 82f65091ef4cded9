/*
 * Builds a shareable post for a makeup look. buildLookPost chains several steps: an availability
 * check, the capture of the current result bitmap, a sample JPEG, up to two detail JPEGs, an
 * optional thumbnail export and finally LookInfoLoader, filling one LookPostInfo along the way.
 * Detail images are made by binding DetailAdapter rows of chosen view types into a layout inflated
 * off-screen, then drawing it into a bitmap scaled to 1080 pixels wide. Thumbnails come from the
 * beautifier engine rendering the sample image, after which the edit center's setting is reset
 * from the last committed state.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import app.beauty.settings.BeautyEffectBuilder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.ids.DisposableListener;
import app.content.FaceImageHelper;
import app.content.SampleImageHelper;
import app.futures.ChainedFuture;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.util.ConcatLists;
import app.util.HangupListeners;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.DetailAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.event.ContestUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import face.FaceData;

import io.reactivex.internal.observers.CallbackCompletableObserver;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import makeup.state.BeautifierStateHelper;

public class LookPostMaker {
    /**
     * Mutable result filled stage by stage by buildLookPost and returned as the chain's final
     * value.
     */
    public static class LookPostInfo {
        public String templateId;
        public String sampleImagePath;
        public String productDetailsImagePath;
        public String lookDetailsImagePath;
        public String coverPath;
        public boolean isLocked;
        public boolean nftLocked;
        public boolean nftEnabled;
        public boolean hasCoupon;
        public String couponCode;
        public List<String> purchasedItems;

        /**
         * True only when a coupon is flagged and its code is non-empty, so a flagged coupon with a
         * null or empty code counts as unavailable.
         */
        public boolean isAvailable() {
            return hasCoupon && !TextUtils.isEmpty(couponCode);
        }
    }

    public static void addProductSections(final DetailAdapter detailAdapter, ViewGroup root) {
        LookPostMaker.addViewsOfTypes(detailAdapter, root, Arrays.asList(DetailAdapter.ViewType.SECTION_PRODUCT,
                DetailAdapter.ViewType.PRODUCT,
                DetailAdapter.ViewType.PRODUCTS));
    }

    /**
     * Detail rows are the detail section header plus every parameter view type.
     */
    public static void addDetailSections(final DetailAdapter detailAdapter, ViewGroup root) {
        LookPostMaker.addViewsOfTypes(detailAdapter, root, ConcatLists.concatVarargs(Collections.singletonList(DetailAdapter.ViewType.SECTION_DETAIL),
                DetailAdapter.PARAMETER_VIEW_TYPES));
    }

    /**
     * Each addViewsOfTypes call scans the whole adapter, so all product rows are appended before
     * any detail row, whatever the adapter's own order.
     */
    public static void addDetailViews(final DetailAdapter detailAdapter, ViewGroup root) {
        LookPostMaker.addProductSections(detailAdapter, root);
        LookPostMaker.addDetailSections(detailAdapter, root);
    }

    /**
     * Inflated with no parent, so the caller must measure and lay the view out itself before
     * drawing it.
     */
    public static ViewGroup inflateDetailLayout(Activity activity) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        return (ViewGroup) inflater.inflate(R.layout.unit_look_details, null, false);
    }

    /**
     * Walks the adapter in order. For each item whose view type is in types, it creates and binds
     * a holder as a RecyclerView would, strips its buttons and appends its view to root. Other
     * items are skipped, and an empty adapter leaves root unchanged.
     */
    public static void addViewsOfTypes(final DetailAdapter detailAdapter, ViewGroup root, Collection<DetailAdapter.ViewType> types) {
        for (int i = 0; i < detailAdapter.getItemCount(); ++i) {
            final DetailAdapter.ViewItem item = (DetailAdapter.ViewItem) detailAdapter.getItem(i);
            if (types.contains(item.viewType)) {
                final DetailAdapter.ViewHolder holder = detailAdapter.createViewHolder(root, detailAdapter.getItemViewType(i));
                detailAdapter.bindViewHolder(holder, i);
                LookPostMaker.hideViewHolderButtons(holder);
                root.addView(holder.itemView);
            }
        }
    }

    /**
     * Measures at the exact screen width with unbounded height so the content sets the height,
     * then draws into an ARGB_8888 bitmap. Example: a 720-pixel-wide screen with content 2000
     * pixels tall gives a scale of 1.5 and a 1080 by 3000 output.
     */
    public static Bitmap renderViewToBitmap(Activity activity, View root) {
        final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must come before draw; without it getWidth and getHeight stay zero.
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        final Bitmap bitmap = Bitmaps.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);

        // Scale the rendered view to a width of 1080 pixels
        final float scale = 1080f / root.getWidth();
        // Height uses the same factor so the aspect ratio is kept; the int casts drop any
        // fractional pixels.
        return Bitmap.createScaledBitmap(bitmap,
                (int)(root.getWidth() * scale),
                (int)(root.getHeight() * scale),
                true);
    }

    /**
     * Only detail-section rows are drawn here; product rows are drawn separately by
     * captureProductBitmap.
     */
    public static Bitmap renderDetailBitmap(Activity activity, DetailAdapter detailAdapter) {
        final ViewGroup root = LookPostMaker.inflateDetailLayout(activity);
        LookPostMaker.addDetailSections(detailAdapter, root);

        return LookPostMaker.renderViewToBitmap(activity, root);
    }

    public static Bitmap captureLookBitmap(Activity activity, DetailAdapter detailAdapter) {
        return LookPostMaker.renderDetailBitmap(activity, detailAdapter);
    }

    public static Bitmap captureProductBitmap(Activity activity, DetailAdapter detailAdapter) {
        final ViewGroup root = LookPostMaker.inflateDetailLayout(activity);
        LookPostMaker.addProductSections(detailAdapter, root);

        return LookPostMaker.renderViewToBitmap(activity, root);
    }

    /**
     * The item is disabled and its purchase and more-info controls are hidden, so the rendered
     * image shows no buttons.
     */
    public static void hideViewHolderButtons(DetailAdapter.ViewHolder holder) {
        holder.itemView.setEnabled(false);
        ViewSet.ofView(holder.itemView, R.id.details_purchase, R.id.details_more_info).setVisibility(View.GONE);
    }

    public static ListenableFuture<String> exportLookSample(String lookTemplateId, BeautifierSetting beautifierSetting) {
        return LookPostMaker.exportSampleImage(lookTemplateId, beautifierSetting);
    }

    /**
     * Renders the default sample image with the given setting, and the returned future completes
     * from the listener callback. The edit center's setting is first set back to that of the last
     * commit, or to null when there is none. A missing result buffer fails the future. Otherwise
     * the buffer is converted, face-cropped and saved as a thumbnail, and its path becomes the
     * future's value.
     */
    public static ListenableFuture<String> exportSampleImage(final String lookTemplateId, BeautifierSetting beautifierSetting) {
        final String sampleImagePath = SampleImageHelper.getDefaultSampleName();

        final SettableFuture<String> future = SettableFuture.create();
        BeautifierManager.getInstance().exportSampleImage(beautifierSetting, sampleImagePath, new BeautifierManager.BeautifierListener() {
            @Override
            public void onTaskFinished(BeautifierTaskInfo taskInfo) {
                final ImageStateInfo lastStateInfo = BeautifierStateHelper.getLastCommit();
                if (lastStateInfo != null && lastStateInfo.getEditInfo() != null) {
                    BeautifierEditCenter.getInstance().setBeautifierSetting(lastStateInfo.getEditInfo().getBeautifierSetting(), false);
                } else {
                    BeautifierEditCenter.getInstance().setBeautifierSetting(null, false);
                }

                if (taskInfo.getResultBuffer() == null) {
                    future.setException(new Throwable("exportSampleImage getResultBuffer is null"));
                } else {
                    // Save the image to target path
                    final Bitmap bitmap = LookPostMaker.toBitmap(taskInfo.getResultBuffer());
                    // The thumbnail is keyed by the template id; toBitmap has already released the
                    // engine buffer.
                    final String thumbnailPath = ShareLookTemplates.saveThumbnail(lookTemplateId, bitmap);
                    future.set(thumbnailPath);
                }
            }
        });
        return future;
    }

    /**
     * When recreateBeautifierSetting is false, it just exports the sample with the edit center's
     * current setting. When it is true, it first resets the edit center and stylist, applies the
     * default effect settings to the sample image, and starts the export from the callback's
     * cleanup. If the style task fails, onFailure completes the future with that error, and
     * Guava's SettableFuture then ignores the later setFuture.
     */
    public static ListenableFuture<String> getLookThumbnail(final String lookTemplateId, boolean recreateBeautifierSetting) {
        Log.debug("LookPostMaker", "getLookThumbnail recreateBeautifierSetting=" + recreateBeautifierSetting);
        final SettableFuture<String> future = SettableFuture.create();

        if (recreateBeautifierSetting) {
            BeautifierEditCenter.getInstance().reset();
            Stylist.getInstance().resetStyle();
            final MakeupLookSettings effectSettings = BeautyEffectBuilder.buildDefaultEffectSettings();
            final BeautifierTaskInfo taskInfo = BeautifierTaskInfo.builder()
                    .withResultBuffer()
                    .withSampleImage()
                    .build();
            final Stylist.StyleTask styleTask = new Stylist.StyleTask.StyleTaskBuilder(effectSettings, taskInfo).build();
            final ListenableFuture<BeautifierTaskInfo> pendingFuture = Stylist.getInstance().applyStyleTask(styleTask);
            FutureCallbacks.addCallback(pendingFuture, new DefaultFutureCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(BeautifierTaskInfo result) {
                    Log.debug("LookPostMaker", "getLookThumbnail onSuccess");
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.debug("LookPostMaker", "getLookThumbnail onFailure");
                    future.setException(t);
                }

                @Override
                public void cleanup() {
                    // setFuture links the returned future to the export's result, so it completes
                    // when the export does.
                    future.setFuture(exportLookSample(lookTemplateId, BeautifierEditCenter.getInstance().getBeautifierSetting()));
                }
            });
        } else {
            future.setFuture(exportSampleImage(lookTemplateId, BeautifierEditCenter.getInstance().getBeautifierSetting()));
        }
        return future;
    }

    /**
     * Exports with the current edit-center setting and no reset; buildLookPost uses it for
     * user-made looks.
     */
    public static ListenableFuture<String> getDefaultLookThumbnail(final String defaultLookId) {
        return getLookThumbnail(defaultLookId, false);
    }

    /**
     * Copies the engine buffer into a new ARGB_8888 bitmap and releases the buffer, so the wrapper
     * must not be used afterwards. The face rectangle is read from the default sample's
     * feature-point file. When that parse gives null, an empty Rect is passed to the crop.
     */
    public static Bitmap toBitmap(ImageBufferWrapper imageWrapper) {
        final Bitmap b = Bitmaps.createBitmap((int)imageWrapper.getWidth(), (int)imageWrapper.getHeight(), Bitmap.Config.ARGB_8888);
        imageWrapper.copyToBitmap(b);
        imageWrapper.release();
        final FaceData faceData = SampleImageHelper.parseFeaturePointsFile(SampleImageHelper.getDefaultSampleName(),
                1.0F,
                true);
        final Optional<Rect> rect = faceData != null ? Optional.of(new Rect(faceData.getFaceRect().getLeft(), faceData.getFaceRect().getTop(), faceData.getFaceRect().getRight(), faceData.getFaceRect().getBottom())) : Optional.<Rect>absent();
        return FaceImageHelper.cropFaceImageNoFlag(b, rect.or(new Rect()), UIImageOrientation.ImageRotate0, true, false);
    }

    /**
     * The three share images sit side by side in the share-look directory; template id abc gives
     * abc.jpg, abc_look_details.jpg and abc_product_details.jpg.
     */
    public static String lookImagePath(String lookTemplateId) {
        return new File(ShareLookTemplates.getShareLookDir(), lookTemplateId + ".jpg").getPath();
    }

    public static String lookDetailsPath(String lookTemplateId) {
        return new File(ShareLookTemplates.getShareLookDir(), lookTemplateId + "_look_details.jpg").getPath();
    }

    public static String productDetailsPath(String lookTemplateId) {
        return new File(ShareLookTemplates.getShareLookDir(), lookTemplateId + "_product_details.jpg").getPath();
    }

    /**
     * Fills the info's NFT, coupon, purchased-item and lock fields from the settings and the
     * availability result, then returns the result unchanged so the chain can continue. A null
     * result throws NullPointerException after the two NFT fields have already been set.
     */
    public static IAPUtils.AvailabilityResult applyAvailabilityResult(LookPostInfo info,
                                                                      MakeupLookSettings settings,
                                                                      String templateId,
                                                                      PanelDataCenter.LookType type,
                                                                      IAPUtils.AvailabilityResult result) {
        final NftUtils nftUtils = NftUtils.instance;
        info.nftEnabled = nftUtils.isNftLookApplied(settings);
        info.nftLocked = nftUtils.hasUnpurchasedNftEffects(settings);
        Objects.requireNonNull(result);
        info.hasCoupon = result.hasCoupon;
        info.couponCode = result.couponCode;
        info.purchasedItems = IAPUtils.getPurchasedItems(settings);

        // Locked when the template's color-set source is DEFAULT and the look is not user-made. It
        // is also locked when the id has default-look metadata, either directly or in the category
        // tree. Any one condition is enough.
        info.isLocked = (PanelDataCenter.getColorSetSource(templateId).getSourceType() == YMKPrimitiveData.SourceType.DEFAULT
                && type != PanelDataCenter.LookType.USERMADE) ||
                LookCategoryUnit.getLookMetadata(new LookCategoryUnit.LookId(templateId, LookCategoryUnit.LookType.DEFAULT)) != null ||
                LookCategoryUnit.getLookMetadataFromTree(new LookCategoryUnit.LookId(templateId, LookCategoryUnit.LookType.DEFAULT)) != null;

        return result;
    }

    /**
     * Steps run in order, each starting after the previous future succeeds. It checks
     * availability, fills info on the AsyncTask pool, captures the current result bitmap, writes
     * the share files, then hands the thumbnail path to LookInfoLoader.
     */
    public static ListenableFuture<LookPostInfo> buildLookPost(final String templateId,
                                                               final PanelDataCenter.LookType type,
                                                               final Activity activity,
                                                               final MakeupLookSettings settings,
                                                               final String fallbackCover) {
        // One instance shared by every stage below; LookInfoLoader or LookInfoCallable returns it
        // as the final value.
        final LookPostInfo info = new LookPostInfo();

        return ChainedFuture.wrap(IAPUtils.checkAvailability(settings))
                .transformOn(result -> applyAvailabilityResult(info, settings, templateId, type, result), android.os.AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync(new AsyncFunction<IAPUtils.AvailabilityResult, Bitmap>() {
                    @Override
                    public ListenableFuture<Bitmap> apply(IAPUtils.AvailabilityResult input) throws Exception {
                        // The capture ignores the availability result; this stage only makes the
                        // capture run after the info is filled.
                        return LookPostMaker.startBeautifierTask(activity, input);
                    }
                }).transformAsync(new AsyncFunction<Bitmap, String>() {
                    @Override
                    public ListenableFuture<String> apply(@NonNull final Bitmap resultBitmap) throws Exception {
                        // Old share files are cleared before new ones are written under the same
                        // template-based names.
                        ShareLookTemplates.clearShareLookFile();

                        final SettableFuture<String> future = SettableFuture.create();
                        // The adapter is built from the last makeup state, and loadItems must
                        // complete before rendering, because the detail images walk its items.
                        final DetailAdapter detailAdapter = new DetailAdapter(activity, BeautifierStateHelper.getLastMakeupState());
                        // A load error fails the future; on completion the saves below run.
                        detailAdapter.loadItems().subscribe(new CallbackCompletableObserver(future::setException, () -> {
                            try {
                            // Save sample image
                            info.sampleImagePath = saveSampleImage(resultBitmap);

                            // Save sharing images
                            info.productDetailsImagePath = detailAdapter.hasProductSection() ? saveProductDetailsImage(detailAdapter) : null;
                            // Each detail image is written only when the adapter has that section;
                            // otherwise its path stays null.
                            info.lookDetailsImagePath = detailAdapter.hasDetailSection() ? saveLookDetailsImage(detailAdapter) : null;

                            // Default contest looks and looks that are not user-made finish with a
                            // null path. Only user-made looks export a thumbnail, and its path
                            // becomes LookInfoLoader's input and so the cover path.
                            if (ContestUnit.isDefaultLook(templateId)) {
                                future.set(null);
                            } else if (type != PanelDataCenter.LookType.USERMADE) {
                                future.set(null);
                            } else {
                                // Export the look thumbnail
                                future.setFuture(LookPostMaker.getDefaultLookThumbnail(templateId));
                            }
                            } catch (Throwable t) {
                                // Any error while writing files fails the future, so it cannot be
                                // lost inside the observer callback.
                                future.setException(t);
                            }
                        }));
                        return future;
                    }

                    // Writes with the JPEG_90 codec and then recycles the bitmap, so the captured
                    // bitmap cannot be used afterwards. The returned path has a file URI prefix,
                    // unlike the two detail paths.
                    public String saveSampleImage(Bitmap bitmap) {
                        final File output = new File(lookImagePath(templateId));
                        Bitmaps.BitmapCodec.JPEG_90.compressToFile(bitmap, output);
                        bitmap.recycle();
                        return "file://" + output.getAbsolutePath();
                    }

                    // Renders the detail rows off-screen and writes them with the same codec,
                    // returning a plain absolute path.
                    public String saveLookDetailsImage(DetailAdapter detailAdapter) {
                        final File output = new File(lookDetailsPath(templateId));
                        Bitmaps.BitmapCodec.JPEG_90.compressToFile(captureLookBitmap(activity, detailAdapter), output);
                        return output.getAbsolutePath();
                    }

                    public String saveProductDetailsImage(DetailAdapter detailAdapter) {
                        final File output = new File(productDetailsPath(templateId));
                        Bitmaps.BitmapCodec.JPEG_90.compressToFile(captureProductBitmap(activity, detailAdapter), output);
                        return output.getAbsolutePath();
                    }
                }).transformAsync(new LookInfoLoader(templateId, info, type, fallbackCover));
    }

    /**
     * The activity must implement DisposableListener, or the cast throws ClassCastException. A
     * hang-up listener built from the activity is passed along, and the availability result is not
     * used.
     */
    public static ListenableFuture startBeautifierTask(Activity activity, IAPUtils.AvailabilityResult availabilityResult) throws Exception {
        return Stylist.getInstance().captureResultBitmap((DisposableListener)activity, HangupListeners.activityAlive(activity), false);
    }
}
