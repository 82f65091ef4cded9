/*
 * Holds the live camera's makeup state and hands out one instance per key. The state covers the
 * active beauty modes, per-mode primary, secondary and tertiary ids, colour lists, payloads,
 * analysis patterns and masks kept by string key, the sticker and the current look. The static
 * cache builds an instance the first time a key is asked for, and getInstance reads whichever key
 * setKey last stored. The static comparison helpers check incoming effects against getInstance()
 * to tell whether applying them would change the preview. activeModes is guarded by locking on
 * itself, the keyed maps are concurrent, and the per-mode EnumMaps are not synchronized.
 */
package com.pf.makeupcam.camera;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;

import checks.Preconditions2;
import face.DecodeResult;
import face.FaceStates;
import app.util.CollectionUtils;
import app.util.StringUtils2;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LiveSettings {
    /**
     * Sentinel key for the shared default instance; the cache loader compares against it by
     * identity.
     */
    public static final Object NO_KEY = new Object();

    /**
     * Each key gets one LiveSettings, built on first lookup and kept until invalidateAll.
     * getUnchecked wraps any loader failure in an unchecked exception.
     */
    public static final LoadingCache<Object, LiveSettings>
            LIVE_SETTINGS_CACHE = CacheBuilder.newBuilder().build(new CacheLoader<Object, LiveSettings>() {
        @Override
        public LiveSettings load(@NonNull Object key) throws Exception {
            // Identity check, so only the NO_KEY object itself maps to the default instance; any
            // other key, even an equal one, gets a fresh instance.
            return key == NO_KEY ? DefaultHolder.getInstance() : new LiveSettings();
        }
    });

    /**
     * The default instance lives in a static field outside the cache, so invalidating the cache
     * never replaces it: after invalidateCache, getInstance() reloads NO_KEY and gets this same
     * object back with its state intact.
     */
    public static class DefaultHolder {
        public static final LiveSettings INSTANCE = new LiveSettings();

        public static LiveSettings getInstance() {
            return INSTANCE;
        }
    }

    /**
     * volatile so a key switched on one thread is seen by getInstance() on every other thread.
     */
    public static volatile Object currentKey = NO_KEY;

    public final FaceStates faceStates = new FaceStates();
    public final FaceStates lipStates  = new FaceStates();
    public final FaceStates eyeStates  = new FaceStates();

    /**
     * Every access in this class holds the lock on this set itself; readers that need to iterate
     * should use getActiveModes(), which returns a copy.
     */
    public final Set<BeautyMode> activeModes = EnumSet.noneOf(BeautyMode.class);
    /**
     * These EnumMaps are unsynchronized and accept null values, so putting null leaves the mode
     * present with a null value; get returns null either way.
     */
    public final Map<BeautyMode, String> primaryColorByMode = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, String> secondaryColorByMode = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, String> tertiaryColorByMode = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, List<YMKPrimitiveData.ColorData>> effectsByMode = new EnumMap<>(BeautyMode.class);

    /**
     * The ConcurrentHashMap fields reject null keys and null values, so their put and get methods
     * throw NullPointerException on null.
     */
    public final Map<String, YMKPrimitiveData.PatternData> analysisByKey = new ConcurrentHashMap<>();
    public final Map<String, List<YMKPrimitiveData.Mask>> masksByKey = new ConcurrentHashMap<>();

    public final Map<BeautyMode, Object> payloadByMode = new ConcurrentHashMap<>();
    public final Map<BeautyMode, Object> secondaryPayloadByMode = new ConcurrentHashMap<>();
    public final Map<String, List<YMKPrimitiveData.ColorData>> effectsByKey = new ConcurrentHashMap<>();
    public final Map<String, Boolean> flagByKey = new ConcurrentHashMap<>();
    public final Map<BeautyMode, List<String>> activeListByMode = new EnumMap<>(BeautyMode.class);

    public int sessionId;
    public YMKPrimitiveData.SourceType sourceType;
    public boolean enabled;
    public String lookName;
    public float intensity;
    public int intensityA;
    public int intensityB;
    public String payloadKey;
    public String effectName;
    public String effectId;
    public String eyeId;
    public String faceId;
    public String lipId;
    public String label;
    public FaceEyeLipAnalysis analysis;
    /**
     * -1 is both the starting value and what reset() restores.
     */
    public volatile float faceAlpha = -1;
    public volatile float alphaOverride = -1;
    /**
     * setFilterType keeps this in step with FilterSettings.ProcessingQuality.DEFAULT.
     */
    public volatile FilterSettings.ProcessingQuality.QualityLevel filterType = FilterSettings.ProcessingQuality.QualityLevel.DEFAULT;
    public boolean dirty;

    public YMKPrimitiveData.LookData lookType = YMKPrimitiveData.LookData.DEFAULT;

    /**
     * Kept non-null: setSticker turns null into FunStickerTemplate.EMPTY.
     */
    @NonNull
    public volatile FunStickerTemplate sticker = FunStickerTemplate.EMPTY;

    public LiveSettings() {
    }

    public static Object getNoKey() {
        return NO_KEY;
    }

    public static LiveSettings getDefaultInstance() {
        return DefaultHolder.getInstance();
    }

    /**
     * Looks up the instance for the current key, creating it on first use; calls on different
     * threads share the same instance for the same key.
     */
    public static LiveSettings getInstance() {
        return LIVE_SETTINGS_CACHE.getUnchecked(currentKey);
    }

    /**
     * Switches back to the default instance without dropping the per-key ones, so a later setKey
     * with an earlier key returns that key's earlier instance and state.
     */
    public static void resetInstance() {
        currentKey = NO_KEY;
    }

    /**
     * The null check runs before the write, so a null key throws and leaves the current key
     * unchanged.
     */
    public static void setKey(@NonNull Object key) {
        currentKey = Preconditions2.checkNotNull(key, "key can't be null");
    }

    /**
     * The key goes back to NO_KEY first, then every cached instance is dropped; later keys start
     * from fresh instances, while the default instance keeps its state.
     */
    public static void invalidateCache() {
        currentKey = NO_KEY;
        LIVE_SETTINGS_CACHE.invalidateAll();
    }

    /**
     * Starting intensity per mode: for example BLUSH gives 35, EYE_LASHES 75, FACE_RESHAPE and
     * EYE_SIZE 0, and any mode not listed falls through to 50. A null mode throws
     * NullPointerException at the switch.
     */
    public static float defaultIntensity(BeautyMode mode) {
        switch (mode) {
            case BLUSH:
                return 35;

            case EYE_BROW:
                return YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();

            case EYE_LASHES:
                return 75;

            case EYE_CONTACT:
                return 40;

            case SKIN_TONER:
                return 30;

            case FACE_RESHAPE:
                return 0;

            case EYE_SIZE:
                return 0;
        }
        return 50;
    }

    /**
     * getEyebrowModeValue() of -1 means no mode on the swatch, so that case falls back to
     * ORIGINAL's value; any other value is returned as is. A null swatch throws at the check.
     */
    public static int eyebrowColorOrDefault(@NonNull YMKPrimitiveData.ColorData swatch) {
        Preconditions2.checkNotNull(swatch, "eyebrow color is null");
        return swatch.getEyebrowModeValue() != -1 ? swatch.getEyebrowModeValue() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getValue();
    }

    public void setEffectNames(String effectId, String name) {
        this.effectName = name;
        this.effectId = effectId;
    }

    public void setFaceEyeLipIds(String faceId, String eyeId, String lipId) {
        this.faceId = faceId;
        this.eyeId = eyeId;
        this.lipId = lipId;
    }

    /**
     * Works on a copy of the active modes and returns true at the first mode that is not HAIR_DYE.
     * For example {HAIR_DYE} gives false, and {HAIR_DYE, BLUSH} gives true.
     */
    public final boolean hasModesBesidesPeltaRel() {
        for (BeautyMode m : getActiveModes()) {
            if (m != BeautyMode.HAIR_DYE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every BeautyMode for a non-empty primary or secondary id; TextUtils.isEmpty counts
     * both null and "" as empty. Tertiary ids are not checked.
     */
    public boolean hasAnyColorValue() {
        for (BeautyMode mode : BeautyMode.values()) {
            if (!TextUtils.isEmpty(primaryColorByMode.get(mode)) ||
                    !TextUtils.isEmpty(secondaryColorByMode.get(mode))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasAnyColorValue, but HAIR_DYE's ids are skipped.
     */
    public final boolean hasNonHairColorValue() {
        for (BeautyMode mode : BeautyMode.values()) {
            if (mode != BeautyMode.HAIR_DYE &&
                    (!TextUtils.isEmpty(primaryColorByMode.get(mode)) ||
                            !TextUtils.isEmpty(secondaryColorByMode.get(mode)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires HAIR_DYE to be active and either of its ids to be non-empty; an id left over on an
     * inactive mode does not count.
     */
    public boolean hasPeltaRelValue() {
        return isModeActive(BeautyMode.HAIR_DYE) &&
                (!TextUtils.isEmpty(getSecondaryColor(BeautyMode.HAIR_DYE)) ||
                        !TextUtils.isEmpty(getPrimaryColor(BeautyMode.HAIR_DYE)));
    }

    /**
     * && binds tighter than ||, so a look name only counts when it is non-empty and not
     * "default_original_looks". Example: only HAIR_DYE active, no other ids, and lookName
     * "default_original_looks" gives false.
     */
    public boolean hasCustomLook() {
        return hasModesBesidesPeltaRel() ||
                hasNonHairColorValue() ||
                !StringUtils2.isEmpty(getLookName()) &&
                        !"default_original_looks".equals(getLookName());
    }

    /**
     * Gives the same result as hasActiveModes; it copies the set under the lock before testing it.
     */
    public boolean hasAnyActiveMode() {
        synchronized (activeModes) {
            return !EnumSet.copyOf(activeModes).isEmpty();
        }
    }

    public boolean hasActiveModes() {
        synchronized (activeModes) {
            return !activeModes.isEmpty();
        }
    }

    public boolean isModeActive(BeautyMode mode) {
        synchronized (activeModes) {
            return activeModes.contains(mode);
        }
    }

    /**
     * Returns this instance to its empty state: modes, ids, colour lists, keyed maps, payloads,
     * look fields, sticker, swapped palettes and effect settings. faceStates, lipStates,
     * eyeStates, filterType, currentMode, defaultPeltaRel and the three model DecodeResults keep
     * their values.
     */
    public void reset() {
        synchronized (activeModes) {
            activeModes.clear();
        }
        primaryColorByMode.clear();
        secondaryColorByMode.clear();
        tertiaryColorByMode.clear();
        effectsByMode.clear();

        analysisByKey.clear();
        masksByKey.clear();

        // A Throwable captures the call stack when it is created, so this log line records which
        // caller cleared the payloads.
        Log.debugThrowable("LiveSettingCtrl", "clear payload", new NotAnError());
        payloadByMode.clear();
        secondaryPayloadByMode.clear();
        effectsByKey.clear();
        flagByKey.clear();
        // Numeric fields go back to their starting values (intensity to -1), and string fields
        // become "" rather than null.
        setSessionId(0);
        sourceType = null;
        enabled = false;
        lookName = "";
        intensity = -1f;

        lookType = YMKPrimitiveData.LookData.DEFAULT;
        intensityA = 0;
        intensityB = 0;
        payloadKey = "";
        label = "";
        dirty = false;
        effectName = "";
        effectId = "";
        eyeId = "";
        faceId = "";
        lipId = "";
        setSticker(FunStickerTemplate.EMPTY);
        analysis = null;
        activeListByMode.clear();
        faceAlpha = -1;
        alphaOverride = -1;
        currentLookGuid = null;
        makeupCollectionGuid = null;
        lookApplied = false;
        swappedPalettes.clear();
        effectSettingByMode.clear();
    }

    /**
     * A mode that is not in the set is ignored. The mode's ids, colours and payloads stay in
     * place; removeMode clears them too.
     */
    public void deactivateMode(BeautyMode mode) {
        synchronized (activeModes) {
            activeModes.remove(mode);
        }
    }

    /**
     * True when any mode listed in ApplyEffectCtrl.accessoryModes is active. Each mode is checked
     * under its own lock, so the answer is not one atomic snapshot.
     */
    public boolean hasActiveLiveMode() {
        for (BeautyMode liveMode : ApplyEffectCtrl.accessoryModes) {
            if (isModeActive(liveMode)) {
                return true;
            }
        }
        return false;
    }

    public void activateMode(BeautyMode mode) {
        synchronized (activeModes) {
            activeModes.add(mode);
        }
    }

    /**
     * A flag that was never put reads as false. A null flag throws, because ConcurrentHashMap
     * rejects null keys.
     */
    public boolean isFlagSet(String flag) {
        final Boolean isSet = flagByKey.get(flag);
        return isSet != null ? isSet : false;
    }

    /**
     * Returns a copy, so callers can iterate it without the lock and their changes do not reach
     * this instance.
     */
    public Set<BeautyMode> getActiveModes() {
        synchronized (activeModes) {
            return EnumSet.copyOf(activeModes);
        }
    }

    /**
     * The null branch removes the entry, because ConcurrentHashMap rejects null values. The
     * removal is logged with the caller's stack.
     */
    public void putPayload(BeautyMode mode, Object payload) {
        if (payload == null) {
            Log.debugThrowable("LiveSettingCtrl", "put null Payload " + mode + " payload", new NotAnError());
            payloadByMode.remove(mode);
        } else {
            payloadByMode.put(mode, payload);
        }
    }

    /**
     * Null removes the entry for the same reason as in putPayload, but nothing is logged.
     */
    public void putSecondaryPayload(BeautyMode mode, Object payload) {
        if (payload == null) {
            secondaryPayloadByMode.remove(mode);
        } else {
            secondaryPayloadByMode.put(mode, payload);
        }
    }

    /**
     * Deactivates the mode and drops its ids, colour list, both payloads and active list. Keyed
     * maps, effectSettingByMode and the other modes stay as they are.
     */
    public void removeMode(BeautyMode mode) {
        deactivateMode(mode);
        primaryColorByMode.remove(mode);
        secondaryColorByMode.remove(mode);
        effectsByMode.remove(mode);


        Log.debugThrowable("LiveSettingCtrl", "remove " + mode + " payload", new NotAnError());
        payloadByMode.remove(mode);
        secondaryPayloadByMode.remove(mode);
        tertiaryColorByMode.remove(mode);
        activeListByMode.remove(mode);
    }

    /**
     * Accepts 0 through 100 inclusive; for example 101 or -1 throws IllegalArgumentException and
     * keeps the old value.
     */
    public void setIntensityA(int intensity) {
        Preconditions.checkArgument(0 <= intensity && intensity <= 100);
        intensityA = intensity;
    }

    public void setIntensityB(int intensity) {
        Preconditions.checkArgument(0 <= intensity && intensity <= 100);
        intensityB = intensity;
    }

    public String getEffectName() {
        return effectName;
    }

    public String getEffectId() {
        return effectId;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getLipId() {
        return lipId;
    }

    public String getEyeId() {
        return eyeId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns null both when the mode has no list and when its list is empty.
     */
    @Nullable
    public YMKPrimitiveData.ColorData getFirstEffect(BeautyMode mode) {
        List<YMKPrimitiveData.ColorData> effects = getEffects(mode);
        return (effects != null && !effects.isEmpty()) ? effects.get(0) : null;
    }

    /**
     * Returns true when both the current instance's and the effect's secondary ids are set and
     * they differ ignoring case, or the mode is inactive. Otherwise it compares the colour lists:
     * "x1" against "X1" on an active mode falls through to hasColorChange.
     */
    public static boolean effectDiffersFromCurrent(YMKPrimitiveData.Effect e, BeautyMode mode) {
        if (getInstance().getSecondaryColor(mode) != null && e.getSecondaryColor() != null &&
                (!e.getSecondaryColor().equalsIgnoreCase(getInstance().getSecondaryColor(mode)) ||
                        !getInstance().isModeActive(mode))) {
            return true;
        }
        return hasColorChange(e, mode);
    }

    /**
     * Compares the effect's colour list with the current instance's list for the mode, first by
     * nullness, then by size, then slot by slot.
     */
    public static boolean hasColorChange(YMKPrimitiveData.Effect e, BeautyMode mode) {
        List<YMKPrimitiveData.ColorData> effectColors = e.getColors();
        List<YMKPrimitiveData.ColorData> samplerColors = LiveSettings.getInstance().getEffects(mode);


        // A null list counts as empty here: null against [] is no change, while null against a
        // one-element list is a change. Lists of sizes 1 and 2 differ at once.
        if (effectColors == null &&
                samplerColors == null) {
            return false;
        } else if (effectColors == null) {
            return !samplerColors.isEmpty();
        } else if (samplerColors == null) {
            return !effectColors.isEmpty();
        } else if (effectColors.size() != samplerColors.size()) {
            return true;
        }

        // Slots that are both null match; a null against a non-null slot, or getColor() values
        // that differ by !=, mean a change.
        for (int i = 0, s = effectColors.size(); i < s; i++) {
            YMKPrimitiveData.ColorData effectColor = effectColors.get(i);
            YMKPrimitiveData.ColorData samplerColor = samplerColors.get(i);
            if (effectColor == null && samplerColor == null) {
                continue;
            } else if (effectColor == null || samplerColor == null) {
                return true;
            }
            if (effectColor.getColor() != samplerColor.getColor()) {
                return true;
            }
        }
        return false;

    }

    /**
     * For each mode in ApplyEffectCtrl.effectModes, returns true if the given effects would change
     * the preview. A mode with an effect changes when its primary id differs ignoring case from
     * the current one; a current null primary always differs. A mode without an effect changes
     * when it is active and not in lipAndFaceArtModes, because the effects would leave it off. The
     * iterable is walked once per mode, so it must be re-iterable.
     */
    public static boolean hasChangedEffects(Iterable<YMKPrimitiveData.Effect> effect) {
        for (BeautyMode mode : ApplyEffectCtrl.effectModes) {

            YMKPrimitiveData.Effect e = null;
            // No break, so when several effects share a mode the last one wins.
            for (YMKPrimitiveData.Effect effect1 : effect) {
                if (mode == effect1.getBeautyMode()) {
                    e = effect1;
                }
            }
            if (e != null) {
                BeautyMode bm = e.getBeautyMode();
                //if there is a color change
                if (e.getPrimaryColor() != null && !e.getPrimaryColor().equalsIgnoreCase(LiveSettings.getInstance().getPrimaryColor(bm))) {
                    return true;
                }
                // Eye shadow also compares secondary ids and the whole colour list.
                if (bm == BeautyMode.EYE_SHADOW && effectDiffersFromCurrent(e, bm)) {
                    return true;
                }
                // Other modes compare only the first colour, using equals, against getFirstEffect;
                // an inactive mode counts as changed too.
                if (bm != BeautyMode.EYE_SHADOW && !CollectionUtils.isEmpty(e.getColors()) &&
                        e.getColors().get(0) != null && (!e.getColors().get(0).equals(LiveSettings.getInstance().getFirstEffect(bm)) ||
                        !LiveSettings.getInstance().isModeActive(bm))) {
                    return true;
                }
            } else if (!ApplyEffectCtrl.lipAndFaceArtModes.contains(mode) && LiveSettings.getInstance().isModeActive(mode)) {
                return true;
            }
        }

        return false;
    }

    public void setAlphaOverride(float alphaOverride) {
        this.alphaOverride = alphaOverride;
    }

    @NonNull
    public FilterSettings.ProcessingQuality.QualityLevel getFilterType() {
        return filterType;
    }

    /**
     * The null check runs first, so a null type throws before either this field or the shared
     * FilterSettings level is written.
     */
    public void setFilterType(@NonNull FilterSettings.ProcessingQuality.QualityLevel type) {
        filterType = Preconditions2.checkNotNull(type);
        FilterSettings.ProcessingQuality.DEFAULT.setLevel(type);
    }

    public void setSourceType(YMKPrimitiveData.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLookName(String lookName) {
        this.lookName = lookName;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * A single effect is stored as a one-element immutable list; null stores null, which
     * getEffects and getFirstEffect both report as null.
     */
    public void setEffectForMode(BeautyMode mode, YMKPrimitiveData.ColorData effect) {
        setEffectsForMode(mode, effect != null ? ImmutableList.of(effect) : null);
    }

    public void setEffectsForMode(BeautyMode mode, List<YMKPrimitiveData.ColorData> effect) {
        effectsByMode.put(mode, effect);
    }

    public void setPayloadKey(String payloadKey) {
        this.payloadKey = payloadKey;
    }

    @Nullable
    public List<YMKPrimitiveData.ColorData> getEffects(BeautyMode mode) {
        return effectsByMode.get(mode);
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Null maps to EMPTY so the field stays non-null and hasSticker can compare by identity.
     */
    public void setSticker(FunStickerTemplate sticker) {
        this.sticker = (sticker == null) ? FunStickerTemplate.EMPTY : sticker;
    }

    public float getIntensity() {
        return intensity;
    }

    public int getIntensityA() {
        return intensityA;
    }

    public int getIntensityB() {
        return intensityB;
    }

    public String getPayloadKeyValue() {
        return payloadKey;
    }

    public String getLookName() {
        return lookName;
    }

    @Nullable
    public Object getPayload(BeautyMode mode) {
        return payloadByMode.get(mode);
    }

    @Nullable
    public Object getSecondaryPayload(BeautyMode mode) {
        return secondaryPayloadByMode.get(mode);
    }

    /**
     * Both arguments must be non-null, because the map is a ConcurrentHashMap.
     */
    public void putMasks(@NonNull String key, @NonNull List<YMKPrimitiveData.Mask> value) {
        masksByKey.put(key, value);
    }

    @Nullable
    public List<YMKPrimitiveData.Mask> getMasks(String key) {
        return masksByKey.get(key);
    }

    public void setFaceAlpha(final float alpha) {
        faceAlpha = alpha;
    }

    public float getFaceAlpha() {
        return faceAlpha;
    }

    public float getAlphaOverride() {
        return alphaOverride;
    }

    @Nullable
    public String getPrimaryColor(BeautyMode mode) {
        return primaryColorByMode.get(mode);
    }

    public void putPrimaryColor(BeautyMode mode, String color) {
        primaryColorByMode.put(mode, color);
    }

    @Nullable
    public String getSecondaryColor(BeautyMode mode) {
        return secondaryColorByMode.get(mode);
    }

    public void putSecondaryColor(BeautyMode mode, String color) {
        secondaryColorByMode.put(mode, color);
    }

    @Nullable
    public String getTertiaryColor(BeautyMode mode) {
        return tertiaryColorByMode.get(mode);
    }

    public void putTertiaryColor(BeautyMode mode, String color) {
        tertiaryColorByMode.put(mode, color);
    }

    public void putAnalysis(@NonNull String key, @NonNull YMKPrimitiveData.PatternData value) {
        analysisByKey.put(key, value);
    }

    public void setAnalysis(FaceEyeLipAnalysis analysis) {
        this.analysis = analysis;
    }

    @Nullable
    public YMKPrimitiveData.PatternData getAnalysisByKey(String key) {
        return analysisByKey.get(key);
    }

    /** The pattern kept for a key (applyEffectToCamera keeps them by guid); PatternData.EMPTY when none. */
    public YMKPrimitiveData.PatternData getPatternData(String key) {
        // key must not be null: ConcurrentHashMap.get throws NullPointerException on a null key.
        final YMKPrimitiveData.PatternData data = getAnalysisByKey(key);
        return data != null ? data : YMKPrimitiveData.PatternData.EMPTY;
    }

    /** The hair dye a reset returns to (the hair panel's default colours); null until one is kept. */
    @Nullable
    public volatile PeltaRel defaultPeltaRel;

    @Nullable
    public PeltaRel getDefaultPeltaRel() {
        return defaultPeltaRel;
    }

    public void setDefaultPeltaRel(@Nullable PeltaRel peltaRel) {
        defaultPeltaRel = peltaRel;
    }

    /**
     * The eyebrow mode of the applied eyebrow pattern (from its analysis); NONE when no eyebrow
     * pattern is applied.
     */
    public YMKPrimitiveData.EyebrowMode getEyeBrowFlag() {
        // The null check matters because analysisByKey is a ConcurrentHashMap and get(null) would
        // throw.
        String pattern = getPrimaryColor(BeautyMode.EYE_BROW);
        YMKPrimitiveData.PatternData analysis = pattern == null ? null : getAnalysisByKey(pattern);
        return analysis == null ? YMKPrimitiveData.EyebrowMode.NONE : analysis.getEyebrowMode();
    }

    @Nullable
    public FaceEyeLipAnalysis getAnalysis() {
        return analysis;
    }

    public void setLookType(@NonNull YMKPrimitiveData.LookData transitionType) {
        lookType = Preconditions2.checkNotNull(transitionType);
    }

    @NonNull
    public YMKPrimitiveData.LookData getLookType() {
        return lookType;
    }

    public YMKPrimitiveData.SourceType getSourceType() {
        return sourceType;
    }

    public int getSessionId() {
        return sessionId;
    }

    @NonNull
    public FunStickerTemplate getSticker() {
        return sticker;
    }

    /**
     * Identity against EMPTY, so any other template counts, even one for which isStickerVisible()
     * is false.
     */
    public boolean hasSticker() {
        return sticker != FunStickerTemplate.EMPTY;
    }

    /**
     * Depends only on the template's isValid(); EMPTY's own answer decides the no-sticker case.
     */
    public boolean isStickerVisible() {
        return sticker.isValid();
    }

    /**
     * Key and list must be non-null, because the map is a ConcurrentHashMap.
     */
    public void putEffectsByKey(String key, List<YMKPrimitiveData.ColorData> colorSwatches) {
        effectsByKey.put(key, colorSwatches);
    }

    public List<YMKPrimitiveData.ColorData> getEffectsByKey(String key) {
        return effectsByKey.get(key);
    }

    /**
     * The boolean is boxed; a null flag throws because the map rejects null keys.
     */
    public void putFlag(String flag, boolean isSet) {
        flagByKey.put(flag, isSet);
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through getActiveList
     * and getPatternGuids.
     */
    public void setActiveList(BeautyMode mode, List<String> activeList) {
        activeListByMode.put(mode, activeList);
    }

    @Nullable
    public List<String> getActiveList(BeautyMode mode) {
        return activeListByMode.get(mode);
    }

    /**
     * The eye contact (lens) model's width, height and length as the engine reports them when the
     * eye model is set up (LiveMakeupCtrl.initEyeModel); 0 until then.
     */
    public final DecodeResult almeZaModelWidth = new DecodeResult();
    public final DecodeResult almeZaModelHeight = new DecodeResult();
    public final DecodeResult almeZaModelLength = new DecodeResult();

    public DecodeResult getAlmeZaModelWidth() {
        return almeZaModelWidth;
    }

    public DecodeResult getAlmeZaModelHeight() {
        return almeZaModelHeight;
    }

    public DecodeResult getAlmeZaModelLength() {
        return almeZaModelLength;
    }

    public FaceStates getFaceStates() {
        return faceStates;
    }

    public FaceStates getLipStates() {
        return lipStates;
    }

    public FaceStates getEyeStates() {
        return eyeStates;
    }


    // ---- the look and the items the panels chose (names the panels use) ----

    /** Guid of the look on the preview; null when no look is on. */
    @Nullable
    public volatile String currentLookGuid;
    /** Guid of the makeup collection the look on the preview belongs to; null outside a collection. */
    @Nullable
    public volatile String makeupCollectionGuid;
    /**
     * false at start and after reset(); only setLookApplied changes it.
     */
    public volatile boolean lookApplied;
    /**
     * UNDEFINED at start; reset() does not change it.
     */
    public volatile BeautyMode currentMode = BeautyMode.UNDEFINED;
    /** Hair palettes whose two colours are shown the other way round. */
    public final Set<String> swappedPalettes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** What an effects panel applied per mode (a colour effect's pack selection...); read back when the panel shows. */
    public final Map<BeautyMode, Object> effectSettingByMode = new ConcurrentHashMap<>();

    public void setLookGuid(@Nullable String guid) {
        currentLookGuid = guid;
    }

    public void setLookId(@Nullable String guid) {
        setLookGuid(guid);
    }

    @Nullable
    public String getCurrentLookGuid() {
        return currentLookGuid;
    }

    /** The look on the preview (its guid too); null gives the default look. */
    public void setLookInfo(@Nullable YMKPrimitiveData.LookData look) {
        // lookType and currentLookGuid are written together, so a null look clears the guid
        // instead of keeping the previous one.
        lookType = look == null ? YMKPrimitiveData.LookData.DEFAULT : look;
        currentLookGuid = look == null ? null : look.guid;
    }

    public void setLookData(@Nullable YMKPrimitiveData.LookData look) {
        setLookInfo(look);
    }

    public YMKPrimitiveData.LookData getCurrentLook() {
        return lookType;
    }

    public YMKPrimitiveData.LookData getUsingLook() {
        return lookType;
    }

    /** A look's sticker template (null takes the sticker off). */
    public void setLookTemplate(@Nullable FunStickerTemplate template) {
        setSticker(template);
    }

    public void setLookApplied(boolean applied) {
        lookApplied = applied;
    }

    public boolean isLookApplied() {
        return lookApplied;
    }

    /** Whether the settings changed since the look was applied or saved. */
    public void setChanged(boolean changed) {
        dirty = changed;
    }

    public void setLookChanged(boolean changed) {
        setChanged(changed);
    }

    @Nullable
    public String getMakeupCollectionGuid() {
        return makeupCollectionGuid;
    }

    public void setMakeupCollectionGuid(@Nullable String guid) {
        makeupCollectionGuid = guid;
    }

    /** The feature the panel on screen edits (a lip panel switches between lipstick and lip art). */
    public void setCurrentMode(BeautyMode mode) {
        currentMode = mode;
    }

    public BeautyMode getCurrentMode() {
        return currentMode;
    }

    public boolean isApplied(BeautyMode mode) {
        return isModeActive(mode);
    }

    public void enableFeature(BeautyMode mode) {
        activateMode(mode);
    }

    public void disableFeature(BeautyMode mode) {
        deactivateMode(mode);
    }

    /** The pattern applied for mode (ApplyEffectCtrl keeps it as the primary id). */
    @Nullable
    public String getPatternGuid(BeautyMode mode) {
        return getPrimaryColor(mode);
    }

    @Nullable
    public String getAppliedPatternGuid(BeautyMode mode) {
        return getPatternGuid(mode);
    }

    public void setPatternGuid(BeautyMode mode, @Nullable String pattern) {
        putPrimaryColor(mode, pattern);
    }

    /** The palette applied for mode (the secondary id). */
    @Nullable
    public String getPaletteGuid(BeautyMode mode) {
        return getSecondaryColor(mode);
    }

    public void setPaletteGuid(BeautyMode mode, @Nullable String palette) {
        putSecondaryColor(mode, palette);
    }

    /** The patterns of a feature that takes several (face art layers). */
    public List<String> getPatternGuids(BeautyMode mode) {
        // Never null: a mode with no list gives an immutable empty list, which callers cannot add
        // to.
        final List<String> list = getActiveList(mode);
        return list == null ? Collections.<String>emptyList() : list;
    }

    /** The SKU item on the preview for mode: its palette, or its pattern for a pattern-only feature. */
    @Nullable
    public String getItemGuid(BeautyMode mode) {
        // The palette wins when it is non-empty; for example palette "" with pattern "p" gives
        // "p", and both missing gives null.
        final String palette = getPaletteGuid(mode);
        return TextUtils.isEmpty(palette) ? getPatternGuid(mode) : palette;
    }

    /** The SKU the item on the preview for mode comes from (kept as the tertiary id). */
    @Nullable
    public String getSkuGuid(BeautyMode mode) {
        return getTertiaryColor(mode);
    }

    /**
     * Never null: a missing list becomes an immutable empty list. A stored list is returned as is.
     */
    public List<YMKPrimitiveData.ColorData> getColors(BeautyMode mode) {
        final List<YMKPrimitiveData.ColorData> colors = getEffects(mode);
        return colors == null ? Collections.<YMKPrimitiveData.ColorData>emptyList() : colors;
    }

    public List<YMKPrimitiveData.ColorData> getAppliedColors(BeautyMode mode) {
        return getColors(mode);
    }

    @Nullable
    public YMKPrimitiveData.ColorData getAppliedColor(BeautyMode mode) {
        return getFirstEffect(mode);
    }

    /** The colours on the preview, by feature (a panel puts the colours it applies here). */
    public Map<BeautyMode, List<YMKPrimitiveData.ColorData>> getEffectState() {
        // Returns the live map, not a copy, so a caller's puts change what getEffects returns. The
        // map is unsynchronized.
        return effectsByMode;
    }

    public Map<BeautyMode, List<YMKPrimitiveData.ColorData>> getEffectMode() {
        return getEffectState();
    }

    public Map<BeautyMode, List<YMKPrimitiveData.ColorData>> getCurrentState() {
        return getEffectState();
    }

    public Map<BeautyMode, List<YMKPrimitiveData.ColorData>> getColorSetting() {
        return getEffectState();
    }

    /**
     * The null guard is needed because the set is backed by a ConcurrentHashMap, which rejects
     * null.
     */
    public boolean isSwapped(@Nullable String paletteGuid) {
        return paletteGuid != null && swappedPalettes.contains(paletteGuid);
    }

    /**
     * A null palette is ignored for the same reason; adding twice or removing an absent palette
     * changes nothing.
     */
    public void setSwapped(@Nullable String paletteGuid, boolean swapped) {
        if (paletteGuid == null) {
            return;
        }
        if (swapped) {
            swappedPalettes.add(paletteGuid);
        } else {
            swappedPalettes.remove(paletteGuid);
        }
    }

    @Nullable
    public Object getEffectSetting(BeautyMode mode) {
        return effectSettingByMode.get(mode);
    }

    /** null forgets the mode's setting. */
    public void setEffectSetting(BeautyMode mode, @Nullable Object setting) {
        // Null removes the entry, because ConcurrentHashMap rejects null values.
        if (setting == null) {
            effectSettingByMode.remove(mode);
        } else {
            effectSettingByMode.put(mode, setting);
        }
    }

    /** Any makeup on the preview besides hair colour. */
    public boolean hasMakeup() {
        // Same rule as hasModesBesidesPeltaRel: any active mode other than HAIR_DYE. Colour ids
        // are not looked at.
        return hasModesBesidesPeltaRel();
    }
}
