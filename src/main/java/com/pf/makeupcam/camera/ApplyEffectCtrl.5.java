package com.pf.makeupcam.camera;

import android.graphics.PointF;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import checks.Preconditions2;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import payloads.IntensityPayload;
import app.makeup.background.Validatable;
import scheduling.TaskScheduler;

public final class ApplyEffectCtrl {
    public static final Set<BeautyMode> trackedModes;
    public static final Set<BeautyMode> extraModes;
    public static final Set<BeautyMode> supportedModes;
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final List<BeautyMode> orderedModes;
    public static final Object staticLock;
    public static final TimeUnit timeUnit;
    public static final Range<Float> intensityRange;
    public static final Range<Float> intensityRange2;
    public String eyebrowId;
    public VN_EyebrowMode eyebrowMode;
    public PointF[] eyebrowPoints;
    /**
     * The engine lock is taken from the engine instance when the controller is constructed, so it
     * is shared with whatever else uses that instance.
     */
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    public final ReentrantLock engineLock = engine.getLock();
    public final Buffers buffers = new Buffers();
    public final Object lock = new Object();
    public final com.pf.makeupcam.camera.LiveLookRenderer owner;
    public final int threadCount;
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final TaskScheduler scheduler;

    public interface EffectFeature {
        @Nullable
        YMKPrimitiveData.LookData getEffect();

        void apply2();

        boolean isValid();
    }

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

    public final class FaceArtLayer2Effect extends FaceArtBase {
        public FaceArtLayer2Effect(ConfigurationBuilder builder) {
            super(builder, BeautyMode.FACE_ART_LAYER_2, CLMakeupLiveFilter.MakeupLiveFeatures.FACEART_LAYER2);
        }

        @Override
        public void applyIndices(List<Integer> indices, List<Integer> slots) {
            // Only the filter call is timed. The profiler is started just before it and ended
            // right after it.
            profiler = ApplyEffectCtrl.createProfiler2("----- FACE_ART_LAYER_2 configure spend time:: ").start();
            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).t1(template);
            profiler.end();
        }
    }

    public final class FaceArtEffect extends FaceArtBase {
        public FaceArtEffect(ConfigurationBuilder builder) {
            // The mode comes from the builder and is not fixed to FACE_ART, unlike the layer 2
            // effect, which always uses FACE_ART_LAYER_2.
            super(builder, ConfigurationBuilder.getMode(builder), CLMakeupLiveFilter.MakeupLiveFeatures.FACEART);
        }

        @Override
        public void applyIndices(List<Integer> indices, List<Integer> slots) {
            profiler = ApplyEffectCtrl.createProfiler2("----- FACE_ART configure spend time:: ").start();
            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).u1(template);
            profiler.end();
        }
    }

    public final class ModeEffectLoader extends EmptyFeature {
        public ModeEffectLoader(BeautyMode mode, ConfigurationBuilder builder) {
            // Each mode gets its own ModeEffectTask built from the same mode that is passed to the
            // parent.
            super(mode, builder, new ModeEffectTask(mode));
        }
    }

    public final class TeethWhitenerFeature extends FeatureConfiguration {
        /**
         * The value -1 marks that no intensity has been received yet. The field is volatile
         * because setupFace writes it and applyIndices reads it, possibly on different threads.
         */
        public volatile int intensity = -1;

        public TeethWhitenerFeature(ConfigurationBuilder builder) {
            super(ApplyEffectCtrl.this, BeautyMode.TEETH_WHITENER, new TeethWhitenerConfig(), builder,
                    CLMakeupLiveFilter.MakeupLiveFeatures.TEETH_WHITEN);
        }

        @Override
        public void setupFace(ConfigurationBuilder builder, int slot) {
            Object payload = builder.getSetting(slot).payload;
            // Any other payload type leaves the last intensity unchanged, so a slot without an
            // IntensityPayload does not reset it.
            if (payload instanceof IntensityPayload) {
                intensity = ((IntensityPayload) payload).getIntensity();
            }
        }

        /**
         * The indices and slots are ignored, and one intensity is applied to the filter.
         */
        @Override
        public void applyIndices(List<Integer> indices, List<Integer> slots) {
            // A negative intensity means none was set, so whitening is turned off
            ApplyEffectCtrl.getMakeupFilter(ApplyEffectCtrl.this).L1(intensity > -1 ? intensity : 0.0F, -1);
        }
    }

    @FunctionalInterface
    public interface EffectValidator {
        Result validate(ValidationRequest request);

        /**
         * The fields are copied from the builder when build is called, so changing the builder
         * afterwards does not affect a Result already built.
         */
        final class Result {
            public final boolean success;
            public final String message;

            public Result(Builder builder) {
                success = Builder.isSuccess(builder);
                message = Builder.getMessage(builder);
            }

            /**
             * A builder that is never set produces a failed result with a null message.
             */
            public static final class Builder {
                public boolean success;
                public String message;

                public static boolean isSuccess(Builder builder) {
                    return builder.success;
                }

                public static String getMessage(Builder builder) {
                    return builder.message;
                }

                public Result build() {
                    return new Result(this);
                }

                public Builder setMessage(String message) {
                    this.message = message;
                    return this;
                }

                public Builder setSuccess(boolean success) {
                    this.success = success;
                    return this;
                }
            }
        }
    }

    public final class ConfigurationBuilder {
        /**
         * These flags and indices apply to the whole builder, while everything set through a slot
         * goes into the per-slot LookSetting.
         */
        public boolean reversed;
        public boolean forced;
        public int firstIndex;
        public int secondIndex;
        // Per-slot settings, created on first access
        public final LoadingCache<Integer, LookSetting> settings = CacheBuilder.newBuilder().build(new CacheLoader<Integer, LookSetting>() {
            @Override
            public LookSetting load(@NonNull Integer integer) throws Exception {
                // A slot outside the range that checkPositionIndex accepts for the thread count
                // throws here, and the exception reaches callers of getSetting through
                // getUnchecked rather than directly.
                Preconditions.checkPositionIndex(integer.intValue(), ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this));
                return new LookSetting();
            }
        });
        @Nullable
        public final List<YMKPrimitiveData.LookData> looks;
        @Nullable
        public final BeautyMode mode;
        public final boolean allSameKey;
        public final int id;
        public final ApplyCallback listener;
        public final EffectValidator validator;

        // Builds a whole look made of several effects rather than a single mode
        public ConfigurationBuilder(List<YMKPrimitiveData.LookData> list, int id, ApplyCallback listener, EffectValidator validator) {
            looks = Preconditions2.requireNonNull(list);
            mode = null;
            allSameKey = ApplyEffectCtrl.allSameKey2(list);
            this.listener = listener;
            this.validator = validator;
            this.id = id;
        }

        public ConfigurationBuilder setPatternIdForAll(String patternId) {
            // The ForAll setters cover slots 0 through threadCount minus 1, and each slot's
            // setting is created as a side effect.
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setPatternId(slot, patternId);
            }
            return this;
        }

        public ConfigurationBuilder setItemIdsForAll(List<String> list) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setItemIds(slot, list);
            }
            return this;
        }

        public ConfigurationBuilder setPayloadForAll(Object payload) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setPayload(slot, payload);
            }
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setSizeIntensityForAll(int sizeIntensity) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setSizeIntensity(slot, sizeIntensity);
            }
            return this;
        }

        public ConfigurationBuilder setLabelForAll(String label) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setLabel(slot, label);
            }
            return this;
        }

        /**
         * This requires a mode, so it throws for builders made from a look list. Reading a slot
         * creates it if absent, so a slot that was never set fails the null checks instead of
         * being skipped.
         */
        public void checkSetting(int slot) {
            Preconditions2.checkNotNull(mode, "beautyMode == null");
            switch (mode) {
                case FACE_CONTOUR:
                // For these modes only a Validatable payload is checked, and a missing payload
                // passes.
                case HAIR_DYE:
                    {
                        Object payload = getSetting(slot).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
                        break;
                    }
                // Eye shadow checks its payload the same way and also requires colors.
                case EYE_SHADOW:
                    {
                        Object payload = getSetting(slot).payload;
                        if (payload instanceof Validatable) {
                            ((Validatable) payload).validate();
                        }
                        Preconditions2.checkNotNull(getSetting(slot).colors, "colors == null");
                        break;
                    }
                // Every other mode needs a pattern id, a palette id and colors all set on the
                // slot.
                default:
                    {
                        Preconditions2.checkNotNull(getSetting(slot).patternId, "patternId == null");
                        Preconditions2.checkNotNull(getSetting(slot).paletteId, "paletteId == null");
                        Preconditions2.checkNotNull(getSetting(slot).colors, "colors == null");
                        break;
                    }
            }
        }

        public ConfigurationBuilder setColorsForAll(Collection<YMKPrimitiveData.Color> collection) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setColors(slot, collection);
            }
            return this;
        }

        public final EffectFeature createModeFeature() {
            // This check can reject a mode even when createFeature has a case for it, so a new
            // mode must be added to supportedModes as well as to the switch.
            if (!ApplyEffectCtrl.supportedModes.contains(mode)) {
                throw new IllegalArgumentException("UnsupportedEffect=" + mode);
            }
            EffectFeature feature = createFeatureForCurrentMode();
            // Only FeatureConfiguration and LipArtConfiguration get a prepare call. Any other
            // feature is returned as it was constructed.
            if (feature instanceof FeatureConfiguration) {
                ((FeatureConfiguration) feature).prepare(this);
            } else if (feature instanceof LipArtConfiguration) {
                ((LipArtConfiguration) feature).prepare();
            }
            return feature;
        }

        public final EffectFeature createFeature(BeautyMode mode) {
            // A null mode is mapped to UNDEFINED because a switch on a null enum throws
            // NullPointerException. UNDEFINED then falls through to the default case and throws
            // IllegalArgumentException.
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
                    return new TeethWhitenerFeature(this);
                case SKIN_TONER:
                    return new SkinTonerFeature(this);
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
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setHiddenIntensity(slot, hiddenIntensity);
            }
            return this;
        }

        /**
         * Neither index is range-checked when it is set.
         */
        public ConfigurationBuilder setIndices(int first, int second) {
            firstIndex = first;
            this.secondIndex = second;
            return this;
        }

        @Deprecated
        public ConfigurationBuilder setLookVersionForAll(float lookVersion) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setLookVersion(slot, lookVersion);
            }
            return this;
        }

        public ConfigurationBuilder setPaletteIdForAll(String paletteId) {
            for (int slot = 0; slot < ApplyEffectCtrl.getThreadCount(ApplyEffectCtrl.this); slot++) {
                setPaletteId(slot, paletteId);
            }
            return this;
        }

        /**
         * Defaults allSameKey to true.
         */
        public ConfigurationBuilder(BeautyMode mode) {
            this(mode, true);
        }

        /**
         * A mode builder has no look list, no listener and no validator, and its id is always 0.
         */
        public ConfigurationBuilder(BeautyMode mode, boolean allSameKey) {
            looks = null;
            this.mode = Preconditions2.requireNonNull(mode);
            this.allSameKey = allSameKey;
            id = 0;
            listener = null;
            validator = null;
        }

        public static List getLooks(ConfigurationBuilder builder) {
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

        public static boolean isAllSameKey(ConfigurationBuilder builder) {
            return builder.allSameKey;
        }

        public static boolean isReversed(ConfigurationBuilder builder) {
            return builder.reversed;
        }

        public static boolean isForced(ConfigurationBuilder builder) {
            return builder.forced;
        }

        public static ApplyCallback getListener(ConfigurationBuilder builder) {
            return builder.listener;
        }

        public static EffectValidator getValidator(ConfigurationBuilder builder) {
            return builder.validator;
        }

        public ConfigurationBuilder setItemIds(int slot, List<String> itemIds) {
            getSetting(slot).itemIds = itemIds;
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
            getSetting(slot).label = label;
            return this;
        }

        public EffectFeature build() {
            // Each constructor sets exactly one of looks and mode. A builder made with a list
            // always builds a SingleEffectItem, and one made with a mode goes through the mode
            // checks.
            return looks != null ? new SingleEffectItem(this) : createModeFeature();
        }

        public EffectFeature createFeatureForCurrentMode() {
            BeautyMode current = mode;
            return createFeature(current == null ? BeautyMode.UNDEFINED : current);
        }

        public ConfigurationBuilder setColors(int slot, Collection<YMKPrimitiveData.Color> collection) {
            // The colors are copied into an ImmutableList, so later changes to the caller's
            // collection are not seen. Passing null clears the colors, but a null element inside
            // the collection makes copyOf throw.
            getSetting(slot).colors = collection == null ? null : ImmutableList.copyOf(collection);
            return this;
        }

        /**
         * There is no way to clear this flag once it has been set on a builder.
         */
        public ConfigurationBuilder force() {
            forced = true;
            return this;
        }

        /**
         * The first call for a slot creates its LookSetting, and later calls return that same
         * instance, so every setter changes the cached object in place. Because of this, reading a
         * slot never returns null.
         */
        public LookSetting getSetting(int slot) {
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

        /**
         * Unlike force, this setter can turn the flag both on and off.
         */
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

    public static final class LookSetting {
        public String patternId;
        public String paletteId;
        public String label;
        public List<YMKPrimitiveData.Color> colors;
        public Object payload;
        public List<String> itemIds;
        /**
         * Defaults: lookVersion and hiddenIntensity start at -1 and sizeIntensity at 0. A setting
         * created only by reading it keeps these values.
         */
        public float lookVersion = -1.0F;
        public int hiddenIntensity = -1;
        public int sizeIntensity = 0;

        /**
         * The label, payload and itemIds are left out of this text.
         */
        @Override
        public String toString() {
            return "Setting [patternId='" + patternId + "', paletteId='" + paletteId + "', colors=" + colors + ", lookVersion=" + lookVersion
                    + ", hiddenIntensity=" + hiddenIntensity + ", sizeIntensity=" + sizeIntensity + "]";
        }
    }
}
