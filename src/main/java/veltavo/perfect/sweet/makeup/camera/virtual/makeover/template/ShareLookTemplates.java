/*
 * Turns a makeup look's settings into shareable records and manages the files a shared look uses.
 * collectEffects reads each setting of a MakeupLookSettings in a fixed order and turns it into
 * Effect objects: pattern and colour layers, accessories, contours, colour effect, background,
 * then the single-value lip, face, nose and eye sliders. buildFromEffects packs those effects into
 * a ShareLookBundle, with one ZendeMex row per effect and a LookParams list per effect keyed by a
 * fresh group id. Several blocks set intensity or shine on the ColorData objects they read before
 * wrapping them. The other helpers keep the share-look directory under the app's files dir, save a
 * thumbnail there, pick the next free numbered name for a custom look and store a palette inside a
 * caught call.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.graphics.Bitmap;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter;
import app.zendemex.ZendeMex;
import app.zendemex.LookParams;
import app.ids.YmkDatabase;
import app.util.CollectionUtils;
import app.util.FileUtils2;
import app.util.StringUtils2;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.peltarel.ColoringSection;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.BaseSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.ContactLensSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EffectSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EyebrowSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EyeShadowSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.EyeShadowSetting.ColorUnit;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.FaceArtSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.FeatureSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.FoundationSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.PeltaRelSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.LipArtSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings.LookPatternSetting;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.utility.Bitmaps;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorData;
import com.pf.ymk.model.YMKPrimitiveData.Effect;
import com.pf.ymk.template.LocalizedString;
import com.pf.ymk.template.TemplateConsts;

import makeup.pattern.PatternLookup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import peltarel.PatternIdUtils;

public class ShareLookTemplates {

    /**
     * General Tools
     */

    public static void clearShareLookFile() {
        // The directory is deleted only when it exists, but the media scanner is told about its path
        // either way.
        File fileRoot = new File(ShareLookTemplates.getShareLookDir());
        // getShareLookDir, called just above, runs mkdirs, so this check normally finds the
        // directory present.
        if (fileRoot.exists()) {
            FileUtils2.deleteFile(fileRoot);
        }
        Exporter.notifyFileDeleted(fileRoot.getAbsolutePath());
    }

    /**
     * Collects every effect from the look settings and packs them into ZendeMex rows plus
     * per-group colour params, all tagged with the given key and source type.
     */
    public static ShareLookBundle buildFromDataCenter(String key, MakeupLookSettings mls, YMKPrimitiveData.SourceType sourceType) {
        // buildFromEffects numbers effects in iteration order, so the index stored in each row
        // follows the block order in collectEffects; reordering those blocks changes every stored
        // index.
        return buildFromEffects(key, collectEffects(mls), sourceType);
    }

    /**
     * Builds one ZendeMex per effect, and one LookParams per colour of that effect, keyed by the
     * effect's group id. Effects are indexed in iteration order.
     */
    public static ShareLookBundle buildFromEffects(String key, Iterable<Effect> effects, YMKPrimitiveData.SourceType sourceType) {
        ShareLookBundle bundle = new ShareLookBundle();
        int index = 0;
        for (Effect effect : effects) {
            // Both ids are new for each effect. The group id is the ZendeMex row id and the key
            // into effectsByGroup. The item id is written as the row's subtitle and into every
            // LookParams row of the effect, which links the two halves of the bundle.
            String groupId = TemplateUtils.newId();
            String itemId = TemplateUtils.newId();
            String mode = TemplateConsts.toTagName(effect.getMode());
            // The list is put before the colour loop, so an effect with no colours, such as a
            // value or accessory effect, still gets an empty entry under its group id.
            bundle.effectsByGroup.put(groupId, new ArrayList<LookParams>());
            for (ColorData colorData : effect.getColorDataList()) {
                // One colour row: its colour, intensity and extras, under the effect's item id.
                List<LookParams> items = bundle.effectsByGroup.get(groupId);
                if (items != null) {
                    // Every field is stored as a string: an intensity of 60 becomes "60", the
                    // source type becomes its enum name, and the extra data becomes its JSON text.
                    items.add(new LookParams(itemId,
                            mode,
                            colorData.getColorHex(),
                            String.valueOf(colorData.getIntensity()),
                            sourceType.name(),
                            colorData.getExtra().toString(), colorData.getGuid(), ""));
                }
            }
            // The builder slots carry more than their names say. The label holds the colour count
            // (three colours give "3"), the thumbnail URL slot holds the mask settings as JSON,
            // the description holds the running index, and the icon path holds the colour settings
            // as JSON.
            bundle.effects.add(
                    new ZendeMex.ZendeMexBuilder(groupId, key, effect.getPatternGuid(), mode)
                            .setSubtitleAndLabel(itemId, String.valueOf(effect.getColorDataList().size()))
                            .setThumbnailUrl(effect.getMaskSettings().toJson().toString())
                            .setDescription(String.valueOf(index))
                            .setIconPath(effect.getColorSettings().toJson().toString())
                            .setFlags(effect.getFlags())
                            .build());
            // The first effect gets description "0", the second "1", and so on, counting every
            // effect, including those without colours.
            index++;
        }
        return bundle;
    }

    /**
     * Builds an accessory effect with no colours. The setting's name goes in the pattern slot, and
     * palette guid, mask index and position go in the colour settings. getPosition must not return
     * null, because its name() is read.
     */
    public static Effect createAccessoryEffect(BeautyMode mode, MakeupLookSettings.AccessorySetting setting) {
        // Mask index stays 0 when the setting has no mask. Otherwise it is the result of looking
        // the mask up in the group named after the setting.
        int maskIndex = 0;
        if (setting.getMask() != null) {
            maskIndex = PanelDataCenter.indexOfMask(
                    PanelDataCenter.getMaskGroup(setting.getName()), setting.getMask());
        }
        Effect.Position posData = setting.getPosition();
        return new Effect(
                mode,
                setting.getName(),
                Collections.<ColorData>emptyList(),
                new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                null,
                new ZendeMex.ColorSettings.ColorSettingsBuilder()
                        .setPaletteGuid(setting.getPaletteGuid())
                        .setColoredMaskIndex(maskIndex)
                        .setPosition(posData.name())
                        .build());
    }

    /**
     * Wraps one slider value for the add*Effects methods. The value rides in the brow settings'
     * intensity, with an empty pattern and no colours; for example, an eye size of 30 becomes
     * BrowSettings intensity 30.
     */
    public static Effect createValueEffect(BeautyMode mode, int value) {
        return new Effect(
                mode,
                "",
                Collections.<ColorData>emptyList(),
                new ZendeMex.BrowSettings.BrowSettingsBuilder().setIntensity(value).build(),
                null,
                new ZendeMex.ColorSettings.ColorSettingsBuilder().build());
    }

    /**
     * Shared by the eyeliner, eyelash, lipstick and blush blocks of collectEffects. It passes the
     * style id as the makeup id and the palette id as the palette guid.
     */
    public static Effect createLayerEffect(BeautyMode mode, BaseSetting setting) {
        String patternId = setting.getPatternId();
        String makeupId = setting.getStyleId();
        List<ColorData> colorDatas = new ArrayList<>();
        for (ColorData data : setting.getColors()) {
            // Every colour gets the layer's strength as its intensity; if strength has a fraction,
            // the int cast truncates it, so 72.6 becomes 72.
            data.setIntensity((int) (setting.getStrength()));
            colorDatas.add(data);
        }
        return new Effect(
                mode,
                patternId,
                colorDatas,
                new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                makeupId,
                new ZendeMex.ColorSettings.ColorSettingsBuilder()
                        .setPaletteGuid(setting.getPaletteId())
                        .build());
    }

    /**
     * Each block runs only when its setting is present, and blocks append in a fixed order. A look
     * with no settings at all still reaches the value-effect helpers at the end, which may add
     * nothing and return an empty list.
     */
    public static List<Effect> collectEffects(MakeupLookSettings mls) {
        List<Effect> effects = new ArrayList<>();

        //face art
        if (mls.getFaceArtSetting() != null) {
            FaceArtSetting faceArtSetting = mls.getFaceArtSetting();
            // Face art gives one effect per pattern name, each holding just the colour that
            // getColorDataFor returns for that name.
            for (String patternId : faceArtSetting.getNames()) {
                List<ColorData> faceColors = new ArrayList<>();
                faceColors.add(faceArtSetting.getColorDataFor(patternId));
                effects.add(new Effect(
                        BeautyMode.FACE_ART,
                        patternId,
                        faceColors,
                        new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                        null,
                        new ZendeMex.ColorSettings.ColorSettingsBuilder().build()));
            }
        }

        //lip art
        if (mls.getLipArtSetting() != null) {
            LipArtSetting lipArtSetting = mls.getLipArtSetting();
            BaseSetting baseSetting = lipArtSetting.getBase();
            FaceArtSetting faceArtSetting = lipArtSetting.getFaceArt();
            // Lip art needs both its base and its face art part. Only the first pattern id is
            // used, and an empty id list adds nothing.
            if (baseSetting != null && faceArtSetting != null) {
                List<String> patternIds = faceArtSetting.getNames();
                if (!CollectionUtils.isEmpty(patternIds)) {
                    List<ColorData> colorDatas = new ArrayList<>();
                    ColorData colorData = baseSetting.getFirstColor();
                    // The single lip colour takes the base strength as its intensity, truncated by
                    // the cast.
                    colorData.setIntensity((int) baseSetting.getStrength());
                    colorDatas.add(colorData);

                    effects.add(new Effect(
                            BeautyMode.LIP_ART,
                            patternIds.get(0),
                            colorDatas,
                            new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                            null,
                            new ZendeMex.ColorSettings.ColorSettingsBuilder()
                                    .setPaletteGuid(lipArtSetting.getPaletteId())
                                    .build()));
                }
            }
        }
        //mustache
        if (mls.getMustacheSetting() != null) {
            FaceArtSetting mustacheSetting = mls.getMustacheSetting();
            // Mustache settings are handled like face art: one effect per pattern name with that
            // name's colour.
            for (String patternId : mustacheSetting.getNames()) {
                List<ColorData> faceColors = new ArrayList<>();
                faceColors.add(mustacheSetting.getColorDataFor(patternId));
                effects.add(new Effect(
                        BeautyMode.MUSTACHE,
                        patternId,
                        faceColors,
                        new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                        null,
                        new ZendeMex.ColorSettings.ColorSettingsBuilder().build()));
            }
        }
        //wig
        if (mls.getWigBase() != null) {
            BaseSetting styleSetting = mls.getWigBase();
            String wigId = styleSetting.getPatternId();
            List<ColorData> colorDatas = new ArrayList<>();
            ColorData colorData = styleSetting.getFirstColor();
            // The wig's intensity is the inverse of its strength: strength 30 gives intensity 70,
            // and strength 100 gives 0.
            colorData.setIntensity((int) (100 - styleSetting.getStrength()));
            colorDatas.add(colorData);
            effects.add(new Effect(
                    BeautyMode.WIG,
                    wigId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPaletteGuid(styleSetting.getPaletteId())
                            .build()));
        }
        //eyeshadow
        if (mls.getEyeShadowSetting() != null) {
            EyeShadowSetting setting = mls.getEyeShadowSetting();
            // This one list is passed to every eye shadow unit's effect, so each unit carries all
            // the setting's colours, and its size is the colour count passed to the pattern
            // lookup.
            List<ColorData> colorDatas = setting.getColors();
            for (ColorUnit unit : setting.getColorUnits()) {
                String displayName = unit.getName();

                String patternId;
                // Pattern choice falls through three steps. First the unit's item guid, if records
                // exist for it. Next a lookup by display name and colour count, such as (name, 2)
                // for two colours. Last, a lookup with a null name and the same count when the
                // lookup returns null.
                if (PanelDataCenter.hasItemRecords(unit.getItemGuid())) {
                    patternId = unit.getItemGuid();
                } else {
                    patternId = PatternLookup.findPatternPath(YmkDatabase.getReadableDatabase(), displayName, colorDatas.size());
                }
                if (patternId == null) {
                    patternId = PatternLookup.findPatternPath(YmkDatabase.getReadableDatabase(), null, colorDatas.size());// Get default pattern
                }

                // The display name fills the effect's pattern slot, while the resolved pattern id
                // is stored as the palette guid in the colour settings.
                effects.add(new Effect(
                        BeautyMode.EYE_SHADOW,
                        displayName,
                        colorDatas,
                        new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                        null,
                        new ZendeMex.ColorSettings.ColorSettingsBuilder()
                                .setPatternMaskIndex(unit.getPatternMaskIndex())
                                .setPaletteColorIndex(unit.getPaletteColorIndex())
                                .setPaletteGuid(patternId)
                                .build()));
            }
        }
        // Eyebrow
        if (mls.getEyebrowSetting() != null) {
            EyebrowSetting setting = mls.getEyebrowSetting();
            String patternName = setting.getName();
            List<ColorData> colorDatas = new ArrayList<ColorData>();
            ColorData colorData = setting.getColorData();
            // Without a colour the eyebrow effect is still added, with an empty colour list.
            if (colorData != null) {
                colorData.setIntensity((int) setting.getStrength());
                colorDatas.add(colorData);
            }
            effects.add(new Effect(
                    BeautyMode.EYE_BROW,
                    patternName,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder()
                            .setHiddenIntensity(PanelDataCenter.getPatternInt(setting.getPatternGuid(), setting.getPaletteGuid(), NetworkTaskHelper.defaultContext()))
                            .setIntensity(setting.getIntensity()).setRadius(PanelDataCenter.getPatternRadius(setting.getPatternGuid(), setting.getPaletteGuid()))
                            .setBrowValues(setting.getBrowDefinition(),
                                    setting.getBrowCurvature(), setting.getBrowThickness(), setting.getBrowPositionX(),
                                    setting.getBrowPositionY(), setting.getBrowHeadLocation(), setting.getBrowTailLocation())
                            .build(),
                    setting.getStyleId(),
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPaletteGuid(setting.getPaletteGuid())
                            .build()));
        }
        // EyesContactLens
        if (mls.getContactLensSetting() != null) {
            ContactLensSetting setting = mls.getContactLensSetting();
            String patternId = setting.getName();
            List<ColorData> colorDatas = new ArrayList<>();
            // Each lens colour takes the setting's strength as its intensity; the lens radius is
            // carried in the brow settings.
            for (ColorData colorData : setting.getColors()) {
                colorData.setIntensity((int) (setting.getStrength()));
                colorDatas.add(colorData);
            }
            effects.add(new Effect(
                    BeautyMode.EYE_CONTACT,
                    patternId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().setRadius(setting.getRadius()).build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPaletteGuid(setting.getPaletteGuid())
                            .build()));
        }
        // The four layer settings go through createLayerEffect in this order: eyeliner, eyelash,
        // lipstick, blush.
        if (mls.getEyeLinerSetting() != null) {
            effects.add(createLayerEffect(BeautyMode.EYE_LINES, mls.getEyeLinerSetting()));
        }
        if (mls.getEyelashSetting() != null) {
            effects.add(createLayerEffect(BeautyMode.EYE_LASHES, mls.getEyelashSetting()));
        }
        if (mls.getLipstickSetting() != null) {
            effects.add(createLayerEffect(BeautyMode.LIP_STICK, mls.getLipstickSetting()));
        }
        if (mls.getBlushSetting() != null) {
            effects.add(createLayerEffect(BeautyMode.BLUSH, mls.getBlushSetting()));
        }
        if (mls.getFoundationSetting() != null) {
            FoundationSetting mwSetting = mls.getFoundationSetting();
            String patternId = mwSetting.getName();
            String makeupId = mwSetting.getStyleId();
            List<ColorData> colorDatas = new ArrayList<>();
            for (ColorData d : mwSetting.getColors()) {
                // Foundation colours take the strength as intensity, and the intensity mode's
                // xmlValue is stored in the colour settings.
                d.setIntensity((int) (mwSetting.getStrength()));
                colorDatas.add(d);
            }
            effects.add(new Effect(
                    BeautyMode.SKIN_TONER,
                    patternId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    makeupId,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPaletteGuid(mwSetting.getPaletteId())
                            .setFoundationIntensityMode(mwSetting.getIntensityMode().xmlValue)
                            .build()));
        }
        if (mls.getPeltaRelSetting() != null) {

            // <editor-fold defaultstate="collapsed" desc="Prepare PeltaRel settings">
            PeltaRelSetting setting = mls.getPeltaRelSetting();
            List<String> patternIds = setting.getPatternIds();
            List<ColorData> colors = new ArrayList<>();
            final List<ColorData> tmpColors = setting.getColors();
            // When the setting has no colours, colors stays empty and the hair dye effects below
            // are built without colours.
            if (!CollectionUtils.isEmpty(tmpColors)) {
                final boolean isColorOrderReversed = setting.isReversed();// Reverse ColorData list
                final List<Integer> colorIntensities = setting.getIntensities();
                final List<Integer> colorOpacities = setting.getShines();
                for (int i = 0; i < tmpColors.size(); ++i) {
                    // When reversed, the list is read from the end: with three colours, i = 0
                    // picks index 2. Intensities and shines are read at that same index, so each
                    // stays paired with its own colour.
                    final int actuallyIndex = (isColorOrderReversed) ? (tmpColors.size() - 1 - i) : i;
                    final ColorData color = tmpColors.get(actuallyIndex);
                    // A value is applied only when its list reaches this index; colours beyond a
                    // shorter list keep whatever intensity or shine they already hold.
                    if (!CollectionUtils.isEmpty(colorIntensities) && colorIntensities.size() > actuallyIndex) {
                        color.setIntensity(colorIntensities.get(actuallyIndex));// Set intensity
                    }
                    if (!CollectionUtils.isEmpty(colorOpacities) && colorOpacities.size() > actuallyIndex) {
                        color.setShine(colorOpacities.get(actuallyIndex));// Set opacity
                    }
                    colors.add(color);
                }
            }
            // </editor-fold>

            if (CollectionUtils.isEmpty(patternIds)) {
                patternIds = Collections.singletonList(setting.getDefaultPatternId());
            }
            // One HAIR_DYE effect per id. All of them share the same colors list and differ only
            // in palette guid and hidden intensity.
            for (String paletteId : patternIds) {
                final ZendeMex.ColorSettings.ColorSettingsBuilder builder = new ZendeMex.ColorSettings.ColorSettingsBuilder().setPaletteGuid(paletteId);
                final String dalveTro = setting.getDalveTroGuid();
                // Optional fields are set only when meaningful: a non-empty guid, an ombre range
                // above -1, and a line offset inside NORMALIZED_RANGE.
                if (!TextUtils.isEmpty(dalveTro)) builder.setDalveTro(dalveTro);
                if (setting.getOmbreRange() > -1) builder.setOmbreRange((float) setting.getOmbreRange());
                if (TemplateConsts.NORMALIZED_RANGE.contains((float) setting.getOmbreLineOffset())) builder.setOmbreLineOffset(setting.getOmbreLineOffset());
                if (YMKPrimitiveData.PeltaRelPatternType.of(setting.getPatternType()) == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    // For a one-colour ombre, a reversed colour order colours the top section;
                    // otherwise it colours the bottom.
                    final ColoringSection section = (setting.isReversed()) ? ColoringSection.TOP : ColoringSection.BOTTOM;
                    builder.setColoringSection(section.getType());
                }
                if (YMKPrimitiveData.PeltaRelPatternType.of(setting.getPatternType()) == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                    // Brightness is resolved from the default pattern id, not from the id of this
                    // pass of the loop.
                    builder.setBrightness(PatternIdUtils.resolvePattern(setting.getDefaultPatternId()));
                }

                builder.setPaletteColorIndex(0);
                // The pattern string is the setting's name when one is set. Otherwise it is the
                // fixed one-colour-full pattern when there is exactly one colour and the type is
                // not one-colour ombre. In every other case it stays empty, and the mask index is
                // left unset.
                String patternString = "";
                if (!TextUtils.isEmpty(setting.getName())) {
                    patternString = setting.getName();
                    builder.setPatternMaskIndex(0);
                } else if (colors.size() == 1 && YMKPrimitiveData.PeltaRelPatternType.of(setting.getPatternType()) != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    patternString = "peltarel_pattern_one_color_full";
                    builder.setPatternMaskIndex(0);
                }
                effects.add(new Effect(
                        BeautyMode.HAIR_DYE,
                        patternString,
                        colors,
                        new ZendeMex.BrowSettings.BrowSettingsBuilder()
                                .setHiddenIntensity((int) PanelDataCenter.getPatternInt(setting.getPatternGuid(), paletteId, NetworkTaskHelper.defaultContext()))
                                .build(),
                        "",//makeupId
                        builder.build()));
            }
        }
        // Double Eyelid
        if (mls.getDoubleEyelidSetting() != null) {
            BaseSetting setting = mls.getDoubleEyelidSetting();
            String patternId = setting.getPatternId();
            List<ColorData> colorDatas = new ArrayList<>();
            // The double eyelid keeps its first colour unchanged; no intensity is set here.
            colorDatas.add(setting.getFirstColor());
            effects.add(new Effect(
                    BeautyMode.DOUBLE_EYELID,
                    patternId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder().build()));
        }

        // The accessories go through createAccessoryEffect in this order: eye wear, hair band,
        // necklace, earrings, hat.
        if (mls.getEyeWearFeature() != null) {
            effects.add(createAccessoryEffect(BeautyMode.EYE_WEAR, mls.getEyeWearFeature()));
        }

        if (mls.getVelleZoFeature() != null) {
            effects.add(createAccessoryEffect(BeautyMode.HAIR_BAND, mls.getVelleZoFeature()));
        }

        if (mls.getNecklaceFeature() != null) {
            effects.add(createAccessoryEffect(BeautyMode.NECKLACE, mls.getNecklaceFeature()));
        }
        if (mls.getEarringFeature() != null) {
            effects.add(createAccessoryEffect(BeautyMode.EARRINGS, mls.getEarringFeature()));
        }
        if (mls.getHatFeature() != null) {
            effects.add(createAccessoryEffect(BeautyMode.HAT, mls.getHatFeature()));
        }

        // Face Shadow
        List<ColorData> colorDatas = new ArrayList<>();
        if (mls.getFaceContourSetting() != null) {
            // find selectedIndex ColorData
            int selectedIndex = mls.getFaceContourSetting().getSelectedIndex();
            // Only an in-range selected index adds a colour; -1, or an index equal to the colour
            // count, adds nothing.
            if (selectedIndex >= 0 && selectedIndex < mls.getFaceContourSetting().getColors().size()) {
                colorDatas.add(mls.getFaceContourSetting().getColors().get(selectedIndex));
            }
        }
        if (mls.getContourSetting() != null) {
            // find selectedIndex ColorData
            int selectedIndex = mls.getContourSetting().getSelectedIndex();
            if (selectedIndex >= 0 && selectedIndex < mls.getContourSetting().getColors().size()) {
                colorDatas.add(mls.getContourSetting().getColors().get(selectedIndex));
            }
        }

        // Both contour settings produce FACE_CONTOUR effects. They differ only in their own name,
        // mask index, selected index, palette guid and global intensity.
        if (mls.getFaceContourSetting() != null) {
            LookPatternSetting setting = mls.getFaceContourSetting();
            String patternId = setting.getName();
            effects.add(new Effect(
                    BeautyMode.FACE_CONTOUR,
                    patternId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPatternMaskIndex(setting.getPatternMaskIndex())
                            .setPaletteColorIndex(setting.getSelectedIndex())
                            .setPaletteGuid(setting.getPaletteGuid())
                            .setGlobalIntensity(setting.getIntensity())
                            .build()));
        }
        if (mls.getContourSetting() != null) {
            LookPatternSetting setting = mls.getContourSetting();
            String patternId = setting.getName();
            effects.add(new Effect(
                    BeautyMode.FACE_CONTOUR,
                    patternId,
                    colorDatas,
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPatternMaskIndex(setting.getPatternMaskIndex())
                            .setPaletteColorIndex(setting.getSelectedIndex())
                            .setPaletteGuid(setting.getPaletteGuid())
                            .setGlobalIntensity(setting.getIntensity())
                            .build()));
        }

        if (mls.getColorEffect() != null) {
            EffectSetting setting = mls.getColorEffect();
            // The colour effect is identified by its pack guid and item guid, and its strength is
            // stored as an int intensity.
            effects.add(new Effect(
                    BeautyMode.COLOR_EFFECT,
                    "",
                    Collections.<ColorData>emptyList(),
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setPackGuid(setting.getEffectPackInfo().guid)
                            .setItemGuid(setting.getEffect().guid)
                            .setIntensity((int) setting.getStrength())
                            .build()));
        }

        if (mls.getBackgroundSetting() != null) {
            String guid = mls.getBackgroundSetting().getEffectData().guid;
            String path = "";
            // The path starts empty, becomes the fixed custom image path for that guid, and a
            // non-empty customImagePath then overrides either value.
            if (TextUtils.equals(guid, "Background_custom_image"))
                path = "background/custom_image.jpg";
            if (!StringUtils2.isEmpty(mls.getBackgroundSetting().customImagePath))
                path = mls.getBackgroundSetting().customImagePath;
            effects.add(new Effect(
                    BeautyMode.BACKGROUND,
                    "",
                    Collections.<ColorData>emptyList(),
                    new ZendeMex.BrowSettings.BrowSettingsBuilder().build(),
                    null,
                    new ZendeMex.ColorSettings.ColorSettingsBuilder()
                            .setItemGuid(guid)
                            .setImagePath(path)
                            .build()));
        }
        // lips
        addLipEffects(effects, mls);
        // face
        addFaceEffects(effects, mls);
        // nose
        addNoseEffects(effects, mls);
        // eyes
        addEyeEffects(effects, mls);
        return effects;
    }

    public static void saveAsCustomLook(String key) {
        // The counter starts at 1 when no preference exists yet.
        int saveCount = PreferenceHelper.getIntPreference("KEY_SAVE_COUNT", 1);
        List<String> names = PanelDataCenter.getNamesBySource(YMKPrimitiveData.SourceType.CUSTOM);
        String newLookName;

        // Values below 10 get a leading zero (1 becomes "01", 12 stays "12"). The loop steps past
        // names already used by custom looks. With the counter at 3 and "03" taken, it tries "03"
        // and then "04", which is free.
        do {
            if (saveCount < 10)
                newLookName = "0" + String.valueOf(saveCount);
            else
                newLookName = String.valueOf(saveCount);

            // The counter is incremented before the name check, so in that example the stored
            // value is 5, one past the name used, and the next save starts there.
            saveCount++;
        } while (names.contains(newLookName));

        LocalizedString localizedString = new LocalizedString();
        localizedString.setText(newLookName);
        // The chosen name is stored under the key as localized string JSON.
        PanelDataCenter.setJsonValue(key, localizedString.toJson());

        PreferenceHelper.putIntPreference("KEY_SAVE_COUNT", saveCount);
    }

    /**
     * Writes the thumbnail as a quality-90 JPEG named after the key in the share-look directory
     * and returns its absolute path.
     */
    public static String saveThumbnail(String key, Bitmap thumbnail) {
        File outFile = new File(new File(ShareLookTemplates.getShareLookDir()), key + "_thumbnail.jpg");
        Bitmaps.BitmapCodec.JPEG_90.compressToFile(thumbnail, outFile);
        // The bitmap is recycled here, so the caller must not use it after this call.
        thumbnail.recycle();
        return outFile.getAbsolutePath();
    }

    /**
     * Direct Builders
     */

    public static void addEyeEffects(List<Effect> effects, final MakeupLookSettings mls) {
        // Each eye slider becomes a value effect only when isIntSetNonZero accepts it.
        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeEnlarger()))
            effects.add(createValueEffect(BeautyMode.EYE_SIZE, mls.getEyeEnlarger()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeSizeLeft()))
            effects.add(createValueEffect(BeautyMode.EYE_SIZE_LEFT, mls.getEyeSizeLeft()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeSizeRight()))
            effects.add(createValueEffect(BeautyMode.EYE_SIZE_RIGHT, mls.getEyeSizeRight()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeWidth()))
            effects.add(createValueEffect(BeautyMode.EYE_WIDTH, mls.getEyeWidth()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeHeight()))
            effects.add(createValueEffect(BeautyMode.EYE_HEIGHT, mls.getEyeHeight()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeDistance()))
            effects.add(createValueEffect(BeautyMode.EYE_DISTANCE, mls.getEyeDistance()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getEyeAngle()))
            effects.add(createValueEffect(BeautyMode.EYE_SLANT, mls.getEyeAngle()));
    }

    public static void addFaceEffects(List<Effect> effects, final MakeupLookSettings mls) {
        if (MakeupLookSettings.isIntSetNonZero(mls.getFaceReshape()))
            effects.add(createValueEffect(BeautyMode.FACE_RESHAPE, mls.getFaceReshape()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getFaceReshapeLeft()))
            effects.add(createValueEffect(BeautyMode.FACE_RESHAPE_LEFT, mls.getFaceReshapeLeft()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getFaceReshapeRight()))
            effects.add(createValueEffect(BeautyMode.FACE_RESHAPE_RIGHT, mls.getFaceReshapeRight()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getChinReshape()))
            effects.add(createValueEffect(BeautyMode.CHIN_RESHAPE, mls.getChinReshape()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getChinReshapeLeft()))
            effects.add(createValueEffect(BeautyMode.CHIN_RESHAPE_LEFT, mls.getChinReshapeLeft()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getChinReshapeRight()))
            effects.add(createValueEffect(BeautyMode.CHIN_RESHAPE_RIGHT, mls.getChinReshapeRight()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getChinLength()))
            effects.add(createValueEffect(BeautyMode.CHIN_LENGTH, mls.getChinLength()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getFaceWidth()))
            effects.add(createValueEffect(BeautyMode.FACE_WIDTH, mls.getFaceWidth()));

        // Apple cheek, cheekbone and jaw are checked with isIntSet rather than the isIntSetNonZero
        // used by the other face values.
        if (MakeupLookSettings.isIntSet(mls.getAppleCheek()))
            effects.add(createValueEffect(BeautyMode.APPLE_CHEEK, mls.getAppleCheek()));

        if (MakeupLookSettings.isIntSet(mls.getFaceCheekbone()))
            effects.add(createValueEffect(BeautyMode.FACE_CHEEKBONE, mls.getFaceCheekbone()));

        if (MakeupLookSettings.isIntSet(mls.getFaceJaw()))
            effects.add(createValueEffect(BeautyMode.FACE_JAW, mls.getFaceJaw()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getFaceForehead()))
            effects.add(createValueEffect(BeautyMode.FACE_FOREHEAD, mls.getFaceForehead()));
    }

    public static void addLipEffects(List<Effect> effects, final MakeupLookSettings mls) {
        if (MakeupLookSettings.isIntSetNonZero(mls.getLipSize()))
            effects.add(createValueEffect(BeautyMode.LIP_SIZE, mls.getLipSize()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipWidth()))
            effects.add(createValueEffect(BeautyMode.LIP_WIDTH, mls.getLipWidth()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipHeight()))
            effects.add(createValueEffect(BeautyMode.LIP_HEIGHT, mls.getLipHeight()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipHeightUpper()))
            effects.add(createValueEffect(BeautyMode.LIP_HEIGHT_UPPER, mls.getLipHeightUpper()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipHeightLower()))
            effects.add(createValueEffect(BeautyMode.LIP_HEIGHT_LOWER, mls.getLipHeightLower()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipPeak()))
            effects.add(createValueEffect(BeautyMode.LIP_PEAK, mls.getLipPeak()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipPlumper()))
            effects.add(createValueEffect(BeautyMode.LIP_PLUMPER, mls.getLipPlumper()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getLipWrinkle()))
            effects.add(createValueEffect(BeautyMode.LIP_WRINKLE, mls.getLipWrinkle()));
    }

    public static void addNoseEffects(List<Effect> effects, final MakeupLookSettings mls) {
        // Contour nose is cast to int both for the isIntSet check and for the value passed on.
        if (MakeupLookSettings.isIntSet((int) mls.getContourNose()))
            effects.add(createValueEffect(BeautyMode.CONTOUR_NOSE, (int) mls.getContourNose()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseSize()))
            effects.add(createValueEffect(BeautyMode.NOSE_SIZE, mls.getNoseSize()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseLength()))
            effects.add(createValueEffect(BeautyMode.NOSE_LENGTH, mls.getNoseLength()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseBridge()))
            effects.add(createValueEffect(BeautyMode.NOSE_BRIDGE, mls.getNoseBridge()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseTip()))
            effects.add(createValueEffect(BeautyMode.NOSE_TIP, mls.getNoseTip()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseWing()))
            effects.add(createValueEffect(BeautyMode.NOSE_WING, mls.getNoseWing()));

        if (MakeupLookSettings.isIntSetNonZero(mls.getNoseWidth()))
            effects.add(createValueEffect(BeautyMode.NOSE_WIDTH, mls.getNoseWidth()));
    }

    /**
     * Stores a palette made from a shared look (its row and its pattern rows, in one transaction)
     * and returns it; null when the database refuses it.
     */
    @androidx.annotation.Nullable
    public static app.zendemex.Item addPalette(android.database.sqlite.SQLiteDatabase db, app.zendemex.Item item,
                                               List<makeup.pattern.PatternData> patterns) {
        // Catches every Throwable, including errors. It logs the failure with the item's id and
        // returns null; on success it returns the same item it was given.
        try {
            makeup.palette.PaletteRepository.savePalette(db, item, patterns);
            return item;
        } catch (Throwable t) {
            com.pf.common.utility.Log.errorThrowable("ShareLookTemplates", "addPalette " + item.getId(), t);
            return null;
        }
    }

    /** The imported look becomes the templates' current look. */
    public static void setCurrentLook(String lookGuid) {
        TemplateUtils.setCurrentLook(lookGuid);
    }

    public static String getShareLookDir() {
        // The trailing slash lets getTempDir and others append names directly.
        final String dir = Globals.getAppContext().getFilesDir() + "/shareLook/";
        // Made when missing: clearShareLookFile deletes it before each share writes its files there.
        new File(dir).mkdirs();
        return dir;
    }

    public static String getTempDir(String guid) {
        // Builds "<share dir>temp/<guid>/"; only the share directory itself is created here, not
        // the temp subdirectories.
        return ShareLookTemplates.getShareLookDir() + "temp" + File.separator + guid + File.separator;
    }

    public static String getLookFilePath(String lookGUID) {
        // The look file is named "<guid>.mklk" inside the share-look directory.
        return new File(ShareLookTemplates.getShareLookDir(), lookGUID + ".mklk").getPath();
    }

    /**
     * Holds one ZendeMex per effect, plus each effect's colour params keyed by that effect's
     * group id.
     */
    public static class ShareLookBundle {
        /**
         * buildFromEffects adds one row here per effect, in effect order.
         */
        public List<ZendeMex> effects = new ArrayList<>();
        /**
         * Keys are the same group ids used as the ZendeMex row ids; each list holds one entry per
         * colour of that effect.
         */
        public Map<String, List<LookParams>> effectsByGroup = new HashMap<>();
    }
}
