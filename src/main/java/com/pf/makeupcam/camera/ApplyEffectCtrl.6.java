package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import androidx.annotation.Nullable;

import app.makeup.background.SideEnableState;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import base.Checks;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.Range;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import common.CollectionChecks;
import common.TextChecks;
import face.DecodeResult;
import face.FloatResult;
import task.TaskScheduler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the per-mode feature classes. Calls into the native engine from them are made while
 * holding the lock from getLock. Earring model loading also holds the static monitor.
 */
public final class ApplyEffectCtrl {

    @FunctionalInterface
    public interface BuilderFactory {
        Object create(EffectConfig config);
    }

    public interface EffectFeature {
        boolean isValid();
        @Nullable
        YMKPrimitiveData.LookData getEffect();
        void apply();
    }

    public static final Set<BeautyMode> effectModes;
    public static final Set<BeautyMode> sceneModes;
    public static final Set<BeautyMode> objectModes;
    public static final Object monitor;
    public static final TimeUnit timeUnit;

    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;

    public static final List<BeautyMode> accessoryModes;
    public final LiveLookRenderer owner;
    public final CLMakeupLiveFilter liveFilter;
    public final int count;
    public final TaskScheduler scheduler;
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getLock();
    public final Buffers buffers = new Buffers();
    public final Object lock = new Object();
    public String currentPattern;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] points;

    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;

    /**
     * Converts a hair dye payload into the parallel per-color arrays passed to
     * setPeltaRelParameter. All five arrays, and the count sent with them, have length colorCount.
     */
    public final class PeltaRelFeature extends FeatureConfiguration {
        public int patternMode;
        public float intensity;
        public float shine;
        public int[] channelOne;
        public int[] channelTwo;
        public int[] channelThree;
        public int[] strengths;
        public int[] shades;
        public int colorCount;
        public UIPeltaRelMode peltaRelMode;
        public Bitmap fullColorBitmap;

        public PeltaRelFeature(ConfigurationBuilder configurationBuilder) {
            super(ApplyEffectCtrl.this, BeautyMode.HAIR_DYE, new PeltaRelConfiguration(), configurationBuilder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.HAIR_DYE);
            this.patternMode = 0;
        }

        public final boolean isIntensityValid(float intensity) {
            return ApplyEffectCtrl.getIntensityRange().contains(Float.valueOf(intensity));
        }

        public final boolean isShineValid(float shine) {
            return ApplyEffectCtrl.getSizeRange().contains(Float.valueOf(shine));
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE prepare spend time:: ").begin();
            Object payloadObject = builder.getFaceConfig(faceIndex).payload;
            if (!(payloadObject instanceof PeltaRel)) {
                throw new IllegalArgumentException("PeltaRel's payload is not valid!");
            } else {
                PeltaRel payload = (PeltaRel) payloadObject;
                List<YMKPrimitiveData.ColorData> localColors = builder.getFaceConfig(0).colors;
                List<PeltaRel.PeltaRelColor> payloadColors = payload.getColors();
                // Both the local colors and the payload colors must be non-empty, otherwise
                // IllegalArgumentException is thrown before the profiler is ended.
                if (!CollectionChecks.isEmpty(localColors) && !CollectionChecks.isEmpty(payloadColors)) {
                    // Ombre gets one extra slot beyond the local colors. For example, one local
                    // color gives colorCount 2, and a three-color pattern gives 3.
                    this.colorCount = payload.getPattern() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                            ? localColors.size() + 1 : localColors.size();
                    // Ombre skips the size check because it only ever reads payload color 0. For
                    // other patterns, payload index i must exist for every local index i.
                    if (payloadColors.size() == this.colorCount
                            || payload.getPattern() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                        int brightness = payload.getLevel();
                        this.channelOne = new int[this.colorCount];
                        this.channelTwo = new int[this.colorCount];
                        this.channelThree = new int[this.colorCount];
                        this.strengths = new int[this.colorCount];
                        this.shades = new int[this.colorCount];
                        // Gradient patterns are filled from the last color back to the first.
                        int start;
                        int step;
                        if (payload.isGradient()) {
                            step = -1;
                            start = this.colorCount - 1;
                        } else {
                            step = 1;
                            start = 0;
                        }

                        int targetIndex = 0;

                        // sourceIndex and targetIndex move together. For a gradient with
                        // colorCount 3, sourceIndex runs 2, 1, 0 while targetIndex runs 0, 1, 2,
                        // so the arrays hold the colors in reverse order.
                        for (int sourceIndex = start; targetIndex < this.colorCount; ++targetIndex) {
                            fillColorArrays(localColors, payloadColors, this.channelOne, this.channelTwo,
                                    this.channelThree, this.strengths, this.shades, sourceIndex, targetIndex,
                                    payload.getPattern(), brightness);
                            sourceIndex += step;
                        }

                        YMKPrimitiveData.PatternData pattern = LiveSettings.getInstance()
                                .getAnalysisByKey(builder.getFaceConfig(faceIndex).patternId);
                        // Each value is taken from the payload when in range, then from the
                        // pattern default when in range, else falls back to 0.4 for intensity and
                        // 0.0 for shine. A null pattern goes straight to the fallback.
                        this.intensity = resolveIntensity(payload, pattern);
                        this.shine = resolveShine(payload, pattern);
                        // The dye mode comes from the first local color only.
                        this.peltaRelMode = localColors.get(0).getPeltaRelMode();
                        // patternMode is the last argument of setPeltaRelParameter: 1 for two-color
                        // pigment, 2 for full colors, 0 for everything else.
                        switch (payload.getPattern()) {
                            case TWO_COLOR_PIGMENT:
                                this.patternMode = 1;
                                break;
                            case FULL_COLORS:
                                this.patternMode = 2;
                                // The texture is decoded only when the payload names an asset.
                                // Otherwise fullColorBitmap keeps whatever it held before.
                                if (!TextChecks.isEmpty(payload.getName())) {
                                    this.fullColorBitmap = AssetUtils.decodeAppAsset(payload.getName());
                                }
                                break;
                            default:
                                this.patternMode = 0;
                        }

                        this.primaryInfo.end();
                    } else {
                        throw new IllegalArgumentException(
                                "PeltaRel color count and payload color count are not the same. color size: "
                                + this.colorCount + ", payloadColors size: " + payloadColors.size());
                    }
                } else {
                    throw new IllegalArgumentException("PeltaRel color count or intensities are empty");
                }
            }
        }

        /**
         * Intensity is read from payload.getShine() and checked against getIntensityRange().
         */
        public final float resolveIntensity(PeltaRel payload, YMKPrimitiveData.PatternData pattern) {
            if (payload != null && this.isIntensityValid(payload.getShine())) {
                return payload.getShine();
            } else {
                return pattern != null && this.isIntensityValid(pattern.getDefaultIntensity())
                        ? pattern.getDefaultIntensity() : 0.4F;
            }
        }

        /**
         * Shine is read from payload.getBrightness() and checked against getSizeRange().
         */
        public final float resolveShine(PeltaRel payload, YMKPrimitiveData.PatternData pattern) {
            if (payload != null && this.isShineValid(payload.getBrightness())) {
                return payload.getBrightness();
            } else {
                return pattern != null && this.isShineValid(pattern.getDefaultShine())
                        ? pattern.getDefaultShine() : 0.0F;
            }
        }

        /**
         * Writes slot targetIndex of each array from source position sourceIndex. Full colors put
         * brightness in all three channels, take strength from the payload and fix shade at 50.
         * Other non-ombre patterns take channels from the local color and strength and shade from
         * the payload color at the same index.
         */
        public final void fillColorArrays(List<YMKPrimitiveData.ColorData> clr, List<PeltaRel.PeltaRelColor> clrP,
                int[] red, int[] green, int[] blue, int[] strength, int[] shade, int sourceIndex, int targetIndex,
                YMKPrimitiveData.PeltaRelPatternType patternType, int brightness) {
            if (patternType == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                red[targetIndex] = brightness;
                green[targetIndex] = brightness;
                blue[targetIndex] = brightness;
                strength[targetIndex] = clrP.get(sourceIndex).strength;
                shade[targetIndex] = 50;
            } else if (patternType == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                // Ombre uses the single local color everywhere; only the extra slot takes the payload values.
                red[targetIndex] = clr.get(0).getRed();
                green[targetIndex] = clr.get(0).getGreen();
                blue[targetIndex] = clr.get(0).getBlue();
                // With one local color, sourceIndex 1 exceeds clr.size() - 1 = 0, so that slot
                // gets payload color 0's strength and shade. Slot 0 gets zero for both.
                if (sourceIndex > clr.size() - 1) {
                    strength[targetIndex] = clrP.get(0).strength;
                    shade[targetIndex] = clrP.get(0).shade;
                } else {
                    strength[targetIndex] = 0;
                    shade[targetIndex] = 0;
                }
            } else {
                red[targetIndex] = clr.get(sourceIndex).getRed();
                green[targetIndex] = clr.get(sourceIndex).getGreen();
                blue[targetIndex] = clr.get(sourceIndex).getBlue();
                strength[targetIndex] = clrP.get(sourceIndex).strength;
                shade[targetIndex] = clrP.get(sourceIndex).shade;
            }

        }

        @Override
        public void applyIndices(List<Integer> indices, List<Integer> previousIndices) {
            // The profiler ends as soon as execute returns, so it measures the hand-off, not
            // necessarily the native call.
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE configure spend time:: ").begin();
            ApplyEffectCtrl.getExecutor(ApplyEffectCtrl.this).execute(new Runnable() {
                @Override
                public void run() {
                    // The lock is released in finally so a throwing native call does not leave it
                    // held.
                    ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
                    try {
                        // A texture is set only in full-color mode and only when a bitmap was
                        // decoded. It is set before the parameters.
                        if (fullColorBitmap != null && patternMode == 2) {
                            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setPeltaRelTexture(fullColorBitmap);
                        }

                        ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).setPeltaRelParameter(channelOne, channelTwo,
                                channelThree, strengths, shades, peltaRelMode.getNativeValue(), colorCount, intensity,
                                shine, 0.7F, 0.75F, patternMode);
                    } finally {
                        ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
                    }

                }
            });
            this.primaryInfo.end();
        }

        @Override
        public void reset() {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE onDisableEffect spend time:: ").begin();
            ApplyEffectCtrl.getExecutor(ApplyEffectCtrl.this).execute(new Runnable() {
                @Override
                public void run() {
                    ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
                    // Every array has one element to match the count of 1 passed below, and
                    // intensity, shine and pattern mode are all zero.
                    int[] defaultIntensities = new int[]{0};

                    try {
                        ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).setPeltaRelParameter(defaultIntensities,
                                defaultIntensities, defaultIntensities, defaultIntensities, defaultIntensities,
                                UIPeltaRelMode.HAIR_DYE_GENERIC_MODE.getNativeValue(), 1, 0.0F, 0.0F, 0.0F, 0.0F, 0);
                    } finally {
                        ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
                    }

                }
            });
            this.primaryInfo.end();
        }
    }

    public static final class PeltaRelConfiguration extends ConfigurationBase {
        public PeltaRelConfiguration() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        public void validate(ConfigurationBuilder conf, int faceIndex) {
            super.validate(conf, faceIndex);
            Checks.checkNotNull(conf.getFaceConfig(faceIndex).colors, "colors == null");
        }

        @Override
        public void apply(final ConfigurationBuilder conf, final int faceIndex) {
            this.executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    PeltaRelConfiguration.this.executor.applyTo(conf, faceIndex);
                }
            });
        }
    }

    public static final class Object3dConfiguration extends ConfigurationBase {
        public Object3dConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate(ConfigurationBuilder conf, int faceIndex) {
            if (TextUtils.isEmpty(conf.getFaceConfig(faceIndex).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(conf.getFaceConfig(faceIndex).patternId);
            if (CollectionChecks.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getLeftModelPath())
                    || TextUtils.isEmpty(masks.get(0).getRightModelPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    /**
     * leftModels, rightModels, leftIds, rightIds, scales and settingsLists are parallel. Each
     * successful loadEarringModels appends one entry to every one of them, so index i refers to
     * the same model throughout. loadedModels gets one entry per loaded side, left before right.
     */
    public final class EarringFeature extends FeatureConfiguration {
        public final List<EarringGeometry.TexCoord> leftModels;
        public final List<EarringGeometry.TexCoord> rightModels;
        public final List<Integer> leftIds;
        public final List<Integer> rightIds;
        public final List<Float> scales;
        public final List<List<EarringObjectSettings>> settingsLists;
        public final List<CLMakeupLiveFilter.Object3DData> loadedModels;

        public EarringFeature(ConfigurationBuilder conf) {
            super(ApplyEffectCtrl.this, BeautyMode.EARRINGS, new Object3dConfiguration(BeautyMode.EARRINGS), conf);
            this.leftModels = new ArrayList<>();
            this.rightModels = new ArrayList<>();
            this.leftIds = new ArrayList<>();
            this.rightIds = new ArrayList<>();
            this.scales = new ArrayList<>();
            this.settingsLists = new ArrayList<>();
            this.loadedModels = new ArrayList<>();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception {
            Object payloadObject = builder.getFaceConfig(faceIndex).payload;
            if (!(payloadObject instanceof SideEnableState)) {
                throw new IllegalArgumentException("Earring's payload is not valid!");
            } else {
                YMKPrimitiveData.Mask mask = LiveSettings.getInstance()
                        .getMasks(builder.getFaceConfig(faceIndex).patternId).get(0);
                SideEnableState payload = (SideEnableState) payloadObject;
                this.primaryInfo = ApplyEffectCtrl.createProfiler("----- EARRINGS prepare spend time:: ").begin();
                String name;
                List<CLMakeupLiveFilter.LiveObject3DModel> models;
                HashMap<String, Bitmap> texture;
                HashMap<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTexture;
                CLMakeupLiveFilter.Object3DData modelData;
                File left = new File(mask.getLeftModelPath());
                // A side is loaded only if its model file exists and the payload enables it. A
                // missing file is passed over without an error.
                if (left.exists() && payload.getEnableLeft()) {
                    // The model name is the file name up to its first dot, e.g. "ring.v2.obj"
                    // gives "ring".
                    name = left.getName().split("\\.")[0];
                    models = this.loadEarringModels(left.getParent(), name, true);
                    this.secondaryInfo = ApplyEffectCtrl
                            .createProfiler("----- EARRINGS loadTextureBitmaps left spend time:: ").begin();
                    texture = new HashMap<>();
                    // Each side builds its own texture maps, so caching does not span the two
                    // sides.
                    ModelTextureLoader.loadModelTextures(left.getParent(), models, texture);
                    hdrTexture = new HashMap<>();
                    ModelTextureLoader.addHdrTextures(ApplyEffectCtrl.getCore(ApplyEffectCtrl.this), left.getParent(),
                            models, hdrTexture);
                    modelData = new CLMakeupLiveFilter.Object3DData();
                    modelData.models = models;
                    modelData.textures = texture;
                    modelData.hdrTextures = hdrTexture;
                    this.loadedModels.add(modelData);
                    this.secondaryInfo.close();
                }

                File right = new File(mask.getRightModelPath());
                if (right.exists() && payload.getEnableRight()) {
                    name = right.getName().split("\\.")[0];
                    models = this.loadEarringModels(right.getParent(), name, true);
                    this.secondaryInfo = ApplyEffectCtrl
                            .createProfiler("----- EARRINGS loadTextureBitmaps right spend time:: ").begin();
                    texture = new HashMap<>();
                    ModelTextureLoader.loadModelTextures(right.getParent(), models, texture);
                    hdrTexture = new HashMap<>();
                    ModelTextureLoader.addHdrTextures(ApplyEffectCtrl.getCore(ApplyEffectCtrl.this), right.getParent(),
                            models, hdrTexture);
                    modelData = new CLMakeupLiveFilter.Object3DData();
                    modelData.models = models;
                    modelData.textures = texture;
                    modelData.hdrTextures = hdrTexture;
                    this.loadedModels.add(modelData);
                    this.secondaryInfo.close();
                }

                this.primaryInfo.close();
            }
        }

        public final List<CLMakeupLiveFilter.LiveObject3DModel> loadEarringModels(String modelDir, String modelName,
                boolean isSnapshot) {
            ArrayList<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
            ArrayList<EarringObjectSettings> settings = new ArrayList<>();
            EarringGeometry.TexCoord leftTexCoord = new EarringGeometry.TexCoord();
            EarringGeometry.TexCoord rightTexCoord = new EarringGeometry.TexCoord();
            DecodeResult leftVid = new DecodeResult();
            DecodeResult rightVid = new DecodeResult();
            FloatResult scale = new FloatResult();
            boolean isLoadSuc;
            // The static monitor is taken before the engine lock. Because it is static, earring
            // loads are serialized across all instances. Other code taking both should keep this
            // order.
            synchronized (ApplyEffectCtrl.monitor) {
                ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).lock();
                try {
                    isLoadSuc = ApplyEffectCtrl.getCore(ApplyEffectCtrl.this).loadEarringModel(modelDir, modelName,
                            models, settings, leftTexCoord, rightTexCoord, leftVid, rightVid, scale, isSnapshot);
                } finally {
                    ApplyEffectCtrl.getLock(ApplyEffectCtrl.this).unlock();
                }
            }

            // On failure nothing is appended, which keeps the parallel lists aligned. The
            // exception propagates out of setupFace.
            if (!isLoadSuc) {
                throw new IllegalStateException("Load earrings model failed.");
            } else {
                this.leftModels.add(leftTexCoord);
                this.rightModels.add(rightTexCoord);
                this.leftIds.add(leftVid.value);
                this.rightIds.add(rightVid.value);
                this.scales.add(scale.value);
                this.settingsLists.add(settings);
                return models;
            }
        }

        @Override
        public void applyIndices(List<Integer> indices, List<Integer> previousIndices) {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- EARRINGS configure spend time:: ").begin();
            // Layer data goes to the config factory. The callback then hands loadedModels to the
            // filter, at whatever time updateLayers runs it.
            ApplyEffectCtrl.getConfigFactory(ApplyEffectCtrl.this).updateLayers(this.leftModels, this.rightModels,
                    this.leftIds, this.rightIds, this.scales, this.settingsLists, new Runnable() {
                @Override
                public void run() {
                    ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).setEarringModels(loadedModels);
                }
            });
            this.primaryInfo.end();
        }
    }

    public final class HatEffect extends ModeFeature {
        public HatEffect(ConfigurationBuilder configurationBuilder) {
            super(BeautyMode.HAT, configurationBuilder);
        }
    }

    public static final class ModelTextureLoader {
        public static void loadModelTextures(String path, List<CLMakeupLiveFilter.LiveObject3DModel> modelDataList,
                Map<String, Bitmap> textures) {
            // All six material slots of every model go into one map keyed by texture name, so a
            // file used by several slots or models is decoded once.
            for (int i = 0; i < modelDataList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel modelData = modelDataList.get(i);
                loadMaterialTexture(path, modelData.ambient_data, textures);
                loadMaterialTexture(path, modelData.diffuse_data, textures);
                loadMaterialTexture(path, modelData.specular_data, textures);
                loadMaterialTexture(path, modelData.normal_map_data, textures);
                loadMaterialTexture(path, modelData.environment_data, textures);
                loadMaterialTexture(path, modelData.orm_data, textures);
            }

        }

        /**
         * Add HDR textures to the map
         */
        public static void addHdrTextures(final BaseVenusLive engine, String modelDir,
                List<CLMakeupLiveFilter.LiveObject3DModel> modelDataList,
                Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> textures) {
            for (int i = 0; i < modelDataList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel modelData = modelDataList.get(i);
                // Only the environment slot is checked for HDR textures. These are loaded through
                // the engine, not decoded as bitmaps.
                CLMakeupLiveFilter.LiveObject3DMaterialData materialData = modelData.environment_data;
                if (materialData.texture_image.endsWith("hdr")) {
                    final String path = modelDir + "/" + materialData.texture_image;
                    CLMakeupLive3DFilter.Live3DHDRTextureData texData = textures.get(path);
                    if (texData == null) {
                        texData = new CLMakeupLive3DFilter.Live3DHDRTextureData();
                        engine.loadHdrTexture(path, texData);
                        textures.put(materialData.texture_image, texData);
                    }
                }
            }
        }

        public static void loadMaterialTexture(String modelDir,
                final CLMakeupLiveFilter.LiveObject3DMaterialData materialData, Map<String, Bitmap> textures) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            // Empty names and .hdr files are skipped here.
            if (!materialData.texture_image.isEmpty() && !materialData.texture_image.endsWith(".hdr")) {
                String path = modelDir + "/" + materialData.texture_image;
                File file = new File(path);
                // When the exact name is missing, a case-insensitive match in the same directory
                // is tried and the first match wins. If there is no match or the listing returns
                // null, the original path is kept and decoding it yields null.
                if (!file.exists()) {
                    String[] lists = (new File(modelDir)).list(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String filename) {
                            return filename.equalsIgnoreCase(materialData.texture_image);
                        }
                    });
                    if (lists != null && lists.length > 0) {
                        path = modelDir + "/" + lists[0];
                        Log.warn("ApplyEffectCtrl", "loadMaterialData path name case not matched!, obb: "
                                + materialData.texture_image + ", real file:" + lists[0]);
                    }
                }

                // The cache is keyed by the name as written in the material, not by the resolved
                // path.
                Bitmap texture = textures.get(materialData.texture_image);
                if (texture == null) {
                    texture = BitmapFactory.decodeFile(path, options);
                    if (texture != null) {
                        textures.put(materialData.texture_image, texture);
                    } else {
                        // On decode failure the name is cleared in the material itself, so later
                        // calls see it as empty and skip this slot.
                        materialData.texture_image = "";
                    }
                }
            }

        }
    }

    public final class VelleZoEffect extends ModeFeature {
        public VelleZoEffect(ConfigurationBuilder configurationBuilder) {
            super(BeautyMode.HAIR_BAND, configurationBuilder);
        }
    }

    public final class NecklaceEffect extends ModeFeature {
        public NecklaceEffect(ConfigurationBuilder configurationBuilder) {
            super(BeautyMode.NECKLACE, configurationBuilder);
        }
    }

    public final class EyeWearFeature extends ModeFeature {
        public EyeWearFeature(ConfigurationBuilder configurationBuilder) {
            super(BeautyMode.EYE_WEAR, configurationBuilder);
        }
    }

}
