/*
 * Java side of the live camera engine, layered over the native CUIVenusLive binding. It shares its
 * ReentrantLock with the photo engine it is built from, counts users with addRef and release, and
 * hands out up to fourteen slots through a lock-free bit mask. loadInternalModels asks the engine
 * for its model versions, resolves each to a file path, keeps the paths for describeState and
 * passes them back. applyBadLighting does the same for the bad-lighting models when the subclass
 * supplies them. Several native overrides turn a false or non-zero result into an exception, and
 * setMaxDetectedFaceNumber clamps its argument.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIColor;
import com.torletro.youcammakeup.jniproxy.UIColorVector;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.utility.Log;
import app.threading.ThreadChecks;
import app.util.Exceptions;
import app.util.StringUtils2;
import checks.Preconditions2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class BaseVenusLive extends CUIVenusLive {
    /**
     * Taken from the photo engine, so the live and photo objects share one lock.
     */
    public final ReentrantLock lock;
    /**
     * Bit i set means slot i is in use; allocateSlot only ever hands out bits 0 to 13.
     */
    public final AtomicInteger slots = new AtomicInteger(0);

    /**
     * Changed under the lock in addRef and release; describeState reads it without the lock.
     */
    public int refCount;
    /**
     * These path fields are volatile so that a thread calling describeState sees the paths written
     * by loadInternalModels.
     */
    public volatile String detectModelPath;
    public volatile String alignModelPath;
    public volatile String skinMapModelPath;
    public volatile String hairMaskModelPath;
    public volatile String backgroundModelPath;
    public volatile boolean aiTracking;

    /** The live brow handed over before each frame's makeup call: its level (mode, mask, anchors) and colour. */
    public volatile com.pf.makeupcam.camera.FilterSettings.ProcessingQuality.QualityLevel eyebrowShape;
    public volatile int eyebrowColor;

    public BaseVenusLive(BaseVenusPhoto photo) {
        super(photo);
        this.lock = photo.lock;
    }

    /**
     * Claims the lowest free slot with compare-and-set and retries when another thread changed the
     * mask in between. Example: mask 0b0111 gives an inverse ending in 1000, with three trailing
     * zeros, so slot 3 is claimed and the mask becomes 0b1111.
     */
    public int allocateSlot() {
        while(true) {
            final int old = slots.get();
            // lowest free bit of the slot mask
            final int slot = Integer.numberOfTrailingZeros(~old);
            if (slot >= 14) {
                // every slot is taken: spin until one is released
                continue;
            }
            final int newSlots = (old | (1 << slot));
            if (slots.compareAndSet(old, newSlots)) {
                return slot;
            }
        }
    }

    /**
     * Flips the slot's bit. Called on a slot from allocateSlot, it frees that slot; called on a
     * free slot, it marks the slot taken instead. The loop repeats until the compare-and-set lands
     * on an unchanged mask.
     */
    public void toggleSlot(int slot) {
        while (true) {
            final int old = slots.get();
            final int newSlots = old ^ (1 << slot);
            if (slots.compareAndSet(old, newSlots)) {
                return;
            }
        }
    }

    /** The original-brow mode keeps the user's own brow, so the engine matches its thickness then. */
    public void setEyebrowShape(com.pf.makeupcam.camera.FilterSettings.ProcessingQuality.QualityLevel shape) {
        eyebrowShape = shape;
        setEyebrowMatchOriginalThickness(shape.eyebrowMode == com.torletro.youcammakeup.jniproxy.VN_EyebrowMode.VN_EYEBROW_ORIGINAL_MODE);
    }

    public void setEyebrowColor(int colorIndex) {
        eyebrowColor = colorIndex;
    }

    /**
     * Returns a new vector filled by getEyebrowOriginalColor for the given face rectangle.
     */
    public UIIntVector buildIntVector(UIFaceRect faceRect) {
        final UIIntVector intVector = new UIIntVector();
        getEyebrowOriginalColor(faceRect, intVector);
        return intVector;
    }

    /**
     * Snapshot of one model file for logs; toString labels the exists field as isExist.
     */
    public static class ModelFileInfo {
        public String path;
        public boolean exists;
        public String sha256;
        public long length;

        public ModelFileInfo(String path, boolean exists, String sha256, long length) {
            this.path = path;
            this.exists = exists;
            this.sha256 = sha256;
            this.length = length;
        }


        @Override
        public String toString() {
            return "{" +
                    "path='" + path + '\'' +
                    ", isExist=" + exists +
                    ", SHA-256='" + sha256 + '\'' +
                    ", length=" + length +
                    '}';
        }
    }

    /**
     * A null or empty path gives a blank record with length 0. For an existing file, the SHA-256
     * of its bytes and its length are filled in. If hashing throws IOException, the hash stays n/a
     * but the length is still read. A missing file keeps hash n/a and length -987654321.
     */
    public static ModelFileInfo describeFile(String path) {
        if (StringUtils2.isNullOrEmpty(path)) {
            return new ModelFileInfo("", false, "", 0);
        }
        final File file = new File(path);
        String hash = "n/a";
        long length = -987654321;
        final boolean exist = file.exists();
        if (exist) {
            try {
                hash = Files.asByteSource(file).hash(Hashing.sha256()).toString();
            } catch (IOException ignored) {
            }
            length = file.length();
        }
        return new ModelFileInfo(path, exist, hash, length);

    }

    /**
     * Builds one log line with the tracking flag, refCount and the five model file records in
     * detect, align, skin map, hair mask and background order. Hashing reads each whole file, so a
     * call costs a full read of every model.
     */
    public final String describeState() {
        final ModelFileInfo detect = describeFile(detectModelPath);
        final ModelFileInfo align = describeFile(alignModelPath);
        final ModelFileInfo skinMap = describeFile(skinMapModelPath);
        final ModelFileInfo hairMask = describeFile(hairMaskModelPath);
        final ModelFileInfo background = describeFile(backgroundModelPath);
        return "isAiTracking: " + aiTracking
                + ", refCount = " + refCount
                + " " + detect + align + skinMap + hairMask + background;
    }

    @WorkerThread
    public void applyBadLighting() {
        ThreadChecks.assertWorkerThread();
        // Only subclasses that also implement BadLightingProvider, such as
        // VenusFactory.LiveInstance, get past this check. Others log a warning and return without
        // touching the engine.
        if (!(this instanceof BadLightingProvider)) {
            Log.warn("BaseVenusLive", "Doesn't support bad lighting.");
            return;
        }
        final BadLightingProvider callback = (BadLightingProvider)this;
        final LightingModels.LightingModelConfig config = callback.getLightingConfig();
        // A false result becomes a RuntimeException naming the three paths. That exception, or any
        // native Throwable, is logged with Log.wtf and rethrown through Exceptions.propagate, so
        // callers see the failure.
        try {
            if (!setBadLightingModelPath(config.getBackLight(), config.getExposure(), config.getUnevenLight())) {
                throw new RuntimeException("SetBadLightingModelPath failed, backlight=" + config.getBackLight() +
                        ", exposure=" + config.getExposure() +
                        ", uneven=" + config.getUnevenLight());
            }
        } catch (Throwable e) {
            Log.wtf("BaseVenusLive", "SetBadLightingModelPath failed", e);
            throw Exceptions.propagate(e);
        }
    }

    @WorkerThread
    public void loadInternalModels(boolean isAiTracking) {
        ThreadChecks.assertWorkerThread();

        // GetInternalModelVersion
        final UIFaceModelCacheVector modelVectorEx = new UIFaceModelCacheVector();
        final int result = getInternalModelVersion(modelVectorEx);
        if (result != 0) {
            throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(result));
        }
        // Each entry is wrapped in its ModelFile type and resolved to a path. The paths and the
        // tracking flag are stored before the native call, so describeState can still report them
        // if that call fails.
        detectModelPath = new ModelFile.DavinciModelFile(modelVectorEx.get(0)).resolvePath();
        alignModelPath = new ModelFile.VenusRegressorFile(modelVectorEx.get(1)).resolvePath();
        skinMapModelPath = new ModelFile.SkinMapNetFile(modelVectorEx.get(2)).resolvePath();
        hairMaskModelPath = new ModelFile.SegInitNetFile(modelVectorEx.get(3)).resolvePath();
        backgroundModelPath = new ModelFile.SinetFile(modelVectorEx.get(4)).resolvePath();
        aiTracking = isAiTracking;
        // SetInternalModelPaths
        try {
            // The override of setInternalModelPaths below already throws on a non-zero code. This
            // catch logs that exception or any native error and then rethrows it.
            setInternalModelPaths(detectModelPath, alignModelPath, skinMapModelPath, hairMaskModelPath, backgroundModelPath, isAiTracking);
        } catch (Throwable e) {
            Log.wtf("BaseVenusLive", "SetInternalModelPaths failed", e);
            throw Exceptions.propagate(e);
        }
    }

    public final ReentrantLock getLock() {
        return lock;
    }

    /**
     * Each addRef needs a matching later release. Both methods hold the shared lock, so concurrent
     * calls cannot lose an update.
     */
    public final void addRef() {
        lock.lock();
        try {
            ++refCount;
        } finally {
            lock.unlock();
        }
    }

    /**
     * When the count is 1, the instance is passed to VenusLiveHolder.releaseInstance before the
     * count drops to 0, all under the lock. A release with the count already at 0 is reported as
     * an IllegalStateException through Log.wtf and leaves the count at 0.
     */
    public final void release() {
        lock.lock();
        try {
            Log.debug("BaseVenusLive", "onDestroy start, refCount = " + refCount);
            if (refCount == 1) {
                Log.debug("BaseVenusLive", "onDestroy refCount == 1, release start");
                VenusLiveHolder.releaseInstance(this);
                Log.debug("BaseVenusLive", "releaseLiveVenus done");
            }
            if (refCount > 0) {
                Log.debug("BaseVenusLive", "onDestroy refCount > 0, count--");
                --refCount;
            } else {
                Log.wtf("BaseVenusLive", "onDestroy", new IllegalStateException("Didn't call onCreate first."));
            }
        } finally {
            Log.debug("BaseVenusLive", "onDestroy end");
            lock.unlock();
        }
    }

    /**
     * Picks one of two fixed eight-colour palettes by doApply, passes it to
     * setSkinCareFeatureColor and returns that call's result. The engine receives the colours in
     * the order they are added here.
     */
    public boolean applyLayerColors(boolean doApply) {
        UIColorVector colorVector = new UIColorVector();
        if (doApply) {
            colorVector.add(new UIColor(167, 237, 153));
            colorVector.add(new UIColor(112, 220, 91));
            colorVector.add(new UIColor(255, 191, 225));
            colorVector.add(new UIColor(240, 59, 122));
            colorVector.add(new UIColor(218, 189, 243));
            colorVector.add(new UIColor(205, 134, 242));
            colorVector.add(new UIColor(157, 103, 186));
            colorVector.add(new UIColor(253, 145, 131));
        } else {
            colorVector.add(new UIColor(173, 202, 14));
            colorVector.add(new UIColor(27, 165, 56));
            colorVector.add(new UIColor(51, 204, 204));
            colorVector.add(new UIColor(0, 102, 255));
            colorVector.add(new UIColor(186, 135, 231));
            colorVector.add(new UIColor(255, 233, 81));
            colorVector.add(new UIColor(180, 106, 243));
            colorVector.add(new UIColor(255, 170, 165));
        }
        return setSkinCareFeatureColor(colorVector);
    }

    /**
     * Polls every 10 ms. An interrupt is logged, the interrupt flag is restored, and waiting stops. Any other Throwable from
     * isModelLoaded ends the wait; it is logged together with describeState and not rethrown here.
     */
    public final void waitForModelLoaded() {
        try {
            while (!isModelLoaded()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.errorThrowable("BaseVenusLive", "waitModelLoaded", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } catch (Throwable e) {
            Log.wtf("BaseVenusLive", "isModelLoaded failed.", new RuntimeException(describeState(), e));
        }
    }

    /**
     * Checks the three arrays for null, and checks that colorableLayers has exactly layerNum
     * non-null entries, before the native call. A false result becomes IllegalArgumentException,
     * so whenever this method returns, it returns true.
     */
    @Override
    public final boolean preprocessAlmeZaModel(int[] intermediateModel,
                                            byte[] staticModel,
                                            Object[] colorableLayers,
                                            int[] colors,
                                            int layerNum,
                                            int version,
                                            int skinLiftType,
                                            int faceSlimType,
                                            int headSmallType,
                                            int patchType) {
        boolean succ = super.preprocessAlmeZaModel(
                Preconditions2.checkNotNull(intermediateModel, "intermediate_model == null"),
                Preconditions2.checkNotNull(staticModel, "static_model == null"),
                ArgsChecker.checkArray(colorableLayers, "colorable_layers", layerNum),
                Preconditions2.checkNotNull(colors, "colors == null"),
                layerNum,
                version,
                skinLiftType,
                faceSlimType,
                headSmallType,
                patchType
        );
        if (!succ) {
            throw new IllegalArgumentException("PreprocessAlmeZaModel failed.");
        }
        return true;
    }

    /**
     * As in the other preprocess overrides, false becomes IllegalArgumentException; the arguments
     * go to the native call as given.
     */
    @Override
    public final boolean preprocessEyelinerModel(byte[] staticModel,
                                                 Object[] colorableLayers,
                                                 int group_id,
                                                 int composite_mode,
                                                 int layerNum,
                                                 int patchType) {
        boolean result = super.preprocessEyelinerModel(staticModel, colorableLayers, group_id, composite_mode, layerNum, patchType);
        if (!result) {
            throw new IllegalArgumentException("PreprocessEyelinerModel failed.");
        }
        return true;
    }

    /**
     * Same pattern: a false native result is thrown, so a normal return is always true.
     */
    @Override
    public final boolean preprocessEyelashModel(byte[] staticModel,
                                                Object[] dynamicLayers,
                                                int groupId,
                                                int compositeMode,
                                                int layerNum,
                                                int patchType) {
        boolean result = super.preprocessEyelashModel(staticModel, dynamicLayers, groupId, compositeMode, layerNum, patchType);
        if (!result) {
            throw new IllegalArgumentException("PreprocessEyelashModel failed.");
        }
        return true;
    }

    /**
     * All thirteen arguments are passed through in the same order; only the result is checked.
     */
    @Override
    public final boolean preprocessEyeshadowModel(int[] intermediateModel,
                                                  Object[] colorableLayers,
                                                  int[] colors,
                                                  int[] maskIndices,
                                                  int version,
                                                  int skinLiftType,
                                                  int layerNum,
                                                  int faceSlimType,
                                                  int headSmallType,
                                                  int[] flags,
                                                  int patchType,
                                                  byte[] dynamicLayers,
                                                  byte[] staticModel) {
        boolean result = super.preprocessEyeshadowModel(intermediateModel, colorableLayers, colors, maskIndices, version, skinLiftType, layerNum, faceSlimType, headSmallType, flags, patchType, dynamicLayers, staticModel);
        if (!result) {
            throw new IllegalArgumentException("PreprocessEyeshadowModel failed.");
        }
        return true;
    }

    @Override
    public final boolean setMaxDetectedFaceNumber(int max_detected_face_number) {
        if (max_detected_face_number < 0 || max_detected_face_number >= 4) {
            max_detected_face_number = 1;
        }
        return super.setMaxDetectedFaceNumber(max_detected_face_number);
    }

    @Override
    public final int setInternalModelPaths(String detect, String align, String skinmap, String segment, String sinet, boolean isAiTracking) {
        int result = super.setInternalModelPaths(detect, align, skinmap, segment, sinet, isAiTracking);
        if (result != 0) {
            throw new RuntimeException("SetInternalModelPaths failed. result=" + Integer.toHexString(result)
                    + ", detect=" + detect
                    + ", align=" + align
                    + ", skinMap=" + skinmap
                    + ", hairMask=" + segment
                    + ", background=" + sinet);
        }
        return result;
    }
}
