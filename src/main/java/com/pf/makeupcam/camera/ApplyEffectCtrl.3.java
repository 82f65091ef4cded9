package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import bitmap.BitmapLoader;
import checks.Preconditions2;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import globals.Globals;
import app.makeup.background.IntensityHolder;
import app.makeup.background.OffIntensity;
import app.makeup.background.ZeroIntensity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import profiling.EffectData;
import tasks.TaskResults;
import app.util.BitmapUtils;
import app.util.CollectionUtils;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> lipAndFaceArtModes;
    public static final Set<BeautyMode> accessoryModes;
    public static final Set<BeautyMode> blueChannels;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final List<BeautyMode> orderedModes;
    public static final Object monitor;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> extendedIntensityRange;
    public String currentPattern;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] points;
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getLock();
    public final Buffers buffers = new Buffers();
    public final Object lock = new Object();
    public final LiveLookRenderer owner;
    public final int count;
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final io.reactivex.Scheduler scheduler;

    public static class ConfigurationBase {
        public final ConfigurationExecutor configFactory;

        public ConfigurationBase(BeautyMode mode) {
            configFactory = new ConfigurationExecutor(mode);
        }

        /**
         * Nothing is written to LiveSettings until release runs the queued update.
         */
        public final void applyFace(ConfigurationBuilder builderImpl, int effectId) {
            configFactory.enqueue(() -> configFactory.applyTo(builderImpl, effectId));
        }

        /**
         * Like applyFace this is deferred until release, but it stores the given swatch as the
         * mode's effect instead of the item's effect list.
         */
        public final void applyColorOnWorker(ConfigurationBuilder builderImpl, int effectId, YMKPrimitiveData.ColorSwatch clearColor) {
            configFactory.enqueue(() -> configFactory.applyWithData(builderImpl, effectId, clearColor));
        }

        public void applyDefault(ConfigurationBuilder builderImpl, int effectId) {
            applyFace(builderImpl, effectId);
        }

        public void validate(ConfigurationBuilder builderImpl, int effectId) {
            FeatureConfiguration.checkItem(builderImpl, effectId);
        }

        public final void release() {
            configFactory.runAll();
        }
    }

    public interface EffectFeature {
        @Nullable
        YMKPrimitiveData.LookData getEffect();

        void apply();

        boolean isValid();
    }

    /**
     * Valid when at least one item is valid, so an empty collection is never valid. getEffect
     * always returns null.
     */
    public static class AnyValidFeatureCollection extends CompositeEffectItem {
        @Override
        public boolean isValid() {
            for (EffectFeature feature : items) {
                if (feature.isValid()) {
                    return true;
                }
            }
            return false;
        }

        public AnyValidFeatureCollection(Collection<EffectFeature> features) {
            super(features);
        }

        @Override
        @Nullable
        public YMKPrimitiveData.LookData getEffect() {
            return null;
        }
    }

    /**
     * Validation for this mode is done by ModeEffectTask.
     */
    public final class ModeEffectLoader extends ModeFeatureConfiguration {
        public ModeEffectLoader(BeautyMode mode, ConfigurationBuilder configParams) {
            super(mode, configParams, new ModeEffectTask(mode));
        }
    }

    // Shared work buffers
    public static final class Buffers {
        public final int[] colorBuffer = new int[135000];
        public final byte[] byteBuffer = new byte[135000];

        public Buffers() {}
    }

    @FunctionalInterface
    public interface EffectResolver {
        MapperResult resolve(FoundationConfig config);

        /**
         * Fields are copied from the builder at build time, so later setter calls do not change a
         * built result. Fields that were never set stay false and null.
         */
        final class MapperResult {
            public final boolean enabled;
            public final String label;

            public MapperResult(MapperResultBuilder builder) {
                enabled = builder.enabled;
                label = builder.label;
            }

            public static final class MapperResultBuilder {
                public boolean enabled;
                public String label;

                public MapperResult build() {
                    return new MapperResult(this);
                }

                public MapperResultBuilder setLabel(String label) {
                    this.label = label;
                    return this;
                }

                public MapperResultBuilder setEnabled(boolean enabled) {
                    this.enabled = enabled;
                    return this;
                }
            }
        }
    }

    @FunctionalInterface
    public interface BuilderFactory {
        Object create(EffectConfig config);
    }

    public static final class LinkedHashMap24<K, V> extends LinkedHashMap<K, V> {
        private Function<? super K, ? extends V> defaultMappingFunction;

        /**
         * If the specified key is not already associated with a value (or is mapped
         * to {@code null}), attempts to compute its value using the given mapping
         * function and enters it into this map, unless {@code null}.
         *
         * @param key the key with which the specified value is to be associated
         * @param mapping the function to compute a value
         * @return the current (existing or computed) value associated with
         *     the specified key, or null if the computed value is null
         */
        @Nullable
        public V getOrCompute(K key, @NonNull Function<? super K, ? extends V> mapping) {
            Preconditions2.checkNotNull(mapping);
            V oldValue = get(key);
            if (oldValue == null) {
                V newValue = mapping.apply(key);
                if (newValue != null) {
                    put(key, newValue);
                    return newValue;
                }
            }
            return oldValue;
        }

        /**
         * If the specified key is not already associated with a value (or is mapped
         * to {@code null}), attempts to compute its value using the defaultMappingFunction
         * specified by {@link #setDefaultMappingFunction(Function)} and enters it into
         * this map, unless {@code null}.
         *
         * @param key the key with which the specified value is to be associated
         * @return the current (existing or computed) value associated with
         *     the specified key, or null if the computed value is null
         */
        @Nullable
        public V getOrDefault(K key) {
            // defaultMappingFunction goes through the same checkNotNull as an explicit mapping, so
            // setDefaultMappingFunction must be given a function first. This takes one argument
            // and does not override Map.getOrDefault(Object, V).
            return getOrCompute(key, defaultMappingFunction);
        }

        /**
         * Sets the defaultMappingFunction for {@link #getOrDefault(Object)}
         * @param mappingFunction the defaultMappingFunction for getOrDefault
         * @return this for chain invocation
         */
        public LinkedHashMap24<K, V> setDefaultMappingFunction(@Nullable Function<? super K, ? extends V> mappingFunction) {
            defaultMappingFunction = mappingFunction;
            return this;
        }
    }

    /**
     * Slot 0 holds the left mask and slot 1 the right one. A slot stays null when no mask of that
     * side loads, and a later mask of the same side replaces an earlier one. Masks with any other
     * position are ignored.
     */
    public static Bitmap[] loadMaskBitmaps(String pattern) {
        Bitmap[] maskBitmap = new Bitmap[2];
        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(pattern);
        for (int i = 0; i < masks.size(); i++) {
            final Bitmap bitmap = BitmapLoader.load(Globals.getAppContext(), masks.get(i).getPath());
            if (bitmap == null) continue;
            if (masks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.LEFT) maskBitmap[0] = bitmap;
            if (masks.get(i).getPosition() == YMKPrimitiveData.Mask.Position.RIGHT) maskBitmap[1] = bitmap;
        }
        return maskBitmap;
    }

    public static int countMasks(String pattern) {
        return LiveSettings.getInstance().getMasks(pattern).size();
    }

    /**
     * Extracts the alpha channel of every mask of the pattern and converts it to bytes.
     */
    public static byte[][] loadMaskAlphas(String pattern) {
        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(pattern);
        byte[][] maskAlpha = new byte[masks.size()][];
        for (int i = 0; i < masks.size(); i++) {
            Bitmap bitmap = BitmapLoader.loadWithConfig(Globals.getAppContext(), masks.get(i).getPath(), EyeModel.maskOptions);
            Bitmap alphaBitmap = Preconditions2.checkNotNull(bitmap).extractAlpha();
            BitmapUtils.recycleSafely(bitmap);
            maskAlpha[i] = EyeModel.bitmapToBytes(alphaBitmap);
        }
        return maskAlpha;
    }

    /**
     * Maps the colors to the masks of the pattern, 0 where a mask has no color.
     */
    public static int[] mapValues(String pattern, List<YMKPrimitiveData.ColorSwatch> colorSwatches) {
        int size = countMasks(pattern);
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = colorSwatches.size() > i ? colorSwatches.get(i).getValue() : 0;
        }
        return values;
    }

    /**
     * Only the first mask's mask image is read. A pattern without masks gives a zero-length array.
     */
    public static byte[] loadMaskData(String pattern) {
        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(pattern);
        byte[] empty = new byte[0];
        return !masks.isEmpty() ? LiveMakeupCtrl.bitmapToBytes(BitmapLoader.load(Globals.getAppContext(), masks.get(0).getMaskImagePath())) : empty;
    }

    /**
     * Each setting's type is an index into the masks of the pattern named by that setting.
     * Out-of-range types and masks whose bitmap fails to load are skipped. Masks with no side go
     * into both lists and leave hasEyeShadowSide unchanged.
     */
    public static EyeShadowMasks createEyeShadowMasks(ItemSettings rootDir) {
        EyeShadowMasks masks = new EyeShadowMasks();
        List<byte[]> leftMasks = new ArrayList<>();
        List<byte[]> rightMasks = new ArrayList<>();
        for (ItemSettings.ItemSetting setting : rootDir.getSettings()) {
            List<YMKPrimitiveData.Mask> targets = LiveSettings.getInstance().getMasks(setting.getName());
            if (setting.getType() < targets.size()) {
                YMKPrimitiveData.Mask mask = targets.get(setting.getType());
                Bitmap bitmap = EyeModel.loadMaskBitmap(Globals.getAppContext(), mask);
                if (bitmap == null) continue;
                Bitmap alphaBitmap = bitmap.extractAlpha();
                BitmapUtils.recycleSafely(bitmap);
                byte[] maskData = EyeModel.bitmapToBytes(alphaBitmap);
                YMKPrimitiveData.Mask.EyeShadowSide eyeShadowSide = mask.getEyeShadowSide();
                if (eyeShadowSide == YMKPrimitiveData.Mask.EyeShadowSide.LEFT) {
                    leftMasks.add(maskData);
                    masks.hasEyeShadowSide = true;
                } else if (eyeShadowSide == YMKPrimitiveData.Mask.EyeShadowSide.RIGHT) {
                    rightMasks.add(maskData);
                    masks.hasEyeShadowSide = true;
                } else {
                    leftMasks.add(maskData);
                    rightMasks.add(maskData);
                }
            }
        }
        masks.leftMasks = new byte[leftMasks.size()][];
        for (byte i = 0; i < leftMasks.size(); i++) {
            masks.leftMasks[i] = leftMasks.get(i);
        }
        masks.rightMasks = new byte[rightMasks.size()][];
        for (int i = 0; i < rightMasks.size(); i++) {
            masks.rightMasks[i] = rightMasks.get(i);
        }
        return masks;
    }

    /**
     * True only when exactly one distinct id appears. An empty collection gives false, and many
     * looks sharing one id give true. For example, ids a, a, b give 2 distinct ids, so the result
     * is false.
     */
    public static boolean allSameKey(@NonNull Collection<YMKPrimitiveData.LookData> banners) {
        return new HashSet<>(Collections2.transform(banners, new Function<YMKPrimitiveData.LookData, String>() {
            @Nullable @Override public String apply(YMKPrimitiveData.LookData banner) {
                return banner.getId();
            }
        })).size() == 1;
    }

    /**
     * Effects that are null or whose mode is not listed sort as UNDEFINED. givenOrder must
     * therefore contain UNDEFINED whenever such an effect is present, since Ordering.explicit
     * throws for values it was not given. Effects of the same mode keep their input order because
     * the sort is stable.
     */
    public static List<YMKPrimitiveData.Effect> sortByModeOrder(List<BeautyMode> givenOrder, Iterable<YMKPrimitiveData.Effect> unordered) {
        return Ordering.explicit(givenOrder)
                .onResultOf((@Nullable YMKPrimitiveData.Effect e) -> (e != null && givenOrder.contains(e.getMode())) ? e.getMode() : BeautyMode.UNDEFINED)
                .immutableSortedCopy(unordered);
    }

    /**
     * Modes inactive in configuration are skipped. All built features share the configuration's
     * intensity and session id, and the result is valid if any one of them is.
     */
    public EffectFeature buildConfigurations(Iterable<BeautyMode> modes, LiveSettings configuration) {
        List<EffectFeature> tasks = new ArrayList<>();
        for (BeautyMode mode : modes) {
            if (!configuration.isModeActive(mode))
                continue;

            tasks.add(newConfiguration(mode)
                    .withPrimary(configuration.getPrimaryColor(mode))
                    .withActiveList(configuration.getActiveList(mode))
                    .withSecondaryColor(configuration.getSecondaryColor(mode))
                    .withTertiaryColor(configuration.getTertiaryColor(mode))
                    .withEffects(configuration.getEffects(mode))
                    .withIntensity(configuration.getIntensity())
                    .withSessionId(configuration.getSessionId())
                    .withPayload(configuration.getPayload(mode))
                    .build());
        }
        return new AnyValidFeatureCollection(tasks);
    }

    public final Collection<EffectFeature> generateConfigurations(ConfigurationBuilder params) {
        boolean updateRequest = params.singleRequest;
        boolean forVideo = params.forVideo;
        // Builders are created lazily, one per mode, the first time generateBuilders looks a mode
        // up. In preview they are created disabled.
        LinkedHashMap24<BeautyMode, ConfigurationBuilder> builders = new LinkedHashMap24<BeautyMode, ConfigurationBuilder>().setDefaultMappingFunction(mode -> {
            ConfigurationBuilder param = createRequest(mode, updateRequest).forVideo(forVideo);
            if (params.preview) param.disable();
            return param;
        });

        // A single request reads only the first banner and always passes index 0, so it needs at
        // least one banner. Any further banners are ignored.
        if (params.singleRequest) {
            YMKPrimitiveData.LookData singleSource = params.banners.get(0);
            generateBuilders(builders, filterValidEffects(Collections2.filter(singleSource.getEffects(), effectFilter)), singleSource.getWeight(), 0, params.builderFactory, params.effectResolver);
        } else {
            int index = 0;
            for (YMKPrimitiveData.LookData source : params.banners) {
                generateBuilders(builders, filterValidEffects(Collections2.filter(source.getEffects(), effectFilter)), source.getWeight(), index, params.builderFactory, params.effectResolver);
                index++;
            }
        }

        // The look is applied to the engine with the complete builder map before any builder is
        // built.
        LiveLookApplyHelper.applyLook(engine, builders, params.sessionId);

        // Both collections are concurrent queues because the per-entry work below is handed to
        // scheduler and adds and removes items from inside that work.
        Collection<EffectFeature> features = new LinkedBlockingQueue<>();
        // Modes that still need a default configuration once the look has been applied
        Collection<BeautyMode> freeBlueChannels = new LinkedBlockingQueue<>(blueChannels);
        List<List<Map.Entry<BeautyMode, ConfigurationBuilder>>> builderGroups = new ArrayList<>();
        List<Map.Entry<BeautyMode, ConfigurationBuilder>> accessoryEntries = new ArrayList<>();
        // Builders iterate in insertion order, so groups follow the order in which modes were
        // first looked up. Every mode outside accessoryModes and EARRINGS forms its own group. The
        // accessory group is appended even when it is empty.
        for (Map.Entry<BeautyMode, ConfigurationBuilder> builder : builders.entrySet()) {
            if (!accessoryModes.contains(builder.getKey()) && builder.getKey() != BeautyMode.EARRINGS) {
                List<Map.Entry<BeautyMode, ConfigurationBuilder>> element = new ArrayList<>();
                element.add(builder);
                builderGroups.add(element);
                continue;
            }
            accessoryEntries.add(builder);
        }
        // accessories are built together in one last group
        builderGroups.add(accessoryEntries);

        TaskResults.ignore(io.reactivex.Observable.fromIterable(builderGroups).U(new io.reactivex.functions.Function<List<Map.Entry<BeautyMode, ConfigurationBuilder>>, io.reactivex.ObservableSource<?>>() {
            @Override
            public io.reactivex.ObservableSource<List<Map.Entry<BeautyMode, ConfigurationBuilder>>> apply(@NonNull List<Map.Entry<BeautyMode, ConfigurationBuilder>> group)
                    throws Exception {
                return io.reactivex.Observable.fromIterable(group).v0(new io.reactivex.functions.Function<Map.Entry<BeautyMode, ConfigurationBuilder>, Map.Entry<BeautyMode, ConfigurationBuilder>>() {
                    @Override
                    public Map.Entry<BeautyMode, ConfigurationBuilder> apply(@NonNull Map.Entry<BeautyMode, ConfigurationBuilder> builder) throws Exception {
                        // A build that throws is only logged. The mode then stays in
                        // freeBlueChannels, so if it is one of blueChannels it gets a default
                        // configuration below instead.
                        try {
                            features.add(builder.getValue().build());
                            freeBlueChannels.remove(builder.getKey());
                            // LIP_ART and the other lip-and-face-art modes exclude each other.
                            // Building LIP_ART frees all of them from defaults, and building any
                            // of them frees LIP_ART.
                            if (builder.getKey() == BeautyMode.LIP_ART) {
                                freeBlueChannels.removeAll(ApplyEffectCtrl.lipAndFaceArtModes);
                            } else if (ApplyEffectCtrl.lipAndFaceArtModes.contains(builder.getKey())) {
                                freeBlueChannels.remove(BeautyMode.LIP_ART);
                            }
                        } catch (Throwable err) {
                            Log.warnThrowable("ApplyEffectCtrl", "generateConfigurations", err);
                        }
                        return builder;
                    }
                }).K0(scheduler).S0().m0();
            }
        }).S0().k0());

        // TEETH_WHITENER never gets a default configuration here, whether or not it was built
        // above.
        freeBlueChannels.remove(BeautyMode.TEETH_WHITENER);
        features.addAll(createSimpleConfigurations(freeBlueChannels, forVideo));
        return features;
    }

    /**
     * Every mode gets a default feature, in the order of modes.
     */
    public final Collection<EffectFeature> createSimpleConfigurations(Iterable<BeautyMode> modes, boolean forVideo) {
        Collection<EffectFeature> features = new ArrayList<>();
        for (BeautyMode mode : modes) {
            features.add(new ConfigurationBuilder(mode).forVideo(forVideo).buildDefault());
        }
        return features;
    }

    public static EffectData createProfiler(String id) {
        return EffectData.create(false, "Profiler");
    }

    public ConfigurationBuilder newConfiguration(@NonNull BeautyMode mode) {
        return new ConfigurationBuilder(mode);
    }

    public ConfigurationBuilder createRequest(@NonNull BeautyMode mode, boolean request) {
        return new ConfigurationBuilder(mode, request);
    }

    /**
     * Both wrap one look with weight 1. newSingleConfiguration passes no resolver.
     */
    public ConfigurationBuilder newSingleConfiguration(@NonNull YMKPrimitiveData.LookData src, BuilderFactory creator) {
        return new ConfigurationBuilder(Collections.singletonList(src), 1, creator, null);
    }

    public ConfigurationBuilder newRequest(@NonNull YMKPrimitiveData.LookData src, BuilderFactory creator, EffectResolver resolver) {
        return new ConfigurationBuilder(Collections.singletonList(src), 1, creator, resolver);
    }

    public EffectFeature buildConfigurations(Iterable<BeautyMode> modes) {
        return buildConfigurations(modes, LiveSettings.getInstance());
    }

    // Eye shadow masks split by the side they apply to
    public static final class EyeShadowMasks {
        public byte[][] leftMasks;
        public byte[][] rightMasks;
        public boolean hasEyeShadowSide;
    }

    // Collects the setting updates of one mode and runs them later
    public static final class ConfigurationExecutor {
        public final Collection<Runnable> runnables = new ArrayList<>();
        public final BeautyMode mode;

        /**
         * Colors and payload are written before the effect list of the same item.
         */
        public void applyTo(@NonNull ConfigurationBuilder builder, int effectId) {
            applySettings(builder, effectId);
            LiveSettings.getInstance().setEffectsForMode(mode, builder.getItem(effectId).effects);
        }

        public void applyWithData(@NonNull ConfigurationBuilder builder, int effectId, YMKPrimitiveData.ColorSwatch cl) {
            applySettings(builder, effectId);
            LiveSettings.getInstance().setEffectForMode(mode, cl);
        }

        public final void applySettings(@NonNull ConfigurationBuilder builder, int effectId) {
            LiveSettings.getInstance().putPrimaryColor(mode, builder.getItem(effectId).primaryColor);
            LiveSettings.getInstance().putSecondaryColor(mode, builder.getItem(effectId).secondaryColor);
            LiveSettings.getInstance().putTertiaryColor(mode, builder.getItem(effectId).tertiaryColor);
            LiveSettings.getInstance().putPayload(mode, builder.getItem(effectId).payload);
        }

        public void runAll() {
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }

        public ConfigurationExecutor(BeautyMode mode) {
            this.mode = mode;
        }

        public void enqueue(Runnable runnable) {
            runnables.add(runnable);
        }
    }

    /**
     * A null payload passes after the base check. Either analysis lacking an enabled face state
     * fails the item. When both lack it, failConfiguration is called twice for the same index.
     */
    public static final class Contour3dCheckConfiguration extends ConfigurationBase {
        @Override
        public void validate(ConfigurationBuilder builder, int index) {
            super.validate(builder, index);
            HighlightContour highlightContour = (HighlightContour) builder.getItem(index).payload;
            if (highlightContour == null) {
                return;
            }
            if (highlightContour.getHighlight() != null && !LiveSettings.getInstance().getAnalysisByKey(highlightContour.getHighlight().getId()).getFaceStates().isEnabled()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.failConfiguration(builder, index, null);
            }
            if (highlightContour.getContour() != null && !LiveSettings.getInstance().getAnalysisByKey(highlightContour.getContour().getId()).getFaceStates().isEnabled()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.failConfiguration(builder, index, null);
            }
        }

        public Contour3dCheckConfiguration(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * primaryColor names the mask pattern. Its first mask needs both a primary and a secondary
     * path.
     */
    public static final class Object3dConfiguration extends ConfigurationBase {
        @Override
        public void validate(ConfigurationBuilder builder, int index) {
            if (TextUtils.isEmpty(builder.getItem(index).primaryColor)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettings.getInstance().getMasks(builder.getItem(index).primaryColor);
            if (CollectionUtils.isEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getPrimaryPath()) || TextUtils.isEmpty(maskList.get(0).getSecondaryPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }

        public Object3dConfiguration(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * Here the first mask needs only a texture path.
     */
    public static final class TextureObject3dConfiguration extends ConfigurationBase {
        @Override
        public void validate(ConfigurationBuilder builder, int index) {
            if (TextUtils.isEmpty(builder.getItem(index).primaryColor)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> maskList = LiveSettings.getInstance().getMasks(builder.getItem(index).primaryColor);
            if (CollectionUtils.isEmpty(maskList) || TextUtils.isEmpty(maskList.get(0).getTexturePath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }

        public TextureObject3dConfiguration(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * Accepts only a ZeroIntensity payload with intensity above 0. Anything else, including null,
     * throws.
     */
    public static final class TeethWhitenConfiguration extends ConfigurationBase {
        @Override
        public void validate(ConfigurationBuilder builder, int index) {
            Object payload = builder.getItem(0).payload;
            if (!(payload instanceof ZeroIntensity)) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            }
            if (((ZeroIntensity) payload).getIntensity() <= 0) {
                throw new IllegalArgumentException("Teeth whiten Configuration");
            }
        }

        public TeethWhitenConfiguration() {
            super(BeautyMode.TEETH_WHITENER);
        }
    }

    /**
     * Only OffIntensity payloads are checked. Any other payload, including null, passes.
     */
    public static final class ModeEffectTask extends ConfigurationBase {
        public final BeautyMode mode;

        @Override
        public void validate(ConfigurationBuilder builder, int index) {
            Object payload = builder.getItem(0).payload;
            if (payload instanceof OffIntensity) {
                IntensityHolder intensity = (OffIntensity) payload;
                // the intensity must be above -1000 and non-zero
                if (intensity.getIntensity() <= -1000 || intensity.getIntensity() == 0) {
                    throw new IllegalArgumentException("Reshape Configuration: " + mode);
                }
            }
        }

        public ModeEffectTask(BeautyMode mode) {
            super(mode);
            this.mode = mode;
        }
    }
}
