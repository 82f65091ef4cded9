/*
 * Wraps the single engine object from VenusPhotoHolder behind one shared instance, which all four
 * static getters return. detectFaces analyses a photo and stores it as the analysed photo together
 * with its face list. getMask, model, updateLayer, updateWigCache and the hair mask methods then
 * read that stored photo, and they return false or null, or throw, when none is stored, so
 * detection has to come first. Mutable state is read and written under lock. The Single-returning
 * methods run on one worker thread, so work queued through them runs one job at a time. reset and
 * resetVenus drop this state between sessions.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.content.dao.MediaRecord;
import app.imagecache.PeltaRelCache;
import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import app.util.HangupListeners;

import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceRectVector;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIIntPoint;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIRecommendFaceContour;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigLuminance;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.torletro.youcammakeup.kernelctrl.sku.TaskOptions;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import effect.EffectSettings;
import face.FaceData;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusPhoto;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusPhotoHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.face.FaceDataUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;

/**
 * The photo engine facade the editor and the camera panels share: face detection on a photo, the
 * photo the engine has analysed, the accessory layers fitted to the face and their masks, the wig
 * and hair dye state, the look intensity parameters, and the SKU and colour thumbnails the hair dye
 * panels need. Engine calls go through one lock ({@link #lock}) and one worker thread.
 */
public final class VenusHelper {

    /** Beauty modes whose strength follows the look intensity slider. */
    public static final Set<BeautyMode> INTENSITY_MODES = Collections.unmodifiableSet(EnumSet.of(
            BeautyMode.EYE_CONTACT, BeautyMode.BLUSH, BeautyMode.EYE_BROW, BeautyMode.EYE_LASHES,
            BeautyMode.EYE_LINES, BeautyMode.EYE_SHADOW, BeautyMode.FACE_CONTOUR, BeautyMode.LIP_STICK,
            BeautyMode.HAIR_DYE, BeautyMode.SKIN_TONER));

    private static final String TAG = "VenusHelper";
    /**
     * Side in pixels of the square swatch that makeThumbnail dyes: 96 × 96 ARGB_8888 is 36,864
     * bytes per swatch.
     */
    private static final int THUMBNAIL_SIZE = 96;
    private static final VenusHelper INSTANCE = new VenusHelper();
    /**
     * Keeps no state, so the single instance handed out by getProcessor can be shared freely.
     */
    private static final LookParameterProcessor PROCESSOR = new LookParameterProcessor();
    /**
     * Key under which detectFaces publishes its face list to FaceDataUnit. It stays GLOBAL until
     * setSessionType changes it, and a change only affects later detections.
     */
    private static volatile FaceDataUnit.SessionType sessionType = FaceDataUnit.SessionType.GLOBAL;

    /** Held around every engine call that reads or writes the analysed photo. */
    public final Object lock = new Object();

    /**
     * A single-thread executor, so everything subscribed on this scheduler runs one job at a time
     * in submission order. The thread is named after TAG.
     */
    private final Scheduler scheduler = Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(ThreadFactories.named(TAG)));
    /**
     * True only while detectFaces(image, orientation) is inside its try block. The finally block
     * clears it even when detection throws.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Read by detectHair before it takes the lock, so it is volatile to make a change from another
     * thread visible there.
     */
    private volatile boolean hairDetectionEnabled = true;
    /**
     * Set when an applyBeautifierTask Single is subscribed and cleared in its doFinally, so it is
     * non-null only while a task is running.
     */
    @Nullable private volatile BeautifierTaskInfo currentTask;
    /**
     * The photo of the last successful analyzeImage. It is null until then and again after
     * releaseFaceBuffers, and most engine methods below bail out when it is null.
     */
    @Nullable private ImageBufferWrapper preparedImage;
    /**
     * Faces of the analysed photo in the order readFace accepted them. FaceDataUnit's selected
     * face index is an index into this list.
     */
    private final List<FaceData> faces = new ArrayList<>();

    /** Fitted accessory layers by slot, and the masks they draw through. */
    private final Map<Layer, EffectSettings.EffectLayer> layers = new EnumMap<>(Layer.class);
    /**
     * A mask is created at most once per slot, and only while a photo is analysed. getLayerMask
     * hands one out only when the slot also holds a layer.
     */
    private final Map<Layer, Bitmap> layerMasks = new EnumMap<>(Layer.class);
    /** The engine's natural-looking placement of each accessory on the current face. */
    private final Map<Accessory, UITransform> accessoryModels = new EnumMap<>(Accessory.class);

    @Nullable private UIWarpedWigImageInfo warpedWigImageInfo;
    @Nullable private UITransform wigTransform;
    @Nullable private UIWigModelAnchor wigModelAnchor;
    /**
     * Cleared by each wig setter and set again only when updateWigCache gets a zero status from
     * the engine.
     */
    private boolean wigCacheValid;

    private int peltaRelWidth;
    private int peltaRelHeight;
    /**
     * Owned buffer that undoPeltaRelBrush restores. It is released when commitPeltaRelBrush
     * replaces it and in reset.
     */
    @Nullable private CImageBuffer committedPeltaRelMask;
    @Nullable private SkuUnit2.PaletteItem hairPalette;

    /**
     * Slot keys of layers and layerMasks. Each accessory update and clear method works on exactly
     * one slot.
     */
    private enum Layer {
        PRIMARY, SECONDARY, TERTIARY, CHEEK, BROW, SHADOW
    }

    /**
     * hasAccessory matches these constants by name against another enum, so renaming a constant
     * silently breaks the match with its namesake there.
     */
    private enum Accessory {
        EYE_WEAR, HAIR_BAND, NECKLACE, LEFT_EARRING, RIGHT_EARRING, HAT
    }

    /** Faces found on a photo, or the detection given up. */
    public interface FaceDetectionCallback {
        void onComplete(List<FaceData> faceDataList);

        void onCancel();
    }

    /**
     * Redirects onComplete to onFaceDetected through a default method. Implementers still have to
     * supply onCancel.
     */
    public interface FaceDetectCallback extends FaceDetectionCallback {
        void onFaceDetected(List<FaceData> list);

        @Override
        default void onComplete(List<FaceData> faceDataList) {
            onFaceDetected(faceDataList);
        }
    }

    /**
     * Same adapter as FaceDetectCallback, but it forwards to onDetected.
     */
    public interface FaceListener extends FaceDetectionCallback {
        void onDetected(List<FaceData> list);

        @Override
        default void onComplete(List<FaceData> faceDataList) {
            onDetected(faceDataList);
        }
    }

    /**
     * Same adapter again, forwarding onComplete to onResult.
     */
    public interface Callback extends FaceDetectionCallback {
        void onResult(List<FaceData> faceDataList);

        @Override
        default void onComplete(List<FaceData> faceDataList) {
            onResult(faceDataList);
        }
    }

    private VenusHelper() {
    }

    // ---- the instance and the engine ----

    public static VenusHelper getInstance() {
        return INSTANCE;
    }

    /**
     * All four instance getters return INSTANCE, so hair, face and detection callers share one
     * face list, one analysed photo and one lock.
     */
    public static VenusHelper getHairInstance() {
        return INSTANCE;
    }

    public static VenusHelper getFaceInstance() {
        return INSTANCE;
    }

    public static VenusHelper getDetector() {
        return INSTANCE;
    }

    /**
     * getVenus and getVenusPhoto both go through here, so every engine call in this class reaches
     * VenusPhotoHolder's single instance.
     */
    public static BaseVenusPhoto getVenusCore() {
        return VenusPhotoHolder.getInstance();
    }

    public static BaseVenusPhoto getVenus() {
        return getVenusCore();
    }

    public static BaseVenusPhoto getVenusPhoto() {
        return getVenusCore();
    }

    public static void setSessionType(FaceDataUnit.SessionType type) {
        sessionType = type;
    }

    /** Forgets the photo of the editing session: faces, fitted layers, wig and hair dye state. */
    public static void reset() {
        final VenusHelper helper = INSTANCE;
        // The whole reset runs under lock, so a method that also takes the lock sees either the
        // old state or the cleared one, never a mix.
        synchronized (helper.lock) {
            helper.currentTask = null;
            helper.resetPreview();
            helper.resetFaces();
            helper.releaseFaceBuffers();
            helper.layers.clear();
            helper.layerMasks.clear();
            helper.accessoryModels.clear();
            helper.hairPalette = null;
            // The native buffer is released before the reference is dropped. Setting the field to
            // null alone would not free it.
            if (helper.committedPeltaRelMask != null) {
                helper.committedPeltaRelMask.release();
                helper.committedPeltaRelMask = null;
            }
        }
    }

    /** The engine forgets the analysed photo; the next task analyses its photo again. */
    public static void resetVenus() {
        synchronized (INSTANCE.lock) {
            // Drops the analysed photo and the engine's makeup buffer first. It then deletes the
            // engine's info for each known face rect, but keeps the faces list itself, so
            // getCurrentFace still returns the old face.
            INSTANCE.releaseFaceBuffers();
            for (FaceData face : INSTANCE.faces) {
                getVenusCore().deleteFaceInfo(face.getFaceRect());
            }
        }
    }

    public boolean isModelLoaded() {
        return getVenusCore().isModelLoaded();
    }

    public void waitForModuleLoaded() {
        getVenusCore().waitModelLoaded();
    }

    /** Loads the engine's face models, tracking with AI models where the device runs them. */
    @WorkerThread
    public void initialize(boolean aiTracking) {
        // The tracking choice reaches the engine before this thread blocks until the models are
        // loaded.
        getVenusCore().setAiTracking(aiTracking);
        getVenusCore().waitModelLoaded();
    }

    /** Makes the engine ready for a photo task (models loaded). */
    @WorkerThread
    public void prepare() {
        // Only waits for the models. prepare and initVenus do no other setup.
        waitForModuleLoaded();
    }

    @WorkerThread
    public void initVenus() {
        prepare();
    }

    public boolean isRunning() {
        return running.get();
    }

    @Nullable
    public BeautifierTaskInfo getCurrentTask() {
        return currentTask;
    }

    public void setEnabled(boolean enabled) {
        hairDetectionEnabled = enabled;
    }

    // ---- faces ----

    /** The biggest face, the one the editor starts with; -1 for no face. */
    public static int getMainFaceIndex(List<FaceData> faceDataList) {
        // The strict > below keeps the first of two equally large faces. An empty list returns -1,
        // and a list of zero-area faces returns 0 because biggest starts at -1.
        int index = -1;
        long biggest = -1;
        for (int i = 0; i < faceDataList.size(); i++) {
            final UIFaceRect rect = faceDataList.get(i).getFaceRect();
            // Width is cast to long before the multiplication so large rects cannot overflow int.
            // For example, faces of 100×80 (area 8000) and 90×90 (area 8100) give index 1.
            final long area = (long) (rect.getRight() - rect.getLeft()) * (rect.getBottom() - rect.getTop());
            if (area > biggest) {
                biggest = area;
                index = i;
            }
        }
        return index;
    }

    /** Detects the faces of image (upright as orientation says) and keeps the photo as the analysed one. */
    @WorkerThread
    public List<FaceData> detectFaces(ImageBufferWrapper image, UIImageOrientation orientation) {
        synchronized (lock) {
            // Set only after the lock is taken, so isRunning reports a detection that is actually
            // holding the engine, not one still waiting for the lock.
            running.set(true);
            try {
                final BaseVenusPhoto venus = getVenusCore();
                final List<FaceData> result = new ArrayList<>();
                // A missing image returns an empty list without touching faces or the analysed
                // photo, so the previous session state stays.
                if (image == null || image.getImageBuffer() == null) {
                    return result;
                }
                final int analyzed = venus.analyzeImage(image.getImageBuffer());
                // Any non-zero status counts as failure. The previous analysed photo and faces
                // stay in place and the caller gets an empty list.
                if (analyzed != 0) {
                    Log.error(TAG, "AnalyzeImage failed " + analyzed + ", orientation " + orientation);
                    return result;
                }
                // Stored before faces are read, so a photo with zero faces still becomes the
                // analysed one that masks and hair detection use.
                preparedImage = image;
                final UIFaceRectVector rects = new UIFaceRectVector();
                venus.getFaceInfos(Integer.MAX_VALUE, rects);
                for (int i = 0; i < rects.size(); i++) {
                    // Rects rejected by readFace leave gaps: with engine rects 0, 1, 2 and rect 1
                    // rejected, result holds faces with index 0 and 2 at positions 0 and 1.
                    final FaceData face = readFace(venus, i, new UIFaceRect(rects.get(i)));
                    if (face != null) {
                        result.add(face);
                    }
                }
                // The face list is replaced and published to FaceDataUnit under the current
                // session type together. Accessory placements are dropped because they were worked
                // out for the old faces.
                faces.clear();
                faces.addAll(result);
                FaceDataUnit.setFaceList(sessionType, result);
                accessoryModels.clear();
                return result;
            } finally {
                running.set(false);
            }
        }
    }

    /** Faces of image; where the engine finds none, the faces known for the photo stay. */
    @WorkerThread
    public List<FaceData> detectFaces(ImageBufferWrapper image, @Nullable List<FaceData> knownFaces) {
        synchronized (lock) {
            // Same thread, same lock: the nested synchronized block re-enters. Detection always
            // assumes an upright photo here.
            final List<FaceData> detected = detectFaces(image, UIImageOrientation.ImageRotate0);
            if (detected.isEmpty() && knownFaces != null) {
                // The fallback copies knownFaces, so later changes to the caller's list do not
                // reach faces. It overwrites the empty list that detection has just published.
                final List<FaceData> kept = new ArrayList<>(knownFaces);
                faces.clear();
                faces.addAll(kept);
                FaceDataUnit.setFaceList(sessionType, kept);
                return kept;
            }
            return detected;
        }
    }

    /** Detects on the worker thread and reports on the main thread. */
    public void detectFaces(final ImageBufferWrapper image, final UIImageOrientation orientation, final FaceDetectionCallback callback) {
        // fromCallable delays detection until subscription, and subscription happens right away.
        // Detection runs on the worker thread, the result comes back on the Android main thread,
        // and any error is logged and reported as onCancel.
        Single.fromCallable(() -> detectFaces(image, orientation))
                .subscribeOn(scheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(callback::onComplete, e -> {
                    Log.errorThrowable(TAG, "detectFaces", e);
                    callback.onCancel();
                });
    }

    /** Runs the editor's face detection on its photo while handle lasts; true when a face was found. */
    public Single<Boolean> detectFaceList(final HangupListeners.ActivityHandle handle, final boolean apply) {
        return Single.create(emitter -> StatusManager.getDefault().detectFaces(new FaceDetectionCallback() {
            @Override
            public void onComplete(List<FaceData> faceDataList) {
                // If the activity is gone by the time detection reports, the Single fails with
                // CancellationException instead of emitting, and the face selection stays
                // untouched.
                if (!handle.isAlive()) {
                    emitter.onError(new java.util.concurrent.CancellationException("activity gone"));
                    return;
                }
                // With apply set, the biggest face becomes the selected one. An empty result
                // leaves the selection alone and emits false.
                if (apply && !faceDataList.isEmpty()) {
                    FaceDataUnit.setSelectedFaceIndex(Math.max(0, getMainFaceIndex(faceDataList)));
                }
                emitter.onSuccess(!faceDataList.isEmpty());
            }

            @Override
            public void onCancel() {
                emitter.onError(new java.util.concurrent.CancellationException("face detection cancelled"));
            }
        }));
    }

    /** The face of the photo a saved picture came from: the one the session selected. */
    public Single<FaceData> loadFaceData(final MediaRecord media, final long imageId) {
        // Runs on the worker thread. It re-analyses the photo imageId at scale 1.0, which replaces
        // faces. It then picks the session's selected index, or NO_FACE when that index is out of
        // range, for example index 2 with only two faces.
        return Single.fromCallable(() -> {
            final ImageBufferWrapper image = ViewEngine.getInstance().getImageBuffer(imageId, 1.0d, null);
            final List<FaceData> list = detectFaces(image, UIImageOrientation.ImageRotate0);
            final int index = FaceDataUnit.getSelectedFaceIndex();
            Log.debug(TAG, "loadFaceData " + media + " faces=" + list.size());
            return index >= 0 && index < list.size() ? list.get(index) : FaceDataUnit.NO_FACE;
        }).subscribeOn(scheduler);
    }

    @Nullable
    public FaceData getCurrentFace() {
        synchronized (lock) {
            final int index = FaceDataUnit.getSelectedFaceIndex();
            // Index -1, or an index left over from a photo with more faces, gives null rather than
            // an exception.
            return index >= 0 && index < faces.size() ? faces.get(index) : null;
        }
    }

    /** The attributes found with the face at rect (an empty vector for a face set by hand). */
    public UIIntVector getFaceAttributeVector(UIFaceRect rect) {
        synchronized (lock) {
            for (FaceData face : faces) {
                final UIFaceRect r = face.getFaceRect();
                // A face matches only when all four edges are equal. Faces built by readFace carry
                // an empty vector, so the result is empty for them too.
                if (r.getLeft() == rect.getLeft() && r.getTop() == rect.getTop()
                        && r.getRight() == rect.getRight() && r.getBottom() == rect.getBottom()
                        && face.getFaceDetail().getAttributeVector() != null) {
                    return face.getFaceDetail().getAttributeVector();
                }
            }
        }
        return new UIIntVector();
    }

    public FaceDataUnit.Snapshot getFaceDataSnapshot() {
        final FaceData face = getCurrentFace();
        // With no selected face, both fields of the snapshot are null.
        return face == null ? new FaceDataUnit.Snapshot(null, null) : new FaceDataUnit.Snapshot(face.getAlignmentData(), face.getFaceRect());
    }

    public void resetFaces() {
        synchronized (lock) {
            faces.clear();
            // Placements are cleared with the faces because each was computed for a face of the
            // old list.
            accessoryModels.clear();
        }
    }

    public void releaseFaceBuffers() {
        synchronized (lock) {
            // With no analysed photo, getMask throws and most other engine methods return false or
            // null until the next successful detection.
            preparedImage = null;
            getVenusCore().releaseMakeupBuffer();
        }
    }

    @Nullable
    private static FaceData readFace(BaseVenusPhoto venus, int index, UIFaceRect rect) {
        // An invalid rect, or a non-zero status from the alignment call, drops the face. The
        // caller then skips it.
        if (!FaceDataUnit.isValidFaceRect(rect)) {
            return null;
        }
        final UIFaceAlignmentData alignment = new UIFaceAlignmentData();
        if (venus.getFaceAlignmentData(rect, alignment) != 0) {
            return null;
        }
        final FaceData face = new FaceData(index, rect, alignment);
        final FaceData.FaceDetail detail = new FaceData.FaceDetail();
        final UIIrisRadius left = new UIIrisRadius();
        final UIIrisRadius right = new UIIrisRadius();
        // Iris radii, wig luminance and the open-mouth flag are read from the engine for this rect
        // alone.
        venus.getIrisRadius(rect, left, right);
        detail.setLeftIrisRadius(left);
        detail.setRightIrisRadius(right);
        final UIWigLuminance luminance = new UIWigLuminance();
        venus.getAutoWigLuminanceParameter(rect, luminance);
        detail.setWigLuminance(luminance);
        detail.setOpenMouth(venus.detectOpenMouth(rect));
        // Always an empty vector here, so getFaceAttributeVector never returns engine attributes
        // for detected faces.
        detail.setAttributeVector(new UIIntVector());
        face.setFaceDetail(detail);
        return face;
    }

    // ---- the photo the engine works on ----

    /** Analyses a new version of the photo (after an edit changed its pixels); true when it has faces. */
    public Single<Boolean> prepareImage(final ImageBufferWrapper image, final boolean keepFaces) {
        return Single.fromCallable(() -> {
            final List<FaceData> known;
            // The face list is copied under lock before detection, because detectFaces clears
            // faces. With keepFaces false there is no fallback, and a photo without faces yields
            // false.
            synchronized (lock) {
                known = keepFaces ? new ArrayList<>(faces) : null;
            }
            return !detectFaces(image, known).isEmpty();
        }).subscribeOn(scheduler);
    }

    public Single<Boolean> renderBuffer(ImageBufferWrapper image, boolean keepFaces) {
        return prepareImage(image, keepFaces);
    }

    /** Runs an editor task on the photo imageId; the task comes back when its pass is done. */
    public Single<BeautifierTaskInfo> applyBeautifierTask(final BeautifierTaskInfo taskInfo, final long imageId) {
        // defer makes currentTask refer to the task being subscribed, not to whichever task was
        // created last.
        return Single.defer(() -> {
            currentTask = taskInfo;
            Log.debug(TAG, "applyBeautifierTask image=" + imageId);
            // Only completion of the setting pass matters. doFinally clears currentTask on
            // success, error or disposal, and the same taskInfo is emitted afterwards.
            return BeautifierManager.getInstance().applySetting(taskInfo.getSetting(), taskInfo)
                    .ignoreElements()
                    .doFinally(() -> currentTask = null)
                    .toSingleDefault(taskInfo);
        });
    }

    /** The engine's difference mask of a skin feature on the analysed photo (white where it acts). */
    public Single<Bitmap> getMask(final BeautyMode mode) {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final ImageBufferWrapper image = preparedImage;
                if (image == null) {
                    throw new IllegalStateException("no photo analysed");
                }
                final CImageBuffer mask = new CImageBuffer();
                // Four bytes per pixel at the analysed photo's size, which matches the ARGB_8888
                // bitmap the bytes are copied into below.
                mask.init(image.getWidth(), image.getHeight(), 4);
                final BaseVenusPhoto venus = getVenusCore();
                final boolean done;
                switch (mode) {
                    // All five wrinkle modes share the engine's single wrinkle mask.
                    case WRINKLE_REMOVAL:
                    case EYE_WRINKLES:
                    case FOREHEAD_LINES:
                    case NASOLABIAL_FOLDS:
                    case LIP_WRINKLE:
                        done = venus.getWrinkleDiffMask(mask);
                        break;
                    case REDNESS_REMOVAL:
                        done = venus.getRednessDiffMask(mask);
                        break;
                    case PORE_REMOVAL:
                        done = venus.getPoreDiffMask(mask);
                        break;
                    case DARK_CIRCLE_REMOVAL:
                        done = venus.getDarkCircleDiffMask(mask);
                        break;
                    case EYE_BAG_REMOVAL:
                        done = venus.getEyeBagDiffMask(mask);
                        break;
                    case CONCEALER:
                        done = venus.getConcealerDiffMask(mask);
                        break;
                    case UNEVEN_SKINTONE:
                        done = venus.getUnevennessDiffMask(mask);
                        break;
                    default:
                        // The native buffer is released before throwing, so an unsupported mode
                        // does not leak it.
                        mask.release();
                        throw new IllegalArgumentException("no mask for " + mode);
                }
                if (!done) {
                    // A false result from the engine frees the buffer and fails the Single with
                    // IllegalStateException.
                    mask.release();
                    throw new IllegalStateException("mask of " + mode + " failed");
                }
                final Bitmap bitmap = Bitmap.createBitmap((int) image.getWidth(), (int) image.getHeight(), Bitmap.Config.ARGB_8888);
                final ByteBuffer pixels = mask.getByteBuffer();
                // copyPixelsFromBuffer reads from the buffer's current position, so rewinding
                // makes the copy start at pixel 0.
                pixels.rewind();
                bitmap.copyPixelsFromBuffer(pixels);
                mask.release();
                return bitmap;
            }
        }).subscribeOn(scheduler);
    }

    public Single<Bitmap> getMaskParams(BeautyMode mode) {
        return getMask(mode);
    }

    /** Box blur of an RGBA buffer in place. */
    public void blurBuffer(CImageBuffer buffer, int radius) {
        final int width = (int) buffer.getWidth();
        final int height = (int) buffer.getHeight();
        final int bpp = (int) buffer.getBytesPerPixel();
        // A radius of 0 or less, or an empty buffer, leaves the bytes as they are.
        if (radius <= 0 || width == 0 || height == 0) {
            return;
        }
        final ByteBuffer bytes = buffer.getByteBuffer();
        // One row or column is copied out before averaging, so each sum reads original values
        // rather than ones this pass has already written.
        final int[] line = new int[Math.max(width, height) * bpp];
        // A separable blur: pass 0 averages along rows, and pass 1 averages the result along
        // columns.
        for (int pass = 0; pass < 2; pass++) {
            final boolean horizontal = pass == 0;
            final int lines = horizontal ? height : width;
            final int length = horizontal ? width : height;
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < length; i++) {
                    // Offsets assume tightly packed rows of width × bpp bytes with no padding.
                    // Every channel, alpha included, is averaged.
                    final int offset = (horizontal ? l * width + i : i * width + l) * bpp;
                    for (int c = 0; c < bpp; c++) {
                        line[i * bpp + c] = bytes.get(offset + c) & 0xFF;
                    }
                }
                for (int i = 0; i < length; i++) {
                    // The window is clipped at the ends and the divisor counts only the pixels
                    // inside it. With radius 1 and a row 10, 20, 90, the results are 15, 40 and 55
                    // (integer division).
                    final int from = Math.max(0, i - radius);
                    final int to = Math.min(length - 1, i + radius);
                    final int offset = (horizontal ? l * width + i : i * width + l) * bpp;
                    for (int c = 0; c < bpp; c++) {
                        int sum = 0;
                        for (int k = from; k <= to; k++) {
                            sum += line[k * bpp + c];
                        }
                        bytes.put(offset + c, (byte) (sum / (to - from + 1)));
                    }
                }
            }
        }
    }

    // ---- accessory layers and accessories ----

    public void updatePrimaryAccessory(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateLayer(Layer.PRIMARY, layer, faceRect, alignment);
    }

    public void updateSecondaryAccessory(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateLayer(Layer.SECONDARY, layer, faceRect, alignment);
    }

    public void updateTertiaryAccessory(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateLayer(Layer.TERTIARY, layer, faceRect, alignment);
    }

    public void updateShadowAccessory(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateLayer(Layer.SHADOW, layer, faceRect, alignment);
    }

    public void updateCheekAndBrowAccessory(@Nullable EffectSettings.EffectLayer cheek, @Nullable EffectSettings.EffectLayer brow, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        // A null layer is skipped, and that slot keeps whatever it held before.
        if (cheek != null) {
            updateLayer(Layer.CHEEK, cheek, faceRect, alignment);
        }
        if (brow != null) {
            updateLayer(Layer.BROW, brow, faceRect, alignment);
        }
    }

    /**
     * The fit* methods simply delegate to the matching update* methods.
     */
    public void fitPrimaryLayer(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updatePrimaryAccessory(layer, faceRect, alignment);
    }

    public void fitSecondaryLayer(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateSecondaryAccessory(layer, faceRect, alignment);
    }

    public void fitTertiaryLayer(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateTertiaryAccessory(layer, faceRect, alignment);
    }

    public void fitShadowLayer(EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateShadowAccessory(layer, faceRect, alignment);
    }

    public void fitCheekAndBrowLayers(@Nullable EffectSettings.EffectLayer cheek, @Nullable EffectSettings.EffectLayer brow, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        updateCheekAndBrowAccessory(cheek, brow, faceRect, alignment);
    }

    public void clearPrimaryAccessory() {
        // Removes the layer and its mask, so the next update for this slot creates a new mask at
        // the size of the photo analysed then.
        clearLayer(Layer.PRIMARY);
    }

    public void clearSecondaryAccessory() {
        clearLayer(Layer.SECONDARY);
    }

    public void clearTertiaryAccessory() {
        clearLayer(Layer.TERTIARY);
    }

    public void clearCheekAccessory() {
        clearLayer(Layer.CHEEK);
    }

    public void clearBrowAccessory() {
        clearLayer(Layer.BROW);
    }

    public void clearShadowAccessory() {
        clearLayer(Layer.SHADOW);
    }

    @Nullable
    public Bitmap getPrimaryAccessoryMask() {
        return getLayerMask(Layer.PRIMARY);
    }

    @Nullable
    public Bitmap getSecondaryAccessoryMask() {
        return getLayerMask(Layer.SECONDARY);
    }

    @Nullable
    public Bitmap getTertiaryAccessoryMask() {
        return getLayerMask(Layer.TERTIARY);
    }

    @Nullable
    public Bitmap getCheekAccessoryMask() {
        return getLayerMask(Layer.CHEEK);
    }

    @Nullable
    public Bitmap getBrowAccessoryMask() {
        return getLayerMask(Layer.BROW);
    }

    @Nullable
    public Bitmap getShadowAccessoryMask() {
        return getLayerMask(Layer.SHADOW);
    }

    @Nullable
    public Bitmap getPrimaryLayerModel() {
        // The *LayerModel getters return the same bitmaps as the matching *AccessoryMask getters.
        return getPrimaryAccessoryMask();
    }

    @Nullable
    public Bitmap getSecondaryLayerModel() {
        return getSecondaryAccessoryMask();
    }

    @Nullable
    public Bitmap getTertiaryLayerModel() {
        return getTertiaryAccessoryMask();
    }

    @Nullable
    public Bitmap getCheekLayerModel() {
        return getCheekAccessoryMask();
    }

    @Nullable
    public Bitmap getBrowLayerModel() {
        return getBrowAccessoryMask();
    }

    @Nullable
    public Bitmap getShadowLayerModel() {
        return getShadowAccessoryMask();
    }

    /**
     * Fits layer to the face: the layer's anchor and reference points go onto the face points it
     * names (start and end), or onto the face rect's middle line when it names none. The mask lets
     * the layer draw over the whole photo (the engine reports no occluder).
     */
    private void updateLayer(Layer slot, EffectSettings.EffectLayer layer, UIFaceRect faceRect, UIFaceAlignmentData alignment) {
        synchronized (lock) {
            // Without start and end points, the layer spans the face rect from left edge to right
            // edge at the rect's middle height.
            final float midY = (faceRect.getTop() + faceRect.getBottom()) / 2f;
            final UIFacePoint start = layer.startPoint != null ? layer.startPoint : point(faceRect.getLeft(), midY);
            final UIFacePoint end = layer.endPoint != null ? layer.endPoint : point(faceRect.getRight(), midY);
            final UIFacePoint anchor = layer.anchorPoint != null ? layer.anchorPoint : point(0, 0);
            // The default reference lies one face width to the right of the default anchor (0, 0).
            final UIFacePoint reference = layer.referencePoint != null ? layer.referencePoint : point(faceRect.getRight() - faceRect.getLeft(), 0);
            final double faceLength = Math.hypot(end.getX() - start.getX(), end.getY() - start.getY());
            final double layerLength = Math.hypot(reference.getX() - anchor.getX(), reference.getY() - anchor.getY());
            final UITransform transform = new UITransform();
            // A zero-length anchor–reference segment gets scale 1 instead of dividing by zero.
            transform.setScale(layerLength == 0 ? 1f : (float) (faceLength / layerLength));
            transform.setRotation((float) Math.toDegrees(Math.atan2(end.getY() - start.getY(), end.getX() - start.getX())
                    - Math.atan2(reference.getY() - anchor.getY(), reference.getX() - anchor.getX())));
            // Shift is start minus anchor, without scale or rotation applied. With all defaults
            // and a face from x=100 to x=300: face length 200, layer length 200, scale 1, rotation
            // 0, shift (100, midY).
            transform.setShiftX(start.getX() - anchor.getX());
            transform.setShiftY(start.getY() - anchor.getY());
            // The transform is written into the caller's layer object too, and a clone of that
            // layer is what the slot keeps.
            layer.transform = transform;
            layers.put(slot, layer.clone());
            final ImageBufferWrapper image = preparedImage;
            // An existing mask is kept, so a photo analysed later at another size keeps the old
            // mask until the slot is cleared.
            if (image != null && !layerMasks.containsKey(slot)) {
                final Bitmap mask = Bitmap.createBitmap((int) image.getWidth(), (int) image.getHeight(), Bitmap.Config.ALPHA_8);
                // Color.BLACK has full alpha, so every ALPHA_8 pixel becomes 255.
                mask.eraseColor(Color.BLACK);
                layerMasks.put(slot, mask);
            }
            Log.debug(TAG, "layer " + slot + " fitted, alignment " + (alignment != null));
        }
    }

    private static UIFacePoint point(float x, float y) {
        final UIFacePoint p = new UIFacePoint();
        p.setX(x);
        p.setY(y);
        return p;
    }

    private void clearLayer(Layer slot) {
        synchronized (lock) {
            layers.remove(slot);
            layerMasks.remove(slot);
        }
    }

    @Nullable
    private Bitmap getLayerMask(Layer slot) {
        synchronized (lock) {
            // A mask left behind without a layer is never handed out.
            return layers.containsKey(slot) ? layerMasks.get(slot) : null;
        }
    }

    /** True when the accessory of this type (AccessoryDrawingCtrl.AccessoryType, by name) is placed on the face. */
    public boolean hasAccessory(Enum<?> accessoryType) {
        for (Accessory accessory : Accessory.values()) {
            // Matches by constant name only. A name that none of these constants carries returns
            // false.
            if (accessory.name().equals(accessoryType.name())) {
                return model(accessory) != null;
            }
        }
        return false;
    }

    @Nullable
    public UITransform getNecklaceModel() {
        return model(Accessory.NECKLACE);
    }

    @Nullable
    public UITransform getVelleZoModel() {
        return model(Accessory.HAIR_BAND);
    }

    @Nullable
    public UITransform getLeftEarringModel() {
        return model(Accessory.LEFT_EARRING);
    }

    @Nullable
    public UITransform getRightEarringModel() {
        return model(Accessory.RIGHT_EARRING);
    }

    @Nullable
    public UITransform getHatModel() {
        return model(Accessory.HAT);
    }

    public void resetEyeWear() {
        resetModel(Accessory.EYE_WEAR);
    }

    public void resetVelleZo() {
        resetModel(Accessory.HAIR_BAND);
    }

    public void resetNecklace() {
        resetModel(Accessory.NECKLACE);
    }

    public void resetLeftEarring() {
        resetModel(Accessory.LEFT_EARRING);
    }

    public void resetRightEarring() {
        resetModel(Accessory.RIGHT_EARRING);
    }

    public void resetHat() {
        resetModel(Accessory.HAT);
    }

    private void resetModel(Accessory accessory) {
        synchronized (lock) {
            accessoryModels.remove(accessory);
        }
    }

    /** The engine's placement of the accessory on the selected face, worked out once per face. */
    @Nullable
    private UITransform model(Accessory accessory) {
        synchronized (lock) {
            // Placements are cached per accessory, not per face. detectFaces, resetFaces, reset
            // and the reset* methods clear them.
            final UITransform known = accessoryModels.get(accessory);
            final FaceData face = getCurrentFace();
            final ImageBufferWrapper image = preparedImage;
            // A cached placement, or null, comes back without calling the engine when there is
            // one, or when there is no selected face or analysed photo.
            if (known != null || face == null || image == null) {
                return known;
            }
            final BaseVenusPhoto venus = getVenusCore();
            final CImageBuffer buffer = image.getImageBuffer();
            final UIFacePoint first = new UIFacePoint();
            final UIFacePoint second = new UIFacePoint();
            final UITransform transform = new UITransform();
            final int result;
            switch (accessory) {
                case EYE_WEAR:
                    result = venus.getEyewearNaturalLookingModelAndTranslation(buffer, first, second, 0, face.getFaceRect(), face.getAlignmentData(), transform);
                    break;
                case HAIR_BAND:
                    result = venus.getVellezoNaturalLookingModelAndTranslation(buffer, first, second, face.getFaceRect(), face.getAlignmentData(), transform);
                    break;
                case NECKLACE:
                    result = venus.getNecklaceNaturalLookingModelAndTranslation(buffer, first, second, face.getFaceRect(), face.getAlignmentData(), transform);
                    break;
                case HAT:
                    result = venus.getHatNaturalLookingModelAndTranslation(buffer, first, second, face.getFaceRect(), face.getAlignmentData(), transform);
                    break;
                default: {
                    final UITransform other = new UITransform();
                    // The engine fills both earring transforms in one call. The requested side
                    // gets transform and the other side writes into a throwaway.
                    result = venus.getEarringNaturalLookingModelAndTranslation(buffer, first, second, new UIFacePoint(), new UIFacePoint(),
                            face.getFaceRect(), face.getAlignmentData(), accessory == Accessory.LEFT_EARRING ? transform : other,
                            accessory == Accessory.LEFT_EARRING ? other : transform);
                }
            }
            // A non-zero status returns null without caching, so the next call asks the engine
            // again.
            if (result != 0) {
                return null;
            }
            accessoryModels.put(accessory, transform);
            return transform;
        }
    }

    // ---- wig ----

    public void setWarpedWigImageInfo(UIWarpedWigImageInfo info) {
        synchronized (lock) {
            // Each wig setter stores its own copy, made through the copy constructor, and marks
            // the cached warp stale.
            warpedWigImageInfo = new UIWarpedWigImageInfo(info);
            wigCacheValid = false;
        }
    }

    public void setWigTransform(UITransform transform) {
        synchronized (lock) {
            wigTransform = new UITransform(transform);
            wigCacheValid = false;
        }
    }

    public void setWigModelAnchor(UIWigModelAnchor anchor) {
        synchronized (lock) {
            wigModelAnchor = new UIWigModelAnchor(anchor);
            wigCacheValid = false;
        }
    }

    /** The engine redraws the warped wig from the stored placement. */
    public void updateWigCache() {
        synchronized (lock) {
            final ImageBufferWrapper image = preparedImage;
            if (warpedWigImageInfo == null || image == null) {
                return;
            }
            // The flag turns true only when the engine returns 0. Without stored warp info or an
            // analysed photo it stays as it was.
            wigCacheValid = getVenusCore().getWarpedWigModel(warpedWigImageInfo, image.getImageBuffer()) == 0;
        }
    }

    /** The wig goes back to where the engine first placed it. */
    public void resetPreview() {
        synchronized (lock) {
            // The engine's wig is reset before the local placement is forgotten, so neither side
            // keeps the old warp.
            getVenusCore().resetWarpWig();
            warpedWigImageInfo = null;
            wigTransform = null;
            wigModelAnchor = null;
            wigCacheValid = false;
        }
    }

    // ---- hair dye ----

    public void setPalette(SkuUnit2.PaletteItem palette) {
        // Stored for the session, and cleared by reset.
        hairPalette = palette;
    }

    public void setPeltaRelSize(int width, int height) {
        synchronized (lock) {
            peltaRelWidth = width;
            peltaRelHeight = height;
        }
    }

    /** The hair mask found again on the analysed photo (at the export size when one was set). */
    public Single<Boolean> updatePeltaRelModel() {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final ImageBufferWrapper image = preparedImage;
                // Without an analysed photo or any known face, the result is false and the engine
                // is not called.
                if (image == null || faces.isEmpty()) {
                    return false;
                }
                final UIFaceRectVector rects = new UIFaceRectVector();
                for (FaceData face : faces) {
                    rects.add(face.getFaceRect());
                }
                Log.debug(TAG, "updatePeltaRelModel " + peltaRelWidth + "x" + peltaRelHeight);
                // Passes the rects of all known faces, with their count, in one engine call.
                return getVenusCore().deepDetectPeltaRelMaskFromRects(image.getImageBuffer(), rects, faces.size(), false);
            }
        }).subscribeOn(scheduler);
    }

    /** Finds the hair of a sample photo before a look is rendered on it. */
    public boolean prepareSamplePeltaRel(ImageBufferWrapper sample, FaceData face) {
        return detectHair(sample.getImageBuffer(), face.getFaceRect(), true);
    }

    @WorkerThread
    public boolean detectHair(CImageBuffer buffer, UIFaceRect faceRect, boolean squarePatch) {
        // When hair detection is disabled, this returns false before taking the lock, so the
        // caller never waits on the engine.
        if (!hairDetectionEnabled) {
            return false;
        }
        synchronized (lock) {
            return getVenusCore().deepDetectPeltaRelMaskFromRect(buffer, faceRect, squarePatch);
        }
    }

    /** The brushed hair mask becomes the one an undo goes back to. */
    public Single<Boolean> commitPeltaRelBrush() {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final ImageBufferWrapper image = preparedImage;
                if (image == null) {
                    return false;
                }
                final CImageBuffer mask = new CImageBuffer();
                // One byte per pixel at the analysed photo's size.
                mask.init(image.getWidth(), image.getHeight(), 1);
                if (!getVenusCore().getPeltaRelMask(mask)) {
                    // On failure only the new buffer is released. The previously committed mask
                    // stays available for undo.
                    mask.release();
                    return false;
                }
                if (committedPeltaRelMask != null) {
                    committedPeltaRelMask.release();
                }
                committedPeltaRelMask = mask;
                return true;
            }
        }).subscribeOn(scheduler);
    }

    /** A brush stroke's mask (one byte a photo pixel) paints hair into (add) or out of the hair mask. */
    public Single<Boolean> updatePeltaRelMask(final ByteBuffer strokeMask, final boolean add, final int brushSize) {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final ImageBufferWrapper image = preparedImage;
                // Only a zero status counts as success. Without an analysed photo the engine is
                // not called.
                return image != null && getVenusCore().updatePeltaRelMask(image.getImageBuffer(), strokeMask, add, brushSize) == 0;
            }
        }).subscribeOn(scheduler);
    }

    /** The hair mask goes back to the last committed one; false when there is none. */
    public Single<Boolean> undoPeltaRelBrush() {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                // The committed buffer stays owned here after an undo, so repeated undos restore
                // the same mask.
                return committedPeltaRelMask != null && getVenusCore().setPeltaRelMask(committedPeltaRelMask);
            }
        }).subscribeOn(scheduler);
    }

    /** Makes the single-colour thumbnails of colors that have none yet; true when all exist. */
    public Single<Boolean> generatePeltaRelThumbnails(final Iterable<YMKPrimitiveData.ColorData> colors) {
        return Single.fromCallable(() -> {
            boolean all = true;
            for (YMKPrimitiveData.ColorData color : colors) {
                // &= rather than &&, so every colour is still tried after one fails.
                all &= makeThumbnail(color);
            }
            return all;
        }).subscribeOn(scheduler);
    }

    public Single<Boolean> loadColors(Iterable<YMKPrimitiveData.ColorData> colors) {
        return generatePeltaRelThumbnails(colors);
    }

    @WorkerThread
    public void prepareColors(List<YMKPrimitiveData.ColorData> colors) {
        for (YMKPrimitiveData.ColorData color : colors) {
            // Results are discarded, so a failed thumbnail is not reported to the caller.
            makeThumbnail(color);
        }
    }

    @WorkerThread
    public void prepareHairColors(List<YMKPrimitiveData.ColorData> colors) {
        prepareColors(colors);
    }

    /** The thumbnails of the colours of the palettes paletteIds. */
    public SingleSource<Boolean> requestThumbnails(final List<String> paletteIds, final NetworkTaskHelper.NetworkTaskContext context) {
        // The palette colour lists are read on the worker thread at subscription, then all their
        // thumbnails are made in one pass.
        return Single.defer(() -> {
            final List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
            for (String paletteId : paletteIds) {
                colors.addAll(PanelDataCenter.getMaskList(paletteId, context));
            }
            return generatePeltaRelThumbnails(colors);
        }).subscribeOn(scheduler);
    }

    /**
     * The engine dyes a swatch of the colour (in its hair dye mode) and the result is kept under
     * the colour's hex and mode name.
     */
    private boolean makeThumbnail(YMKPrimitiveData.ColorData color) {
        // A colour without a mode uses the generic hair dye mode. The cache key is hex plus mode
        // name, so one hex can have one thumbnail per mode.
        final UIPeltaRelMode mode = color.getPeltaRelMode() == null ? UIPeltaRelMode.HAIR_DYE_GENERIC_MODE : color.getPeltaRelMode();
        if (PeltaRelCache.hasThumb(color.getColorHex(), mode.name())) {
            return true;
        }
        final Bitmap swatch = Bitmap.createBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Bitmap.Config.ARGB_8888);
        // OR-ing with 0xFF000000 forces full alpha: 0x00336699 becomes 0xFF336699.
        swatch.eraseColor(color.getColor() | 0xFF000000);
        final ImageBufferWrapper buffer = new ImageBufferWrapper(swatch);
        try {
            // Only the engine call holds the lock. Saving to the cache happens after it is
            // released.
            synchronized (lock) {
                final int result = getVenusCore().generatePeltaRelThumbnail(buffer.getImageBuffer(),
                        new UIColor(color.getRed(), color.getGreen(), color.getBlue()), mode);
                if (result != 0) {
                    return false;
                }
            }
            PeltaRelCache.saveThumb(color.getColorHex(), mode.name(), buffer.toBitmap());
            return true;
        } finally {
            // The swatch buffer is released on every path, including the early false return.
            buffer.release();
        }
    }

    /** Downloads the SKUs of guids (those not stored yet) and stores them. */
    public Single<List<Object>> loadSkus(List<String> guids, NetworkTaskHelper.NetworkTaskContext context) {
        // Every download result is collected in stream order into one list, emitted when the
        // download stream completes.
        return SkuManager2.getInstance()
                .downloadSkuByGuids(guids, new TaskOptions.Builder().setTaskType(context).build())
                .map(result -> (Object) result)
                .toList();
    }

    public Single<List<Object>> syncSkus(List<String> guids, NetworkTaskHelper.NetworkTaskContext context) {
        return loadSkus(guids, context);
    }

    // ---- face contour recommendation ----

    /** The engine's highlight or contour intensities, one a colour, for the mask on the selected face. */
    public UIRecommendFaceContour recommendFaceContour(YMKPrimitiveData.Mask mask, List<YMKPrimitiveData.ColorData> colors) {
        final UIRecommendFaceContour recommendation = new UIRecommendFaceContour();
        final UIIntPoint origin = new UIIntPoint();
        // Without a mask origin, the engine gets the default UIIntPoint.
        if (mask.getOrigin() != null) {
            origin.setX(mask.getOrigin().x);
            origin.setY(mask.getOrigin().y);
        }
        // Any position other than HIGHLIGHT counts as CONTOUR. The enum ordinal is what reaches
        // the engine, so reordering the constants changes the value sent.
        final YMKPrimitiveData.Mask.FaceContourLayerType type = mask.getPosition() == YMKPrimitiveData.Mask.Position.HIGHLIGHT
                ? YMKPrimitiveData.Mask.FaceContourLayerType.HIGHLIGHT : YMKPrimitiveData.Mask.FaceContourLayerType.CONTOUR;
        synchronized (lock) {
            final int result = getVenusCore().getRecommendFaceContour(mask.getPath(), origin, type.ordinal(), toColorVector(colors), recommendation);
            if (result != 0) {
                // A failure is only logged, and the caller gets the recommendation as the engine
                // left it.
                Log.error(TAG, "GetRecommendFaceContour failed " + result);
            }
        }
        return recommendation;
    }

    /**
     * For each layer of layerTypes, the index (among paletteCount palettes of layerCount colours,
     * colors listing them palette by palette) of the palette nearest to the face's skin.
     *
     * @throws IllegalArgumentException when the colours don't make up the palettes or the engine finds none
     */
    public List<Integer> findNearestContours(int paletteCount, int layerCount, List<YMKPrimitiveData.ColorData> colors, List<Integer> layerTypes) {
        // For example, 3 palettes of 2 layers need exactly 6 colours. A paletteCount of 0 or less
        // is always rejected.
        if (paletteCount <= 0 || colors.size() != paletteCount * layerCount) {
            throw new IllegalArgumentException("palettes " + paletteCount + " x " + layerCount + " != colours " + colors.size());
        }
        final UIIntVector types = new UIIntVector();
        for (Integer type : layerTypes) {
            types.add(type);
        }
        final UIIntVector nearest = new UIIntVector();
        synchronized (lock) {
            final int result = getVenusCore().getRecommendFaceContourPalette(paletteCount, toColorVector(colors), types, nearest);
            // A non-zero status or an empty answer both throw, so a returned list always has at
            // least one index.
            if (result != 0 || nearest.isEmpty()) {
                throw new IllegalArgumentException("GetRecommendFaceContourPalette found none: " + result);
            }
        }
        final List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < nearest.size(); i++) {
            indices.add(nearest.get(i));
        }
        return indices;
    }

    private static UIColorVector toColorVector(List<YMKPrimitiveData.ColorData> colors) {
        final UIColorVector vector = new UIColorVector();
        for (YMKPrimitiveData.ColorData color : colors) {
            vector.add(new UIColor(color.getRed(), color.getGreen(), color.getBlue()));
        }
        return vector;
    }

    // ---- look intensity ----

    /** The intensities of settings as the engine's look parameters. */
    public static UILookParameters toUILookParameters(MakeupLookSettings settings) {
        final UILookParameters parameters = new UILookParameters();
        // A mode with no setting contributes 0.
        parameters.setAlmeZaIntensity(intensity(settings, BeautyMode.EYE_CONTACT));
        parameters.setBlushIntensity(intensity(settings, BeautyMode.BLUSH));
        parameters.setEyebrowIntensity(intensity(settings, BeautyMode.EYE_BROW));
        parameters.setEyelashIntensity(intensity(settings, BeautyMode.EYE_LASHES));
        parameters.setEyelinerIntensity(intensity(settings, BeautyMode.EYE_LINES));
        parameters.setLipstickIntensity(intensity(settings, BeautyMode.LIP_STICK));
        parameters.setPeltaRelIntensity(intensity(settings, BeautyMode.HAIR_DYE));
        parameters.setSkinTonerIntensity(intensity(settings, BeautyMode.SKIN_TONER));
        // Eye shadow and face contour send their colour counts, not intensities.
        parameters.setEyeshadowCount(colorCount(settings, BeautyMode.EYE_SHADOW));
        parameters.setFaceContourCount(colorCount(settings, BeautyMode.FACE_CONTOUR));
        return parameters;
    }

    /** A copy of settings with the intensities of parameters. */
    public static MakeupLookSettings applyParameters(MakeupLookSettings settings, UILookParameters parameters) {
        // Works on a copy of settings. Eye shadow and face contour keep their original values
        // because no parameter is written back to them.
        final MakeupLookSettings result = new MakeupLookSettings(settings);
        setIntensity(result, BeautyMode.EYE_CONTACT, parameters.getAlmeZaIntensity());
        setIntensity(result, BeautyMode.BLUSH, parameters.getBlushIntensity());
        setIntensity(result, BeautyMode.EYE_BROW, parameters.getEyebrowIntensity());
        setIntensity(result, BeautyMode.EYE_LASHES, parameters.getEyelashIntensity());
        setIntensity(result, BeautyMode.EYE_LINES, parameters.getEyelinerIntensity());
        setIntensity(result, BeautyMode.LIP_STICK, parameters.getLipstickIntensity());
        setIntensity(result, BeautyMode.HAIR_DYE, parameters.getPeltaRelIntensity());
        setIntensity(result, BeautyMode.SKIN_TONER, parameters.getSkinTonerIntensity());
        return result;
    }

    public static LookParameterProcessor getProcessor() {
        return PROCESSOR;
    }

    /** Scales look parameters to a look intensity through the engine. */
    public static final class LookParameterProcessor {
        public UILookParameters process(UILookParameters parameters, int intensity) {
            final UILookParameters scaled = new UILookParameters();
            final int result = getVenusCore().getLookParameters(parameters, intensity, scaled);
            if (result != 0) {
                Log.error(TAG, "GetLookParameters failed " + result);
                // On failure the unscaled input is returned, so callers always get parameters
                // back.
                return parameters;
            }
            return scaled;
        }
    }

    private static int intensity(MakeupLookSettings settings, BeautyMode mode) {
        final MakeupLookSettings.BaseSetting setting = settings.getSetting(mode);
        return setting == null ? 0 : setting.getIntensity();
    }

    private static int colorCount(MakeupLookSettings settings, BeautyMode mode) {
        final MakeupLookSettings.BaseSetting setting = settings.getSetting(mode);
        return setting == null ? 0 : setting.getColors().size();
    }

    private static void setIntensity(MakeupLookSettings settings, BeautyMode mode, int value) {
        final MakeupLookSettings.BaseSetting setting = settings.getSetting(mode);
        if (setting != null) {
            // The change is made on setting.copy() and stored back with setSetting, rather than on
            // the object getSetting returned. Every colour of the copy gets the same intensity as
            // the setting.
            final MakeupLookSettings.BaseSetting copy = setting.copy();
            copy.setIntensity(value);
            for (YMKPrimitiveData.ColorData color : copy.getColors()) {
                color.setIntensity(value);
            }
            settings.setSetting(mode, copy);
        }
    }
}
