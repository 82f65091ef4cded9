/*
 * Wraps the native photo engine so that each failing native result becomes a RuntimeException
 * naming the status and the paths involved. Model paths come from version vectors that the engine
 * reports. Each entry is a file name, and resolving it through a ModelFile subclass copies the
 * asset to app storage when absent and returns its absolute path. setAiTracking resolves the
 * internal models, records them with the tracking flag and hands them to the engine.
 * waitModelLoaded later polls the engine and reports the recorded paths if polling throws.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.core;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.CUIVenusPhoto;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.pf.common.utility.Log;

import java.util.concurrent.locks.ReentrantLock;

import app.threading.ThreadChecks;
import app.util.Exceptions;

public class BaseVenusPhoto extends CUIVenusPhoto {

    /**
     * Written by setAiTracking before the engine call, so it holds the paths even when that call
     * fails. Read by waitModelLoaded only to describe the files on failure, possibly from another
     * thread, hence volatile.
     */
    public volatile InternalModelPaths internalModelPaths;
    public volatile boolean aiTracking;

    /**
     * Fair lock: waiting threads acquire it in arrival order. Nothing in this class takes it, so
     * callers sharing this engine decide its use.
     */
    public final ReentrantLock lock = new ReentrantLock(true);

    @Override
    public final int setInternalModelPaths(String detect, String align, String skinMap, String hairMask, boolean aiTracking) {
        // Zero means success and any other status throws, so this method returns only 0. A status
        // of 255 would appear as result=ff in the message.
        int result = super.setInternalModelPaths(detect, align, skinMap, hairMask, aiTracking);

        if (result != 0) {
            throw new RuntimeException("SetInternalModelPaths failed. result=" + Integer.toHexString(result) +
                    ", detect=" + detect + ", align=" + align + ", skinMap=" + skinMap + ", hairMask=" + hairMask);
        }

        return result;
    }

    @WorkerThread
    public final EmulationModelPaths loadEmulationModelPaths() {
        ThreadChecks.assertWorkerThread();

        // Entries 0 to 3 and 5 of the emulation version vector are read, each naming one net file.
        // textureRemoval gets no file and stays null.
        UIFaceModelCacheVector version = getEmulationModelVersion();
        final String wrinkle = new ModelFile.SkinWrinkleNetFile(version.get(0)).resolvePath();
        final String redness = new ModelFile.SkinRednessNetFile(version.get(1)).resolvePath();
        final String poreDetect = new ModelFile.SkinPoreNetFile(version.get(2)).resolvePath();
        final String ageSpot = new ModelFile.SkinAgeSpotNetFile(version.get(3)).resolvePath();
        final String wrinkleRemoval = new ModelFile.SkinWrinkleRemovalNetFile(version.get(5)).resolvePath();

        // The constructor takes wrinkle, redness, ageSpot, textureRemoval, wrinkleRemoval,
        // poreDetect, which is not the order used above. Arguments are positional, so keep them
        // aligned.
        return new EmulationModelPaths(wrinkle, redness, ageSpot, null, wrinkleRemoval, poreDetect);
    }

    @WorkerThread
    public InternalModelPaths loadInternalModelPaths() {
        ThreadChecks.assertWorkerThread();

        UIFaceModelCacheVector version = getInternalModelVersion();

        final String davinciModelPath = new ModelFile.DavinciModelFile(version.get(0)).resolvePath();
        final String venusModelPath = new ModelFile.VenusRegressorFile(version.get(1)).resolvePath();
        final String skinMapPath = new ModelFile.SkinMapNetFile(version.get(2)).resolvePath();
        final String segInitPath = new ModelFile.SegInitNetFile(version.get(3)).resolvePath();

        return new InternalModelPaths(davinciModelPath, venusModelPath, skinMapPath, segInitPath);
    }

    /** Copies the internal and emulation model files to disk ahead of use: resolving each path copies its asset. */
    @WorkerThread
    public void copyModels() {
        loadInternalModelPaths();
        loadEmulationModelPaths();
    }

    public final UIFaceModelCacheVector getEmulationModelVersion() {
        final UIFaceModelCacheVector cache = new UIFaceModelCacheVector();
        // This overload reports success as a boolean, so the failure message can only show
        // result=false.
        final boolean result = getEmulationModelVersion(cache);

        if (!result) {
            throw new RuntimeException("GetEmulationModelVersion failed. result=" + result);
        }

        return cache;
    }

    public final UIFaceModelCacheVector getInternalModelVersion() {
        final UIFaceModelCacheVector cache = new UIFaceModelCacheVector();
        final int result = getInternalModelVersion(cache);

        if (result != 0) {
            throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(result));
        }

        return cache;
    }

    @WorkerThread
    public void setEmulationModelPaths() {
        ThreadChecks.assertWorkerThread();

        // Resolving first means every file is on disk before its path reaches the engine.
        final EmulationModelPaths emulationModels = loadEmulationModelPaths();

        try {
            // The native order here is wrinkle, redness, poreDetect, ageSpot, textureRemoval,
            // wrinkleRemoval, which differs from the field order of EmulationModelPaths.
            final boolean result = setEmulationModelPaths(emulationModels.wrinkle, emulationModels.redness,
                    emulationModels.poreDetect, emulationModels.ageSpot,
                    emulationModels.textureRemoval, emulationModels.wrinkleRemoval);

            if (!result) {
                throw new RuntimeException("SetEmulationModelPaths failed. result=" + result +
                        ", wrinkle=" + emulationModels.wrinkle + ", redness=" + emulationModels.redness + ", ageSpot=" + emulationModels.ageSpot +
                        ", wrinkleRemoval=" + emulationModels.wrinkleRemoval +
                        ", poreDetect=" + emulationModels.poreDetect + ", textureRemoval=" + emulationModels.textureRemoval);
            }
        } catch (Throwable e) {
            // Covers both the false-result exception above and anything thrown by the native call;
            // it logs once, then rethrows through Exceptions.propagate.
            Log.wtf("BaseVenusPhoto", "SetEmulationModelPaths failed", e);
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Ends the sample's hair mask: the engine takes the photo's own mask (loaded from the hair dye
     * cache before the sample export) back, so the buffer can then be released.
     */
    public boolean releasePeltaRelMask(CImageBuffer photoMask) {
        // A null mask returns false without touching the engine. Otherwise the result is whatever
        // setPeltaRelMask reports.
        return photoMask != null && setPeltaRelMask(photoMask);
    }

    @WorkerThread
    public void setAiTracking(boolean aiTracking) {
        ThreadChecks.assertWorkerThread();

        // Stored before the engine call so that waitModelLoaded can still describe these files if
        // loading fails later.
        internalModelPaths = loadInternalModelPaths();
        this.aiTracking = aiTracking;

        try {
            // The final override throws on a nonzero status, and the catch below logs that before
            // rethrowing.
            setInternalModelPaths(internalModelPaths.davinciModelPath, internalModelPaths.venusModelPath,
                    internalModelPaths.skinMapPath, internalModelPaths.segInitPath, aiTracking);
        } catch (Throwable e) {
            Log.wtf("BaseVenusPhoto", "SetInternalModelPaths failed", e);
            throw Exceptions.propagate(e);
        }
    }

    /**
     * Polls every 10 ms with no timeout. An interrupt is logged, the interrupt flag is restored, and
     * waiting stops.
     */
    public final void waitModelLoaded() {
        try {
            while (!isModelLoaded()) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    Log.errorThrowable("BaseVenusPhoto", "waitModelLoaded", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }

        } catch (Throwable e) {
            // Reached when isModelLoaded or sleep throws anything other than InterruptedException.
            // It logs each internal model file as recorded by setAiTracking, then rethrows the
            // original throwable unchanged.
            BaseVenusLive.ModelFileInfo davinci = BaseVenusLive.describeFile(internalModelPaths.davinciModelPath);
            BaseVenusLive.ModelFileInfo regressor = BaseVenusLive.describeFile(internalModelPaths.venusModelPath);
            BaseVenusLive.ModelFileInfo skinMap = BaseVenusLive.describeFile(internalModelPaths.skinMapPath);
            BaseVenusLive.ModelFileInfo segInit = BaseVenusLive.describeFile(internalModelPaths.segInitPath);
            String msg = "isAiTracking:" + this.aiTracking + " " + davinci + regressor + skinMap + segInit;

            Log.wtf("BaseVenusPhoto", "isModelLoaded failed.", new RuntimeException(msg, e));
            throw e;
        }
    }

    /**
     * Immutable set of emulation paths; any field may be null, as textureRemoval is when built by
     * loadEmulationModelPaths.
     */
    public static final class EmulationModelPaths {
        public final String wrinkle;
        public final String redness;
        public final String ageSpot;
        public final String textureRemoval;
        public final String wrinkleRemoval;
        public final String poreDetect;

        public EmulationModelPaths(String wrinkle, String redness, String ageSpot, String textureRemoval, String wrinkleRemoval, String poreDetect) {
            this.wrinkle = wrinkle;
            this.redness = redness;
            this.ageSpot = ageSpot;
            this.textureRemoval = textureRemoval;
            this.wrinkleRemoval = wrinkleRemoval;
            this.poreDetect = poreDetect;
        }
    }

    public static final class InternalModelPaths {
        public final String davinciModelPath;
        public final String venusModelPath;
        public final String skinMapPath;
        public final String segInitPath;

        public InternalModelPaths(String davinciModelPath, String venusModelPath, String skinMapPath, String segInitPath) {
            this.davinciModelPath = davinciModelPath;
            this.venusModelPath = venusModelPath;
            this.skinMapPath = skinMapPath;
            this.segInitPath = segInitPath;
        }
    }
}
