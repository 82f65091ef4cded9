package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.MakeupEngine;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.MakeupEngines;
import checks.Preconditions2;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.CUIVenusLive;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.LookData;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.PatternData;
import app.makeup.background.BackgroundConfig;
import app.makeup.background.FlagPair;
import app.makeup.background.RenderConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import profiling.EffectData;
import scheduling.Scheduler;
import app.util.CollectionUtils;

public final class ApplyEffectCtrl {

    public static final Set<BeautyMode> lipAndFaceArtModes;

    public static final Set<BeautyMode> accessoryModes;

    public static final Predicate<YMKPrimitiveData.Effect> effectFilter;
    public static final TimeUnit timeoutUnit;
    public String currentLook;
    public VN_EyebrowMode eyebrowMode;
    /**
     * engine is declared before engineLock, so it is set by the time getLock() is called. Keep
     * this order.
     */
    public final MakeupEngine engine = MakeupEngines.get();
    public final ReentrantLock engineLock = engine.getLock();
    public final ApplyState applyState = new ApplyState();
    public final LiveLookRenderer renderer;
    public final int configFlags;
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final Scheduler scheduler;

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

    public abstract static class CompositeEffectItem implements EffectFeature {

        public final List<EffectFeature> items;

        public CompositeEffectItem(Collection<EffectFeature> features) {
            // ImmutableList.copyOf throws NullPointerException on a null element, and later
            // changes to features are not seen here.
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
     * Valid when any child is valid; an empty collection is never valid. apply2 still runs every
     * child, valid or not.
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

    public static class ConfigurationBase {

        public final ConfigurationExecutor executor;

        public ConfigurationBase(BeautyMode mode) {
            executor = new ConfigurationExecutor(mode);
        }

        /**
         * The work is handed to enqueue rather than run here; release() calls runAll on the same
         * executor.
         */
        public final void applyFace(final ConfigurationBuilder builder, final int faceIndex) {
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyTo(builder, faceIndex);
                }
            });
        }

        public final void applyColorOnWorker(final ConfigurationBuilder builder, final int faceIndex, final ColorData colorData) {
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    executor.applyWithData(builder, faceIndex, colorData);
                }
            });
        }

        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            applyFace(builder, faceIndex);
        }

        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            FeatureConfiguration.tryApplyFace(builder, faceIndex);
        }

        public final void release() {
            executor.runAll();
        }
    }

    public static class PaletteOnlyConfiguration extends ConfigurationBase {

        public PaletteOnlyConfiguration(BeautyMode mode) {
            super(mode);
        }

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            // Always uses setting 0 and its first color, whatever faceIndex is. validate2 below
            // checks exactly these, and prepareFace runs it before apply3, so get(0) is reached
            // only with a non-empty list.
            applyColorOnWorker(builder, faceIndex, builder.getSetting(0).colors.get(0));
        }

        /**
         * This replaces the base check entirely, so tryApplyFace is not run for this mode.
         */
        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            if (builder.getSetting(0).paletteId == null
                    || builder.getSetting(0).colors == null
                    || builder.getSetting(0).colors.isEmpty()) {
                throw new IllegalArgumentException("PaletteOnlySetting");
            }
        }
    }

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
            // Checks the setting of this face, after the base check has passed.
            Preconditions2.checkNotNull(builder.getSetting(faceIndex).colors, "colors == null");
        }
    }

    public static final class BlushApplier extends ConfigurationBase {

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            // colors must not be null; an empty list passes a null ColorData.
            List<ColorData> colors = builder.getSetting(faceIndex).colors;
            ColorData colorData = colors.isEmpty() ? null : colors.get(0);
            applyColorOnWorker(builder, faceIndex, colorData);
        }

        public BlushApplier(BeautyMode mode) {
            super(mode);
        }
    }

    public static final class LipStickConfiguration extends ConfigurationBase {

        @Override
        public void apply3(ConfigurationBuilder builder, int faceIndex) {
            // LIP_ART and LIP_STICK exclude each other: applying one clears the primary color,
            // secondary color and payload of the other. Other modes clear nothing.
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
                    // Runs in the same Runnable, after applyTo. sizeIntensity defaults to 0.
                    LiveSettings.getInstance().setSessionId(builder.getSetting(faceIndex).sizeIntensity);
                }
            });
        }
    }

    public static final class EyebrowConfiguration extends ConfigurationBase {

        public EyebrowConfiguration(BeautyMode mode) {
            super(mode);
        }

        /**
         * Everything that can throw is checked here, before anything is queued. The payload must
         * be a RenderConfig and the pattern must have at least one mask, or an
         * IllegalArgumentException fails this face. Empty colors give ColorData(0); otherwise the
         * first color is copied.
         */
        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            List<ColorData> intialColors = builder.getSetting(faceIndex).colors;
            final ColorData color = intialColors.isEmpty() ? new ColorData(0) : new ColorData(intialColors.get(0));
            Object data = builder.getSetting(faceIndex).payload;
            if (!(data instanceof RenderConfig)) {
                throw new IllegalArgumentException("Eyebrow's payload is not valid!");
            }
            final RenderConfig renderConfig = (RenderConfig) data;
            // Resolved now, not inside the Runnable. This local shadows the eyebrowMode field,
            // which is not written here.
            final VN_EyebrowMode eyebrowMode = CUIVenusLive.convertEyebrowMode(LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getTemplate().getEyebrowMode());
            final float version = builder.getSetting(faceIndex).lookVersion;
            List<Mask> masks = LiveSettings.getInstance().getMasks(builder.getSetting(faceIndex).patternId);
            if (masks.isEmpty()) {
                throw new IllegalArgumentException("Eyebrow's mask is not valid!");
            }
            final Mask mask = masks.get(0);
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    // The analysis for patternId is looked up again when the Runnable runs, to
                    // read is3D.
                    EyebrowSettings.Params.LevelItem levelItem = new EyebrowSettings.Params.LevelItem(eyebrowMode, color.getColorIndex(), renderConfig.getInputWidth(), renderConfig.getInputHeight(),
                            renderConfig.getOutputWidth(), renderConfig.getOutputHeight(),
                            renderConfig.getOffsetX(), mask.x(), renderConfig.getOffsetY(),
                            renderConfig.getStride(), mask.getLeftAnchor(), mask.getRightAnchor(), LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getDefinition().is3D());

                    // The color is applied before the level item and the intensity are stored.
                    executor.applyWithData(builder, faceIndex, color);
                    LiveSettings.getInstance().setFilterType(levelItem);
                    LiveSettings.getInstance().setIntensity(version);
                }
            });
        }

        @Override
        public void validate2(ConfigurationBuilder builder, int faceIndex) {
            super.validate2(builder, faceIndex);
            // Only 3D eyebrow patterns are accepted. failConfiguration throws, so a 2D pattern
            // fails the face.
            if (!LiveSettings.getInstance().getAnalysisByKey(builder.getSetting(faceIndex).patternId).getDefinition().is3D()) {
                Log.debug("ApplyEffectCtrl", "EyebrowSetting, not 3D");
                FeatureConfiguration.failConfiguration(builder, faceIndex, new Throwable("EyebrowSetting, not 3D"));
            }
        }
    }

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
            // The valid feature is applied last, so its enable runs after the other one's disable.
            // When both or neither are valid, lip stick goes first and face art second.
            if (enableLipStick == enableFaceArt || enableFaceArt) {
                lipStick.apply2();
                faceArt.apply2();
            } else {
                faceArt.apply2();
                lipStick.apply2();
            }
            // Validity is read after both apply2 calls, with lip stick first and face art second.
            LiveSettings.getInstance().putSecondaryPayload(BeautyMode.LIP_ART, new FlagPair(lipStick.isValid(), faceArt.isValid()));

            // Only setting 0 is consulted. After face art has been applied, FACE_ART is activated
            // again whenever face art is valid and one of these patterns has mode FACE_ART.
            // Patterns with no analysis data are skipped.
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
         * Each part is prepared in its own try, so a failure in lip stick still lets face art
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

        /**
         * Both index lists are ignored here; the setFaceArtModes call is timed by primaryInfo.
         */
        @Override
        public void applyIndices(List<Integer> appliedFaces, List<Integer> unappliedFaces) {
            this.primaryInfo = createProfiler2("----- FACE_ART configure spend time:: ").start();
            getMakeupFilter(ApplyEffectCtrl.this).setFaceArtModes(faceArtModes);
            this.primaryInfo.stop();
        }
    }

    public abstract static class FeatureConfiguration implements EffectFeature {

        public final BeautyMode mode;
        public final CLMakeupLiveFilter liveFilter;
        public final ConfigurationBase configuration;
        public final boolean singleFace;
        public final List<CLMakeupLiveFilter.MakeupLiveFeatures> features;

        /**
         * Filled by prepare. After a prepare that got past checkMode, each index 0 to 2 sits in
         * exactly one of the two lists.
         */
        public final List<Integer> validIndices = new ArrayList<>();
        public final List<Integer> failedIndices = new ArrayList<>();
        public boolean prepared;
        public boolean valid;
        public final boolean immediate;
        public EffectData.TraceSection primaryInfo;
        public EffectData.TraceSection secondaryInfo;

        public FeatureConfiguration(ApplyEffectCtrl parent, BeautyMode mode, ConfigurationBase config, ConfigurationBuilder builder, CLMakeupLiveFilter.MakeupLiveFeatures... featureArray) {
            this.liveFilter = ApplyEffectCtrl.getMakeupFilter(parent);
            this.mode = mode;
            configuration = config;
            singleFace = ConfigurationBuilder.isSingleFace(builder);
            immediate = ConfigurationBuilder.isImmediate(builder);
            // When no features are given, enable and disable only change LiveSettings.
            features = !CollectionUtils.isEmptyArray(featureArray) ? ImmutableList.copyOf(featureArray) : Collections.<CLMakeupLiveFilter.MakeupLiveFeatures>emptyList();
        }

        /**
         * Runs at most once. prepared is set before the work, so a prepare that threw is not
         * retried and valid stays false. valid becomes true only if at least one face was
         * prepared.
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

        /**
         * There are four cases. Valid and not immediate: release, apply indices, enable. Valid and
         * immediate: release, reset, disable. Invalid and not immediate: reset, disable. Invalid
         * and immediate: disable only. In both valid cases release() is called first.
         */
        @Override
        public final void apply2() {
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
         * There are exactly three face slots, 0 to 2. With a single face only face 0 is prepared,
         * and faces 1 and 2 join whichever list face 0 landed in. If face 0 passes, validIndices
         * becomes [0, 1, 2]; if it fails, failedIndices does.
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
         * validate2 must pass before apply3 queues any work, and setupFace, beginFace and endFace
         * run only when not immediate. Any throw from these steps puts the face in failedIndices
         * instead of validIndices, so one bad face does not stop the others.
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

        public void beginFace(int faceIndex) throws Exception {

        }

        public void endFace(int faceIndex) throws Exception {

        }

        public abstract void setupFace(ConfigurationBuilder builder, int faceIndex) throws Exception;

        public abstract void applyIndices(List<Integer> validIndices, List<Integer> failedIndices);

        /**
         * Throws UnsupportedBeautyModeException, which prepare logs on its own without a stack
         * trace.
         */
        public static void checkMode(BeautyMode expectedMode, BeautyMode givenMode) {
            if (expectedMode != givenMode) {
                throw new UnsupportedBeautyModeException(expectedMode, givenMode);
            }
        }

        /**
         * Any failure from applyFace becomes the IllegalArgumentException from failConfiguration,
         * with the original as its cause.
         */
        public static void tryApplyFace(ConfigurationBuilder builder, int faceIndex) {
            try {
                builder.applyFace(faceIndex);
            } catch (Throwable t) {
                failConfiguration(builder, faceIndex, t);
            }
        }

        /**
         * Always throws and never returns; the validate2 overrides rely on this to reject a face.
         * The message carries the mode and the Setting text.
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
         * Each feature is switched on globally, then per face: on for every valid index and off
         * for every failed index.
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
            // For modes saved to a look, the transition type goes back to DEFAULT and
            // setEnabled(true) is called both here and in disable.
            if (mode.shouldBeSavedToLook()) {
                LiveSettings.getInstance().setTransitionType(LookData.DEFAULT);
                LiveSettings.getInstance().setEnabled(true);
            }
        }

        @Override
        public final boolean isValid() {
            return valid;
        }

        /**
         * Each feature is switched off globally and for face index -1; the index lists are not
         * read.
         */
        public final void disable() {
            LiveSettings.getInstance().deactivateMode(mode);
            for (CLMakeupLiveFilter.MakeupLiveFeatures feature : features) {
                liveFilter.setFeatureEnabled(feature, false);
                liveFilter.setFaceFeatureEnabled(feature, -1, false);
            }
            if (mode.shouldBeSavedToLook()) {
                LiveSettings.getInstance().setTransitionType(LookData.DEFAULT);
                LiveSettings.getInstance().setEnabled(true);
            }
        }

        public static final class UnsupportedBeautyModeException extends IllegalArgumentException {
            public UnsupportedBeautyModeException(BeautyMode expectedMode, BeautyMode givenMode) {
                super("Supported BeautyMode=" + expectedMode + ", Given BeautyMode=" + givenMode);
            }
        }
    }

    public static final class FaceArtConfiguration extends ConfigurationBase {

        public FaceArtConfiguration(BeautyMode mode) {
            super(mode);
        }

        /**
         * The setting and mode are read now and captured. This Runnable is enqueued before the one
         * from super.apply3.
         */
        @Override
        public void apply3(final ConfigurationBuilder builder, final int faceIndex) {
            final Setting setting = builder.getSetting(faceIndex);
            final BeautyMode mode = ConfigurationBuilder.getMode(builder);
            executor.enqueue(new Runnable() {
                @Override
                public void run() {
                    if (!CollectionUtils.isEmpty(setting.patternIds)) {
                        List<String> faceArtPattern = new ArrayList<>();
                        List<String> faceArtLayer2Pattern = new ArrayList<>();
                        // FACE_ART and FACE_ART_LAYER_2 patterns become the active lists for their
                        // mode. Any other pattern is stored as the primary color of its own mode,
                        // keyed by pattern id. An empty group leaves that mode's list unchanged.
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
                        // With no pattern list, face art and lip art clear each other. LIP_ART
                        // clears FACE_ART's primary color; FACE_ART clears LIP_ART's primary
                        // color, secondary color and payload.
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
         * Every id in patternIds must pass. Only when the list is null or empty is the single
         * patternId checked. The base check is not called.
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

        /**
         * A null or empty id is rejected, and a 2D pattern is accepted only in LIP_ART mode.
         */
        public final void checkPattern(String patternId, BeautyMode mode) {
            if (TextUtils.isEmpty(patternId)) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is empty");
            }
            if (!LiveSettings.getInstance().getAnalysisByKey(patternId).getDefinition().is3D() && mode != BeautyMode.LIP_ART) {
                throw new IllegalArgumentException("FaceArtConfiguration pattern is 2D. Skip it.");
            }
        }
    }

    public final class BackgroundFeature implements EffectFeature {

        public BackgroundConfig backgroundConfig;

        /**
         * Only setting 0 is read. A payload of any other type leaves backgroundConfig null, so the
         * feature is invalid and apply2 clears and deactivates the background.
         */
        public BackgroundFeature(ConfigurationBuilder builder) {
            if (ConfigurationBuilder.hasNoBackground(builder)) {
                backgroundConfig = null;
            } else {
                Object payload = builder.getSetting(0).payload;
                if (payload instanceof BackgroundConfig) {
                    backgroundConfig = (BackgroundConfig) payload;
                }
            }
        }

        /**
         * backgroundConfig is always pushed, even when null, so a null config clears a previous
         * background.
         */
        @Override
        public void apply2() {
            getConfigFactory(ApplyEffectCtrl.this).setBackground(backgroundConfig);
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

    public final class FaceIndexFeature implements EffectFeature {

        public final int faceIndex;

        public FaceIndexFeature(int faceIndex) {
            this.faceIndex = faceIndex;
        }

        /**
         * Always valid, so an AnyValidFeatureCollection holding one of these is always valid too.
         */
        @Override
        public void apply2() {
            getConfigFactory(ApplyEffectCtrl.this).setRenderMode(faceIndex);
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
     * Defaults are -1 for lookVersion and hiddenIntensity and 0 for sizeIntensity. toString leaves
     * out sourceLook, payload and patternIds, and its text appears in failConfiguration's message.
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

}
