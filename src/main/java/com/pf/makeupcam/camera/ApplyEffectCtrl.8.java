package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.appinfo.PfCommons;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import app.util.BitmapUtils;
import checks.Preconditions2;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import imaging.ImageDecoder;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import app.makeup.background.LipstickParams;
import app.makeup.background.MaskBuffer;
import tasks.Scheduler;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> lipAndFaceArtModes;
    public static final Set<BeautyMode> pairedModes;
    public static final Set<BeautyMode> exclusiveModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final List<BeautyMode> orderedModes;
    public static final Object monitor;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> secondaryIntensityRange;
    public String currentPattern;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] points;
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getKernelLock();
    public final Buffers buffers = new Buffers();
    public final Object lock = new Object();
    public final LiveLookRenderer owner;
    public final int count;
    public final CLMakeupLiveFilter liveFilter;
    public final Scheduler scheduler;

    public static final class AlmeZaApplier extends ConfigurationBase {
        public AlmeZaApplier(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void applyFace(final ConfigurationBuilder builder, final int faceIdx) {
            // The work runs later on the executor, and the applied size is recorded in
            // LiveSettings only after applyTo has run.
            this.executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    AlmeZaApplier.this.executor.applyTo(builder, faceIdx);
                    LiveSettings.getInstance().setAlmeZaSize(builder.getFaceData(faceIdx).size);
                }
            });
        }
    }

    public static final class BlushApplier extends ConfigurationBase {
        @Override
        public void applyFace(final ConfigurationBuilder builder, final int faceIdx) {
            List<YMKPrimitiveData.ColorData> colorData = builder.getFaceData(faceIdx).colors;
            // Only the first colour is used; an empty list passes null.
            applyColorOnWorker(builder, faceIdx, !colorData.isEmpty() ? colorData.get(0) : null);
        }

        public BlushApplier(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * An effect that can report its look data, apply it, and say whether it is valid.
     */
    public interface EffectFeature {
        @Nullable
        YMKPrimitiveData.LookData getEffect();

        void apply();

        boolean isValid();
    }

    /**
     * Applies and configures eye wear.
     */
    public final class EyeWearFeature extends ModeFeature {
        public EyeWearFeature(final ConfigurationBuilder builder) {
            super(BeautyMode.EYE_WEAR, builder);
        }
    }

    public final class AlmeZaFeature extends FeatureConfiguration {
        public int modelWidth;
        public int modelHeight;
        /**
         * Every per-face array is sized by the thread count and indexed by face index, so a face
         * index must stay below that count.
         */
        public final int[][] contactModels = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][];
        public final int[] intensities = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];
        public final byte[][] maskBytes = new byte[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][];
        public final byte[][][] maskAlphas = new byte[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][][];
        public final int[][] colorValues = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][];
        public final int[] maskCounts = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];
        public final int[] sizes = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];

        /**
         * Face data flows in three steps: setupFace loads masks and colours, processFace builds
         * the contact model in the engine, and applyIndices hands the built model to the filter.
         * Changing that order leaves the filter with an empty model.
         */
        public AlmeZaFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_CONTACT, new AlmeZaApplier(BeautyMode.EYE_CONTACT), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYECONTACTS);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE_CONTACT configure spend time:: ").start();
            secondaryInfo = ApplyEffectCtrl.createProfiler(
                    "applyEffect EYE_CONTACT makeupLiveFilter.SetAlmeZaIntermediate time:: ").start();
            // With a single face only slot 0 is filled, and -1 is passed in place of a face index.
            if (singleFace) {
                ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this)
                        .setAlmeZaIntermediate(contactModels[0], modelWidth, modelHeight, intensities[0], -1);
            } else {
                for (int faceIdx : validIndices) {
                    ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setAlmeZaIntermediate(contactModels[faceIdx],
                            modelWidth, modelHeight, intensities[faceIdx], faceIdx);
                }
            }
            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void releaseFace(int faceIdx) throws Exception {
            // Only the inputs to preprocessing are dropped; contactModels is kept because
            // applyIndices still reads it after release.
            maskBytes[faceIdx] = null;
            maskAlphas[faceIdx] = null;
            colorValues[faceIdx] = null;
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE_CONTACT prepare spend time:: ").start();
            String guid = builder.getFaceData(faceIdx).guid;
            List<YMKPrimitiveData.ColorData> colorData = builder.getFaceData(faceIdx).colors;
            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect EYE_CONTACT get layer model(s) time:: ").start();
            byte[] bytes = ApplyEffectCtrl.loadMaskBytes(guid);
            byte[][] alphas = ApplyEffectCtrl.loadMaskAlphas(guid);
            secondaryInfo.stop();
            int[] values = ApplyEffectCtrl.mapValues(guid, colorData);
            int maskCount = ApplyEffectCtrl.countMasks(guid);
            ApplyEffectCtrl.getConfigFactory(ApplyEffectCtrl.this).prepare();
            // Width and height are shared by all faces, so each setupFace call overwrites them
            // with the current settings.
            modelWidth = LiveSettings.getInstance().getAlmeZaModelWidth().value;
            modelHeight = LiveSettings.getInstance().getAlmeZaModelHeight().value;
            int modelLength = LiveSettings.getInstance().getAlmeZaModelLength().value;
            // A new zeroed buffer per face; preprocessAlmeZaModel fills it in processFace.
            contactModels[faceIdx] = new int[modelLength];
            maskBytes[faceIdx] = bytes;
            maskAlphas[faceIdx] = alphas;
            colorValues[faceIdx] = values;
            maskCounts[faceIdx] = maskCount;
            // colorData may be null here, so the intensity falls back to the mode's default,
            // truncated to int.
            intensities[faceIdx] = colorData != null && !colorData.isEmpty()
                    ? colorData.get(0).getIntensity()
                    : (int) LiveSettings.getDefaultIntensity(mode);
            sizes[faceIdx] = builder.getFaceData(faceIdx).size;
            primaryInfo.stop();
        }

        @Override
        public void processFace(int faceIdx) throws Exception {
            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect EYE_CONTACT kernel.SetAlmeZaSize time:: ").start();
            // Each engine call takes the kernel lock on its own. The size must be set before the
            // model is preprocessed.
            ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
            try {
                ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).setAlmeZaSize(sizes[faceIdx], faceIdx);
            } finally {
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
            }
            secondaryInfo.stop();
            secondaryInfo = ApplyEffectCtrl.createProfiler(
                    "applyEffect EYE_CONTACT kernel.PreprocessAlmeZaModel time:: ").start();
            ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
            try {
                ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).preprocessAlmeZaModel(contactModels[faceIdx],
                        maskBytes[faceIdx], maskAlphas[faceIdx], colorValues[faceIdx], maskCounts[faceIdx],
                        intensities[faceIdx], 200, 200, modelWidth, modelHeight);
            } finally {
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
            }
            secondaryInfo.stop();
        }
    }

    public final class EyebrowFeature extends FeatureConfiguration {
        /**
         * Volatile so values written in setupFace are visible to whichever thread later runs
         * applyIndices.
         */
        public volatile PointF[] templatePoints;
        public volatile int colorValue;
        public volatile String maskPath;
        public volatile VN_EyebrowMode eyebrowModeValue;
        public final CLMakeupLiveFilter.LiveEyebrow3DTemplate template3d = new CLMakeupLiveFilter.LiveEyebrow3DTemplate();

        public EyebrowFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_BROW, new EyebrowConfiguration(BeautyMode.EYE_BROW), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW, CLMakeupLiveFilter.MakeupLiveFeatures.EYEBROW_WARP);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE BROW configure spend time:: ").start();

            // The template stays null until a texture has been built once, so the filter is not
            // given an empty template.
            if (template3d.eyebrow3d_template != null) {
                ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setEyebrow3DTemplate(template3d);
            }
            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setEyebrowColor(colorValue);
            // The stored pattern, mode and points are what isCacheValid compares against. They are
            // updated together under the buffer lock so a check never sees a mix of old and new
            // values.
            synchronized (ApplyEffectCtrl.getBufferLock(ApplyEffectCtrl.this)) {
                ApplyEffectCtrl.setPattern(ApplyEffectCtrl.this, maskPath);
                ApplyEffectCtrl.setEyebrowMode(ApplyEffectCtrl.this, eyebrowModeValue);
                ApplyEffectCtrl.setFacePoints(ApplyEffectCtrl.this, templatePoints);
            }
            primaryInfo.stop();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            FeatureConfiguration.tryApplyFace(builder, faceIdx);
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE BROW prepare spend time:: ").start();

            String k = builder.getFaceData(faceIdx).guid;
            List<YMKPrimitiveData.ColorData> colorData = builder.getFaceData(faceIdx).colors;

            // With no colour the eyebrow falls back to opaque black.
            colorValue = (colorData.isEmpty() ? new YMKPrimitiveData.ColorData(0xff000000)
                    : new YMKPrimitiveData.ColorData(colorData.get(0))).getColor();
            maskPath = getBitmapPath(k);
            eyebrowModeValue = CUIVenusLive.convertEyebrowMode(LiveSettings.getInstance()
                    .getAnalysisByKey(builder.getFaceData(faceIdx).guid).getEyebrowInfo().getModeName());
            templatePoints = loadTemplatePoints(k);

            // The 3D texture is rebuilt only when the mask path, eyebrow mode or template points
            // differ from the last applied set. Otherwise the texture already held in template3d
            // is reused.
            if (!isCacheValid(maskPath, eyebrowModeValue, templatePoints)) {
                Bitmap DMData = loadBitmap(k);
                // Fails here when the face has no mask or the image cannot be decoded.
                Objects.requireNonNull(DMData);

                MaskBuffer inBuffer = new MaskBuffer();
                Bitmap alphaBitmap = DMData.extractAlpha();
                BitmapUtils.recycleSafely(DMData);
                byte[] srcDMData = EyeModel.bitmapToBytes(alphaBitmap);
                BitmapUtils.recycleSafely(alphaBitmap);
                inBuffer.width = DMData.getWidth();
                inBuffer.height = DMData.getHeight();
                inBuffer.stride = DMData.getWidth();
                inBuffer.data = srcDMData;
                // loadTemplatePoints always returns nine points in head, top, tail, upper 1 to 3,
                // lower 1 to 3 order, matching these fields.
                inBuffer.model_eyebrow_head = templatePoints[0];
                inBuffer.model_eyebrow_top = templatePoints[1];
                inBuffer.model_eyebrow_tail = templatePoints[2];
                inBuffer.model_eyebrow_upper1 = templatePoints[3];
                inBuffer.model_eyebrow_upper2 = templatePoints[4];
                inBuffer.model_eyebrow_upper3 = templatePoints[5];
                inBuffer.model_eyebrow_lower1 = templatePoints[6];
                inBuffer.model_eyebrow_lower2 = templatePoints[7];
                inBuffer.model_eyebrow_lower3 = templatePoints[8];
                inBuffer.mode = eyebrowModeValue.swigValue();

                // The feather mask is optional; without one, feather_data is left unset.
                Bitmap DMFeatherData = loadMaskBitmap(k);
                if (null != DMFeatherData) {
                    Bitmap maskAlphaBitmap = DMFeatherData.extractAlpha();
                    BitmapUtils.recycleSafely(DMFeatherData);
                    inBuffer.feather_data = EyeModel.bitmapToBytes(maskAlphaBitmap);
                    BitmapUtils.recycleSafely(maskAlphaBitmap);
                }

                MaskBuffer outBuffer = new MaskBuffer();
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
                try {
                    ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).update3DEyeBrowTexture(inBuffer, outBuffer);
                } finally {
                    ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
                }
                // The output bytes are wrapped, not copied, so outBuffer.data must not be reused
                // afterwards.
                template3d.eyebrow3d_template = ByteBuffer.wrap(outBuffer.data);
                template3d.texture_width = outBuffer.width;
                template3d.texture_height = outBuffer.height;
            }
            primaryInfo.stop();
        }

        @Nullable
        public final Bitmap loadMaskBitmap(String k) {
            String maskPath = getMaskPath(k);
            return TextUtils.isEmpty(maskPath) ? null : ImageDecoder.decodeFile(PfCommons.getAppContext(), maskPath);
        }

        @Nullable
        public final String getMaskPath(String k) {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(k);
            return masks.isEmpty() ? null : masks.get(0).getFeatherPath();
        }

        @Nullable
        public final Bitmap loadBitmap(String k) {
            String bitmapPath = getBitmapPath(k);
            return TextUtils.isEmpty(bitmapPath) ? null : ImageDecoder.decodeFile(PfCommons.getAppContext(), bitmapPath);
        }

        @Nullable
        public final String getBitmapPath(String k) {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(k);
            return masks.isEmpty() ? null : masks.get(0).getImagePath();
        }

        public final PointF[] loadTemplatePoints(String k) {
            // Points start at (0,0), so without a mask all nine points are zero rather than null.
            final PointF[] points = new PointF[9];
            for (int i = 0; i < 9; ++i) {
                points[i] = new PointF();
            }

            List<YMKPrimitiveData.Mask> maskList = LiveSettings.getInstance().getMasks(k);
            if (!maskList.isEmpty()) {
                YMKPrimitiveData.Mask mask = maskList.get(0);
                points[0].x = mask.getHeadPoint().x;
                points[0].y = mask.getHeadPoint().y;
                points[1].x = mask.getTopPoint().x;
                points[1].y = mask.getTopPoint().y;
                points[2].x = mask.getTailPoint().x;
                points[2].y = mask.getTailPoint().y;
                points[3].x = mask.getUpperPoint1().x;
                points[3].y = mask.getUpperPoint1().y;
                points[4].x = mask.getUpperPoint2().x;
                points[4].y = mask.getUpperPoint2().y;
                points[5].x = mask.getUpperPoint3().x;
                points[5].y = mask.getUpperPoint3().y;
                points[6].x = mask.getLowerPoint1().x;
                points[6].y = mask.getLowerPoint1().y;
                points[7].x = mask.getLowerPoint2().x;
                points[7].y = mask.getLowerPoint2().y;
                points[8].x = mask.getLowerPoint3().x;
                points[8].y = mask.getLowerPoint3().y;
            }
            return points;
        }

        /**
         * True only when all three inputs match what applyIndices last stored, compared under the
         * same buffer lock that guards those writes.
         */
        public final boolean isCacheValid(final String filePath, final VN_EyebrowMode mode, final PointF[] loadFacePoints) {
            synchronized (ApplyEffectCtrl.getBufferLock(ApplyEffectCtrl.this)) {
                return Preconditions2.equalsSafe(ApplyEffectCtrl.getPattern(ApplyEffectCtrl.this), filePath)
                        && ApplyEffectCtrl.getEyebrowMode(ApplyEffectCtrl.this) == mode
                        && Preconditions2.arraysEqual(ApplyEffectCtrl.getFacePoints(ApplyEffectCtrl.this), loadFacePoints);
            }
        }
    }

    public final class BlushFeature extends FeatureConfiguration {
        public final int sampleWidth = UIVenusJNI.SAMPLE_MODEL_IMAGE_WIDTH_get();
        public final int sampleHeight = UIVenusJNI.SAMPLE_MODEL_IMAGE_HEIGHT_get();
        /**
         * Indexed by face index; each entry holds the mask images loaded for that face.
         */
        public final Bitmap[][] blushImages = new Bitmap[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][];
        public final float[] blushIntensities = new float[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];
        public final int[] blushColors = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];

        public BlushFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, new BlushApplier(BeautyMode.BLUSH), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- BLUSH configure spend time:: ").start();

            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect BLUSH makeupLiveFilter.SetBlushXXX time:: ").start();

            if (singleFace) {
                uploadBlushImages(blushImages[0], -1);
                ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushIntensity(blushIntensities[0], -1);
                ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushColor(blushColors[0], -1);
            } else {
                // Set blush image and color for these input faces.
                for (int faceIdx : validIndices) {
                    uploadBlushImages(blushImages[faceIdx], faceIdx);
                    ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushIntensity(blushIntensities[faceIdx], faceIdx);
                    ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushColor(blushColors[faceIdx], faceIdx);
                }

                // Turn off blush for these unfound faces.
                for (int faceIdx : invalidInputIndices) {
                    ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushIntensity(0.0F, faceIdx);
                }
            }

            secondaryInfo.stop();
            primaryInfo.stop();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- BLUSH prepare spend time:: ").start();

            String k = builder.getFaceData(faceIdx).guid;
            List<YMKPrimitiveData.ColorData> colorData = builder.getFaceData(faceIdx).colors;

            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect BLUSH getBlushModelImages time:: ").start();

            Bitmap[] images = ApplyEffectCtrl.loadMaskBitmaps(k);
            secondaryInfo.stop();

            // Every loaded image must be non-null, since uploadBlushImages reads pixels and size
            // from them.
            for (Bitmap image : images) {
                Preconditions2.checkNotNull(image, "bitmap == null");
            }

            YMKPrimitiveData.ColorData data = !colorData.isEmpty() ? colorData.get(0) : null;
            // Without colour data the blush gets intensity 0 and a fully transparent colour, so
            // nothing is drawn.
            int intensity = data != null ? data.getIntensity() : 0;
            int color = data != null ? data.getColor() : 0x00000000;
            blushImages[faceIdx] = images;
            blushIntensities[faceIdx] = intensity;
            blushColors[faceIdx] = color;
            primaryInfo.stop();
        }

        /**
         * Needs at least two images; the first image's width and height are used for both masks.
         * The merged buffer is sample-sized, e.g. a 64 by 64 sample gives 4096 bytes.
         */
        public final void uploadBlushImages(Bitmap[] images, int faceIndex) {
            // Extract both alpha masks and let the kernel merge them into one sample-sized mask.
            byte[] leftAlpha = EyeModel.bitmapToBytes(images[0].extractAlpha());
            byte[] rightAlpha = EyeModel.bitmapToBytes(images[1].extractAlpha());
            byte[] merged = new byte[sampleWidth * sampleHeight];
            ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).updateBlush3DTexture(images[0].getWidth(), images[0].getHeight(),
                    leftAlpha, rightAlpha, merged);
            // Sets up blush images for upcoming applying
            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setBlushMask(merged, faceIndex);
        }
    }

    public final class LipStickFeature extends FeatureConfiguration {
        public CLMakeupLiveLipStickFilter.BlendMode blendMode;
        /**
         * blendMode, lipCount and glossy are single fields shared by all faces, so they hold the
         * values from the most recent setupFace call.
         */
        public int lipCount;
        public boolean glossy;
        public final CLMakeupLiveLipStickFilter.LipStickProfile[][] lipProfiles = new CLMakeupLiveLipStickFilter.LipStickProfile[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)][];
        public final int[] lipIds = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];
        public final int[] lipAlphas = new int[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];
        public final UIShimmer[] shimmers = new UIShimmer[ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this)];

        public LipStickFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, ConfigurationBuilder.getMode(builder),
                    new LipStickConfiguration(ConfigurationBuilder.getMode(builder)), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- LIP_STICK configure spend time:: ").start();

            // The kernel lock is held across every face, so no other engine call can interleave
            // between faces.
            ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
            try {
                for (int faceIdx : validIndices) {
                    // With a single face only slot 0 holds data, but the real face index is still
                    // passed to the engine.
                    int retryIdx = singleFace ? 0 : faceIdx;
                    secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").start();

                    ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).setClassicLipstick(blendMode,
                            lipIds[retryIdx],
                            lipCount,
                            lipProfiles[retryIdx],
                            glossy,
                            faceIdx,
                            50,
                            shimmers[retryIdx]);
                    secondaryInfo.stop();
                }
                // Faces not found get a one-entry profile of zeros, overwriting whatever lipstick
                // they had before.
                CLMakeupLiveLipStickFilter.LipStickProfile[] lipStickProfiles = createDefaultProfiles();
                for (int errorFaceIdx : invalidInputIndices) {
                    secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").start();

                    applyProfile(lipStickProfiles, errorFaceIdx);
                    secondaryInfo.stop();
                }
            }
            finally {
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
            }
            primaryInfo.stop();
        }

        @Override
        public void reset() {
            // Reset always clears faces 0, 1 and 2, whatever faces are currently tracked.
            int resetDefaultFacesIndices[] = {0, 1, 2};
            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = createDefaultProfiles();

            ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
            try {
                for (int idx : resetDefaultFacesIndices) {
                    applyProfile(profiles, idx);
                }
            } finally {
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
            }
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            Object payload = builder.getFaceData(faceIdx).payload;
            // The face payload must be LipstickParams; anything else, including null, is rejected
            // before any state is changed.
            if (!(payload instanceof LipstickParams)) {
                throw new IllegalArgumentException("LipStick's payload is not valid!");
            }
            LipstickParams params = (LipstickParams) payload;
            primaryInfo = ApplyEffectCtrl.createProfiler("----- LIP_STICK prepare spend time:: ").start();

            String pattern = params.getName();
            List<YMKPrimitiveData.ColorData> colors = builder.getFaceData(faceIdx).colors;
            // One profile per colour; with no colours the profile array is empty.
            lipCount = colors.size();
            blendMode = YMKPrimitiveData.LipstickType.fromName(pattern).getBlendMode();
            CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = new CLMakeupLiveLipStickFilter.LipStickProfile[lipCount];
            YMKPrimitiveData.LipstickStyle style = params.getStyle();
            glossy = style.getTexture().isGlossy();
            for (int i = 0; i < lipCount; ++i) {
                YMKPrimitiveData.ColorData colorData = colors.isEmpty() || colors.size() <= i
                        ? new YMKPrimitiveData.ColorData(0)
                        : colors.get(i);
                CLMakeupLiveLipStickFilter.LipStickProfile profile = new CLMakeupLiveLipStickFilter.LipStickProfile(
                        Color.red(colorData.getColor()), Color.green(colorData.getColor()),
                        Color.blue(colorData.getColor()), colorData.getShine(), colorData.getGlossiness(),
                        style.getFeather(), style.getTransparency());
                profiles[i] = profile;
            }
            lipProfiles[faceIdx] = profiles;
            // The first colour's intensity is used; the mode's default is used when there are no
            // colours or the first is null.
            lipIds[faceIdx] = !colors.isEmpty() && colors.get(0) != null
                    ? colors.get(0).getIntensity()
                    : (int) LiveSettings.getDefaultIntensity(mode);
            lipAlphas[faceIdx] = params.getColorId();
            shimmers[faceIdx] = params.getShimmer();
            primaryInfo.stop();
        }

        public final CLMakeupLiveLipStickFilter.LipStickProfile[] createDefaultProfiles() {
            return new CLMakeupLiveLipStickFilter.LipStickProfile[]{
                    new CLMakeupLiveLipStickFilter.LipStickProfile(0, 0, 0, 0, 0, 0, 0)
            };
        }

        /**
         * Callers must hold the kernel lock, as applyIndices and reset do.
         */
        public final void applyProfile(CLMakeupLiveLipStickFilter.LipStickProfile[] lipStickProfiles, int faceIdx) {
            ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).setClassicLipstick(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT, 0, 1,
                    lipStickProfiles, false, faceIdx, 50,
                    YMKPrimitiveData.DEFAULT_SHIMMER);
        }
    }
}
