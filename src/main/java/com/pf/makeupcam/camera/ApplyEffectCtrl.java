/*
 * Turns makeup looks, or single beauty modes, into EffectFeature objects that drive the live
 * makeup filter and the native engine. A ConfigurationBuilder holds one Setting per face slot. For
 * a look, build() creates a SingleEffectItem, whose constructor runs generateConfigurations:
 * generateBuilders groups the look's effects into one builder per mode, each builder is built on a
 * worker pool, and default features are added for the modes the look leaves uncovered. Each
 * FeatureConfiguration is prepared face by face at build time: it validates, queues LiveSettings
 * writes, loads data and runs engine preprocessing. Its apply2 later flushes the queued writes and
 * either pushes the results to the filter or resets and disables it.
 */
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.appinfo.PfCommons;
import app.futures.FutureCallbacks;
import app.makeup.background.BackgroundConfig;
import app.makeup.background.FaceArtParams;
import app.makeup.background.FlagPair;
import app.makeup.background.IntensityHolder;
import app.makeup.background.LipstickParams;
import app.makeup.background.MaskBuffer;
import app.makeup.background.OffIntensity;
import app.makeup.background.RenderConfig;
import app.makeup.background.SideEnableState;
import app.makeup.background.Validatable;
import app.makeup.background.ZeroIntensity;
import app.makeup.config.BlushConfig;
import app.profiling.EffectData;
import app.threading.ThreadFactories;
import bitmap.BitmapLoader;
import face.DecodeResult;
import face.FloatResult;
import app.threading.PfThreadPoolExecutor;
import app.util.BitmapUtils;
import app.util.CollectionUtils;
import checks.Preconditions2;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Range;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.LookData;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;
import com.pf.ymk.template.TemplateConsts;
import com.torletro.clgpuimage.CLMakeupLive3DFilter;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.UIPeltaRelMode;
import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.Object3dModelLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

public final class ApplyEffectCtrl {
    /**
     * Accepted range for hair dye intensity, tested by PeltaRelFeature.isIntensityValid. The range
     * is closed, so 0.0 and 1.0 pass. A value such as 1.01 fails and resolveIntensity falls back
     * to the pattern default.
     */
    public static final Range<Float> intensityRange = Range.closed(0.0F, 1.0F);
    /**
     * Accepted range for hair dye shine, tested by PeltaRelFeature.isShineValid. Unlike intensity
     * it admits negative values down to -1.0, so -0.5 is kept as given.
     */
    public static final Range<Float> intensityRange2 = Range.closed(-1.0F, 1.0F);
    /**
     * Modes driven by a single intensity value. createFeature maps all of them except
     * TEETH_WHITENER to ModeEffectLoader, and generateBuilders stores their intensity as the
     * config priority. Being listed here also puts a mode into effectModes and so into the
     * default-configuration pass of generateConfigurations.
     */
    public static final Set<BeautyMode> reshapeModes = ImmutableSet.of(
            BeautyMode.TEETH_WHITENER,
            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.FACE_WIDTH,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.FACE_JAW,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WING,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT,
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_PEAK
    );
    /**
     * The two modes that a lip art feature stands in for. In generateConfigurations a built
     * LIP_ART feature removes both from the modes still needing a default, so neither gets an
     * empty configuration that would turn it off.
     */
    public static final Set<BeautyMode> lipAndFaceArtModes = ImmutableSet.of(
            BeautyMode.LIP_STICK, BeautyMode.FACE_ART
    );
    /**
     * 3D accessory modes. filterValidEffects drops their effects unless the first mask has a model
     * path, and generateConfigurations builds them together in one last group. EARRINGS is handled
     * alongside these everywhere but is not a member.
     */
    public static final Set<BeautyMode> accessoryModes = ImmutableSet.of(
            BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.HAT
    );
    /**
     * Every mode createModeFeature accepts; a builder for any other mode throws there. It is also
     * the starting set of modes that generateConfigurations gives a default configuration when the
     * look does not cover them. The builder removes duplicates, so listing a mode twice has no
     * effect.
     */
    public static final Set<BeautyMode> effectModes = ImmutableSet.<BeautyMode>builder()
            .add(
                    BeautyMode.EYE_SHADOW,
                    BeautyMode.EYE_LINES,
                    BeautyMode.EYE_LASHES,
                    BeautyMode.LIP_STICK,
                    BeautyMode.BLUSH,
                    BeautyMode.EYE_CONTACT,
                    BeautyMode.SKIN_TONER,
                    BeautyMode.FACE_ART,
                    BeautyMode.FACE_ART_LAYER_2,
                    BeautyMode.HAIR_DYE,
                    BeautyMode.FACE_CONTOUR,
                    BeautyMode.EYE_BROW,
                    BeautyMode.LIP_ART,
                    BeautyMode.BACKGROUND
            ).addAll(reshapeModes).addAll(accessoryModes).add(BeautyMode.EARRINGS).build();
    /**
     * Keeps a look effect only when its beauty mode is in effectModes. generateConfigurations
     * applies it before filterValidEffects, so effects of unknown modes never reach
     * generateBuilders.
     */
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter = Predicates.compose(
            Predicates.in(effectModes),
            new Function<YMKPrimitiveData.Effect, BeautyMode>() {
                @Override
                public BeautyMode apply(YMKPrimitiveData.Effect effect) {
                    return effect.getBeautyMode();
                }
            });
    /** The modes a live look can set, as the apply events name them. */
    public static final Set<BeautyMode> TRACKABLE_MODES = effectModes;
    /** The reshape modes: a look's change is told by them separately (hasReshaping), not compared mode by mode. */
    public static final Set<BeautyMode> UNTRACKED_MODES = reshapeModes;
    /**
     * Explicit sort order for sortByModeOrder: the accessories first, then earrings, then
     * UNDEFINED, which every other mode is mapped to. UNDEFINED has to stay in this list, because
     * Ordering.explicit rejects values it does not contain.
     */
    public static final List<BeautyMode> orderedModes =
            ImmutableList.of(
                    BeautyMode.EYE_WEAR,
                    BeautyMode.HAIR_BAND,
                    BeautyMode.HAT,
                    BeautyMode.NECKLACE,
                    BeautyMode.EARRINGS,
                    BeautyMode.UNDEFINED
            );
    /**
     * Class-wide monitor taken around loadEarringModel, so earring model loads from different
     * ApplyEffectCtrl instances run one at a time, in addition to holding engineLock.
     */
    public static final Object monitor = new Object();
    /**
     * Unit for the keep-alive of 10 given in createSingleThreadExecutor, so the idle executor
     * thread exits after 10 seconds.
     */
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    /**
     * Renderer that supplies the filter and the camera size and receives the frame source, render
     * mode and earring layer updates.
     */
    public final LiveLookRenderer owner;
    /**
     * Number of face slots. It sizes every per-face array in the features, the ForAll setters loop
     * over it, and the settings cache checks slot numbers against it.
     */
    public final int count;
    /**
     * Native engine shared through VenusLiveHolder. Its own lock is taken as engineLock around the
     * feature code's engine calls, such as preprocessing and parameter updates.
     */
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getLock();
    public final CLMakeupLiveFilter liveFilter;
    /**
     * Single-thread executor. Hair dye parameter updates and resets are posted here, so they run
     * in submission order off the caller's thread.
     */
    public final ExecutorService executor;
    /**
     * Zero-filled arrays passed to the filter for faces that failed preparation in the eye liner,
     * eye lash and eye shadow features.
     */
    public final Buffers buffers = new Buffers();
    /**
     * Scheduler over the preparation pool; generateConfigurations builds each group of mode
     * builders on it.
     */
    public final Scheduler scheduler;
    /**
     * Guards points, eyebrowMode and currentPattern, which remember the inputs of the last eyebrow
     * template handed to the filter.
     */
    public final Object lock = new Object();
    /**
     * Template points of the last applied eyebrow. EyebrowFeature compares new points against them
     * to decide whether its 3D template must be rebuilt.
     */
    public PointF[] points;
    public VN_EyebrowMode eyebrowMode;
    public String currentPattern;

    /**
     * Takes the filter from the owner and creates two executors: the single-thread one for hair
     * dye updates, and a fixed pool behind scheduler for building features.
     */
    public ApplyEffectCtrl(LiveLookRenderer owner, int count, FragmentManager fm) {
        this.owner = owner;
        this.count = count;
        this.liveFilter = owner.getFilter();
        this.executor = createSingleThreadExecutor(fm);
        // one preparing thread per spare processor core, at least one
        final int cpuCore = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue. DiscardPolicy only drops tasks the executor refuses outright, such as after
        // shutdown.
        ExecutorService service = new PfThreadPoolExecutor(
                cpuCore,
                cpuCore,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                ThreadFactories.named("Look_Effect_Prepare_Thread_Pool"),
                new ThreadPoolExecutor.DiscardPolicy(),
                fm
        );
        this.scheduler = Schedulers.from(service);
    }

    /** The thread the effect configurations run on, one at a time. */
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Builds a one-thread pool with an unbounded queue, so tasks run strictly in submission order
     * on a thread named ApplyEffectCtrl.
     */
    public static ExecutorService createSingleThreadExecutor(FragmentManager fm) {
        ThreadPoolExecutor executor = new PfThreadPoolExecutor(
                1,
                1,
                10L,
                timeUnit,
                new LinkedBlockingQueue<Runnable>(),
                ThreadFactories.named("ApplyEffectCtrl"),
                new ThreadPoolExecutor.DiscardPolicy(),
                fm
        );
        // Lets even the core thread exit after 10 idle seconds; the next task starts a new thread,
        // so an idle controller holds no thread.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Orders the effects and drops accessory effects whose first mask lacks the files they need.
    public static List<YMKPrimitiveData.Effect> filterValidEffects(Iterable<YMKPrimitiveData.Effect> raw) {
        // Sorting first puts the accessory effects in orderedModes order ahead of all others.
        // Ordering's sorted copy is stable, so effects mapped to UNDEFINED keep their relative
        // order from the look.
        List<YMKPrimitiveData.Effect> sorted = sortByModeOrder(orderedModes, raw);
        List<YMKPrimitiveData.Effect> filterResult = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : sorted) {
            if (accessoryModes.contains(effect.getBeautyMode())) {
                List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternId());
                // Accessories need a model path on their first mask, the same rule
                // Object3dConfiguration.validate2 applies later; filtering here keeps such effects
                // out of the builders altogether.
                if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                    continue;
                }
            } else if (effect.getBeautyMode() == BeautyMode.EARRINGS) {
                List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternId());
                // An earring needs both a left and a right model path on its first mask, even when
                // its position enables only one side.
                if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getLeftModelPath()) || TextUtils.isEmpty(masks.get(0).getRightModelPath())) {
                    continue;
                }
            }

            filterResult.add(effect);
        }
        return filterResult;
    }
    private static final String TAG = "ApplyEffectCtrl";

    /**
     * Lets the caller map one mode's effect group to a label. generateBuilders consults it for
     * hair dye only: when the result is enabled and its label is not empty, the label replaces the
     * palette guid as palette id.
     */
    @FunctionalInterface
    public interface EffectResolver {
        final class MapperResult {
            public static final class MapperResultBuilder {
                public boolean enabled;
                public String name;

                public MapperResult build() {
                    return new MapperResult(this);
                }

                /**
                 * Stores into name, which the MapperResult constructor copies into label.
                 */
                public MapperResultBuilder setLabel(String _name) {
                    this.name = _name;
                    return this;
                }

                public MapperResultBuilder setEnabled(boolean _enabled) {
                    this.enabled = _enabled;
                    return this;
                }
            }

            /**
             * Copied once from the builder, so later builder calls do not change a built result.
             */
            public final boolean enabled;
            public final String label;

            public MapperResult(MapperResultBuilder builder) {
                this.enabled = builder.enabled;
                this.label = builder.name;
            }
        }

        MapperResult resolve(EffectGroup effectGroup);
    }

    /**
     * One mode together with the effects of that mode, as handed to EffectResolver.resolve.
     */
    public static class EffectGroup {
        public final BeautyMode mode;
        public final List<YMKPrimitiveData.Effect> effects;

        public EffectGroup(EffectGroupBuilder builder) {
            this.mode = builder.mode;
            this.effects = builder.effects;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public List<YMKPrimitiveData.Effect> getEffects() {
            return effects;
        }

        public static class EffectGroupBuilder {
            public BeautyMode mode;
            public List<YMKPrimitiveData.Effect> effects;

            /**
             * Defaults keep a built group free of nulls: an UNDEFINED mode and an empty effect
             * list.
             */
            public EffectGroupBuilder() {
                mode = BeautyMode.UNDEFINED;
                effects = Collections.emptyList();
            }

            public EffectGroupBuilder setEffects(List<YMKPrimitiveData.Effect> effects) {
                // A null or empty list is ignored and the previous list, empty by default, is
                // kept.
                if (!CollectionUtils.isEmpty(effects))
                    this.effects = effects;
                return this;
            }

            public EffectGroup build() {
                return new EffectGroup(this);
            }

            public EffectGroupBuilder setMode(BeautyMode mode) {
                this.mode = mode;
                return this;
            }
        }
    }

    /**
     * Insertion-ordered map with a default value factory. generateConfigurations uses it so that
     * the first lookup of a mode creates that mode's ConfigurationBuilder, and later effects and
     * later looks reuse the same builder. Its one-argument getOrDefault is an overload next to
     * Map.getOrDefault(key, default).
     */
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
            // Checked before the lookup, so a null mapping fails even when the key is present.
            // getOrDefault therefore needs setDefaultMappingFunction to have been called first.
            Preconditions2.checkNotNull(mapping);
            V oldValue = get(key);
            // A key mapped to null counts as missing and is recomputed. A computed null is not
            // stored, so the next call computes again.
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
     * Turns a finished EffectConfig into the payload object that generateBuilders stores on the
     * slot's Setting.
     */
    @FunctionalInterface
    public interface BuilderFactory {
        Object create(EffectConfig key);
    }

    /**
     * Fills one ConfigurationBuilder per mode for face slot faceIndex from a look's effects.
     * Effects of one mode share one EffectConfigBuilder, whose built config becomes the slot's
     * payload through factory. The look weight arrives as intensity and is stored as lookVersion.
     * A failure while handling one mode is logged and the loop goes on with the next mode.
     */
    public static void generateBuilders(final LinkedHashMap24<BeautyMode, ConfigurationBuilder> builders, final Iterable<YMKPrimitiveData.Effect> effects, final float intensity, final int faceIndex, final BuilderFactory factory, final EffectResolver resolver) {
        // LinkedHashMap keeps modes in first-seen order, which is the sorted order from
        // filterValidEffects, so builders are created in that order.
        final Map<BeautyMode, List<YMKPrimitiveData.Effect>> effectsByMode = new LinkedHashMap<>();
        for (final YMKPrimitiveData.Effect effect : effects) {
            List<YMKPrimitiveData.Effect> modeList = effectsByMode.get(effect.getBeautyMode());
            if (modeList == null) {
                modeList = new ArrayList<>();
                effectsByMode.put(effect.getBeautyMode(), modeList);
            }
            modeList.add(effect);
        }
        // Pattern guids shared by lip art and face art: every lip art pattern plus the face art
        // patterns whose texture mode is 3D. Example: lip art L1 with a 2D face art F1 and a 3D
        // face art F2 gives [L1, F2], and F1 is dropped from the look.
        final List<String> sharedPatternGuids = new ArrayList<>();
        final List<YMKPrimitiveData.Effect> lipArtEffects = effectsByMode.get(BeautyMode.LIP_ART);
        final List<YMKPrimitiveData.Effect> faceArtEffects = effectsByMode.get(BeautyMode.FACE_ART);
        if (lipArtEffects != null && faceArtEffects != null) {
            //Common layer for lip art effect and face art effect
            for (YMKPrimitiveData.Effect effect : lipArtEffects) {
                sharedPatternGuids.add(effect.getPatternGuid());
            }
            for (YMKPrimitiveData.Effect effect : faceArtEffects) {
                // A face art pattern without analysis data is left out of the shared list instead
                // of failing the look.
                YMKPrimitiveData.PatternData patternData = LiveSettings.getInstance().getAnalysisByKey(effect.getPatternGuid());
                if (patternData != null && patternData.getTextureSupportedMode().is3d()) {
                    sharedPatternGuids.add(effect.getPatternGuid());
                }
            }
            //lip and face art share the lip art builder, so the face art builder is removed
            effectsByMode.remove(BeautyMode.FACE_ART);
        }
        // Each mode is handled in its own try. A builder that getOrDefault created before a throw
        // stays in the map with whatever was already set, and generateConfigurations still builds
        // it.
        for (BeautyMode beautyMode : effectsByMode.keySet()) {
            try {
                ConfigurationBuilder configurationBuilder = null;

                //generate the configuration builder
                final List<YMKPrimitiveData.Effect> modeEffects = effectsByMode.get(beautyMode);
                // Fresh per mode. In the default branch it is shared by every effect of the mode,
                // so values such as the contour's primary and secondary masks accumulate across
                // effects.
                final EffectConfig.EffectConfigBuilder effectConfigBuilder = new EffectConfig.EffectConfigBuilder();

                if (!CollectionUtils.isEmpty(modeEffects)) {
                    switch (beautyMode) {
                        case HAIR_DYE:
                            // Hair dye takes name, category, color ids and indices from the first
                            // effect only; the other effects contribute just their palettes.
                            effectConfigBuilder.setMode(modeEffects.get(0).getBeautyMode()).setName(modeEffects.get(0).getPaletteGuid()).setCategory(modeEffects.get(0).getPatternGuid());
                            final List<Integer> colorIds = new ArrayList<>();
                            final List<Integer> indices = new ArrayList<>();
                            List<YMKPrimitiveData.ColorData> colors = modeEffects.get(0).getColors();
                            for (final YMKPrimitiveData.ColorData colorData : colors) {
                                colorIds.add(colorData.getColorId());
                                indices.add(colorData.getIndex());
                            }
                            final List<String> paletteGuids = new ArrayList<>();
                            // Single effect: when its colors and its palette's colors have the
                            // same count, one color gets the palette's first salon mode as
                            // subtype, and several colors are matched by guid through
                            // mergePeltaRelItems.
                            if (modeEffects.size() == 1) {
                                final String paletteGuid = modeEffects.get(0).getPaletteGuid();
                                final List<YMKPrimitiveData.ColorData> paletteColors = LiveSettings.getInstance().getEffectsByKey(paletteGuid);
                                if (!CollectionUtils.isEmpty(colors) && !CollectionUtils.isEmpty(paletteColors) && colors.size() == paletteColors.size()) {
                                    if (colors.size() == 1) {
                                        YMKPrimitiveData.ColorData salonColor = PeltaRelUtil.withSalonMode(colors.get(0), paletteColors.get(0).getSalonMode());
                                        colors.clear();
                                        colors.add(salonColor);
                                    } else {
                                        colors = PeltaRelUtil.mergePeltaRelItems(paletteColors, colors);
                                    }
                                }
                                paletteGuids.add(modeEffects.get(0).getPaletteGuid());
                            } else {
                                List<YMKPrimitiveData.ColorData> mergedPaletteColors = new ArrayList<>();
                                for (int l = 0; l < modeEffects.size(); l++) {
                                    final String paletteGuid = modeEffects.get(l).getPaletteGuid();
                                    final List<YMKPrimitiveData.ColorData> paletteColors = LiveSettings.getInstance().getEffectsByKey(paletteGuid);
                                    if (!CollectionUtils.isEmpty(paletteColors)) {
                                        mergedPaletteColors.addAll(paletteColors);
                                    }
                                    paletteGuids.add(paletteGuid);
                                }
                                colors = PeltaRelUtil.mergePeltaRelItems(mergedPaletteColors, colors);
                            }
                            effectConfigBuilder.setTags(paletteGuids).setColorIds(colorIds).setIndices(indices);
                            // -1 marks an unset ombre range, so beta then keeps the builder
                            // default of 0.
                            float beta = modeEffects.get(0).getColorSettings().getOmbreRange();
                            if (-1.0f != beta) {
                                effectConfigBuilder.setBeta(beta);
                            }
                            float alpha = modeEffects.get(0).getColorSettings().getOmbreLineOffset();
                            // The ombre line offset is kept only when it lies in
                            // TemplateConsts.NORMALIZED_RANGE; otherwise alpha stays 0.
                            if (TemplateConsts.NORMALIZED_RANGE.contains(alpha)) {
                                effectConfigBuilder.setAlpha(alpha);
                            }
                            effectConfigBuilder.setSourceId(modeEffects.get(0).getColorSettings().getItemGuid());
                            // A pattern guid without analysis data throws here, and the catch
                            // below skips hair dye for this look.
                            YMKPrimitiveData.PatternData patternData = LiveSettings.getInstance().getAnalysisByKey(modeEffects.get(0).getPatternGuid());
                            effectConfigBuilder.setPatternType(patternData.getPeltaRelPatternType());
                            // Full-color patterns also carry the first mask's extra data, the
                            // pattern's alternate extra and, unless it is -1, the brightness as
                            // weight.
                            if (patternData.getPeltaRelPatternType() == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                                List<YMKPrimitiveData.Mask> fullColorMasks = LiveSettings.getInstance().getMasks(patternData.getGuid());
                                if (!CollectionUtils.isEmpty(fullColorMasks)) {
                                    effectConfigBuilder.setExtra(fullColorMasks.get(0).getExtra());
                                    effectConfigBuilder.setAltExtra(patternData.getAltExtra());
                                    int weight = modeEffects.get(0).getColorSettings().getBrightness();
                                    if (-1 != weight) {
                                        effectConfigBuilder.setWeight(weight);
                                    }
                                }
                            }
                            EffectResolver.MapperResult mapperResult = resolver.resolve(new EffectGroup.EffectGroupBuilder()
                                    .setMode(modeEffects.get(0).getBeautyMode()).setEffects(modeEffects).build());

                            // Palette id: the resolver's label when enabled and not empty,
                            // otherwise the first effect's palette guid. The look weight goes in
                            // as lookVersion.
                            configurationBuilder = builders.getOrDefault(modeEffects.get(0).getBeautyMode())
                                    .setPatternId(faceIndex, modeEffects.get(0).getPatternGuid())
                                    .setPaletteId(faceIndex, mapperResult.enabled && !TextUtils.isEmpty(mapperResult.label) ? mapperResult.label : modeEffects.get(0).getPaletteGuid())
                                    .setColors(faceIndex, colors)
                                    .setLookVersion(faceIndex, intensity);
                            // The coloring section is stored in the slot's sourceLook, the field
                            // setLabel writes.
                            String extraData = modeEffects.get(0).getColorSettings().getColoringSection();
                            if (!TextUtils.isEmpty(extraData)) {
                                configurationBuilder.setLabel(faceIndex, extraData);
                            }
                            break;
                        case EYE_SHADOW: {
                            effectConfigBuilder.setMode(modeEffects.get(0).getBeautyMode()).setName(modeEffects.get(0).getPaletteGuid()).setCategory(modeEffects.get(0).getPatternGuid());
                            final List<ItemSettings.ItemSetting> eyeShadowItems = new ArrayList<>();
                            final List<YMKPrimitiveData.ColorData> eyeShadowColors;
                            if (modeEffects.size() == 1 && modeEffects.get(0).getColorIndex() == -1) {
                                // a single effect without a color index uses each of its colors in turn
                                eyeShadowColors = modeEffects.get(0).getColors();
                                TemplateConsts.PrimitiveDefaults.fillUnsetValues(eyeShadowColors, 0);
                                // Example: three colors give layers with color and mask index
                                // (0,0), (1,1) and (2,2), each carrying the full color list.
                                for (int i = 0; i < eyeShadowColors.size(); i++) {
                                    eyeShadowItems.add(new ItemSettings.ItemSetting(modeEffects.get(0).getPatternGuid(),
                                            modeEffects.get(0).getPaletteGuid(),
                                            i, i, eyeShadowColors));
                                }
                            } else {
                                eyeShadowColors = new ArrayList<>();
                                // Multiple effects: effect i contributes its i-th color, not its
                                // first. The color lands in a copy of its palette at the effect's
                                // color index when that index fits, else at i; when neither fits,
                                // the effect is skipped.
                                for (int i = 0; i < modeEffects.size(); i++) {
                                    final YMKPrimitiveData.Effect shadowEffect = modeEffects.get(i);
                                    final List<YMKPrimitiveData.ColorData> effectColors = shadowEffect.getColors();
                                    final List<YMKPrimitiveData.ColorData> shadowPaletteColors = new ArrayList<>();
                                    for (YMKPrimitiveData.ColorData paletteColor : LiveSettings.getInstance().getEffectsByKey(shadowEffect.getPaletteGuid())) {
                                        shadowPaletteColors.add(new YMKPrimitiveData.ColorData(paletteColor));
                                    }
                                    int shadowColorIndex;
                                    // Example: effect 1 with color index 3 and a 4-color palette
                                    // writes its color 1 into palette slot 3; with index -1 it
                                    // writes into slot 1 instead.
                                    if (shadowEffect.getColorIndex() != -1 && shadowEffect.getColorIndex() < shadowPaletteColors.size() && i < effectColors.size()) {
                                        shadowColorIndex = shadowEffect.getColorIndex();
                                    } else if (i < shadowPaletteColors.size() && i < effectColors.size()) {
                                        shadowColorIndex = i;
                                    } else {
                                        continue;
                                    }
                                    shadowPaletteColors.set(shadowColorIndex, effectColors.get(i));
                                    eyeShadowColors.add(effectColors.get(i));
                                    // The layer's mask index is the effect's own when set, else
                                    // its position i.
                                    eyeShadowItems.add(new ItemSettings.ItemSetting(modeEffects.get(0).getPatternGuid(),
                                            modeEffects.get(0).getPaletteGuid(),
                                            shadowColorIndex,
                                            shadowEffect.getMaskIndex() != -1 ? shadowEffect.getMaskIndex() : i,
                                            shadowPaletteColors));
                                    TemplateConsts.PrimitiveDefaults.fillUnsetValues(eyeShadowColors, 0);
                                }
                            }
                            effectConfigBuilder.setLayers(eyeShadowItems);
                            configurationBuilder = builders.getOrDefault(modeEffects.get(0).getBeautyMode())
                                    .setPatternId(faceIndex, modeEffects.get(0).getPatternGuid())
                                    .setPaletteId(faceIndex, modeEffects.get(0).getPaletteGuid())
                                    .setColors(faceIndex, eyeShadowColors)
                                    .setLookVersion(faceIndex, intensity);
                            break;
                        }
                        default:
                            // Every effect of the mode writes to the same EffectConfigBuilder and
                            // to the same slot of the same builder, so single-value fields end up
                            // holding the last effect's values.
                            for (final YMKPrimitiveData.Effect effect : modeEffects) {
                                effectConfigBuilder.setMode(effect.getBeautyMode()).setName(effect.getPaletteGuid()).setId(effect.getId()).setCategory(effect.getPatternGuid());
                                switch (effect.getBeautyMode()) {
                                    case EYE_BROW:
                                        // Eyebrow values stored on the effect override the first
                                        // mask's. -1000 marks an unset value, and definition uses
                                        // -1, falling back to the hidden intensity before the
                                        // mask. The values land in the generic EffectConfig fields
                                        // named here, for example curvature in colorId and
                                        // thickness in hueIndex.
                                        final YMKPrimitiveData.Mask mask = LiveSettings.getInstance().getMasks(effect.getPatternGuid()).get(0);
                                        effectConfigBuilder
                                                .setColorId(effect.getBrowCurvature() != -1000 ? effect.getBrowCurvature() : mask.getBrowCurvature())
                                                .setHueIndex(effect.getBrowThickness() != -1000 ? effect.getBrowThickness() : mask.getBrowThickness())
                                                .setLevel(effect.getBrowPositionX() != -1000 ? effect.getBrowPositionX() : mask.getBrowPositionX())
                                                .setShade(effect.getBrowPositionY() != -1000 ? effect.getBrowPositionY() : mask.getBrowPositionY())
                                                .setTexture(effect.getBrowDefinition() != -1 ? effect.getBrowDefinition() : (effect.getHiddenIntensity() != -1 ? effect.getHiddenIntensity() : mask.getBrowDefinition()))
                                                .setStrength(effect.getBrowHeadLocation() != -1000 ? effect.getBrowHeadLocation() : mask.getBrowHeadLocation())
                                                .setOpacity(effect.getBrowTailLocation() != -1000 ? effect.getBrowTailLocation() : mask.getBrowTailLocation())
                                                .setStyleId(mask.getOversizedRatio())
                                                .setEnabled(mask.isBrowGoldenRatio())
                                                .setVisible(mask.isBrowMatchThickness());
                                        break;
                                    case FACE_CONTOUR:
                                        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternGuid());
                                        // Without a mask index the position stays NONE and the
                                        // effect takes the combined branch below.
                                        YMKPrimitiveData.Mask.Position position = YMKPrimitiveData.Mask.Position.NONE;
                                        if (effect.getMaskIndex() != -1) {
                                            position = masks.get(effect.getMaskIndex()).getPosition();
                                        }
                                        YMKPrimitiveData.PatternData contourPattern = LiveSettings.getInstance().getAnalysisByKey(effect.getPatternGuid());
                                        final List<YMKPrimitiveData.ColorData> contourColors = LiveSettings.getInstance().getEffectsByKey(effect.getPaletteGuid());
                                        switch (position) {
                                            case HIGHLIGHT:
                                                // The palette color at the effect's color index is
                                                // replaced by the effect's color at its position in
                                                // the mode's list. A highlight effect fills the
                                                // primary mask and a contour effect the secondary
                                                // mask.
                                                contourColors.set(effect.getColorIndex(), effect.getColors().get(modeEffects.indexOf(effect)));
                                                effectConfigBuilder.setPrimaryMask(new HighlightContour.ItemConfig(effect.getPatternGuid(),
                                                        effect.getPaletteGuid(),
                                                        contourColors,
                                                        ItemSubType.HIGHLIGHT,
                                                        effect.getMaskIndex(),
                                                        effect.getColorIndex(),
                                                        contourPattern.getTextureSupportedMode().is3d())).setOrder(effect.getIntensity());
                                                break;
                                            case CONTOUR:
                                                contourColors.set(effect.getColorIndex(), effect.getColors().get(modeEffects.indexOf(effect)));
                                                effectConfigBuilder.setSecondaryMask(new HighlightContour.ItemConfig(effect.getPatternGuid(),
                                                        effect.getPaletteGuid(),
                                                        contourColors,
                                                        ItemSubType.CONTOUR,
                                                        effect.getMaskIndex(),
                                                        effect.getColorIndex(),
                                                        contourPattern.getTextureSupportedMode().is3d())).setOrder(effect.getIntensity());
                                                break;
                                            default:
                                                // A position-less effect supplies both masks itself,
                                                // defaulting to mask and color index 0 for the
                                                // highlight and 1 for the contour. Example: indices
                                                // -1 and -1 give (0,0) and (1,1); a mask index of 2
                                                // gives 2 for both.
                                                HighlightContour.ItemConfig highlightItemConfig = new HighlightContour.ItemConfig(effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 0 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 0 : effect.getColorIndex(), contourPattern.getTextureSupportedMode().is3d());
                                                effectConfigBuilder.setPrimaryMask(highlightItemConfig).setOrder(effect.getIntensity());
                                                HighlightContour.ItemConfig contourItemConfig = new HighlightContour.ItemConfig(effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(), ItemSubType.HIGHLIGHT_CONTOUR, effect.getMaskIndex() < 0 ? 1 : effect.getMaskIndex(), effect.getColorIndex() < 0 ? 1 : effect.getColorIndex(), contourPattern.getTextureSupportedMode().is3d());
                                                effectConfigBuilder.setSecondaryMask(contourItemConfig).setOrder(effect.getIntensity());
                                                break;
                                        }
                                        break;
                                    case BACKGROUND:
                                        // Background carries only the image path, stored as the
                                        // config tag.
                                        effectConfigBuilder.setTag(effect.getColorSettings().getImagePath());
                                        break;
                                    case EARRINGS:
                                        final YMKPrimitiveData.Effect.Position earringPosition = effect.getPosition();
                                        // flagA marks the left ear and flagB the right. BOTH sets
                                        // both, and any other position leaves both false.
                                        effectConfigBuilder.setFlagA(earringPosition == YMKPrimitiveData.Effect.Position.BOTH || earringPosition == YMKPrimitiveData.Effect.Position.LEFT)
                                                .setFlagB(earringPosition == YMKPrimitiveData.Effect.Position.BOTH || earringPosition == YMKPrimitiveData.Effect.Position.RIGHT);
                                        break;
                                    case LIP_SIZE:
                                    case LIP_WIDTH:
                                    case LIP_HEIGHT:
                                    case LIP_HEIGHT_UPPER:
                                    case LIP_HEIGHT_LOWER:
                                    case LIP_PEAK:
                                    case LIP_PLUMPER:
                                    case LIP_WRINKLE:
                                    case FACE_RESHAPE:
                                    case FACE_RESHAPE_LEFT:
                                    case FACE_RESHAPE_RIGHT:
                                    case CHIN_RESHAPE:
                                    case CHIN_RESHAPE_LEFT:
                                    case CHIN_RESHAPE_RIGHT:
                                    case CHIN_LENGTH:
                                    case FACE_WIDTH:
                                    case APPLE_CHEEK:
                                    case FACE_CHEEKBONE:
                                    case FACE_JAW:
                                    case FACE_FOREHEAD:
                                    case CONTOUR_NOSE:
                                    case NOSE_SIZE:
                                    case NOSE_LENGTH:
                                    case NOSE_BRIDGE:
                                    case NOSE_TIP:
                                    case NOSE_WING:
                                    case NOSE_WIDTH:
                                    case EYE_SIZE:
                                    case EYE_SIZE_LEFT:
                                    case EYE_SIZE_RIGHT:
                                    case EYE_WIDTH:
                                    case EYE_HEIGHT:
                                    case EYE_DISTANCE:
                                    case EYE_SLANT:
                                        // Intensity-driven modes keep their intensity as priority;
                                        // the other modes keep the builder's -1000 default.
                                        effectConfigBuilder.setPriority(effect.getIntensity());
                                        break;
                                }
                                // Written per effect, so with several effects of one mode the slot
                                // ends up with the last effect's pattern, palette, colors, hidden
                                // intensity and radius.
                                configurationBuilder = builders.getOrDefault(effect.getBeautyMode()).setPatternId(faceIndex, effect.getPatternGuid()).setPaletteId(faceIndex, effect.getPaletteGuid()).setColors(faceIndex, effect.getColors()).setLookVersion(faceIndex, intensity).setHiddenIntensity(faceIndex, effect.getHiddenIntensity()).setSizeIntensity(faceIndex, effect.getRadius());
                            }
                            break;
                    }
                }

                // Only reached when no case produced a builder, in which case nothing is stored
                // for this mode.
                if (configurationBuilder == null) {
                    continue;
                }
                // Built after all effects of the mode were visited, so the payload reflects the
                // accumulated EffectConfig.
                configurationBuilder.setPayload(faceIndex, factory.create(effectConfigBuilder.build()));

                // The lip art builder gets the shared guid list. Face art, which only reaches this
                // point when the look had no lip art, and layer 2 get their own pattern guids.
                if (beautyMode == BeautyMode.LIP_ART&&!CollectionUtils.isEmpty(sharedPatternGuids)) {
                    configurationBuilder.setItemIds(faceIndex, sharedPatternGuids);
                } else if (beautyMode == BeautyMode.FACE_ART || beautyMode == BeautyMode.FACE_ART_LAYER_2) {
                    final List<String> faceArtPatternGuids = new ArrayList<>();
                    for (final YMKPrimitiveData.Effect faceArtEffect : modeEffects) {
                        faceArtPatternGuids.add(faceArtEffect.getPatternGuid());
                    }
                    configurationBuilder.setItemIds(faceIndex, faceArtPatternGuids);
                }
            } catch (Throwable throwable) {
                Log.errorThrowable(TAG, "generateBuilders::mode=" + beautyMode, throwable);
            }
        }
    }
    /**
     * Per-mode strategy used by FeatureConfiguration during prepare: validate2 checks one face's
     * Setting, apply3 queues the LiveSettings writes for that face, and release runs the queue.
     * Queued writes reach LiveSettings only when apply2 calls release.
     */
    public static class ConfigurationBase {
        public final ConfigurationExecutor executor;
        public ConfigurationBase(BeautyMode mode) {
            this.executor = new ConfigurationExecutor(mode);
        }
        /**
         * Queues {@link ConfigurationExecutor#applyTo(ConfigurationBuilder, int)} on the executor.
         */
        public final void applyFace(ConfigurationBuilder input, int face) {
            // The task captures builder and face; applyTo reads the Setting only when the queue
            // runs, so setter calls made in between are seen.
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyTo(input, face);
                }
            });
        }
        /**
         * Like applyFace, but the queued task stores this one color for the mode instead of the
         * slot's whole color list.
         */
        public final void applyColorOnWorker(ConfigurationBuilder input, int face, YMKPrimitiveData.ColorData color) {
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyWithData(input, face, color);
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
            // The queue is not cleared, so a second release repeats the same writes.
            executor.runAll();
        }
    }

    /**
     * Shape of everything build() returns: apply2 pushes or withdraws the effect, isValid reports
     * whether preparation succeeded, and getEffect gives the look, if any.
     */
    public interface EffectFeature {
        /** Apply/disable this feature based on ConfigurationBuilder */
        void apply2();

        /**
         * Return true if the beauty mode of this feature and at least one face of ConfigurationBuilder are both valid;
         */
        boolean isValid();

        @Nullable
        LookData getEffect();
    }

    /**
     * Returned by buildConfigurations. It is valid as soon as one child is valid, while apply2
     * still applies every child, valid or not.
     */
    public static class AnyValidFeatureCollection extends CompositeEffectItem {

        public AnyValidFeatureCollection(Collection<EffectFeature> features) {
            super(features);
        }

        @Override
        public boolean isValid() {
            for (EffectFeature feature : items) {
                if (feature.isValid()) {
                    return true;
                }
            }
            return false;
        }

        @Nullable
        @Override
        public LookData getEffect() {
            return null;
        }
    }

    /**
     * Feature for the intensity-only modes. It has no data to load and no filter feature to
     * toggle, so applying it only runs its queued LiveSettings writes and activates or deactivates
     * the mode.
     */
    public final class ModeEffectLoader extends EmptyFeature {
        public ModeEffectLoader(BeautyMode mode, ConfigurationBuilder builder) {
            super(mode, builder, new ModeEffectTask(mode));
        }
    }

    /**
     * Zero-filled buffers of the same length as the per-face eye model buffers, passed to the
     * filter for faces that failed.
     */
    public static final class Buffers {
        public final int[] colorBuffer;
        public final byte[] byteBuffer;

        public Buffers() {
            final int bufferSize = 135000;
            colorBuffer = new int[bufferSize];
            byteBuffer = new byte[bufferSize];
        }
    }

    /**
     * Returns the left mask in slot 0 and the right in slot 1. Masks with another position, or
     * that fail to load, leave their slot null, and a later mask with the same side replaces an
     * earlier one.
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
            Bitmap bitmap = BitmapLoader.loadWithConfig(Globals.getAppContext(), masks.get(i).getPath(), EyeModel.decodeOptions);
            // A mask that fails to load throws here. The decoded bitmap is recycled once its alpha
            // copy exists.
            Bitmap alphaBitmap = Preconditions2.checkNotNull(bitmap).extractAlpha();
            BitmapUtils.recycleSafely(bitmap);
            maskAlpha[i] = EyeModel.bitmapToBytes(alphaBitmap);
        }
        return maskAlpha;
    }

    /**
     * Maps the colors to the masks of the pattern, 0 where a mask has no color.
     */
    public static int[] mapValues(String pattern, List<YMKPrimitiveData.ColorData> colorSwatches) {
        // Example: a pattern with 3 masks and 2 colors gives [c0, c1, 0]; colors beyond the mask
        // count are ignored.
        int size = countMasks(pattern);
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = colorSwatches.size() > i ? colorSwatches.get(i).getValue() : 0;
        }
        return values;
    }

    public static byte[] loadMaskData(String pattern) {
        final List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(pattern);
        byte[] empty = new byte[0];
        // Only the first mask's mask image is used; a pattern without masks yields an empty array.
        return !masks.isEmpty() ? LiveMakeupCtrl.bitmapToBytes(BitmapLoader.load(Globals.getAppContext(), masks.get(0).getMaskImagePath())) : empty;
    }

    /**
     * Collects one alpha mask per item setting, looked up by the setting's name and picked by its
     * type as index; an out-of-range index or a failed load skips that setting. Unsided masks go
     * to both eyes, sided ones to one eye and set hasEyeShadowSide. Example: two unsided masks and
     * one left mask give 3 left and 2 right masks.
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
        // The lists are copied into arrays in collection order, so layer order follows the item
        // settings.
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
     * True only when every look has the same id. An empty collection gives a set of size 0 and so
     * false. The result becomes the look builder's single-face flag.
     */
    public static boolean allSameKey(@NonNull Collection<YMKPrimitiveData.LookData> banners) {
        return new HashSet<>(Collections2.transform(banners, new Function<YMKPrimitiveData.LookData, String>() {
            @Nullable @Override public String apply(YMKPrimitiveData.LookData banner) {
                return banner.getId();
            }
        })).size() == 1;
    }

    /**
     * Modes outside givenOrder, and null effects, sort as UNDEFINED, so givenOrder must contain
     * UNDEFINED.
     */
    public static List<YMKPrimitiveData.Effect> sortByModeOrder(List<BeautyMode> givenOrder, Iterable<YMKPrimitiveData.Effect> unordered) {
        return Ordering.explicit(givenOrder)
                .onResultOf((@Nullable YMKPrimitiveData.Effect e) -> (e != null && givenOrder.contains(e.getMode())) ? e.getMode() : BeautyMode.UNDEFINED)
                .immutableSortedCopy(unordered);
    }

    /**
     * Rebuilds features for the modes LiveSettings has active, writing the same value into every
     * slot: primary color as pattern id, secondary as palette id, tertiary as label, and the
     * session id as size intensity, which is how ConfigurationExecutor and AlmeZaApplier stored
     * them. Each build() prepares its feature at once.
     */
    public EffectFeature buildConfigurations(Iterable<BeautyMode> modes, LiveSettings configuration) {
        List<EffectFeature> tasks = new ArrayList<>();
        for (BeautyMode mode : modes) {
            // Inactive modes produce no feature, so applying the result leaves them untouched.
            if (!configuration.isModeActive(mode))
                continue;

            tasks.add(newConfiguration(mode)
                    .setPatternIdForAll(configuration.getPrimaryColor(mode))
                    .setItemIdsForAll(configuration.getActiveList(mode))
                    .setPaletteIdForAll(configuration.getSecondaryColor(mode))
                    .setLabelForAll(configuration.getTertiaryColor(mode))
                    .setColorsForAll(configuration.getEffects(mode))
                    .setLookVersionForAll(configuration.getIntensity())
                    .setSizeIntensityForAll(configuration.getSessionId())
                    .setPayloadForAll(configuration.getPayload(mode))
                    .build());
        }
        return new AnyValidFeatureCollection(tasks);
    }

    /**
     * Builds all features for a look builder, blocking until every group has been built on the
     * preparation pool, then appends default features for the modes the look leaves uncovered.
     */
    public final Collection<EffectFeature> generateConfigurations(ConfigurationBuilder params) {
        // When every look shares one id, only the first look is read into slot 0, and every mode
        // builder is single-face, so face 0's outcome is copied to the other faces.
        boolean updateRequest = params.allSameKey;
        boolean forVideo = params.reversed;
        // The first lookup of a mode creates its builder, passing on the look builder's
        // single-face, reversed and forced flags.
        LinkedHashMap24<BeautyMode, ConfigurationBuilder> builders = new LinkedHashMap24<BeautyMode, ConfigurationBuilder>().setDefaultMappingFunction(mode -> {
            ConfigurationBuilder param = createRequest(mode, updateRequest).setReversed(forVideo);
            if (params.forced) param.force();
            return param;
        });

        if (params.allSameKey) {
            YMKPrimitiveData.LookData singleSource = params.looks.get(0);
            generateBuilders(builders, filterValidEffects(Collections2.filter(singleSource.getEffects(), effectFilter)), singleSource.getWeight(), 0, params.listener, params.validator);
        } else {
            // Looks with different ids fill different slots: the look at position i fills slot i.
            int index = 0;
            for (YMKPrimitiveData.LookData source : params.looks) {
                generateBuilders(builders, filterValidEffects(Collections2.filter(source.getEffects(), effectFilter)), source.getWeight(), index, params.listener, params.validator);
                index++;
            }
        }

        // Called once every builder is filled and before any of them is built.
        LiveLookApplyHelper.applyLook(engine, builders, params.id);

        // Concurrent collections, because builds run on several pool threads at once. Features end
        // up in completion order, not builder order.
        Collection<EffectFeature> features = new LinkedBlockingQueue<>();
        // Modes that still need a default configuration once the look has been applied
        Collection<BeautyMode> freeBlueChannels = new LinkedBlockingQueue<>(effectModes);
        // Each non-accessory builder forms its own group; accessories and earrings share the last
        // group, which is added even when empty.
        List<List<Map.Entry<BeautyMode, ConfigurationBuilder>>> builderGroups = new ArrayList<>();
        List<Map.Entry<BeautyMode, ConfigurationBuilder>> accessoryEntries = new ArrayList<>();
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

        // Each group is subscribed on the scheduler separately, so builders of one group build one
        // after another on one worker while different groups run in parallel. The outer call
        // blocks the caller until all groups are done.
        FutureCallbacks.getUninterruptiblyOrThrow(Observable.fromIterable(builderGroups).flatMap(new io.reactivex.functions.Function<List<Map.Entry<BeautyMode, ConfigurationBuilder>>, ObservableSource<?>>() {
            @Override
            public io.reactivex.ObservableSource<List<Map.Entry<BeautyMode, ConfigurationBuilder>>> apply(@NonNull List<Map.Entry<BeautyMode, ConfigurationBuilder>> group)
                    throws Exception {
                return Observable.fromIterable(group).map(new io.reactivex.functions.Function<Map.Entry<BeautyMode, ConfigurationBuilder>, Map.Entry<BeautyMode, ConfigurationBuilder>>() {
                    @Override
                    public Map.Entry<BeautyMode, ConfigurationBuilder> apply(@NonNull Map.Entry<BeautyMode, ConfigurationBuilder> builder) throws Exception {
                        // A build that throws is only logged. The mode then stays in
                        // freeBlueChannels, so if it is one of effectModes it gets a default
                        // configuration below instead.
                        try {
                            features.add(builder.getValue().build());
                            freeBlueChannels.remove(builder.getKey());
                            // Lip art covers lip stick and face art, and either of those covers
                            // lip art.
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
                }).subscribeOn(scheduler).toList().toObservable();
            }
        }).toList().toFuture());

        // Teeth whitener never gets a default configuration, even when the look does not set it.
        freeBlueChannels.remove(BeautyMode.TEETH_WHITENER);
        // The remaining modes get features with empty settings. A mode whose validation rejects
        // empty settings ends up invalid, so its apply2 resets and disables it.
        features.addAll(createSimpleConfigurations(freeBlueChannels, forVideo));
        return features;
    }

    /**
     * One empty-settings, single-face feature per mode with the given reversed flag; build()
     * prepares each one immediately.
     */
    public final Collection<EffectFeature> createSimpleConfigurations(Iterable<BeautyMode> modes, boolean forVideo) {
        Collection<EffectFeature> features = new ArrayList<>();
        for (BeautyMode mode : modes) {
            features.add(new ConfigurationBuilder(mode).setReversed(forVideo).build());
        }
        return features;
    }

    /**
     * Ignores its argument; every call returns a new EffectData created with false and the fixed
     * name Profiler, so the labels callers pass are not recorded.
     */
    public static EffectData createProfiler(String id) {
        return EffectData.create(false, "Profiler");
    }

    /**
     * Mode builders made here are single-face.
     */
    public ConfigurationBuilder newConfiguration(@NonNull BeautyMode mode) {
        return new ConfigurationBuilder(mode);
    }

    /**
     * request becomes the single-face flag of the new builder.
     */
    public ConfigurationBuilder createRequest(@NonNull BeautyMode mode, boolean request) {
        return new ConfigurationBuilder(mode, request);
    }

    /**
     * Look builder for one look with id 1 and no resolver.
     */
    public ConfigurationBuilder newSingleConfiguration(@NonNull YMKPrimitiveData.LookData src, BuilderFactory creator) {
        return new ConfigurationBuilder(Collections.singletonList(src), 1, creator, null);
    }

    /**
     * Like newSingleConfiguration, but with a resolver for hair dye palette labels.
     */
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
        /**
         * True once any mask was tied to one eye; EyeShadowFeature then preprocesses and sends
         * right eye data separately.
         */
        public boolean hasEyeShadowSide;
    }

    // Collects the setting updates of one mode and runs them later
    public static final class ConfigurationExecutor {
        public final Collection<Runnable> runnables = new ArrayList<>();
        public final BeautyMode mode;

        /**
         * Stores the slot's pattern, palette, label and payload, then its whole color list, for
         * this executor's mode.
         */
        public void applyTo(@NonNull ConfigurationBuilder builder, int effectId) {
            applySettings(builder, effectId);
            LiveSettings.getInstance().setEffectsForMode(mode, builder.getSetting(effectId).colors);
        }

        /**
         * Like applyTo, but stores only the given color.
         */
        public void applyWithData(@NonNull ConfigurationBuilder builder, int effectId, YMKPrimitiveData.ColorData cl) {
            applySettings(builder, effectId);
            LiveSettings.getInstance().setEffectForMode(mode, cl);
        }

        /**
         * buildConfigurations reads these values back with the same mapping: pattern id to primary
         * color, palette id to secondary, sourceLook to tertiary.
         */
        public final void applySettings(@NonNull ConfigurationBuilder builder, int effectId) {
            LiveSettings.getInstance().putPrimaryColor(mode, builder.getSetting(effectId).patternId);
            LiveSettings.getInstance().putSecondaryColor(mode, builder.getSetting(effectId).paletteId);
            LiveSettings.getInstance().putTertiaryColor(mode, builder.getSetting(effectId).sourceLook);
            LiveSettings.getInstance().putPayload(mode, builder.getSetting(effectId).payload);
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
     * Contour check: the default setting check, then a failure when either the highlight or the
     * contour pattern is not 3D. Without a payload only the default check applies. A pattern
     * without analysis data throws as well and so fails the face.
     */
    public static final class Contour3dCheckConfiguration extends ConfigurationBase {
        @Override
        public void validate2(ConfigurationBuilder builder, int index) {
            super.validate2(builder, index);
            HighlightContour highlightContour = (HighlightContour) builder.getSetting(index).payload;
            if (highlightContour == null) {
                return;
            }
            if (highlightContour.getHighlight() != null && !LiveSettings.getInstance().getAnalysisByKey(highlightContour.getHighlight().getItemId()).getTextureSupportedMode().is3d()) {
                Log.debug("ApplyEffectCtrl", "HighlightSetting is not 3D");
                FeatureConfiguration.failConfiguration(builder, index, null);
            }
            if (highlightContour.getContour() != null && !LiveSettings.getInstance().getAnalysisByKey(highlightContour.getContour().getItemId()).getTextureSupportedMode().is3d()) {
                Log.debug("ApplyEffectCtrl", "ContourSetting is not 3D");
                FeatureConfiguration.failConfiguration(builder, index, null);
            }
        }

        public Contour3dCheckConfiguration(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * Accessory and earring check: a pattern id and a first mask with a model path are required.
     * It skips the default check, so palette and colors may be null.
     */
    public static final class Object3dConfiguration extends ConfigurationBase {
        public Object3dConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            if (TextUtils.isEmpty(builder.getSetting(faceIndex).patternId)) {
                throw new IllegalArgumentException("Object3dConfiguration pattern is empty");
            }
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(builder.getSetting(faceIndex).patternId);
            if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                throw new IllegalArgumentException("Object3dConfiguration mask is empty");
            }
        }
    }

    /**
     * Always reads slot 0, whatever face is being prepared: the payload must be a ZeroIntensity
     * above 0. Example: intensity 0 fails every face, so the feature turns teeth whitening off.
     */
    public static final class TeethWhitenConfiguration extends ConfigurationBase {
        @Override
        public void validate2(ConfigurationBuilder builder, int index) {
            Object payload = builder.getSetting(0).payload;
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
     * Only an OffIntensity payload is checked, and only in slot 0; any other payload, including
     * none, passes. Example: -1000 or 0 fails, while -1 or 30 passes.
     */
    public static final class ModeEffectTask extends ConfigurationBase {
        public final BeautyMode mode;

        @Override
        public void validate2(ConfigurationBuilder builder, int index) {
            Object payload = builder.getSetting(0).payload;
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

    /**
     * Features made of several children. The children are copied into an immutable list, and
     * apply2 runs them in that order.
     */
    public abstract static class CompositeEffectItem implements EffectFeature {

        public final List<EffectFeature> items;

        public CompositeEffectItem(Collection<EffectFeature> features) {
            this.items = ImmutableList.copyOf(features);
        }

        @Override
        public void apply2() {
            for (EffectFeature item : items) {
                item.apply2();
            }
        }
    }

    /**
     * Uses only slot 0: it requires a palette id and at least one color there and applies that
     * first color. It skips the default setting check.
     */
    public static class PaletteOnlyConfiguration extends ConfigurationBase {

        public PaletteOnlyConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            applyColorOnWorker(builder, faceIndex, builder.getSetting(0).colors.get(0));
        }

        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            if (builder.getSetting(0).paletteId == null
                    || builder.getSetting(0).colors == null
                    || builder.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }
    }

    /**
     * For hair dye the default check only validates a Validatable payload, so colors being
     * non-null is added here.
     */
    public static final class PeltaRelConfiguration extends ConfigurationBase {

        public PeltaRelConfiguration() {
            super(BeautyMode.HAIR_DYE);
        }

        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyTo(builder, faceIndex);
                }
            });
        }

        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            super.validate2(builder, faceIndex);
            Preconditions2.checkNotNull(builder.getSetting(faceIndex).colors, "colors == null");
        }
    }

    /**
     * Stores the face's first color, or null when it has none.
     */
    public static final class BlushApplier extends ConfigurationBase {

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            List<ColorData> colors = builder.getSetting(faceIndex).colors;
            ColorData colorData = colors.isEmpty() ? null : colors.get(0);
            applyColorOnWorker(builder, faceIndex, colorData);
        }

        public BlushApplier(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * Lip stick and lip art exclude each other: preparing one clears the other's pattern, palette
     * and payload. These writes happen at once during prepare, unlike the queued ones.
     */
    public static final class LipStickConfiguration extends ConfigurationBase {

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            if (ConfigurationBuilder.getMode(builder) == BeautyMode.LIP_ART) {
                LiveSettings.getInstance().putPrimaryColor(BeautyMode.LIP_STICK, null);
                LiveSettings.getInstance().putSecondaryColor(BeautyMode.LIP_STICK, null);
                LiveSettings.getInstance().putPayload(BeautyMode.LIP_STICK, null);
            } else if (ConfigurationBuilder.getMode(builder) == BeautyMode.LIP_STICK) {
                LiveSettings.getInstance().putPrimaryColor(BeautyMode.LIP_ART, null);
                LiveSettings.getInstance().putSecondaryColor(BeautyMode.LIP_ART, null);
                LiveSettings.getInstance().putPayload(BeautyMode.LIP_ART, null);
            }
            super.apply3(builder, faceIndex);
        }

        public LipStickConfiguration(BeautyMode mode) {
            super(mode);
        }
    }

    /**
     * Also stores the size intensity as the session id, which buildConfigurations later reads back
     * as size intensity.
     */
    public static final class AlmeZaApplier extends ConfigurationBase {

        public AlmeZaApplier(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyTo(builder, faceIndex);
                    LiveSettings.getInstance().setSessionId(builder.getSetting(faceIndex).sizeIntensity);
                }
            });
        }
    }

    /**
     * Eyebrow needs a RenderConfig payload and at least one mask. The render sizes, the first
     * mask's ratio and anchors, and the pattern's 3D flag form the quality level written together
     * with the color.
     */
    public static final class EyebrowConfiguration extends ConfigurationBase {

        public EyebrowConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            List<ColorData> intialColors = builder.getSetting(faceIndex).colors;
            // Uses a new ColorData built from the first color, or ColorData(0) when there is none.
            final ColorData color = intialColors.isEmpty() ? new ColorData(0) : new ColorData(intialColors.get(0));
            Object data = builder.getSetting(faceIndex).payload;
            if (!(data instanceof RenderConfig)) {
                throw new IllegalArgumentException("Eyebrow's payload is not valid!");
            }
            final RenderConfig renderConfig = (RenderConfig) data;
            final VN_EyebrowMode eyebrowMode = CUIVenusLive.convertEyebrowMode(LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getEyebrowMode3d().getUIMode());
            // lookVersion, the look weight when filled by generateBuilders, is written as the
            // LiveSettings intensity when the queue runs.
            final float version = builder.getSetting(faceIndex).lookVersion;
            List<Mask> masks = LiveSettings.getInstance().getMasks(builder.getSetting(faceIndex).patternId);
            if (masks.isEmpty()) {
                throw new IllegalArgumentException("Eyebrow's mask is not valid!");
            }
            final Mask mask = masks.get(0);
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    FilterSettings.ProcessingQuality.QualityLevel levelItem = new FilterSettings.ProcessingQuality.QualityLevel(eyebrowMode, color.getColorIndex(), renderConfig.getInputWidth(), renderConfig.getInputHeight(),
                            renderConfig.getOutputWidth(), renderConfig.getOutputHeight(),
                            renderConfig.getOffsetX(), mask.getOversizedRatio(), renderConfig.getOffsetY(),
                            renderConfig.getStride(), mask.getLeftAnchor(), mask.getRightAnchor(), LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getDefinition().is3D());

                    executor.applyWithData(builder, faceIndex, color);
                    LiveSettings.getInstance().setFilterType(levelItem);
                    LiveSettings.getInstance().setIntensity(version);
                }
            });
        }

        /**
         * After the default check, a pattern whose definition is not 3D fails the face.
         */
        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            super.validate2(builder, faceIndex);
            if (!LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getDefinition().is3D()) {
                Log.debug("ApplyEffectCtrl", "EyebrowSetting, not 3D");
                FeatureConfiguration.failConfiguration(builder, faceIndex, new Throwable("EyebrowSetting, not 3D"));
            }
        }
    }

    /**
     * Combined lip art feature: a lip stick part and a face art part built from the same builder,
     * both with the builder's mode. The whole is valid when either part is.
     */
    public final class LipArtConfiguration implements EffectFeature {

        public final LipStickFeature lipStick;

        public final FaceArtEffect faceArt;

        public final ConfigurationBuilder builder;

        public LipArtConfiguration(ConfigurationBuilder builder) {
            this.builder = builder;
            lipStick = new LipStickFeature(builder);
            faceArt = new FaceArtEffect(builder);
        }

        @Override
        public void apply2() {

            final boolean enableLipStick = lipStick.isValid();
            final boolean enableFaceArt = faceArt.isValid();
            // Both parts deactivate the same mode when invalid, so the invalid part is applied
            // first and the valid part's activation comes last. Cases: both equal or face art
            // valid gives lip stick then face art; only lip stick valid gives face art then lip
            // stick.
            if (enableLipStick == enableFaceArt || enableFaceArt) {
                lipStick.apply2();
                faceArt.apply2();
            } else {
                faceArt.apply2();
                lipStick.apply2();
            }
            // Records which parts are on as a FlagPair of lip stick and face art.
            LiveSettings.getInstance().putSecondaryPayload(BeautyMode.LIP_ART, new FlagPair(lipStick.isValid(), faceArt.isValid()));

            // Face art patterns in the shared list also mark FACE_ART active, but only when the
            // face art part is valid; unknown patterns are skipped.
            List<String> patternIds = builder.getSetting(0).patternIds;
            if (!CollectionUtils.isEmpty(patternIds)) {
                for (String patternId : patternIds) {
                    PatternData data = LiveSettings.getInstance().getAnalysisByKey(patternId);
                    if (data == null) {
                        continue;
                    }
                    if (data.getMode() == BeautyMode.FACE_ART) {
                        if (faceArt.isValid()) {
                            LiveSettings.getInstance().activateMode(BeautyMode.FACE_ART);
                        }
                    }
                }
            }
        }

        /**
         * Each part is prepared under its own catch, so a failure in one still lets the other
         * prepare.
         */
        public void prepare() {
            try {
                lipStick.prepare(builder);
            } catch (Throwable t) {
                Log.errorThrowable("ApplyEffectCtrl", "prepare lipstick in LipArtConfiguration failed", t);
            }
            try {
                faceArt.prepare(builder);
            } catch (Throwable t) {
                Log.errorThrowable("ApplyEffectCtrl", "prepare face art in LipArtConfiguration failed", t);
            }
        }

        @Override
        public boolean isValid() {
            return lipStick.isValid() || faceArt.isValid();
        }

        @Nullable
        @Override
        public LookData getEffect() {
            return null;
        }
    }

    public final class FaceArtEffect extends FaceArtBase {

        public FaceArtEffect(ConfigurationBuilder builder) {
            super(builder, ConfigurationBuilder.getMode(builder), CLMakeupLiveFilter.MakeupLiveFeatures.FACEART);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            // Hands the template built in setupFace to the filter. There is one template for all
            // faces, from the last face prepared.
            primaryInfo = createProfiler("----- FACE_ART configure spend time:: ").begin();
            ApplyEffectCtrl.this.liveFilter.setFaceArtTemplate(template);
            primaryInfo.end();
        }
    }

    /**
     * Base for features tied to filter features. prepare runs once and sorts faces into valid and
     * failed; apply2 then either pushes the prepared data and enables the features, or resets and
     * disables them. singleFace and immediate come from the builder's single-face and forced
     * flags.
     */
    public abstract static class FeatureConfiguration implements EffectFeature {

        public final BeautyMode mode;
        public final CLMakeupLiveFilter liveFilter;
        public final ConfigurationBase configuration;
        public final boolean singleFace;
        public final List<CLMakeupLiveFilter.MakeupLiveFeatures> features;

        /**
         * Face indices that prepared and that failed; applyIndices receives both lists, in that
         * order.
         */
        public final List<Integer> validIndices = new ArrayList<>();
        public final List<Integer> failedIndices = new ArrayList<>();
        public boolean prepared;
        public boolean valid;
        public final boolean immediate;
        public EffectData.TraceSection primaryInfo;
        public EffectData.TraceSection secondaryInfo;

        public FeatureConfiguration(ApplyEffectCtrl parent, BeautyMode mode, ConfigurationBase config, ConfigurationBuilder builder, CLMakeupLiveFilter.MakeupLiveFeatures... featureArray) {
            this.liveFilter = parent.liveFilter;
            this.mode = mode;
            configuration = config;
            singleFace = ConfigurationBuilder.isSingleFace(builder);
            immediate = ConfigurationBuilder.isImmediate(builder);
            features = !CollectionUtils.isEmpty(featureArray) ? ImmutableList.copyOf(featureArray) : Collections.<CLMakeupLiveFilter.MakeupLiveFeatures>emptyList();
        }

        /**
         * Runs at most once. A mode mismatch or an unexpected error is logged and leaves the
         * feature invalid; the feature is valid when at least one face prepared.
         */
        public final void prepare(ConfigurationBuilder builder) {
            if (prepared) {
                return;
            }
            prepared = true;
            try {
                checkMode(mode, ConfigurationBuilder.getMode(builder));
                prepareFaces(builder);
                if (!validIndices.isEmpty()) {
                    valid = true;
                }
            } catch (UnsupportedBeautyModeException e) {
                Log.error("FeatureConfiguration", "doPrepare UnsupportedBeautyModeException::" + e.getMessage());
            } catch (Throwable e) {
                Log.errorThrowable("FeatureConfiguration", "doPrepare", e);
            }
        }

        @Override
        public final void apply2() {
            // Valid and not forced: queued writes, then filter data, then enable. Valid but
            // forced: the writes still run, but the filter is reset and disabled. Invalid: reset
            // unless forced, then disable.
            if (isValid()) {
                configuration.release();
                if (!immediate) {
                    applyIndices(Collections.unmodifiableList(validIndices), Collections.unmodifiableList(failedIndices));
                    enable();
                } else {
                    reset();
                    disable();
                }
            } else {
                if (!immediate) {
                    reset();
                }
                disable();
            }
        }

        /**
         * Single-face builders prepare face 0 only and copy its outcome to faces 1 and 2: success
         * gives valid [0, 1, 2], failure gives failed [0, 1, 2]. Otherwise faces 0 to 2 are
         * prepared independently.
         */
        public final void prepareFaces(ConfigurationBuilder builder) throws Exception {
            if (singleFace) {
                List<Integer> indices = prepareFace(builder, 0) ? validIndices : failedIndices;
                for (int i = 1; i < 3; i++) {
                    indices.add(i);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    prepareFace(builder, i);
                }
            }
        }

        /**
         * Order per face: validate, queue writes, then, unless forced, load data, run engine
         * preprocessing and drop inputs. Any throw marks the face failed, but writes already
         * queued by apply3 stay in the queue.
         */
        public final boolean prepareFace(ConfigurationBuilder builder, int faceIndex) {
            try {
                configuration.validate2(builder, faceIndex);
                configuration.apply3(builder, faceIndex);
                if (!immediate) {
                    setupFace(builder, faceIndex);
                    beginFace(faceIndex);
                    endFace(faceIndex);
                }
                validIndices.add(faceIndex);
                return true;
            } catch (Throwable t) {
                Log.warnThrowable("FeatureConfiguration", "prepare faceIndex = " + faceIndex, t);
                failedIndices.add(faceIndex);
                return false;
            }
        }

        /**
         * Hook for engine preprocessing after setupFace.
         */
        public void beginFace(int faceIndex) throws Exception {

        }

        /**
         * Hook to drop per-face inputs once preprocessing is done.
         */
        public void endFace(int faceIndex) throws Exception {

        }

        public abstract void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception;

        public abstract void applyIndices(List<Integer> validIndices, List<Integer> failedIndices);

        public static void checkMode(BeautyMode expectedMode, BeautyMode givenMode) {
            if (expectedMode != givenMode) {
                throw new UnsupportedBeautyModeException(expectedMode, givenMode);
            }
        }

        /**
         * Turns any failure of checkSetting into the IllegalArgumentException of
         * failConfiguration, keeping the original as cause.
         */
        public static void tryApplyFace(ConfigurationBuilder builder, int faceIndex) {
            try {
                builder.checkSetting(faceIndex);
            } catch (Throwable t) {
                failConfiguration(builder, faceIndex, t);
            }
        }

        /**
         * Always throws; the message carries the mode and the slot's Setting.
         */
        public static void failConfiguration(@NonNull ConfigurationBuilder builder, int faceIndex, @Nullable Throwable cause) {
            throw new IllegalArgumentException("Invalid ConfigurationBuilder. BeautyMode=" + ConfigurationBuilder.getMode(builder) + ", " + builder.getSetting(faceIndex), cause);
        }

        @Override
        @Nullable
        public LookData getEffect() {
            return null;
        }

        public void reset() {
        }

        /**
         * Activates the mode, switches each filter feature on, then on or off per face by index.
         * Modes saved to looks also set the look type to DEFAULT.
         */
        public final void enable() {
            LiveSettings.getInstance().activateMode(mode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                liveFilter.setFeatureEnabled(feature, true);
                for (int i : validIndices) {
                    liveFilter.setFaceFeatureEnabled(feature, i, true);
                }
                for (int i : failedIndices) {
                    liveFilter.setFaceFeatureEnabled(feature, i, false);
                }
            }
            if (mode.shouldBeSavedToLook()) {
                LiveSettings.getInstance().setLookType(LookData.DEFAULT);
                LiveSettings.getInstance().setEnabled(true);
            }
        }

        @Override
        public final boolean isValid() {
            return valid;
        }

        /**
         * Switches each filter feature off globally and, with index -1, for every face, the same
         * index the single-face paths use for all faces.
         */
        public final void disable() {
            LiveSettings.getInstance().deactivateMode(mode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                liveFilter.setFeatureEnabled(feature, false);
                liveFilter.setFaceFeatureEnabled(feature, -1, false);
            }
            if (mode.shouldBeSavedToLook()) {
                LiveSettings.getInstance().setLookType(LookData.DEFAULT);
                LiveSettings.getInstance().setEnabled(true);
            }
        }

        public static final class UnsupportedBeautyModeException extends IllegalArgumentException {
            public UnsupportedBeautyModeException(BeautyMode expectedMode, BeautyMode givenMode) {
                super("Supported BeautyMode=" + expectedMode + ", Given BeautyMode=" + givenMode);
            }
        }
    }

    /**
     * Face art handling shared by FACE_ART, FACE_ART_LAYER_2 and LIP_ART builders.
     */
    public static final class FaceArtConfiguration extends ConfigurationBase {

        public FaceArtConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            // The queued task sorts the slot's pattern ids by their pattern's mode: face art and
            // layer 2 ids become those modes' active lists, and any other id becomes the primary
            // color of its own mode. It is queued before applyFace's task, so it runs first.
            final Setting setting = builder.getSetting(faceIndex);
            final BeautyMode mode = ConfigurationBuilder.getMode(builder);
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtils.isEmpty(setting.patternIds)) {
                        List<String> faceArtPattern = new ArrayList<>();
                        List<String> faceArtLayer2Pattern = new ArrayList<>();
                        for (String patternId : setting.patternIds) {
                            PatternData patternData = LiveSettings.getInstance().getAnalysisByKey(patternId);
                            if (patternData.getMode() == BeautyMode.FACE_ART) {
                                faceArtPattern.add(patternId);
                            } else if (patternData.getMode() == BeautyMode.FACE_ART_LAYER_2) {
                                faceArtLayer2Pattern.add(patternId);
                            } else {
                                LiveSettings.getInstance().putPrimaryColor(patternData.getMode(), patternId);
                            }
                        }

                        if (!CollectionUtils.isEmpty(faceArtPattern)) {
                            LiveSettings.getInstance().setActiveList(BeautyMode.FACE_ART, faceArtPattern);
                        }
                        if (!CollectionUtils.isEmpty(faceArtLayer2Pattern)) {
                            LiveSettings.getInstance().setActiveList(BeautyMode.FACE_ART_LAYER_2, faceArtLayer2Pattern);
                        }
                    } else {
                        // Without pattern ids, lip art clears face art's pattern, and face art
                        // clears lip art's pattern, palette and payload.
                        if (mode == BeautyMode.LIP_ART) {
                            LiveSettings.getInstance().putPrimaryColor(BeautyMode.FACE_ART, null);
                        } else if (mode == BeautyMode.FACE_ART) {
                            LiveSettings.getInstance().putPrimaryColor(BeautyMode.LIP_ART, null);
                            LiveSettings.getInstance().putSecondaryColor(BeautyMode.LIP_ART, null);
                            LiveSettings.getInstance().putPayload(BeautyMode.LIP_ART, null);
                        }
                    }
                }
            });
            super.apply3(builder, faceIndex);
        }

        /**
         * Skips the default check. With pattern ids each one is checked, otherwise the single
         * pattern id.
         */
        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            if (!CollectionUtils.isEmpty(builder.getSetting(faceIndex).patternIds)) {
                for (String patternId : builder.getSetting(faceIndex).patternIds) {
                    checkPattern(patternId, ConfigurationBuilder.getMode(builder));
                }
            } else {
                checkPattern(builder.getSetting(faceIndex).patternId, ConfigurationBuilder.getMode(builder));
            }
        }

        public final void checkPattern(String patternId, BeautyMode mode) {
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is empty");
            }
            // 2D patterns are only accepted for LIP_ART.
            if (!LiveSettings.getInstance().getAnalysisByKey(patternId).getDefinition().is3D() && mode != BeautyMode.LIP_ART) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is 2D. Skip it.");
            }
        }
    }

    /**
     * Background is not prepared like the other features: the payload is read in the constructor,
     * and apply2 always sets the frame source, clearing it with null when there is no config.
     */
    public final class BackgroundFeature implements EffectFeature {

        public BackgroundConfig backgroundConfig;

        public BackgroundFeature(ConfigurationBuilder builder) {
            // A forced builder clears the background.
            if (ConfigurationBuilder.isImmediate(builder)) {
                backgroundConfig = null;
            } else {
                Object payload = builder.getSetting(0).payload;
                if (payload instanceof BackgroundConfig) {
                    backgroundConfig = (BackgroundConfig) payload;
                }
            }
        }

        @Override
        public void apply2() {
            ApplyEffectCtrl.this.owner.setFrameSource(backgroundConfig);
            LiveSettings.getInstance().putPayload(BeautyMode.BACKGROUND, backgroundConfig);
            if (backgroundConfig != null) {
                LiveSettings.getInstance().activateMode(BeautyMode.BACKGROUND);
            } else {
                LiveSettings.getInstance().deactivateMode(BeautyMode.BACKGROUND);
            }
        }

        @Override
        public boolean isValid() {
            return backgroundConfig != null;
        }

        @Nullable
        @Override
        public LookData getEffect() {
            return null;
        }
    }

    /**
     * Always valid; applying it only passes this face index to the owner as render mode.
     */
    public final class FaceIndexFeature implements EffectFeature {

        public final int faceIndex;

        public FaceIndexFeature(int faceIndex) {
            this.faceIndex = faceIndex;
        }

        @Override
        public void apply2() {
            ApplyEffectCtrl.this.owner.setRenderMode(faceIndex);
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Nullable
        @Override
        public LookData getEffect() {
            return null;
        }
    }

    /**
     * Per-slot data read by all features; setters change the one cached instance per slot. The -1
     * defaults of lookVersion and hiddenIntensity mark unset values.
     */
    public static final class Setting {

        public String patternId;
        public String paletteId;
        public String sourceLook;
        public List<ColorData> colors;
        public Object payload;
        public List<String> patternIds;
        public float lookVersion = -1;

        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;

        /**
         * Leaves out sourceLook, payload and patternIds; failConfiguration puts this text in its
         * message.
         */
        @Override
        public String toString() {
            return "Setting [" +
                    "patternId='" + patternId + '\'' +
                    ", paletteId='" + paletteId + '\'' +
                    ", colors=" + colors +
                    ", lookVersion=" + lookVersion +
                    ", hiddenIntensity=" + hiddenIntensity +
                    ", sizeIntensity=" + sizeIntensity +
                    "]";
        }
    }

    /**
     * Accessory features each load their model as a 3D object named after their mode.
     */
    public final class HatEffect extends ModeFeature {
        public HatEffect(ConfigurationBuilder builder) {
            super(BeautyMode.HAT, builder);
        }
    }

    public final class NecklaceEffect extends ModeFeature {
        public NecklaceEffect(ConfigurationBuilder builder) {
            super(BeautyMode.NECKLACE, builder);
        }
    }

    public final class VelleZoEffect extends ModeFeature {
        public VelleZoEffect(ConfigurationBuilder builder) {
            super(BeautyMode.HAIR_BAND, builder);
        }
    }

    public final class EyeWearFeature extends ModeFeature {
        public EyeWearFeature(ConfigurationBuilder builder) {
            super(BeautyMode.EYE_WEAR, builder);
        }
    }

    /**
     * Second face art layer; its mode is always FACE_ART_LAYER_2.
     */
    public final class FaceArtLayer2Effect extends FaceArtBase {

        public FaceArtLayer2Effect(ConfigurationBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART_LAYER2);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FACE_ART_LAYER_2 configure spend time:: ").begin();
            ApplyEffectCtrl.this.liveFilter.setFaceArtLayer2Template(template);
            primaryInfo.end();
        }
    }

    /**
     * Holds per-slot Settings plus whole-builder flags. A look builder, with mode null, builds a
     * SingleEffectItem; a mode builder builds and prepares one feature for its mode. It is an
     * inner class because the slot count comes from the enclosing controller.
     */
    public final class ConfigurationBuilder {
        /**
         * These flags and indices apply to the whole builder, while everything set through a slot
         * goes into the per-slot Setting.
         */
        public boolean reversed;
        public boolean forced;
        public int firstIndex;
        public int secondIndex;
        // Per-slot settings, created on first access
        public final LoadingCache<Integer, Setting> settings = CacheBuilder.newBuilder().build(new CacheLoader<Integer, Setting>() {
            @Override
            public Setting load(@NonNull Integer slot) throws Exception {
                // Slots outside 0 to count fail here, and getUnchecked then throws an unchecked
                // exception wrapping the failure.
                Preconditions.checkPositionIndex(slot, ApplyEffectCtrl.this.count);
                return new Setting();
            }
        });
        @Nullable
        public final List<YMKPrimitiveData.LookData> looks;
        @Nullable
        public final BeautyMode mode;
        public final boolean allSameKey;
        public final int id;
        public final BuilderFactory listener;
        public final EffectResolver validator;

        // Builds a whole look made of several effects rather than a single mode
        public ConfigurationBuilder(List<YMKPrimitiveData.LookData> list, int id, BuilderFactory listener, EffectResolver validator) {
            looks = Preconditions2.requireNonNull(list);
            mode = null;
            // Whether all looks share one id decides single-face mode for every mode builder made
            // from this one.
            allSameKey = ApplyEffectCtrl.allSameKey(list);
            this.listener = listener;
            this.validator = validator;
            this.id = id;
        }

        /**
         * The ForAll setters write the same value into every slot, creating each slot's Setting on
         * the way.
         */
        public ConfigurationBuilder setPatternIdForAll(String patternId) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setPatternId(slot, patternId);
            }
            return this;
        }

        public ConfigurationBuilder setItemIdsForAll(List<String> list) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setItemIds(slot, list);
            }
            return this;
        }

        public ConfigurationBuilder setPayloadForAll(Object payload) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setPayload(slot, payload);
            }
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setSizeIntensityForAll(int sizeIntensity) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setSizeIntensity(slot, sizeIntensity);
            }
            return this;
        }

        /** The shine (0 to 100) of every colour set so far, as the hair dye swatches carry it. */
        public ConfigurationBuilder setShineIntensity(int shine) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                // Slots without colors are skipped. ImmutableList.copyOf in setColors copies
                // references only, so this changes the ColorData objects the caller passed in.
                if (getSetting(slot).colors != null) {
                    for (YMKPrimitiveData.ColorData color : getSetting(slot).colors) {
                        color.setShineIntensity(shine);
                    }
                }
            }
            return this;
        }

        public ConfigurationBuilder setLabelForAll(String label) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setLabel(slot, label);
            }
            return this;
        }

        /**
         * Checks a slot's required fields by mode: contour and hair dye only validate a
         * Validatable payload, eye shadow also needs colors, and every other mode needs pattern,
         * palette and colors. Empty lists pass; only null fails.
         */
        public void checkSetting(int slot) {
            Preconditions2.checkNotNull(mode, "beautyMode == null");
            switch (mode) {
                case FACE_CONTOUR:
                case HAIR_DYE:
                    {
                        Object payload = getSetting(slot).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
                        break;
                    }
                case EYE_SHADOW:
                    {
                        Object payload = getSetting(slot).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
                        Preconditions2.checkNotNull(getSetting(slot).colors, "colors == null");
                        break;
                    }
                default:
                    {
                        Preconditions2.checkNotNull(getSetting(slot).patternId, "patternId == null");
                        Preconditions2.checkNotNull(getSetting(slot).paletteId, "paletteId == null");
                        Preconditions2.checkNotNull(getSetting(slot).colors, "colors == null");
                        break;
                    }
            }
        }

        public ConfigurationBuilder setColorsForAll(Collection<YMKPrimitiveData.ColorData> collection) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setColors(slot, collection);
            }
            return this;
        }

        /**
         * Rejects modes outside effectModes, then prepares the feature at once, so build() on a
         * mode builder does all loading and engine work on the calling thread.
         */
        public final EffectFeature createModeFeature() {
            if (!ApplyEffectCtrl.effectModes.contains(mode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }
            EffectFeature feature = createFeatureForCurrentMode();
            if (feature instanceof FeatureConfiguration) {
                ((FeatureConfiguration) feature).prepare(this);
            } else if (feature instanceof LipArtConfiguration) {
                ((LipArtConfiguration) feature).prepare();
            }
            return feature;
        }

        /**
         * A null mode is treated as UNDEFINED and throws; modes without a case throw as well.
         */
        public final EffectFeature createFeature(BeautyMode mode) {
            switch (mode != null ? mode : BeautyMode.UNDEFINED) {
                case EYE_BROW:
                    return new EyebrowFeature(this);
                case FACE_CONTOUR:
                    return new FaceContourFeature(this);
                case BACKGROUND:
                    return new BackgroundFeature(this);
                case EARRINGS:
                    return new EarringFeature(this);
                case LIP_SIZE:
                case LIP_WIDTH:
                case LIP_HEIGHT:
                case LIP_HEIGHT_UPPER:
                case LIP_HEIGHT_LOWER:
                case LIP_PEAK:
                case FACE_RESHAPE:
                case FACE_RESHAPE_LEFT:
                case FACE_RESHAPE_RIGHT:
                case CHIN_RESHAPE:
                case CHIN_RESHAPE_LEFT:
                case CHIN_RESHAPE_RIGHT:
                case CHIN_LENGTH:
                case FACE_WIDTH:
                case FACE_CHEEKBONE:
                case FACE_JAW:
                case NOSE_SIZE:
                case NOSE_LENGTH:
                case NOSE_BRIDGE:
                case NOSE_TIP:
                case NOSE_WING:
                case NOSE_WIDTH:
                case EYE_SIZE:
                case EYE_SIZE_LEFT:
                case EYE_SIZE_RIGHT:
                case EYE_WIDTH:
                case EYE_HEIGHT:
                case EYE_DISTANCE:
                case EYE_SLANT:
                    return new ModeEffectLoader(mode, this);
                case EYE_SHADOW:
                    return new EyeShadowFeature(this);
                case HAIR_DYE:
                    return new PeltaRelFeature(this);
                case EYE_LINES:
                    return new EyeLinerFeature(this);
                case EYE_LASHES:
                    return new EyeLashesFeature(this);
                case LIP_STICK:
                    return new LipStickFeature(this);
                case LIP_ART:
                    return new LipArtConfiguration(this);
                case BLUSH:
                    return new BlushFeature(this);
                case EYE_CONTACT:
                    return new AlmeZaFeature(this);
                case TEETH_WHITENER:
                    return new TeethWhitenFeature(this);
                case SKIN_TONER:
                    return new FoundationFeature(this);
                case FACE_ART:
                    return new FaceArtEffect(this);
                case FACE_ART_LAYER_2:
                    return new FaceArtLayer2Effect(this);
                case EYE_WEAR:
                    return new EyeWearFeature(this);
                case HAIR_BAND:
                    return new VelleZoEffect(this);
                case NECKLACE:
                    return new NecklaceEffect(this);
                case HAT:
                    return new HatEffect(this);
                default:
                    throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }
        }

        @Deprecated
        public ConfigurationBuilder setHiddenIntensityForAll(int hiddenIntensity) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setHiddenIntensity(slot, hiddenIntensity);
            }
            return this;
        }

        /**
         * Stored for SingleEffectItem, which records them as LiveSettings intensities A and B.
         */
        public ConfigurationBuilder setIndices(int first, int second) {
            firstIndex = first;
            this.secondIndex = second;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setLookVersionForAll(float lookVersion) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setLookVersion(slot, lookVersion);
            }
            return this;
        }

        public ConfigurationBuilder setPaletteIdForAll(String paletteId) {
            for (int slot = 0; slot < ApplyEffectCtrl.this.count; slot++) {
                setPaletteId(slot, paletteId);
            }
            return this;
        }

        // The names the camera panels use for one effect on every slot (pattern, palette, colours).
        public ConfigurationBuilder setPatternGuid(String patternGuid) {
            return setPatternIdForAll(patternGuid);
        }

        public ConfigurationBuilder setPaletteGuid(String paletteGuid) {
            return setPaletteIdForAll(paletteGuid);
        }

        public ConfigurationBuilder setColors(Collection<YMKPrimitiveData.ColorData> colors) {
            return setColorsForAll(colors);
        }

        public ConfigurationBuilder setColorData(Collection<YMKPrimitiveData.ColorData> colors) {
            return setColorsForAll(colors);
        }

        public ConfigurationBuilder setPatternId(String patternGuid) {
            return setPatternIdForAll(patternGuid);
        }

        public ConfigurationBuilder setPaletteId(String paletteGuid) {
            return setPaletteIdForAll(paletteGuid);
        }

        public Setting getEffectParam(int slot) {
            return getSetting(slot);
        }

        public ConfigurationBuilder withPattern(String patternGuid) { return setPatternIdForAll(patternGuid); }

        public ConfigurationBuilder withPatternId(String patternGuid) { return setPatternIdForAll(patternGuid); }

        /** The palette (the colour id of a palette row) for every slot. */
        public ConfigurationBuilder withPalette(String paletteGuid) { return setPaletteIdForAll(paletteGuid); }

        public ConfigurationBuilder withColorId(String paletteGuid) { return setPaletteIdForAll(paletteGuid); }

        public ConfigurationBuilder withColors(Collection<YMKPrimitiveData.ColorData> colors) { return setColorsForAll(colors); }

        public ConfigurationBuilder setColorList(Collection<YMKPrimitiveData.ColorData> colors) { return setColorsForAll(colors); }

        public Setting effectAt(int slot) { return getSetting(slot); }

        /** The effect handler (payload) of every slot. */
        public ConfigurationBuilder setExtraData(Object payload) { return setPayloadForAll(payload); }

        public Setting withIndex(int slot) { return getSetting(slot); }

        /** The AI product panels' names: the pattern as source, the tracking label, the effect handler, a slot's setting, the feature. */
        public ConfigurationBuilder withSource(String patternGuid) { return setPatternIdForAll(patternGuid); }

        public ConfigurationBuilder withTag(String label) { return setLabelForAll(label); }

        public ConfigurationBuilder withEffect(Object payload) { return setPayloadForAll(payload); }

        public Setting getConfig(int slot) { return getSetting(slot); }

        public EffectFeature getFeature() { return build(); }

        public Setting getEntry(int slot) {
            return getSetting(slot);
        }

        public Setting getEffect(int slot) {
            return getSetting(slot);
        }

        /** The intensity of the slot's first colour; -1 when the slot has no colour. */
        public int getIntensity(int slot) {
            List<ColorData> colors = getSetting(slot).colors;
            return colors == null || colors.isEmpty() ? -1 : colors.get(0).getIntensity();
        }

        /**
         * Mode builders default to single-face.
         */
        public ConfigurationBuilder(BeautyMode mode) {
            this(mode, true);
        }

        public ConfigurationBuilder(BeautyMode mode, boolean allSameKey) {
            looks = null;
            this.mode = Preconditions2.requireNonNull(mode);
            this.allSameKey = allSameKey;
            id = 0;
            listener = null;
            validator = null;
        }

        public static List<YMKPrimitiveData.LookData> getLooks(ConfigurationBuilder builder) {
            return builder.looks;
        }

        public static int getFirstIndex(ConfigurationBuilder builder) {
            return builder.firstIndex;
        }

        public static BeautyMode getMode(ConfigurationBuilder builder) {
            return builder.mode;
        }

        public static int getSecondIndex(ConfigurationBuilder builder) {
            return builder.secondIndex;
        }

        public static boolean isSingleFace(ConfigurationBuilder builder) {
            return builder.allSameKey;
        }

        public static boolean isReversed(ConfigurationBuilder builder) {
            return builder.reversed;
        }

        public static boolean isImmediate(ConfigurationBuilder builder) {
            return builder.forced;
        }

        public static BuilderFactory getListener(ConfigurationBuilder builder) {
            return builder.listener;
        }

        public static EffectResolver getValidator(ConfigurationBuilder builder) {
            return builder.validator;
        }

        public Setting getConfiguration(int slot) {
            return getSetting(slot);
        }

        public ConfigurationBuilder setItemIds(int slot, List<String> itemIds) {
            getSetting(slot).patternIds = itemIds;
            return this;
        }

        public ConfigurationBuilder setPayload(int slot, Object payload) {
            getSetting(slot).payload = payload;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setSizeIntensity(int slot, int sizeIntensity) {
            getSetting(slot).sizeIntensity = sizeIntensity;
            return this;
        }

        public ConfigurationBuilder setLabel(int slot, String label) {
            getSetting(slot).sourceLook = label;
            return this;
        }

        /**
         * A look builder builds a SingleEffectItem, whose constructor builds every mode feature
         * and blocks until done.
         */
        public EffectFeature build() {
            return looks != null ? new SingleEffectItem(this) : createModeFeature();
        }

        public EffectFeature createFeatureForCurrentMode() {
            BeautyMode current = mode;
            return createFeature(current == null ? BeautyMode.UNDEFINED : current);
        }

        /**
         * Stores an immutable copy. A null collection stays null, so checkSetting rejects it, and
         * a null element makes copyOf throw.
         */
        public ConfigurationBuilder setColors(int slot, Collection<YMKPrimitiveData.ColorData> collection) {
            getSetting(slot).colors = collection == null ? null : ImmutableList.copyOf(collection);
            return this;
        }

        /**
         * Marks the builder forced: features then queue and flush their writes, but reset and
         * disable the filter instead of pushing data.
         */
        public ConfigurationBuilder force() {
            forced = true;
            return this;
        }

        /**
         * The first call for a slot creates its Setting, and later calls return that same
         * instance, so every setter changes the cached object in place. Because of this, reading a
         * slot never returns null.
         */
        public Setting getSetting(int slot) {
            return settings.getUnchecked(slot);
        }

        @Deprecated
        public ConfigurationBuilder setHiddenIntensity(int slot, int hiddenIntensity) {
            getSetting(slot).hiddenIntensity = hiddenIntensity;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setLookVersion(int slot, float lookVersion) {
            getSetting(slot).lookVersion = lookVersion;
            return this;
        }

        public ConfigurationBuilder setReversed(boolean reversed) {
            this.reversed = reversed;
            return this;
        }

        public ConfigurationBuilder setPaletteId(int slot, String paletteId) {
            getSetting(slot).paletteId = paletteId;
            return this;
        }

        public ConfigurationBuilder setPatternId(int slot, String patternId) {
            getSetting(slot).patternId = patternId;
            return this;
        }
    }

    /**
     * Converts a hair dye payload into the parallel per-color arrays passed to
     * setPeltaRelParameter. All five arrays, and the count sent with them, have length colorCount.
     */
    public final class PeltaRelFeature extends FeatureConfiguration {
        /**
         * Pattern code sent to the engine as the last parameter; set by the switch in setupFace.
         */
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
        /**
         * Decoded texture for full-color patterns, uploaded before the parameters.
         */
        public Bitmap fullColorBitmap;

        public PeltaRelFeature(ConfigurationBuilder configurationBuilder) {
            super(ApplyEffectCtrl.this, BeautyMode.HAIR_DYE, new PeltaRelConfiguration(), configurationBuilder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.HAIR_DYE);
            this.patternMode = 0;
        }

        public final boolean isIntensityValid(float intensity) {
            return ApplyEffectCtrl.intensityRange.contains(intensity);
        }

        public final boolean isShineValid(float shine) {
            return ApplyEffectCtrl.intensityRange2.contains(shine);
        }

        /**
         * Fills one shared set of arrays, so with several faces the last prepared face wins.
         * Colors come from slot 0 whatever the face, the payload from this face.
         */
        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE prepare spend time:: ").begin();
            Object payloadObject = builder.getSetting(faceIndex).payload;
            if (!(payloadObject instanceof PeltaRel)) {
                throw new IllegalArgumentException("PeltaRel's payload is not valid!");
            } else {
                PeltaRel payload = (PeltaRel) payloadObject;
                List<YMKPrimitiveData.ColorData> localColors = builder.getSetting(0).colors;
                List<PeltaRel.PeltaRelColor> payloadColors = payload.getColors();
                if (!CollectionUtils.isEmpty(localColors) && !CollectionUtils.isEmpty(payloadColors)) {
                    // Ombre adds one entry beyond the local colors, so 1 local color gives
                    // colorCount 2. Other patterns need exactly as many payload colors as local
                    // colors.
                    this.colorCount = payload.getPattern() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                            ? localColors.size() + 1 : localColors.size();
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
                        // Example with colorCount 3: a gradient reads source indices 2, 1, 0 into
                        // targets 0, 1, 2; any other pattern reads 0, 1, 2 in order.
                        if (payload.isGradient()) {
                            step = -1;
                            start = this.colorCount - 1;
                        } else {
                            step = 1;
                            start = 0;
                        }

                        int targetIndex = 0;

                        for (int sourceIndex = start; targetIndex < this.colorCount; ++targetIndex) {
                            fillColorArrays(localColors, payloadColors, this.channelOne, this.channelTwo,
                                    this.channelThree, this.strengths, this.shades, sourceIndex, targetIndex,
                                    payload.getPattern(), brightness);
                            sourceIndex += step;
                        }

                        YMKPrimitiveData.PatternData pattern = LiveSettings.getInstance()
                                .getAnalysisByKey(builder.getSetting(faceIndex).patternId);
                        // Intensity reads the payload's shine and shine reads its brightness, each
                        // checked against its range before falling back to the pattern default,
                        // then to 0.4 or 0.0.
                        this.intensity = resolveIntensity(payload, pattern);
                        this.shine = resolveShine(payload, pattern);
                        this.peltaRelMode = localColors.get(0).getPeltaRelMode();
                        // patternMode is the last argument of setPeltaRelParameter: 1 for two-color
                        // pigment, 2 for full colors, 0 for everything else.
                        switch (payload.getPattern()) {
                            case TWO_COLOR_PIGMENT:
                                this.patternMode = 1;
                                break;
                            case FULL_COLORS:
                                this.patternMode = 2;
                                if (!TextUtils.isEmpty(payload.getName())) {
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
         * Example: a payload value of 1.5 lies outside 0..1, so the pattern default is used, or
         * 0.4 when that is also invalid or the pattern is missing.
         */
        public final float resolveIntensity(PeltaRel payload, YMKPrimitiveData.PatternData pattern) {
            if (payload != null && this.isIntensityValid(payload.getShine())) {
                return payload.getShine();
            } else {
                return pattern != null && this.isIntensityValid(pattern.getDefaultIntensity())
                        ? pattern.getDefaultIntensity() : 0.4F;
            }
        }

        public final float resolveShine(PeltaRel payload, YMKPrimitiveData.PatternData pattern) {
            if (payload != null && this.isShineValid(payload.getBrightness())) {
                return payload.getBrightness();
            } else {
                return pattern != null && this.isShineValid(pattern.getDefaultShine())
                        ? pattern.getDefaultShine() : 0.0F;
            }
        }

        /**
         * Fills one target entry from one source index. Example for ombre with one local color,
         * colorCount 2 and no gradient: target 0 gets the color with strength and shade 0, target
         * 1 the same color with the payload's first strength and shade.
         */
        public final void fillColorArrays(List<YMKPrimitiveData.ColorData> clr, List<PeltaRel.PeltaRelColor> clrP,
                int[] red, int[] green, int[] blue, int[] strength, int[] shade, int sourceIndex, int targetIndex,
                YMKPrimitiveData.PeltaRelPatternType patternType, int brightness) {
            if (patternType == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                // Full colors ignore the local colors: all three channels take the payload level,
                // and shade is fixed at 50.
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

        /**
         * Only posts the work: the engine update runs later on the single-thread executor, so the
         * profiler measures the posting alone. It applies to all faces at once; the index lists
         * are not used.
         */
        @Override
        public void applyIndices(List<Integer> indices, List<Integer> previousIndices) {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE configure spend time:: ").begin();
            ApplyEffectCtrl.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ApplyEffectCtrl.this.engineLock.lock();
                    try {
                        if (fullColorBitmap != null && patternMode == 2) {
                            ApplyEffectCtrl.this.liveFilter.setPeltaRelTexture(fullColorBitmap);
                        }

                        ApplyEffectCtrl.this.engine.setPeltaRelParameter(channelOne, channelTwo,
                                channelThree, strengths, shades, peltaRelMode.getValue(), colorCount, intensity,
                                shine, 0.7F, 0.75F, patternMode);
                    } finally {
                        ApplyEffectCtrl.this.engineLock.unlock();
                    }

                }
            });
            this.primaryInfo.end();
        }

        /**
         * Posted to the same executor, so it runs after any earlier parameter update: one zeroed
         * color with the generic mode and all strengths 0.
         */
        @Override
        public void reset() {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- HAIR DYE onDisableEffect spend time:: ").begin();
            ApplyEffectCtrl.this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ApplyEffectCtrl.this.engineLock.lock();
                    int[] defaultIntensities = new int[]{0};

                    try {
                        ApplyEffectCtrl.this.engine.setPeltaRelParameter(defaultIntensities,
                                defaultIntensities, defaultIntensities, defaultIntensities, defaultIntensities,
                                UIPeltaRelMode.HAIR_DYE_GENERIC_MODE.getValue(), 1, 0.0F, 0.0F, 0.0F, 0.0F, 0);
                    } finally {
                        ApplyEffectCtrl.this.engineLock.unlock();
                    }

                }
            });
            this.primaryInfo.end();
        }
    }

    /**
     * Earring data kept as parallel lists with one entry per side loaded; entry i of each list
     * belongs to the same model load. loadedModels holds the matching geometry and textures.
     */
    public final class EarringFeature extends FeatureConfiguration {
        public final List<FilterSettings.AnchorBase> leftModels;
        public final List<FilterSettings.AnchorBase> rightModels;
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
            Object payloadObject = builder.getSetting(faceIndex).payload;
            if (!(payloadObject instanceof SideEnableState)) {
                throw new IllegalArgumentException("Earring's payload is not valid!");
            } else {
                YMKPrimitiveData.Mask mask = LiveSettings.getInstance()
                        .getMasks(builder.getSetting(faceIndex).patternId).get(0);
                SideEnableState payload = (SideEnableState) payloadObject;
                this.primaryInfo = ApplyEffectCtrl.createProfiler("----- EARRINGS prepare spend time:: ").begin();
                String name;
                List<CLMakeupLiveFilter.LiveObject3DModel> models;
                HashMap<String, Bitmap> texture;
                HashMap<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrTexture;
                CLMakeupLiveFilter.Object3DData modelData;
                // A side loads only when its file exists and the payload enables it. The model
                // name is the file name before the first dot, so ear.l.obj gives ear.
                File left = new File(mask.getLeftModelPath());
                if (left.exists() && payload.getEnableLeft()) {
                    name = left.getName().split("\\.")[0];
                    models = this.loadEarringModels(left.getParent(), name, true);
                    this.secondaryInfo = ApplyEffectCtrl
                            .createProfiler("----- EARRINGS loadTextureBitmaps left spend time:: ").begin();
                    texture = new HashMap<>();
                    ModelTextureLoader.loadModelTextures(left.getParent(), models, texture);
                    hdrTexture = new HashMap<>();
                    ModelTextureLoader.addHdrTextures(ApplyEffectCtrl.this.engine, left.getParent(),
                            models, hdrTexture);
                    modelData = new CLMakeupLiveFilter.Object3DData();
                    modelData.models = models;
                    modelData.textures = texture;
                    modelData.hdrTextures = hdrTexture;
                    this.loadedModels.add(modelData);
                    this.secondaryInfo.end();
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
                    ModelTextureLoader.addHdrTextures(ApplyEffectCtrl.this.engine, right.getParent(),
                            models, hdrTexture);
                    modelData = new CLMakeupLiveFilter.Object3DData();
                    modelData.models = models;
                    modelData.textures = texture;
                    modelData.hdrTextures = hdrTexture;
                    this.loadedModels.add(modelData);
                    this.secondaryInfo.end();
                }

                this.primaryInfo.end();
            }
        }

        /**
         * Loads while holding both the class-wide monitor and engineLock. A failed load throws, so
         * the face counts as failed; otherwise the side's anchors, ids, scale and settings are
         * appended.
         */
        public final List<CLMakeupLiveFilter.LiveObject3DModel> loadEarringModels(String modelDir, String modelName,
                boolean isSnapshot) {
            ArrayList<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
            ArrayList<EarringObjectSettings> settings = new ArrayList<>();
            FilterSettings.AnchorBase leftTexCoord = new FilterSettings.AnchorBase();
            FilterSettings.AnchorBase rightTexCoord = new FilterSettings.AnchorBase();
            DecodeResult leftVid = new DecodeResult();
            DecodeResult rightVid = new DecodeResult();
            FloatResult scale = new FloatResult();
            boolean isLoadSuc;
            synchronized (ApplyEffectCtrl.monitor) {
                ApplyEffectCtrl.this.engineLock.lock();
                try {
                    isLoadSuc = ApplyEffectCtrl.this.engine.loadEarringModel(modelDir, modelName,
                            models, settings, leftTexCoord, rightTexCoord, leftVid, rightVid, scale, isSnapshot);
                } finally {
                    ApplyEffectCtrl.this.engineLock.unlock();
                }
            }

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

        /**
         * Hands the anchor lists to the owner together with a task that sets the loaded models on
         * the filter; when that task runs is up to the owner.
         */
        @Override
        public void applyIndices(List<Integer> indices, List<Integer> previousIndices) {
            this.primaryInfo = ApplyEffectCtrl.createProfiler("----- EARRINGS configure spend time:: ").begin();
            ApplyEffectCtrl.this.owner.updateLayers(this.leftModels, this.rightModels,
                    this.leftIds, this.rightIds, this.scales, this.settingsLists, new Runnable() {
                @Override
                public void run() {
                    ApplyEffectCtrl.this.liveFilter.setEarringModels(loadedModels);
                }
            });
            this.primaryInfo.end();
        }
    }

    /**
     * Texture loading for 3D models, keyed by each material's texture file name.
     */
    public static final class ModelTextureLoader {
        public static void loadModelTextures(String path, List<CLMakeupLiveFilter.LiveObject3DModel> modelDataList,
                Map<String, Bitmap> textures) {
            // Six material slots per model; empty and HDR entries are skipped by
            // loadMaterialTexture.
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
            // Only environment maps ending in hdr are loaded, through the engine, and are stored
            // under their texture file name.
            for (int i = 0; i < modelDataList.size(); ++i) {
                CLMakeupLiveFilter.LiveObject3DModel modelData = modelDataList.get(i);
                CLMakeupLiveFilter.LiveObject3DMaterialData materialData = modelData.environment_data;
                if (materialData.texture_image.endsWith("hdr")) {
                    final String path = modelDir + "/" + materialData.texture_image;
                    CLMakeupLive3DFilter.Live3DHDRTextureData texData = textures.get(path);
                    if (texData == null) {
                        texData = new CLMakeupLive3DFilter.Live3DHDRTextureData();
                        engine.loadObject3DHDR(path, texData);
                        textures.put(materialData.texture_image, texData);
                    }
                }
            }
        }

        public static void loadMaterialTexture(String modelDir,
                final CLMakeupLiveFilter.LiveObject3DMaterialData materialData, Map<String, Bitmap> textures) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at full resolution.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            if (!materialData.texture_image.isEmpty() && !materialData.texture_image.endsWith(".hdr")) {
                String path = modelDir + "/" + materialData.texture_image;
                File file = new File(path);
                // When the exact name is missing, the first file in the folder whose name matches
                // ignoring case is used instead.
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

                Bitmap texture = textures.get(materialData.texture_image);
                // A texture already in the map is reused. A decode failure blanks the material's
                // texture name, so later stages see no texture.
                if (texture == null) {
                    texture = BitmapFactory.decodeFile(path, options);
                    if (texture != null) {
                        textures.put(materialData.texture_image, texture);
                    } else {
                        materialData.texture_image = "";
                    }
                }
            }

        }
    }

    /**
     * Feature with no data and no filter features: enable and disable only change the mode in
     * LiveSettings.
     */
    public abstract class EmptyFeature extends FeatureConfiguration {
        public EmptyFeature(BeautyMode mode, ConfigurationBuilder builder, ConfigurationBase configuration) {
            super(ApplyEffectCtrl.this, mode, configuration, builder);
        }
        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception {

        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {

        }
    }

    /**
     * Skin toner from slot 0's first color: its RGB and intensity go to the filter, and coverage
     * is always 0.
     */
    public final class FoundationFeature extends FeatureConfiguration {

        public final int[] toneChannels;
        public int toneLevel;

        public FoundationFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this,
                    BeautyMode.SKIN_TONER,
                    new PaletteOnlyConfiguration(BeautyMode.SKIN_TONER),
                    builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.FOUNDATION);
            this.toneChannels = new int[3];
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FOUNDATION configure spend time:: ").begin();
            ApplyEffectCtrl.this.liveFilter.setFoundationColor(toneChannels);
            ApplyEffectCtrl.this.liveFilter.setFoundationIntensity(toneLevel);
            ApplyEffectCtrl.this.liveFilter.setFoundationCoverage(0F);
            primaryInfo.end();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) {
            primaryInfo = createProfiler("----- FOUNDATION prepare spend time:: ").begin();
            final YMKPrimitiveData.ColorData colorData = builder.getSetting(0).colors.get(0);
            toneChannels[0] = colorData.getRed();
            toneChannels[1] = colorData.getGreen();
            toneChannels[2] = colorData.getBlue();
            toneLevel = colorData.getIntensity();
            primaryInfo.end();
        }
    }

    /**
     * Face art template built from masks: the masks of all patterns are concatenated and sent to
     * the engine, and the engine's face art output becomes the bitmap template that applyIndices
     * hands to the filter.
     */
    public abstract class FaceArtBase extends FeatureConfiguration {

        public CLMakeupLiveFilter.LiveFaceArtTemplate template;

        public FaceArtBase(ConfigurationBuilder builder, BeautyMode mode, CLMakeupLiveFilter.MakeupLiveFeatures feature) {
            super(ApplyEffectCtrl.this, mode, new FaceArtConfiguration(mode), builder, feature);
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception {
            primaryInfo = createProfiler("----- FACE_ART prepare spend time:: ").begin();
            secondaryInfo = createProfiler("----- FACE_ART setupFaceArtTattooProfile spend time:: ").begin();
            List<String> data = builder.getSetting(faceIndex).patternIds;
            // Without a pattern id list the single pattern id is used.
            data = CollectionUtils.isEmpty(data) ?
                    Collections.singletonList(builder.getSetting(faceIndex).patternId) :
                    data;
            final FaceArtParams[] faceArtParams = toFaceArtArray(data);
            secondaryInfo.end();

            secondaryInfo = createProfiler("----- FACE_ART setupLiveFaceArtTemplate spend time:: ").begin();
            this.template = buildTemplate(faceArtParams);
            secondaryInfo.end();
            primaryInfo.end();
        }

        @Nullable
        public final FaceArtParams[] toFaceArtArray(List<String> data) {
            List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
            for (String str : data) {
                masks.addAll(LiveSettings.getInstance().getMasks(str));
            }

            // No masks returns null, which buildTemplate turns into an empty template.
            if (masks.isEmpty()) {
                return null;
            }

            FaceArtParams[] faceArtParams = new FaceArtParams[masks.size()];

            for (int i = 0; i < masks.size(); ++i) {
                faceArtParams[i] = new FaceArtParams();
            }

            for (int i = 0; i < masks.size(); ++i) {
                final Bitmap load = BitmapLoader.load(PfCommons.getAppContext(), masks.get(i).getImagePath());
                // Intensity is fixed at 100, and stride is width times 4, so a 200-pixel-wide
                // image gives 800. A mask image that fails to load throws and fails the face.
                faceArtParams[i].intensity = 100;
                faceArtParams[i].width = load.getWidth();
                faceArtParams[i].height = load.getHeight();
                faceArtParams[i].stride = faceArtParams[i].width * 4;
                faceArtParams[i].data = LiveMakeupCtrl.bitmapToBytes(load);
                faceArtParams[i].face_art_roi.x = masks.get(i).getOrigin().x;
                faceArtParams[i].face_art_roi.y = masks.get(i).getOrigin().y;
            }

            return faceArtParams;
        }

        public final CLMakeupLiveFilter.LiveFaceArtTemplate buildTemplate(FaceArtParams[] faceArtParams) {

            CLMakeupLiveFilter.LiveFaceArtTemplate mTemplate = new CLMakeupLiveFilter.LiveFaceArtTemplate();

            if (faceArtParams == null || faceArtParams.length == 0) {
                return mTemplate;
            }

            FaceArtParams faceArt = new FaceArtParams();
            FaceArtParams faceArtTattoo = new FaceArtParams();
            FaceArtParams faceArtMask = new FaceArtParams();
            FaceArtParams hairParams = new FaceArtParams();
            FaceArtParams hairMask = new FaceArtParams();
            FaceArtParams earring = new FaceArtParams();
            FaceArtParams earringMask = new FaceArtParams();
            FaceArtParams necklace = new FaceArtParams();
            FaceArtParams necklaceMask = new FaceArtParams();

            // The engine fills nine outputs, but only faceArt is used; the others are discarded.
            EffectData.TraceSection guard = createProfiler("applyEffect FACE_ART kernel.UpdateFaceArtAndTattooTexture time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.updateFaceArtAndTattooTexture(faceArtParams, hairParams, hairMask, earring, earringMask, necklace, necklaceMask, faceArtMask, faceArtTattoo, faceArt);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            guard.end();

            // Without face art output the template stays empty; otherwise the bytes are copied
            // into an ARGB_8888 bitmap of the reported size.
            if (faceArt.data != null) {
                final ByteBuffer buffer = ByteBuffer.wrap(faceArt.data);
                mTemplate.faceart_template = Bitmap.createBitmap(faceArt.width, faceArt.height, Bitmap.Config.ARGB_8888);
                mTemplate.faceart_template.copyPixelsFromBuffer(buffer);
                mTemplate.texture_width = faceArt.width;
                mTemplate.texture_height = faceArt.height;
            }

            return mTemplate;
        }
    }

    /**
     * Teeth whitening from a ZeroIntensity payload. A level still at -1 is sent as 0, and the
     * filter call uses -1 as face index.
     */
    public final class TeethWhitenFeature extends FeatureConfiguration {

        public volatile int whitenLevel = -1;

        public TeethWhitenFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this,
                    BeautyMode.TEETH_WHITENER,
                    new TeethWhitenConfiguration(),
                    builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) {
            final Object setting = builder.getSetting(faceIndex).payload;
            if (setting instanceof ZeroIntensity) {
                ZeroIntensity whiten = (ZeroIntensity) setting;
                this.whitenLevel = whiten.getIntensity();
            }
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            ApplyEffectCtrl.this.liveFilter.setTeethWhitenIntensity(whitenLevel > -1 ? whitenLevel : 0F, -1);
        }
    }

    /**
     * Face contour: builds highlight and contour inputs from the payload's two item configs, lets
     * the engine compute both masks, then hands them to the filter.
     */
    public class FaceContourFeature extends FeatureConfiguration {

        public int highlightWidth;
        public int highlightHeight;
        public int contourWidth;
        public int contourHeight;
        public int contourIntensity;
        public int contourStride;
        public Point startPoint;
        public Point contourStart;
        public Bitmap contourMask;
        @Nullable
        public Bitmap contourBitmap;
        @Nullable
        public Bitmap highlightMask;

        public FaceContourFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this,
                BeautyMode.FACE_CONTOUR,
                new Contour3dCheckConfiguration(BeautyMode.FACE_CONTOUR),
                builder,
                CLMakeupLiveFilter.MakeupLiveFeatures.FACE_CONTOUR);
        }

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- FACE CONTOUR configure spend time:: ").begin();
            ApplyEffectCtrl.this.liveFilter.setFaceContourIntermediate(contourIntensity,
                    highlightWidth,
                    highlightHeight,
                    startPoint.x,
                    startPoint.y,
                    0,
                    highlightMask, contourMask,
                    contourWidth,
                    contourHeight,
                    contourStart.x,
                    contourStart.y,
                    contourBitmap);
            primaryInfo.end();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception {
            // Repeats the setting check; a missing payload then fails at getHighlight below.
            FeatureConfiguration.tryApplyFace(builder, faceIndex);
            primaryInfo = createProfiler("----- FACE CONTOUR prepare spend time:: ").begin();

            HighlightContour setting = (HighlightContour) builder.getSetting(faceIndex).payload;
            final HighlightContour.ItemConfig high = setting.getHighlight();
            final HighlightContour.ItemConfig shadow = setting.getContour();

            contourIntensity = setting.getStrength();

            highlightWidth = ImageUtils2.getCurrentValue(high);
            highlightHeight = ImageUtils2.getCurrentAlpha(high);
            contourStride = ImageUtils2.getCurrentIntensity(high);
            contourMask = ImageUtils2.loadAlphaBitmap(high);
            startPoint = ImageUtils2.getMaskOrigin(high);

            contourWidth = ImageUtils2.getCurrentValue(shadow);
            contourHeight = ImageUtils2.getCurrentAlpha(shadow);
            contourBitmap = ImageUtils2.loadAlphaBitmap(shadow);
            contourStart = ImageUtils2.getMaskOrigin(shadow);

            final FaceContourProfile profile = ImageUtils2.buildContourProfile(contourMask, startPoint);
            final FaceContourProfile contourProfile = ImageUtils2.buildContourProfile(contourBitmap, contourStart);

            final FaceContourProfile highlight = new FaceContourProfile();
            final FaceContourProfile contour = new FaceContourProfile();

            // The engine fills highlight and contour from the two profiles.
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.initializeFaceContour(profile, contourProfile, highlight, contour);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }

            // record highlight mask
            ByteBuffer byteBuffer = ByteBuffer.wrap(highlight.m_data);
            // The highlight mask uses the output's stride as width, while the contour bitmap uses
            // its width; contourStart then moves to the contour's region start.
            highlightMask = Bitmap.createBitmap(highlight.m_stride, highlight.m_height, Bitmap.Config.ALPHA_8);
            highlightMask.copyPixelsFromBuffer(byteBuffer);

            // record contour mask
            byteBuffer = ByteBuffer.wrap(contour.m_data);
            contourBitmap = Bitmap.createBitmap(contour.m_width, contour.m_height, Bitmap.Config.ALPHA_8);
            contourBitmap.copyPixelsFromBuffer(byteBuffer);
            contourStart.set(contour.m_roi_start.x, contour.m_roi_start.y);
            primaryInfo.end();
        }
    }

    /**
     * 3D object for accessory modes: setupFace loads the model, its textures, HDR maps and an
     * occluder, and applyIndices adds them to the filter under the mode's name, removing the old
     * object first when the pattern changed.
     */
    public abstract class ModeFeature extends FeatureConfiguration {
        public ModeFeature(BeautyMode mode, ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, mode, new Object3dConfiguration(mode), builder);
        }

        public YMKPrimitiveData.Mask mask;
        public final List<CLMakeupLiveFilter.LiveObject3DModel> models = new ArrayList<>();
        public final List<CLMakeupLiveFilter.LiveObject3DModel> occluderModels = new ArrayList<>();
        public final Map<String, Bitmap> textures = new HashMap<>();
        public final Map<String, CLMakeupLive3DFilter.Live3DHDRTextureData> hdrData = new HashMap<>();
        public final DecodeResult qualityOptions = new DecodeResult();
        public final boolean useTextures = true;
        public final boolean useHdr = true;
        public final boolean useOccluder = true;
        public final int defaultDepth = 70;
        public boolean textureChanged = false;

        @Override
        public void applyIndices(List<Integer> faceIndices, List<Integer> chosenIndices) {
            primaryInfo = createProfiler("----- OBJECT_3D configure spend time:: ").begin();
            if (textureChanged) {
                ApplyEffectCtrl.this.liveFilter.removeObject3D(mode.name());
            }
            ApplyEffectCtrl.this.liveFilter.addObject3D(
                    mode.name(),
                    models,
                    textures,
                    occluderModels,
                    qualityOptions.value,
                    getDepth(),
                    hdrData);
            primaryInfo.end();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(builder.getSetting(faceIndex).patternId);
            this.mask = masks.get(0);
            // Queued writes have not run yet, so LiveSettings still holds the previously applied
            // pattern; a different pattern marks the texture as changed.
            this.textureChanged = !TextUtils.equals(builder.getSetting(faceIndex).patternId, LiveSettings.getInstance().getPrimaryColor(mode));
            primaryInfo = createProfiler("----- OBJECT_3D prepare spend time:: ").begin();
            File modelPath = new File(mask.getModelPath());
            // A missing model file leaves the lists empty, and applyIndices still adds the object
            // with them.
            if(modelPath.exists()) {
                String name = modelPath.getName().split("\\.")[0] ;
                loadObject3dModel(modelPath.getParent(), name, models, false, true, qualityOptions);
                if (!models.isEmpty()) {
                    secondaryInfo = createProfiler("----- OBJECT_3D loadTextureBitmaps spend time:: ").begin();
                    ModelTextureLoader.loadModelTextures(modelPath.getParent(), models, textures);
                    secondaryInfo.end();
                    secondaryInfo = createProfiler("----- OBJECT_3D loadHDRData spend time:: ").begin();
                    ModelTextureLoader.addHdrTextures(ApplyEffectCtrl.this.engine, modelPath.getParent(), models, hdrData);
                    secondaryInfo.end();
                    secondaryInfo = createProfiler("----- OBJECT_3D loadOccluder spend time:: ").begin();
                    loadOccluder(masks);
                    secondaryInfo.end();
                }
            }
            primaryInfo.end();
        }

        // The depth value only applies in quality mode 2; a negative mask value falls back to the default.
        public final int getDepth() {
            // Example: quality 2 with mask depth -1 gives 70, with depth 40 gives 40; any other
            // quality gives 0.
            return qualityOptions.value != 2
                    ? 0
                    : mask == null || mask.getDepth() < 0
                    ? defaultDepth
                    : mask.getDepth();
        }

        /**
         * The v2 flag is false for the main model and true for occluders.
         */
        public final void loadObject3dModel(String modelFolder, String modelName, List<CLMakeupLiveFilter.LiveObject3DModel> objects, boolean v2, boolean isPrimaryColorMesh, DecodeResult qualityOptions) {
            EffectData.TraceSection guard = createProfiler("----- OBJECT_3D kernel.LoadObject3DModel spend time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.loadObject3DModel(modelFolder, modelName, objects, v2, isPrimaryColorMesh, qualityOptions);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            guard.end();
        }

        /**
         * Uses the first mask's occluder file; an empty path or a missing file falls back to the
         * mean face occluder.
         */
        public final void loadOccluder(List<YMKPrimitiveData.Mask> data) {
            if (CollectionUtils.isEmpty(data)) {
                return;
            }
            final String name = data.get(0).getOccluderPath();
            if (TextUtils.isEmpty(name)) {
                loadMeanFaceOccluder();
                return;
            }
            File file = new File(name);
            if (file.exists()) {
                loadObject3dModel(file.getParent(), file.getName().split("\\.")[0], occluderModels, true, true, new DecodeResult());
            } else {
                loadMeanFaceOccluder();
            }
        }

        @Override
        public void reset() {
            ApplyEffectCtrl.this.liveFilter.removeObject3D(mode.name());
        }

        public final void loadMeanFaceOccluder() {
            loadObject3dModel(Object3dModelLoader.ensureObject3dModel(), "mean_face_occluder", occluderModels, true, true, new DecodeResult());
        }

    }

    /**
     * Eye contact data per face slot. setupFace gathers mask bytes, alphas and colors, beginFace
     * lets the engine fill the face's model buffer, endFace drops the inputs, and applyIndices
     * hands the buffers to the filter.
     */
    public final class AlmeZaFeature extends FeatureConfiguration {
        public int modelWidth;
        public int modelHeight;
        public final int[][] contactModels = new int[ApplyEffectCtrl.this.count][];
        public final int[] intensities = new int[ApplyEffectCtrl.this.count];
        public final byte[][] maskBytes = new byte[ApplyEffectCtrl.this.count][];
        public final byte[][][] maskAlphas = new byte[ApplyEffectCtrl.this.count][][];
        public final int[][] colorValues = new int[ApplyEffectCtrl.this.count][];
        public final int[] maskCounts = new int[ApplyEffectCtrl.this.count];
        public final int[] sizes = new int[ApplyEffectCtrl.this.count];

        public AlmeZaFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_CONTACT, new AlmeZaApplier(BeautyMode.EYE_CONTACT), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYECONTACTS);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE_CONTACT configure spend time:: ").begin();
            secondaryInfo = ApplyEffectCtrl.createProfiler(
                    "applyEffect EYE_CONTACT makeupLiveFilter.SetAlmeZaIntermediate time:: ").begin();
            // Single-face sends slot 0 with index -1 for every face; otherwise only valid faces
            // are set, and enable switches the feature off for the failed ones.
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter
                        .setAlmeZaIntermediate(contactModels[0], modelWidth, modelHeight, intensities[0], -1);
            } else {
                for (int faceIdx : validIndices) {
                    ApplyEffectCtrl.this.liveFilter.setAlmeZaIntermediate(contactModels[faceIdx],
                            modelWidth, modelHeight, intensities[faceIdx], faceIdx);
                }
            }
            secondaryInfo.end();
            primaryInfo.end();
        }

        @Override
        public void endFace(int faceIdx) throws Exception {
            // Frees the inputs once preprocessing has filled contactModels.
            maskBytes[faceIdx] = null;
            maskAlphas[faceIdx] = null;
            colorValues[faceIdx] = null;
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE_CONTACT prepare spend time:: ").begin();
            String guid = builder.getSetting(faceIdx).patternId;
            List<YMKPrimitiveData.ColorData> colorData = builder.getSetting(faceIdx).colors;
            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect EYE_CONTACT get layer model(s) time:: ").begin();
            byte[] bytes = ApplyEffectCtrl.loadMaskData(guid);
            byte[][] alphas = ApplyEffectCtrl.loadMaskAlphas(guid);
            secondaryInfo.end();
            int[] values = ApplyEffectCtrl.mapValues(guid, colorData);
            int maskCount = ApplyEffectCtrl.countMasks(guid);
            ApplyEffectCtrl.this.owner.release();
            // Model sizes come from LiveSettings and are shared by all faces.
            modelWidth = LiveSettings.getInstance().getAlmeZaModelWidth().value;
            modelHeight = LiveSettings.getInstance().getAlmeZaModelHeight().value;
            int modelLength = LiveSettings.getInstance().getAlmeZaModelLength().value;
            // A new zeroed buffer per face; preprocessAlmeZaModel fills it in processFace.
            contactModels[faceIdx] = new int[modelLength];
            maskBytes[faceIdx] = bytes;
            maskAlphas[faceIdx] = alphas;
            colorValues[faceIdx] = values;
            maskCounts[faceIdx] = maskCount;
            // Intensity comes from the first color, else from the mode's default.
            intensities[faceIdx] = colorData != null && !colorData.isEmpty()
                    ? colorData.get(0).getIntensity()
                    : (int) LiveSettings.defaultIntensity(mode);
            sizes[faceIdx] = builder.getSetting(faceIdx).sizeIntensity;
            primaryInfo.end();
        }

        /**
         * Sets the size first, then preprocesses the face's inputs into contactModels; each call
         * takes engineLock on its own.
         */
        @Override
        public void beginFace(int faceIdx) throws Exception {
            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect EYE_CONTACT kernel.SetAlmeZaSize time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.setAlmeZaSize(sizes[faceIdx], faceIdx);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            secondaryInfo.end();
            secondaryInfo = ApplyEffectCtrl.createProfiler(
                    "applyEffect EYE_CONTACT kernel.PreprocessAlmeZaModel time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.preprocessAlmeZaModel(contactModels[faceIdx],
                        maskBytes[faceIdx], maskAlphas[faceIdx], colorValues[faceIdx], maskCounts[faceIdx],
                        intensities[faceIdx], 200, 200, modelWidth, modelHeight);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            secondaryInfo.end();
        }
    }

    /**
     * Eyebrow feature with a cache: when mask path, eyebrow mode and template points match the
     * last applied ones, the 3D template is not rebuilt and the filter keeps its current template.
     */
    public final class EyebrowFeature extends FeatureConfiguration {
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
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE BROW configure spend time:: ").begin();

            if (template3d.eyebrow3d_template != null) {
                ApplyEffectCtrl.this.liveFilter.setEyebrow3DTemplate(template3d);
            }
            ApplyEffectCtrl.this.liveFilter.setEyebrowColor(colorValue);
            // Records the applied inputs under lock for the next cache check.
            synchronized (ApplyEffectCtrl.this.lock) {
                ApplyEffectCtrl.this.currentPattern = maskPath;
                ApplyEffectCtrl.this.eyebrowMode = eyebrowModeValue;
                ApplyEffectCtrl.this.points = templatePoints;
            }
            primaryInfo.end();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            FeatureConfiguration.tryApplyFace(builder, faceIdx);
            primaryInfo = ApplyEffectCtrl.createProfiler("----- EYE BROW prepare spend time:: ").begin();

            String k = builder.getSetting(faceIdx).patternId;
            List<YMKPrimitiveData.ColorData> colorData = builder.getSetting(faceIdx).colors;

            // Defaults to opaque black when there are no colors.
            colorValue = (colorData.isEmpty() ? new YMKPrimitiveData.ColorData(0xff000000)
                    : new YMKPrimitiveData.ColorData(colorData.get(0))).getColor();
            maskPath = getBitmapPath(k);
            eyebrowModeValue = CUIVenusLive.convertEyebrowMode(LiveSettings.getInstance()
                    .getAnalysisByKey(builder.getSetting(faceIdx).patternId).getEyebrowMode3d().getUIMode());
            templatePoints = loadTemplatePoints(k);

            // On a cache hit template3d stays empty, so applyIndices skips setting it.
            if (!isCacheValid(maskPath, eyebrowModeValue, templatePoints)) {
                Bitmap DMData = loadBitmap(k);
                Objects.requireNonNull(DMData);

                MaskBuffer inBuffer = new MaskBuffer();
                Bitmap alphaBitmap = DMData.extractAlpha();
                BitmapUtils.recycleSafely(DMData);
                byte[] srcDMData = EyeModel.bitmapToBytes(alphaBitmap);
                BitmapUtils.recycleSafely(alphaBitmap);
                inBuffer.width = DMData.getWidth();
                inBuffer.height = DMData.getHeight();
                // Stride equals width because the alpha data has one byte per pixel.
                inBuffer.stride = DMData.getWidth();
                inBuffer.data = srcDMData;
                // The nine template points fill the buffer in loadTemplatePoints order: head, top,
                // tail, three upper, three lower.
                inBuffer.model_eyebrow_head = templatePoints[0];
                inBuffer.model_eyebrow_top = templatePoints[1];
                inBuffer.model_eyebrow_tail = templatePoints[2];
                inBuffer.model_eyebrow_upper1 = templatePoints[3];
                inBuffer.model_eyebrow_upper2 = templatePoints[4];
                inBuffer.model_eyebrow_upper3 = templatePoints[5];
                inBuffer.model_eyebrow_lower1 = templatePoints[6];
                inBuffer.model_eyebrow_lower2 = templatePoints[7];
                inBuffer.model_eyebrow_lower3 = templatePoints[8];
                inBuffer.mode = eyebrowModeValue.getValue();

                // The feather mask is optional; without it feather_data stays unset.
                Bitmap DMFeatherData = loadMaskBitmap(k);
                if (null != DMFeatherData) {
                    Bitmap maskAlphaBitmap = DMFeatherData.extractAlpha();
                    BitmapUtils.recycleSafely(DMFeatherData);
                    inBuffer.feather_data = EyeModel.bitmapToBytes(maskAlphaBitmap);
                    BitmapUtils.recycleSafely(maskAlphaBitmap);
                }

                MaskBuffer outBuffer = new MaskBuffer();
                ApplyEffectCtrl.this.engineLock.lock();
                try {
                    ApplyEffectCtrl.this.engine.update3DEyeBrowTexture(inBuffer, outBuffer);
                } finally {
                    ApplyEffectCtrl.this.engineLock.unlock();
                }
                template3d.eyebrow3d_template = ByteBuffer.wrap(outBuffer.data);
                template3d.texture_width = outBuffer.width;
                template3d.texture_height = outBuffer.height;
            }
            primaryInfo.end();
        }

        @Nullable
        public final Bitmap loadMaskBitmap(String k) {
            String maskPath = getMaskPath(k);
            return TextUtils.isEmpty(maskPath) ? null : BitmapLoader.load(PfCommons.getAppContext(), maskPath);
        }

        @Nullable
        public final String getMaskPath(String k) {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(k);
            return masks.isEmpty() ? null : masks.get(0).getFeatherPath();
        }

        @Nullable
        public final Bitmap loadBitmap(String k) {
            String bitmapPath = getBitmapPath(k);
            return TextUtils.isEmpty(bitmapPath) ? null : BitmapLoader.load(PfCommons.getAppContext(), bitmapPath);
        }

        @Nullable
        public final String getBitmapPath(String k) {
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(k);
            return masks.isEmpty() ? null : masks.get(0).getImagePath();
        }

        /**
         * Always nine points; without masks they all stay at (0, 0).
         */
        public final PointF[] loadTemplatePoints(String k) {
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
         * Compares under the same lock that applyIndices writes under.
         */
        public final boolean isCacheValid(final String filePath, final VN_EyebrowMode mode, final PointF[] loadFacePoints) {
            synchronized (ApplyEffectCtrl.this.lock) {
                return Preconditions2.equalsSafe(ApplyEffectCtrl.this.currentPattern, filePath)
                        && ApplyEffectCtrl.this.eyebrowMode == mode
                        && Preconditions2.arraysEqual(ApplyEffectCtrl.this.points, loadFacePoints);
            }
        }
    }

    /**
     * Blush per face: left and right mask images, intensity and color; applyIndices merges the
     * masks through the engine and uploads them.
     */
    public final class BlushFeature extends FeatureConfiguration {
        public final int sampleWidth = UIVenusJNI.SAMPLE_MODEL_IMAGE_WIDTH_get();
        public final int sampleHeight = UIVenusJNI.SAMPLE_MODEL_IMAGE_HEIGHT_get();
        public final Bitmap[][] blushImages = new Bitmap[ApplyEffectCtrl.this.count][];
        public final float[] blushIntensities = new float[ApplyEffectCtrl.this.count];
        public final int[] blushColors = new int[ApplyEffectCtrl.this.count];

        public BlushFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.BLUSH, new BlushApplier(BeautyMode.BLUSH), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.BLUSH);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- BLUSH configure spend time:: ").begin();

            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect BLUSH makeupLiveFilter.SetBlushXXX time:: ").begin();

            // Single-face sends slot 0's data with index -1, for every face; multi-face handles
            // the valid and failed lists separately below.
            if (singleFace) {
                uploadBlushImages(blushImages[0], -1);
                ApplyEffectCtrl.this.liveFilter.setBlushIntensity(blushIntensities[0], -1);
                ApplyEffectCtrl.this.liveFilter.setBlushColor(blushColors[0], -1);
            } else {
                // Set blush image and color for these input faces.
                for (int faceIdx : validIndices) {
                    uploadBlushImages(blushImages[faceIdx], faceIdx);
                    ApplyEffectCtrl.this.liveFilter.setBlushIntensity(blushIntensities[faceIdx], faceIdx);
                    ApplyEffectCtrl.this.liveFilter.setBlushColor(blushColors[faceIdx], faceIdx);
                }

                // Turn off blush for these unfound faces.
                for (int faceIdx : invalidInputIndices) {
                    ApplyEffectCtrl.this.liveFilter.setBlushIntensity(0.0F, faceIdx);
                }
            }

            secondaryInfo.end();
            primaryInfo.end();
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- BLUSH prepare spend time:: ").begin();

            String k = builder.getSetting(faceIdx).patternId;
            List<YMKPrimitiveData.ColorData> colorData = builder.getSetting(faceIdx).colors;

            secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect BLUSH getBlushModelImages time:: ").begin();

            Bitmap[] images = ApplyEffectCtrl.loadMaskBitmaps(k);
            secondaryInfo.end();

            // Both the left and the right mask must exist, or the face fails.
            for (Bitmap image : images) {
                Preconditions2.checkNotNull(image, "bitmap == null");
            }

            YMKPrimitiveData.ColorData data = !colorData.isEmpty() ? colorData.get(0) : null;
            // No colors gives intensity 0 and color 0.
            int intensity = data != null ? data.getIntensity() : 0;
            int color = data != null ? data.getColor() : 0x00000000;
            blushImages[faceIdx] = images;
            blushIntensities[faceIdx] = intensity;
            blushColors[faceIdx] = color;
            primaryInfo.end();
        }

        public final void uploadBlushImages(Bitmap[] images, int faceIndex) {
            // Extract both alpha masks and let the kernel merge them into one sample-sized mask.
            byte[] leftAlpha = EyeModel.bitmapToBytes(images[0].extractAlpha());
            byte[] rightAlpha = EyeModel.bitmapToBytes(images[1].extractAlpha());
            // The merged buffer holds one byte per sample pixel; the left image's size is given
            // for both masks.
            byte[] merged = new byte[sampleWidth * sampleHeight];
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.updateBlush3DTexture(images[0].getWidth(), images[0].getHeight(),
                        leftAlpha, rightAlpha, merged);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            // Sets up blush images for upcoming applying
            ApplyEffectCtrl.this.liveFilter.setBlushMask(merged, faceIndex);
        }
    }

    /**
     * Classic lipstick: setupFace turns the slot's colors and LipstickParams into profiles, and
     * applyIndices sends them to the engine per face under one lock hold.
     */
    public final class LipStickFeature extends FeatureConfiguration {
        public CLMakeupLiveLipStickFilter.BlendMode blendMode;
        public int lipCount;
        public boolean glossy;
        public final CLMakeupLiveLipStickFilter.LipStickProfile[][] lipProfiles = new CLMakeupLiveLipStickFilter.LipStickProfile[ApplyEffectCtrl.this.count][];
        public final int[] lipIds = new int[ApplyEffectCtrl.this.count];
        public final int[] lipAlphas = new int[ApplyEffectCtrl.this.count];
        public final UIShimmer[] shimmers = new UIShimmer[ApplyEffectCtrl.this.count];

        public LipStickFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, ConfigurationBuilder.getMode(builder),
                    new LipStickConfiguration(ConfigurationBuilder.getMode(builder)), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.LIPSTICK);
        }

        @Override
        public void applyIndices(List<Integer> validIndices, List<Integer> invalidInputIndices) {
            primaryInfo = ApplyEffectCtrl.createProfiler("----- LIP_STICK configure spend time:: ").begin();

            ApplyEffectCtrl.this.engineLock.lock();
            try {
                for (int faceIdx : validIndices) {
                    // In single-face mode every valid face reads slot 0's data.
                    int retryIdx = singleFace ? 0 : faceIdx;
                    secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").begin();

                    ApplyEffectCtrl.this.engine.setClassicLipstick(blendMode,
                            lipIds[retryIdx],
                            lipCount,
                            lipProfiles[retryIdx],
                            glossy,
                            faceIdx,
                            50,
                            shimmers[retryIdx]);
                    secondaryInfo.end();
                }
                // Failed faces get one zeroed default profile.
                CLMakeupLiveLipStickFilter.LipStickProfile[] lipStickProfiles = createDefaultProfiles();
                for (int errorFaceIdx : invalidInputIndices) {
                    secondaryInfo = ApplyEffectCtrl.createProfiler("applyEffect LIPSTICK kernel.SetClassicLipstick time:: ").begin();

                    applyProfile(lipStickProfiles, errorFaceIdx);
                    secondaryInfo.end();
                }
            }
            finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            primaryInfo.end();
        }

        /**
         * Writes the default profile to faces 0, 1 and 2.
         */
        @Override
        public void reset() {
            int resetDefaultFacesIndices[] = {0, 1, 2};
            final CLMakeupLiveLipStickFilter.LipStickProfile[] profiles = createDefaultProfiles();

            ApplyEffectCtrl.this.engineLock.lock();
            try {
                for (int idx : resetDefaultFacesIndices) {
                    applyProfile(profiles, idx);
                }
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int faceIdx) {
            Object payload = builder.getSetting(faceIdx).payload;
            if (!(payload instanceof LipstickParams)) {
                throw new IllegalArgumentException("LipStick's payload is not valid!");
            }
            LipstickParams params = (LipstickParams) payload;
            primaryInfo = ApplyEffectCtrl.createProfiler("----- LIP_STICK prepare spend time:: ").begin();

            String pattern = params.getName();
            List<YMKPrimitiveData.ColorData> colors = builder.getSetting(faceIdx).colors;
            // lipCount and blend mode are shared across faces; the last prepared face sets them.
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
            // Intensity comes from the first color, else from the mode's default.
            lipIds[faceIdx] = !colors.isEmpty() && colors.get(0) != null
                    ? colors.get(0).getIntensity()
                    : (int) LiveSettings.defaultIntensity(mode);
            lipAlphas[faceIdx] = params.getColorId();
            shimmers[faceIdx] = params.getShimmer();
            primaryInfo.end();
        }

        /**
         * One all-zero profile.
         */
        public final CLMakeupLiveLipStickFilter.LipStickProfile[] createDefaultProfiles() {
            return new CLMakeupLiveLipStickFilter.LipStickProfile[]{
                    new CLMakeupLiveLipStickFilter.LipStickProfile(0, 0, 0, 0, 0, 0, 0)
            };
        }

        public final void applyProfile(CLMakeupLiveLipStickFilter.LipStickProfile[] lipStickProfiles, int faceIdx) {
            ApplyEffectCtrl.this.engine.setClassicLipstick(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT, 0, 1,
                    lipStickProfiles, false, faceIdx, 50,
                    YMKPrimitiveData.DEFAULT_SHIMMER);
        }
    }
    /**
     * Leaf feature for Venus eye liner (eye lines).
     */
    public final class EyeLinerFeature extends FeatureConfiguration {
        public final byte[][] models = new byte[ApplyEffectCtrl.this.count][];
        public final int[] colorIds = new int[ApplyEffectCtrl.this.count];
        public final byte[][][] modelPatterns = new byte[ApplyEffectCtrl.this.count][][];
        public final int[] intensities = new int[ApplyEffectCtrl.this.count];
        public final int[] patternCounts = new int[ApplyEffectCtrl.this.count];

        public EyeLinerFeature(ConfigurationBuilder input) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LINES, new BlushApplier(BeautyMode.EYE_LINES), input,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELINER);
        }

        /**
         * Loads the eye model's mask images for the pattern and allocates this face's output
         * buffer; color and intensity come from the first color, or stay 0 without colors.
         */
        @Override
        public void setupFace(ConfigurationBuilder input, int face) {
            primaryInfo = createProfiler("----- EYE_LINES prepare spend time:: ").begin();
            String id = input.getSetting(face).patternId;
            final List<YMKPrimitiveData.ColorData> colorData = input.getSetting(face).colors;

            secondaryInfo = createProfiler("applyEffect EYE_LINES getEyeLinerModel time:: ").begin();
            EyeModel model = new EyeModel(id);
            secondaryInfo.end();

            byte[][] p = model.maskImages;
            ColorData color = colorData.isEmpty() ? null : colorData.get(0);
            int intensity = 0;
            int colorId = 0;
            if (color != null) {
                colorId = colorData.get(0).getColor();
                intensity = colorData.get(0).getIntensity();
            }
            models[face] = new byte[135000];
            modelPatterns[face] = p;
            intensities[face] = intensity;
            patternCounts[face] = p.length;
            colorIds[face] = colorId;

            primaryInfo.end();
        }

        /**
         * The first list holds valid faces, the second failed ones; failed faces get the shared
         * zero buffer and color 0. The filter is called twice, with true and then false.
         */
        @Override
        public void applyIndices(List<Integer> leftIdx, List<Integer> rightIdx) {
            primaryInfo = createProfiler("----- EYE_LINES configure spend time:: ").begin();
            secondaryInfo = createProfiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(true) time:: ").begin();
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(true, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(true, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(true, ApplyEffectCtrl.this.buffers.byteBuffer, 0, i);
                }
            }
            secondaryInfo.end();
            secondaryInfo = createProfiler("applyEffect EYE_LINES makeupLiveFilter.SetEyelinerModelIntermediateAndColor(false) time:: ").begin();
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(false, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(false, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelinerModelIntermediateAndColor(false, ApplyEffectCtrl.this.buffers.byteBuffer, 0, i);
                }
            }
            secondaryInfo.end();
            primaryInfo.end();
        }

        /**
         * Preprocesses the mask images into this face's buffer under engineLock; 450 and 300 are
         * passed as fixed arguments.
         */
        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler("----- EYE_LINES preprocess spend time:: ").begin();
            ApplyEffectCtrl.this.owner.release();
            secondaryInfo = createProfiler("applyEffect EYE_LINES kernel.PreprocessEyelinerModel time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.preprocessEyelinerModel(models[face], modelPatterns[face], intensities[face],
                        patternCounts[face], 450, 300);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            secondaryInfo.end();
            primaryInfo.end();
        }

        /**
         * Drops the mask images after preprocessing.
         */
        @Override
        public void endFace(int face) throws Exception {
            modelPatterns[face] = null;
        }
    }
    /**
     * Leaf feature for Venus eye lashes.
     */
    public final class EyeLashesFeature extends FeatureConfiguration {
        public final byte[][] models = new byte[ApplyEffectCtrl.this.count][];
        public final int[] colorIds = new int[ApplyEffectCtrl.this.count];
        public final byte[][][] modelPatterns = new byte[ApplyEffectCtrl.this.count][][];
        public final int[] intensities = new int[ApplyEffectCtrl.this.count];
        public final int[] patternCounts = new int[ApplyEffectCtrl.this.count];

        public EyeLashesFeature(ConfigurationBuilder input) {
            super(ApplyEffectCtrl.this, BeautyMode.EYE_LASHES, new BlushApplier(BeautyMode.EYE_LASHES), input,
                    CLMakeupLiveFilter.MakeupLiveFeatures.EYELASH);
        }

        /**
         * Same preparation as the eye liner, for the lash pattern: mask images, a fresh output
         * buffer, and color and intensity from the first color.
         */
        @Override
        public void setupFace(ConfigurationBuilder data, int face) {
            primaryInfo = createProfiler("----- EYE_LASHES prepare spend time:: ").begin();
            String id = data.getSetting(face).patternId;
            final List<YMKPrimitiveData.ColorData> colorData = data.getSetting(face).colors;

            secondaryInfo = createProfiler("applyEffect EYE_LASHES getEyelashesModel time:: ").begin();
            EyeModel model = new EyeModel(id);
            secondaryInfo.end();

            byte[][] p = model.maskImages;
            ColorData color = colorData.isEmpty() ? null : colorData.get(0);
            int intensity = 0;
            int colorId = 0;
            if (color != null) {
                colorId = colorData.get(0).getColor();
                intensity = colorData.get(0).getIntensity();
            }
            models[face] = new byte[135000];
            modelPatterns[face] = p;
            intensities[face] = intensity;
            patternCounts[face] = p.length;
            colorIds[face] = colorId;

            primaryInfo.end();
        }

        /**
         * Valid faces come in the first list, failed ones in the second and get the shared zero
         * buffer; the filter is called with true and then false.
         */
        @Override
        public void applyIndices(List<Integer> leftIdx, List<Integer> rightIdx) {
            primaryInfo = createProfiler("----- EYE_LASHES configure spend time:: ").begin();
            secondaryInfo = createProfiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(true) time:: ").begin();
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(true, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(true, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(true, ApplyEffectCtrl.this.buffers.byteBuffer, 0, i);
                }
            }
            secondaryInfo.end();
            secondaryInfo = createProfiler("applyEffect EYE_LASHES makeupLiveFilter.SetEyelashModelIntermediateAndColor(false) time:: ").begin();
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(false, models[0], colorIds[0], -1);
            } else {
                for (int i: leftIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(false, models[i], colorIds[i], i);
                }
                for (int i: rightIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyelashModelIntermediateAndColor(false, ApplyEffectCtrl.this.buffers.byteBuffer, 0, i);
                }
            }
            secondaryInfo.end();
            primaryInfo.end();
        }

        /**
         * Preprocesses the lash mask images into this face's buffer under engineLock.
         */
        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler("----- EYE_LASHES preprocess spend time:: ").begin();
            ApplyEffectCtrl.this.owner.release();
            secondaryInfo = createProfiler("applyEffect EYE_LASHES kernel.PreprocessEyelashModel time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.preprocessEyelashModel(models[face], modelPatterns[face], intensities[face],
                        patternCounts[face], 450, 300);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            secondaryInfo.end();
            primaryInfo.end();
        }

        /**
         * Drops the mask images after preprocessing.
         */
        @Override
        public void endFace(int face) throws Exception {
            modelPatterns[face] = null;
        }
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

            this.leftBuffers = new int[ApplyEffectCtrl.this.count][];
            this.leftBufferA = new byte[ApplyEffectCtrl.this.count][];
            this.leftBufferB = new byte[ApplyEffectCtrl.this.count][];
            this.rightBuffers = new int[ApplyEffectCtrl.this.count][];
            this.rightBufferA = new byte[ApplyEffectCtrl.this.count][];
            this.rightBufferB = new byte[ApplyEffectCtrl.this.count][];

            leftMaskSets = new byte[ApplyEffectCtrl.this.count][][];
            leftChannelB = new int[ApplyEffectCtrl.this.count][];
            leftChannelG = new int[ApplyEffectCtrl.this.count][];
            leftPatternCounts = new int[ApplyEffectCtrl.this.count];
            leftChannelL = new int[ApplyEffectCtrl.this.count][];
            rightMaskSets = new byte[ApplyEffectCtrl.this.count][][];
            rightChannelB = new int[ApplyEffectCtrl.this.count][];
            rightChannelG = new int[ApplyEffectCtrl.this.count][];
            rightPatternCounts = new int[ApplyEffectCtrl.this.count];
            rightChannelL = new int[ApplyEffectCtrl.this.count][];

            // Width is half the shorter camera side, height two thirds of that. Example: 1920x1080
            // gives 540x360 and bufferSize 540*360 + 270*180 = 243000; without a camera size,
            // 640x426 and 340800.
            PfCamera.CameraSize size = ApplyEffectCtrl.this.owner.getCamera();
            int w = 1280;
            if (size != null) {
                w = Math.min(size.getHeight(), size.getWidth());
            }
            this.width = w / 2;
            this.height = width * 2 / 3;
            // Total size of the two-level pyramid (full and half resolution).
            int bufferSize = 0;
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
            primaryInfo = createProfiler("----- EYE_SHADOW prepare spend time:: ").begin();
            // The payload must be ItemSettings; the cast fails otherwise.
            ItemSettings settings = (ItemSettings) input.getSetting(face).payload;
            final List<ColorData> userColors = input.getSetting(face).colors;
            final int colorCount = userColors.size();
            TemplateConsts.PrimitiveDefaults.fillUnsetValues(userColors, 0);

            secondaryInfo = createProfiler("applyEffect EYE_SHADOW getEyeShadowModel time:: ").begin();
            EyeShadowMasks masks = createEyeShadowMasks(settings);
            secondaryInfo.end();

            // left holds each layer's color and right its intensity, both sized to the left mask
            // count. Example: 3 masks and 2 colors give colors [c0, c1, 0].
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

            // Shared across faces; the last prepared face decides whether right eye buffers are
            // used.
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
                rightBufferA[face] = new byte[bufferSize];
                rightBufferB[face] = new byte[bufferSize];
                rightBuffers[face] = new int[135000];
                rightMaskSets[face] = masks.rightMasks;
                // The right eye reuses the same color, intensity and shimmer arrays.
                rightChannelB[face] = left;
                rightChannelG[face] = right;
                rightPatternCounts[face] = masks.rightMasks.length;
                rightChannelL[face] = colorL;
            }
            primaryInfo.end();
        }

        @Override
        public void beginFace(int face) throws Exception {
            primaryInfo = createProfiler("----- EYE_SHADOW preprocess spend time:: ").begin();
            ApplyEffectCtrl.this.owner.release();
            secondaryInfo = createProfiler("applyEffect EYE_SHADOW kernel.PreprocessEyeshadowModel time:: ").begin();
            ApplyEffectCtrl.this.engineLock.lock();
            try {
                ApplyEffectCtrl.this.engine.preprocessEyeshadowModel(
                        leftBuffers[face], leftMaskSets[face], leftChannelB[face], leftChannelG[face],
                        leftPatternCounts[face], 450, 300,
                        width, height, leftChannelL[face], 2, leftBufferA[face], leftBufferB[face]);
            } finally {
                ApplyEffectCtrl.this.engineLock.unlock();
            }
            secondaryInfo.end();

            // The right eye is preprocessed only when masks are sided.
            if (hasRightEye) {
                ApplyEffectCtrl.this.engineLock.lock();
                try {
                    ApplyEffectCtrl.this.engine.preprocessEyeshadowModel(
                            rightBuffers[face], rightMaskSets[face], rightChannelB[face], rightChannelG[face], rightPatternCounts[face],
                            450, 300, width, height, rightChannelL[face], 2, rightBufferA[face],
                            rightBufferB[face]);
                } finally {
                    ApplyEffectCtrl.this.engineLock.unlock();
                }
            }
            primaryInfo.end();
        }

        @Override
        public void endFace(int face) throws Exception {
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
            primaryInfo = createProfiler("----- EYE_SHADOW configure spend time:: ").begin();
            secondaryInfo = createProfiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(true) time:: ").begin();
            if (singleFace) {
                ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(true, leftBuffers[0], leftBufferA[0], leftBufferB[0], width, height, 2, -1);
            } else {
                for (int i: leftIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(true, leftBuffers[i], leftBufferA[i], leftBufferB[i], width, height, 2, i);
                }
            }
            secondaryInfo.end();
            secondaryInfo = createProfiler("applyEffect EYE_SHADOW makeupLiveFilter.SetEyeshadowIntermediate(false) time:: ").begin();
            // Without sided masks the left buffers also serve the second call.
            if (hasRightEye) {
                if (singleFace) {
                    ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(false, rightBuffers[0], rightBufferA[0], rightBufferB[0], width, height, 2, -1);
                } else {
                    for (int i: leftIdx) {
                        ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(false, rightBuffers[i], rightBufferA[i], rightBufferB[i], width, height, 2, i);
                    }
                }
            } else {
                if (singleFace) {
                    ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(false, leftBuffers[0], leftBufferA[0], leftBufferB[0], width, height, 2, -1);
                } else {
                    for (int i: leftIdx) {
                        ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(false, leftBuffers[i], leftBufferA[i], leftBufferB[i], width, height, 2, i);
                    }
                }
            }
            secondaryInfo.end();

            // Failed faces get the shared zero color buffer and new zeroed area buffers sized like
            // the first valid face's. apply2 only gets here when the feature is valid, so in
            // multi-face mode at least one valid face exists.
            if (!singleFace && !rightIdx.isEmpty()) {
                byte[] areaAbuffer = new byte[leftBufferA[leftIdx.get(0)].length];
                byte[] areaBbuffer = new byte[leftBufferB[leftIdx.get(0)].length];
                for (int i: rightIdx) {
                    ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(true, ApplyEffectCtrl.this.buffers.colorBuffer, areaAbuffer, areaBbuffer, width, height, 2, i);
                    ApplyEffectCtrl.this.liveFilter.setEyeshadowIntermediate(false, ApplyEffectCtrl.this.buffers.colorBuffer, areaAbuffer, areaBbuffer, width, height, 2, i);
                }
            }
            primaryInfo.end();
        }
    }

    /**
     * Copies the hair dye salon mode from one color list onto another.
     */
    public static class PeltaRelUtil {
        // Carries the hair dye mode of the applied colors over when both lists hold the same colors.
        public static List<YMKPrimitiveData.ColorData> mergePeltaRelItems(List<YMKPrimitiveData.ColorData> applyItems, List<YMKPrimitiveData.ColorData> baseItems) {
            // Empty lists, or lists of different sizes, return baseItems unchanged.
            if (CollectionUtils.isEmpty(applyItems) || CollectionUtils.isEmpty(baseItems)) {
                return baseItems;
            }

            if (applyItems.size() != baseItems.size()) {
                return baseItems;
            }

            Function<YMKPrimitiveData.ColorData, String> nameFunction = input -> input != null ? input.getGuid() : "";
            List<String> applyCosmeticNames = Lists.transform(applyItems, nameFunction);
            List<String> baseCosmeticNames = Lists.transform(baseItems, nameFunction);

            // Same means every base guid is in the apply list, matched exactly, and the first
            // guids match ignoring case. Example: apply [A salon, B] with base [A, B] gives [A
            // with subtype salon, B with empty subtype].
            boolean isSame = applyCosmeticNames.containsAll(baseCosmeticNames) && applyCosmeticNames.get(0).equalsIgnoreCase(baseCosmeticNames.get(0));

            List<YMKPrimitiveData.ColorData> result = new ArrayList<>();
            if (isSame) {
                for (int i = 0; i < baseItems.size(); i++) {
                    result.add(withSalonMode(baseItems.get(i), applyItems.get(i).getPeltaRelMode()));
                }
            } else {
                result.addAll(baseItems);
            }

            return result;
        }

        /**
         * Subtype is salon only for HAIR_DYE_SALON_MODE, empty otherwise.
         */
        public static YMKPrimitiveData.ColorData withSalonMode(YMKPrimitiveData.ColorData colorData, UIPeltaRelMode mode) {
            String subtype = (UIPeltaRelMode.HAIR_DYE_SALON_MODE == mode) ? "salon" : "";
            return new YMKPrimitiveData.ColorData(colorData, subtype);
        }
    }

    /**
     * Look-level feature: its constructor builds every mode feature through
     * generateConfigurations, and applying it updates the look bookkeeping in LiveSettings around
     * applying the children.
     */
    public final class SingleEffectItem extends CompositeEffectItem {
        public final YMKPrimitiveData.LookData effect;
        public final int intensity;
        public final int order;

        public SingleEffectItem(ConfigurationBuilder k) {
            super(generateConfigurations(k));
            effect = Preconditions2.checkNotNull(ConfigurationBuilder.getLooks(k)).get(0);
            intensity = ConfigurationBuilder.getFirstIndex(k);
            order = ConfigurationBuilder.getSecondIndex(k);
        }

        @Override
        public void apply2() {
            // On a new look id the source type, name and intensity are updated, and the lip art
            // and face art modes are removed, so a combined art mode of the old look does not stay
            // active.
            if (!TextUtils.equals(LiveSettings.getInstance().getLookName(), effect.getLookId())) {
                LiveSettings.getInstance().setSourceType(effect.getSourceType());
                LiveSettings.getInstance().setLookName(effect.getLookId());
                LiveSettings.getInstance().setIntensity(effect.getIntensity());

                LiveSettings.getInstance().removeMode(BeautyMode.LIP_ART);
                LiveSettings.getInstance().removeMode(BeautyMode.FACE_ART);
            }

            super.apply2();
            LiveSettings.getInstance().setLookType(effect);
            LiveSettings.getInstance().setIntensityA(intensity);
            LiveSettings.getInstance().setIntensityB(order);

            // Ends with the enabled flag false, even where a child's enable set it to true.
            LiveSettings.getInstance().setEnabled(false);
        }

        /**
         * Valid only when there is at least one child and every child is valid.
         */
        @Override
        public boolean isValid() {
            for (EffectFeature next : items) {
                if (!next.isValid()) {
                    return false;
                }
            }
            return !items.isEmpty();
        }

        @Nullable
        @Override
        public YMKPrimitiveData.LookData getEffect() {
            return effect;
        }
    }

    /**
     * Immutable snapshot of one mode's effect values, passed to BuilderFactory. Lists are kept as
     * given. The list getters wrap them in unmodifiable views and throw NullPointerException for a
     * list that was never set; only the hair dye path sets tags, colorIds and indices.
     */
    public static class EffectConfig {
        public final BeautyMode mode;
        public final int weight;
        public final String id, name, category, tag;
        public final List<String> tags;
        public final boolean flagA, flagB;
        public final int colorId, texture, strength, level, shade, opacity, hueIndex, priority;
        public final boolean enabled, visible;
        public final YMKPrimitiveData.PeltaRelPatternType patternType;
        public final List<Integer> colorIds;
        public final List<Integer> indices;
        public final String sourceId;
        public final HighlightContour.ItemConfig primaryMask, secondaryMask;
        public final List<ItemSettings.ItemSetting> layers;
        public final String extra, altExtra;
        public final int order, styleId;
        public final float alpha, beta;

        public List<Integer> getIndices() {
            return Collections.unmodifiableList(indices);
        }

        public boolean isFlagA() {
            return flagA;
        }

        public boolean isFlagB() {
            return flagB;
        }

        public String getTag() {
            return tag;
        }

        public BeautyMode getMode() {
            return mode;
        }

        public int getWeight() {
            return weight;
        }

        public int getColorId() {
            return colorId;
        }

        public int getTexture() {
            return texture;
        }

        public int getStrength() {
            return strength;
        }

        public int getLevel() {
            return level;
        }

        public int getShade() {
            return shade;
        }

        public int getOpacity() {
            return opacity;
        }

        public int getHueIndex() {
            return hueIndex;
        }

        public List<Integer> getColorIds() {
            return Collections.unmodifiableList(colorIds);
        }

        public String getSourceId() {
            return sourceId;
        }

        public HighlightContour.ItemConfig getSecondaryMask() {
            return secondaryMask;
        }

        public List<ItemSettings.ItemSetting> getLayers() {
            return layers;
        }

        public String getExtra() {
            return extra;
        }

        public String getAltExtra() {
            return altExtra;
        }

        public int getOrder() {
            return order;
        }

        public YMKPrimitiveData.PeltaRelPatternType getPatternType() {
            return patternType;
        }

        public HighlightContour.ItemConfig getPrimaryMask() {
            return primaryMask;
        }

        public String getId() {
            return id;
        }

        public float getAlpha() {
            return alpha;
        }

        public float getBeta() {
            return beta;
        }

        public String getName() {
            return name;
        }

        public List<String> getTags() {
            return Collections.unmodifiableList(tags);
        }

        public String getCategory() {
            return category;
        }

        public int getPriority() {
            return priority;
        }

        public static class EffectConfigBuilder {
            public BeautyMode mode;
            public int weight;
            public String id, name, category, tag;
            public List<String> tags;
            public boolean flagA, flagB;
            public int colorId, texture, strength, level, shade, opacity, hueIndex, priority;
            public boolean enabled, visible;
            public YMKPrimitiveData.PeltaRelPatternType patternType;
            public List<Integer> colorIds;
            public List<Integer> indices;
            public String sourceId;
            public HighlightContour.ItemConfig primaryMask, secondaryMask;
            public int order, styleId;
            public List<ItemSettings.ItemSetting> layers;
            public String extra, altExtra;
            public float alpha, beta;

            /**
             * Defaults: pattern type NONE and priority -1000; every other field keeps the Java
             * default until set.
             */
            public EffectConfigBuilder() {
                patternType = YMKPrimitiveData.PeltaRelPatternType.NONE;
                priority = -1000;
            }

            public EffectConfigBuilder setAlpha(float _alpha) {
                this.alpha = _alpha;
                return this;
            }

            public EffectConfigBuilder setBeta(float beta) {
                this.beta = beta;
                return this;
            }

            public EffectConfigBuilder setName(String _name) {
                this.name = _name;
                return this;
            }

            public EffectConfigBuilder setTags(List<String> _tags) {
                this.tags = _tags;
                return this;
            }

            public EffectConfigBuilder setCategory(String _category) {
                this.category = _category;
                return this;
            }

            public EffectConfigBuilder setPriority(int _priority) {
                this.priority = _priority;
                return this;
            }

            public EffectConfigBuilder setIndices(List<Integer> _indices) {
                this.indices = _indices;
                return this;
            }

            /**
             * Each build copies the current fields, so a builder reused for several effects yields
             * a config holding its latest values.
             */
            public EffectConfig build() {
                return new EffectConfig(this);
            }

            public EffectConfigBuilder setFlagA(boolean flag) {
                this.flagA = flag;
                return this;
            }

            public EffectConfigBuilder setFlagB(boolean flag) {
                flagB = flag;
                return this;
            }

            public EffectConfigBuilder setTag(String _tag) {
                tag = _tag;
                return this;
            }

            public EffectConfigBuilder setMode(BeautyMode _mode) {
                this.mode = _mode;
                return this;
            }

            public EffectConfigBuilder setWeight(int weight) {
                this.weight = weight;
                return this;
            }

            public EffectConfigBuilder setColorId(int colorId) {
                this.colorId = colorId;
                return this;
            }

            public EffectConfigBuilder setTexture(int texture) {
                this.texture = texture;
                return this;
            }

            public EffectConfigBuilder setEnabled(boolean flag) {
                enabled = flag;
                return this;
            }

            public EffectConfigBuilder setStrength(int strength) {
                this.strength = strength;
                return this;
            }

            public EffectConfigBuilder setVisible(boolean flag) {
                this.visible = flag;
                return this;
            }

            public EffectConfigBuilder setStyleId(int styleId) {
                this.styleId = styleId;
                return this;
            }

            public EffectConfigBuilder setLevel(int level) {
                this.level = level;
                return this;
            }

            public EffectConfigBuilder setShade(int shade) {
                this.shade = shade;
                return this;
            }

            public EffectConfigBuilder setOpacity(int opacity) {
                this.opacity = opacity;
                return this;
            }

            public EffectConfigBuilder setHueIndex(int hueIndex) {
                this.hueIndex = hueIndex;
                return this;
            }

            public EffectConfigBuilder setColorIds(List<Integer> colorIds) {
                this.colorIds = colorIds;
                return this;
            }

            public EffectConfigBuilder setSourceId(String sourceId) {
                this.sourceId = sourceId;
                return this;
            }

            public EffectConfigBuilder setSecondaryMask(HighlightContour.ItemConfig secondaryMask) {
                this.secondaryMask = secondaryMask;
                return this;
            }

            public EffectConfigBuilder setLayers(List<ItemSettings.ItemSetting> layers) {
                this.layers = layers;
                return this;
            }

            public EffectConfigBuilder setExtra(String extra) {
                this.extra = extra;
                return this;
            }

            public EffectConfigBuilder setAltExtra(String altExtra) {
                this.altExtra = altExtra;
                return this;
            }

            public EffectConfigBuilder setOrder(int order) {
                this.order = order;
                return this;
            }

            public EffectConfigBuilder setPatternType(YMKPrimitiveData.PeltaRelPatternType patternType) {
                this.patternType = patternType;
                return this;
            }

            public EffectConfigBuilder setPrimaryMask(HighlightContour.ItemConfig primaryMask) {
                this.primaryMask = primaryMask;
                return this;
            }

            public EffectConfigBuilder setId(String id) {
                this.id = id;
                return this;
            }
        }

        public EffectConfig(EffectConfigBuilder builder) {
            this.mode = builder.mode;
            this.name = builder.name;
            this.id = builder.id;
            this.category = builder.category;
            this.colorId = builder.colorId;
            this.hueIndex = builder.hueIndex;
            this.level = builder.level;
            this.shade = builder.shade;
            this.texture = builder.texture;
            this.styleId = builder.styleId;
            this.strength = builder.strength;
            this.opacity = builder.opacity;
            this.enabled = builder.enabled;
            this.visible = builder.visible;
            this.primaryMask = builder.primaryMask;
            this.secondaryMask = builder.secondaryMask;
            this.order = builder.order;
            this.layers = builder.layers;
            this.tags = builder.tags;
            this.colorIds = builder.colorIds;
            this.indices = builder.indices;
            this.alpha = builder.alpha;
            this.beta = builder.beta;
            this.patternType = builder.patternType;
            this.extra = builder.extra;
            this.altExtra = builder.altExtra;
            this.weight = builder.weight;
            this.sourceId = builder.sourceId;
            this.tag = builder.tag;
            this.flagA = builder.flagA;
            this.flagB = builder.flagB;
            this.priority = builder.priority;
        }
    }}
