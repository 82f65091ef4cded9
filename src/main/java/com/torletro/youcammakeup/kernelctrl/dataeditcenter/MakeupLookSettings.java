/*
 * Models the makeup state of one photo edit as two EnumMaps keyed by BeautyMode: one of
 * per-feature setting objects and one of slider intensities, plus look identity and flags. Panels
 * and builders work through setSetting, getSetting, setIntensity and the many typed and per-slider
 * aliases. These all fill the same two maps, and the setters mark the state modified. fromLook
 * instead fills the map directly from a store look's effects, so a freshly built look is not
 * marked modified. Each nested setting class fixes its own BeautyMode and overrides copy(), which
 * copyValuesFrom relies on to deep-copy features without losing their type. A missing intensity
 * reads back as UNSET, and the typed getters return null when the stored setting is absent or of
 * another class.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import com.torletro.youcammakeup.jniproxy.UIShimmer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.pf.makeupcam.camera.PeltaRel;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.jniproxy.UITransform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The makeup on a photo as the editor keeps it: one setting per colour feature (lipstick, blush,
 * eyebrow...), one intensity per slider feature (reshape, skin), and the look they came from.
 * The copy constructor copies every setting, so a copy can be changed (by a panel) while the
 * original stays what a history step rendered. An intensity of -1000 means "not set".
 */
public class MakeupLookSettings {
    /**
     * isIntSet counts only values strictly above this as set. So -1000 and anything lower read as
     * unset, while -999 is a set value. setIntensity removes the key for such values instead of
     * storing them, so the intensity map never holds one.
     */
    public static final int UNSET = -1000;
    /** The modes a photo edit can hold a setting for (every mode but UNDEFINED); the apply events compare these. */
    public static final java.util.Set<BeautyMode> TRACKED_MODES =
            java.util.Collections.unmodifiableSet(java.util.EnumSet.complementOf(java.util.EnumSet.of(BeautyMode.UNDEFINED)));

    /**
     * An EnumMap, so every walk over it (collage ids, save logging, getAccessory, getEditingState)
     * runs in BeautyMode declaration order. A feature holds at most one setting, and putting
     * another replaces it.
     */
    private final Map<BeautyMode, BaseSetting> settings = new EnumMap<>(BeautyMode.class);
    /**
     * Slider strengths, holding only set values; a mode absent here reads as UNSET through
     * getIntensity. The values are boxed Integers, which cannot change, so copying the map entries
     * gives an independent copy.
     */
    private final Map<BeautyMode, Integer> intensities = new EnumMap<>(BeautyMode.class);
    /**
     * One field behind getLookGuid, getLookId, getLookName, getTemplateGuid and getCurrentLookKey.
     * setMakeupLook overwrites it with the look's guid, and setLookGuid changes it without
     * touching makeupLook.
     */
    private String lookGuid;
    /**
     * Starts at 100 for new settings. copyLook and copyValuesFrom carry it across, and it takes
     * part in equals, hashCode and toString.
     */
    private int lookIntensity = 100;
    /**
     * Read through isLookApplied, which also needs a non-null lookGuid, so this flag alone does
     * not make a look count as applied.
     */
    private boolean lookApplied;
    /**
     * The session, collection and source ids are only stored and copied here. copyLook takes
     * collectionGuid but neither of the other two.
     */
    private String sessionGuid;
    private String collectionGuid;
    private String sourceId;
    /**
     * Raised by setSetting, setIntensity, removeSetting, setAgingStrength, setCustomLook(true) and
     * the contour and highlight field setters. fromLook leaves it false because it fills the map
     * directly. Only setModified or setEdited with false lower it again.
     */
    private boolean modified;
    private boolean saveToLook;
    /** Whether the panel that made this state lets the SKU choice be kept with it. */
    private boolean hasSkuSettings;
    /**
     * Only stored, copied and read back through shouldReapply; equals ignores it.
     */
    private boolean reapply;
    /** The camera's live state this edit was taken from (BeautyEffectBuilder copies it from LiveSettings). */
    private int intensityB = 100;
    /**
     * The sticker, look-type and enabled flags are only stored and copied; equals and hashCode
     * leave them out. None of their setters marks the state modified.
     */
    private boolean hasSticker;
    private boolean stickerVisible;
    private boolean lookTypeAvailable;
    private boolean enabled = true;
    /** Whether pictures shared from this state carry the app's name strip (the share page's collages). */
    private boolean appAdEnabled;
    /**
     * An opaque string kept with the state; nothing in this class parses it.
     */
    private String payloadKeyValue;
    /**
     * The store look the features came from. copyValuesFrom and copyLook assign it by reference,
     * so copies share one LookData, and setMakeupLook keeps lookGuid in step with it.
     */
    private YMKPrimitiveData.LookData makeupLook;
    /**
     * Default 0. setAgingStrength marks the state modified, copyValuesFrom carries the value, and
     * equals ignores it.
     */
    private float agingStrength;
    /**
     * The highlight and contour layers of a face contour pattern, kept outside the settings map.
     * fromLook sorts a look's layers into them by mask index, and copyValuesFrom deep-copies each
     * one.
     */
    @Nullable private LookPatternSetting highlightPattern;
    @Nullable private LookPatternSetting contourPattern;
    /** The contour item of a face contour look; the FACE_CONTOUR slot keeps its highlight item. */
    @Nullable private HighlightContourSetting contourSetting;

    /**
     * Empty state: no features, no intensities, no look, lookIntensity 100, enabled true and every
     * other flag false.
     */
    public MakeupLookSettings() {
    }

    /**
     * A deep copy: changing the copy's settings leaves other's untouched.
     */
    public MakeupLookSettings(@Nullable MakeupLookSettings other) {
        // A null source gives the same empty state as the no-argument constructor instead of
        // failing.
        if (other == null) {
            return;
        }
        copyValuesFrom(other);
    }

    /**
     * Replaces every copied field with other's, so a reused target keeps nothing of its own. It is
     * final, so a subclass cannot override the call the copy constructor makes during
     * construction.
     */
    public final void copyValuesFrom(@NonNull MakeupLookSettings other) {
        // Clearing first matters: without it, a feature set on this object but absent from other
        // would survive the copy.
        settings.clear();
        for (Map.Entry<BeautyMode, BaseSetting> e : other.settings.entrySet()) {
            // Each setting class overrides copy(), so an EyebrowSetting copies as an
            // EyebrowSetting and the typed getters still find it afterwards. A null value stays
            // null.
            settings.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
        }
        intensities.clear();
        // The Integer values cannot change, so putAll is enough for an intensity map independent
        // of other's.
        intensities.putAll(other.intensities);
        lookGuid = other.lookGuid;
        // The original accessory, wig and eyewear, and makeupLook below, are assigned by reference
        // here, so both objects point at the same instances. The setOriginal* setters are where
        // copies are made.
        originalAccessory = other.originalAccessory;
        originalWig = other.originalWig;
        originalEyewear = other.originalEyewear;
        lookIntensity = other.lookIntensity;
        lookApplied = other.lookApplied;
        sessionGuid = other.sessionGuid;
        intensityB = other.intensityB;
        hasSticker = other.hasSticker;
        stickerVisible = other.stickerVisible;
        lookTypeAvailable = other.lookTypeAvailable;
        enabled = other.enabled;
        appAdEnabled = other.appAdEnabled;
        payloadKeyValue = other.payloadKeyValue;
        collectionGuid = other.collectionGuid;
        sourceId = other.sourceId;
        modified = other.modified;
        saveToLook = other.saveToLook;
        hasSkuSettings = other.hasSkuSettings;
        reapply = other.reapply;
        makeupLook = other.makeupLook;
        agingStrength = other.agingStrength;
        // The two pattern layers and the contour item are copied through copy(), so edits to the
        // copy's layers leave the source untouched.
        highlightPattern = other.highlightPattern == null ? null : other.highlightPattern.copy();
        contourPattern = other.contourPattern == null ? null : other.contourPattern.copy();
        contourSetting = other.contourSetting == null ? null : other.contourSetting.copy();
    }

    /**
     * Settings made from a look of the store: the look (guid and name), marked applied, with its features' settings.
     */
    public static MakeupLookSettings fromLook(@NonNull YMKPrimitiveData.LookData look) {
        final MakeupLookSettings settings = new MakeupLookSettings();
        // Besides storing the look, setMakeupLook takes its guid into lookGuid, which
        // isLookApplied needs along with the flag set next.
        settings.setMakeupLook(look);
        settings.setLookApplied(true);
        // The look's makeup: each feature's setting (pattern, palette, colours, intensity; a look's own colours are built
        // in: the Perfect SKU), made with the constructors the panels and BeautyEffectBuilder make them with, read back
        // from a stored effect as ShareLookTemplates.collectEffects writes one.
        final List<YMKPrimitiveData.Effect> eyeShadows = new ArrayList<>();
        // Effects are handled in list order and stored with settings.put directly, bypassing
        // setSetting, so the result stays unmodified. For most modes a later effect of the same
        // mode replaces an earlier one. Eye shadow instead collects all of its effects, and face
        // contour keeps the first one in its map slot. Modes no branch matches, such as WIG or the
        // slider features, are dropped, and no intensity is ever stored.
        for (YMKPrimitiveData.Effect effect : look.getEffects()) {
            // Every feature of the look gets this same built-in SKU metadata rather than one read
            // from the effect.
            final SkuMetadata sku = com.torletro.youcammakeup.kernelctrl.sku.SkuManager2.PERFECT_SKU_METADATA;
            // Most branches use the colour settings' intensity; face contour layers take the
            // global intensity instead.
            final int intensity = effect.getColorSettings().getIntensity();
            if (effect.getMode() == BeautyMode.LIP_STICK) {
                // The lipstick gets colour id 0, no style and no shimmer. Its texture stays null,
                // because this constructor takes no lipstick type.
                settings.settings.put(BeautyMode.LIP_STICK, new LipColorSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(), null,
                        effect.getColors(), intensity, 0, null));
            } else if (EnumSet.of(BeautyMode.BLUSH, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.TEETH_WHITENER).contains(effect.getMode())) {
                // These four modes share the plain BaseSetting, whose constructor leaves the mode
                // UNDEFINED. Setting the mode explicitly lets later code, such as
                // setBaseSetting(BaseSetting), file it under the right feature.
                settings.settings.put(effect.getMode(), new BaseSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(), null,
                        effect.getColors(), intensity).setBeautyMode(effect.getMode()));
            } else if (effect.getMode() == BeautyMode.EYE_SHADOW) {
                // Eye shadow effects are only gathered here; one EyeShadowSetting is built after
                // the loop, since its units depend on all of them together.
                eyeShadows.add(effect);
            } else if (effect.getMode() == BeautyMode.SKIN_TONER) {
                // The effect's flags are passed in the style id position of the FoundationSetting
                // constructor. That constructor takes no palette, so the palette guid is set
                // afterwards.
                final FoundationSetting foundation = new FoundationSetting(sku, effect.getFlags(), effect.getColors(), intensity,
                        YMKPrimitiveData.FoundationIntensityMode.of(effect.getColorSettings().getFoundationIntensityMode()));
                foundation.setPaletteGuid(effect.getPaletteGuid());
                settings.settings.put(BeautyMode.SKIN_TONER, foundation);
            } else if (effect.getMode() == BeautyMode.EYE_BROW) {
                // The brow always uses the 2D constructor (definition only), whatever its mode.
                // The mode comes from the pattern lookup, and an unknown pattern gives
                // EyebrowMode.NONE.
                final YMKPrimitiveData.PatternData pattern = veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.getPattern(effect.getPatternGuid());
                settings.settings.put(BeautyMode.EYE_BROW, new EyebrowSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(),
                        intensity, effect.getBrowDefinition(), pattern != null ? pattern.getEyebrowMode() : YMKPrimitiveData.EyebrowMode.NONE));
            } else if (effect.getMode() == BeautyMode.EYE_CONTACT) {
                // The effect's radius becomes sizeIntensity. With six arguments this resolves to
                // the float constructor, whose rounding leaves the int intensity unchanged.
                settings.settings.put(BeautyMode.EYE_CONTACT, new ContactLensSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(),
                        effect.getColors(), intensity, effect.getRadius()));
            } else if (effect.getMode() == BeautyMode.FACE_CONTOUR) {
                // A pattern layer: the contour (mask layer 1) or the highlight (DetailAdapter reads them apart); the
                // FACE_CONTOUR slot keeps the first (collectEffects writes it as the highlight and as the contour).
                final LookPatternSetting contour = new LookPatternSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(), effect.getColors(),
                        effect.getColorSettings().getGlobalIntensity(), 0, effect.getMaskIndex(), effect.getColorIndex());
                // The layer is named by its pattern guid.
                contour.setName(effect.getPatternGuid());
                // Mask index 1 marks the contour layer; every other index, including -1, is taken
                // as the highlight. A later effect with the same kind of index replaces the
                // earlier layer in that field.
                if (effect.getMaskIndex() == 1) {
                    settings.contourPattern = contour;
                } else {
                    settings.highlightPattern = contour;
                }
                // Only the first face contour layer lands in the map slot, so
                // getFaceContourSetting returns whichever layer came first in the look's effect
                // list.
                if (!settings.settings.containsKey(BeautyMode.FACE_CONTOUR)) {
                    settings.settings.put(BeautyMode.FACE_CONTOUR, contour);
                }
            } else if (effect.getMode() == BeautyMode.HAIR_DYE) {
                // Hair dye wraps a plain BaseSetting, with no style and no shines; the wrapper's
                // constructor sets mode HAIR_DYE.
                settings.settings.put(BeautyMode.HAIR_DYE, new PeltaRelSetting(new BaseSetting(sku, effect.getPatternGuid(), effect.getPaletteGuid(),
                        null, effect.getColors(), intensity), Collections.<Integer>emptyList()));
            } else if (effect.getMode().isAccessory() && effect.getMode() != BeautyMode.WIG) {
                // As BeautyEffectBuilder makes them: the item is the pattern; earrings show on the sides the effect names.
                final YMKPrimitiveData.Effect.Position side = effect.getPosition();
                // Eyewear, hair band, necklace and hat each get their own class, and any other
                // accessory mode falls through to EarringSetting. Ear sides: BOTH shows both ears,
                // LEFT only the left, RIGHT only the right, and any other position hides both.
                // Every accessory here counts as placed automatically (manual false).
                final AccessorySetting accessory = effect.getMode() == BeautyMode.EYE_WEAR ? new EyewearSetting(sku, effect.getPatternGuid(), null, false)
                        : effect.getMode() == BeautyMode.HAIR_BAND ? new VelleZoSetting(sku, effect.getPatternGuid(), null, false)
                        : effect.getMode() == BeautyMode.NECKLACE ? new NecklaceSetting(sku, effect.getPatternGuid(), null, false)
                        : effect.getMode() == BeautyMode.HAT ? new HatSetting(sku, effect.getPatternGuid(), null, false)
                        : new EarringSetting(sku, effect.getPatternGuid(), null, null, false, false,
                        side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.LEFT,
                        side == YMKPrimitiveData.Effect.Position.BOTH || side == YMKPrimitiveData.Effect.Position.RIGHT);
                // The accessory constructors store the pattern guid as the item guid. Setting it
                // as the pattern guid too is what lets isValidSetting, and so hasLookOverlay and
                // getAccessory, count the accessory.
                accessory.setPatternGuid(effect.getPatternGuid());
                accessory.setPaletteGuid(effect.getPaletteGuid());
                accessory.setName(effect.getPatternGuid());
                // Marks the accessory as coming from the look; EarringSetting.isRightInRecipe
                // reads this together with right-side visibility.
                accessory.inRecipe = true;
                settings.settings.put(effect.getMode(), accessory);
            }
        }
        // Built only when at least one eye shadow effect was seen, which is also what lets
        // eyeShadowUnits read effects.get(0) without a size check.
        if (!eyeShadows.isEmpty()) {
            settings.settings.put(BeautyMode.EYE_SHADOW, new EyeShadowSetting(com.torletro.youcammakeup.kernelctrl.sku.SkuManager2.PERFECT_SKU_METADATA,
                    eyeShadowUnits(eyeShadows)));
        }
        return settings;
    }

    /**
     * The eye shadow's colour units as the camera reads a look's eye shadow (ApplyEffectCtrl.generateBuilders): a single
     * effect without a palette colour index uses each of its colours in turn; otherwise the i-th effect puts its i-th
     * colour into its palette's slot (its colour index, else i) on its mask layer (else i), skipped outside the palette.
     */
    private static List<EyeShadowSetting.ColorUnit> eyeShadowUnits(List<YMKPrimitiveData.Effect> effects) {
        // The caller guarantees a non-empty list.
        final List<EyeShadowSetting.ColorUnit> units = new ArrayList<>();
        final YMKPrimitiveData.Effect first = effects.get(0);
        // Single-effect case, example: one effect with colorIndex -1 and colours [c0, c1, c2]
        // gives three units. Unit i uses colour i on layer i, and each holds the effect's whole
        // colour list as its palette. One effect with a real colour index takes the general path
        // below instead.
        if (effects.size() == 1 && first.getColorIndex() == -1) {
            for (int i = 0; i < first.getColors().size(); i++) {
                units.add(new EyeShadowSetting.ColorUnit(first.getPatternGuid(), first.getPaletteGuid(), i, i, first.getColors()));
            }
            return units;
        }
        // General case, example: effect 1 has colorIndex 2, at least two colours, and a
        // four-colour palette. It gets index 2, palette slot 2 is replaced by its colour 1, and
        // its layer is its mask index, or 1 when that is -1. An effect with colorIndex -1 whose
        // palette is empty is skipped.
        for (int i = 0; i < effects.size(); i++) {
            final YMKPrimitiveData.Effect shadow = effects.get(i);
            // A fresh list for each effect, so replacing a slot below changes only this unit's
            // palette and not the list the lookup returned.
            final List<YMKPrimitiveData.ColorData> paletteColors = new ArrayList<>(
                    veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.getColorsOfPalette(shadow.getPaletteGuid()));
            final int index;
            // Both conditions keep index inside paletteColors and i inside the effect's colours,
            // so the set below and ColorUnit's get cannot go out of range.
            if (shadow.getColorIndex() != -1 && shadow.getColorIndex() < paletteColors.size() && i < shadow.getColors().size()) {
                index = shadow.getColorIndex();
            } else if (i < paletteColors.size() && i < shadow.getColors().size()) {
                index = i;
            } else {
                continue;
            }
            paletteColors.set(index, shadow.getColors().get(i));
            units.add(new EyeShadowSetting.ColorUnit(first.getPatternGuid(), first.getPaletteGuid(), index,
                    shadow.getMaskIndex() != -1 ? shadow.getMaskIndex() : i, paletteColors));
        }
        return units;
    }

    /**
     * Only the guid is set: no features, no makeupLook, lookApplied false. So for a non-null guid,
     * hasLook is true and isLookApplied false.
     */
    public static MakeupLookSettings fromLookId(@Nullable String lookGuid) {
        final MakeupLookSettings settings = new MakeupLookSettings();
        settings.setLookGuid(lookGuid);
        return settings;
    }

    public static MakeupLookSettings fromGuid(@Nullable String lookGuid) {
        // The same as fromLookId.
        return fromLookId(lookGuid);
    }

    /**
     * An intensity is set when it is above the -1000 "not set" mark.
     */
    /** Quick launch opens the live camera on the mode, so the mode needs a live effect. */
    public static boolean supportsQuickLaunch(BeautyMode mode) {
        return com.pf.makeupcam.camera.ApplyEffectCtrl.effectModes.contains(mode);
    }

    /**
     * Example: -1000 (UNSET) and -1500 give false; -999 and 0 give true.
     */
    public static boolean isIntSet(int value) {
        return value > UNSET;
    }

    /**
     * Example: 0 and UNSET give false; 1 and -5 give true.
     */
    public static boolean isIntSetNonZero(int value) {
        return isIntSet(value) && value != 0;
    }

    /**
     * The float is cast, truncating toward zero, before the test. So 0.9f becomes 0 and gives
     * false, and -1000.5f becomes -1000 and counts as unset.
     */
    public static boolean isIntSetNonZero(float value) {
        return isIntSetNonZero((int) value);
    }

    /**
     * The same test as isIntSetNonZero under another name; the float form below truncates the same
     * way.
     */
    public static boolean isNonZero(int value) {
        return isIntSetNonZero(value);
    }

    public static boolean isNonZero(float value) {
        return isIntSetNonZero((int) value);
    }

    /**
     * A setting counts when it exists and shows something: a pattern or a colour.
     */
    public static boolean isValidSetting(@Nullable BaseSetting setting) {
        // An item guid alone does not count; the setting needs a non-empty pattern guid or at
        // least one colour. Example: an AccessorySetting built from an item guid, with no pattern
        // and no colours, is not valid until setPatternGuid gives it one.
        return setting != null && (!isEmpty(setting.getPatternGuid()) || !setting.getColors().isEmpty());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- generic access ----

    @Nullable
    public BaseSetting getSetting(BeautyMode mode) {
        // Returns whatever object is stored, of any setting class. It is null when the feature has
        // no setting, even if it has an intensity.
        return settings.get(mode);
    }

    @Nullable
    public BaseSetting getSettingFor(BeautyMode mode) {
        return getSetting(mode);
    }

    /**
     * The collage template ids the look's SKUs name: the customer id of each setting's SKU metadata
     * (one entry a feature with metadata, in feature order).
     */
    public List<Long> getCollageTemplateIds() {
        // Settings without SKU metadata are skipped. Two features whose SKUs share a customer id
        // each add it, so the list can hold repeats.
        final List<Long> ids = new ArrayList<>();
        for (Map.Entry<BeautyMode, BaseSetting> entry : settings.entrySet()) {
            final BaseSetting setting = entry.getValue();
            if (setting != null && setting.getMetadata() != null) {
                ids.add(setting.getMetadata().getCustomerId());
            }
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends BaseSetting> T get(Class<T> type, BeautyMode mode) {
        // isInstance is false for null. So this returns null both when the mode is unset and when
        // it holds an unrelated class. A subclass still matches: a LipColorSetting is returned
        // when BaseSetting.class is asked for.
        final BaseSetting setting = settings.get(mode);
        return type.isInstance(setting) ? (T) setting : null;
    }

    /**
     * A null setting removes the feature. Any change marks the settings as edited by hand.
     */
    public void setSetting(BeautyMode mode, @Nullable BaseSetting setting) {
        // Removal touches only the settings map; an intensity stored for the same mode stays,
        // unlike with removeSetting.
        if (setting == null) {
            settings.remove(mode);
        } else {
            // The object is stored as given, not copied, so later changes the caller makes to it
            // show up in this state.
            settings.put(mode, setting);
        }
        // Set even when nothing really changes, such as storing the same object again or removing
        // an absent mode.
        modified = true;
    }

    public void setBaseSetting(BeautyMode mode, @Nullable BaseSetting setting) {
        setSetting(mode, setting);
    }

    /**
     * Stores setting under the mode it names (a setting made by an edit panel knows its mode).
     */
    public void setBaseSetting(@NonNull BaseSetting setting) {
        // The key comes from the setting's own mode, so a plain BaseSetting whose mode was never
        // set is filed under UNDEFINED.
        setSetting(setting.getBeautyMode(), setting);
    }

    @Nullable
    public BaseSetting getBaseSetting(BeautyMode mode) {
        return getSetting(mode);
    }

    public boolean hasSetting(BeautyMode mode) {
        // True for a setting of any kind or for a set intensity, where 0 counts. Example: blemish
        // removal switched off is stored as 0 and still counts here.
        return settings.containsKey(mode) || isIntSet(getIntensity(mode));
    }

    /**
     * The setting of mode when its SKU is of one of subTypes (any SKU when none are given); null
     * otherwise.
     */
    @Nullable
    public BaseSetting getSetting(BeautyMode mode, com.pf.ymk.model.ItemSubType... subTypes) {
        final BaseSetting setting = settings.get(mode);
        // With no subtypes given, or a null array, the setting is returned without filtering.
        if (setting == null || subTypes == null || subTypes.length == 0) {
            return setting;
        }
        final SkuMetadata metadata = setting.getMetadata();
        // A setting without metadata gives a null subtype, which matches only when the caller
        // passed a null among subTypes.
        final com.pf.ymk.model.ItemSubType subType = metadata == null ? null
                : com.pf.ymk.model.ItemSubType.fromName(mode, metadata.getSubType());
        // Compared by identity. Example: with subTypes (A, B), the setting is returned when its
        // SKU's subtype resolves to A or B, otherwise null.
        for (com.pf.ymk.model.ItemSubType each : subTypes) {
            if (each == subType) {
                return setting;
            }
        }
        return null;
    }

    /** The features the look changes (a setting or an intensity), in feature order. */
    @NonNull
    public List<BeautyMode> getVisibleModes() {
        final List<BeautyMode> modes = new ArrayList<>();
        // Walks every BeautyMode in declaration order and asks hasSetting. The list is therefore
        // in enum order and includes modes that only have an intensity.
        for (BeautyMode mode : BeautyMode.values()) {
            if (hasSetting(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }

    /** The product features of the look (what a consultation shows), in feature order. */
    @NonNull
    public List<BeautyMode> getConsultationModes() {
        final List<BeautyMode> modes = new ArrayList<>();
        // Keeps only the visible modes found in BeautyMode.getSkuFeatures(), in the same order.
        for (BeautyMode mode : getVisibleModes()) {
            if (BeautyMode.getSkuFeatures().contains(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }

    public void removeSetting(BeautyMode mode) {
        // Clears both the setting and the intensity of the mode, so hasSetting becomes false.
        // Marks modified even when nothing was present.
        settings.remove(mode);
        intensities.remove(mode);
        modified = true;
    }

    /**
     * The modes that hold a colour setting.
     */
    @NonNull
    public Set<BeautyMode> getModeSettings() {
        // A read-only view of the map's keys, not a snapshot: modes set or removed later show in
        // it. Modes that only have an intensity never appear.
        return Collections.unmodifiableSet(settings.keySet());
    }

    /** Whether an accessory or wig is drawn over the face. */
    public boolean hasLookOverlay() {
        // Unlike getAccessory, this counts the wig and the eyewear. A setting counts only when
        // isValidSetting passes, which for an accessory needs a pattern guid or colours.
        for (BeautyMode mode : settings.keySet()) {
            if (mode.isAccessory() && isValidSetting(settings.get(mode))) {
                return true;
            }
        }
        return false;
    }

    /** Whether hair dye, or a background (drawn through the person's mask), is set. */
    public boolean hasPeltaRelOrMask() {
        // Both checks use isValidSetting, so a dye or background setting with no pattern and no
        // colours does not count.
        return isValidSetting(settings.get(BeautyMode.HAIR_DYE)) || isValidSetting(settings.get(BeautyMode.BACKGROUND));
    }

    /**
     * For each of the modes that has a setting with an item, "&lt;deep-link type&gt;&lt;suffix&gt;" -> that
     * item's guid (the analytics parameters).
     */
    public Map<String, String> toClfMap(@NonNull Collection<BeautyMode> modes, @NonNull String suffix) {
        // A HashMap, so its key order is not defined. Two modes with the same deep-link type
        // collide on one key, and the later mode in modes wins.
        final Map<String, String> result = new java.util.HashMap<>();
        for (BeautyMode mode : modes) {
            final BaseSetting setting = settings.get(mode);
            // Modes without a setting, or whose item guid is null or empty, are left out.
            if (setting != null && setting.getItemGuid() != null && !setting.getItemGuid().isEmpty()) {
                result.put(mode.getDeepLinkType() + suffix, setting.getItemGuid());
            }
        }
        return result;
    }

    public int getIntensity(BeautyMode mode) {
        // Missing modes read as UNSET (-1000), so callers test with isIntSet before treating the
        // value as a strength.
        final Integer value = intensities.get(mode);
        return value == null ? UNSET : value;
    }

    public void setIntensity(BeautyMode mode, int value) {
        // Values at or below UNSET remove the entry, so setIntensity(mode, UNSET) is how a slider
        // is cleared.
        if (isIntSet(value)) {
            intensities.put(mode, value);
        } else {
            intensities.remove(mode);
        }
        // Marked modified whether the value was stored or removed.
        modified = true;
    }

    /**
     * Sets the three wrinkle sliders together.
     */
    public void setAllWrinkle(int value) {
        // Each of the three calls marks modified, and passing UNSET clears all three sliders.
        setIntensity(BeautyMode.WRINKLE_REMOVAL, value);
        setIntensity(BeautyMode.FOREHEAD_LINES, value);
        setIntensity(BeautyMode.NASOLABIAL_FOLDS, value);
    }

    /**
     * No makeup at all.
     */
    public boolean isDefault() {
        // Stricter than isEmpty: a look guid alone, as from fromLookId, makes this false.
        return settings.isEmpty() && intensities.isEmpty() && lookGuid == null;
    }

    /** No feature set and no intensity changed (the look guid may be set). */
    public boolean isEmpty() {
        return settings.isEmpty() && intensities.isEmpty();
    }

    public boolean isDefaultState() {
        return isDefault();
    }

    // ---- look ----

    /** The look's accessories as the look itself brought them (before the user changed any). */
    @Nullable private AccessorySetting originalAccessory;
    @Nullable private WigSetting originalWig;
    @Nullable private EyewearSetting originalEyewear;

    /**
     * The look's palette guid: that of its background (the toolbar's "palette" is the look's background, as its
     * background switch shows); null when the look has no background.
     */
    @Nullable
    public String getPaletteGuid() {
        // Goes through getBackground, so a BACKGROUND slot holding a class other than
        // BackgroundSetting also gives null.
        BackgroundSetting background = getBackground();
        return background == null ? null : background.getPaletteGuid();
    }

    /** The colours of each mode being edited (the colour state PanelDataCenter.saveModelColors saves a palette from). */
    @NonNull
    public Map<BeautyMode, List<YMKPrimitiveData.ColorData>> getEditingState() {
        // An EnumMap in feature order, with a new list for each mode, so changing the returned
        // lists leaves the settings alone. A setting with no colours still appears, with an empty
        // list.
        Map<BeautyMode, List<YMKPrimitiveData.ColorData>> state = new java.util.EnumMap<>(BeautyMode.class);
        for (Map.Entry<BeautyMode, BaseSetting> e : settings.entrySet()) {
            if (e.getValue() != null && e.getValue().getColors() != null) {
                state.put(e.getKey(), new ArrayList<>(e.getValue().getColors()));
            }
        }
        return state;
    }

    /** The look's accessory other than the wig and the eyewear (a hat, necklace, earrings...), null when none. */
    @Nullable
    public AccessorySetting getAccessory() {
        // Returns the first match in enum order, so only one such accessory is reported even when
        // several are set.
        for (Map.Entry<BeautyMode, BaseSetting> e : settings.entrySet()) {
            if (e.getKey().isAccessory() && e.getKey() != BeautyMode.WIG && e.getKey() != BeautyMode.EYE_WEAR
                    && e.getValue() instanceof AccessorySetting && isValidSetting(e.getValue())) {
                return (AccessorySetting) e.getValue();
            }
        }
        return null;
    }

    public void setOriginalAccessory(@Nullable AccessorySetting accessory) {
        // Stored through copy(), which keeps the accessory's own class, so later edits to the
        // argument leave the recorded original unchanged. Null clears it.
        originalAccessory = accessory == null ? null : accessory.copy();
    }

    public void setOriginalWig(@Nullable WigSetting wig) {
        // Copied with the WigSetting copy constructor, and the eyewear below likewise, so the
        // record is independent of the argument.
        originalWig = wig == null ? null : new WigSetting(wig);
    }

    public void setOriginalEyewear(@Nullable EyewearSetting eyewear) {
        originalEyewear = eyewear == null ? null : new EyewearSetting(eyewear);
    }

    /** The style (styleId) of the lipstick, foundation and blush settings; null where the mode is not set. */
    @Nullable
    public String getLipstickStyle() {
        return getStyleOf(BeautyMode.LIP_STICK);
    }

    /**
     * Ignored when no lipstick is set; the style lives on the setting object, not in this class.
     */
    public void setLipstickStyle(@Nullable String style) {
        setStyleOf(BeautyMode.LIP_STICK, style);
    }

    @Nullable
    public String getFoundationStyle() {
        return getStyleOf(BeautyMode.SKIN_TONER);
    }

    public void setFoundationStyle(@Nullable String style) {
        setStyleOf(BeautyMode.SKIN_TONER, style);
    }

    @Nullable
    public String getBlushStyle() {
        return getStyleOf(BeautyMode.BLUSH);
    }

    public void setBlushStyle(@Nullable String style) {
        setStyleOf(BeautyMode.BLUSH, style);
    }

    @Nullable
    private String getStyleOf(BeautyMode mode) {
        // A style is read from the setting object, so a mode without a setting gives null.
        BaseSetting setting = settings.get(mode);
        return setting == null ? null : setting.getStyleId();
    }

    private void setStyleOf(BeautyMode mode, @Nullable String style) {
        BaseSetting setting = settings.get(mode);
        // A missing setting or a null style leaves everything as it was. Since setSetting is not
        // called, modified is not raised either.
        if (setting != null && style != null) {
            setting.setStyleId(style);
        }
    }

    /** The look template the settings came from (the look guid). */
    public String getTemplateGuid() {
        return getLookGuid();
    }

    public String getLookGuid() {
        return lookGuid;
    }

    public String getLookId() {
        return lookGuid;
    }

    /**
     * Changes only the guid; makeupLook is left alone, so getCurrentLookKey and getOriginalLookKey
     * can differ afterwards.
     */
    public void setLookGuid(String lookGuid) {
        this.lookGuid = lookGuid;
    }

    /** Callers' other name for the look guid (BeautyEffectBuilder copies LiveSettings' look guid with it). */
    public String getLookName() {
        return lookGuid;
    }

    /**
     * Writes lookGuid, the same field setLookGuid writes.
     */
    public void setLookName(String lookGuid) {
        this.lookGuid = lookGuid;
    }

    public int getLookIntensity() {
        return lookIntensity;
    }

    public void setLookIntensity(int lookIntensity) {
        this.lookIntensity = lookIntensity;
    }

    /** Puts the look's intensity on a look tryout event and logs it. */
    public void fillTryoutEvent(veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent event) {
        // The intensity is sent as its decimal text, so 80 becomes "80"; the event is then
        // submitted and logged.
        event.setIntensity(String.valueOf(lookIntensity));
        event.submit().logSync();
    }

    /** Records each feature the look sets on a save event and logs it. */
    public void logSave(veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSaveEvent event) {
        // Only entries of the settings map are reported; slider intensities are not. Modes that
        // map to EventFeature.UNDEFINED are skipped.
        for (Map.Entry<BeautyMode, BaseSetting> entry : settings.entrySet()) {
            com.pf.ymk.model.YMKFeatures.EventFeature feature = com.pf.ymk.model.YMKFeatures.getEventFeature(entry.getKey(), null);
            if (feature != com.pf.ymk.model.YMKFeatures.EventFeature.UNDEFINED) {
                veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSaveEvent.recordFeatureResult(feature, entry.getValue(), event);
            }
        }
        event.submit().logSync();
    }

    /**
     * Plain accessors; none of these setters marks the state modified, unlike the feature setters.
     */
    public int getIntensityB() { return intensityB; }
    public void setIntensityB(int intensityB) { this.intensityB = intensityB; }
    public boolean hasSticker() { return hasSticker; }
    public void setHasSticker(boolean hasSticker) { this.hasSticker = hasSticker; }
    public boolean isStickerVisible() { return stickerVisible; }
    public void setStickerVisible(boolean stickerVisible) { this.stickerVisible = stickerVisible; }
    public boolean isLookTypeAvailable() { return lookTypeAvailable; }
    public void setLookTypeAvailable(boolean lookTypeAvailable) { this.lookTypeAvailable = lookTypeAvailable; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isAppAdEnabled() { return appAdEnabled; }
    public void setAppAdEnabled(boolean appAdEnabled) { this.appAdEnabled = appAdEnabled; }
    public String getPayloadKeyValue() { return payloadKeyValue; }
    public void setPayloadKeyValue(String payloadKeyValue) { this.payloadKeyValue = payloadKeyValue; }

    public boolean isLookApplied() {
        // Example: after setLookApplied(true) with no guid, or after setMakeupLook(null), this
        // gives false.
        return lookApplied && lookGuid != null;
    }

    public void setLookApplied(boolean lookApplied) {
        this.lookApplied = lookApplied;
    }

    public boolean hasLook() {
        // Any non-null guid counts, including one set by fromLookId without a look object.
        return lookGuid != null;
    }

    /**
     * The store look the settings were made from, or null for makeup made by hand.
     */
    @Nullable
    public YMKPrimitiveData.LookData getMakeupLook() {
        return makeupLook;
    }

    @Nullable
    public YMKPrimitiveData.LookData getLook() {
        return makeupLook;
    }

    public void setMakeupLook(@Nullable YMKPrimitiveData.LookData look) {
        // lookGuid follows the look: a null look clears the guid too, so isLookApplied and hasLook
        // both become false.
        makeupLook = look;
        lookGuid = look == null ? null : look.getGuid();
    }

    /**
     * Takes the look's identity from other (guid, intensity, applied); the features stay.
     */
    public void copyLook(@NonNull MakeupLookSettings other) {
        // Five identity fields are taken. Features, intensities, sessionGuid and modified stay as
        // they were, and makeupLook is shared by reference.
        lookGuid = other.lookGuid;
        lookIntensity = other.lookIntensity;
        lookApplied = other.lookApplied;
        makeupLook = other.makeupLook;
        collectionGuid = other.collectionGuid;
    }

    /**
     * Marks the settings as the user's own look (no store look behind them).
     */
    public void setCustomLook(boolean custom) {
        // Example: true drops makeupLook and sets modified; false changes nothing, since false ||
        // modified keeps the old value.
        if (custom) {
            makeupLook = null;
        }
        modified = custom || modified;
    }

    public boolean isCustomized() {
        // True only for a store look that was edited afterwards. Makeup made by hand has no
        // makeupLook and is never counted as customized.
        return modified && makeupLook != null;
    }

    /** Features were set by hand (on a look or without one). */
    public boolean hasCustomSetting() {
        return modified;
    }

    /** The key of the look shown now (its guid); null for none. */
    @Nullable
    public String getCurrentLookKey() {
        return lookGuid;
    }

    /** The key of the store look the settings were made from; null for makeup made by hand. */
    @Nullable
    public String getOriginalLookKey() {
        // Can differ from getCurrentLookKey after setLookGuid changed the guid without changing
        // makeupLook.
        return makeupLook == null ? null : makeupLook.getGuid();
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getCollectionGuid() {
        return collectionGuid;
    }

    public void setCollectionGuid(String collectionGuid) {
        this.collectionGuid = collectionGuid;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        // Passing false here, or through setEdited, is the only way modified is lowered; the
        // feature setters only ever raise it.
        this.modified = modified;
    }

    public void setEdited(boolean edited) {
        setModified(edited);
    }

    public boolean isSaveToLook() {
        return saveToLook;
    }

    public void setSaveToLook(boolean saveToLook) {
        this.saveToLook = saveToLook;
    }

    public boolean hasSkuSettings() {
        return hasSkuSettings;
    }

    public void setHasSkuSettings(boolean hasSkuSettings) {
        this.hasSkuSettings = hasSkuSettings;
    }

    public boolean shouldReapply() {
        return reapply;
    }

    public void setReapply(boolean reapply) {
        this.reapply = reapply;
    }

    /**
     * Ids of the face paint patterns, in order.
     */
    @NonNull
    public List<String> getFacePaintPatternIds() {
        // Returns the stored setting's own list, which later changes reach, or an immutable empty
        // list when no FacePaintSetting sits under FACE_ART_LAYER_2.
        final FacePaintSetting paint = getFacePaintSetting();
        return paint == null ? Collections.<String>emptyList() : paint.getPatternIds();
    }

    /** An on/off feature (blemish or red eye removal) is switched on. */
    public boolean hasBooleanSetting(BeautyMode mode) {
        // Off is stored as 0, so this needs a set, non-zero value: 1 is on, and 0 or UNSET is off.
        return isIntSetNonZero(getIntensity(mode));
    }

    /** A slider feature (eye size, skin smoother...) has a strength set. */
    public boolean hasFloatSetting(BeautyMode mode) {
        // Unlike hasBooleanSetting, 0 counts as set here.
        return isIntSet(getIntensity(mode));
    }

    public boolean hasBlemishSetting() {
        return isIntSetNonZero(getIntensity(BeautyMode.BLEMISH_REMOVAL));
    }

    /** Blemish removal is on or off (stored as intensity 1 or 0). */
    public void setBlemishRemovalSetting(boolean on) {
        // Off stores 0 rather than removing the intensity. So after switching off, the mode still
        // shows in hasSetting and getVisibleModes, while hasBlemishSetting gives false.
        setIntensity(BeautyMode.BLEMISH_REMOVAL, on ? 1 : 0);
    }

    public boolean getBlemishRemovalSetting() {
        return hasBlemishSetting();
    }

    /**
     * Compares look intensity, applied flag, settings, intensities, look guid and the contour
     * item. Flags such as modified, sessionGuid, aging strength and the two pattern layers are not
     * compared. Settings are compared with each setting class's own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MakeupLookSettings)) return false;
        final MakeupLookSettings that = (MakeupLookSettings) o;
        return lookIntensity == that.lookIntensity && lookApplied == that.lookApplied
                && Objects.equals(settings, that.settings) && Objects.equals(intensities, that.intensities)
                && Objects.equals(lookGuid, that.lookGuid) && Objects.equals(contourSetting, that.contourSetting);
    }

    /**
     * Hashes a subset of what equals compares, so equal objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(settings, intensities, lookGuid, lookIntensity, lookApplied);
    }

    @NonNull
    @Override
    public String toString() {
        // Settings print through each setting's toString: class name, pattern, palette, colour
        // count and intensity.
        return "MakeupLookSettings{look=" + lookGuid + "@" + lookIntensity + (lookApplied ? " applied" : "")
                + ", settings=" + settings + ", intensities=" + intensities + "}";
    }

    // ---- settings of one feature ----

    /**
     * A setting with an intensity a slider changes.
     */
    public interface IntensitySetting {
        /**
         * BaseSetting implements this over its single intensity field, so every setting class
         * offers one slider value.
         */
        int getIntensity();

        void setIntensity(int intensity);
    }

    /**
     * One colour feature: the product (sku), the pattern (shape) and palette (colours) chosen, the
     * colours and how strong they are.
     */
    public static class BaseSetting implements IntensitySetting {
        /**
         * UNDEFINED until a subclass constructor or setBeautyMode sets it.
         * setBaseSetting(BaseSetting) files the setting under this mode.
         */
        protected BeautyMode beautyMode = BeautyMode.UNDEFINED;
        /**
         * Shared, not copied, by the copy constructor; equals compares only its SKU guid.
         */
        protected SkuMetadata skuMetadata;
        protected String patternGuid;
        protected String paletteGuid;
        protected String pattern2Guid;
        protected String styleId;
        protected String itemGuid;
        protected String name;
        /**
         * Never null: setColors turns null into an empty list, and constructors copy the caller's
         * list in.
         */
        protected List<YMKPrimitiveData.ColorData> colors = new ArrayList<>();
        /**
         * One strength per colour. EyeShadowSetting keeps it parallel to its colour units.
         */
        protected List<Integer> intensities = new ArrayList<>();
        protected int intensity;
        protected int ombreRange;
        protected int ombreLineOffset;
        protected boolean reversed;
        protected String patternType;
        /**
         * Placement used by the accessories; the copy constructor shares the same object rather
         * than copying it.
         */
        protected UITransform transform;
        /** The user picked colours other than the palette's own (a custom colour). */
        protected boolean colorChanged;

        /**
         * Empty setting: no SKU, pattern or palette, empty lists, intensity 0 and mode UNDEFINED.
         */
        public BaseSetting() {
        }

        public BaseSetting(SkuMetadata skuMetadata, String patternGuid, String paletteGuid, String styleId,
                           @Nullable List<YMKPrimitiveData.ColorData> colors, int intensity) {
            // Delegates with pattern2Guid null.
            this(skuMetadata, patternGuid, paletteGuid, null, styleId, colors, intensity);
        }

        /**
         * An intensity given as a fraction (a test's "50.5") is rounded to the slider's whole steps.
         */
        public BaseSetting(SkuMetadata skuMetadata, String patternGuid, String paletteGuid, String styleId,
                           @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity) {
            // Math.round rounds halves up: 50.5 gives 51, 50.4 gives 50 and -0.5 gives 0. An int
            // argument picks the int constructor instead, with no rounding.
            this(skuMetadata, patternGuid, paletteGuid, null, styleId, colors, Math.round(intensity));
        }

        public BaseSetting(SkuMetadata skuMetadata, String patternGuid, String paletteGuid, String pattern2Guid, String styleId,
                           @Nullable List<YMKPrimitiveData.ColorData> colors, int intensity) {
            this.skuMetadata = skuMetadata;
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.pattern2Guid = pattern2Guid;
            this.styleId = styleId;
            // Goes through setColors so the caller's list is copied and a null becomes an empty
            // list.
            setColors(colors);
            this.intensity = intensity;
        }

        /**
         * A copy of other (the colour list is copied; colours themselves are values).
         */
        public BaseSetting(@NonNull BaseSetting other) {
            // Takes every BaseSetting field. The two lists are new ArrayLists, while the metadata
            // and transform are shared with other.
            beautyMode = other.beautyMode;
            skuMetadata = other.skuMetadata;
            patternGuid = other.patternGuid;
            paletteGuid = other.paletteGuid;
            pattern2Guid = other.pattern2Guid;
            styleId = other.styleId;
            itemGuid = other.itemGuid;
            name = other.name;
            colors = new ArrayList<>(other.colors);
            intensities = new ArrayList<>(other.intensities);
            intensity = other.intensity;
            ombreRange = other.ombreRange;
            ombreLineOffset = other.ombreLineOffset;
            reversed = other.reversed;
            patternType = other.patternType;
            transform = other.transform;
            colorChanged = other.colorChanged;
        }

        /**
         * A copy of the same kind; every kind copies its own fields.
         */
        public BaseSetting copy() {
            // Every subclass overrides this to return its own type. A subclass that did not would
            // be copied as a plain BaseSetting by MakeupLookSettings.copyValuesFrom, and the typed
            // getters would then miss it.
            return new BaseSetting(this);
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        /**
         * Returns this so the call can be chained onto a constructor, as fromLook does.
         */
        public BaseSetting setBeautyMode(BeautyMode beautyMode) {
            this.beautyMode = beautyMode;
            return this;
        }

        public SkuMetadata getMetadata() { return skuMetadata; }
        public SkuMetadata getSkuMetadata() { return skuMetadata; }
        public void setMetadata(SkuMetadata skuMetadata) { this.skuMetadata = skuMetadata; }
        /**
         * Null when there is no metadata; equals compares settings through this value.
         */
        public String getSkuGuid() { return skuMetadata == null ? null : skuMetadata.getSkuGuid(); }
        public String getPatternGuid() { return patternGuid; }
        public String getPatternId() { return patternGuid; }
        public void setPatternGuid(String patternGuid) { this.patternGuid = patternGuid; }
        public void setPatternId(String patternGuid) { this.patternGuid = patternGuid; }
        public String getPaletteGuid() { return paletteGuid; }
        public String getPaletteId() { return paletteGuid; }
        public void setPaletteGuid(String paletteGuid) { this.paletteGuid = paletteGuid; }
        public String getPattern2Id() { return pattern2Guid; }
        public String getStyleId() { return styleId; }
        public void setStyleId(String styleId) { this.styleId = styleId; }
        public String getItemGuid() { return itemGuid; }
        public void setItemGuid(String itemGuid) { this.itemGuid = itemGuid; }
        public String getSkuItemId() { return itemGuid; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        /**
         * The live list, not a copy: changes made through it show up in the setting and in equals.
         */
        @NonNull
        public List<YMKPrimitiveData.ColorData> getColors() { return colors; }

        public boolean isColorChanged() { return colorChanged; }

        public void setColorChanged(boolean colorChanged) { this.colorChanged = colorChanged; }

        public void setColors(@Nullable List<YMKPrimitiveData.ColorData> colors) {
            // A null argument leaves an empty list rather than null, which the @NonNull getColors
            // relies on.
            this.colors = colors == null ? new ArrayList<YMKPrimitiveData.ColorData>() : new ArrayList<>(colors);
        }

        /**
         * Null when there are no colours, rather than an exception.
         */
        @Nullable
        public YMKPrimitiveData.ColorData getFirstColor() { return colors.isEmpty() ? null : colors.get(0); }

        /**
         * The single colour is wrapped and then copied by setColors, so the stored list can still
         * be changed.
         */
        public void setColor(YMKPrimitiveData.ColorData color) { setColors(Collections.singletonList(color)); }

        @Nullable
        public YMKPrimitiveData.ColorData getColor() { return getFirstColor(); }

        @Override
        public int getIntensity() { return intensity; }

        @Override
        public void setIntensity(int intensity) { this.intensity = intensity; }

        /**
         * Strength is another name for the intensity field.
         */
        public int getStrength() { return intensity; }
        public void setStrength(int strength) { this.intensity = strength; }

        @NonNull
        public List<Integer> getIntensities() { return intensities; }
        /**
         * Copies the values; null gives an empty list.
         */
        public void setIntensities(@Nullable List<Integer> values) { intensities = values == null ? new ArrayList<Integer>() : new ArrayList<>(values); }

        public int getOmbreRange() { return ombreRange; }
        public void setOmbreRange(int ombreRange) { this.ombreRange = ombreRange; }
        public int getOmbreLineOffset() { return ombreLineOffset; }
        public void setOmbreLineOffset(int ombreLineOffset) { this.ombreLineOffset = ombreLineOffset; }
        /** The setting names a palette (its colours can be looked up). */
        public boolean isAvailable() { return paletteGuid != null && !paletteGuid.isEmpty(); }
        public boolean isReversed() { return reversed; }
        public void setReversed(boolean reversed) { this.reversed = reversed; }
        public boolean isColorReversed() { return reversed; }
        public String getPatternType() { return patternType; }
        public void setPatternType(String patternType) { this.patternType = patternType; }
        public UITransform getTransform() { return transform; }

        /**
         * Same product, pattern, palette, colours and strength.
         */
        public boolean isSameAs(@Nullable BaseSetting other) {
            return equals(other);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The classes must match exactly, so a LipColorSetting never equals a BaseSetting with
            // the same values. This check also keeps the casts in subclass equals from failing.
            if (o == null || o.getClass() != getClass()) return false;
            final BaseSetting that = (BaseSetting) o;
            // Not compared: mode, style id, item guid, name, pattern type, transform and
            // colorChanged. The SKU is compared by its guid only.
            return intensity == that.intensity && ombreRange == that.ombreRange && ombreLineOffset == that.ombreLineOffset
                    && reversed == that.reversed && Objects.equals(patternGuid, that.patternGuid)
                    && Objects.equals(paletteGuid, that.paletteGuid) && Objects.equals(pattern2Guid, that.pattern2Guid)
                    && Objects.equals(getSkuGuid(), that.getSkuGuid()) && Objects.equals(colors, that.colors)
                    && Objects.equals(intensities, that.intensities);
        }

        @Override
        public int hashCode() {
            // Hashes a subset of what equals compares, so equal settings always hash alike.
            return Objects.hash(patternGuid, paletteGuid, colors, intensity);
        }

        @NonNull
        @Override
        public String toString() {
            return getClass().getSimpleName() + "{pattern=" + patternGuid + ", palette=" + paletteGuid + ", colors=" + colors.size() + ", intensity=" + intensity + "}";
        }
    }

    /**
     * A slider feature kept as a setting (with the product it belongs to).
     */
    public static class FeatureSetting extends BaseSetting {
        public FeatureSetting() {
        }

        public FeatureSetting(SkuMetadata metadata) {
            // Only the metadata is set; the lists stay empty and the mode UNDEFINED.
            this.skuMetadata = metadata;
        }

        public FeatureSetting(@NonNull BaseSetting other) {
            super(other);
        }

        @Override
        public FeatureSetting copy() {
            // Keeps the FeatureSetting type; subclasses copy their own extra fields in their copy
            // constructors.
            return new FeatureSetting(this);
        }

        /** An item is chosen: the setting puts something on the photo. */
        public boolean isEnabled() {
            return itemGuid != null && !itemGuid.isEmpty();
        }
    }

    /**
     * An immutable value: four final ints compared field by field. LipColorSetting copies can
     * therefore share one instance.
     */
    public static class ShimmerSetting {
        public final int intensity;
        public final int granularity;
        public final int density;
        public final int glow;

        public ShimmerSetting(int intensity, int granularity, int density, int glow) {
            this.intensity = intensity;
            this.granularity = granularity;
            this.density = density;
            this.glow = glow;
        }

        public int getIntensity() { return intensity; }
        public int getGranularity() { return granularity; }
        public int getDensity() { return density; }
        public int getGlow() { return glow; }

        /** The engine's form of this shimmer. */
        public UIShimmer toUiShimmer() {
            // Builds a new engine object on each call, carrying the four values across unchanged.
            final UIShimmer shimmer = new UIShimmer();
            shimmer.setIntensity(intensity);
            shimmer.setGranularity(granularity);
            shimmer.setDensity(density);
            shimmer.setGlow(glow);
            return shimmer;
        }

        public UIShimmer toNative() {
            return toUiShimmer();
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is also false for null, so no separate null check is needed.
            if (!(o instanceof ShimmerSetting)) return false;
            final ShimmerSetting s = (ShimmerSetting) o;
            return intensity == s.intensity && granularity == s.granularity && density == s.density && glow == s.glow;
        }

        @Override
        public int hashCode() {
            return Objects.hash(intensity, granularity, density, glow);
        }
    }

    /**
     * Lipstick: the colours plus texture (style), a secondary colour and shimmer.
     */
    public static class LipColorSetting extends BaseSetting {
        protected String texture;
        protected int colorId;
        protected ShimmerSetting shimmer;

        public LipColorSetting(SkuMetadata sku, String patternGuid, String paletteGuid, String styleId,
                               @Nullable List<YMKPrimitiveData.ColorData> colors, int intensity, int colorId, @Nullable ShimmerSetting shimmer) {
            // The texture stays null here; only the lipstick-type constructor sets it.
            super(sku, patternGuid, paletteGuid, styleId, colors, intensity);
            this.colorId = colorId;
            this.shimmer = shimmer;
            beautyMode = BeautyMode.LIP_STICK;
        }

        /**
         * A lipstick of a given type (gloss, metallic...), kept as its texture name.
         */
        public LipColorSetting(SkuMetadata sku, String patternGuid, String paletteGuid, String styleId,
                               @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity,
                               YMKPrimitiveData.LipstickType lipstickType, @Nullable ShimmerSetting shimmer) {
            // colorId stays 0 with this constructor, and BaseSetting rounds the float intensity.
            super(sku, patternGuid, paletteGuid, styleId, colors, intensity);
            // lipstickType must not be null. Its texture name is what equals compares later.
            texture = lipstickType.getTextureName();
            this.shimmer = shimmer;
            beautyMode = BeautyMode.LIP_STICK;
        }

        public LipColorSetting(@NonNull LipColorSetting other) {
            super(other);
            texture = other.texture;
            colorId = other.colorId;
            // The shimmer is shared, which is enough since a ShimmerSetting cannot change.
            shimmer = other.shimmer;
        }

        @Override
        public LipColorSetting copy() {
            return new LipColorSetting(this);
        }

        public String getTexture() { return texture; }
        public void setTexture(String texture) { this.texture = texture; }
        public int getColorId() { return colorId; }
        public ShimmerSetting getShimmer() { return shimmer; }
        public void setShimmer(ShimmerSetting shimmer) { this.shimmer = shimmer; }

        @Override
        public boolean equals(Object o) {
            // super.equals has already checked for the same class, so the casts cannot fail.
            // colorId is not compared.
            return super.equals(o) && Objects.equals(texture, ((LipColorSetting) o).texture)
                    && Objects.equals(shimmer, ((LipColorSetting) o).shimmer);
        }

        @Override
        public int hashCode() {
            // Texture and shimmer are left out of the hash, which stays consistent with equals.
            return super.hashCode();
        }
    }

    /**
     * A brow carries geometry (curvature, thickness, position, definition), reshape values that
     * start as UNSET, 3D mask values and an eyebrow mode. Each constructor sets a different subset
     * of these.
     */
    public static class EyebrowSetting extends BaseSetting {
        protected int browCurvature;
        protected int browThickness;
        /** The eyebrow reshape (arch, height and distance sliders); UNSET until the user reshapes. */
        protected int browArch = UNSET;
        protected int browHeight = UNSET;
        protected int browDistance = UNSET;
        protected int browDefinition;
        protected int browHeadLocation;
        protected int browTailLocation;
        protected float browPositionX;
        protected float browPositionY;
        /**
         * -1 until the first constructor is given a ratio; getOversizedRatio rounds it.
         */
        protected float oversizedRatio = -1.0f;
        protected boolean leftFlipped;
        protected boolean rightFlipped;
        protected YMKPrimitiveData.EyebrowMode eyebrowMode = YMKPrimitiveData.EyebrowMode.NONE;
        protected int maskIntensity;
        protected int maskStrength;
        protected int maskOpacity;
        protected boolean highlightEnabled;
        protected boolean shadeEnabled;
        protected boolean enabled = true;

        public EyebrowSetting(String skuGuid, String patternGuid, String paletteGuid,
                              @Nullable List<YMKPrimitiveData.ColorData> colors, float oversizedRatio, int intensity) {
            // A null SKU guid is replaced before the custom metadata is built. The brow's geometry
            // stays at its defaults.
            super(SkuMetadata.createWithName(skuGuid == null ? "" : skuGuid, "Custom"), patternGuid, paletteGuid, null, colors, intensity);
            this.oversizedRatio = oversizedRatio;
            beautyMode = BeautyMode.EYE_BROW;
        }

        /**
         * A 3D brow: the shape values the test or the pattern's mask give, the mask's own
         * strength values, and the pattern's eyebrow mode.
         */
        public EyebrowSetting(SkuMetadata sku, String patternGuid, String paletteGuid,
                              @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity,
                              int curvature, int thickness, int positionX, int positionY, int definition,
                              int maskIntensity, int maskStrength, int maskOpacity,
                              boolean highlightEnabled, boolean shadeEnabled, YMKPrimitiveData.EyebrowMode eyebrowMode) {
            // Goes through the 2D constructor for the shared parts, then adds the 3D geometry and
            // mask values. The integer positions are stored as floats.
            this(sku, patternGuid, paletteGuid, colors, intensity, definition, eyebrowMode);
            browCurvature = curvature;
            browThickness = thickness;
            browPositionX = positionX;
            browPositionY = positionY;
            this.maskIntensity = maskIntensity;
            this.maskStrength = maskStrength;
            this.maskOpacity = maskOpacity;
            this.highlightEnabled = highlightEnabled;
            this.shadeEnabled = shadeEnabled;
        }

        /**
         * A 2D brow: only the shape ("definition") is set.
         */
        public EyebrowSetting(SkuMetadata sku, String patternGuid, String paletteGuid,
                              @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity,
                              int definition, YMKPrimitiveData.EyebrowMode eyebrowMode) {
            // Every geometry value other than definition stays 0, and the reshape values stay
            // UNSET.
            super(sku, patternGuid, paletteGuid, null, colors, intensity);
            browDefinition = definition;
            this.eyebrowMode = eyebrowMode;
            beautyMode = BeautyMode.EYE_BROW;
        }

        /**
         * The live camera's brow: its colors, strength, palette, style and second pattern, with the
         * applied pattern's eyebrow mode.
         */
        public EyebrowSetting(@Nullable List<YMKPrimitiveData.ColorData> colors, int intensity, String paletteGuid,
                              String styleId, String pattern2Guid, YMKPrimitiveData.EyebrowMode eyebrowMode) {
            // No SKU and no first pattern; the second pattern goes into the pattern2Guid position.
            super(null, null, paletteGuid, pattern2Guid, styleId, colors, intensity);
            this.eyebrowMode = eyebrowMode;
            beautyMode = BeautyMode.EYE_BROW;
        }

        /** The brow's pattern is a hair-dye (brow dye) pattern: its pattern has a dye type. */
        public boolean isPeltaRel() {
            // Looks the pattern up by guid on each call; an unknown pattern gives false.
            final YMKPrimitiveData.PatternData pattern = veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.getPattern(patternGuid);
            return pattern != null && pattern.getPeltaRelPatternType() != YMKPrimitiveData.PeltaRelPatternType.NONE;
        }

        public EyebrowSetting(@NonNull EyebrowSetting other) {
            // Copies every brow field after the base fields, so nothing of the brow is lost in a
            // copy.
            super(other);
            eyebrowMode = other.eyebrowMode;
            maskIntensity = other.maskIntensity;
            maskStrength = other.maskStrength;
            maskOpacity = other.maskOpacity;
            highlightEnabled = other.highlightEnabled;
            shadeEnabled = other.shadeEnabled;
            enabled = other.enabled;
            browCurvature = other.browCurvature;
            browThickness = other.browThickness;
            browArch = other.browArch;
            browHeight = other.browHeight;
            browDistance = other.browDistance;
            browDefinition = other.browDefinition;
            browHeadLocation = other.browHeadLocation;
            browTailLocation = other.browTailLocation;
            browPositionX = other.browPositionX;
            browPositionY = other.browPositionY;
            oversizedRatio = other.oversizedRatio;
            leftFlipped = other.leftFlipped;
            rightFlipped = other.rightFlipped;
        }

        @Override
        public EyebrowSetting copy() {
            return new EyebrowSetting(this);
        }

        /** The brow reshape sliders, on the brow's shape values: height and distance move it, arch bends it. */
        public int getHeight() { return Math.round(browPositionY); }
        public void setHeight(int v) { browPositionY = v; }
        public int getThickness() { return browThickness; }
        public void setThickness(int v) { browThickness = v; }
        public int getArch() { return browCurvature; }
        public void setArch(int v) { browCurvature = v; }
        /**
         * Positions are floats rounded to whole slider steps; for example 12.5 reads as 13.
         */
        public int getDistance() { return Math.round(browPositionX); }
        public void setDistance(int v) { browPositionX = v; }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public YMKPrimitiveData.EyebrowMode getEyebrowMode() { return eyebrowMode; }
        @Nullable
        public YMKPrimitiveData.ColorData getColorData() { return getFirstColor(); }

        public int getBrowCurvature() { return browCurvature; }
        public void setBrowCurvature(int v) { browCurvature = v; }
        public int getBrowThickness() { return browThickness; }
        public int getBrowArch() { return browArch; }
        public void setBrowArch(int v) { browArch = v; }
        public int getBrowHeight() { return browHeight; }
        public void setBrowHeight(int v) { browHeight = v; }
        public int getBrowDistance() { return browDistance; }
        public void setBrowDistance(int v) { browDistance = v; }

        /** Whether any reshape slider (height, thickness, arch, distance) moved the brow. */
        public boolean hasReshape() {
            // Arch, height and distance start at UNSET and thickness at 0, so a new brow gives
            // false. Any of the four set to a value that is set and non-zero gives true.
            return isIntSetNonZero(browHeight) || isIntSetNonZero(browThickness)
                    || isIntSetNonZero(browArch) || isIntSetNonZero(browDistance);
        }

        /** Whether the look draws a brow pattern. */
        public boolean hasPattern() {
            // True for a non-null, non-empty pattern guid.
            return !isEmpty(getPatternGuid());
        }

        /** The brow pattern's hidden intensity stored with its palette; -1 when none is stored. */
        public int getHiddenIntensity() {
            // Reads the value stored for this pattern and palette pair as text.
            final String value = makeup.pattern.PatternLookup.getHiddenIntensity(app.ids.YmkDatabase.getReadableDatabase(), getPatternGuid(), getPaletteGuid());
            try {
                // Surrounding spaces are trimmed, so " 40 " gives 40; text that is not a whole
                // number gives -1.
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        public void setBrowThickness(int v) { browThickness = v; }
        public int getBrowDefinition() { return browDefinition; }
        public void setBrowDefinition(int v) { browDefinition = v; }
        public int getBrowHeadLocation() { return browHeadLocation; }
        public void setBrowHeadLocation(int v) { browHeadLocation = v; }
        public int getBrowTailLocation() { return browTailLocation; }
        public void setBrowTailLocation(int v) { browTailLocation = v; }
        // The brow panel's sliders and the constructor take whole values.
        public int getBrowPositionX() { return Math.round(browPositionX); }
        public int getBrowPositionY() { return Math.round(browPositionY); }
        /**
         * -1 for a brow that was never given a ratio.
         */
        public int getOversizedRatio() { return Math.round(oversizedRatio); }
        /** A 3D brow (EyebrowMode.THREE_D) is drawn from its model rather than a 2D mask. */
        public boolean is3D() { return eyebrowMode.is3D(); }
        public boolean isLeftFlipped() { return leftFlipped; }
        public boolean isRightFlipped() { return rightFlipped; }
        public List<YMKPrimitiveData.ColorData> getColorList() { return getColors(); }
        public void setColorList(List<YMKPrimitiveData.ColorData> colors) { setColors(colors); }

        // The camera eyebrow panel's names for the brow geometry (the same values as getBrow*).
        public int getCurvature() { return browCurvature; }
        public void setCurvature(int v) { browCurvature = v; }
        /**
         * Definition has three setters here, all writing the same field the 2D constructor sets.
         */
        public int getDefinition() { return browDefinition; }
        public void setDefinition(int v) { browDefinition = v; }
        public void setPatternDefinition(int v) { browDefinition = v; }
        public int getPositionX() { return Math.round(browPositionX); }
        public int getPositionY() { return Math.round(browPositionY); }
        public int getHeadLocation() { return browHeadLocation; }
        public void setHeadLocation(int v) { browHeadLocation = v; }
        public int getTailLocation() { return browTailLocation; }
        public void setTailLocation(int v) { browTailLocation = v; }
        /** The brow was shaped beyond the pattern's defaults (a reshape slider moved). */
        public boolean isCustomized() { return hasReshape(); }
    }

    /**
     * Hair dye: the colours of one to three sections, each with its own intensity and shine.
     */
    public static class PeltaRelSetting extends BaseSetting {
        /**
         * One shine per colour section; setShines copies what it is given.
         */
        protected List<Integer> shines = new ArrayList<>();
        protected List<String> colorReferences = new ArrayList<>();
        protected boolean enabled = true;
        protected float faceAlpha = 1.0f;
        protected boolean alphaOverride;
        @Nullable
        protected PeltaRel peltaRel;
        protected List<String> paletteIds = new ArrayList<>();
        @Nullable
        protected String dalveTroGuid;
        /** The editing session (Stylist's) the setting was made in. */
        protected String sessionName = com.torletro.youcammakeup.kernelctrl.Stylist.getInstance().getSessionName();

        public PeltaRelSetting(@NonNull BaseSetting base, @Nullable List<Integer> shines) {
            // Takes every base field through the copy constructor, so the caller can go on using
            // its base setting.
            super(base);
            setShines(shines);
            beautyMode = BeautyMode.HAIR_DYE;
        }

        /** A hair dye setting holding a built pattern (its colours and strength count). */
        public PeltaRelSetting(@NonNull BaseSetting base, @NonNull PeltaRel peltaRel) {
            // The shines stay empty with this constructor, and the pattern object is kept by
            // reference.
            super(base);
            this.peltaRel = peltaRel;
            beautyMode = BeautyMode.HAIR_DYE;
        }

        public PeltaRelSetting(@NonNull PeltaRelSetting other) {
            // The session name initializer runs first and calls Stylist again, but its result is
            // replaced with other's name a few lines down.
            super(other);
            peltaRel = other.peltaRel;
            shines = new ArrayList<>(other.shines);
            colorReferences = new ArrayList<>(other.colorReferences);
            enabled = other.enabled;
            faceAlpha = other.faceAlpha;
            alphaOverride = other.alphaOverride;
            paletteIds = new ArrayList<>(other.paletteIds);
            dalveTroGuid = other.dalveTroGuid;
            sessionName = other.sessionName;
        }

        @Override
        public PeltaRelSetting copy() {
            return new PeltaRelSetting(this);
        }

        public String getSessionName() { return sessionName; }
        /** The dye as the stylist takes it: a copy, so later changes to this setting don't reach it. */
        public PeltaRelSetting getDyeSetting() { return copy(); }
        public List<Integer> getShines() { return shines; }
        public List<Integer> getShineIntensities() { return shines; }
        public void setShines(@Nullable List<Integer> shines) { this.shines = shines == null ? new ArrayList<Integer>() : new ArrayList<>(shines); }
        public List<String> getColorReferences() { return colorReferences; }
        /** The colour group (palette colour reference) of each colour, in colour order. */
        public List<String> getGroupIds() { return colorReferences; }
        public List<String> getItemGuids() { return colorReferences; }
        public List<YMKPrimitiveData.ColorData> getColorDataList() { return getColors(); }
        /** The dye's SKU (one, or none). */
        public List<String> getSkuGuids() {
            // The one-SKU list cannot be changed, while the empty one is a new ArrayList.
            return getSkuGuid() == null ? new ArrayList<String>() : Collections.singletonList(getSkuGuid());
        }
        /** The palettes (one) the dye takes its colours from; empty without one. */
        public List<String> getPatternIds() { return paletteGuid == null || paletteGuid.isEmpty() ? new ArrayList<String>() : Collections.singletonList(paletteGuid); }
        /** The held pattern's ombre colours are swapped (false without a pattern). */
        public boolean isSwapped() { return peltaRel != null && peltaRel.isSwapped(); }
        /** The dye's pattern, used when it names no palette. */
        public String getDefaultPatternId() { return patternGuid; }
        public void setColorReferences(@Nullable List<String> refs) { colorReferences = refs == null ? new ArrayList<String>() : new ArrayList<>(refs); }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public void setFaceAlpha(float alpha) { faceAlpha = alpha; }
        public void setAlphaOverride(boolean override) { alphaOverride = override; }
        @Nullable
        public PeltaRel getPeltaRel() { return peltaRel; }

        /** The palette of each colour (one palette shared by all colours when only it is set). */
        public List<String> getPaletteIds() {
            // An explicit per-colour list wins. Otherwise the single palette guid is returned
            // once, and with neither the list is empty. Example: paletteIds empty and paletteGuid
            // "p" give ["p"].
            if (!paletteIds.isEmpty()) {
                return paletteIds;
            }
            return android.text.TextUtils.isEmpty(paletteGuid) ? Collections.<String>emptyList() : Collections.singletonList(paletteGuid);
        }

        public void setPaletteIds(@Nullable List<String> ids) { paletteIds = ids == null ? new ArrayList<String>() : new ArrayList<>(ids); }

        /** The SKU set (DalveTro) the colours came from, or null for single palettes. */
        @Nullable
        public String getDalveTroGuid() { return dalveTroGuid; }

        public void setDalveTroGuid(@Nullable String guid) { dalveTroGuid = guid; }

        /** The image of the setting's pattern (its thumbnail path); "" when the pattern is unknown. */
        public String getPatternPath() {
            // Looks the pattern up on each call.
            final YMKPrimitiveData.PatternData pattern = veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter.getPattern(patternGuid);
            return pattern != null ? pattern.getThumbnailPath() : "";
        }
    }

    public static class FoundationSetting extends BaseSetting {
        /**
         * NORMAL unless the second constructor or setIntensityMode sets another mode.
         */
        protected YMKPrimitiveData.FoundationIntensityMode intensityMode = YMKPrimitiveData.FoundationIntensityMode.NORMAL;

        public FoundationSetting(SkuMetadata sku) {
            // Only the SKU and mode are set: no colours, intensity 0.
            this.skuMetadata = sku;
            beautyMode = BeautyMode.SKIN_TONER;
        }

        public FoundationSetting(SkuMetadata sku, String styleId, @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity,
                                 YMKPrimitiveData.FoundationIntensityMode intensityMode) {
            // No pattern or palette is taken; fromLook sets the palette afterwards.
            super(sku, null, null, styleId, colors, intensity);
            this.intensityMode = intensityMode;
            beautyMode = BeautyMode.SKIN_TONER;
        }

        public FoundationSetting(@NonNull FoundationSetting other) {
            super(other);
            intensityMode = other.intensityMode;
        }

        @Override
        public FoundationSetting copy() {
            return new FoundationSetting(this);
        }

        public YMKPrimitiveData.FoundationIntensityMode getIntensityMode() { return intensityMode; }
        public void setIntensityMode(YMKPrimitiveData.FoundationIntensityMode mode) { intensityMode = mode; }
    }

    /**
     * An accessory placed on the photo: its product, the chosen item and where it sits.
     */
    public static class AccessorySetting extends FeatureSetting {
        /**
         * Set by the constructor; EyewearSetting.isAutoSwitchIn reads its negation.
         */
        protected boolean manuallyPlaced;
        /** The accessory came with an applied look (its recipe), not from the panel. */
        protected boolean inRecipe;
        /** The mask (colour variant) of the accessory's pattern the panel chose; null for the pattern's first. */
        protected YMKPrimitiveData.Mask mask;

        public AccessorySetting(SkuMetadata sku, String itemGuid, @Nullable UITransform transform, boolean manuallyPlaced) {
            this.skuMetadata = sku;
            // The item guid goes to itemGuid, not patternGuid, so the accessory has no pattern
            // until setPatternGuid is called.
            this.itemGuid = itemGuid;
            this.transform = transform;
            this.manuallyPlaced = manuallyPlaced;
        }

        public AccessorySetting(@NonNull AccessorySetting other) {
            super(other);
            manuallyPlaced = other.manuallyPlaced;
            // The mask is shared; the base fields, including the transform, come from the
            // BaseSetting copy constructor.
            mask = other.mask;
            inRecipe = other.inRecipe;
        }

        @Override
        public AccessorySetting copy() {
            return new AccessorySetting(this);
        }

        public boolean isManuallyPlaced() { return manuallyPlaced; }

        public boolean isInRecipe() { return inRecipe; }

        @Nullable
        public YMKPrimitiveData.Mask getMask() { return mask; }

        public void setMask(@Nullable YMKPrimitiveData.Mask mask) { this.mask = mask; }

        /** Where the accessory is worn: on both sides unless a side is hidden (earrings). */
        public YMKPrimitiveData.Effect.Position getPosition() { return YMKPrimitiveData.Effect.Position.BOTH; }
    }

    public static class EyewearSetting extends AccessorySetting {
        public EyewearSetting(SkuMetadata sku, String itemGuid, @Nullable UITransform transform, boolean manual) {
            super(sku, itemGuid, transform, manual);
            // Each accessory subclass only fixes its mode; product, item and placement come from
            // AccessorySetting.
            beautyMode = BeautyMode.EYE_WEAR;
        }

        public EyewearSetting(@NonNull EyewearSetting other) { super(other); }

        /** Placed on the face by the engine (not moved by hand). */
        public boolean isAutoSwitchIn() { return !manuallyPlaced; }

        @Override
        public EyewearSetting copy() { return new EyewearSetting(this); }
    }

    public static class VelleZoSetting extends AccessorySetting {
        public VelleZoSetting(SkuMetadata sku, String itemGuid, @Nullable UITransform transform, boolean manual) {
            super(sku, itemGuid, transform, manual);
            beautyMode = BeautyMode.HAIR_BAND;
        }

        public VelleZoSetting(@NonNull VelleZoSetting other) { super(other); }

        @Override
        public VelleZoSetting copy() { return new VelleZoSetting(this); }
    }

    public static class NecklaceSetting extends AccessorySetting {
        public NecklaceSetting(SkuMetadata sku, String itemGuid, @Nullable UITransform transform, boolean manual) {
            super(sku, itemGuid, transform, manual);
            beautyMode = BeautyMode.NECKLACE;
        }

        public NecklaceSetting(@NonNull NecklaceSetting other) { super(other); }

        @Override
        public NecklaceSetting copy() { return new NecklaceSetting(this); }
    }

    public static class HatSetting extends AccessorySetting {
        public HatSetting(SkuMetadata sku, String itemGuid, @Nullable UITransform transform, boolean manual) {
            super(sku, itemGuid, transform, manual);
            beautyMode = BeautyMode.HAT;
        }

        public HatSetting(@NonNull HatSetting other) { super(other); }

        @Override
        public HatSetting copy() { return new HatSetting(this); }
    }

    /**
     * Earrings sit on both ears; each side has its own place and visibility.
     */
    public static class EarringSetting extends AccessorySetting {
        /**
         * The right ear's placement; the left ear uses the inherited transform field.
         */
        protected UITransform rightTransform;
        protected boolean leftManual;
        protected boolean rightManual;
        protected boolean leftVisible;
        protected boolean rightVisible;

        public EarringSetting(SkuMetadata sku, String itemGuid, @Nullable UITransform left, @Nullable UITransform right,
                              boolean leftManual, boolean rightManual, boolean leftVisible, boolean rightVisible) {
            // The base flag is true when either side was placed by hand.
            super(sku, itemGuid, left, leftManual || rightManual);
            this.rightTransform = right;
            this.leftManual = leftManual;
            this.rightManual = rightManual;
            this.leftVisible = leftVisible;
            this.rightVisible = rightVisible;
            beautyMode = BeautyMode.EARRINGS;
        }

        @Override
        public YMKPrimitiveData.Effect.Position getPosition() {
            // Example: left visible and right hidden give LEFT; both hidden give NONE; both
            // visible give BOTH.
            return leftVisible && rightVisible ? YMKPrimitiveData.Effect.Position.BOTH
                    : leftVisible ? YMKPrimitiveData.Effect.Position.LEFT
                    : rightVisible ? YMKPrimitiveData.Effect.Position.RIGHT : YMKPrimitiveData.Effect.Position.NONE;
        }

        public EarringSetting(@NonNull EarringSetting other) {
            super(other);
            rightTransform = other.rightTransform;
            leftManual = other.leftManual;
            rightManual = other.rightManual;
            leftVisible = other.leftVisible;
            rightVisible = other.rightVisible;
        }

        @Override
        public EarringSetting copy() { return new EarringSetting(this); }

        public UITransform getLeftTransform() { return transform; }
        public UITransform getRightTransform() { return rightTransform; }
        public boolean isLeftVisible() { return leftVisible; }
        public boolean isRightVisible() { return rightVisible; }
        /** A side placed by hand keeps its angle; the engine turns the other with the face. */
        public boolean isLeftAngleLimited() { return leftManual; }
        public boolean isRightAngleLimited() { return rightManual; }
        /**
         * True only for a recipe earring whose right side is shown.
         */
        public boolean isRightInRecipe() { return inRecipe && rightVisible; }
    }

    public static class WigSetting extends AccessorySetting {
        protected float colorIntensity;
        protected String colorGuid;
        @Nullable
        protected String colorName;
        protected boolean wigVisible = true;
        protected boolean smooth;

        public WigSetting(SkuMetadata sku, String itemGuid, String paletteGuid, @Nullable List<YMKPrimitiveData.ColorData> colors,
                          float colorIntensity, String colorGuid, @Nullable UITransform transform, boolean manual, boolean hidden) {
            super(sku, itemGuid, transform, manual);
            // The wig's palette goes on the base field, and its colours are copied in through
            // setColors.
            this.paletteGuid = paletteGuid;
            setColors(colors);
            this.colorIntensity = colorIntensity;
            this.colorGuid = colorGuid;
            // The constructor takes hidden and stores the opposite, so hidden true gives
            // wigVisible false.
            this.wigVisible = !hidden;
            beautyMode = BeautyMode.WIG;
        }

        public WigSetting(@NonNull WigSetting other) {
            super(other);
            colorIntensity = other.colorIntensity;
            colorGuid = other.colorGuid;
            colorName = other.colorName;
            wigVisible = other.wigVisible;
            smooth = other.smooth;
        }

        @Override
        public WigSetting copy() { return new WigSetting(this); }

        public float getColorIntensity() { return colorIntensity; }
        public String getColorGuid() { return colorGuid; }
        public boolean isWigVisible() { return wigVisible; }
        /** The wig is shown on the photo again (or hidden). */
        public void setDisplayed(boolean displayed) { wigVisible = displayed; }
        /** The name of the editing session the wig's colour was set in. */
        public void setColorName(String name) { colorName = name; }
        public boolean isSmooth() { return smooth; }
        public void setSmooth(boolean smooth) { this.smooth = smooth; }
    }

    public static class ContactLensSetting extends BaseSetting {
        public ContactLensSetting(SkuMetadata sku, String patternGuid, String paletteGuid,
                                  @Nullable List<YMKPrimitiveData.ColorData> colors, int intensity) {
            // sizeIntensity stays 0 with this constructor.
            super(sku, patternGuid, paletteGuid, null, colors, intensity);
            beautyMode = BeautyMode.EYE_CONTACT;
        }

        /**
         * Field initializers run before any constructor body, wherever they are written, so this
         * is 0 when either constructor starts.
         */
        protected int sizeIntensity;

        /**
         * sizeIntensity: how much the lens covers of the iris.
         */
        public ContactLensSetting(SkuMetadata sku, String patternGuid, String paletteGuid,
                                  @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity, int sizeIntensity) {
            super(sku, patternGuid, paletteGuid, null, colors, intensity);
            this.sizeIntensity = sizeIntensity;
            beautyMode = BeautyMode.EYE_CONTACT;
        }

        public ContactLensSetting(@NonNull ContactLensSetting other) {
            super(other);
            sizeIntensity = other.sizeIntensity;
        }

        public int getSizeIntensity() { return sizeIntensity; }
        /** The lens size (its radius slider). */
        public int getRadius() { return sizeIntensity; }
        public void setSizeIntensity(int sizeIntensity) { this.sizeIntensity = sizeIntensity; }

        @Override
        public ContactLensSetting copy() { return new ContactLensSetting(this); }
    }

    /**
     * Eye shadow: one colour unit per area of the palette.
     */
    public static class EyeShadowSetting extends BaseSetting {
        /**
         * One colour of the shadow, its strength and where it comes from. The fields are final, so
         * units can be shared between setting copies.
         */
        public static class ColorUnit {
            public final YMKPrimitiveData.ColorData color;
            public final int intensity;
            @Nullable public final String patternGuid;
            @Nullable public final String paletteGuid;
            public final int colorIndex;
            public final int layer;
            /** The palette's colours colorIndex points into (just the colour for a unit made from one). */
            public final List<YMKPrimitiveData.ColorData> paletteColors;

            public ColorUnit(YMKPrimitiveData.ColorData color, int intensity) {
                this.color = color;
                // A bare colour: no pattern or palette, index and layer -1, and a one-element
                // immutable palette list.
                paletteColors = Collections.singletonList(color);
                this.intensity = intensity;
                patternGuid = null;
                paletteGuid = null;
                colorIndex = -1;
                layer = -1;
            }

            /**
             * The colour colorIndex of the palette's colours, drawn on the pattern's area layer with
             * the intensity that colour carries.
             */
            public ColorUnit(String patternGuid, String paletteGuid, int colorIndex, int layer, List<YMKPrimitiveData.ColorData> paletteColors) {
                // colorIndex must be a valid index into paletteColors, or get throws. The unit's
                // intensity is that colour's own intensity.
                color = paletteColors.get(colorIndex);
                // Copied, so later changes to the caller's list do not reach the unit.
                this.paletteColors = new ArrayList<>(paletteColors);
                intensity = color.getIntensity();
                this.patternGuid = patternGuid;
                this.paletteGuid = paletteGuid;
                this.colorIndex = colorIndex;
                this.layer = layer;
            }

            public YMKPrimitiveData.ColorData getColor() { return color; }
            public int getIntensity() { return intensity; }
            /** The pattern the unit is drawn with ("" for a bare colour). */
            public String getName() { return patternGuid != null ? patternGuid : ""; }
            /** The palette the colour comes from ("" for a bare colour). */
            public String getItemGuid() { return paletteGuid != null ? paletteGuid : ""; }
            /** The pattern's area layer the colour is drawn on. */
            public int getPatternMaskIndex() { return layer; }
            public int getPaletteColorIndex() { return colorIndex; }
            public List<YMKPrimitiveData.ColorData> getColors() { return paletteColors; }
            /** The pattern the unit is drawn with. */
            @Nullable
            public String getGuid() { return patternGuid; }
            /** The unit's colour in getColors(); -1 for a unit made from a single colour. */
            public int getIndex() { return colorIndex; }

            @Override
            public boolean equals(Object o) {
                // Only colour and intensity are compared, so two units on different layers with
                // the same colour and strength are equal.
                return o instanceof ColorUnit && Objects.equals(color, ((ColorUnit) o).color) && intensity == ((ColorUnit) o).intensity;
            }

            @Override
            public int hashCode() { return Objects.hash(color, intensity); }
        }

        protected List<ColorUnit> colorUnits = new ArrayList<>();

        public EyeShadowSetting(SkuMetadata sku, @Nullable Collection<ColorUnit> units) {
            this.skuMetadata = sku;
            // Colours and intensities are appended in unit order, so colors[i] and intensities[i]
            // belong to units[i]. With null units all three lists stay empty.
            if (units != null) {
                colorUnits.addAll(units);
                for (ColorUnit unit : units) {
                    colors.add(unit.color);
                    intensities.add(unit.intensity);
                }
            }
            beautyMode = BeautyMode.EYE_SHADOW;
        }

        public EyeShadowSetting(@NonNull EyeShadowSetting other) {
            super(other);
            // The unit list is new, but the units inside it are shared.
            colorUnits = new ArrayList<>(other.colorUnits);
        }

        @Override
        public EyeShadowSetting copy() { return new EyeShadowSetting(this); }

        public List<ColorUnit> getColorUnits() { return colorUnits; }

        /** Replaces the colour units, and the colours and intensities taken from them. */
        public void setColorUnits(@Nullable Collection<ColorUnit> units) {
            // All three lists are cleared together so they stay parallel.
            colorUnits.clear();
            colors.clear();
            intensities.clear();
            if (units != null) {
                colorUnits.addAll(units);
                for (ColorUnit unit : units) {
                    colors.add(unit.color);
                    intensities.add(unit.intensity);
                }
            }
        }
    }

    /**
     * Highlight and contour of the face: the item chosen and its two strengths.
     */
    public static class HighlightContourSetting extends BaseSetting {
        /**
         * Highlight and contour strengths; getIdx also returns contour.
         */
        protected int highlight;
        protected int contour;

        public HighlightContourSetting(SkuMetadata sku, String itemGuid, String name, @Nullable List<YMKPrimitiveData.ColorData> colors,
                                       String patternGuid, int intensity, int highlight, int contour) {
            // The pattern goes into patternGuid, which getContourPattern returns.
            super(sku, patternGuid, null, null, colors, intensity);
            this.itemGuid = itemGuid;
            this.name = name;
            this.highlight = highlight;
            this.contour = contour;
            beautyMode = BeautyMode.FACE_CONTOUR;
        }

        public HighlightContourSetting(@NonNull HighlightContourSetting other) {
            super(other);
            highlight = other.highlight;
            contour = other.contour;
        }

        @Override
        public HighlightContourSetting copy() { return new HighlightContourSetting(this); }

        public int getHighlight() { return highlight; }
        public int getContour() { return contour; }
        /** The index of the item's colour in use (the builder passes the item's index last). */
        public int getIdx() { return contour; }
        public String getContourPattern() { return patternGuid; }
        public String getHighlightPattern() { return pattern2Guid; }
    }

    public static class FaceArtSetting extends BaseSetting {
        public FaceArtSetting() {
            beautyMode = BeautyMode.FACE_ART;
        }

        /** The face-art materials (pattern guids) in this layer. */
        protected List<String> materialIds = new ArrayList<>();

        /**
         * The base copy runs first. The field initializer's empty list is then replaced by a copy
         * of other's materials.
         */
        public FaceArtSetting(@NonNull FaceArtSetting other) { super(other); materialIds = new ArrayList<>(other.materialIds); }

        @Override
        public FaceArtSetting copy() { return new FaceArtSetting(this); }

        public List<String> getMaterialIds() { return materialIds; }

        public List<String> getFaceArtIds() { return materialIds; }

        public void setMaterialIds(@NonNull List<String> ids) { materialIds = new ArrayList<>(ids); }

        public List<String> getNames() { return materialIds; }
        public List<String> getPatternGuids() { return materialIds; }

        /** The colour of a material: the colour at its position, else the first colour. */
        @Nullable
        public YMKPrimitiveData.ColorData getColorDataFor(String materialId) {
            // Example: materials [a, b] with colours [c0]. Material a gives c0, b's index 1 is
            // past the colours so it also gets c0, and an unknown id (index -1) gets c0 too. With
            // no colours the result is null.
            final int index = materialIds.indexOf(materialId);
            return index >= 0 && index < colors.size() ? colors.get(index) : getFirstColor();
        }
    }

    /**
     * Lip art: a lipstick under a face-art layer.
     */
    public static class LipArtSetting extends BaseSetting {
        protected LipColorSetting lipColor;
        protected FaceArtSetting art;

        public LipArtSetting(@Nullable LipColorSetting lipColor, @Nullable FaceArtSetting art) {
            // Both parts are kept by reference. The base colour, intensity, pattern and palette
            // are copied from the lipstick now and do not follow its later changes.
            this.lipColor = lipColor;
            this.art = art;
            if (lipColor != null) {
                setColors(lipColor.getColors());
                intensity = lipColor.getIntensity();
                patternGuid = lipColor.getPatternGuid();
                paletteGuid = lipColor.getPaletteGuid();
            }
            beautyMode = BeautyMode.LIP_ART;
        }

        /**
         * The live camera's lip art: the art's pattern (its analysis) gives the base lipstick's
         * type, kept as the base's texture.
         */
        public LipArtSetting(@Nullable LipColorSetting lipColor, @Nullable FaceArtSetting art,
                             @Nullable YMKPrimitiveData.PatternData pattern) {
            this(lipColor, art);
            // Changes the texture on the lipstick object passed in, which this setting also holds.
            if (lipColor != null && pattern != null && pattern.getLipstickType() != null) {
                lipColor.setTexture(pattern.getLipstickType().getTextureName());
            }
        }

        public LipArtSetting(@NonNull LipArtSetting other) {
            super(other);
            // The parts are deep-copied, so editing the copy's lipstick or art leaves the source
            // alone.
            lipColor = other.lipColor == null ? null : other.lipColor.copy();
            art = other.art == null ? null : other.art.copy();
        }

        @Override
        public LipArtSetting copy() { return new LipArtSetting(this); }

        public LipColorSetting getLipColorSetting() { return lipColor; }
        public void setLipColorSetting(LipColorSetting lipColor) { this.lipColor = lipColor; }
        public FaceArtSetting getFaceArtSetting() { return art; }
        /** The lipstick under the art. */
        public LipColorSetting getBase() { return lipColor; }
        public FaceArtSetting getFaceArt() { return art; }
    }

    public static class DoubleEyelidSetting extends BaseSetting {
        public DoubleEyelidSetting(String patternGuid, float intensity, YMKPrimitiveData.ColorData color) {
            this.patternGuid = patternGuid;
            // The cast truncates toward zero, so 49.9 gives 49, unlike the BaseSetting float
            // constructor, which rounds.
            this.intensity = (int) intensity;
            setColor(color);
            beautyMode = BeautyMode.DOUBLE_EYELID;
        }

        public DoubleEyelidSetting(@NonNull DoubleEyelidSetting other) { super(other); }

        @Override
        public DoubleEyelidSetting copy() { return new DoubleEyelidSetting(this); }
    }

    public static class ConcealerSetting extends BaseSetting {
        public ConcealerSetting(SkuMetadata sku, String paletteGuid, @Nullable List<YMKPrimitiveData.ColorData> colors, int intensity) {
            super(sku, null, paletteGuid, null, colors, intensity);
            beautyMode = BeautyMode.CONCEALER;
        }

        /** A concealer of the intensity with no product of its own. */
        public ConcealerSetting(int intensity) {
            // No SKU, palette or colours.
            this(null, null, null, intensity);
        }

        public ConcealerSetting(@NonNull ConcealerSetting other) { super(other); }

        /** Set to some strength (0 or an unset value leaves the feature off). */
        public boolean isValid() { return intensity > 0; }

        @Override
        public ConcealerSetting copy() { return new ConcealerSetting(this); }
    }

    /**
     * Face paint patterns laid over the face, in order.
     */
    public static class FacePaintSetting extends BaseSetting {
        protected List<String> patternIds = new ArrayList<>();

        public FacePaintSetting() {
            // Face paint is filed under FACE_ART_LAYER_2, which getFacePaintSetting and
            // getFacePaintPatternIds read.
            beautyMode = BeautyMode.FACE_ART_LAYER_2;
        }

        public FacePaintSetting(@NonNull FacePaintSetting other) {
            super(other);
            patternIds = new ArrayList<>(other.patternIds);
        }

        @Override
        public FacePaintSetting copy() { return new FacePaintSetting(this); }

        public List<String> getPatternIds() { return patternIds; }
        public void setPatternIds(@Nullable List<String> ids) { patternIds = ids == null ? new ArrayList<String>() : new ArrayList<>(ids); }
    }

    /**
     * A background in place of the photo's own.
     */
    public static class BackgroundSetting extends BaseSetting {
        /**
         * Any object. The getters return it only when it is a background.BackgroundInfo; anything
         * else reads as null.
         */
        protected final Object info;

        public BackgroundSetting(Object backgroundInfo) {
            this.info = backgroundInfo;
            beautyMode = BeautyMode.BACKGROUND;
        }

        public BackgroundSetting(@NonNull BackgroundSetting other) {
            super(other);
            info = other.info;
            // customImagePath is declared below, but its initializer runs before this body, so the
            // copied path is not overwritten.
            customImagePath = other.customImagePath;
        }

        /** The user's own background picture (file name in the background folder); "" for none. */
        public String customImagePath = "";

        public void setImagePath(@Nullable String path) {
            // A null path is stored as the empty string.
            customImagePath = path != null ? path : "";
        }

        public background.BackgroundInfo getEffectData() {
            return getBackgroundInfo();
        }

        @Override
        public BackgroundSetting copy() { return new BackgroundSetting(this); }

        /** The installed background the setting shows (null when it holds something else). */
        public background.BackgroundInfo getItem() {
            return getBackgroundInfo();
        }

        /** The installed background, or null when this setting holds something else. */
        public background.BackgroundInfo getBackgroundInfo() {
            return info instanceof background.BackgroundInfo ? (background.BackgroundInfo) info : null;
        }

        public background.BackgroundInfo getInfo() {
            return getBackgroundInfo();
        }

        /** A background sold for purchase (not free, not an NFT). */
        public boolean isPremium() {
            background.BackgroundInfo bg = getBackgroundInfo();
            // False when no BackgroundInfo is held.
            return bg != null && bg.usageType == veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.background.BackgroundUsageType.PURCHASE;
        }
    }

    /**
     * A colour effect (filter) of an effect pack over the whole photo.
     */
    public static class EffectSetting extends BaseSetting {
        /**
         * Held as plain objects; the getters return them only when they are of the effect pack
         * classes.
         */
        protected Object packInfo;
        protected Object itemInfo;

        public EffectSetting(Object packInfo, Object itemInfo) {
            this.packInfo = packInfo;
            this.itemInfo = itemInfo;
            beautyMode = BeautyMode.COLOR_EFFECT;
        }

        public EffectSetting(@NonNull EffectSetting other) {
            super(other);
            packInfo = other.packInfo;
            itemInfo = other.itemInfo;
        }

        @Override
        public EffectSetting copy() { return new EffectSetting(this); }

        /** The effect pack, or null when this setting was made from a live colour effect (an id). */
        public app.effect.EffectPackInfo getPackInfo() {
            return packInfo instanceof app.effect.EffectPackInfo ? (app.effect.EffectPackInfo) packInfo : null;
        }

        /** The effect of the pack, or null when this setting was made from a live colour effect. */
        public app.effect.EffectPackItemInfo getItemInfo() {
            return itemInfo instanceof app.effect.EffectPackItemInfo ? (app.effect.EffectPackItemInfo) itemInfo : null;
        }

        /** An effect whose pack is sold for purchase (not free, not an NFT). */
        public boolean isPremium() {
            app.effect.EffectPackInfo pack = getPackInfo();
            // False without a pack, as for a setting made from a live colour effect id.
            return pack != null && pack.usageType == veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.effect.EffectUsageType.PURCHASE;
        }

        public app.effect.EffectPackInfo getEffectPackInfo() { return getPackInfo(); }

        /** The effect applied (its guid). */
        public app.effect.EffectPackItemInfo getEffect() { return getItemInfo(); }

        /** The effect as a member of its pack (its packGuid). */
        public app.effect.EffectPackItemInfo getPack() { return getItemInfo(); }

        public app.effect.EffectPackItemInfo getEffectPackItemInfo() { return getItemInfo(); }
    }

    /**
     * The pattern each feature of a look uses (for looks saved by the user).
     */
    public static class LookPatternSetting extends BaseSetting {
        /**
         * Per-mode pattern guids for a saved look, filled through setPattern and copied by the
         * copy constructor.
         */
        protected final Map<BeautyMode, String> patterns = new EnumMap<>(BeautyMode.class);

        /**
         * Leaves the mode UNDEFINED, unlike the layer constructor, which sets FACE_CONTOUR.
         */
        public LookPatternSetting() {
        }

        /**
         * Declared after a constructor but set to 0 before any constructor body, like the two
         * fields below.
         */
        protected int secondaryIntensity;
        protected int layer;
        protected int colorIndex;

        /**
         * One layer of a pattern (the highlight is layer 0, the contour layer 1) in the palette's
         * colour colorIndex.
         */
        public LookPatternSetting(SkuMetadata sku, String patternGuid, String paletteGuid,
                                  @Nullable List<YMKPrimitiveData.ColorData> colors, float intensity,
                                  int secondaryIntensity, int layer, int colorIndex) {
            // BaseSetting rounds the float intensity to a whole value.
            super(sku, patternGuid, paletteGuid, null, colors, intensity);
            this.secondaryIntensity = secondaryIntensity;
            this.layer = layer;
            this.colorIndex = colorIndex;
            beautyMode = BeautyMode.FACE_CONTOUR;
        }

        public LookPatternSetting(@NonNull LookPatternSetting other) {
            super(other);
            patterns.putAll(other.patterns);
            secondaryIntensity = other.secondaryIntensity;
            layer = other.layer;
            colorIndex = other.colorIndex;
        }

        public int getSecondaryIntensity() { return secondaryIntensity; }
        public int getLayer() { return layer; }
        public int getColorIndex() { return colorIndex; }
        /** The palette colour the layer is drawn in (its index in the palette's colours). */
        public int getPaletteColorIndex() { return colorIndex; }
        public int getIdx() { return colorIndex; }
        public int getSelectedIndex() { return colorIndex; }
        /** The pattern's area the layer covers (highlight 0, contour 1). */
        public int getPatternMaskIndex() { return layer; }

        @Override
        public LookPatternSetting copy() { return new LookPatternSetting(this); }

        public void setPattern(BeautyMode mode, String patternGuid) { patterns.put(mode, patternGuid); }
        public String getPattern(BeautyMode mode) { return patterns.get(mode); }
    }

    // ---- typed access per feature ----

    public EyebrowSetting getEyebrowSetting() {
        // The typed getters here return null both when the feature is unset and when it holds an
        // unrelated class. The typed setters store through setSetting, so they mark modified and
        // null removes the feature.
        return get(EyebrowSetting.class, BeautyMode.EYE_BROW);
    }

    public EyebrowSetting getEyebrow() {
        return get(EyebrowSetting.class, BeautyMode.EYE_BROW);
    }

    public boolean isEyebrowAvailable() {
        // True only when an EyebrowSetting, or a subclass of it, is stored under EYE_BROW.
        return getEyebrow() != null;
    }

    public void setEyebrowSetting(EyebrowSetting setting) {
        setSetting(BeautyMode.EYE_BROW, setting);
    }

    public void setEyebrow(EyebrowSetting setting) {
        setSetting(BeautyMode.EYE_BROW, setting);
    }

    public PeltaRelSetting getPeltaRelSetting() {
        // Null also when HAIR_DYE holds a plain BaseSetting rather than a PeltaRelSetting.
        return get(PeltaRelSetting.class, BeautyMode.HAIR_DYE);
    }

    public PeltaRelSetting getPeltaRel() {
        return get(PeltaRelSetting.class, BeautyMode.HAIR_DYE);
    }

    public void setPeltaRelSetting(PeltaRelSetting setting) {
        setSetting(BeautyMode.HAIR_DYE, setting);
    }

    public void setPeltaRel(PeltaRelSetting setting) {
        setSetting(BeautyMode.HAIR_DYE, setting);
    }

    /** The face aging strength (0 = none) the aging effect is applied with. */
    public float getAgingStrength() {
        return agingStrength;
    }

    public void setAgingStrength(float strength) {
        // Marks modified like the feature setters, although the value is kept outside both maps.
        agingStrength = strength;
        modified = true;
    }

    public FoundationSetting getFoundationSetting() {
        // Any FoundationSetting under SKIN_TONER, including one built by fromLook.
        return get(FoundationSetting.class, BeautyMode.SKIN_TONER);
    }

    public FoundationSetting getFoundation() {
        return get(FoundationSetting.class, BeautyMode.SKIN_TONER);
    }

    public void setFoundationSetting(FoundationSetting setting) {
        setSetting(BeautyMode.SKIN_TONER, setting);
    }

    public void setFoundation(FoundationSetting setting) {
        setSetting(BeautyMode.SKIN_TONER, setting);
    }

    /**
     * A third setter name for the same SKIN_TONER slot.
     */
    public void setSkinToner(FoundationSetting setting) {
        setSetting(BeautyMode.SKIN_TONER, setting);
    }

    public WigSetting getWigSetting() {
        // Three getters read the WIG slot. hasLookOverlay counts a wig, while getAccessory skips
        // it.
        return get(WigSetting.class, BeautyMode.WIG);
    }

    public WigSetting getWig() {
        return get(WigSetting.class, BeautyMode.WIG);
    }

    public WigSetting getWigBase() {
        return get(WigSetting.class, BeautyMode.WIG);
    }

    public void setWigSetting(WigSetting setting) {
        setSetting(BeautyMode.WIG, setting);
    }

    public void setWig(WigSetting setting) {
        setSetting(BeautyMode.WIG, setting);
    }

    public LipColorSetting getLipColorSetting() {
        // Lipstick under three names; a LipArtSetting lives under LIP_ART, not here.
        return get(LipColorSetting.class, BeautyMode.LIP_STICK);
    }

    public LipColorSetting getLipstickSetting() {
        return get(LipColorSetting.class, BeautyMode.LIP_STICK);
    }

    public LipColorSetting getLipColor() {
        return get(LipColorSetting.class, BeautyMode.LIP_STICK);
    }

    public void setLipColorSetting(LipColorSetting setting) {
        setSetting(BeautyMode.LIP_STICK, setting);
    }

    public void setLipColor(LipColorSetting setting) {
        setSetting(BeautyMode.LIP_STICK, setting);
    }

    public void setLipstickSetting(LipColorSetting setting) {
        setSetting(BeautyMode.LIP_STICK, setting);
    }

    public BaseSetting getBlushSetting() {
        // BaseSetting.class matches every setting class, so these return whatever is stored under
        // BLUSH.
        return get(BaseSetting.class, BeautyMode.BLUSH);
    }

    public BaseSetting getBlush() {
        return get(BaseSetting.class, BeautyMode.BLUSH);
    }

    public void setBlushSetting(BaseSetting setting) {
        setSetting(BeautyMode.BLUSH, setting);
    }

    public void setBlush(BaseSetting setting) {
        setSetting(BeautyMode.BLUSH, setting);
    }

    public EyeShadowSetting getEyeShadowSetting() {
        // Null when EYE_SHADOW holds a setting of another class.
        return get(EyeShadowSetting.class, BeautyMode.EYE_SHADOW);
    }

    public EyeShadowSetting getEyeShadow() {
        return get(EyeShadowSetting.class, BeautyMode.EYE_SHADOW);
    }

    public void setEyeShadowSetting(EyeShadowSetting setting) {
        setSetting(BeautyMode.EYE_SHADOW, setting);
    }

    public void setEyeShadow(EyeShadowSetting setting) {
        setSetting(BeautyMode.EYE_SHADOW, setting);
    }

    public BaseSetting getEyelinerSetting() {
        // Two spellings read the same EYE_LINES slot, and any setting class matches.
        return get(BaseSetting.class, BeautyMode.EYE_LINES);
    }

    public BaseSetting getEyeLinerSetting() {
        return get(BaseSetting.class, BeautyMode.EYE_LINES);
    }

    public void setEyelinerSetting(BaseSetting setting) {
        setSetting(BeautyMode.EYE_LINES, setting);
    }

    public void setEyeLiner(BaseSetting setting) {
        setSetting(BeautyMode.EYE_LINES, setting);
    }

    public BaseSetting getEyelashSetting() {
        // EYE_LASHES has one getter here and three setters.
        return get(BaseSetting.class, BeautyMode.EYE_LASHES);
    }

    public void setEyelashSetting(BaseSetting setting) {
        setSetting(BeautyMode.EYE_LASHES, setting);
    }

    public void setEyelashes(BaseSetting setting) {
        setSetting(BeautyMode.EYE_LASHES, setting);
    }

    public void setEyeLashes(BaseSetting setting) {
        setSetting(BeautyMode.EYE_LASHES, setting);
    }

    public ContactLensSetting getContactLensSetting() {
        // Three getters for EYE_CONTACT, among them getEyeColorSetting.
        return get(ContactLensSetting.class, BeautyMode.EYE_CONTACT);
    }

    public ContactLensSetting getContactLens() {
        return get(ContactLensSetting.class, BeautyMode.EYE_CONTACT);
    }

    public ContactLensSetting getEyeColorSetting() {
        return get(ContactLensSetting.class, BeautyMode.EYE_CONTACT);
    }

    public void setContactLensSetting(ContactLensSetting setting) {
        setSetting(BeautyMode.EYE_CONTACT, setting);
    }

    public void setContactLens(ContactLensSetting setting) {
        setSetting(BeautyMode.EYE_CONTACT, setting);
    }

    public void setEyeColor(ContactLensSetting setting) {
        setSetting(BeautyMode.EYE_CONTACT, setting);
    }

    /** The face contour drawn as pattern layers (highlight side); null when it is kept as a HighlightContourSetting. */
    public LookPatternSetting getFaceContourSetting() {
        // Null when FACE_CONTOUR holds a HighlightContourSetting. The separate highlightPattern
        // and contourPattern fields are not read here.
        return get(LookPatternSetting.class, BeautyMode.FACE_CONTOUR);
    }

    /** The same setting, read from the contour side. */
    public LookPatternSetting getContourSetting() {
        return get(LookPatternSetting.class, BeautyMode.FACE_CONTOUR);
    }

    public HighlightContourSetting getFaceContour() {
        // The reverse of getFaceContourSetting: null when the slot holds a LookPatternSetting, as
        // after fromLook.
        return get(HighlightContourSetting.class, BeautyMode.FACE_CONTOUR);
    }

    public HighlightContourSetting getHighlightSetting() {
        return get(HighlightContourSetting.class, BeautyMode.FACE_CONTOUR);
    }

    public HighlightContourSetting getBronzerSetting() {
        // Reads the separate contourSetting field, not the FACE_CONTOUR slot, so it can be
        // non-null while the slot holds a highlight item.
        return contourSetting;
    }

    @Nullable
    public HighlightContourSetting getFaceContourAlt() {
        return contourSetting;
    }

    public void setFaceContourSetting(HighlightContourSetting setting) {
        // Stores into the FACE_CONTOUR slot, as setHighlight(HighlightContourSetting) does.
        setSetting(BeautyMode.FACE_CONTOUR, setting);
    }

    public void setContour(@Nullable HighlightContourSetting setting) {
        // Writes the contourSetting field outside the map, and null clears it. A bare null
        // argument matches both setContour overloads and does not compile without a cast.
        contourSetting = setting;
        modified = true;
    }

    public void setHighlight(HighlightContourSetting setting) {
        // Goes to the map slot, while the LookPatternSetting overload goes to the highlightPattern
        // field. A bare null is ambiguous between the two.
        setSetting(BeautyMode.FACE_CONTOUR, setting);
    }

    /**
     * The highlight and the contour layer of a face contour pattern are kept apart, so a pattern
     * with both sets one and then the other.
     */
    public void setHighlight(@Nullable LookPatternSetting setting) {
        // The caller's object is kept, not copied; only copyValuesFrom copies these layers.
        highlightPattern = setting;
        modified = true;
    }

    public void setContour(@Nullable LookPatternSetting setting) {
        // The contour layer field, which fromLook fills from mask index 1.
        contourPattern = setting;
        modified = true;
    }

    @Nullable
    public LookPatternSetting getHighlightPattern() {
        return highlightPattern;
    }

    @Nullable
    public LookPatternSetting getContourPattern() {
        return contourPattern;
    }

    public FaceArtSetting getFaceArtSetting() {
        // The FACE_ART slot; the mustache (MUSTACHE) and face paint (FACE_ART_LAYER_2) use slots
        // of their own.
        return get(FaceArtSetting.class, BeautyMode.FACE_ART);
    }

    public FaceArtSetting getFaceArt() {
        return get(FaceArtSetting.class, BeautyMode.FACE_ART);
    }

    public void setFaceArtSetting(FaceArtSetting setting) {
        setSetting(BeautyMode.FACE_ART, setting);
    }

    public void setFaceArt(FaceArtSetting setting) {
        setSetting(BeautyMode.FACE_ART, setting);
    }

    public LipArtSetting getLipArtSetting() {
        // LIP_ART holds the lipstick-plus-art combination, apart from LIP_STICK.
        return get(LipArtSetting.class, BeautyMode.LIP_ART);
    }

    public LipArtSetting getLipArt() {
        return get(LipArtSetting.class, BeautyMode.LIP_ART);
    }

    public void setLipArtSetting(LipArtSetting setting) {
        setSetting(BeautyMode.LIP_ART, setting);
    }

    public void setLipArt(LipArtSetting setting) {
        setSetting(BeautyMode.LIP_ART, setting);
    }

    public DoubleEyelidSetting getDoubleEyelidSetting() {
        return get(DoubleEyelidSetting.class, BeautyMode.DOUBLE_EYELID);
    }

    public void setDoubleEyelidSetting(DoubleEyelidSetting setting) {
        setSetting(BeautyMode.DOUBLE_EYELID, setting);
    }

    public EyewearSetting getEyewearSetting() {
        // EYE_WEAR has three getters; getAccessory skips this mode.
        return get(EyewearSetting.class, BeautyMode.EYE_WEAR);
    }

    public EyewearSetting getEyeWearFeature() {
        return get(EyewearSetting.class, BeautyMode.EYE_WEAR);
    }

    public EyewearSetting getEyewearFeature() {
        return get(EyewearSetting.class, BeautyMode.EYE_WEAR);
    }

    public void setEyewearSetting(EyewearSetting setting) {
        setSetting(BeautyMode.EYE_WEAR, setting);
    }

    public void setEyewear(EyewearSetting setting) {
        setSetting(BeautyMode.EYE_WEAR, setting);
    }

    public VelleZoSetting getVelleZoSetting() {
        // The HAIR_BAND slot, also read as getHeadbandSetting.
        return get(VelleZoSetting.class, BeautyMode.HAIR_BAND);
    }

    public VelleZoSetting getVelleZo() {
        return get(VelleZoSetting.class, BeautyMode.HAIR_BAND);
    }

    public VelleZoSetting getVelleZoFeature() {
        return get(VelleZoSetting.class, BeautyMode.HAIR_BAND);
    }

    public VelleZoSetting getHeadbandSetting() {
        return get(VelleZoSetting.class, BeautyMode.HAIR_BAND);
    }

    public void setVelleZoSetting(VelleZoSetting setting) {
        setSetting(BeautyMode.HAIR_BAND, setting);
    }

    public void setVelleZo(VelleZoSetting setting) {
        setSetting(BeautyMode.HAIR_BAND, setting);
    }

    public NecklaceSetting getNecklaceSetting() {
        return get(NecklaceSetting.class, BeautyMode.NECKLACE);
    }

    public NecklaceSetting getNecklaceFeature() {
        return get(NecklaceSetting.class, BeautyMode.NECKLACE);
    }

    public void setNecklaceSetting(NecklaceSetting setting) {
        setSetting(BeautyMode.NECKLACE, setting);
    }

    public void setNecklace(NecklaceSetting setting) {
        setSetting(BeautyMode.NECKLACE, setting);
    }

    public EarringSetting getEarringSetting() {
        // Reads EARRINGS only; an EarringSetting that fromLook stored under another accessory mode
        // is not seen here.
        return get(EarringSetting.class, BeautyMode.EARRINGS);
    }

    public EarringSetting getEarringsSetting() {
        return get(EarringSetting.class, BeautyMode.EARRINGS);
    }

    public EarringSetting getEarringFeature() {
        return get(EarringSetting.class, BeautyMode.EARRINGS);
    }

    public void setEarringSetting(EarringSetting setting) {
        setSetting(BeautyMode.EARRINGS, setting);
    }

    public void setEarring(EarringSetting setting) {
        setSetting(BeautyMode.EARRINGS, setting);
    }

    public HatSetting getHatSetting() {
        return get(HatSetting.class, BeautyMode.HAT);
    }

    public HatSetting getHat() {
        return get(HatSetting.class, BeautyMode.HAT);
    }

    public HatSetting getHatFeature() {
        return get(HatSetting.class, BeautyMode.HAT);
    }

    public void setHatSetting(HatSetting setting) {
        setSetting(BeautyMode.HAT, setting);
    }

    public void setHat(HatSetting setting) {
        setSetting(BeautyMode.HAT, setting);
    }

    public BackgroundSetting getBackgroundSetting() {
        // Null when BACKGROUND holds another class; getPaletteGuid reads through getBackground.
        return get(BackgroundSetting.class, BeautyMode.BACKGROUND);
    }

    public BackgroundSetting getBackground() {
        return get(BackgroundSetting.class, BeautyMode.BACKGROUND);
    }

    public BackgroundSetting getBackgroundEffect() {
        return getBackground();
    }

    public BackgroundSetting getCustomBackground() {
        return getBackground();
    }

    public void setBackgroundSetting(BackgroundSetting setting) {
        setSetting(BeautyMode.BACKGROUND, setting);
    }

    public void setBackground(BackgroundSetting setting) {
        setSetting(BeautyMode.BACKGROUND, setting);
    }

    public ConcealerSetting getConcealerSetting() {
        // ConcealerSetting.isValid tells whether a stored concealer has any strength.
        return get(ConcealerSetting.class, BeautyMode.CONCEALER);
    }

    public void setConcealerSetting(ConcealerSetting setting) {
        setSetting(BeautyMode.CONCEALER, setting);
    }

    public void setConcealer(ConcealerSetting setting) {
        setSetting(BeautyMode.CONCEALER, setting);
    }

    public FacePaintSetting getFacePaintSetting() {
        return get(FacePaintSetting.class, BeautyMode.FACE_ART_LAYER_2);
    }

    public void setFacePaintSetting(FacePaintSetting setting) {
        setSetting(BeautyMode.FACE_ART_LAYER_2, setting);
    }

    /** The mustache: a face-art layer of materials. */
    public FaceArtSetting getMustacheSetting() {
        // Typed as FaceArtSetting, while the setter takes any BaseSetting; a stored setting of
        // another class reads back as null.
        return get(FaceArtSetting.class, BeautyMode.MUSTACHE);
    }

    public void setMustacheSetting(BaseSetting setting) {
        setSetting(BeautyMode.MUSTACHE, setting);
    }

    /** Whether the look's eyebrow was reshaped (see EyebrowSetting.hasReshape). */
    public boolean hasEyebrowReshape() {
        final EyebrowSetting eyebrow = getEyebrowSetting();
        // False when no brow is stored.
        return eyebrow != null && eyebrow.hasReshape();
    }

    // The feature settings under the names the exporters and the look details use.
    public ContactLensSetting getAlmeZa() { return getContactLensSetting(); }

    /**
     * Stores under EYE_CONTACT through setContactLensSetting, so it marks modified.
     */
    public void setAlmeZa(ContactLensSetting setting) { setContactLensSetting(setting); }

    public FoundationSetting getSkinToner() { return getFoundationSetting(); }

    public BaseSetting getEyeLiner() { return getEyelinerSetting(); }

    public BaseSetting getEyeLashes() { return getEyelashSetting(); }

    public LipColorSetting getLipstick() { return getLipColorSetting(); }

    public DoubleEyelidSetting getDoubleEyelid() { return getDoubleEyelidSetting(); }

    public EarringSetting getEarrings() { return getEarringSetting(); }

    public NecklaceSetting getNecklace() { return getNecklaceSetting(); }

    public EyewearSetting getEyeWear() { return getEyewearSetting(); }

    public EffectSetting getEffectSetting() {
        // The COLOR_EFFECT slot; isPremium on the result tells whether its pack is sold.
        return get(EffectSetting.class, BeautyMode.COLOR_EFFECT);
    }

    public EffectSetting getColorEffect() {
        return get(EffectSetting.class, BeautyMode.COLOR_EFFECT);
    }

    public void setEffectSetting(EffectSetting setting) {
        setSetting(BeautyMode.COLOR_EFFECT, setting);
    }

    public void setColorEffect(EffectSetting setting) {
        setSetting(BeautyMode.COLOR_EFFECT, setting);
    }

    public BaseSetting getTeethWhitenerSetting() {
        // The teeth whitener has this setting slot and a separate intensity (getTeethWhitener);
        // the two are stored apart.
        return get(BaseSetting.class, BeautyMode.TEETH_WHITENER);
    }

    public void setTeethWhitenerSetting(BaseSetting setting) {
        setSetting(BeautyMode.TEETH_WHITENER, setting);
    }

    public int getFaceWidth() {
        // Each slider getter returns the stored value or UNSET. Most sliders have two getter and
        // two setter names for one value.
        return getIntensity(BeautyMode.FACE_WIDTH);
    }

    public int getFaceWidthIntensity() {
        return getIntensity(BeautyMode.FACE_WIDTH);
    }

    public void setFaceWidth(int value) {
        // Values at or below UNSET clear the slider, and every call marks modified.
        setIntensity(BeautyMode.FACE_WIDTH, value);
    }

    public void setFaceWidthIntensity(int value) {
        setIntensity(BeautyMode.FACE_WIDTH, value);
    }

    public int getEyeSize() {
        // EYE_SIZE, the mode BeautifierEditCenter.applyIntensities sends as the eye enlarge
        // intensity; also reachable as getEyeEnlarger.
        return getIntensity(BeautyMode.EYE_SIZE);
    }

    public int getEyeSizeIntensity() {
        return getIntensity(BeautyMode.EYE_SIZE);
    }

    public void setEyeSize(int value) {
        setIntensity(BeautyMode.EYE_SIZE, value);
    }

    public void setEyeSizeIntensity(int value) {
        setIntensity(BeautyMode.EYE_SIZE, value);
    }

    public int getEyeSizeLeft() {
        // The left and right eye sizes are modes separate from EYE_SIZE, each with its own value.
        return getIntensity(BeautyMode.EYE_SIZE_LEFT);
    }

    public int getEyeSizeLeftIntensity() {
        return getIntensity(BeautyMode.EYE_SIZE_LEFT);
    }

    public void setEyeSizeLeft(int value) {
        setIntensity(BeautyMode.EYE_SIZE_LEFT, value);
    }

    public void setEyeSizeLeftIntensity(int value) {
        setIntensity(BeautyMode.EYE_SIZE_LEFT, value);
    }

    public int getEyeSizeRight() {
        return getIntensity(BeautyMode.EYE_SIZE_RIGHT);
    }

    public int getEyeSizeRightIntensity() {
        return getIntensity(BeautyMode.EYE_SIZE_RIGHT);
    }

    public void setEyeSizeRight(int value) {
        setIntensity(BeautyMode.EYE_SIZE_RIGHT, value);
    }

    public void setEyeSizeRightIntensity(int value) {
        setIntensity(BeautyMode.EYE_SIZE_RIGHT, value);
    }

    public int getEyeWidth() {
        return getIntensity(BeautyMode.EYE_WIDTH);
    }

    public int getEyeWidthIntensity() {
        return getIntensity(BeautyMode.EYE_WIDTH);
    }

    public void setEyeWidth(int value) {
        setIntensity(BeautyMode.EYE_WIDTH, value);
    }

    public void setEyeWidthIntensity(int value) {
        setIntensity(BeautyMode.EYE_WIDTH, value);
    }

    public int getEyeHeight() {
        return getIntensity(BeautyMode.EYE_HEIGHT);
    }

    public int getEyeHeightIntensity() {
        return getIntensity(BeautyMode.EYE_HEIGHT);
    }

    public void setEyeHeight(int value) {
        setIntensity(BeautyMode.EYE_HEIGHT, value);
    }

    public void setEyeHeightIntensity(int value) {
        setIntensity(BeautyMode.EYE_HEIGHT, value);
    }

    public int getEyeDistance() {
        return getIntensity(BeautyMode.EYE_DISTANCE);
    }

    public int getEyeDistanceIntensity() {
        return getIntensity(BeautyMode.EYE_DISTANCE);
    }

    public void setEyeDistance(int value) {
        setIntensity(BeautyMode.EYE_DISTANCE, value);
    }

    public void setEyeDistanceIntensity(int value) {
        setIntensity(BeautyMode.EYE_DISTANCE, value);
    }

    public int getEyeAngle() {
        // EYE_SLANT is reachable as getEyeAngle and getEyeSlant, with four getters in all.
        return getIntensity(BeautyMode.EYE_SLANT);
    }

    public int getEyeAngleIntensity() {
        return getIntensity(BeautyMode.EYE_SLANT);
    }

    public void setEyeAngle(int value) {
        setIntensity(BeautyMode.EYE_SLANT, value);
    }

    public void setEyeAngleIntensity(int value) {
        setIntensity(BeautyMode.EYE_SLANT, value);
    }

    public int getEyeSlant() {
        return getIntensity(BeautyMode.EYE_SLANT);
    }

    public int getEyeSlantIntensity() {
        return getIntensity(BeautyMode.EYE_SLANT);
    }

    public void setEyeSlant(int value) {
        setIntensity(BeautyMode.EYE_SLANT, value);
    }

    public void setEyeSlantIntensity(int value) {
        setIntensity(BeautyMode.EYE_SLANT, value);
    }

    public int getEyeEnlarger() {
        // The same EYE_SIZE value as getEyeSize.
        return getIntensity(BeautyMode.EYE_SIZE);
    }

    public int getEyeEnlargerIntensity() {
        return getIntensity(BeautyMode.EYE_SIZE);
    }

    public void setEyeEnlarger(int value) {
        setIntensity(BeautyMode.EYE_SIZE, value);
    }

    public void setEyeEnlargerIntensity(int value) {
        setIntensity(BeautyMode.EYE_SIZE, value);
    }

    public int getLipSize() {
        // Each lip shape slider is its own mode with its own value.
        return getIntensity(BeautyMode.LIP_SIZE);
    }

    public int getLipSizeIntensity() {
        return getIntensity(BeautyMode.LIP_SIZE);
    }

    public void setLipSize(int value) {
        setIntensity(BeautyMode.LIP_SIZE, value);
    }

    public void setLipSizeIntensity(int value) {
        setIntensity(BeautyMode.LIP_SIZE, value);
    }

    public int getLipWidth() {
        return getIntensity(BeautyMode.LIP_WIDTH);
    }

    public int getLipWidthIntensity() {
        return getIntensity(BeautyMode.LIP_WIDTH);
    }

    public void setLipWidth(int value) {
        setIntensity(BeautyMode.LIP_WIDTH, value);
    }

    public void setLipWidthIntensity(int value) {
        setIntensity(BeautyMode.LIP_WIDTH, value);
    }

    public int getLipHeight() {
        return getIntensity(BeautyMode.LIP_HEIGHT);
    }

    public int getLipHeightIntensity() {
        return getIntensity(BeautyMode.LIP_HEIGHT);
    }

    public void setLipHeight(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT, value);
    }

    public void setLipHeightIntensity(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT, value);
    }

    public int getLipHeightUpper() {
        // The upper and lower lip heights are independent of LIP_HEIGHT.
        return getIntensity(BeautyMode.LIP_HEIGHT_UPPER);
    }

    public int getLipHeightUpperIntensity() {
        return getIntensity(BeautyMode.LIP_HEIGHT_UPPER);
    }

    public void setLipHeightUpper(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT_UPPER, value);
    }

    public void setLipHeightUpperIntensity(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT_UPPER, value);
    }

    public int getLipHeightLower() {
        return getIntensity(BeautyMode.LIP_HEIGHT_LOWER);
    }

    public int getLipHeightLowerIntensity() {
        return getIntensity(BeautyMode.LIP_HEIGHT_LOWER);
    }

    public void setLipHeightLower(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT_LOWER, value);
    }

    public void setLipHeightLowerIntensity(int value) {
        setIntensity(BeautyMode.LIP_HEIGHT_LOWER, value);
    }

    public int getLipPeak() {
        return getIntensity(BeautyMode.LIP_PEAK);
    }

    public int getLipPeakIntensity() {
        return getIntensity(BeautyMode.LIP_PEAK);
    }

    public void setLipPeak(int value) {
        setIntensity(BeautyMode.LIP_PEAK, value);
    }

    public void setLipPeakIntensity(int value) {
        setIntensity(BeautyMode.LIP_PEAK, value);
    }

    public int getLipPlumper() {
        // LIP_PLUMPER is not among the modes applyIntensities writes into the engine setting.
        return getIntensity(BeautyMode.LIP_PLUMPER);
    }

    public int getLipPlumperIntensity() {
        return getIntensity(BeautyMode.LIP_PLUMPER);
    }

    public void setLipPlumper(int value) {
        setIntensity(BeautyMode.LIP_PLUMPER, value);
    }

    public void setLipPlumperIntensity(int value) {
        setIntensity(BeautyMode.LIP_PLUMPER, value);
    }

    public int getLipWrinkle() {
        return getIntensity(BeautyMode.LIP_WRINKLE);
    }

    public int getLipWrinkleIntensity() {
        return getIntensity(BeautyMode.LIP_WRINKLE);
    }

    public void setLipWrinkle(int value) {
        setIntensity(BeautyMode.LIP_WRINKLE, value);
    }

    public void setLipWrinkleIntensity(int value) {
        setIntensity(BeautyMode.LIP_WRINKLE, value);
    }

    public int getContourNose() {
        // CONTOUR_NOSE is what applyIntensities writes as the nose enhancement intensity.
        return getIntensity(BeautyMode.CONTOUR_NOSE);
    }

    public int getContourNoseIntensity() {
        return getIntensity(BeautyMode.CONTOUR_NOSE);
    }

    public void setContourNose(int value) {
        setIntensity(BeautyMode.CONTOUR_NOSE, value);
    }

    public void setContourNoseIntensity(int value) {
        setIntensity(BeautyMode.CONTOUR_NOSE, value);
    }

    public int getNoseSize() {
        return getIntensity(BeautyMode.NOSE_SIZE);
    }

    public int getNoseSizeIntensity() {
        return getIntensity(BeautyMode.NOSE_SIZE);
    }

    public void setNoseSize(int value) {
        setIntensity(BeautyMode.NOSE_SIZE, value);
    }

    public void setNoseSizeIntensity(int value) {
        setIntensity(BeautyMode.NOSE_SIZE, value);
    }

    public int getNoseLength() {
        return getIntensity(BeautyMode.NOSE_LENGTH);
    }

    public int getNoseLengthIntensity() {
        return getIntensity(BeautyMode.NOSE_LENGTH);
    }

    public void setNoseLength(int value) {
        setIntensity(BeautyMode.NOSE_LENGTH, value);
    }

    public void setNoseLengthIntensity(int value) {
        setIntensity(BeautyMode.NOSE_LENGTH, value);
    }

    public int getNoseBridge() {
        return getIntensity(BeautyMode.NOSE_BRIDGE);
    }

    public int getNoseBridgeIntensity() {
        return getIntensity(BeautyMode.NOSE_BRIDGE);
    }

    public void setNoseBridge(int value) {
        setIntensity(BeautyMode.NOSE_BRIDGE, value);
    }

    public void setNoseBridgeIntensity(int value) {
        setIntensity(BeautyMode.NOSE_BRIDGE, value);
    }

    public int getNoseTip() {
        return getIntensity(BeautyMode.NOSE_TIP);
    }

    public int getNoseTipIntensity() {
        return getIntensity(BeautyMode.NOSE_TIP);
    }

    public void setNoseTip(int value) {
        setIntensity(BeautyMode.NOSE_TIP, value);
    }

    public void setNoseTipIntensity(int value) {
        setIntensity(BeautyMode.NOSE_TIP, value);
    }

    public int getNoseWing() {
        return getIntensity(BeautyMode.NOSE_WING);
    }

    public int getNoseWingIntensity() {
        return getIntensity(BeautyMode.NOSE_WING);
    }

    public void setNoseWing(int value) {
        setIntensity(BeautyMode.NOSE_WING, value);
    }

    public void setNoseWingIntensity(int value) {
        setIntensity(BeautyMode.NOSE_WING, value);
    }

    public int getNoseWidth() {
        return getIntensity(BeautyMode.NOSE_WIDTH);
    }

    public int getNoseWidthIntensity() {
        return getIntensity(BeautyMode.NOSE_WIDTH);
    }

    public void setNoseWidth(int value) {
        setIntensity(BeautyMode.NOSE_WIDTH, value);
    }

    public void setNoseWidthIntensity(int value) {
        setIntensity(BeautyMode.NOSE_WIDTH, value);
    }

    public int getFaceReshape() {
        // FACE_RESHAPE and its left and right variants are three separate modes.
        return getIntensity(BeautyMode.FACE_RESHAPE);
    }

    public int getFaceReshapeIntensity() {
        return getIntensity(BeautyMode.FACE_RESHAPE);
    }

    public void setFaceReshape(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE, value);
    }

    public void setFaceReshapeIntensity(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE, value);
    }

    public int getFaceReshapeLeft() {
        return getIntensity(BeautyMode.FACE_RESHAPE_LEFT);
    }

    public int getFaceReshapeLeftIntensity() {
        return getIntensity(BeautyMode.FACE_RESHAPE_LEFT);
    }

    public void setFaceReshapeLeft(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE_LEFT, value);
    }

    public void setFaceReshapeLeftIntensity(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE_LEFT, value);
    }

    public int getFaceReshapeRight() {
        return getIntensity(BeautyMode.FACE_RESHAPE_RIGHT);
    }

    public int getFaceReshapeRightIntensity() {
        return getIntensity(BeautyMode.FACE_RESHAPE_RIGHT);
    }

    public void setFaceReshapeRight(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE_RIGHT, value);
    }

    public void setFaceReshapeRightIntensity(int value) {
        setIntensity(BeautyMode.FACE_RESHAPE_RIGHT, value);
    }

    public int getChinReshape() {
        return getIntensity(BeautyMode.CHIN_RESHAPE);
    }

    public int getChinReshapeIntensity() {
        return getIntensity(BeautyMode.CHIN_RESHAPE);
    }

    public void setChinReshape(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE, value);
    }

    public void setChinReshapeIntensity(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE, value);
    }

    public int getChinReshapeLeft() {
        return getIntensity(BeautyMode.CHIN_RESHAPE_LEFT);
    }

    public int getChinReshapeLeftIntensity() {
        return getIntensity(BeautyMode.CHIN_RESHAPE_LEFT);
    }

    public void setChinReshapeLeft(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE_LEFT, value);
    }

    public void setChinReshapeLeftIntensity(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE_LEFT, value);
    }

    public int getChinReshapeRight() {
        return getIntensity(BeautyMode.CHIN_RESHAPE_RIGHT);
    }

    public int getChinReshapeRightIntensity() {
        return getIntensity(BeautyMode.CHIN_RESHAPE_RIGHT);
    }

    public void setChinReshapeRight(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE_RIGHT, value);
    }

    public void setChinReshapeRightIntensity(int value) {
        setIntensity(BeautyMode.CHIN_RESHAPE_RIGHT, value);
    }

    public int getChinLength() {
        return getIntensity(BeautyMode.CHIN_LENGTH);
    }

    public int getChinLengthIntensity() {
        return getIntensity(BeautyMode.CHIN_LENGTH);
    }

    public void setChinLength(int value) {
        setIntensity(BeautyMode.CHIN_LENGTH, value);
    }

    public void setChinLengthIntensity(int value) {
        setIntensity(BeautyMode.CHIN_LENGTH, value);
    }

    public int getAppleCheek() {
        // APPLE_CHEEK is written to the engine as the cheek intensity.
        return getIntensity(BeautyMode.APPLE_CHEEK);
    }

    public int getAppleCheekIntensity() {
        return getIntensity(BeautyMode.APPLE_CHEEK);
    }

    public void setAppleCheek(int value) {
        setIntensity(BeautyMode.APPLE_CHEEK, value);
    }

    public void setAppleCheekIntensity(int value) {
        setIntensity(BeautyMode.APPLE_CHEEK, value);
    }

    public int getFaceCheekbone() {
        return getIntensity(BeautyMode.FACE_CHEEKBONE);
    }

    public int getFaceCheekboneIntensity() {
        return getIntensity(BeautyMode.FACE_CHEEKBONE);
    }

    public void setFaceCheekbone(int value) {
        setIntensity(BeautyMode.FACE_CHEEKBONE, value);
    }

    public void setFaceCheekboneIntensity(int value) {
        setIntensity(BeautyMode.FACE_CHEEKBONE, value);
    }

    public int getFaceJaw() {
        return getIntensity(BeautyMode.FACE_JAW);
    }

    public int getFaceJawIntensity() {
        return getIntensity(BeautyMode.FACE_JAW);
    }

    public void setFaceJaw(int value) {
        setIntensity(BeautyMode.FACE_JAW, value);
    }

    public void setFaceJawIntensity(int value) {
        setIntensity(BeautyMode.FACE_JAW, value);
    }

    public int getFaceForehead() {
        return getIntensity(BeautyMode.FACE_FOREHEAD);
    }

    public int getFaceForeheadIntensity() {
        return getIntensity(BeautyMode.FACE_FOREHEAD);
    }

    public void setFaceForehead(int value) {
        setIntensity(BeautyMode.FACE_FOREHEAD, value);
    }

    public void setFaceForeheadIntensity(int value) {
        setIntensity(BeautyMode.FACE_FOREHEAD, value);
    }

    public int getWrinkle() {
        // WRINKLE_REMOVAL is one of the three modes setAllWrinkle sets.
        return getIntensity(BeautyMode.WRINKLE_REMOVAL);
    }

    public int getWrinkleIntensity() {
        return getIntensity(BeautyMode.WRINKLE_REMOVAL);
    }

    public void setWrinkle(int value) {
        setIntensity(BeautyMode.WRINKLE_REMOVAL, value);
    }

    public void setWrinkleIntensity(int value) {
        setIntensity(BeautyMode.WRINKLE_REMOVAL, value);
    }

    public int getForeheadLines() {
        return getIntensity(BeautyMode.FOREHEAD_LINES);
    }

    public int getForeheadLinesIntensity() {
        return getIntensity(BeautyMode.FOREHEAD_LINES);
    }

    public void setForeheadLines(int value) {
        setIntensity(BeautyMode.FOREHEAD_LINES, value);
    }

    public void setForeheadLinesIntensity(int value) {
        setIntensity(BeautyMode.FOREHEAD_LINES, value);
    }

    public int getNasolabialFolds() {
        return getIntensity(BeautyMode.NASOLABIAL_FOLDS);
    }

    public int getNasolabialFoldsIntensity() {
        return getIntensity(BeautyMode.NASOLABIAL_FOLDS);
    }

    public void setNasolabialFolds(int value) {
        setIntensity(BeautyMode.NASOLABIAL_FOLDS, value);
    }

    public void setNasolabialFoldsIntensity(int value) {
        setIntensity(BeautyMode.NASOLABIAL_FOLDS, value);
    }

    public int getEyeWrinkles() {
        return getIntensity(BeautyMode.EYE_WRINKLES);
    }

    public int getEyeWrinklesIntensity() {
        return getIntensity(BeautyMode.EYE_WRINKLES);
    }

    public void setEyeWrinkles(int value) {
        setIntensity(BeautyMode.EYE_WRINKLES, value);
    }

    public void setEyeWrinklesIntensity(int value) {
        setIntensity(BeautyMode.EYE_WRINKLES, value);
    }

    public int getRednessRemoval() {
        return getIntensity(BeautyMode.REDNESS_REMOVAL);
    }

    public int getRednessRemovalIntensity() {
        return getIntensity(BeautyMode.REDNESS_REMOVAL);
    }

    public void setRednessRemoval(int value) {
        setIntensity(BeautyMode.REDNESS_REMOVAL, value);
    }

    public void setRednessRemovalIntensity(int value) {
        setIntensity(BeautyMode.REDNESS_REMOVAL, value);
    }

    public int getShineRemoval() {
        // SHINE_REMOVAL is not among the modes applyIntensities writes.
        return getIntensity(BeautyMode.SHINE_REMOVAL);
    }

    public int getShineRemovalIntensity() {
        return getIntensity(BeautyMode.SHINE_REMOVAL);
    }

    public void setShineRemoval(int value) {
        setIntensity(BeautyMode.SHINE_REMOVAL, value);
    }

    public void setShineRemovalIntensity(int value) {
        setIntensity(BeautyMode.SHINE_REMOVAL, value);
    }

    public int getPoreRemoval() {
        return getIntensity(BeautyMode.PORE_REMOVAL);
    }

    public int getPoreRemovalIntensity() {
        return getIntensity(BeautyMode.PORE_REMOVAL);
    }

    public void setPoreRemoval(int value) {
        setIntensity(BeautyMode.PORE_REMOVAL, value);
    }

    public void setPoreRemovalIntensity(int value) {
        setIntensity(BeautyMode.PORE_REMOVAL, value);
    }

    public int getDarkCircle() {
        return getIntensity(BeautyMode.DARK_CIRCLE_REMOVAL);
    }

    public int getDarkCircleIntensity() {
        return getIntensity(BeautyMode.DARK_CIRCLE_REMOVAL);
    }

    public void setDarkCircle(int value) {
        setIntensity(BeautyMode.DARK_CIRCLE_REMOVAL, value);
    }

    public void setDarkCircleIntensity(int value) {
        setIntensity(BeautyMode.DARK_CIRCLE_REMOVAL, value);
    }

    public int getUnevenSkintone() {
        return getIntensity(BeautyMode.UNEVEN_SKINTONE);
    }

    public int getUnevenSkintoneIntensity() {
        return getIntensity(BeautyMode.UNEVEN_SKINTONE);
    }

    public void setUnevenSkintone(int value) {
        setIntensity(BeautyMode.UNEVEN_SKINTONE, value);
    }

    public void setUnevenSkintoneIntensity(int value) {
        setIntensity(BeautyMode.UNEVEN_SKINTONE, value);
    }

    public int getEyeSparkle() {
        return getIntensity(BeautyMode.EYE_SPARKLE);
    }

    public int getEyeSparkleIntensity() {
        return getIntensity(BeautyMode.EYE_SPARKLE);
    }

    public void setEyeSparkle(int value) {
        setIntensity(BeautyMode.EYE_SPARKLE, value);
    }

    public void setEyeSparkleIntensity(int value) {
        setIntensity(BeautyMode.EYE_SPARKLE, value);
    }

    public int getSmile() {
        return getIntensity(BeautyMode.SMILE);
    }

    public int getSmileIntensity() {
        return getIntensity(BeautyMode.SMILE);
    }

    public void setSmile(int value) {
        setIntensity(BeautyMode.SMILE, value);
    }

    public void setSmileIntensity(int value) {
        setIntensity(BeautyMode.SMILE, value);
    }

    public int getSkinSmoothener() {
        // SKIN_SMOOTHER has three name families (Smoothener, Smooth, Smoother) plus a float
        // setter, all sharing one value.
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public int getSkinSmoothenerIntensity() {
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public void setSkinSmoothener(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public void setSkinSmoothenerIntensity(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public int getSkinSmooth() {
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public int getSkinSmoothIntensity() {
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public void setSkinSmooth(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public void setSkinSmoothIntensity(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public int getSkinSmoother() {
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public int getSkinSmootherIntensity() {
        return getIntensity(BeautyMode.SKIN_SMOOTHER);
    }

    public void setSkinSmoother(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public void setSkinSmootherIntensity(int value) {
        setIntensity(BeautyMode.SKIN_SMOOTHER, value);
    }

    public void setSkinSmootherIntensity(float value) {
        // Rounds halves up, so 49.5f stores 50.
        setIntensity(BeautyMode.SKIN_SMOOTHER, Math.round(value));
    }

    public int getTeethWhitener() {
        return getIntensity(BeautyMode.TEETH_WHITENER);
    }

    public int getTeethWhitenerIntensity() {
        return getIntensity(BeautyMode.TEETH_WHITENER);
    }

    public void setTeethWhitener(int value) {
        setIntensity(BeautyMode.TEETH_WHITENER, value);
    }

    public void setTeethWhitenerIntensity(int value) {
        setIntensity(BeautyMode.TEETH_WHITENER, value);
    }

    public void setTeethWhitenerIntensity(float value) {
        // Rounds like the skin smoother's float setter, so 49.5f stores 50.
        setIntensity(BeautyMode.TEETH_WHITENER, Math.round(value));
    }

    public int getEyeBag() {
        return getIntensity(BeautyMode.EYE_BAG_REMOVAL);
    }

    public int getEyeBagIntensity() {
        return getIntensity(BeautyMode.EYE_BAG_REMOVAL);
    }

    public void setEyeBag(int value) {
        setIntensity(BeautyMode.EYE_BAG_REMOVAL, value);
    }

    public void setEyeBagIntensity(int value) {
        setIntensity(BeautyMode.EYE_BAG_REMOVAL, value);
    }

    public int getRedEye() {
        // Red eye removal is an on/off feature; hasBooleanSetting(RED_EYE_REMOVAL) tells whether
        // it is on.
        return getIntensity(BeautyMode.RED_EYE_REMOVAL);
    }

    public int getRedEyeIntensity() {
        return getIntensity(BeautyMode.RED_EYE_REMOVAL);
    }

    public void setRedEye(int value) {
        setIntensity(BeautyMode.RED_EYE_REMOVAL, value);
    }

    public void setRedEyeIntensity(int value) {
        setIntensity(BeautyMode.RED_EYE_REMOVAL, value);
    }
}
