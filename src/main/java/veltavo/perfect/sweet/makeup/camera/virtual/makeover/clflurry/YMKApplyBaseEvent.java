/*
 * Turns the makeup settings a user applied into string parameters on an event object, keyed by the
 * event's feature prefix. The current look, the entry source and the favourite-look flag are
 * static state shared by every event. The two-argument constructor copies them into each new
 * event, so callers set them before building one. applyEvent checks the item list and routes by
 * feature to an add helper, which resolves palettes and patterns through PanelDataCenter and fills
 * the event through setters that all end in putParam. Multi-value fields are joined with "^" or
 * ",", colour ids are shortened by joinShortIds, and submit merges the collected map.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.util.CollectionUtils;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PremiumFeatureFreeTrialUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ShadeFinderUtils;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youperfect.pfphotoedit.PhotoClip;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import checks.Preconditions2;

import makeup.pattern.PatternData;
import makeup.state.BeautifierStateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YMKApplyBaseEvent extends FlurryEvent {
    /**
     * Copied into each new event's look_guid by the two-argument constructor; "original" means no
     * look is applied.
     */
    public static String lookGuid = "original";
    /**
     * Entry point of the current session; the constructor copies it into the source parameter, and
     * addMakeupEvent reads it for the shade-finder foundation case.
     */
    public static Source source = Source.PHOTO_PICKER;
    /**
     * Changed only through setFavoriteUse, resetFavoriteUse, resetLook and reset; putFavoriteUse
     * copies its event value into an event.
     */
    public static FavoriteUse favoriteUse = FavoriteUse.NO;
    /**
     * Supplies the key prefix for every putParam call, so it must be non-null whenever putParam
     * runs; several helpers swap it to write keys under another feature's prefix.
     */
    public YMKFeatures.EventFeature feature;

    /** Back to a fresh apply session: no look ("original"), the photo picker as source, no favourite. */
    public static void reset() {
        lookGuid = "original";
        source = Source.PHOTO_PICKER;
        favoriteUse = FavoriteUse.NO;
    }

    /**
     * Changing the source also clears the changed flag on YMKSaveEvent, so a new entry point
     * starts with no pending edits.
     */
    public static void setSource(Source source){
        YMKApplyBaseEvent.source = source;
        YMKSaveEvent.setChanged(false);
    }

    /**
     * Any type other than animation_sticker is reported as an effect; a null or empty guid is
     * dropped by putParam.
     */
    public static void addStickerOrEffectGuid(String stickerEffectGuid, PhotoClip.Type type, YMKApplyBaseEvent ymkEvent) {
        if (type == PhotoClip.Type.animation_sticker) {
            ymkEvent.putParam("_sticker_guid", stickerEffectGuid);
        } else {
            ymkEvent.putParam("_effect_guid", stickerEffectGuid);
        }
    }

    /**
     * Only background settings are reported; the custom-image background is reported as
     * user_photo, any other background as its own guid.
     */
    public static void addItemGuid(MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent e) {
        if (item instanceof MakeupLookSettings.BackgroundSetting) {
            MakeupLookSettings.BackgroundSetting background = (MakeupLookSettings.BackgroundSetting)item;
            String _guid =  TextUtils.equals(background.getItem().guid, "Background_custom_image")? "user_photo" : background.getItem().guid;
            e.putParam("_guid", _guid);
        }
    }

    public static void addUse(String use, YMKApplyBaseEvent e) {
        if (!StringUtils2.isNullOrEmpty(use)) {
            e.putParam("_use", use);
        }
    }

    /**
     * Only concealer settings add anything; other setting types leave the event unchanged.
     */
    public static void addIntensityFromItem(MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent e) {
        if (item instanceof MakeupLookSettings.ConcealerSetting) {
            MakeupLookSettings.ConcealerSetting concealerSetting = (MakeupLookSettings.ConcealerSetting) item;
            e.setIntensity(String.valueOf(concealerSetting.getIntensity()));
        }
    }

    /**
     * Nothing is written unless PanelDataCenter has default data for the item's pattern id; then
     * the pattern id and the item's strength are reported.
     */
    public static void addPatternIntensity(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent e) {
        String patternGuid = item.getPatternId();
        YMKPrimitiveData.PatternData data = PanelDataCenter.getPaletteDefault(patternGuid);
        if (data == null) {
            return;
        }

        float intensity = item.getStrength();

        e.setPatternGuid(patternGuid);
        e.setIntensity(String.valueOf(intensity));
    }

    public static void addGuidAndPackGuid(MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent e) {
        if (item instanceof MakeupLookSettings.EffectSetting) {
            MakeupLookSettings.EffectSetting effectSetting = (MakeupLookSettings.EffectSetting) item;
            e.putParam("_guid", effectSetting.getEffect().guid);
            e.putParam("_pack_guid", effectSetting.getPack().packGuid);
        }
    }

    /**
     * Expects an eye shadow setting, since the cast throws otherwise, and a palette
     * PanelDataCenter resolves, since beautyGroup is read without a null check. One "^"-separated
     * entry is built per colour unit, so position k in each list describes unit k.
     */
    public static void addPaletteLists(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent ymkEvent) {
        MakeupLookSettings.EyeShadowSetting eyeShadowSetting = (MakeupLookSettings.EyeShadowSetting) item;
        String paletteGuid = eyeShadowSetting.getPaletteId();
        YMKPrimitiveData.PaletteData beautyGroup = PanelDataCenter.getBeautyGroup(paletteGuid);
        List<MakeupLookSettings.EyeShadowSetting.ColorUnit> colorUnitList = eyeShadowSetting.getColorUnits();

        // Collects the guid of the colour each unit selects, or "" when the unit's index falls
        // outside its colour list; joinShortIds later drops those empty entries and shortens the
        // rest.
        Collection<String> patternUnitIndexColor = new ArrayList<>();
        String paletteGuidList = "";
        String patternGuidList = "";
        String paletteIndexList = "";
        String itemsGuidList = "";
        String skusGuidList = "";
        String intensityList = "";
        String patternIntensityList = "";
        for (int i = 0; i < colorUnitList.size(); i++) {
            MakeupLookSettings.EyeShadowSetting.ColorUnit unit = colorUnitList.get(i);
            List<YMKPrimitiveData.ColorData> colorList = unit.getColors();

            // Each list grows with a "^" before every entry but the first, e.g. unit guids a and b
            // give "a^b".
            patternGuidList = patternGuidList + (TextUtils.isEmpty(patternGuidList) ? unit.getGuid() : "^" + unit.getGuid());

            int colorIndex = unit.getIndex();
            paletteIndexList = paletteIndexList + (TextUtils.isEmpty(paletteIndexList) ? colorIndex : "^" + colorIndex);
            // Example: indices 0 and 5 over three-colour lists give an index list of "0^5", but
            // the colour list ends with one id because the second entry is "".
            patternUnitIndexColor.add(colorIndex >= 0 && colorIndex < colorList.size() ? colorList.get(colorIndex).getGuid() : "");

            // The shimmer list reports the selected colour's own index value, not its intensity.
            String patternIntensity = colorIndex >= 0 && colorIndex < colorList.size() ? String.valueOf(colorList.get(colorIndex).getIndex()) : "";
            patternIntensityList += TextUtils.isEmpty(patternIntensityList) ? patternIntensity : "^" + patternIntensity;

            String intensity = colorIndex >= 0 && colorIndex < colorList.size() ? String.valueOf(colorList.get(colorIndex).getIntensity()) : "";
            intensityList += TextUtils.isEmpty(intensityList) ? intensity : "^" + intensity;

            // SKU, item and palette ids are reported only for a palette the user did not recolour
            // and that is not custom; the palette id then repeats once per unit, e.g. two units
            // give "p^p".
            if (!eyeShadowSetting.isColorChanged() && beautyGroup.getSourceType() != YMKPrimitiveData.SourceType.CUSTOM) {
                String skuGuid = beautyGroup.getSkuGuid();
                // A palette without a SKU still adds its palette id below, but no SKU or item
                // entry.
                if (skuGuid != null) {
                    skusGuidList += TextUtils.isEmpty(skusGuidList) ? beautyGroup.getSkuGuid() : "^" + beautyGroup.getSkuGuid();
                    itemsGuidList += TextUtils.isEmpty(itemsGuidList) ? beautyGroup.getItemGuid() : "^" + beautyGroup.getItemGuid();
                }
                paletteGuidList += TextUtils.isEmpty(paletteGuidList) ? paletteGuid : "^" + paletteGuid;
            }
        }

        String[] patternUnitIndexColorArray = new String[patternUnitIndexColor.size()];
        patternUnitIndexColor.toArray(patternUnitIndexColorArray);
        String colorCodeList = YMKApplyBaseEvent.joinShortIds("^", patternUnitIndexColorArray);

        ymkEvent.setFeature(feature);
        ymkEvent.setPaletteGuidList(paletteGuidList);
        ymkEvent.setPatternGuidList(patternGuidList);
        ymkEvent.setPaletteIndexList(paletteIndexList);
        ymkEvent.setPaletteColorList(colorCodeList);
        ymkEvent.setItemGuidList(itemsGuidList);
        ymkEvent.setSkuGuidList(skusGuidList);
        ymkEvent.setIntensityList(intensityList);
        ymkEvent.setShimmerIntensityList(patternIntensityList);
        // The colour count is the number of units, including any whose index was out of range.
        ymkEvent.setColorCount(String.valueOf(colorUnitList.size()));
    }

    /**
     * Used when the result changes: it restarts the saving-page state, marks a user selection on
     * the tryout event and flags the save event as changed.
     */
    public static void markSaveChanged() {
        YMKSavingPageEvent.reset();
        YMKTryoutEvent.setUserSelection(true, false);
        YMKSaveEvent.setChanged(true);
    }

    /**
     * Expects a face art setting; its ids are joined with "," at full length, since joinNonNull
     * skips nulls but does not shorten.
     */
    public static void addPatternList(MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent e) {
        MakeupLookSettings.FaceArtSetting faceArtSetting = (MakeupLookSettings.FaceArtSetting) item;
        List<String> patternList = faceArtSetting.getFaceArtIds();
        e.setPatternGuid(YMKApplyBaseEvent.joinNonNull(",", patternList.toArray(new String[patternList.size()])));
    }

    /**
     * Needs at least two entries in items, since indices 0 and 1 are both read; each entry must be
     * a LookPatternSetting or null, because the loop casts every one.
     */
    public static void addMultiItemEvent(YMKFeatures.EventFeature feature, List<MakeupLookSettings.BaseSetting> items, YMKApplyBaseEvent ymkEvent) {
        List<MakeupLookSettings.BaseSetting> targetItems = items;
        MakeupLookSettings.BaseSetting firstItem = items.get(0);
        MakeupLookSettings.BaseSetting secondItem = items.get(1);
        // When both items exist and sit on different palettes, FaceHighlight reports only the
        // first and FaceContourPattern only the second; HighlightContour, or equal palettes, keeps
        // both.
        if (firstItem != null && secondItem != null && !Preconditions2.equal(firstItem.getPaletteId(), secondItem.getPaletteId())) {
            if (feature == YMKFeatures.EventFeature.FaceHighlight) {
                targetItems = Collections.singletonList(items.get(0));
            } else if (feature == YMKFeatures.EventFeature.FaceContourPattern) {
                targetItems = Collections.singletonList(items.get(1));
            }
        }

        Collection<String> tempEventStringList = new ArrayList<>();
        String paletteGuidList = "";
        String patternGuidList = "";
        String paletteIndexList = "";
        String itemGuidList = "";
        String skuGuidList = "";
        String intensityList = "";
        int colorSize = 0;
        boolean isMultiPalette = false;
        for (int i = 0; i < targetItems.size(); i++) {
            MakeupLookSettings.LookPatternSetting itemInfo = (MakeupLookSettings.LookPatternSetting) targetItems.get(i);

            // Entries lacking a palette or pattern id are skipped and do not raise colorSize.
            if (itemInfo == null || TextUtils.isEmpty(itemInfo.getPaletteId()) || TextUtils.isEmpty(itemInfo.getPatternId())) {
                continue;
            }

            YMKPrimitiveData.PaletteData beautyGroup = PanelDataCenter.getBeautyGroup(itemInfo.getPaletteId());

            // Once set, the palette guid list is not reported
            if (itemInfo.isColorChanged() && !isMultiPalette) {
                isMultiPalette = true;
            }

            paletteGuidList = paletteGuidList + (TextUtils.isEmpty(paletteGuidList) ? itemInfo.getPaletteId() : "^" + itemInfo.getPaletteId());
            patternGuidList = patternGuidList + (TextUtils.isEmpty(patternGuidList) ? itemInfo.getPatternId() : "^" + itemInfo.getPatternId());
            paletteIndexList = paletteIndexList + (TextUtils.isEmpty(paletteIndexList) ? itemInfo.getPaletteColorIndex() : "^" + itemInfo.getPaletteColorIndex());
            // An out-of-range colour index adds "", which joinShortIds drops.
            tempEventStringList.add(itemInfo.getPaletteColorIndex() < itemInfo.getColors().size() && itemInfo.getPaletteColorIndex() >= 0 ?
                    itemInfo.getColors().get(itemInfo.getPaletteColorIndex()).getGuid() : "");
            // A palette without a SKU contributes the placeholder Perfect to both the item and SKU
            // lists; the placeholder is stripped again before reporting.
            String itemGuid = TextUtils.isEmpty(beautyGroup.getSkuGuid()) ? "Perfect" : beautyGroup.getItemGuid();
            itemGuidList = itemGuidList + ((TextUtils.isEmpty(itemGuidList) || itemGuid.contains("^")) ? itemGuid : "^" + itemGuid);
            itemGuid = TextUtils.isEmpty(beautyGroup.getSkuGuid()) ? "Perfect" : beautyGroup.getSkuGuid();
            skuGuidList = skuGuidList + ((TextUtils.isEmpty(skuGuidList) || skuGuidList.contains("^")) ? itemGuid : "^" + itemGuid);

            String intensity = itemInfo.getPaletteColorIndex() < itemInfo.getColors().size() && itemInfo.getPaletteColorIndex() >= 0 ?
                    String.valueOf(itemInfo.getColors().get(itemInfo.getPaletteColorIndex()).getIntensity()) : "";
            intensityList += TextUtils.isEmpty(intensityList) ? intensity : "^" + intensity;
            colorSize++;
        }

        String[] stringArray = new String[tempEventStringList.size()];
        tempEventStringList.toArray(stringArray);
        String colorCodeList = YMKApplyBaseEvent.joinShortIds("^", stringArray);

        ymkEvent.setFeature(feature);
        if (!isMultiPalette) {
            ymkEvent.setPaletteGuidList(paletteGuidList);
        }
        ymkEvent.setPatternGuidList(patternGuidList);
        ymkEvent.setPaletteIndexList(paletteIndexList);
        ymkEvent.setPaletteColorList(colorCodeList);

        // Example: two palettes without a SKU give "Perfect^Perfect", which becomes "^" once the
        // placeholder is removed, so the list is not set at all.
        if (!TextUtils.isEmpty(itemGuidList)) {
            String temp = itemGuidList.replace("Perfect", "");
            if (!TextUtils.isEmpty(temp) && !Preconditions2.equal(temp, "^")) {
                ymkEvent.setItemGuidList(temp);
            }
        }
        if (!TextUtils.isEmpty(skuGuidList)) {
            String temp = skuGuidList.replace("Perfect", "");
            if (!TextUtils.isEmpty(temp) && !Preconditions2.equal(temp, "^")) {
                ymkEvent.setSkuGuidList(temp);
            }
        }
        ymkEvent.setIntensityList(intensityList);
        // Counts only the entries that passed the id check, not the size of targetItems.
        ymkEvent.setColorCount(String.valueOf(colorSize));
    }

    /**
     * Wraps one setting in a one-element list; the multi-item features read a second entry, so
     * they need applyEvent with a longer list.
     */
    @WorkerThread
    public static void applySingleItem(YMKFeatures.EventFeature feature,
                                       MakeupLookSettings.BaseSetting item,
                                       YMKApplyBaseEvent ymkEvent) {
        applyEvent(feature, Collections.singletonList(item), ymkEvent);
    }

    /**
     * feature must be non-null because it is switched on; a null or empty list, or a null event,
     * returns with nothing written.
     */
    @WorkerThread
    public static void applyEvent(YMKFeatures.EventFeature feature,
                                  List<MakeupLookSettings.BaseSetting> items,
                                  YMKApplyBaseEvent ymkEvent) {
        //noinspection ConstantConditions
        if (CollectionUtils.isEmpty(items) || ymkEvent == null) {
            return;
        }
        MakeupLookSettings.BaseSetting item = null;
        // This first switch only validates. Multi-item features need one of the first two entries
        // to be non-null and leave item null. Every other feature needs a non-null first entry.
        switch (feature) {
            case HighlightContour:
            case FaceHighlight:
            case FaceContourPattern:
                if (CollectionUtils.isEmpty(items) || (items.get(0) == null && items.get(1) == null)) {
                    return;
                }
                break;
            default:
                item = items.get(0);
                if (item == null) {
                    return;
                }
                break;
        }

        // This second switch routes each feature to the helper that knows its setting type;
        // features without a case add nothing.
        switch (feature) {
            case Concealer:
                addIntensityFromItem(item, ymkEvent);
                break;
            case Foundation:
            case Eyebrows:
            case EyeLiner:
            case Blush:
                addMakeupEvent(feature, item, ymkEvent);
                break;
            case Eyelashes:
                addMakeupEvent(feature, item, ymkEvent);
                break;
            case LipColor:
                addLipstickEvent(feature, item, ymkEvent);
                break;
            case PeltaRel:
                addItemListEvent(feature, item, ymkEvent);
                break;
            case FaceHighlight:
            case HighlightContour:
            case FaceContourPattern:
                addMultiItemEvent(feature, items, ymkEvent);
                break;
            case EyeShadow:
                addPaletteLists(feature, item, ymkEvent);
                break;
            case LipArt:
                //noinspection ConstantConditions
                ymkEvent.setPatternGuid(Preconditions2.checkNotNull(item).getPatternId());
                break;
            case DoubleEyelid:
                addPatternIntensity(feature, item, ymkEvent);
                break;
            case FaceArt:
                addPatternList(item, ymkEvent);
                break;
            case Effect:
                addGuidAndPackGuid(item, ymkEvent);
                break;
            case Background:
                addItemGuid(item, ymkEvent);
                break;
            case Wig:
            case EyeColor:
                addWigEvent(feature, item, ymkEvent);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Both lookups that can stop early come before any write, so the event gets either all of the
     * fields below or none of them.
     */
    public static void addLipstickEvent(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent ymkEvent) {
        String groupGuid = item.getPaletteId();
        YMKPrimitiveData.PaletteData beautyGroup = PanelDataCenter.getBeautyGroup(groupGuid);
        if (beautyGroup == YMKPrimitiveData.PaletteData.NONE) {
            return;
        }
        // The colour code lists every colour of the palette as PanelDataCenter returns it,
        // shortened and comma-joined, not only the item's own colours.
        List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getEffectsForGroup(beautyGroup);
        String[] codeArray = new String[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            codeArray[i] = colors.get(i).getGuid();
        }
        String codeList = YMKApplyBaseEvent.joinWithComma(codeArray);
        String patternGuid = item.getPatternId();
        YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPaletteDefault(patternGuid);
        if (patternData == null) {
            return;
        }
        float intensity = item.getStrength();
        String texture = null;
        // Texture stays null without lipstick info, and putParam then skips it.
        if (patternData.getLipstickInfo() != null) {
            texture = patternData.getLipstickInfo().getType().getGuid();
        }
        if (beautyGroup.getSkuGuid() != null) {
            String skuGuid = beautyGroup.getSkuGuid();
            String itemGuid = beautyGroup.getItemGuid();

            ymkEvent.setSkuGuid(skuGuid);
            ymkEvent.setItemGuid(itemGuid);
        }
        ymkEvent.setPaletteGuid(groupGuid);
        ymkEvent.setColorCode(codeList);
        ymkEvent.setPatternGuid(patternGuid);
        ymkEvent.setIntensity(String.valueOf(intensity));
        ymkEvent.setTexture(texture);
        // A style name is looked up only for two-colour palettes and set only when it is
        // non-empty.
        if (colors.size() == 2) {
            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyleByName(groupGuid);
            if (style != null && !TextUtils.isEmpty(style.getName())) {
                ymkEvent.setStyle(style.getName());
            }
        }
        ymkEvent.setColorCount(String.valueOf(colors.size()));
    }

    /**
     * Unlike the lipstick path, the colours come from the item itself; a null colour list or a
     * pattern without default data stops before anything is written.
     */
    public static void addWigEvent(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent ymkEvent) {
        String groupGuid = item.getPaletteId();
        List<YMKPrimitiveData.ColorData> colors = item.getColors();
        if (colors == null) {
            return;
        }
        String[] codeArray = new String[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            codeArray[i] = colors.get(i).getGuid();
        }

        String codeList = YMKApplyBaseEvent.joinWithComma(codeArray);
        String patternGuid = item.getPatternId();
        YMKPrimitiveData.PatternData patternData = PanelDataCenter.getPaletteDefault(patternGuid);
        if (patternData == null) {
            return;
        }
        float intensity = item.getStrength();
        // Wig strength is reported inverted, e.g. a strength of 30 gives 70.0; eye colour keeps
        // its strength.
        if (feature == YMKFeatures.EventFeature.Wig) {
            intensity = 100 - intensity;
        }

        // Here the SKU comes from the pattern data, while the item guid comes from the palette
        // lookup.
        if (patternData.getSkuGuid() != null) {
            String skuGuid = patternData.getSkuGuid();
            String itemGuid = PanelDataCenter.getBeautyGroup(groupGuid).getItemGuid();

            ymkEvent.setSkuGuid(skuGuid);
            ymkEvent.setItemGuid(itemGuid);
        }

        ymkEvent.setPatternGuid(patternGuid);
        ymkEvent.setPaletteGuid(groupGuid);
        ymkEvent.setColorCode(codeList);
        ymkEvent.setIntensity(String.valueOf(intensity));
        ymkEvent.setColorCount(String.valueOf(colors.size()));
    }

    /**
     * Expects a PeltaRel setting and builds one "^"-separated entry per colour; palettes are
     * resolved once per palette id before the loop.
     */
    public static void addItemListEvent(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent ymkEvent) {
        MakeupLookSettings.PeltaRelSetting peltaRelSetting = (MakeupLookSettings.PeltaRelSetting) item;
        List<String> groupGuids = peltaRelSetting.getPaletteIds();

        List<YMKPrimitiveData.PaletteData> paletteDataList = new ArrayList<>();
        for (String groupGuid : groupGuids) {
            paletteDataList.add(PanelDataCenter.getBeautyGroup(groupGuid));
        }

        List<Integer> intensities = peltaRelSetting.getIntensities();
        List<YMKPrimitiveData.ColorData> colorDataList = peltaRelSetting.getColors();

        boolean isReverse = peltaRelSetting.isReversed();

        int colorSize = colorDataList.size();
        String paletteSetGuid = peltaRelSetting.getDalveTroGuid();
        Collection<String> tempEventStringList = new ArrayList<>();
        String intensityList = "";
        String patternGuidList = "";
        String paletteIndexList = "";
        String itemGuidList = "";
        String skusGuidList = "";
        String paletteGuidList = "";
        for (int i = 0; i < colorSize; i++) {
            YMKPrimitiveData.ColorData colorData = colorDataList.get(i);

            // The pattern depends only on the setting, so every colour repeats it; with a single
            // colour and no pattern the list stays empty.
            String patternGuid = getPeltaRelPattern(peltaRelSetting);
            if (colorSize > 1 || !StringUtils2.isNullOrEmpty(patternGuid)) {
                patternGuidList = patternGuidList + (TextUtils.isEmpty(patternGuidList) ? patternGuid : "^" + patternGuid);
            }
            // Example: three colours, reversed and no set guid, give index 2 for i = 0; with a set
            // guid every index is 0.
            int colorIndex = !TextUtils.isEmpty(paletteSetGuid)?0:isReverse ? colorSize - 1 - i : i;
            paletteIndexList = paletteIndexList + (TextUtils.isEmpty(paletteIndexList) ? colorIndex : "^" + colorIndex);
            tempEventStringList.add(colorData.getGuid());

            // Missing intensities are reported as 0, e.g. two intensities for three colours give a
            // last entry of 0.
            String intensity = String.valueOf(i < intensities.size() ? intensities.get(i) : 0);
            intensityList += TextUtils.isEmpty(intensityList) ? intensity : "^" + intensity;

            int itemIndex;
            // With several palettes, colour i reads palette i, so there must be at least as many
            // palettes as colours. A single palette serves every colour. With none, the SKU, item
            // and palette ids are skipped.
            if (paletteDataList.size() > 1) {
                itemIndex = i;
            } else if (paletteDataList.size() == 1) {
                itemIndex = 0;
            } else {
                itemIndex = -1;
            }
            if (itemIndex != -1) {
                YMKPrimitiveData.PaletteData paletteData = paletteDataList.get(itemIndex);
                if (!TextUtils.isEmpty(paletteData.getSkuGuid())) {
                    skusGuidList = skusGuidList + (TextUtils.isEmpty(skusGuidList) ? paletteData.getSkuGuid() : "^" + paletteData.getSkuGuid());
                    itemGuidList = itemGuidList + (TextUtils.isEmpty(itemGuidList) ? paletteData.getItemGuid() : "^" + paletteData.getItemGuid());
                }
                String paletteGuid = groupGuids.get(itemIndex);
                paletteGuidList = paletteGuidList + (TextUtils.isEmpty(paletteGuidList) ? paletteGuid : "^" + paletteGuid);
            }

        }
        String[] stringArray = new String[tempEventStringList.size()];
        tempEventStringList.toArray(stringArray);
        String colorCodeList = YMKApplyBaseEvent.joinShortIds("^", stringArray);
        ymkEvent.setFeature(feature);


        // Palette ids are withheld once the user changed colours, as in the eye shadow path.
        if(!peltaRelSetting.isColorChanged()) {
            ymkEvent.setPaletteGuidList(paletteGuidList);
        }
        ymkEvent.setPatternGuidList(patternGuidList);
        ymkEvent.setPaletteIndexList(paletteIndexList);
        ymkEvent.setPaletteColorList(colorCodeList);
        ymkEvent.setItemGuidList(itemGuidList);
        ymkEvent.setSkuGuidList(skusGuidList);
        ymkEvent.setIntensityList(intensityList);
        ymkEvent.setColorCount(String.valueOf(colorSize));
        // A non-empty set guid is reported under the _sku_set_guid key.
        if (!TextUtils.isEmpty(paletteSetGuid)) {
            // set palette set guid
            ymkEvent.setDalveTroGuid(paletteSetGuid);
        }
    }

    /**
     * A null event is ignored, and features outside the listed ordinals add nothing; because the
     * cases are ordinals, reordering the enum changes which features match.
     */
    public static void addIntensityValue(YMKFeatures.EventFeature feature, int intensity, YMKApplyBaseEvent event) {
        if (event == null)
            return;
        // Cases are ordinals of YMKFeatures.EventFeature
        switch (feature.ordinal()) {
            case 42:
                event.setIntensity(String.valueOf(intensity));
                break;
            case 22:
            case 30:
            case 1:
            case 7:
            case 11:
            case 13:
            case 33:
            case 24:
            case 25:
            case 26:
            case 27:
            case 58:
            case 59:
            case 57:
            case 0:
                event.setIntensity(String.valueOf(intensity));
                break;
            case 23:
            case 69:
            case 70:
            case 4:
            case 5:
            case 6:
            case 43:
            case 52:
            case 53:
            case 54:
            case 56:
            case 55:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 71:
            case 72:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 80:
            case 77:
            case 78:
            case 79:
                // These cases report the value -1000 as "0" and any other value unchanged.
                String intensityInString = intensity == -1000 ? "0" : String.valueOf(intensity);
                event.setIntensity(intensityInString);
                break;
            default:
                break;
        }
    }

    /**
     * Reports lip plumper and wrinkle together as "plumper^wrinkle", with negative values raised
     * to 0; when both are at or below -1, nothing is written.
     */
    public static void addLipPlumperIntensity(YMKFeatures.EventFeature feature, MakeupLookSettings item, YMKApplyBaseEvent ymkEvent) {
        if (ymkEvent == null || item == null) {
            return;
        }
        // The feature is set only so that putParam uses its prefix, and it is cleared afterwards,
        // so later putParam calls on this event need setFeature first.
        ymkEvent.setFeature(feature);
        switch (feature) {
            case LipPlumper:
                if (item.getLipPlumper() <= -1.0F && item.getLipWrinkle() <= -1.0F) {
                    return;
                }
                ymkEvent.setIntensity(Math.max(item.getLipPlumper(), 0) + "^" + Math.max(item.getLipWrinkle(), 0));
                break;
            default:
                // Do none
                break;
        }
        ymkEvent.setFeature(null);
    }

    /**
     * Eyelashes with a known subtype switch the event's feature, so every key written after this
     * carries the subtype's prefix.
     */
    public static void addMakeupEvent(YMKFeatures.EventFeature feature, MakeupLookSettings.BaseSetting item, YMKApplyBaseEvent ymkEvent) {
        if (feature == YMKFeatures.EventFeature.Eyelashes) {
            String itemId = item.getMetadata() != null ? item.getMetadata().getSubType() : "";
            ItemSubType subType = ItemSubType.fromName(BeautyMode.EYE_LASHES, itemId);
            if (subType != ItemSubType.NONE) {
                ymkEvent.setFeature(subType.getEventFeature());
            }
        }
        String groupGuid = item.getPaletteId();
        YMKPrimitiveData.PaletteData beautyGroup = PanelDataCenter.getBeautyGroup(groupGuid);
        // With no palette, only Eyebrows and BrowReshape still report their pattern id.
        if (beautyGroup == YMKPrimitiveData.PaletteData.NONE) {
            if (feature == YMKFeatures.EventFeature.Eyebrows || feature == YMKFeatures.EventFeature.BrowReshape) {
                String patternGuid = item.getPatternId();
                if (!TextUtils.isEmpty(patternGuid)) {
                    ymkEvent.setPatternGuid(patternGuid);
                }
            }
            return;
        }
        List<YMKPrimitiveData.ColorData> colors = PanelDataCenter.getEffectsForGroup(beautyGroup);
        String[] codeArray = new String[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            codeArray[i] = colors.get(i).getGuid();
        }

        String codeList = YMKApplyBaseEvent.joinWithComma(codeArray);
        String patternGuid = item.getPatternId();
        float intensity = item.getStrength();

        // SKU and item ids are set only when the palette has a SKU.
        if (beautyGroup.getSkuGuid() != null) {
            String skuGuid = beautyGroup.getSkuGuid();
            String itemGuid = beautyGroup.getItemGuid();

            ymkEvent.setSkuGuid(skuGuid);
            ymkEvent.setItemGuid(itemGuid);
        }

        ymkEvent.setPaletteGuid(groupGuid);
        ymkEvent.setColorCode(codeList);
        ymkEvent.setPatternGuid(patternGuid);
        ymkEvent.setIntensity(String.valueOf(intensity));
        ymkEvent.setColorCount(String.valueOf(colors.size()));
        // Reads the static source at call time. Every category writes the same color_matched key,
        // so the map keeps only the last category's event name.
        if (source == Source.SHADE_FINDER_CAM && feature == YMKFeatures.EventFeature.Foundation) {
            ymkEvent.putShadeFinder();
            String brandName = item.getMetadata().getBrandName();
            for (ShadeFinderUtils.ShadeFinderCategory category : ShadeFinderUtils.getShadeCategories(brandName, groupGuid)) {
                ymkEvent.addColorMatched(category);
            }
        }
    }

    /**
     * Only blemish and red-eye removal take the flag, written as _yn "1" or "0"; a null flag or a
     * null event is ignored.
     */
    public static void addBooleanFlag(YMKFeatures.EventFeature feature, Boolean flag, YMKApplyBaseEvent ymkEvent) {
        if (ymkEvent == null || flag == null) {
            return;
        }
        switch (feature) {
            case BlemishRemoval:
            case RedEyeRemoval:
                ymkEvent.setYesNo(flag);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the session state of the current image; only when its tags hold the object-removal
     * free-trial id is _use=yes written under the Removal prefix, after which the feature is
     * cleared.
     */
    public static void addRemovalEvent(YMKApplyBaseEvent ymkEvent) {
        SessionState sessionState = BeautifierStateHelper.statusManager.getSessionState(BeautifierStateHelper.statusManager.getImageId());
        if (sessionState != null && sessionState.getTags().contains(PremiumFeatureFreeTrialUtils.FreeTrialFeature.OBJECT_REMOVAL.getFeatureId())) {
            ymkEvent.setFeature(YMKFeatures.EventFeature.Removal);
            addUseYes(ymkEvent);
            ymkEvent.setFeature(null);
        }
    }

    public static void addEffectGuid(String effectGuid, YMKApplyBaseEvent e) {
        if (!StringUtils2.isNullOrEmpty(effectGuid)) {
            e.putParam("_effect_guid", effectGuid);
        }
    }

    public static void addStickerGuid(String stickerGuid, YMKApplyBaseEvent e) {
        if (!StringUtils2.isNullOrEmpty(stickerGuid)) {
            e.putParam("_sticker_guid", stickerGuid);
        }
    }

    //region Event Builder
    /** The look this event is about, in place of the current look the constructor put. */
    public void setLookGuid(String value) {
        // Unlike putParam, no feature prefix is added and an empty value is stored as it is.
        ensureMap();
        extraParams.put("look_guid", value);
    }

    public void setSkuGuid(String value) {
        putParam("_sku_guid", value);
    }

    public void setSkuGuidList(String value) {
        putParam("_sku_guid_list", value);
    }

    public void setItemGuid(String value) {
        putParam("_item_guid", value);
    }

    public void setItemGuidList(String value) {
        putParam("_item_guid_list", value);
    }

    public void setDalveTroGuid(String value) {
        putParam("_sku_set_guid", value);
    }

    public void setStyle(String value) {
        putParam("_style", value);
    }

    public void setTexture(String value) {
        putParam("_texture", value);
    }

    /**
     * Does not call ensureMap, so the map must already exist, as it does after the two-argument
     * constructor.
     */
    public void putFavoriteUse() {
        extraParams.put("favorite_use", favoriteUse.getEventValue());
    }

    /**
     * Hands the collected map to the inherited mergeSessionParams and returns this, so calls can
     * chain.
     */
    public YMKApplyBaseEvent submit() {
        mergeSessionParams(extraParams);
        return this;
    }

    public void setColorCode(String value) {
        putParam("_color_code", value);
    }

    public void setPaletteColorList(String value) {
        putParam("_palette_color_list", value);
    }

    public void setColorCount(String value) {
        putParam("_color_count", value);
    }

    public final void addColorMatched(ShadeFinderUtils.ShadeFinderCategory shadeFinderCategory) {
        // Unprefixed key; a second call replaces the first value.
        extraParams.put("color_matched", shadeFinderCategory.getEventName());
    }

    public void setFeature(YMKFeatures.EventFeature value) {
        // Changes the prefix of all later putParam keys, but not of keys already written.
        feature = value;
    }

    public void setIntensity(String value) {
        putParam("_intensity", value);
    }

    public void setIntensityList(String value) {
        putParam("_intensity_list", value);
    }

    public void setYesNo(boolean value) {
        putParam("_yn", value ? "1" : "0");
    }

    public void setPaletteIndexList(String value) {
        putParam("_palette_index_list", value);
    }

    public void setPaletteGuid(String value) {
        putParam("_palette_guid", value);
    }

    public void setPaletteGuidList(String value) {
        putParam("_palette_guid_list", value);
    }

    public void setPatternGuid(String value) {
        putParam("_pattern_guid", value);
    }

    public void setPatternGuidList(String value) {
        putParam("_pattern_guid_list", value);
    }

    public void setProductId(String productId) {
        putParam("_product_id", productId);
    }

    public final void putShadeFinder() {
        // Unprefixed flag, set by the two-argument constructor for the shade-finder source and by
        // addMakeupEvent for foundation.
        extraParams.put("shade_finder", yesNo(true));
    }

    public void setShimmerIntensityList(String value) {
        putParam("_shimmer_intensity_list", value);
    }
    //endregion

    public enum FavoriteUse {
        NO("no"),
        PF_LOOK("pf_look"),
        MY_LOOK("my_look");

        /**
         * Written as favorite_use by putFavoriteUse.
         */
        private final String eventValue;

        FavoriteUse(String eventValue) {
            this.eventValue = eventValue;
        }

        public final String getEventValue() {
            return eventValue;
        }
    }

    /**
     * Each source writes its name under the unprefixed source key; removeFrom deletes that key
     * whatever value it holds.
     */
    public enum Source {
        LIVE_CAM("livecam"),
        RESULT_PAGE("resultpage"),
        PHOTO_PICKER("photo_picker"),
        BARCODE_SCAN("barcode_scan"),
        AI_TRANSFER("ai_transfer"),
        CM_GENERIC("cm_generic"),
        SHADE_FINDER_CAM("shadefinder_cam");

        private final String name;

        Source(String name) {
            this.name = name;
        }

        public void applyTo(Map<String, String> params) {
            params.put("source", name);
        }

        public void removeFrom(Map<String, String> params) {
            params.remove("source");
        }
    }

    /**
     * Clears the look and the favourite flag but, unlike reset, keeps the source.
     */
    public static void resetLook() {
        lookGuid = "original";
        resetFavoriteUse();
    }

    public static String getLookGuid() {
        return lookGuid;
    }

    /**
     * Null is ignored; default_original_looks is stored as original, so both report the same way.
     */
    public static void setLook(String lookId) {
        if (lookId == null) {
            return;
        }
        if ("default_original_looks".equals(lookId)) {
            lookGuid = "original";
        } else {
            lookGuid = lookId;
        }
    }

    public static Source getSource() {
        return source;
    }

    public static String joinWithComma(String... parts) {
        // Short ids joined by ","; empty ids are dropped.
        return joinShortIds(",", parts);
    }

    // Skips empty ids and keeps only the last 6 characters of each
    public static String joinShortIds(String delimiter, String... parts) {
        // A null array gives "". Example: delimiter "^" with abcdefghij, "" and xyz gives
        // "efghij^xyz".
        if (parts == null) {
            return "";
        }
        ArrayList<String> shortIds = new ArrayList<>();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            String shortId = part.length() > 6 ? part.substring(part.length() - 6) : part;
            shortIds.add(shortId);
        }
        return joinNonNull(delimiter, shortIds.toArray(new String[shortIds.size()]));
    }

    /**
     * Null parts are skipped but empty ones are kept, e.g. "," with a, null, "" and b gives
     * "a,,b".
     */
    public static String joinNonNull(String delimiter, String... parts) {
        String result = "";
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            if (!result.isEmpty()) {
                result += delimiter;
            }
            result += part;
        }
        return result;
    }

    public static void stopTryout() {
        // Clears the tryout user selection.
        YMKTryoutEvent.setUserSelection(false, false);
    }

    public static void resetFavoriteUse() {
        YMKApplyBaseEvent.favoriteUse = FavoriteUse.NO;
    }

    public static void setFavoriteUse(FavoriteUse favoriteUse) {
        YMKApplyBaseEvent.favoriteUse = favoriteUse;
    }

    /**
     * Returns the setting's pattern id; without one, it returns the fixed one-colour-full pattern
     * id only if the palette's file items contain it, else "".
     */
    public static String getPeltaRelPattern(MakeupLookSettings.PeltaRelSetting peltaRelSetting) {
        String pattern = "";
        if (!TextUtils.isEmpty(peltaRelSetting.getPatternId())) {
            // getPeltaRelPattern is evaluated once per color in the loop, but it depends only on
            // the setting, so every entry gets the same value.
            pattern = peltaRelSetting.getPatternId();
        } else {
            List<PatternData> fileItems = PanelDataCenter.getFileItems(peltaRelSetting.getPaletteId());
            boolean matchDefault = false;
            if (!CollectionUtils.isEmpty(fileItems)) {
                for (PatternData fileItem : fileItems) {
                    if (TextUtils.equals("peltarel_pattern_one_color_full", fileItem.getPatternGuid())) {
                        matchDefault = true;
                        break;
                    }
                }
            }
            if (matchDefault) {
                pattern = "peltarel_pattern_one_color_full";
            }
        }
        return pattern;
    }

    /**
     * Leaves version, look and source unset and the feature null, so setFeature must run before
     * any putParam.
     */
    public YMKApplyBaseEvent(String eventName) {
        super(eventName);
    }

    /**
     * Snapshots the static look and source at construction, so later changes to them do not touch
     * this event.
     */
    public YMKApplyBaseEvent(String eventName, YMKFeatures.EventFeature feature) {
        super(eventName);
        this.feature = feature;
        putVersion();
        extraParams.put("look_guid", YMKApplyBaseEvent.lookGuid);
        source.applyTo(extraParams);
        if (YMKApplyBaseEvent.source == Source.SHADE_FINDER_CAM) {
            putShadeFinder();
        }
    }

    public final void putParam(String key, String value) {
        // The map is created even when the value is then dropped, so null or empty values never
        // become keys; a set value lands under the feature prefix followed by the key.
        ensureMap();
        if (value == null || value.isEmpty()) {
            return;
        }
        extraParams.put(feature.getKeyPrefix() + key, value);
    }

    public void putVersion() {
        ensureMap();
        extraParams.put("ver", "7");
    }

    public void ensureMap() {
        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
    }

    public void removeIntensityKeys() {
        // Any key containing _palette_index_list or _intensity is removed, which also covers
        // _intensity_list and _shimmer_intensity_list; matching ignores case.
        Iterator<Map.Entry<String, String>> it = extraParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey().toLowerCase().contains("_palette_index_list")
                    || entry.getKey().toLowerCase().contains("_intensity")
                    || entry.getKey().toLowerCase().contains("_intensity_list")) {
                it.remove();
            }
        }
    }

    public static void addUseYes(YMKApplyBaseEvent event) {
        // Needs the event's feature to be set, as addRemovalEvent does before calling it.
        event.putParam("_use", "yes");
    }

}
