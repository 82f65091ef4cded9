/*
 * Builds a MakeupLookSettings snapshot from the live camera state held by the LiveSettings
 * singleton, so that a look made in the camera can be carried into the editor. buildEffectSettings
 * walks every BeautyMode, filters out inactive or empty modes, and has a per-mode create method
 * read that mode's colors, payload and intensity. SKU metadata is not taken from LiveSettings. It
 * is read from metadataCache, which putSkuMetadata and putDefaultSku fill for the current
 * LiveSettings instance. Metadata must therefore be put before building, or the settings carry
 * null SKUs; face contour is the one case that falls back to SkuManager2.perfectSkuMetadata.
 */
package app.beauty.settings;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.paging.EffectsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.torletro.youcammakeup.jniproxy.UIShimmer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.collect.Lists;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRel;
import com.pf.makeupcam.camera.HighlightContour;
import com.pf.makeupcam.camera.ItemSettings;
import com.pf.makeupcam.camera.LiveSettings;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import checks.Preconditions2;
import app.makeup.background.BackgroundConfig;
import app.makeup.background.LipstickParams;
import app.makeup.background.OffIntensity;
import app.makeup.background.ZeroIntensity;
import app.util.CollectionUtils;

import background.BackgroundInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BeautyEffectBuilder {
    /**
     * Outer key is a LiveSettings object, and the inner maps go from mode to subtype to metadata.
     * getModeMetadataMap and putSkuMetadata create entries lazily. clearCacheKeepCurrent cuts the
     * map back to the default instance's entry.
     */
    public static final Map<LiveSettings, Map<BeautyMode, Map<ItemSubType, SkuMetadata>>> metadataCache = new HashMap<>();

    /**
     * Builds the non-mirrored live settings, then copies each mode setting from the given look
     * over it. A mode the look holds replaces the live value for that mode, and all other live
     * values stay. A null look returns the live settings unchanged.
     */
    @NonNull
    public static MakeupLookSettings buildEffectSettings(@Nullable MakeupLookSettings look) {
        // The live effects as built for the editor, with the look's own settings over them.
        final MakeupLookSettings settings = buildEffectSettings(false);
        if (look != null) {
            for (BeautyMode mode : look.getModeSettings()) {
                settings.setSetting(mode, look.getSetting(mode));
            }
        }
        return settings;
    }

    /**
     * The mirrored flag affects only the left/right reshape modes; see applyReshapeIntensity.
     */
    @NonNull
    public static MakeupLookSettings buildEffectSettings(boolean mirrored) {
        MakeupLookSettings makeupLookSettings = new MakeupLookSettings();
        // Skin smoothing is set before the dirty check, so even the early return below can carry
        // it.
        if (PreferenceHelper.isCameraSettingFilter()) {
            makeupLookSettings.setSkinSmooth(PreferenceHelper.getCameraSkinSmoothValue());
        }
        // When LiveSettings is dirty, the result holds at most the skin smooth value: no look
        // data, sticker flags or mode settings.
        if (LiveSettings.getInstance().dirty) {
            return makeupLookSettings;
        }
        // Look name and both intensities are copied together, and only when a look name is
        // present.
        if (!TextUtils.isEmpty(LiveSettings.getInstance().getLookName())) {
            makeupLookSettings.setLookName(LiveSettings.getInstance().getLookName());
            makeupLookSettings.setLookIntensity(LiveSettings.getInstance().getIntensityA());
            makeupLookSettings.setIntensityB(LiveSettings.getInstance().getIntensityB());
        }
        makeupLookSettings.setHasSticker(LiveSettings.getInstance().hasSticker());
        makeupLookSettings.setStickerVisible(LiveSettings.getInstance().isStickerVisible());
        // True for any look type other than LookData.NONE.
        makeupLookSettings.setLookTypeAvailable(LiveSettings.getInstance().getLookType() != YMKPrimitiveData.LookData.NONE);
        makeupLookSettings.setEnabled(LiveSettings.getInstance().isEnabled());
        makeupLookSettings.setPayloadKeyValue(LiveSettings.getInstance().getPayloadKeyValue());
        // Collects FACE_ART and FACE_ART_LAYER_2 during the loop, so that both layers end up in a
        // single FaceArtSetting after it.
        Collection<BeautyMode> hashSet = new HashSet<>();
        // Modes are visited in enum declaration order. Each mode writes its own setters, so the
        // order does not change the result.
        for (BeautyMode beautyMode : BeautyMode.values()) {
            if (LiveSettings.getInstance().isModeActive(beautyMode)) {
                // A mode is only written when it passes one of these checks; a reshape mode, for
                // example, reaches applyReshapeIntensity only if it has a primary color or is in
                // ApplyEffectCtrl.reshapeModes.
                if (isSkinTonerOrPeltaRel(beautyMode) || hasEffectData(beautyMode) || isApplyEffectMode(beautyMode) || beautyMode == BeautyMode.FACE_CONTOUR || beautyMode == BeautyMode.COLOR_EFFECT || beautyMode == BeautyMode.BACKGROUND) {
                    // Non-reshape modes fill their setting here. Reshape modes hit the default
                    // branch and are handled by applyReshapeIntensity below.
                    switch (beautyMode) {
                        case SKIN_TONER:
                            makeupLookSettings.setSkinToner(createSkinTonerData());
                            break;
                        case HAIR_DYE: {
                            MakeupLookSettings.PeltaRelSetting peltaRelSetting = createPeltaRelData();
                            // Face alpha and the alpha-override flag are added only to an enabled
                            // hair dye setting. The flag is true for an override of 0 or more, so
                            // 0 gives true and -1 gives false. A null setting is still passed to
                            // setPeltaRel.
                            if (peltaRelSetting != null && peltaRelSetting.isEnabled()) {
                                peltaRelSetting.setEnabled(true);
                                peltaRelSetting.setFaceAlpha(LiveSettings.getInstance().getFaceAlpha());
                                peltaRelSetting.setAlphaOverride(LiveSettings.getInstance().getAlphaOverride() >= 0);
                            }
                            makeupLookSettings.setPeltaRel(peltaRelSetting);
                            break;
                        }
                        case EYE_SHADOW:
                            makeupLookSettings.setEyeShadow(createEyeShadowData());
                            break;
                        case EYE_LINES:
                            makeupLookSettings.setEyeLiner(createEyeLinesData());
                            break;
                        case EYE_LASHES:
                            makeupLookSettings.setEyelashes(createEyeLashesData());
                            break;
                        case BLUSH:
                            makeupLookSettings.setBlush(createBlushData());
                            break;
                        case LIP_STICK:
                            makeupLookSettings.setLipColor(createLipstickData());
                            break;
                        case LIP_ART:
                            makeupLookSettings.setLipArt(createLipArtData());
                            break;
                        case EYE_BROW:
                            makeupLookSettings.setEyebrow(createEyeBrowData());
                            break;
                        case EYE_CONTACT:
                            makeupLookSettings.setAlmeZa(createAlmeZaData());
                            break;
                        case FACE_ART:
                        case FACE_ART_LAYER_2:
                            // Not written yet. Both layers are merged after the loop.
                            hashSet.add(beautyMode);
                            break;
                        case EYE_WEAR:
                            makeupLookSettings.setEyewear(createEyeWearData());
                            break;
                        case HAIR_BAND:
                            makeupLookSettings.setVelleZo(createVelleZoData());
                            break;
                        case NECKLACE:
                            makeupLookSettings.setNecklace(createNecklaceData());
                            break;
                        case EARRINGS:
                            makeupLookSettings.setEarring(createEarringsData());
                            break;
                        case HAT:
                            makeupLookSettings.setHat(createHatData());
                            break;
                        case FACE_CONTOUR:
                            // Both subtypes read the same FACE_CONTOUR payload. Either call can
                            // return null when that part is absent, and the null is set as is.
                            makeupLookSettings.setHighlight(createFaceContourData(ItemSubType.HIGHLIGHT));
                            makeupLookSettings.setContour(createFaceContourData(ItemSubType.CONTOUR));
                            break;
                        case COLOR_EFFECT:
                            makeupLookSettings.setColorEffect(createColorEffectData());
                            break;
                        case BACKGROUND:
                            makeupLookSettings.setBackground(createBackgroundData());
                            break;
                        case TEETH_WHITENER:
                            // Receives -1 when the teeth payload is not a ZeroIntensity.
                            makeupLookSettings.setTeethWhitener(getTeethWhitenerIntensity());
                            break;
                        default:
                            break;
                    }
                    // Runs for every mode that passed the filter. Its default branch ignores
                    // non-reshape modes, so calling it after the switch costs nothing for them.
                    applyReshapeIntensity(beautyMode, makeupLookSettings, mirrored);
                }
            }
        }
        // Face art is written only when at least one layer was collected above and hasFaceArt also
        // finds a non-empty active list.
        if (!(hashSet.isEmpty() || !hasFaceArt())) {
            makeupLookSettings.setFaceArt(createFaceArtData(hashSet));
        }
        return makeupLookSettings;
    }

    /**
     * Same as the non-mirrored build with no look applied on top.
     */
    public static MakeupLookSettings buildDefaultEffectSettings() {
        return buildEffectSettings(false);
    }

    /**
     * The default instance's inner map is read before clear() so it can be put back afterward.
     * Every other instance's metadata is dropped, then LiveSettings drops its own cache.
     */
    public static void clearCacheKeepCurrent() {
        Map<BeautyMode, Map<ItemSubType, SkuMetadata>> map = metadataCache.get(LiveSettings.getDefaultInstance());
        metadataCache.clear();
        if (map != null) {
            metadataCache.put(LiveSettings.getDefaultInstance(), map);
        }
        LiveSettings.invalidateCache();
    }

    /**
     * Empties the metadata map of the current instance, creating it if absent, before LiveSettings
     * itself is reset.
     */
    public static void resetCurrentState() {
        getModeMetadataMap().clear();
        LiveSettings.getInstance().reset();
    }

    /**
     * Lip modes go through createLipData, because createBaseInfo throws for LIP_STICK and LIP_ART.
     */
    public static MakeupLookSettings.LipColorSetting createLipstickData() {
        return createLipData(BeautyMode.LIP_STICK);
    }

    @NonNull
    public static MakeupLookSettings.BaseSetting createBlushData() {
        // Blush, eyeliner and eyelashes need nothing beyond the generic base setting.
        return createBaseInfo(BeautyMode.BLUSH);
    }

    @NonNull
    public static MakeupLookSettings.BaseSetting createEyeLinesData() {
        return createBaseInfo(BeautyMode.EYE_LINES);
    }

    @NonNull
    public static MakeupLookSettings.BaseSetting createEyeLashesData() {
        return createBaseInfo(BeautyMode.EYE_LASHES);
    }

    public static MakeupLookSettings.EyebrowSetting createEyeBrowData() {
        // The eyebrow setting reuses the base info's colors, strength, palette, style and second
        // pattern, and adds the live eyebrow flag.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.EYE_BROW);
        return new MakeupLookSettings.EyebrowSetting(createBaseInfo.getColors(), createBaseInfo.getStrength(), createBaseInfo.getPaletteId(), createBaseInfo.getStyleId(), createBaseInfo.getPattern2Id(), LiveSettings.getInstance().getEyeBrowFlag());
    }

    public static MakeupLookSettings.EyeShadowSetting createEyeShadowData() {
        // Returns null when the effect list is null or the payload is not an ItemSettings. A null
        // payload also fails the instanceof test.
        if (LiveSettings.getInstance().getEffects(BeautyMode.EYE_SHADOW) == null || !(LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW) instanceof ItemSettings)) {
            return null;
        }
        // Lists.transform returns a live view, so convertEyeShadowItem runs each time an element
        // is read, not once here.
        return new MakeupLookSettings.EyeShadowSetting(getDefaultSku(BeautyMode.EYE_SHADOW), Lists.transform(((ItemSettings) LiveSettings.getInstance().getPayload(BeautyMode.EYE_SHADOW)).getSettings(), itemSetting -> convertEyeShadowItem(itemSetting)));
    }

    public static MakeupLookSettings.ContactLensSetting createAlmeZaData() {
        BeautyMode beautyMode = BeautyMode.EYE_CONTACT;
        // The effect list for EYE_CONTACT must be non-null, since the ArrayList copy constructor
        // throws NullPointerException on null.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(beautyMode);
        // The effect list is copied into the setting.
        return new MakeupLookSettings.ContactLensSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), createBaseInfo.getPaletteGuid(), new ArrayList(LiveSettings.getInstance().getEffects(beautyMode)), createBaseInfo.getIntensity());
    }

    public static MakeupLookSettings.BackgroundSetting createBackgroundData() {
        // Returns null unless the payload is a BackgroundConfig with a background setting.
        Object payload = LiveSettings.getInstance().getPayload(BeautyMode.BACKGROUND);
        if (!(payload instanceof BackgroundConfig)) {
            return null;
        }
        BackgroundConfig backgroundConfig = (BackgroundConfig) payload;
        if (backgroundConfig.getBackgroundSetting() == null) {
            return null;
        }
        // Maps id to guid, directory to root folder, label to data and revision to version, and
        // marks the info as coming from live into edit.
        return new MakeupLookSettings.BackgroundSetting(new BackgroundInfo.BackgroundInfoBuilder().setGuid(backgroundConfig.getBackgroundSetting().id).setRootFolder(backgroundConfig.getBackgroundSetting().directory).setData(backgroundConfig.getBackgroundSetting().label).setVersion(backgroundConfig.getBackgroundSetting().revision).markFromLiveToEdit().build());
    }

    public static MakeupLookSettings.LipArtSetting createLipArtData() {
        // Lip art combines three things: lipstick-style color data; a face-art setting whose
        // single material id is the LIP_ART primary color, through the non-face-art branch of
        // createFaceArtData; and the analysis stored under that same color key.
        String primaryColor = LiveSettings.getInstance().getPrimaryColor(BeautyMode.LIP_ART);
        return new MakeupLookSettings.LipArtSetting(createLipData(BeautyMode.LIP_ART), createFaceArtData(Collections.singletonList(BeautyMode.LIP_ART)), LiveSettings.getInstance().getAnalysisByKey(primaryColor));
    }

    public static MakeupLookSettings.EyewearSetting createEyeWearData() {
        // The accessory builders for eyewear, hair band, necklace, earrings and hat pass only the
        // SKU metadata and pattern guid from the base info. The remaining arguments are fixed null
        // and false values.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.EYE_WEAR);
        return new MakeupLookSettings.EyewearSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), null, false);
    }

    public static MakeupLookSettings.VelleZoSetting createVelleZoData() {
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.HAIR_BAND);
        return new MakeupLookSettings.VelleZoSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), null, false);
    }

    public static MakeupLookSettings.NecklaceSetting createNecklaceData() {
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.NECKLACE);
        return new MakeupLookSettings.NecklaceSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), null, false);
    }

    public static MakeupLookSettings.EarringSetting createEarringsData() {
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.EARRINGS);
        // Earrings take four extra fixed flags after the shared null and false.
        return new MakeupLookSettings.EarringSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), null, null, false, false, true, true);
    }

    public static MakeupLookSettings.HatSetting createHatData() {
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.HAT);
        return new MakeupLookSettings.HatSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getPatternGuid(), null, false);
    }

    public static MakeupLookSettings.HighlightContourSetting createFaceContourData(ItemSubType itemSubType) {
        BeautyMode beautyMode = BeautyMode.FACE_CONTOUR;
        // The base info is built before the payload check because only its second pattern id is
        // used below. It is computed even when the method returns null.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(beautyMode);
        Object payload = LiveSettings.getInstance().getPayload(beautyMode);
        if (!(payload instanceof HighlightContour)) {
            return null;
        }
        HighlightContour.ItemConfig itemConfig;
        HighlightContour highlightContour = (HighlightContour) payload;
        if (itemSubType == ItemSubType.HIGHLIGHT) {
            itemConfig = highlightContour.getHighlight();
        } else {
            itemConfig = highlightContour.getContour();
        }
        // A missing highlight or contour part yields null. For the fallback below: a two-color
        // contour with intensity -1 gets 1, a one-color contour or any highlight at -1 gets 0, and
        // an explicit intensity such as 40 is kept. The index follows the same rule.
        if (itemConfig == null) {
            return null;
        }
        // Unset values (-1) fall back to 0 for highlights and single-color items, else to 1
        MakeupLookSettings.HighlightContourSetting setting = new MakeupLookSettings.HighlightContourSetting(getSkuMetadata(beautyMode, itemSubType) == null ? SkuManager2.perfectSkuMetadata : getSkuMetadata(beautyMode, itemSubType), itemConfig.getItemId(), itemConfig.getItemName(), itemConfig.getColors(), createBaseInfo.getPattern2Id(), highlightContour.getStrength(), itemConfig.getIntensity() == -1 ? (itemSubType == ItemSubType.HIGHLIGHT || itemConfig.getColors().size() == 1) ? 0 : 1 : itemConfig.getIntensity(), itemConfig.getIndex() == -1 ? (itemSubType == ItemSubType.HIGHLIGHT || itemConfig.getColors().size() == 1) ? 0 : 1 : itemConfig.getIndex());
        // the item config holds the pattern (item id) and its palette (item name)
        setting.setPaletteGuid(itemConfig.getItemName());
        return setting;
    }

    public static MakeupLookSettings.EffectSetting createColorEffectData() {
        // Reads getEffectSetting rather than getPayload. Returns null unless that value is a
        // PackSelection, and copies its pack, item and intensity.
        Object payload = LiveSettings.getInstance().getEffectSetting(BeautyMode.COLOR_EFFECT);
        if (!(payload instanceof EffectsPanel.PackSelection)) {
            return null;
        }
        EffectsPanel.PackSelection colorEffectState = (EffectsPanel.PackSelection) payload;
        MakeupLookSettings.EffectSetting effectSetting = new MakeupLookSettings.EffectSetting(colorEffectState.pack, colorEffectState.item);
        effectSetting.setIntensity(colorEffectState.intensity);
        return effectSetting;
    }

    public static MakeupLookSettings.FoundationSetting createSkinTonerData() {
        // Style, colors, intensity and palette guid all come from the SKIN_TONER base info.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(BeautyMode.SKIN_TONER);
        // The intensity mode is always NORMAL.
        MakeupLookSettings.FoundationSetting foundation = new MakeupLookSettings.FoundationSetting(createBaseInfo.getSkuMetadata(), createBaseInfo.getStyleId(), createBaseInfo.getColors(), createBaseInfo.getIntensity(), YMKPrimitiveData.FoundationIntensityMode.NORMAL);
        foundation.setPaletteGuid(createBaseInfo.getPaletteGuid());
        return foundation;
    }

    public static int getTeethWhitenerIntensity() {
        Object payload = LiveSettings.getInstance().getPayload(BeautyMode.TEETH_WHITENER);
        // -1 stands for no teeth whitener value, including a null payload.
        return !(payload instanceof ZeroIntensity) ? -1 : ((ZeroIntensity) payload).getIntensity();
    }

    /**
     * Null when the hair dye payload is not PeltaRel.
     */
    @Nullable
    public static MakeupLookSettings.PeltaRelSetting createPeltaRelData() {
        BeautyMode beautyMode = BeautyMode.HAIR_DYE;
        // Base info is built before the payload check and is passed whole to the hair dye setting
        // together with the payload.
        MakeupLookSettings.BaseSetting createBaseInfo = createBaseInfo(beautyMode);
        Object payload = LiveSettings.getInstance().getPayload(beautyMode);
        if (!(payload instanceof PeltaRel)) {
            return null;
        }
        return new MakeupLookSettings.PeltaRelSetting(createBaseInfo, (PeltaRel) payload);
    }

    /**
     * Mirrors createBaseInfo for lip modes, adding lipstick parameters and shimmer.
     */
    public static MakeupLookSettings.LipColorSetting createLipData(BeautyMode beautyMode) {
        List arrayList = new ArrayList<>();
        List<YMKPrimitiveData.ColorData> effects = LiveSettings.getInstance().getEffects(beautyMode);
        if (!CollectionUtils.isEmpty(effects)) {
            arrayList.addAll(effects);
        }
        // The intensity is the first effect's index. With no effects, or when that index is -1,
        // the mode's default intensity is used instead. For example, effects whose first index is
        // 60 give 60; an empty list gives (int) defaultIntensity.
        int index = !CollectionUtils.isEmpty(effects) ? effects.get(0).getIndex() : (int) LiveSettings.defaultIntensity(beautyMode);
        // The payload must be a non-null LipstickParams with a non-null style and shimmer. Another
        // payload type makes the cast throw ClassCastException.
        LipstickParams lipstickParams = (LipstickParams) LiveSettings.getInstance().getPayload(beautyMode);
        String secondaryColor = LiveSettings.getInstance().getSecondaryColor(beautyMode);
        String name = lipstickParams.getName();
        UIShimmer shimmer = lipstickParams.getShimmer();
        return new MakeupLookSettings.LipColorSetting(getDefaultSku(beautyMode), name, secondaryColor, lipstickParams.getStyle().getId(), arrayList, index == -1 ? (int) LiveSettings.defaultIntensity(beautyMode) : index, lipstickParams.getColorId(), new MakeupLookSettings.ShimmerSetting(shimmer.getIntensity(), shimmer.getGranularity(), shimmer.getDensity(), shimmer.getGlow()));
    }

    /**
     * -1000 means no value: any payload that is not an OffIntensity, null included, yields it.
     * Reshape setters receive this number as is.
     */
    public static int getIntensity(BeautyMode beautyMode) {
        Object payload = LiveSettings.getInstance().getPayload(beautyMode);
        return !(payload instanceof OffIntensity) ? -1000 : ((OffIntensity) payload).getIntensity();
    }

    /**
     * Builds the shared setting used by most non-lip modes: default SKU, the three live colors, a
     * copy of the effect list and an intensity.
     */
    public static MakeupLookSettings.BaseSetting createBaseInfo(BeautyMode beautyMode) {
        if (BeautyMode.LIP_STICK == beautyMode || BeautyMode.LIP_ART == beautyMode) {
            // Lip modes carry LipstickParams payloads and must use createLipData.
            throw new IllegalArgumentException("Beauty mode " + beautyMode + " is not acceptable!!");
        }
        List arrayList = new ArrayList<>();
        List<YMKPrimitiveData.ColorData> effects = LiveSettings.getInstance().getEffects(beautyMode);
        if (!CollectionUtils.isEmpty(effects)) {
            arrayList.addAll(effects);
        }
        // Same intensity rule as createLipData: the first effect's index, or the default intensity
        // when the list is empty or that index is -1.
        int index = !CollectionUtils.isEmpty(effects) ? effects.get(0).getIndex() : (int) LiveSettings.defaultIntensity(beautyMode);
        return new MakeupLookSettings.BaseSetting(getDefaultSku(beautyMode), LiveSettings.getInstance().getPrimaryColor(beautyMode), LiveSettings.getInstance().getSecondaryColor(beautyMode), LiveSettings.getInstance().getTertiaryColor(beautyMode), null, arrayList, index == -1 ? (int) LiveSettings.defaultIntensity(beautyMode) : index);
    }

    /**
     * Flattens the given modes into one material-id list. Face-art layers add their whole active
     * list, which may be empty. Any other mode adds its primary color, even when that color is
     * null.
     */
    public static MakeupLookSettings.FaceArtSetting createFaceArtData(Iterable<BeautyMode> iterable) {
        MakeupLookSettings.FaceArtSetting lookPatternSetting = new MakeupLookSettings.FaceArtSetting();
        List arrayList = new ArrayList<>();
        // With the HashSet from buildEffectSettings, the order of the two layers' ids follows the
        // set's iteration order. For example, FACE_ART active [a, b] with an empty layer 2 yields
        // [a, b].
        for (BeautyMode beautyMode : iterable) {
            if (beautyMode == BeautyMode.FACE_ART || beautyMode == BeautyMode.FACE_ART_LAYER_2) {
                List<String> activeList = LiveSettings.getInstance().getActiveList(beautyMode);
                if (!CollectionUtils.isEmpty(activeList)) {
                    arrayList.addAll(activeList);
                }
            } else {
                arrayList.add(LiveSettings.getInstance().getPrimaryColor(beautyMode));
            }
        }
        lookPatternSetting.setMaterialIds(arrayList);
        return lookPatternSetting;
    }

    public static MakeupLookSettings.EyeShadowSetting.ColorUnit convertEyeShadowItem(ItemSettings.ItemSetting itemSetting) {
        Preconditions2.checkNotNull(itemSetting);
        // Copies name, path, index, type and colors one to one into an eye shadow color unit.
        return new MakeupLookSettings.EyeShadowSetting.ColorUnit(itemSetting.getName(), itemSetting.getPath(), itemSetting.getIndex(), itemSetting.getType(), itemSetting.getColors());
    }

    public static boolean hasFaceArt() {
        // True when either face-art layer has a non-empty active list.
        return !CollectionUtils.isEmpty(LiveSettings.getInstance().getActiveList(BeautyMode.FACE_ART)) || !CollectionUtils.isEmpty(LiveSettings.getInstance().getActiveList(BeautyMode.FACE_ART_LAYER_2));
    }

    public static boolean isSkinTonerOrPeltaRel(BeautyMode beautyMode) {
        // These two modes pass the build filter without needing a primary color or an active list.
        switch (beautyMode) {
            case SKIN_TONER:
            case HAIR_DYE:
                return true;
            default:
                return false;
        }
    }

    public static boolean hasEffectData(BeautyMode beautyMode) {
        boolean hasData = true;
        // Face-art layers count as having data when their active list is non-empty. Every other
        // mode counts when it has a non-null primary color, so an empty color string still counts.
        if (beautyMode == BeautyMode.FACE_ART || beautyMode == BeautyMode.FACE_ART_LAYER_2) {
            if (CollectionUtils.isEmpty(LiveSettings.getInstance().getActiveList(beautyMode))) {
                hasData = false;
            }
            return hasData;
        }
        if (LiveSettings.getInstance().getPrimaryColor(beautyMode) == null) {
            hasData = false;
        }
        return hasData;
    }

    // When mirrored, left and right reshape values are swapped
    public static void applyReshapeIntensity(BeautyMode beautyMode, MakeupLookSettings makeupLookSettings, boolean mirrored) {
        // Trace for the left/right modes: with mirrored false, FACE_RESHAPE_LEFT's intensity goes
        // to setFaceReshapeRight and FACE_RESHAPE_RIGHT's goes to setFaceReshapeLeft. With
        // mirrored true, each side keeps its own setter. Chin and eye size follow the same
        // pattern.
        switch (beautyMode) {
            case FACE_RESHAPE:
                makeupLookSettings.setFaceReshape(getIntensity(beautyMode));
                return;
            case FACE_RESHAPE_LEFT:
                if (mirrored) {
                    makeupLookSettings.setFaceReshapeLeft(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setFaceReshapeRight(getIntensity(beautyMode));
                    return;
                }
            case FACE_RESHAPE_RIGHT:
                if (mirrored) {
                    makeupLookSettings.setFaceReshapeRight(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setFaceReshapeLeft(getIntensity(beautyMode));
                    return;
                }
            case CHIN_RESHAPE:
                makeupLookSettings.setChinReshape(getIntensity(beautyMode));
                return;
            case CHIN_RESHAPE_LEFT:
                if (mirrored) {
                    makeupLookSettings.setChinReshapeLeft(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setChinReshapeRight(getIntensity(beautyMode));
                    return;
                }
            case CHIN_RESHAPE_RIGHT:
                if (mirrored) {
                    makeupLookSettings.setChinReshapeRight(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setChinReshapeLeft(getIntensity(beautyMode));
                    return;
                }
            case EYE_SIZE:
                makeupLookSettings.setEyeSize(getIntensity(beautyMode));
                return;
            case EYE_SIZE_LEFT:
                if (mirrored) {
                    makeupLookSettings.setEyeSizeLeft(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setEyeSizeRight(getIntensity(beautyMode));
                    return;
                }
            case EYE_SIZE_RIGHT:
                if (mirrored) {
                    makeupLookSettings.setEyeSizeRight(getIntensity(beautyMode));
                    return;
                } else {
                    makeupLookSettings.setEyeSizeLeft(getIntensity(beautyMode));
                    return;
                }
            case LIP_HEIGHT:
                makeupLookSettings.setLipHeight(getIntensity(beautyMode));
                return;
            // Upper and lower lip height are never swapped, whatever the mirrored flag.
            case LIP_HEIGHT_UPPER:
                makeupLookSettings.setLipHeightUpper(getIntensity(beautyMode));
                return;
            case LIP_HEIGHT_LOWER:
                makeupLookSettings.setLipHeightLower(getIntensity(beautyMode));
                return;
            case CHIN_LENGTH:
                makeupLookSettings.setChinLength(getIntensity(beautyMode));
                return;
            case FACE_WIDTH:
                makeupLookSettings.setFaceWidth(getIntensity(beautyMode));
                return;
            case FACE_CHEEKBONE:
                makeupLookSettings.setFaceCheekbone(getIntensity(beautyMode));
                return;
            case FACE_JAW:
                makeupLookSettings.setFaceJaw(getIntensity(beautyMode));
                return;
            case NOSE_SIZE:
                makeupLookSettings.setNoseSize(getIntensity(beautyMode));
                return;
            case NOSE_LENGTH:
                makeupLookSettings.setNoseLength(getIntensity(beautyMode));
                return;
            case NOSE_BRIDGE:
                makeupLookSettings.setNoseBridge(getIntensity(beautyMode));
                return;
            case NOSE_TIP:
                makeupLookSettings.setNoseTip(getIntensity(beautyMode));
                return;
            case NOSE_WING:
                makeupLookSettings.setNoseWing(getIntensity(beautyMode));
                return;
            case NOSE_WIDTH:
                makeupLookSettings.setNoseWidth(getIntensity(beautyMode));
                return;
            case EYE_WIDTH:
                makeupLookSettings.setEyeWidth(getIntensity(beautyMode));
                return;
            case EYE_HEIGHT:
                makeupLookSettings.setEyeHeight(getIntensity(beautyMode));
                return;
            case EYE_DISTANCE:
                makeupLookSettings.setEyeDistance(getIntensity(beautyMode));
                return;
            case EYE_SLANT:
                makeupLookSettings.setEyeAngle(getIntensity(beautyMode));
                return;
            case LIP_SIZE:
                makeupLookSettings.setLipSize(getIntensity(beautyMode));
                return;
            case LIP_WIDTH:
                makeupLookSettings.setLipWidth(getIntensity(beautyMode));
                return;
            case LIP_PEAK:
                makeupLookSettings.setLipPeak(getIntensity(beautyMode));
                return;
            case FOREHEAD_LINES:
                makeupLookSettings.setForeheadLines(getIntensity(beautyMode));
                return;
            case EYE_WRINKLES:
                makeupLookSettings.setEyeWrinkles(getIntensity(beautyMode));
                return;
            case NASOLABIAL_FOLDS:
                makeupLookSettings.setNasolabialFolds(getIntensity(beautyMode));
                return;
            case LIP_PLUMPER:
                makeupLookSettings.setLipPlumper(getIntensity(beautyMode));
                return;
            case LIP_WRINKLE:
                makeupLookSettings.setLipWrinkle(getIntensity(beautyMode));
                return;
            // Non-reshape modes reach here and leave the settings unchanged.
            default:
                return;
        }
    }

    /**
     * Membership in ApplyEffectCtrl.reshapeModes decides whether a mode counts as an apply-effect
     * mode.
     */
    public static boolean isApplyEffectMode(BeautyMode beautyMode) {
        return ApplyEffectCtrl.reshapeModes.contains(beautyMode);
    }

    /**
     * Null when the mode has no inner map or the subtype has no entry. As a side effect, the call
     * creates an outer entry for the current LiveSettings instance.
     */
    public static SkuMetadata getSkuMetadata(BeautyMode beautyMode, ItemSubType itemSubType) {
        Map<ItemSubType, SkuMetadata> map = getModeMetadataMap().get(beautyMode);
        return map == null ? null : map.get(itemSubType);
    }

    /**
     * Default SKUs live under ItemSubType.NONE, which is where getDefaultSku reads them back.
     */
    public static void putDefaultSku(BeautyMode beautyMode, SkuMetadata skuMetadata) {
        putSkuMetadata(beautyMode, skuMetadata, ItemSubType.NONE);
    }

    public static void putSkuMetadata(BeautyMode beautyMode, SkuMetadata skuMetadata, ItemSubType itemSubType) {
        // The inner EnumMap is made on first use and put back into the outer map each time. A null
        // metadata value is stored as an entry, and getSkuMetadata returns it as null.
        Map map = getModeMetadataMap().get(beautyMode);
        if (map == null) {
            map = new EnumMap<>(ItemSubType.class);
        }
        map.put(itemSubType, skuMetadata);
        getModeMetadataMap().put(beautyMode, map);
    }

    public static SkuMetadata getDefaultSku(BeautyMode beautyMode) {
        return getSkuMetadata(beautyMode, ItemSubType.NONE);
    }

    public static Map<BeautyMode, Map<ItemSubType, SkuMetadata>> getModeMetadataMap() {
        // Even read-only lookups register an empty EnumMap for the current instance the first time
        // they run, so metadataCache grows with each LiveSettings instance until
        // clearCacheKeepCurrent prunes it.
        Map map = metadataCache.get(LiveSettings.getInstance());
        if (map == null) {
            map = new EnumMap<>(BeautyMode.class);
            metadataCache.put(LiveSettings.getInstance(), map);
        }
        return map;
    }
}
