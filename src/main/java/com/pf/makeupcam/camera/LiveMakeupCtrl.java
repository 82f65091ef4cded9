package com.pf.makeupcam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.makeupcam.utility.CameraIdUtils;
import com.pf.pfcamera.PfCamera;
import com.pf.pfcamera.PfCameraFactory;
import com.pf.ymk.template.FunStickerTemplate;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.FrameRenderer;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.LiveFrameRenderer;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.ShadeFinderMode;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.makeup.background.BackgroundConfig;
import app.makeup.background.SkinCareListener;
import face.FaceData;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Runs the live makeup on the camera preview: each preview frame goes to the makeup engine (face
 * tracking, skin care and shade checks) and is drawn through the makeup filter; a capture turns the
 * next usable frame into the picture without makeup and the picture with it. The effects the panels
 * choose reach the engine and the filter through the ApplyEffectCtrl it owns.
 *
 * <p>The static part is shared by every camera screen: one capture or camera action at a time
 * (the busy flag), whether the camera is focusing, and the last makeup picture taken.
 */
public class LiveMakeupCtrl implements LiveLookRenderer {
    private static final String TAG = "LiveMakeupCtrl";

    // ---- shared by every camera screen -------------------------------------------------------

    /**
     * Set while a capture or another camera action runs; a second one is refused until it is
     * cleared.
     */
    private static final AtomicBoolean busy = new AtomicBoolean(false);
    private static volatile boolean autoFocusMoving;
    @Nullable
    private static volatile Bitmap makeupResultImage;

    /**
     * Sets the busy flag to update only if it is expect; true when it did. Taking the flag with
     * (false, true) starts an action; the action clears it with setBusy(false).
     */
    public static boolean compareAndSetBusy(boolean expect, boolean update) {
        return busy.compareAndSet(expect, update);
    }

    /**
     * Callers' other names for compareAndSetBusy.
     */
    public static boolean compareAndSetCapturing(boolean expect, boolean update) {
        return compareAndSetBusy(expect, update);
    }

    public static boolean isClickAllowed(boolean expect, boolean update) {
        return compareAndSetBusy(expect, update);
    }

    public static boolean isActionAllowed(boolean expect, boolean update) {
        return compareAndSetBusy(expect, update);
    }

    public static boolean isIdle(boolean expect, boolean update) {
        return compareAndSetBusy(expect, update);
    }

    public static boolean isAvailable(boolean expect, boolean update) {
        return compareAndSetBusy(expect, update);
    }

    public static void setBusy(boolean value) {
        busy.set(value);
    }

    /**
     * Callers' other names for setBusy.
     */
    public static void setCapturing(boolean value) {
        setBusy(value);
    }

    public static void setActionLocked(boolean value) {
        setBusy(value);
    }

    public static void setLiveMakeupEnabled(boolean value) {
        setBusy(value);
    }

    public static boolean isBusy() {
        return busy.get();
    }

    /**
     * Callers' other names for isBusy: panels ignore flings while a capture or action runs.
     */
    public static boolean isCapturing() {
        return isBusy();
    }

    public static boolean isProcessing() {
        return isBusy();
    }

    public static boolean isApplying() {
        return isBusy();
    }

    public static boolean isApplyingEffect() {
        return isBusy();
    }

    public static boolean isRecording() {
        return isBusy();
    }

    public static boolean isColorSlideBlocked() {
        return isBusy();
    }

    /**
     * While the camera focuses, a capture waits for the first frame after focusing ends.
     */
    public static void setAutoFocusMoving(boolean moving) {
        autoFocusMoving = moving;
    }

    /**
     * Callers' other names for setAutoFocusMoving.
     */
    public static void setFocusMoving(boolean moving) {
        setAutoFocusMoving(moving);
    }

    public static void setFocusing(boolean moving) {
        setAutoFocusMoving(moving);
    }

    public static boolean isAutoFocusMoving() {
        return autoFocusMoving;
    }

    /**
     * The picture with makeup of the last capture, for the screens that go on with it; null after
     * releaseMakeupResultImage.
     */
    @Nullable
    public static Bitmap getMakeupResultImage() {
        return makeupResultImage;
    }

    /**
     * Callers' other names for getMakeupResultImage.
     */
    @Nullable
    public static Bitmap getFlattenedImage() {
        return getMakeupResultImage();
    }

    @Nullable
    public static Bitmap getLiveBuffer() {
        return getMakeupResultImage();
    }

    public static void releaseMakeupResultImage() {
        makeupResultImage = null;
    }

    /**
     * The bitmap's pixels as the engine takes them (rows of getRowBytes() bytes, e.g. four bytes a
     * pixel for ARGB_8888); an empty array for a missing bitmap.
     */
    @NonNull
    public static byte[] bitmapToBytes(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        final java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Hands the eye model's reference points to the engine for frames of the given size.
     */
    public static void initEyeModel(CUIVenusLive engine, PfCamera.CameraSize size) {
        engine.initialEyeModelCommonInfo(EyeModel.eyeReferencePoints, size.width, size.height);
        final LiveSettings settings = LiveSettings.getInstance();
        engine.getAlmeZaModelParameters(size.width, size.height, settings.getAlmeZaModelWidth(),
                settings.getAlmeZaModelHeight(), settings.getAlmeZaModelLength());
    }

    // ---- the controller of one camera screen ------------------------------------------------

    public final CameraHost host;
    public final CLMakeupLiveFilter filter;
    public final GPUImage.ScaleType scaleType;
    public final PfCameraFactory.CameraLibrary cameraLibrary;
    /**
     * Whether frames go through face tracking; without it they are only drawn.
     */
    public final boolean trackFaces;
    public final ApplyEffectCtrl effectCtrl;
    public final LiveFrameRenderer renderer;
    public final IntensitySeekBar intensitySeekBar = new IntensitySeekBar();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final BehaviorSubject<Boolean> faceDetected = BehaviorSubject.createDefault(Boolean.FALSE);

    @Nullable
    public Camera camera;
    public int cameraId = -1;
    /**
     * 1 for the front camera, 0 for the back camera, as Camera.CameraInfo numbers them.
     */
    public int cameraFacing = 1;
    @Nullable
    public Camera.Size previewSize;
    public volatile int frameWidth;
    public volatile int frameHeight;
    /**
     * 1 once the camera preview has been started.
     */
    public volatile int previewState;
    public volatile boolean rendering = true;
    public volatile boolean paused;
    public volatile boolean released;
    @Nullable
    public FocusCtrl focusCtrl;
    @Nullable
    public Object debugConfig;
    @Nullable
    public CameraInfo cameraConfig;
    public boolean showDebugInfo;
    public boolean showDebugFilter;
    public boolean showPreview = true;
    public int faceTrackingMode;
    public int beautyLevel;
    public int smoothLevel;
    public int intensity = 50;
    public int analysisLevel;
    public boolean highQuality;
    public boolean meteringEnabled;
    public boolean effectsEnabled = true;
    public boolean frameSkipEnabled;
    /** The low-tier hair camera mode (PeltaRelEffectPanel switches it on where the device is not high tier). */
    public boolean hairCamMode;
    /** Hair detection for the live hair dye (PeltaRelConsultationPanel switches it on where the device is not low end). */
    public boolean hairDetectionEnabled;
    public boolean skinCareEnabled;
    public boolean skinCareMode;
    public boolean skinAnalysisEnabled;
    public final boolean[] skinAnalysisFeatures = new boolean[4];
    public boolean shadeFinderEnabled;
    public boolean shadeAnalysisEnabled;
    public ShadeFinderMode shadeFinderMode = ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4;
    @Nullable
    public SkinCareListener skinCareListener;
    @Nullable
    public volatile FrameListener frameListener;
    @Nullable
    public ShadeAnalysisCallback shadeAnalysisCallback;
    @Nullable
    public FunStickerTemplate funSticker;

    @Nullable
    private FrameData lastFrame;
    private final Queue<FrameData> pendingFrames = new ArrayDeque<>();
    private final List<CaptureRequest> pendingCaptures = new ArrayList<>();
    private int lastFaceCount;
    /** The faces the engine tracked on the newest frame, in the frame's coordinates. */
    private volatile List<UIFaceRect> lastFaceRects = Collections.emptyList();

    public LiveMakeupCtrl(CameraHost host, CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType, boolean trackFaces,
                          @Nullable FragmentManager fm) {
        this(host, filter, scaleType, PfCameraFactory.CameraLibrary.CAMERA_1, trackFaces, fm);
    }

    public LiveMakeupCtrl(CameraHost host, CLMakeupLiveFilter filter, GPUImage.ScaleType scaleType,
                          PfCameraFactory.CameraLibrary cameraLibrary, boolean trackFaces, @Nullable FragmentManager fm) {
        this.host = host;
        this.filter = filter;
        this.scaleType = scaleType;
        this.cameraLibrary = cameraLibrary;
        this.trackFaces = trackFaces;
        this.renderer = LiveFrameRenderer.create(filter);
        this.effectCtrl = new ApplyEffectCtrl(this, CUIVenusLive.getMaxDetectedFaceCount(), fm);
        GPUImageCameraView view = host.getCameraView();
        if (view != null) {
            view.getGPUImage().setScaleType(scaleType);
            view.setFilter(filter);
        }
    }

    public CLMakeupLiveFilter getFilter() {
        return filter;
    }

    public ApplyEffectCtrl getEffectCtrl() {
        return effectCtrl;
    }

    /**
     * Callers' other name for getEffectCtrl.
     */
    public ApplyEffectCtrl getApplyEffectCtrl() {
        return effectCtrl;
    }

    public IntensitySeekBar getIntensitySeekBar() {
        return intensitySeekBar;
    }

    // ---- LiveLookRenderer: what ApplyEffectCtrl asks of its renderer ------------------------

    @Override
    public PfCamera.CameraSize getCamera() {
        return new PfCamera.CameraSize(frameWidth, frameHeight);
    }

    @Override
    public void setFrameSource(BackgroundConfig bgConfig) {
        filter.record("background", bgConfig);
    }

    @Override
    public void updateLayers(List<FilterSettings.AnchorBase> layers, List<FilterSettings.AnchorBase> layerItems,
                             List<Integer> headResIds, List<Integer> bodyResIds, List<Float> alphas,
                             List<List<EarringObjectSettings>> earringObjectSettings, Runnable callback) {
        filter.record("layers", earringObjectSettings);
        // The filter takes the new layers when the next frame is drawn.
        GPUImageCameraView view = host.getCameraView();
        if (view != null) {
            view.getGPUImage().runOnDraw(callback);
        } else {
            callback.run();
        }
    }

    /**
     * The smoothing level the engine uses; 0 or less turns smoothing off.
     */
    @Override
    public void setRenderMode(int mode) {
        smoothLevel = mode;
        effectCtrl.engine.setSkinSmoothFilterStatus(mode > 0, mode);
        filter.enableFeature(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, mode > 0);
    }

    /**
     * The renderer's release, which the eye features call before they preprocess: the frames
     * queued so far are let go; the camera goes on.
     */
    @Override
    public void release() {
        clearFrames();
    }

    // ---- camera -----------------------------------------------------------------------------

    public void setCamera(@Nullable Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
        this.lastFrame = null;
        this.lastFaceCount = 0;
        this.released = false;
        FocusCtrl focus = focusCtrl;
        if (focus != null) {
            focus.setCamera(camera);
        }
    }

    /**
     * Callers' other names for setCamera.
     */
    public void attachCamera(@Nullable Camera camera, int cameraId) {
        setCamera(camera, cameraId);
    }

    public void onCameraOpened(@Nullable Camera camera, int cameraId) {
        setCamera(camera, cameraId);
    }

    /**
     * Called before the preview stops: frames already queued are dropped.
     */
    public void prepareStop() {
        rendering = false;
        clearFrames();
    }

    /**
     * Callers' other name for prepareStop.
     */
    public void onCameraStopping() {
        prepareStop();
    }

    /**
     * Called once the camera is closed: the controller lets go of it, and captures still waiting
     * for a frame fail.
     */
    public void onCameraStopped() {
        prepareStop();
        camera = null;
        lastFrame = null;
        FocusCtrl focus = focusCtrl;
        if (focus != null) {
            focus.setCamera(null);
        }
        failPendingCaptures();
    }

    /**
     * Callers' other name for onCameraStopped.
     */
    public void detachCamera() {
        onCameraStopped();
    }

    /**
     * 1 for the front camera, 0 for the back camera.
     */
    public void setCameraFacing(int facing) {
        cameraFacing = facing;
        if (focusCtrl != null) {
            focusCtrl.setBackCamera(facing == 0);
        }
    }

    public void setPreviewSize(@Nullable Camera.Size size) {
        previewSize = size;
        if (size != null) {
            frameWidth = size.width;
            frameHeight = size.height;
        }
    }

    /**
     * Callers' other name for setPreviewSize.
     */
    public void setCameraPreviewSize(@Nullable Camera.Size size) {
        setPreviewSize(size);
    }

    public void setPreviewState(int state) {
        previewState = state;
    }

    public void startRendering() {
        rendering = true;
    }

    public void stopRendering() {
        rendering = false;
    }

    /**
     * Callers' other names for stopRendering.
     */
    public void stopRender() {
        stopRendering();
    }

    public void pauseRendering() {
        stopRendering();
    }

    /**
     * Frames are dropped while paused; resuming draws them again.
     */
    public void onPause() {
        paused = true;
        clearFrames();
    }

    public void onResume() {
        paused = false;
        rendering = true;
        // The action lock is shared by every camera screen: one coming back starts with none running
        // (another screen's last shot may have left it set when that screen moved on).
        setBusy(false);
    }

    /**
     * Callers' other names for onPause and onResume.
     */
    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    /**
     * Stops taking frames for good; the camera screen is closing.
     */
    public void onDestroy() {
        released = true;
        clearFrames();
        failPendingCaptures();
        shadeAnalysisCallback = null;
        skinCareListener = null;
    }

    public void setFocusCtrl(@Nullable FocusCtrl focusCtrl) {
        this.focusCtrl = focusCtrl;
        if (focusCtrl != null) {
            focusCtrl.setCamera(camera);
            focusCtrl.setBackCamera(cameraFacing == 0);
        }
    }

    /**
     * Callers' other names for setFocusCtrl.
     */
    public void setFocusController(@Nullable FocusCtrl focusCtrl) {
        setFocusCtrl(focusCtrl);
    }

    public void setFaceDetector(@Nullable FocusCtrl focusCtrl) {
        setFocusCtrl(focusCtrl);
    }

    public void setFocusOverlay(@Nullable FocusCtrl focusCtrl) {
        setFocusCtrl(focusCtrl);
    }

    /**
     * The camera this controller reads its rotation from in tests; null uses the opened camera.
     */
    public void setCameraConfig(@Nullable CameraInfo config) {
        cameraConfig = config;
    }

    // ---- frames -----------------------------------------------------------------------------

    /**
     * Processes one preview frame: the engine tracks the face on it, the skin care and shade
     * listeners hear their results, the filter draws it, and a waiting capture takes it.
     */
    public void processFrame(@NonNull FrameData frame) {
        if (released || paused || !rendering || frame.data == null) {
            notifySkipped(frame);
            return;
        }
        frameWidth = frame.width;
        frameHeight = frame.height;
        int faceCount = trackFace(frame);
        if (skinCareEnabled || skinCareMode) {
            reportSkinCare(frame);
        }
        if (shadeFinderEnabled && shadeAnalysisEnabled) {
            reportShade(frame);
        }
        if (faceCount > 0 != lastFaceCount > 0) {
            faceDetected.onNext(faceCount > 0);
        }
        lastFaceCount = faceCount;
        renderer.drawFrame(new LiveFrameRenderer.Frame(frame.data, frame.width, frame.height), null, null);
        GPUImageCameraView view = host.getCameraView();
        if (view != null) {
            view.getGPUImage().getRenderer().drawFrame();
        }
        lastFrame = frame;
        notifyDrawn(frame);
        FrameListener listener = frameListener;
        if (listener != null) {
            listener.onFrameProcessed();
        }
        if (!autoFocusMoving) {
            takePendingCaptures(frame);
        }
    }

    /**
     * Callers' other name for processFrame.
     */
    public void onPreviewFrame(@NonNull FrameData frame) {
        processFrame(frame);
    }

    /**
     * Keeps the frame until the view's thread draws; only the newest queued frame is kept.
     */
    public void queueFrame(@NonNull FrameData frame) {
        synchronized (pendingFrames) {
            pendingFrames.clear();
            pendingFrames.add(frame);
        }
        GPUImageCameraView view = host.getCameraView();
        Runnable draw = new Runnable() {
            @Override
            public void run() {
                FrameData next;
                synchronized (pendingFrames) {
                    next = pendingFrames.poll();
                }
                if (next != null) {
                    processFrame(next);
                }
            }
        };
        if (view != null) {
            view.queueEvent(draw);
        } else {
            draw.run();
        }
    }

    public void clearFrames() {
        synchronized (pendingFrames) {
            pendingFrames.clear();
        }
    }

    /**
     * Callers' other name for clearFrames.
     */
    public void clearPendingFrames() {
        clearFrames();
    }

    public Observable<Boolean> faceDetectedObservable() {
        return faceDetected.distinctUntilChanged();
    }

    private int trackFace(FrameData frame) {
        lastFaceRects = Collections.emptyList();
        if (!trackFaces) {
            return 0;
        }
        CUIVenusLive engine = effectCtrl.engine;
        Object[] faces = new Object[CUIVenusLive.getMaxDetectedFaceCount()];
        effectCtrl.engineLock.lock();
        try {
            engine.trackYUV420Biplanar(frame.data, frame.width, frame.height, frame.rotation, cameraFacing == 1,
                    frame.firstFrame);
            if (!engine.getFaceRectangle(faces)) {
                return 0;
            }
        } finally {
            effectCtrl.engineLock.unlock();
        }
        int count = 0;
        List<UIFaceRect> rects = new ArrayList<>();
        for (Object face : faces) {
            if (face != null) {
                count++;
                if (face instanceof UIFaceRect) {
                    rects.add((UIFaceRect) face);
                }
            }
        }
        lastFaceRects = rects;
        return count;
    }

    private void reportSkinCare(FrameData frame) {
        SkinCareListener listener = skinCareListener;
        if (listener == null) {
            return;
        }
        SkinCare.SkinCareCheckResult check = new SkinCare.SkinCareCheckResult();
        SkinCare.SkinAnalysisReport report = new SkinCare.SkinAnalysisReport();
        boolean checked;
        boolean analyzed = false;
        effectCtrl.engineLock.lock();
        try {
            checked = effectCtrl.engine.getSkinCareCheckResult(check);
            // The frame's skin report goes to the cameras that turn the skin care check on (AI
            // detection and aging count down on it) and to those that turn skin analysis on.
            if ((skinCareEnabled || skinAnalysisEnabled) && check.m_is_face_detected) {
                analyzed = effectCtrl.engine.getSkinCareData(report);
            }
        } finally {
            effectCtrl.engineLock.unlock();
        }
        if (checked) {
            listener.onSkinCareChecked(check);
        }
        if (analyzed) {
            listener.onSkinAnalysisReport(report);
        }
    }

    private void reportShade(FrameData frame) {
        ShadeAnalysisCallback callback = shadeAnalysisCallback;
        if (callback == null) {
            return;
        }
        SkinToneReport report = new SkinToneReport();
        SkinCare.SkinCareCheckResult check = new SkinCare.SkinCareCheckResult();
        boolean found;
        effectCtrl.engineLock.lock();
        try {
            found = effectCtrl.engine.getShadeFinderData(report) && effectCtrl.engine.getSkinCareCheckResult(check);
        } finally {
            effectCtrl.engineLock.unlock();
        }
        if (found) {
            callback.onShadeAnalysis(report, check, frame);
        }
    }

    private static void notifyDrawn(FrameData frame) {
        if (frame.onProcessed != null) {
            frame.onProcessed.onFrameDrawn(new FrameRenderer.Frame(frame.data, frame.width, frame.height));
        }
        if (frame.frameListener != null) {
            frame.frameListener.onFrameProcessed();
        }
    }

    private static void notifySkipped(FrameData frame) {
        if (frame.onProcessed != null) {
            frame.onProcessed.onFrameSkipped(new FrameRenderer.Frame(frame.data, frame.width, frame.height));
        }
    }

    // ---- effects and settings ---------------------------------------------------------------

    /**
     * Shows the fun sticker on the preview (EMPTY takes it off); the future gives the sticker back
     * once the filter has it.
     */
    public ListenableFuture<FunStickerTemplate> applyFunSticker(@NonNull final FunStickerTemplate template) {
        final SettableFuture<FunStickerTemplate> future = SettableFuture.create();
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                funSticker = template == FunStickerTemplate.EMPTY ? null : template;
                filter.enableFeature(CLMakeupLiveFilter.MakeupLiveFeatures.STICKER, funSticker != null);
                filter.record("sticker", funSticker != null ? template.folderPath : null);
                future.set(template);
            }
        };
        GPUImageCameraView view = host.getCameraView();
        if (view != null) {
            view.queueEvent(apply);
        } else {
            apply.run();
        }
        return future;
    }

    /**
     * Makes the preview show the makeup again after the camera restarts: effects on, the current
     * smoothing level back in the engine.
     */
    public void applyOnPreview() {
        effectsEnabled = true;
        setRenderMode(smoothLevel);
    }

    /**
     * Callers' other names for applyOnPreview.
     */
    public void prepareFilter() {
        applyOnPreview();
    }

    public void initFilter() {
        applyOnPreview();
    }

    public void initEffects() {
        applyOnPreview();
    }

    public void setBeautyLevel(int level) {
        beautyLevel = level;
        setRenderMode(level);
    }

    /**
     * Callers' other name for setBeautyLevel.
     */
    public void setSmoothLevel(int level) {
        setBeautyLevel(level);
    }

    /**
     * Turns skin smoothing on at the current level, or off.
     */
    public void setSmoothEnabled(boolean enabled) {
        effectCtrl.engine.setSkinSmoothFilterStatus(enabled, smoothLevel);
        filter.enableFeature(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, enabled);
    }

    /**
     * The makeup intensity the slider gives, 0 to 100.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
        filter.record("intensity", intensity);
    }

    /**
     * Callers' other name for setIntensity.
     */
    public void setEffectIntensity(int intensity) {
        setIntensity(intensity);
    }

    public void setEffectsEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }

    /**
     * Face reshaping (the camera's more-options switch) on or off in the live filter.
     */
    public void setReshapeEnabled(boolean enabled) {
        filter.enableFeature(CLMakeupLiveFilter.MakeupLiveFeatures.FACE_DISTORTION, enabled);
    }

    /**
     * Whether each frame goes through the skin care check (face position, lighting).
     */
    public void setSkinCareEnabled(boolean enabled) {
        skinCareEnabled = enabled;
    }

    public void setSkinCareMode(boolean skinCareMode) {
        this.skinCareMode = skinCareMode;
    }

    public void setSkinAnalysisEnabled(boolean enabled) {
        skinAnalysisEnabled = enabled;
    }

    /**
     * Which skin features the engine measures on each frame: wrinkles, spots, texture and dark
     * circles.
     */
    public void setSkinAnalysisFeatures(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        skinAnalysisFeatures[0] = wrinkle;
        skinAnalysisFeatures[1] = spot;
        skinAnalysisFeatures[2] = texture;
        skinAnalysisFeatures[3] = darkCircle;
        effectCtrl.engineLock.lock();
        try {
            effectCtrl.engine.setSkinCareParametersLive(wrinkle, spot, texture, darkCircle);
        } finally {
            effectCtrl.engineLock.unlock();
        }
    }

    /**
     * Callers' other names for setSkinAnalysisFeatures.
     */
    public void setDetectionFlags(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setFeatures(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setOptions(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setFeatureFlags(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setBeautyEnabled(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setButtonsVisible(boolean wrinkle, boolean spot, boolean texture, boolean darkCircle) {
        setSkinAnalysisFeatures(wrinkle, spot, texture, darkCircle);
    }

    public void setAnalysisLevel(int level) {
        analysisLevel = level;
    }

    /**
     * Hears every frame drawn, besides each frame's own listener (a capture waiting for its
     * image); null: none.
     */
    public void setFrameListener(@Nullable FrameListener listener) {
        frameListener = listener;
    }

    public void setSkinCareListener(@Nullable SkinCareListener listener) {
        skinCareListener = listener;
    }

    /**
     * Callers' other name for setSkinCareListener.
     */
    public void setSkinCareCallback(@Nullable SkinCareListener listener) {
        setSkinCareListener(listener);
    }

    /**
     * The acne camera's form: each face check comes with the head's yaw in degrees (turned left
     * or right), read from the engine's head pose of the first face.
     */
    public void setSkinCareCheckCallback(@Nullable final app.makeup.background.SkinCareCheckCallback callback) {
        if (callback == null) {
            setSkinCareListener(null);
            return;
        }
        setSkinCareListener(new SkinCareListener() {
            @Override
            public void onSkinAnalysisReport(SkinCare.SkinAnalysisReport skinAnalysisReport) {
            }

            @Override
            public void onSkinCareChecked(SkinCare.SkinCareCheckResult result) {
                app.makeup.background.HeadPose pose = new app.makeup.background.HeadPose();
                effectCtrl.engineLock.lock();
                try {
                    effectCtrl.engine.getHeadPoseParameters(0, pose);
                } finally {
                    effectCtrl.engineLock.unlock();
                }
                callback.onSkinCareChecked(result, pose.yaw);
            }
        });
    }

    public void setShadeFinderEnabled(boolean enabled) {
        shadeFinderEnabled = enabled;
    }

    public void setShadeFinderMode(@NonNull ShadeFinderMode mode) {
        shadeFinderMode = mode;
        effectCtrl.engineLock.lock();
        try {
            effectCtrl.engine.setShadeFinderMode(mode);
        } finally {
            effectCtrl.engineLock.unlock();
        }
    }

    public void setShadeAnalysisEnabled(boolean enabled) {
        shadeAnalysisEnabled = enabled;
    }

    public void setShadeAnalysisCallback(@Nullable ShadeAnalysisCallback callback) {
        shadeAnalysisCallback = callback;
    }

    public void setFaceTrackingMode(int mode) {
        faceTrackingMode = mode;
    }

    public void setHighQuality(boolean highQuality) {
        this.highQuality = highQuality;
    }

    public void setMetering(boolean enabled) {
        meteringEnabled = enabled;
    }

    /**
     * Callers' other names for setMetering.
     */
    public void setFaceMeteringEnabled(boolean enabled) {
        setMetering(enabled);
    }

    public void setCameraSettingFaceMetering(boolean enabled) {
        setMetering(enabled);
    }

    public void setFrameSkipEnabled(boolean enabled) {
        frameSkipEnabled = enabled;
    }

    public void setHairCamMode(boolean enabled) {
        hairCamMode = enabled;
    }

    public void setHairDetectionEnabled(boolean enabled) {
        hairDetectionEnabled = enabled;
    }

    public void setShowDebugInfo(boolean show) {
        showDebugInfo = show;
    }

    /**
     * Callers' other names for setShowDebugInfo.
     */
    public void setShowDebug(boolean show) {
        setShowDebugInfo(show);
    }

    public void setDebugMode(boolean show) {
        setShowDebugInfo(show);
    }

    public void setShowDebugFilter(boolean show) {
        showDebugFilter = show;
    }

    /** The device-tier test setting (benchmark runs): debug figures and the debug filter on the preview. */
    public void applyTestConfig(boolean debugInfo, boolean debugFilter) {
        setShowDebugInfo(debugInfo);
        setShowDebugFilter(debugFilter);
    }

    public void setShowPreview(boolean show) {
        showPreview = show;
    }

    public void setDebugConfig(@Nullable Object debugConfig) {
        this.debugConfig = debugConfig;
    }

    /**
     * Turns the makeup filter itself on or off for the preview.
     */
    public void setFilterEnabled(boolean enabled) {
        effectsEnabled = enabled;
    }

    /**
     * Callers' other name for setFilterEnabled.
     */
    public void setCameraSettingFilter(boolean enabled) {
        setFilterEnabled(enabled);
    }

    /**
     * Forgets the faces tracked so far, as for a new person in front of the camera.
     */
    public void reset() {
        lastFaceCount = 0;
        lastFrame = null;
        faceDetected.onNext(Boolean.FALSE);
        clearFrames();
    }

    /**
     * Callers' other names for reset.
     */
    public void resetState() {
        reset();
    }

    public void resetPreview() {
        reset();
    }

    public void clearFaceInfo() {
        reset();
    }

    public void resetSkinCare() {
        reset();
    }

    public void resetSkinCareResult() {
        reset();
    }

    /**
     * Takes every effect off the preview.
     */
    public void resetEffects() {
        for (CLMakeupLiveFilter.MakeupLiveFeatures feature : CLMakeupLiveFilter.MakeupLiveFeatures.values()) {
            filter.enableFeature(feature, false);
        }
        funSticker = null;
    }

    /**
     * Callers' other name for resetEffects.
     */
    public void releaseEffects() {
        resetEffects();
    }

    // ---- capture ----------------------------------------------------------------------------

    /**
     * Takes a picture from the next usable preview frame (the last one when the camera is not
     * focusing). The callback hears onShutter first, then onCaptured on the main thread, or
     * onCaptureFailed when the camera stops before a frame comes.
     */
    public void capture(@NonNull CaptureSettings settings, @Nullable Bitmap watermark, @NonNull CaptureCallback callback) {
        request(new CaptureRequest(settings, watermark, callback, null));
    }

    /**
     * Takes a skin care picture: the engine's skin report of the picture comes with it.
     */
    public void takeSkinCarePicture(@NonNull SkinCareCaptureCallback callback) {
        CaptureSettings settings = new CaptureSettings.Builder().setFrontCamera(cameraFacing == 1)
                .setKeepOriginal(true).build();
        request(new CaptureRequest(settings, null, null, callback));
    }

    /**
     * The skin care camera's form: the side the camera faces, whether the result keeps the
     * original picture, and the analysis settings the result's analysis image is drawn with
     * (null: no analysis image).
     */
    public void takeSkinCarePicture(@NonNull SkinCareCaptureCallback callback, boolean backFacing, boolean keepOriginal,
                                    @Nullable SkinCare.SkinAnalysisParameters params) {
        CaptureSettings settings = new CaptureSettings.Builder().setFrontCamera(!backFacing)
                .setKeepOriginal(keepOriginal).build();
        CaptureRequest captureRequest = new CaptureRequest(settings, null, null, callback);
        captureRequest.analysisParams = params;
        request(captureRequest);
    }

    /**
     * The engine's skin analysis of a picture, drawn as an image of the picture's size.
     */
    @Nullable
    public Bitmap analyzeSkin(int width, int height, @Nullable SkinCare.SkinAnalysisParameters params, int[] pixels) {
        if (params == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return null;
        }
        int[] alpha = pixels.clone();
        boolean done;
        effectCtrl.engineLock.lock();
        try {
            done = effectCtrl.engine.getSkinAnalysisAlpha(alpha, width, height, analysisLevel, params);
        } finally {
            effectCtrl.engineLock.unlock();
        }
        return done ? Bitmap.createBitmap(alpha, width, height, Bitmap.Config.ARGB_8888) : null;
    }

    /**
     * Callers' other name for analyzeSkin.
     */
    @Nullable
    public Bitmap getSkinAnalysisAlphaImage(int width, int height, @Nullable SkinCare.SkinAnalysisParameters params,
                                            int[] pixels) {
        return analyzeSkin(width, height, params, pixels);
    }

    private void request(CaptureRequest captureRequest) {
        if (released || camera == null && lastFrame == null) {
            fail(captureRequest);
            return;
        }
        FrameData frame = lastFrame;
        if (frame != null && !autoFocusMoving) {
            deliver(captureRequest, frame);
            return;
        }
        synchronized (pendingCaptures) {
            pendingCaptures.add(captureRequest);
        }
    }

    private void takePendingCaptures(FrameData frame) {
        List<CaptureRequest> requests;
        synchronized (pendingCaptures) {
            if (pendingCaptures.isEmpty()) {
                return;
            }
            requests = new ArrayList<>(pendingCaptures);
            pendingCaptures.clear();
        }
        for (CaptureRequest captureRequest : requests) {
            deliver(captureRequest, frame);
        }
    }

    private void failPendingCaptures() {
        List<CaptureRequest> requests;
        synchronized (pendingCaptures) {
            requests = new ArrayList<>(pendingCaptures);
            pendingCaptures.clear();
        }
        for (CaptureRequest captureRequest : requests) {
            fail(captureRequest);
        }
    }

    private void fail(final CaptureRequest captureRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (captureRequest.callback != null) {
                    captureRequest.callback.onCaptureFailed();
                }
                if (captureRequest.skinCareCallback != null) {
                    // The skin care shot ends the action its caller started (isIdle(false, true)).
                    setBusy(false);
                    captureRequest.skinCareCallback.onCaptureResult(new CaptureResult(null, null, null,
                            Collections.<FaceData>emptyList(), new SkinCare.SkinAnalysisReport(), false));
                }
            }
        });
    }

    private void deliver(final CaptureRequest captureRequest, FrameData frame) {
        if (captureRequest.callback != null) {
            captureRequest.callback.onShutter();
        }
        // Turned upright as the preview shows it: by the opened camera's display orientation.
        GPUImageCameraView view = host.getCameraView();
        Bitmap original = toBitmap(frame, captureRequest.settings.frontCamera, cameraId < 0 || view == null ? 0
                : CameraIdUtils.getDisplayOrientation(((WindowManager) view.getContext()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation(), cameraId));
        // The engine hands the picture back with the makeup; the stand-in engine leaves it as is.
        Bitmap result = captureRequest.settings.applyMakeup && effectsEnabled
                ? original.copy(Bitmap.Config.ARGB_8888, true) : original;
        if (captureRequest.watermark != null) {
            Bitmap mutable = result.isMutable() ? result : result.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(mutable).drawBitmap(captureRequest.watermark,
                    mutable.getWidth() - captureRequest.watermark.getWidth(),
                    mutable.getHeight() - captureRequest.watermark.getHeight(), null);
            result = mutable;
        }
        makeupResultImage = result;
        if (captureRequest.skinCareCallback != null) {
            final CaptureResult skinResult = analyzeCapture(original, result, captureRequest.analysisParams,
                    captureRequest.settings.frontCamera);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    captureRequest.skinCareCallback.onImageReady();
                    setBusy(false);
                    captureRequest.skinCareCallback.onCaptureResult(skinResult);
                }
            });
        }
        if (captureRequest.callback != null) {
            final LiveMakeupResult makeupResult = new LiveMakeupResult(
                    captureRequest.settings.keepOriginal ? original : result, result);
            makeupResult.faceDetected = lastFaceCount > 0;
            makeupResult.isMakeupApplied = captureRequest.settings.applyMakeup && effectsEnabled;
            makeupResult.effects = makeupResult.isMakeupApplied
                    ? new java.util.ArrayList<>(LiveSettings.getInstance().getActiveModes())
                    : java.util.Collections.<com.pf.ymk.model.BeautyMode>emptyList();
            java.util.List<LiveMakeupResult.Face> faces = new java.util.ArrayList<>();
            List<UIFaceRect> trackedRects = lastFaceRects;
            for (int i = 0; i < lastFaceCount; i++) {
                LiveMakeupResult.Face face = new LiveMakeupResult.Face();
                if (i < trackedRects.size()) {
                    UIFaceRect rect = trackedRects.get(i);
                    int left = rect.left;
                    int right = rect.right;
                    if (captureRequest.settings.frontCamera) {
                        left = result.getWidth() - rect.right;
                        right = result.getWidth() - rect.left;
                    }
                    face.faceRect = com.google.common.base.Optional.of(new Rect(left, rect.top, right, rect.bottom));
                }
                faces.add(face);
            }
            makeupResult.faces = faces;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    captureRequest.callback.onCaptured(makeupResult);
                }
            });
        }
    }

    /**
     * The engine's skin report of a picture. It is valid only when the engine found a face.
     */
    private CaptureResult analyzeCapture(Bitmap original, Bitmap result, @Nullable SkinCare.SkinAnalysisParameters params,
                                         boolean mirror) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        SkinCare.SkinAnalysisReport report = new SkinCare.SkinAnalysisReport();
        SkinCare.SkinCareCheckResult check = new SkinCare.SkinCareCheckResult();
        boolean analyzed;
        effectCtrl.engineLock.lock();
        try {
            analyzed = effectCtrl.engine.getSkinAnalysisReport(pixels, width, height, width * 4, report, false, check, null);
        } finally {
            effectCtrl.engineLock.unlock();
        }
        Bitmap analysisImage = analyzed ? analyzeSkin(width, height, params, pixels) : null;
        // The faces tracked on the frame the picture was taken from, mirrored as the picture is.
        List<FaceData> faces = new ArrayList<>();
        for (UIFaceRect rect : lastFaceRects) {
            UIFaceRect faceRect = new UIFaceRect(rect);
            if (mirror) {
                faceRect.left = width - rect.right;
                faceRect.right = width - rect.left;
            }
            faces.add(new FaceData(faces.size(), faceRect, new UIFaceAlignmentData()));
        }
        return new CaptureResult(original, result, analysisImage, faces, report,
                analyzed && check.m_is_face_detected);
    }

    /**
     * The acne camera's shot: the picture is taken as a skin care picture and handed on with its
     * first face as a FaceAlignmentInfo (the result bitmap is the picture with makeup).
     */
    public void capture(@NonNull final background.CaptureCallback callback, boolean backFacing, boolean keepOriginal) {
        takeSkinCarePicture(new SkinCareCaptureCallback() {
            @Override
            public void onImageReady() {
                callback.onImageReady();
            }

            @Override
            public void onCaptureResult(CaptureResult result) {
                if (result.originalImage == null) {
                    return;
                }
                List<Rect> rects = new ArrayList<>();
                for (FaceData face : result.faces) {
                    rects.add(new Rect(face.faceRect.left, face.faceRect.top, face.faceRect.right,
                            face.faceRect.bottom));
                }
                app.makeup.background.FaceAlignmentInfo fai = new app.makeup.background.FaceAlignmentInfo(
                        result.originalImage, rects, Collections.<android.graphics.PointF>emptyList());
                fai.setResultBitmap(result.resultImage);
                callback.onAlignmentReady(fai);
            }
        }, backFacing, keepOriginal, null);
    }

    /**
     * Runs the acne engine on each shot: the engine marks the acne it finds on a copy of the
     * picture (the shot's result) and reports the GEA grade and the pimple, blackhead and
     * pigmented mark counts (the shot's score). False when the engine fails on any shot.
     */
    public boolean detectAcne(List<analysis.AcneCapture> captures) {
        for (analysis.AcneCapture capture : captures) {
            Bitmap original = capture.getOriginal();
            int width = original.getWidth();
            int height = original.getHeight();
            int[] pixels = new int[width * height];
            original.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] marked = pixels.clone();
            int[] counts = new int[4];
            boolean detected;
            effectCtrl.engineLock.lock();
            try {
                detected = effectCtrl.engine.autoDetectAcneLive(pixels, marked, width, height, null)
                        && effectCtrl.engine.getAcneGeaAndCount(counts);
            } finally {
                effectCtrl.engineLock.unlock();
            }
            if (!detected) {
                return false;
            }
            capture.setResult(Bitmap.createBitmap(marked, width, height, Bitmap.Config.ARGB_8888));
            capture.setScore(new analysis.AcneScore(counts[0], counts[2], counts[1], counts[3]));
        }
        return true;
    }

    /**
     * Turns an NV21 frame into an ARGB picture, mirrored for the front camera and then turned
     * clockwise by degrees (0, 90, 180, 270) as the preview shows it.
     */
    public static Bitmap toBitmap(FrameData frame, boolean mirror, int degrees) {
        int width = frame.width;
        int height = frame.height;
        int[] argb = new int[width * height];
        byte[] yuv = frame.data;
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & yuv[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0 && uvp + 1 < yuv.length) {
                    v = (0xff & yuv[uvp++]) - 128;
                    u = (0xff & yuv[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                int x = mirror ? width - 1 - i : i;
                argb[degrees == 90 ? x * height + height - 1 - j : degrees == 180 ? (height - 1 - j) * width + width - 1 - x
                        : degrees == 270 ? (width - 1 - x) * height + j : j * width + x]
                        = 0xff000000 | (r << 6 & 0xff0000) | (g >> 2 & 0xff00) | (b >> 10 & 0xff);
            }
        }
        boolean turned = degrees % 180 != 0;
        return Bitmap.createBitmap(argb, turned ? height : width, turned ? width : height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    private static final class CaptureRequest {
        final CaptureSettings settings;
        @Nullable
        final Bitmap watermark;
        @Nullable
        final CaptureCallback callback;
        @Nullable
        final SkinCareCaptureCallback skinCareCallback;
        @Nullable
        SkinCare.SkinAnalysisParameters analysisParams;

        CaptureRequest(CaptureSettings settings, @Nullable Bitmap watermark, @Nullable CaptureCallback callback,
                       @Nullable SkinCareCaptureCallback skinCareCallback) {
            this.settings = settings;
            this.watermark = watermark;
            this.callback = callback;
            this.skinCareCallback = skinCareCallback;
        }
    }

    // ---- types ------------------------------------------------------------------------------

    /**
     * A camera set for tests: which side it faces and how its picture is turned.
     */
    public static final class CameraInfo {
        public final boolean isFront;
        public final int orientation;

        public CameraInfo(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }
    }

    /**
     * One preview frame: NV21 bytes, the size after cropping, its rotation in degrees, whether it
     * is the first frame of the camera, and who hears when it has been processed.
     */
    public static class FrameData {
        public byte[] data;
        public int width;
        public int height;
        public int rotation;
        public boolean firstFrame;
        @Nullable
        public FrameRenderer.FrameCallback<FrameRenderer.Frame> onProcessed;
        @Nullable
        public FrameListener frameListener;
    }

    /**
     * Hears that a frame has been processed and drawn.
     */
    public interface FrameListener {
        void onFrameProcessed();
    }

    /**
     * The shade finder's result for one frame: the skin tone, the face check, and the frame.
     */
    public interface ShadeAnalysisCallback {
        void onShadeAnalysis(SkinToneReport report, SkinCare.SkinCareCheckResult check, FrameData frame);
    }

    /**
     * A makeup capture: the picture as the camera took it (the result itself when the original
     * was not kept) and the picture with makeup.
     */
    public static class LiveMakeupResult {
        public final Bitmap originalResultImage;
        public final Bitmap bitmap;

        public LiveMakeupResult(Bitmap originalResultImage, Bitmap bitmap) {
            this.originalResultImage = originalResultImage;
            this.bitmap = bitmap;
        }

        /** Whether the picture was taken with the live makeup drawn on it. */
        public boolean isMakeupApplied;
        /** The makeup on the picture: the beauty modes active in LiveSettings when it was taken. */
        public java.util.List<com.pf.ymk.model.BeautyMode> effects = java.util.Collections.emptyList();
        /** Whether the tracker saw a face on the preview when the picture was taken. */
        public boolean faceDetected;
        /** One entry per tracked face; a box only where the tracker reported one. */
        public java.util.List<Face> faces = java.util.Collections.emptyList();

        public static final class Face {
            public com.google.common.base.Optional<android.graphics.Rect> faceRect = com.google.common.base.Optional.absent();
        }
    }

    public interface CaptureCallback {
        /**
         * The picture is being taken.
         */
        default void onShutter() {}

        void onCaptured(LiveMakeupResult result);

        /**
         * No picture: the camera stopped first.
         */
        default void onCaptureFailed() {}
    }

    /**
     * A skin care capture: the picture, the picture with makeup, the skin analysis image, the
     * faces found, the skin report, and whether the report can be used (a face was found).
     */
    public static class CaptureResult {
        public final Bitmap originalImage;
        public final Bitmap resultImage;
        public final Bitmap analysisImage;
        public final List<FaceData> faces;
        public final SkinCare.SkinAnalysisReport report;
        public final boolean isValid;

        public CaptureResult(Bitmap originalImage, Bitmap resultImage, Bitmap analysisImage, List<FaceData> faces,
                             SkinCare.SkinAnalysisReport report, boolean isValid) {
            this.originalImage = originalImage;
            this.resultImage = resultImage;
            this.analysisImage = analysisImage;
            this.faces = faces;
            this.report = report;
            this.isValid = isValid;
        }
    }

    public interface SkinCareCaptureCallback {
        /**
         * The picture has been taken; the camera may stop.
         */
        void onImageReady();

        void onCaptureResult(CaptureResult result);
    }

    /**
     * Given to a panel that is about to close.
     */
    public interface CloseCallback {
        void onClosed();
    }

    /**
     * The makeup intensity slider: its position, its maximum, and the offset below the maximum
     * where it starts.
     */
    public final class IntensitySeekBar {
        public int max = 100;
        public int offset = 20;
        public int progress = 80;

        public int getMax() {
            return max;
        }

        public int getOffset() {
            return offset;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = Math.max(0, Math.min(max, progress));
            setIntensity(this.progress);
        }
    }
}
