/*
 * Base for the live makeup camera controllers: it gives no-op lifecycle and capture hooks and
 * default answers that subclasses override. It maps the LiveCameraHost and LiveCategoryLoader
 * calls onto abstract methods each subclass implements, so the interface names and the
 * controller's own names lead to the same code. Static helpers turn frame, view and panel sizes
 * into crop, fit, letterbox and preview rectangles, pick the camera library, and read the applied
 * look or SKU from LiveSettings. The many engine getters all end at getMakeupCamCtrl. Shared state
 * is a fair lock, volatile live, sponsored and paused flags, and stored tab and mode values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateHelper;

import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.MakeupCameraController;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.template.FunStickerTemplate;

import app.cpu.DebugFlags;
import debug.DebugToast;
import app.media2.GpuFilterWrapper;
import app.share.SliderListener;
import tracing.VideoSourceMode;
import w.BarrierView;
import w.ToastPadding;

import java.util.concurrent.locks.ReentrantLock;

public abstract class MakeupCamBaseCtrl implements SurfaceHolder.Callback, LiveCameraHost, LiveCategoryLoader, SliderListener
{
    /**
     * Fair, so waiting threads get the lock in arrival order; this class only hands it out through
     * getCameraLock and never locks it itself.
     */
    public final ReentrantLock cameraLock = new ReentrantLock(true);

    public void onStopCamera() {}

    public void onCameraReady() {}

    public void onStart() {}
    @MainThread
    public void onResumeCamera() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroyCamera() {}

    /**
     * paused follows the activity, not the camera, and isPaused reports it.
     */
    public void onActivityResume() { paused = false; }
    public void onActivityPause() { paused = true; }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public ReentrantLock getCameraLock() {
        return cameraLock;
    }

    /**
     * Defaults for a camera that neither records nor runs a preview; isPanelLocked reads
     * isRecording, so with this default only a capture locks the panels.
     */
    public boolean isRecording() {
        return false;
    }

    public boolean isPreviewRunning() {
        return false;
    }

    public void onCaptureStart() {}
    
    public void onCaptureStop() {}

    @Nullable
    public GpuFilterWrapper getGpuFilter() {
        return null;
    }

    public void applySticker(@NonNull FunStickerTemplate sticker) {}

    /**
     * Fails at once with UnsupportedOperationException, so a caller's failure path runs unless a
     * subclass supports stickers.
     */
    public ListenableFuture<FunStickerTemplate> loadStickerAsync(@NonNull FunStickerTemplate sticker) {
        return Futures.immediateFailedFuture(new UnsupportedOperationException());
    }

    public boolean isStickerEnabled() {
        return false;
    }

    public LiveCategoryCtrl.LiveCategory getLiveCategory() {
        return LiveCategoryCtrl.LiveCategory.NONE;
    }

    public void setBarrierListener(View view, BarrierView.OnBarrierTouchListener barrierListener) {}

    @Override
    public void onValueChanged(float value) {}

    /**
     * Checked in order: video source mode wins, then option Q forces CAMERA_2, then the test
     * config's index picks an enum value by position; an index below zero or past the last value
     * falls back to CAMERA_1.
     */
    public static PfCameraFactory.CameraLibrary selectCameraLibrary() {
        if (VideoSourceMode.INSTANCE.isEnabled()) {
            return PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE;
        } else if (ConsultationModeUnit.isOptionQ()) {
            return PfCameraFactory.CameraLibrary.CAMERA_2;
        }
        int index = TestConfigHelper.getInstance().getCameraLibrary();
        PfCameraFactory.CameraLibrary[] values = PfCameraFactory.CameraLibrary.values();
        if (index >= 0 && index < values.length) {
            return values[index];
        }

        return PfCameraFactory.CameraLibrary.CAMERA_1;
    }

    public static String getCameraLibraryName() {
        // Any library other than CAMERA_2 and CAMERA_VIDEO_SOURCE, including other values the test
        // index may pick, is reported as "Camera1".
        switch (selectCameraLibrary()) {
            case CAMERA_2:
                return "Camera2";
            case CAMERA_VIDEO_SOURCE:
                return "CameraVideoSource";
            default:
                return "Camera1";
        }
    }

    /**
     * Odd values get step added, so with step 1 or -1 the result is even: 7 with step 1 gives 8,
     * and -3 with step 1 gives -2 because Java's remainder of -3 by 2 is -1. Even values come back
     * unchanged.
     */
    public static int makeEven(int value, int step) {
        if (value % 2 != 0) {
            return value + step;
        }
        return value;
    }

    /**
     * Subtracts the remainder by 16, rounding toward zero: 1000 gives 992 and -20 gives -16.
     */
    public static int alignTo16(int value) {
        return value - (value % 16);
    }

    /**
     * The margin ratio only picks the branch; the size comes from marginHeight alone. For a ratio
     * of 1 or more the height is width times marginHeight, aligned down to 16 and centred
     * vertically: width 1080, height 1920, marginHeight 0.75 give 810, then 800, offset 560, so
     * the rect is (0, 560, 1080, 1360). Otherwise the width is height divided by marginHeight,
     * centred horizontally the same way.
     */
    @NonNull
    public static Rect computeFitRect(int width, int height, float marginWidth, float marginHeight) {
        Rect rect;
        final float DELTA = 1.0f;
        float aspectRatio = marginWidth / marginHeight;
        if (aspectRatio >= DELTA) {
            int fitHeight = alignTo16((int) (width * marginHeight));
            int offset = (height - fitHeight) / 2;
            // An odd offset moves one pixel further, keeping the edge even; the rect keeps its
            // aligned size.
            offset = makeEven(offset, 1);
            rect = new Rect(0, offset, width, offset + fitHeight);
        } else {
            int fitWidth = alignTo16((int) (height / marginHeight));
            int offset = (width - fitWidth) / 2;
            offset = makeEven(offset, 1);
            rect = new Rect(offset, 0, fitWidth + offset, height);
        }
        return rect;
    }

    public static ToastPadding computeSizeForRatio(AspectRatio ratio, int width, int height) {
        // Compares the view's width-to-height ratio with the target's value: a wider view keeps
        // its height and gets its width from the ratio, otherwise the width is kept and the height
        // comes from the inverse ratio, and the derived side is aligned down to 16. The returned
        // ToastPadding carries width, then height.
        if (width / (float) height > ratio.getValue()) {
            // blackspace for left and right
            return new ToastPadding(alignTo16((int) (height * ratio.getValue())), height);
        } else {
            // blackspace for top and bottom
            return new ToastPadding(width, alignTo16((int) (width * AspectRatio.inverse(ratio).getValue())));
        }
    }
    
    /**
     * Returns margins, not coordinates: top and bottom are the black bands, left and right stay 0.
     * By default the content sits under the panel, so fullSize 2000, panel 200 and content 1500
     * give top 200 and bottom 300. Content taller than the 1800 left over, such as 1900, moves to
     * the top with bottom 100. Content under half of it (integer division), such as 800, is
     * centred on the full size with 600 above and below.
     */
    public static Rect computeLetterboxRect(int fullSize, int contentSize, int panelSize) {
        // letterbox design (black space) for unsupported ratio
        float top = panelSize;
        int available = fullSize - panelSize;
        float bottom = available - contentSize;

        if (contentSize > available) {
        	top = 0;
        	bottom = fullSize - contentSize;
        } else if (contentSize < available / 2) {
        	top = fullSize / 2.0f - contentSize / 2.0f;
        	bottom = top;
        }

        return new Rect(0, (int)top, 0, (int)bottom);
    }

    public static ToastPadding size4x3(int width, int height) {
        return computeSizeForRatio(AspectRatio.RATIO_4_TO_3, width, height);
    }

    public static ToastPadding size16x9(int width, int height) {
        return computeSizeForRatio(AspectRatio.RATIO_16_TO_9, width, height);
    }

    /**
     * The centred part of a width x height camera frame whose height / width ratio is destRatio
     * (frameRatio is the frame's own height / width). Edges are kept even, as NV21 cropping needs.
     */
    public static Rect computeCropRect(int width, int height, float frameRatio, float destRatio) {
        // Only the side that is too long for destRatio shrinks, capped at the frame size, and & ~1
        // rounds it and both offsets down to even. A 1280 x 720 frame (ratio 0.5625) cropped to
        // 0.75 keeps the height and takes a width of 960, giving the rect (160, 0, 1120, 720).
        int cropWidth = width;
        int cropHeight = height;
        if (frameRatio > destRatio) {
            cropHeight = Math.min(height, Math.round(width * destRatio)) & ~1;
        } else {
            cropWidth = Math.min(width, Math.round(height / destRatio)) & ~1;
        }
        int left = ((width - cropWidth) / 2) & ~1;
        int top = ((height - cropHeight) / 2) & ~1;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /**
     * Returns insets in a Rect: left, top, right and bottom are margin sizes, not coordinates. A
     * shop panel at least as tall as the mode panel sets top and bottom; otherwise a view at least
     * as tall as the mode panel gets only a bottom margin; a shorter view gets side bars from the
     * video scaled to the view height. For example, a 720 x 720 video, a 1080 x 1000 view, mode
     * panel 1200 and shop panel 0 give a scaled width of 1000 and bars of 40 on each side.
     */
    public static Rect computeCropRect(int videoWidth, int videoHeight, int viewWidth, int viewHeight, int shopPanelHeight, int modePanelHeight) {
        // Tolerance for matching the frame's height-to-width ratio to 16:9.
        final double DELTA = 0.1;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        if (shopPanelHeight >= modePanelHeight) {
            top = shopPanelHeight - modePanelHeight;
            bottom = viewHeight - shopPanelHeight;
        } else if (viewHeight >= modePanelHeight) {
            bottom = viewHeight - modePanelHeight;
        } else {
            int scaledViewWidth = videoWidth * viewHeight / videoHeight;
            right = viewWidth - scaledViewWidth;
            left = right / 2;
            right -= left;
        }


        float vr = videoHeight / (float) videoWidth;

        // 16:9 source: replace the side bars by equal top and bottom bars
        if (Math.abs(vr - 1.7777778F) <= DELTA && left > 0) {
            // Only reached after the side-bar branch set left; each band becomes half the
            // difference between the view height and that height scaled by viewWidth / (viewWidth
            // - 2 * left).
            top = (viewHeight - (viewHeight * viewWidth / (viewWidth - (2 * left)))) / 2;
            bottom = top;
            left = 0;
            right = 0;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Returns only top and bottom margins. isVideoPortrait is true when the video is wider than
     * tall and the preview taller than wide; the video is then scaled to the preview width: 1280 x
     * 720 into 1080 x 1920 gives 608, which is under half of the 1720 below a 200 panel, so it is
     * centred with 656 above and below. Taller video sits under the panel with the rest below.
     * Other shapes use the 16:9 height for the preview width, placed under the panel when the
     * preview is narrower than the video.
     */
    public static Rect computePreviewRect(final int videoWidth, final int videoHeight, final int previewWidth, final int previewHeight, final int panelHeight) {
        Rect previewRect;
        float videoRatio = videoWidth / (float) videoHeight;
        float previewRatio = previewWidth / (float) previewHeight;
        boolean isVideoPortrait = (videoRatio > 1f && previewRatio < 1f);
        int top = 0;
        int bottom = 0;

        if (isVideoPortrait) {
            int videoHeightInView = Math.round(previewWidth * (videoHeight / (float) videoWidth));
            bottom = previewHeight - panelHeight - videoHeightInView;
            if (videoHeightInView < ((previewHeight - panelHeight) / 2)) {
                // Short content is centered vertically
                top = (previewHeight / 2) - (videoHeightInView / 2);
                bottom = top;
            } else {
                top = panelHeight;
            }

        } else {
            int videoPreviewHeight = (int) (previewWidth * AspectRatio.RATIO_16_TO_9.getValue());
            if (previewRatio < videoRatio) {
                top = panelHeight;
                bottom = previewHeight - videoPreviewHeight - panelHeight;
            } else {
                bottom = previewHeight - videoPreviewHeight;
            }
        }
        previewRect = new Rect(0, top, 0, bottom);
        return previewRect;
    }

    /** The guid of the applied look that holds an effect for the mode, "" when there is none. */
    public static String getTemplateNameForMode(BeautyMode mode) {
        return TemplateHelper.getTemplateName(LiveSettings.getInstance(), mode);
    }

    // Returns the SKU GUID or the item GUID applied for the mode, or "" when nothing is applied
    public static String getAppliedGuid(BeautyMode mode) {
        // Both GUIDs are read first; usesSkuGuid then picks which one is returned.
        if (LiveSettings.getInstance().isApplied(mode)) {
            String skuGuid = LiveSettings.getInstance().getSkuGuid(mode);
            String itemGuid = LiveSettings.getInstance().getItemGuid(mode);
            return !SkuTemplateUtils.usesSkuGuid(mode) ? itemGuid : skuGuid;
        }
        return "";
    }

    public static void handleVideoRecordingError(String message) {
        // Debug builds show the message as a toast; otherwise it is logged as an error with a new
        // Throwable, so the log carries a stack trace from this point.
        if (DebugFlags.isEnabled()) {
            DebugToast.show(message);
        } else {
            Log.errorThrowable("MakeupCamBaseCtrl", "handleVideoRecordingError", new Throwable(message));
        }
    }

    // ---- the engine of the preview, under the names the panels use ----

    public MakeupCameraController getEffectEngine() {
        return getLiveCamCtrl();
    }

    public MakeupCameraController getCameraEngine() {
        return getLiveCamCtrl();
    }

    public MakeupCameraController getEffectCtrls() {
        return getLiveCamCtrl();
    }

    public MakeupCameraController getRenderer() {
        return getLiveCamCtrl();
    }

    public MakeupCameraController getEngine() {
        return getLiveCamCtrl();
    }

    /**
     * Dereferences the controller directly, so getMakeupCamCtrl must return a non-null controller
     * before this is called.
     */
    public ApplyEffectCtrl getApplyEffectCtrl() {
        return getLiveCamCtrl().getApplyEffectCtrl();
    }

    public MakeupCameraController getEffectCtrl() {
        return getLiveCamCtrl();
    }

    /**
     * Bridges the interface name to getGpuFilter, which returns null unless a subclass overrides
     * it.
     */
    @Override
    public GpuFilterWrapper getGpuFilterWrapper() {
        return getGpuFilter();
    }

    /** The preview records video (not photos). */
    public abstract boolean isVideoMode();

    /** A picture is being taken, so SKU and effect changes wait. */
    public boolean isRunning() {
        // Delegates to isCapturing; a recording alone does not count here, unlike in
        // isPanelLocked.
        return isCapturing();
    }

    /** Live look mode; the looks panel turns it off when it goes back to no look. */
    public volatile boolean liveMode;

    public boolean isLiveMode() {
        return liveMode;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    /** Panels keep their lists as they are while a capture or a recording runs. */
    public boolean isPanelLocked() {
        return isCapturing() || isRecording();
    }

    /** The makeup camera controller the live camera owns (LiveCameraCtrl). */
    public abstract MakeupCameraController getMakeupCamCtrl();

    /**
     * The point every engine alias above reaches, so a subclass supplies the controller once,
     * through getMakeupCamCtrl.
     */
    @Override
    public MakeupCameraController getLiveCamCtrl() {
        return getMakeupCamCtrl();
    }

    /** Camera mode (photo, video...) reported with the live camera events. */
    public abstract YMKLiveCamEvent.Mode getLiveCamMode();

    @Override
    public YMKLiveCamEvent.Mode getMode() {
        return getLiveCamMode();
    }

    /** The tab of the category shown now. */
    public abstract LiveCategoryCtrl.TabCategory getTabCategory();

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory2() {
        return getTabCategory();
    }

    /** The camera panels' names for the two values their live camera events carry. */
    public YMKLiveCamEvent.Mode getEventSource() {
        return getLiveCamMode();
    }

    public LiveCategoryCtrl.TabCategory getEventSourceDetail() {
        return getTabCategory();
    }

    /** No shopping cart on this camera: the panels hide their shopping bar. */
    public boolean isShoppingHidden() {
        // Decided only by whether a shopping cart widget exists.
        return getShoppingCartWidget() == null;
    }

    /** A wide (about 16:9) preview runs under the panels; LiveCameraCtrl measures it. */
    public boolean isWideAspect() {
        // Overriding only this flips isPanelTransparent, isWideScreen and isWideRatio together,
        // since all three return it.
        return false;
    }

    /** Over a wide preview the panels draw a transparent background. */
    public boolean isPanelTransparent() {
        return isWideAspect();
    }

    public boolean isWideScreen() {
        return isWideAspect();
    }

    public boolean isWideRatio() {
        return isWideAspect();
    }

    /** Back key: true when the camera page may close (the panel did not take the key). */
    public abstract boolean canNavigateBack();

    /** After the GPU benchmark: reads its result (or the cloud's) into the camera settings. */
    public abstract void loadBenchmarkConfig();

    public abstract void stopCamera();

    /** Starts the camera again, and with it the preview. */
    public abstract void restartCamera();

    // LiveCameraCtrl's names for the host's calls: the LiveCameraHost and LiveCategoryLoader
    // methods below go through them.
    public abstract void onCaptureSaved(@NonNull android.net.Uri uri);
    public abstract void onShareUri(@NonNull android.net.Uri uri);
    public abstract void onFlashChanged(boolean enabled);
    public abstract void onMessage(String message);
    public abstract void showHint(CharSequence hint);
    public abstract void setCaptureButtonsVisible(boolean visible);
    public abstract void setMediaButtonsVisible(boolean visible);
    public abstract void onSkuChanged(veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit skuUnit, int position);
    public abstract void onTimerChanged(int seconds);
    public abstract void onCountdownChanged(int seconds);
    public abstract boolean hasPermissions();
    public abstract boolean isFloatingWindow();
    public abstract boolean isFullScreenPreview();
    public abstract void increaseApplyingEffectCount();
    public abstract void reduceApplyingEffectCount();
    public abstract LiveCategoryCtrl.LiveCategory getCurrentCategory();
    public abstract io.reactivex.Single<java.util.List<LiveCategoryCtrl.LiveCategory>> getLiveCategories();
    public abstract ListenableFuture<FunStickerTemplate> applyFunSticker(@NonNull FunStickerTemplate template);

    /**
     * sponsoredMode and paused are volatile so a write on one thread is seen by reads on others;
     * tabIndex and modeValue are only stored here and never read in this class.
     */
    public volatile boolean sponsoredMode;
    public volatile boolean paused;
    public int tabIndex;
    public int modeValue;

    @Override
    public io.reactivex.Single<java.util.List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories() {
        return getLiveCategories();
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        onFlashChanged(enabled);
    }

    @Override
    public void setTitle(String title) {
        onMessage(title);
    }

    @Override
    public void showMessage(CharSequence message) {
        showHint(message);
    }

    @Override
    public void setResultUri(@NonNull android.net.Uri uri) {
        onCaptureSaved(uri);
    }

    @Override
    public void setPreviewUri(@NonNull android.net.Uri previewUri) {
        onShareUri(previewUri);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // One flag drives both the capture buttons and the media buttons.
        setCaptureButtonsVisible(enabled);
        setMediaButtonsVisible(enabled);
    }

    @Override
    public void setSponsoredMode(boolean sponsored) {
        sponsoredMode = sponsored;
    }

    @Override
    public boolean isSponsored() {
        return sponsoredMode;
    }

    @Override
    public void setTabIndex(int index) {
        tabIndex = index;
    }

    @Override
    public void setMode(int value) {
        modeValue = value;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void hideLoading() {
        // Hiding the loading state is treated as the camera being ready; onCameraReady is a no-op
        // here.
        onCameraReady();
    }

    @Override
    public void clearState() {
        resetCameraState();
    }

    @Override
    public void applySkuItem(veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2 sku, int sectionId) {
        // The count goes up before the selection and comes down in finally, so it stays balanced
        // even when selectSku throws.
        increaseApplyingEffectCount();
        try {
            sku.selectSku(sectionId);
        } finally {
            reduceApplyingEffectCount();
        }
    }

    /** Back to no look chosen: live and sponsored modes off. */
    public void resetCameraState() {
        // Goes through the setters, so a subclass that overrides them sees the reset.
        setLiveMode(false);
        setSponsoredMode(false);
    }

    public abstract void onCreate();

    public abstract void onNewIntent();

    public abstract void onResume();

    public void onDestroy() {
    }

    public void onPauseCamera() {

    }

}
