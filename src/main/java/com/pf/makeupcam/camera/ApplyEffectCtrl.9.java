package com.pf.makeupcam.camera;

import android.graphics.PointF;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.template.TemplateConsts;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import scheduling.Scheduler;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> primaryModes;
    public static final Set<BeautyMode> secondaryModes;
    public static final Set<BeautyMode> tertiaryModes;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final List<BeautyMode> orderedModes;
    public static final Object globalLock;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] featurePoints;
    public final BaseVenusLive core = VenusLiveHolder.getInstance();
    /**
     * Obtained from the shared core instance, so every controller using that core serializes on
     * the same lock.
     */
    public final ReentrantLock coreLock = core.getLock();
    public final Buffers buffers = new Buffers();
    public final Object instanceLock = new Object();
    public final ConfigFactory configFactory;
    public final int threadCount;
    public final CLMakeupLiveFilter makeupFilter;
    public final Scheduler scheduler;
    /**
     * Leaf feature for Venus eye liner (eye lines).
     */
    public final class EyeLinerFeature extends FeatureConfiguration {
        public final byte[][] models = new byte[getThreadCount(ApplyEffectCtrl.this)][];
        public final int[] colorIds = new int[getThreadCount(ApplyEffectCtrl.this)];
        public final byte[][][] modelPatterns = new byte[getThreadCount(ApplyEffectCtrl.this)][][];
        public final int[] intensities = new int[getThreadCount(ApplyEffectCtrl.this)];
        public final int[] patternCounts = new int[getThreadCount(ApplyEffectCtrl.this)];

        public EyeLinerFeature(ConfigurationBuilder input) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LINES, new BlushApplier(BeautyMode.EYE_LINES), input,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER);
        }

        @Override
        public void setupFace(ConfigurationBuilder input, int face) {
            // primaryInfo and secondaryInfo are fields reassigned on every call, so overlapping
            // calls on one feature would replace each other's profilers.
            primaryInfo = createProfiler2("----- EYE_LINES prepare spend time:: ").start();
            String id = input.getFaceData(face).id;
            final List<YMKPrimitiveData.ColorData> colorData = input.getFaceData(face).colors;

            secondaryInfo = createProfiler2("applyEffect EYE_LINES getEyeLinerModel time:: ").start();
            EyeModel model = new EyeModel(id);
            secondaryInfo.stop();

            byte[][] p = model.maskImages;
            // An empty color list leaves colorId and intensity at 0 instead of failing.
            ColorData color = colorData.isEmpty() ? null : colorData.get(0);
            int intensity = 0;
            int colorId = 0;
            if (color != null) {
                colorId = colorData.get(0).getColor();
                intensity = colorData.get(0).getIntensity();
            }
            // A fresh 135000-byte buffer per face, the same length as the shared Buffers arrays
            // used for faces without a model. face must be below threadCount, which sizes every
            // per-face array here.
            models[face] = new byte[135000];
            modelPatterns[face] = p;
            intensities[face] = intensity;
            patternCounts[face] = p.length;
            colorIds[face] = colorId;

            primaryInfo.stop();
        }

        @Override
        public void applyIndices(List<Integer> leftIdx, List<Integer> rightIdx) {
            primaryInfo = createProfiler2("----- EYE_LINES configure spend time:: ").start();
            secondaryInfo = createProfiler2("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").start();
            // With a single face, slot 0 is used and -1 is passed as the face index.
            if (singleFace) {
                getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, models[i], colorIds[i], i);
                }
                // Faces in rightIdx get the shared zeroed Buffers.byteBuffer and color 0 instead
                // of a per-face model.
                for (int i: rightIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(true, getBuffers(ApplyEffectCtrl.this).byteBuffer, 0, i);
                }
            }
            secondaryInfo.stop();
            secondaryInfo = createProfiler2("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").start();
            if (singleFace) {
                getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelinerModelIntermediateAndColor(false, getBuffers(ApplyEffectCtrl.this).byteBuffer, 0, i);
                }
            }
            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler2("----- EYE_LINES preprocess spend time:: ").start();
            // Queued configuration work runs first, outside coreLock, so it does not hold the core
            // lock while the preprocess call runs.
            getConfigFactory(ApplyEffectCtrl.this).release();
            secondaryInfo = createProfiler2("applyEffect EYE_LINES kernel.PreprocessEyelinerModel time:: ").start();
            // Every core preprocess call in this class holds coreLock. The unlock in finally keeps
            // the lock from staying held if the core throws.
            getLock(ApplyEffectCtrl.this).lock();
            try {
                getCore(ApplyEffectCtrl.this).preprocessEyelinerModel(models[face], modelPatterns[face], intensities[face],
                        patternCounts[face], 450, 300);
            } finally {
                getLock(ApplyEffectCtrl.this).unlock();
            }
            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void endFace(int face) throws Exception {
            // Only the patterns are released. models and colorIds stay, because applyIndices still
            // hands them to the filter.
            modelPatterns[face] = null;
        }
    }
    /**
     * Leaf feature for Venus eye lashes.
     */
    public final class EyeLashesFeature extends FeatureConfiguration {
        public final byte[][] models = new byte[getThreadCount(ApplyEffectCtrl.this)][];
        public final int[] colorIds = new int[getThreadCount(ApplyEffectCtrl.this)];
        public final byte[][][] modelPatterns = new byte[getThreadCount(ApplyEffectCtrl.this)][][];
        public final int[] intensities = new int[getThreadCount(ApplyEffectCtrl.this)];
        public final int[] patternCounts = new int[getThreadCount(ApplyEffectCtrl.this)];

        public EyeLashesFeature(ConfigurationBuilder input) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LASHES, new BlushApplier(BeautyMode.EYE_LASHES), input,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELASH);
        }

        @Override
        public void setupFace(ConfigurationBuilder data, int face) {
            primaryInfo = createProfiler2("----- EYE_LASHES prepare spend time:: ").start();
            String id = data.getFaceData(face).id;
            final List<YMKPrimitiveData.ColorData> colorData = data.getFaceData(face).colors;

            secondaryInfo = createProfiler2("applyEffect EYE_LASHES getEyelashesModel time:: ").start();
            EyeModel model = new EyeModel(id);
            secondaryInfo.stop();

            byte[][] p = model.maskImages;
            // An empty color list leaves colorId and intensity at 0 instead of failing.
            ColorData color = colorData.isEmpty() ? null : colorData.get(0);
            int intensity = 0;
            int colorId = 0;
            if (color != null) {
                colorId = colorData.get(0).getColor();
                intensity = colorData.get(0).getIntensity();
            }
            // A fresh 135000-byte buffer per face, the same length as the shared Buffers arrays
            // used for faces without a model. face must be below threadCount, which sizes every
            // per-face array here.
            models[face] = new byte[135000];
            modelPatterns[face] = p;
            intensities[face] = intensity;
            patternCounts[face] = p.length;
            colorIds[face] = colorId;

            primaryInfo.stop();
        }

        @Override
        public void applyIndices(List<Integer> leftIdx, List<Integer> rightIdx) {
            primaryInfo = createProfiler2("----- EYE_LASHES configure spend time:: ").start();
            secondaryInfo = createProfiler2("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(true) time:: ").start();
            if (singleFace) {
                getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(true, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(true, models[i], colorIds[i], i);
                }
                // Faces in rightIdx get the shared zeroed Buffers.byteBuffer and color 0 instead
                // of a per-face model.
                for (int i: rightIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(true, getBuffers(ApplyEffectCtrl.this).byteBuffer, 0, i);
                }
            }
            secondaryInfo.stop();
            secondaryInfo = createProfiler2("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(false) time:: ").start();
            if (singleFace) {
                getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(false, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(false, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyelashModelIntermediateAndColor(false, getBuffers(ApplyEffectCtrl.this).byteBuffer, 0, i);
                }
            }
            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler2("----- EYE_LASHES preprocess spend time:: ").start();
            getConfigFactory(ApplyEffectCtrl.this).release();
            secondaryInfo = createProfiler2("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").start();
            getLock(ApplyEffectCtrl.this).lock();
            try {
                getCore(ApplyEffectCtrl.this).preprocessEyelashModel(models[face], modelPatterns[face], intensities[face],
                        patternCounts[face], 450, 300);
            } finally {
                getLock(ApplyEffectCtrl.this).unlock();
            }
            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void endFace(int face) throws Exception {
            // Only the patterns are released. models and colorIds stay, because applyIndices still
            // hands them to the filter.
            modelPatterns[face] = null;
        }
    }
    /**
     * Wraps a ConfigurationExecutor for one mode. apply3 and the applyColorOnWorker/applyFace
     * helpers only enqueue work; nothing runs until release.
     */
    public static class ConfigurationBase {
        public final ConfigurationExecutor applier;
        public ConfigurationBase(BeautyMode mode) {
            this.applier = new ConfigurationExecutor(mode);
        }
        /**
         * Queues {@link ConfigurationExecutor#applyTo(ConfigurationBuilder, int)} on the executor.
         */
        public final void applyFace(ConfigurationBuilder input, int face) {
            // Input and face are captured now and read when the queued task runs, so later changes
            // to input are seen by the task.
            applier.enqueue(new Runnable() {
                @Override
                public void run() {
                    applier.applyTo(input, face);
                }
            });
        }
        public final void applyColorOnWorker(ConfigurationBuilder input, int face, YMKPrimitiveData.ColorData color) {
            applier.enqueue(new Runnable() {
                @Override
                public void run() {
                    applier.applyWithData(input, face, color);
                }
            });
        }
        /**
         * Called when the configuration applies to a face.
         * The sub feature should override this method if the face needs special treatment.
         * <p/>
         * The implementation can call {@link ConfigurationBase#applyColorOnWorker(ConfigurationBuilder, int, YMKPrimitiveData.ColorData)}
         * or {@link #applyFace(ConfigurationBuilder, int)} to dispatch the tasks to the executor.
         */
        public void apply3(ConfigurationBuilder input, int face) {
            applyFace(input, face);
        }
        /**
         * Hands the face over to {@link FeatureConfiguration#tryApplyFace}.
         */
        public void validate2(ConfigurationBuilder input, int face) {
            FeatureConfiguration.tryApplyFace(input, face);
        }
        /**
         * Runs the executor's queued work.
         */
        public final void release() {
            applier.runAll();
        }
    }
    /**
     * Applies only the first color of the face. An empty list passes a null color on to the
     * executor.
     */
    public static final class BlushApplier extends ConfigurationBase {
        public BlushApplier(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(ConfigurationBuilder input, int face) {
            List<ColorData> list = input.getFaceData(face).colors;
            ColorData color = list.isEmpty() ? null : list.get(0);
            applyColorOnWorker(input, face, color);
        }
    }
    public static final class EyeShadowMasks {
        public boolean hasEyeShadowSide; // true when separate right-eye masks are present
        public byte[][] leftMasks;
        public byte[][] rightMasks;
    }
    /**
     * Leaf feature for Venus eyes shadow (left/right).
     */
    public final class EyeShadowFeature extends FeatureConfiguration {
        public final byte[][] leftBufferA;
        public final byte[][] leftBufferB;
        public final byte[][] rightBufferA;
        public final byte[][] rightBufferB;
        public final int[][] leftBuffers;
        public final int[][] rightBuffers;
        public final byte[][][] leftMaskSets;
        public final int[][] leftChannelB;
        public final int[][] leftChannelG;
        public final int[][] leftChannelL;
        public final byte[][][] rightMaskSets;
        public final int[][] rightChannelB;
        public final int[][] rightChannelG;
        public final int[][] rightChannelL;
        public final int[] leftPatternCounts;
        public final int[] rightPatternCounts;
        public final int width;
        public final int height;
        public final int bufferSize;
        public boolean hasRightEye;

        public EyeShadowFeature(ConfigurationBuilder input) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_SHADOW, new ConfigurationBase(BeautyMode.EYE_SHADOW), input,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYESHADOW);

            this.leftBuffers = new int[getThreadCount(ApplyEffectCtrl.this)][];
            this.leftBufferA = new byte[getThreadCount(ApplyEffectCtrl.this)][];
            this.leftBufferB = new byte[getThreadCount(ApplyEffectCtrl.this)][];
            this.rightBuffers = new int[getThreadCount(ApplyEffectCtrl.this)][];
            this.rightBufferA = new byte[getThreadCount(ApplyEffectCtrl.this)][];
            this.rightBufferB = new byte[getThreadCount(ApplyEffectCtrl.this)][];

            leftMaskSets = new byte[getThreadCount(ApplyEffectCtrl.this)][][];
            leftChannelB = new int[getThreadCount(ApplyEffectCtrl.this)][];
            leftChannelG = new int[getThreadCount(ApplyEffectCtrl.this)][];
            leftPatternCounts = new int[getThreadCount(ApplyEffectCtrl.this)];
            leftChannelL = new int[getThreadCount(ApplyEffectCtrl.this)][];
            rightMaskSets = new byte[getThreadCount(ApplyEffectCtrl.this)][][];
            rightChannelB = new int[getThreadCount(ApplyEffectCtrl.this)][];
            rightChannelG = new int[getThreadCount(ApplyEffectCtrl.this)][];
            rightPatternCounts = new int[getThreadCount(ApplyEffectCtrl.this)];
            rightChannelL = new int[getThreadCount(ApplyEffectCtrl.this)][];

            PfCamera.CameraSize size = getConfigFactory(ApplyEffectCtrl.this).getCamera();
            int w = 1280;
            if (size != null) {
                w = Math.min(size.getHeight(), size.getWidth());
            }
            this.width = w / 2;
            // Integer division, so the default 1280 gives width 640 and height 426 (not 426.67); a
            // 1920x1080 camera gives 540 and 360.
            this.height = width * 2 / 3;
            // Total size of the two-level pyramid (full and half resolution).
            int bufferSize = 0;
            // Example: 640x426 gives 640*426 + 320*213 = 272640 + 68160 = 340800 bytes. The
            // preprocess and filter calls pass 2 next to these buffers, so keep that literal in
            // step with this loop bound.
            for (int i = 0; i < 2; i++) {
                bufferSize += (width >> i) * (height >> i);
            }
            this.bufferSize = bufferSize;
        }

        /**
         * 1. If size of colors less than size of patterns, just use the size of pattern.
         * 2. If size of colors is larger than size of pattern. just ignore the extra colors.
         */
        @Override
        public void setupFace(ConfigurationBuilder input, int face) {
            primaryInfo = createProfiler2("----- EYE_SHADOW prepare spend time:: ").start();
            ItemSettings settings = (ItemSettings) input.getFaceData(face).settings;
            final List<ColorData> userColors = input.getFaceData(face).colors;
            // colorCount is taken before fillUnsetValues runs, so it reflects the caller's list as
            // it arrived.
            final int colorCount = userColors.size();
            TemplateConsts.PrimitiveDefaults.fillUnsetValues(userColors, 0);

            secondaryInfo = createProfiler2("applyEffect EYE_SHADOW getEyeShadowModel time:: ").start();
            EyeShadowMasks masks = buildEyeShadowMasks(settings);
            secondaryInfo.stop();

            // Despite their names, left holds each pattern's color and right its intensity.
            // Patterns past colorCount keep 0 in both.
            int[] left = new int[masks.leftMasks.length];
            int[] right = new int[masks.leftMasks.length];
            for (int i = 0; i < Math.min(colorCount, masks.leftMasks.length); ++i) {
                ColorData color = userColors.get(i);
                left[i] = color.getColor();
                right[i] = color.getIntensity();
            }
            if (masks.leftMasks.length > colorCount) {
                Log.warn("ApplyEffectCtrl", "[Eye Shadow left] Color count is less than pattern count. color=" + colorCount + ", pattern=" + masks.leftMasks.length);
            }

            int[] colorL = new int[masks.leftMasks.length];
            for (int i = 0; i < Math.min(colorCount, masks.leftMasks.length); ++i) {
                ColorData color = userColors.get(i);
                colorL[i] = color.getShimmer();
            }

            // hasRightEye is a single field for all faces. Each setupFace overwrites it, and
            // beginFace and applyIndices act on whatever the last call stored.
            hasRightEye = masks.hasEyeShadowSide;
            leftBufferA[face] = new byte[bufferSize];
            leftBufferB[face] = new byte[bufferSize];
            leftBuffers[face] = new int[135000];
            leftMaskSets[face] = masks.leftMasks;
            leftChannelB[face] = left;
            leftChannelG[face] = right;
            leftPatternCounts[face] = masks.leftMasks.length;
            leftChannelL[face] = colorL;
            if (hasRightEye) {
                if (masks.rightMasks.length > colorCount) {
                    Log.warn("ApplyEffectCtrl", "[Eye Shadow right] Color count is less than pattern count. color=" + colorCount + ", pattern=" + masks.rightMasks.length);
                }
                // The right-side buffers are only allocated when right masks exist; otherwise this
                // face's right entries keep their previous value (null on first use).
                rightBufferA[face] = new byte[bufferSize];
                rightBufferB[face] = new byte[bufferSize];
                rightBuffers[face] = new int[135000];
                rightMaskSets[face] = masks.rightMasks;
                // The right eye reuses the same color, intensity and shimmer arrays as the left,
                // so they are sized and filled by the left pattern count even when the right mask
                // count differs.
                rightChannelB[face] = left;
                rightChannelG[face] = right;
                rightPatternCounts[face] = masks.rightMasks.length;
                rightChannelL[face] = colorL;
            }
            primaryInfo.stop();
        }

        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler2("----- EYE_SHADOW preprocess spend time:: ").start();
            getConfigFactory(ApplyEffectCtrl.this).release();
            secondaryInfo = createProfiler2("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").start();
            // Left and right preprocessing take the lock separately, so other core users can run
            // between the two sides.
            getLock(ApplyEffectCtrl.this).lock();
            try {
                getCore(ApplyEffectCtrl.this).preprocessEyeshadowModel(
                        leftBuffers[face], leftMaskSets[face], leftChannelB[face], leftChannelG[face],
                        leftPatternCounts[face], 450, 300,
                        width, height, leftChannelL[face], 2, leftBufferA[face], leftBufferB[face]);
            } finally {
                getLock(ApplyEffectCtrl.this).unlock();
            }
            secondaryInfo.stop();

            if (hasRightEye) {
                getLock(ApplyEffectCtrl.this).lock();
                try {
                    getCore(ApplyEffectCtrl.this).preprocessEyeshadowModel(
                            rightBuffers[face], rightMaskSets[face], rightChannelB[face], rightChannelG[face], rightPatternCounts[face],
                            450, 300, width, height, rightChannelL[face], 2, rightBufferA[face],
                            rightBufferB[face]);
                } finally {
                    getLock(ApplyEffectCtrl.this).unlock();
                }
            }
            primaryInfo.stop();
        }

        @Override
        public void endFace(int face) throws Exception {
            // Only the mask and channel inputs are dropped. leftBuffers, rightBuffers and the A/B
            // byte buffers stay, because applyIndices reads them after this.
            leftMaskSets[face] = null;
            leftChannelB[face] = null;
            leftChannelG[face] = null;
            leftChannelL[face] = null;
            rightMaskSets[face] = null;
            rightChannelB[face] = null;
            rightChannelG[face] = null;
            rightChannelL[face] = null;
        }

        @Override
        public void applyIndices(List<Integer> leftIdx, List<Integer> rightIdx) {
            primaryInfo = createProfiler2("----- EYE_SHADOW configure spend time:: ").start();
            secondaryInfo = createProfiler2("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").start();
            if (singleFace) {
                getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, leftBuffers[0], leftBufferA[0], leftBufferB[0], width, height, 2, -1);
            } else {
                for (int i: leftIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, leftBuffers[i], leftBufferA[i], leftBufferB[i], width, height, 2, i);
                }
            }
            secondaryInfo.stop();
            secondaryInfo = createProfiler2("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").start();
            // Without right masks, the false pass gets the left-side buffers a second time.
            if (hasRightEye) {
                if (singleFace) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, rightBuffers[0], rightBufferA[0], rightBufferB[0], width, height, 2, -1);
                } else {
                    // Iterates leftIdx, the same faces as the true pass; faces in rightIdx are
                    // handled after this block.
                    for (int i: leftIdx) {
                        getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, rightBuffers[i], rightBufferA[i], rightBufferB[i], width, height, 2, i);
                    }
                }
            } else {
                if (singleFace) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, leftBuffers[0], leftBufferA[0], leftBufferB[0], width, height, 2, -1);
                } else {
                    for (int i: leftIdx) {
                        getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, leftBuffers[i], leftBufferA[i], leftBufferB[i], width, height, 2, i);
                    }
                }
            }
            secondaryInfo.stop();

            if (!singleFace && !rightIdx.isEmpty()) {
                // Both scratch arrays are sized from the first entry of leftIdx, so a non-empty
                // rightIdx with an empty leftIdx throws IndexOutOfBoundsException. They stay all
                // zero and are shared by every face in rightIdx.
                byte[] areaAbuffer = new byte[leftBufferA[leftIdx.get(0)].length];
                byte[] areaBbuffer = new byte[leftBufferB[leftIdx.get(0)].length];
                for (int i: rightIdx) {
                    getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(true, getBuffers(ApplyEffectCtrl.this).colorBuffer, areaAbuffer, areaBbuffer, width, height, 2, i);
                    getMakeupFilter(ApplyEffectCtrl.this).setEyeshadowIntermediate(false, getBuffers(ApplyEffectCtrl.this).colorBuffer, areaAbuffer, areaBbuffer, width, height, 2, i);
                }
            }
            primaryInfo.stop();
        }
    }
    /**
     * One instance per controller, shared by every feature's applyIndices for faces that receive
     * no model of their own.
     */
    public static final class Buffers {
        public final int[] colorBuffer = new int[135000];
        public final byte[] byteBuffer = new byte[135000];

        public Buffers() {}
    }
}
