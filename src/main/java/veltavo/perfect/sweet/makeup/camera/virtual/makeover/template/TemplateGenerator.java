/*
 * Builds a makeup template XML file from looks, presets, patterns and palettes read from the app
 * database and panel data, and copies the images it references into folders under the output root.
 * generate attaches an in-memory writer to the single shared XmlSerializer and writes the makeup
 * root. It then calls writeSelection in preview mode, or writeLooks followed by writePresets
 * otherwise, and finally saves the text to paths.root plus paths.fileName. Every write method
 * appends to that one serializer, so calls must nest in document order, and an element's
 * attributes must be written right after its startTag, before any child or text. Helpers such as
 * writeAttr, writeIntAttr, writePoint and the IfSet/IfChanged family drop empty strings and
 * sentinel values, so many attributes and elements appear only when data is present.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Xml;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.primitives.Floats;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import app.about.ProductInfo;
import category.LookCategory;
import app.zendemex.ZendeMex;
import app.zendemex.Item;
import app.zendemex.ItemDetails;
import app.zendemex.LookParams;
import app.ids.YmkDatabase;
import look.LookInfo;
import style.StyleItem;
import style.StyleRepository;
import makeup.palette.PaletteRepository;
import makeup.palette.PaletteStyle;
import makeup.palette.PaletteStyleLookup;
import makeup.pattern.PatternData;
import makeup.pattern.PatternLookup;
import makeup.pattern.PatternRepository;
import makeup.look.LookRepository;
import app.util.CollectionUtils;
import app.util.ConcatLists;
import app.util.DateUtils;
import app.util.Exceptions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Per-run generator: the output locations, the content to write and the mode flags are fixed at
 * construction, and only the serializer changes as output is produced.
 */
public class TemplateGenerator {

    /**
     * paths.root is used as a plain string prefix: generate appends fileName, writePalette and
     * writePatterns append a folder name and "/", and writePresets appends "/thumb/".
     */
    public final TemplateUtils.TemplatePaths paths;
    /**
     * Source content; data.content supplies the looks, presets, look items, categories, item
     * details, items, look params keyed by look key, and the custom version settings read by
     * isLookMode and generate.
     */
    public final TemplateUtils.TemplateData data;
    /**
     * Makes generate call writeSelection instead of writeLooks and writePresets, and together with
     * data.content.customVersionEnabled decides isLookMode.
     */
    public final boolean previewMode;
    /**
     * Written as the version attribute with one decimal, except in look mode, where
     * data.content.customVersion is written instead.
     */
    public final float version;

    /**
     * The single serializer that every write method appends to; generate gives it an in-memory
     * output before the first element is written.
     */
    public final XmlSerializer serializer = Xml.newSerializer();

    /**
     * Only stores the arguments; nothing is read from the database or written until generate runs.
     */
    public TemplateGenerator(
            TemplateUtils.TemplatePaths paths,
            TemplateUtils.TemplateData data,
            boolean previewMode,
            float version) {
        this.paths = paths;
        this.data = data;
        this.previewMode = previewMode;
        this.version = version;
    }

    /**
     * Writes up to three sibling elements inside the currently open element, in fixed order:
     * pattern_mask, colored_mask and tattoo_mask. Each writer returns without output when its mask
     * list for paletteId is empty. The looId argument only matters for eye_contact pattern masks,
     * where it becomes defaultcolorguid. Any failure, including IOException, is rethrown through
     * Exceptions.wrap.
     */
    public final void writeMaskSet(String paletteId, String looId, String modeString, String outputPath) {
        try{
            //写入pattern mask
            writePatternMasks(paletteId, looId,modeString,outputPath);
            //写入着色mask
            writeColoredMasks(paletteId, modeString, outputPath);
            //写入tattoo mask
            writeTattooMasks(paletteId, modeString, outputPath);
        } catch (Throwable throwable) {
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Emits one mask element per mask of paletteId and chooses the attribute set by modeString;
     * modes not named below use the default branch. Each branch that writes a src also copies that
     * image into outputPath, so the XML and the copied files stay paired. Attributes pass through
     * writeAttr, writeIntAttr or writePoint, so empty strings, -1 integers and the invalid point
     * are left out.
     */
    public final void writePatternMasks(String paletteId, String looId,String modeString, String outputPath) throws IOException {
        List<YMKPrimitiveData.Mask> masks = PanelDataCenter.getMasksOf(paletteId);
        // No masks means no pattern_mask element at all, rather than an empty one.
        if(masks.isEmpty()){
            return;
        }
        //写入XML - 打开pattern_mask
        startTag("pattern_mask");
        //遍历所有的MaskData
        for (YMKPrimitiveData.Mask mask : masks) {
            startTag("mask");
            switch (modeString) {
                case "wig":
                    // src is declared in this first case and reused by later cases, which Java
                    // allows because all cases share the switch block's scope; removing or moving
                    // this case would stop the later assignments from compiling. position,
                    // declared in the eye_lash case, is reused the same way.
                    String src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    //写入wig默认颜色
                    ItemDetails itemDetails = PanelDataCenter.getItemDetailsOf(paletteId);
                    if(itemDetails!=null){
                        // The default colour is the detail subtitle prefixed with "00", the same
                        // prefix used for colour text elsewhere in this file, and the tagline
                        // becomes defaultcolorguid; both are skipped when the details are null.
                        writeAttr("defaultcolor", "00" + itemDetails.getSubtitle());
                        writeAttr("defaultcolorguid", itemDetails.getTagline());
                    }
                    writePoint("modelanchorlefteye", mask.getModelAnchorLeftEye());
                    writePoint("modelanchorrighteye", mask.getModelAnchorRightEye());
                    writePoint("modelanchorleftface", mask.getModelAnchorLeftFace());
                    writePoint("modelanchorrightface", mask.getModelAnchorRightFace());
                    writeIntAttr("wigshadowstrength", mask.getWigShadowStrength());
                    break;
                case "eye_lash":
                case "eye_line":
                    writePoint("eyebottom", mask.getEyeBottom());
                    writePoint("eyeleft", mask.getEyeLeft());
                    writePoint("eyeright", mask.getEyeRight());
                    writePoint("eyetop", mask.getEyeTop());
                    // Lower-casing with Locale.US keeps the position text independent of the
                    // device locale; getPosition must return non-null for these modes, or toString
                    // throws and writeMaskSet wraps the exception.
                    String position = mask.getPosition().toString().toLowerCase(Locale.US);
                    writeAttr("position", position);
                    src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    break;
                case "face_art":
                    src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    writePoint("modelanchorlefttop", mask.getModelAnchorLeftTop());
                    break;
                case "eye_contact":
                    //写入src
                    src = mask.getSrc();
                    // For eye_contact the looId argument is written as defaultcolorguid; writeAttr
                    // drops it when null or empty, as when writeSelection passes a null palette
                    // guid through writePatterns.
                    writeAttr("defaultcolorguid", looId);
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    // Eye contact masks carry a second image, imagesrc, which is copied alongside
                    // src.
                    String imgSrc = mask.getImageSrc();
                    writeAttr("imagesrc", TemplateUtils.getResourcePath(modeString, imgSrc));
                    TemplateUtils.copyImage(imgSrc, outputPath);
                    break;
                case "blush":
                    String eyeShadowPosition = mask.getPosition().toString().toLowerCase(Locale.US);
                    writeAttr("position", eyeShadowPosition);
                    src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    break;
                case "eye_brow":
                    writePoint("browhead", mask.getBrowHead());
                    writePoint("browtop", mask.getBrowTop());
                    writePoint("browtail", mask.getBrowTail());
                    writePoint("basicbrowhead", mask.getBasicBrowHead());
                    writePoint("basicbrowtail", mask.getBasicBrowTail());
                    writePoint("basicbrowtop", mask.getBasicBrowTop());
                    writePoint("basiceyehead", mask.getBasicEyeHead());
                    writePoint("basiceyetail", mask.getBasicEyeTail());
                    writePoint("basiceyetop", mask.getBasicEyeTop());
                    writePoint("browhead3d", mask.getBrowHead3d());
                    writePoint("browtop3d", mask.getBrowTop3d());
                    writePoint("browtail3d", mask.getBrowTail3d());
                    // Brow geometry integers use -1000 as their unset value, while definition and
                    // oversized ratio use -1; a value equal to its sentinel is omitted. For
                    // example, browcurvature -1000 writes nothing, but 0 writes browcurvature="0".
                    writeIntAttrIfChanged("browcurvature", mask.getBrowCurvature(), -1000);
                    writeIntAttrIfChanged("browthickness", mask.getBrowThickness(), -1000);
                    writeIntAttrIfChanged("browpositionx", mask.getBrowPositionX(), -1000);
                    writeIntAttrIfChanged("browpositiony", mask.getBrowPositionY(), -1000);
                    writeIntAttrIfChanged("browdefinition", mask.getBrowDefinition(), -1);
                    writeIntAttrIfChanged("oversizedratio", mask.getOversizedRatio(), -1);
                    writePoint("upperhead3d", mask.getUpperHead3d());
                    writePoint("uppermiddle3d", mask.getUpperMiddle3d());
                    writePoint("uppertail3d", mask.getUpperTail3d());
                    writePoint("lowerhead3d", mask.getLowerHead3d());
                    writePoint("lowermiddle3d", mask.getLowerMiddle3d());
                    writePoint("lowertail3d", mask.getLowerTail3d());
                    writeIntAttrIfChanged("browheadlocation", mask.getBrowHeadLocation(), -1000);
                    writeIntAttrIfChanged("browtaillocation", mask.getBrowTailLocation(), -1000);

                    // Each of the four brow images is optional: the attribute and the copy happen
                    // only for a non-empty path, so a brow mask may carry any subset of shapesrc,
                    // src, shapesrc3d and feathersrc3d.
                    src = mask.getShapeSrc();
                    if (!TextUtils.isEmpty(src)) {
                        writeAttr("shapesrc", TemplateUtils.getResourcePath(modeString, src));
                        TemplateUtils.copyImage(src, outputPath);
                    }

                    src = mask.getSrc();
                    if (!TextUtils.isEmpty(src)) {
                        writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                        TemplateUtils.copyImage(src, outputPath);
                    }

                    src = mask.getShapeSrc3d();
                    if (!TextUtils.isEmpty(src)) {
                        writeAttr("shapesrc3d", TemplateUtils.getResourcePath(modeString, src));
                        TemplateUtils.copyImage(src, outputPath);
                    }

                    src = mask.getFeatherSrc3d();
                    if (!TextUtils.isEmpty(src)) {
                        writeAttr("feathersrc3d", TemplateUtils.getResourcePath(modeString, src));
                        TemplateUtils.copyImage(src, outputPath);
                    }
                    // Booleans become 1 or 0; because writeIntAttr suppresses only -1, a false
                    // flag is still written as 0.
                    writeIntAttr("browgoldenratio", (mask.isBrowGoldenRatio()) ? 1 : 0);
                    writeIntAttr("browmatchthickness", (mask.isBrowMatchThickness()) ? 1 : 0);
                    break;
                case "face_contour_pattern":
                    src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    writePoint("modelanchorlefttop", mask.getModelAnchorLeftTop());

                    position = mask.getPosition().toString().toLowerCase(Locale.US);
                    writeAttr("position", position);
                    break;
                case "eye_shadow":
                    writePoint("eyebottom", mask.getEyeBottom());
                    writePoint("eyeleft", mask.getEyeLeft());
                    writePoint("eyeright", mask.getEyeRight());
                    writePoint("eyetop", mask.getEyeTop());
                    src = mask.getSrc();
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    TemplateUtils.copyImage(src, outputPath);
                    break;
                // All remaining modes share this branch; the thumbnail is written as it is here,
                // while writeColoredMasks passes it through getThumbnailName.
                default:
                    src = mask.getSrc();
                    TemplateUtils.copyImage(src, outputPath);
                    writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                    writeIntAttr("eyewearwidth", mask.getEyewearWidth());
                    writePoint("modelanchorleft", mask.getModelAnchorLeft());
                    writePoint("modelanchorlefttop", mask.getModelAnchorLeftTop());
                    writePoint("modelanchorleftbottom", mask.getModelAnchorLeftBottom());
                    writePoint("modelanchorright", mask.getModelAnchorRight());
                    writePoint("modelanchorrighttop", mask.getModelAnchorRightTop());
                    writePoint("modelanchorrightbottom", mask.getModelAnchorRightBottom());
                    writeAttr("thumbnail", mask.getThumbnail());
                    writeIntAttr("hair_warping_strength", mask.getHairWarpingStrength());
                    break;
            }
            endTag("mask");
        }
        endTag("pattern_mask");
    }

    /**
     * Writes one mask per entry of the palette's colored mask group, with the mask's geometry as
     * attributes and its colours as child color elements converted by colorToHex. Mask i and
     * getColors(i) are read by the same index, so the group keeps masks and colour lists aligned.
     */
    public final void writeColoredMasks(String paletteId, String modeString, String outputPath) throws IOException {
        //读取同paletteID的mask
        PanelDataCenter.ColoredMaskList maskList = PanelDataCenter.getMaskGroup(paletteId);
        if (maskList.size() == 0) {
            return;
        }
        //写入XML
        startTag("colored_mask");
        //遍历所有mask
        for (int i = 0; i < maskList.size(); i++) {
            //根据下标获取 ColorMask
            YMKPrimitiveData.Mask m = maskList.getMask(i);
            String src = m.getSrc();
            String secondSrc = m.getSecondSrc();
            //copy第一张和第二张图片
            if (!TextUtils.isEmpty(src)) {
                TemplateUtils.copyImage(src, outputPath);
            }
            if (!TextUtils.isEmpty(secondSrc)) {
                TemplateUtils.copyImage(secondSrc, outputPath);
            }

            //写入XML
            startTag("mask");
            writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
            writeAttr("secondsrc", TemplateUtils.getResourcePath(modeString, secondSrc));
            writeIntAttr("eyewearwidth", m.getEyewearWidth());
            writePoint("modelanchorleft", m.getModelAnchorLeft());
            writePoint("modelanchorlefttop", m.getModelAnchorLeftTop());
            writePoint("modelanchorleftbottom", m.getModelAnchorLeftBottom());
            writePoint("modelanchorright", m.getModelAnchorRight());
            writePoint("modelanchorrighttop", m.getModelAnchorRightTop());
            writePoint("modelanchorrightbottom", m.getModelAnchorRightBottom());
            writeAttr("thumbnail", TemplateUtils.getThumbnailName(m.getThumbnail()));
            //写入着色的RGB值
            for (YMKPrimitiveData.ColorData swatch : maskList.getColors(i)) {
                startTag("color");
                writeText(TemplateUtils.colorToHex(swatch));
                endTag("color");
            }
            endTag("mask");
        }
        endTag("colored_mask");
    }

    /**
     * Writes the tattoo masks for paletteId as mask children of tattoo_mask. Only eye_shadow,
     * eye_lash, eye_line and eye_brow add attributes; for any other mode each mask element is
     * emitted empty. It catches every failure itself and rethrows it through Exceptions.wrap, so
     * it declares no checked exception.
     */
    public final void writeTattooMasks(String paletteId, String modeString, String outputPath) {
        List<PanelDataCenter.TattooMask> masks = TemplateUtils.getTattooMasks(paletteId);
        if(masks.isEmpty()){
            return;
        }
        try {
            //写入XML - 打开tattoo mask
            startTag("tattoo_mask");
            for (PanelDataCenter.TattooMask mask : masks) {
                //写入XML - mask(pattern_mask/colored_mask/tattoo_mask)
                startTag("mask");
                switch (modeString) {
                    case "eye_shadow":
                    case "eye_lash":
                    case "eye_line":
                        // Tattoo points map to eye positions as point two to top, point one to
                        // left, point three to right and point four to bottom.
                        writePoint("eyetop", mask.getPointTwo());
                        writePoint("eyeleft", mask.getPointOne());
                        writePoint("eyeright", mask.getPointThree());
                        writePoint("eyebottom", mask.getPointFour());
                        // A NONE position is left out, while side and blend mode are always
                        // written as lower-cased enum names, so both getters must return non-null.
                        if (mask.getPosition() != PanelDataCenter.TattooMask.TattooPosition.NONE) {
                            writeAttr("position", mask.getPosition().name().toLowerCase(Locale.US));
                        }
                        writeAttr("side", mask.getEyeShadowSide().name().toLowerCase(Locale.US));
                        writeAttr("blend_mode", mask.getBlendMode().name().toLowerCase(Locale.US));
                        writeAttr("intensity", String.valueOf(mask.getOpacity()));
                        String src = mask.getGuid();
                        writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                        TemplateUtils.copyImage(src, outputPath);
                        break;
                    // Brow tattoos use points five to seven and, unlike the eye modes, allow an
                    // empty guid by leaving out src and skipping the copy.
                    case "eye_brow":
                        writePoint("browhead", mask.getPointFive());
                        writePoint("browtop", mask.getPointSix());
                        writePoint("browtail", mask.getPointSeven());
                        writeAttr("side", mask.getEyeShadowSide().name().toLowerCase(Locale.US));
                        writeAttr("blend_mode", mask.getBlendMode().name().toLowerCase(Locale.US));
                        writeAttr("intensity", String.valueOf(mask.getOpacity()));
                        src = mask.getGuid();
                        if (!TextUtils.isEmpty(src)) {
                            writeAttr("src", TemplateUtils.getResourcePath(modeString, src));
                            TemplateUtils.copyImage(src, outputPath);
                        }
                        break;
                }
                endTag("mask");
            }
            //写入XML - 关闭tattoo mask
            endTag("tattoo_mask");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes the palette block for one look, and nothing when the look has no palette guid or the
     * guid has no item records. skin_toner is wrapped in colors and written by writeSkinToner.
     * Every other label goes inside palettes and is dispatched to the wig, hair_dye, eye_contact
     * or generic palette writer. For wig and eye_contact the look's kind is passed as the second
     * argument.
     */
    public final void writePaletteItem(ZendeMex zendeMex) throws IOException {
        String paletteGuid = TemplateUtils.getPaletteGuidOf(zendeMex);
        if(TextUtils.isEmpty(paletteGuid) || !PanelDataCenter.hasItemRecords(paletteGuid)){
            return;
        }
        YMKPrimitiveData.PaletteData item = PanelDataCenter.getBeautyGroupWith(paletteGuid, false);
        switch (zendeMex.getLabel()) {
            case "skin_toner":
                startTag("colors");
                writeSkinToner(item);
                endTag("colors");
                break;
            default:
                startTag("palettes");
                switch (zendeMex.getLabel()) {
                    case "wig":
                        writeWig(item, zendeMex.getKind());
                        break;
                    case "hair_dye":
                        writePeltaRel(item);
                        break;
                    case "eye_contact":
                        writeAlmeZa(item, zendeMex.getKind());
                        break;
                    default:
                        writePalette(item, zendeMex.getLabel(),TemplateUtils.getFolderName(zendeMex.getLabel()));
                        break;
                }
                endTag("palettes");
        }
    }

    /**
     * Writes one palette element whose shape depends on modeString. Lip modes, blush and eye_line
     * list colours and pattern guids with intensities; eye_shadow and face_contour_pattern add
     * shimmer lists and pattern colour references; eye_lash and eye_brow add subtype and brow
     * parameters per pattern. Any other mode writes nothing, though the two output directories are
     * still created.
     */
    public final void writePalette(YMKPrimitiveData.PaletteData beautyGroup,String modeString, String outputPath) {
        try {
            //BeautyItem.Guid 也就是palette_guid
            String paletteId = beautyGroup.getGuid();
            List<String> paletteIds = PanelDataCenter.getPaletteIdsByType(paletteId, null);
            //写入Palette相关的id和色板
            List<YMKPrimitiveData.ColorData> swatches = PanelDataCenter.getEffectsForGroup(beautyGroup);
            // outputPath is a folder name under paths.root; the folder and its thumb subfolder are
            // created up front, and ensureDir's result is ignored because mkdirs returns false
            // when they already exist.
            String outputFilePath = paths.root + outputPath + "/";
            String outputThumbPath = outputFilePath + "thumb/";
            ensureDir(outputFilePath);
            ensureDir(outputThumbPath);
            switch (modeString) {
                case "lipstick":
                case "lip_art":
                case "blush":
                case "eye_line":
                    startTag("palette");
                    writeAttr("guid", paletteId);
                    writeAttr("color_number", beautyGroup.getColorNumber());
                    writeAttr("sku_guid", beautyGroup.getSkuGuid());
                    // colors is written only when the palette reports a positive colour count,
                    // whatever swatches holds.
                    if (beautyGroup.getColorCount() > 0) {
                        startTag("colors");
                        for (YMKPrimitiveData.ColorData color : swatches) {
                            // Lip modes emit level_color, whose text is two upper-case hex bytes
                            // for the two levels followed by colorToHex; for levels 10 and 3 the
                            // prefix is "0A03". blush and eye_line emit plain color text.
                            String tagName = (modeString.equals("lipstick") || modeString.equals("lip_art"))  ? "level_color" : "color";
                            startTag(tagName);
                            String value = TemplateUtils.colorToHex(color);
                            if (tagName.equals("level_color")) {
                                value = String.format("%02X", color.getLevelFirst()) + String.format("%02X", color.getLevelSecond()) + value;
                            }
                            writeText(value);
                            endTag(tagName);
                        }
                        endTag("colors");
                    }
                    // lip_art palettes never list patterns here; for the other modes a pattern
                    // guid is written only when its colour intensities for this palette are
                    // non-empty.
                    if (!CollectionUtils.isEmpty(paletteIds) && !modeString.equals("lip_art")) {
                        startTag("patterns");
                        for (String pid : paletteIds) {
                            String intensities = PatternLookup.getColorIntensities(YmkDatabase.getReadableDatabase(), pid, paletteId);
                            //检索Lipstick的gloss
                            PatternData.PatternParams pattern = PatternLookup.getPatternParams(YmkDatabase.getReadableDatabase(), pid, paletteId);
                            if (intensities != null && !intensities.isEmpty()) {
                                startTag("pattern_guid");
                                writeAttr("color_intensities", intensities);
                                // Identity comparison against DEFAULT_PARAMS: gloss and shimmer
                                // attributes are added only when getPatternParams returned some
                                // other object, and negative numbers among them are dropped by
                                // writeIntIfNonNegative.
                                if(pattern != PatternData.DEFAULT_PARAMS){ //有shimmer相关的值，需要额外添加
                                    writeIntIfNonNegative("gloss",pattern.getGloss()); //只有在大于等于0时才写入
                                    writeAttr("shimmer_color",pattern.getShimmerColor());
                                    writeIntIfNonNegative("shimmer_intensity",pattern.getShimmerIntensity());
                                    writeIntIfNonNegative("shimmer_density",pattern.getShimmerDensity());
                                    writeIntIfNonNegative("shimmer_granularity",pattern.getShimmerGranularity());
                                }
                                writeText(pid);
                                endTag("pattern_guid");
                            }
                        }
                        endTag("patterns");
                    }
                    // The style_guid block is written as a child of this palette, after the
                    // patterns.
                    writeStyleGuid(paletteId);
                    endTag("palette");
                    break;
                case "eye_shadow":
                case "face_contour_pattern":
                    startTag("palette");
                    writeAttr("guid",paletteId);
                    writeAttr("color_number", beautyGroup.getColorNumber());
                    writeAttr("sku_guid", beautyGroup.getSkuGuid());
                    // colors, color_is_shimmers and shimmer_intensities are written in the same
                    // swatch order, so entry k of each list describes the same swatch.
                    if (beautyGroup.getColorCount() > 0) {
                        startTag("colors");
                        for (YMKPrimitiveData.ColorData colorSwatch : swatches) {
                            startTag("color");
                            String hexColor = TemplateUtils.colorToHex(colorSwatch);
                            writeText(hexColor);
                            endTag("color");
                        }
                        endTag("colors");

                        startTag("color_is_shimmers");
                        for (YMKPrimitiveData.ColorData colorSwatch : swatches) {
                            startTag("color_is_shimmer");
                            boolean isShimmer = colorSwatch.isShimmer();
                            writeText(isShimmer ? "1" : "0");
                            endTag("color_is_shimmer");
                        }
                        endTag("color_is_shimmers");

                        startTag("shimmer_intensities");
                        for (YMKPrimitiveData.ColorData colorSwatch : swatches) {
                            startTag("shimmer_intensity");
                            int shimmerIntensity = colorSwatch.getShimmerIntensity();
                            // writeIntText writes any value, including -1 and 0, unlike the IfSet
                            // helpers.
                            writeIntText(shimmerIntensity);
                            endTag("shimmer_intensity");
                        }
                        endTag("shimmer_intensities");
                    }

                    List<PatternData> patterns = PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabase(), paletteId);
                    if(!CollectionUtils.isEmpty(patterns)){
                        // In look mode patterns become simple pattern_guid entries with colour
                        // intensities; otherwise each pattern is expanded into color_reference
                        // elements under supported_patterns.
                        if (isLookMode()) {
                            startTag("patterns");
                            for (PatternData pattern : patterns) {
                                String colorIntensities = pattern.getColorIntensities();
                                String patternID = pattern.getPatternGuid();
                                startTag("pattern_guid");
                                writeAttr("color_intensities",colorIntensities);
                                writeText(patternID);
                                endTag("pattern_guid");
                            }
                            endTag("patterns");
                        } else {
                            startTag("supported_patterns");
                            for (PatternData pattern : patterns) {
                                // Without a palette colour index string, references fall back to
                                // the loop index. Splitting an empty intensity string yields one
                                // empty entry, so colorIntensities has at least one element.
                                String[] paletteColorIndexes =
                                        TextUtils.isEmpty(pattern.getPaletteColorIndex()) ? null
                                                : pattern.getPaletteColorIndex().trim().split(",");
                                String[] colorIntensities = pattern.getColorIntensities().trim().split(",");
                                String[] shineIntensities = pattern.getShineIntensities().trim().split(",");

                                // ints lists how many references to write per pattern element. It
                                // starts with the number of intensity entries; when there are no
                                // palette indexes and that number differs from the pattern's
                                // colour count, a second pattern element follows using the colour
                                // count. Example: intensities "50,60" with colour count 3 give two
                                // patterns, the first with indexes 0 and 1 at 50 and 60, the
                                // second with indexes 0, 1 and 2, where index 2 gets intensity
                                // "0".
                                ArrayList<Integer> ints = new ArrayList<>();
                                ints.add(colorIntensities.length);
                                if(paletteColorIndexes==null && colorIntensities.length!=pattern.getColorCount()){
                                    ints.add(pattern.getColorCount());
                                }

                                for (int i : ints) {
                                    startTag("pattern");
                                    writeAttr("pattern_guid", pattern.getPatternGuid());
                                    startTag("color_references");
                                    writeAttr("id", pattern.getPatternId());
                                    for (int j = 0; j < i; j++) {
                                        startTag("color_reference");
                                        // An index past the split palette indexes falls back to j,
                                        // and an intensity past the split intensities falls back
                                        // to "0".
                                        String paletteColorIndex = (paletteColorIndexes != null && j < paletteColorIndexes.length) ? paletteColorIndexes[j].trim() : String.valueOf(j);
                                        writeAttr("palette_color_index",paletteColorIndex);
                                        String colorIntensity = (j < colorIntensities.length) ? colorIntensities[j].trim() : "0";
                                        writeAttr("color_intensity", colorIntensity);
                                        // shine_intensity is added only when the shine list has
                                        // exactly as many entries as the intensity list, so the
                                        // two stay paired by position; the shine text is written
                                        // without trimming.
                                        if(!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.length == colorIntensities.length
                                                && j < shineIntensities.length){
                                            writeAttr("shine_intensity",shineIntensities[j]);
                                        }
                                        endTag("color_reference");
                                    }
                                    endTag("color_references");
                                    endTag("pattern");
                                }
                            }
                            endTag("supported_patterns");
                        }
                    }

                    endTag("palette");
                    break;
                case "eye_lash":
                case "eye_brow":
                    startTag("palette");
                    writeAttr("guid",paletteId);
                    writeAttr("color_number", beautyGroup.getColorNumber());
                    writeAttr("sku_guid", beautyGroup.getSkuGuid());
                    //eye brow/lash非必要数据
                    String subtype = beautyGroup.getSubtype();
                    if(subtype!=null && !subtype.isEmpty()){
                        writeAttr("subtype", subtype);
                    }
                    //色板
                    if (beautyGroup.getColorCount() > 0) {
                        startTag("colors");
                        for (YMKPrimitiveData.ColorData color : swatches) {
                            startTag("color");
                            writeText(TemplateUtils.colorToHex(color));
                            endTag("color");
                        }
                        endTag("colors");
                    }
                    //Pattern
                    if (!CollectionUtils.isEmpty(paletteIds)) {
                        startTag("patterns");
                        for (String pid : paletteIds) {
                            //检索Pattern表 - colorIntensity
                            PatternData pattern = PatternLookup.getPattern(YmkDatabase.getReadableDatabase(), pid, paletteId);
                            //检索Pattern表 - PatternParams
                            PatternData.PatternParams patternParams = PatternLookup.getPatternParams(YmkDatabase.getReadableDatabase(), pid, paletteId);
                            if (pattern != null) {
                                String intensities = pattern.getColorIntensities();
                                String hiddenIntensity = pattern.getHiddenIntensity();
                                startTag("pattern_guid");
                                writeAttr("color_intensities", intensities);
                                writeAttr("hidden_intensity", hiddenIntensity);
                                // Brow parameters use the same sentinels as the mask writer, -1000
                                // for geometry and -1 for definition, and a value equal to its
                                // sentinel is omitted.
                                writeIntAttrIfChanged("browcurvature", patternParams.getBrowCurvature(),-1000);
                                writeIntAttrIfChanged("browthickness", patternParams.getBrowThickness(),-1000);
                                writeIntAttrIfChanged("browpositionx", patternParams.getBrowPositionX(),-1000);
                                writeIntAttrIfChanged("browpositiony", patternParams.getBrowPositionY(),-1000);
                                writeIntAttrIfChanged("browdefinition", patternParams.getBrowDefinition(),-1);
                                writeIntAttrIfChanged("browheadlocation", patternParams.getBrowHeadLocation(),-1000);
                                writeIntAttrIfChanged("browtaillocation", patternParams.getBrowTailLocation(),-1000);
                                writeText(pid);
                                endTag("pattern_guid");
                            }
                        }
                        endTag("patterns");
                    }
                    endTag("palette");
            }
        } catch (Throwable throwable) {
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes an integer attribute only for values of zero or more: gloss -5 and -1 are both
     * dropped, while gloss 0 is written as "0". Serializer exceptions are wrapped, so callers need
     * not declare them.
     */
    public final void writeIntIfNonNegative(String tag, int i){
        try{
            if(0 > i){
                return;
            }
            writeIntAttr(tag,i);
        }catch (Throwable ex){
            throw Exceptions.wrap(ex);
        }
    }

    /**
     * Writes an eye_contact palette: guid, colour number and sku guid, then colour intensities and
     * radius looked up for the pair of the guid argument and the palette guid, then colours when
     * the count is positive. The guid argument is a pattern guid: writePaletteItem passes the
     * look's kind and writeSelection passes the default pattern's guid. Intensities and radius are
     * left out when the lookup returns null or empty.
     */
    public final void writeAlmeZa(YMKPrimitiveData.PaletteData item, String guid) {
        try {
            startTag("palette");

            writeAttr("guid", item.getGuid());
            writeAttr("color_number", item.getColorNumber());
            writeAttr("sku_guid", item.getSkuGuid());

            String colorIntensities = PatternLookup.getColorIntensities(YmkDatabase.getReadableDatabase(), guid, item.getGuid());
            if (colorIntensities != null && !colorIntensities.isEmpty()) {
                writeAttr("color_intensities", colorIntensities);
            }

            String radius = PatternLookup.getRadius(YmkDatabase.getReadableDatabase(), guid, item.getGuid());
            if (!TextUtils.isEmpty(radius)) {
                writeAttr("radius", radius);
            }
            if (item.getColorCount() > 0) {
                startTag("colors");
                for (YMKPrimitiveData.ColorData color : PanelDataCenter.getEffectsForGroup(item)) {
                    startTag("color");
                    writeText(TemplateUtils.colorToHex(color));
                    endTag("color");
                }
                endTag("colors");
            }
            endTag("palette");
        } catch (Throwable throwable) {
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes one color element for a skin_toner palette from the first look params row of the
     * palette's colour set guid; an empty params list makes get(0) throw, and the exception is
     * wrapped. The guid, sku guid and colour number attributes appear only when the sku guid is
     * non-empty. intensity is the row's colouring section, and the text is "00" followed by the
     * row's position.
     */
    public final void writeSkinToner(YMKPrimitiveData.PaletteData item) {
        try {
            LookParams look = LookRepository.getLookParams(
                    YmkDatabase.getReadableDatabase(), item.getColorSetGuid()).get(0);
            startTag("color");
            String skuGuid = item.getSkuGuid();
            if (!TextUtils.isEmpty(skuGuid)) {
                writeAttr("guid", item.getGuid());
                writeAttr("sku_guid", skuGuid);
                writeAttr("color_number", item.getColorNumber());
            }
            writeAttr("intensity", look.getColoringSection());
            writeText("00" + look.getPosition());
            endTag("color");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes the wig palette with its colours and engine colours, then possibly a second palette
     * for a linked colour set; paletteId is the look's kind and only decides whether that linked
     * set is written.
     */
    public final void writeWig(YMKPrimitiveData.PaletteData item, String paletteId) {
        try {
            writePaletteColors(item, PanelDataCenter.getEffectsForGroup(item));
            writeColorSetIfFound(item.getGuid(), paletteId);
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * colors is iterated twice, once for colors and once for engine_colors, so the Iterable must
     * be repeatable; engine_colors is written even when the colour count is zero.
     */
    public final void writePaletteColors(YMKPrimitiveData.PaletteData item, Iterable<YMKPrimitiveData.ColorData> colors) {
        try {
            startTag("palette");
            writeAttr("guid", item.getGuid());
            writeAttr("color_number", item.getColorNumber());
            writeAttr("sku_guid", item.getSkuGuid());
            if (item.getColorCount() > 0) {
                startTag("colors");
                for (YMKPrimitiveData.ColorData color : colors) {
                    startTag("color");
                    writeText(TemplateUtils.colorToHex(color));
                    endTag("color");
                }
                endTag("colors");
            }
            startTag("engine_colors");
            for (YMKPrimitiveData.ColorData color : colors) {
                startTag("engine_color");
                // Builds a comma list of eight slots from getEngineColors, which must hold at
                // least eight entries. A present value adds the value and a comma; a -1 in slots 0
                // to 6 adds only a comma, and in slot 7 adds nothing. Example:
                // {10,-1,20,-1,-1,-1,-1,-1} gives "10,,20,,,,,".
                String value = "";
                int[] ecs = color.getEngineColors();
                for (int i = 0; i < 8; i++) {
                    if (ecs[i] != -1) {
                        value += ecs[i] + ",";
                    } else if (i < 7) {
                        value += ",";
                    }
                }
                writeText(value);
                endTag("engine_color");
            }
            endTag("engine_colors");

            endTag("palette");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Looks up a colour set guid stored for paletteId. When it is empty, or equals type ignoring
     * case, nothing more is written; otherwise that set's palette is written as another palette
     * element with its own colours and engine colours.
     */
    public final void writeColorSetIfFound(String paletteId, String type) {
        String colorSetGuid = PanelDataCenter.getStringFromDb(paletteId);
        if (TextUtils.isEmpty(colorSetGuid)) {
            return;
        }
        if (!colorSetGuid.equalsIgnoreCase(type)) {
            YMKPrimitiveData.PaletteData item = PanelDataCenter.getBeautyGroup(colorSetGuid);
            writePaletteColors(item, PanelDataCenter.getEffectsForGroup(item));
        }
    }

    /**
     * Writes a hair_dye palette. When the colour count is positive, intensities, shine
     * intensities, the hair dye mode and colours come from the look params of the palette's colour
     * set guid. After that, any patterns linked to the palette are written as supported_patterns
     * with colour references.
     */
    public final void writePeltaRel(YMKPrimitiveData.PaletteData item) {
        try {
            startTag("palette");
            writeAttr("guid", item.getGuid());
            writeAttr("color_number", item.getColorNumber());
            writeAttr("sku_guid", item.getSkuGuid());
            if (item.getColorCount() > 0) {
                List<Integer> intensities = new ArrayList<>();
                List<Integer> shineIntensities = new ArrayList<>();
                List<LookParams> params = LookRepository.getLookParams(
                        YmkDatabase.getReadableDatabase(), item.getColorSetGuid());

                String peltaRelMode = null;
                for (LookParams look : params) {
                    // dalveTro must be valid JSON text; parsing it throws otherwise, and the
                    // exception is wrapped below.
                    JSONObject json = new JSONObject(look.getDalveTro());

                    // A coloring section that parseIntOrMinusOne maps to -1 is dropped, so any
                    // dropped row leaves the list shorter than the colour count and
                    // color_intensities is omitted below. Example: colour count 3 with rows "40",
                    // "50" and "60" writes "40,50,60"; with one unparsable row nothing is written.
                    int intensity = TemplateConsts.parseIntOrMinusOne(look.getColoringSection());
                    if (intensity != -1) {
                        intensities.add(intensity);
                    }
                    int shineIntensity = TemplateConsts.parseIntOrMinusOne(json.optString("shine_intensity"));
                    if (shineIntensity != -1) {
                        shineIntensities.add(shineIntensity);
                    }

                    // Each row overwrites the mode, so the last row's hair_dye_mode wins.
                    // optString gives an empty string for a missing key, and writeAttr then leaves
                    // the attribute out, as it does for null when there are no rows.
                    peltaRelMode = json.optString("hair_dye_mode");
                }
                if (intensities.size() == item.getColorCount()) {
                    writeAttr("color_intensities", Joiner.on(',').join(Lists.transform(intensities, TemplateGenerator::integerToString)));
                }
                if (shineIntensities.size() == item.getColorCount()) {
                    writeAttr("shine_intensities", Joiner.on(',').join(Lists.transform(shineIntensities, TemplateGenerator::shineToString)));
                }
                writeAttr("hair_dye_mode", peltaRelMode);

                startTag("colors");
                // One color per look params row, as "00" plus the row's position, however many
                // intensities were kept.
                for (LookParams look : params) {
                    startTag("color");
                    writeText("00" + look.getPosition());
                    endTag("color");
                }
                endTag("colors");
            }
            List<PatternData> patterns = PatternLookup.getPatternsForPalette(YmkDatabase.getReadableDatabase(), item.getGuid());
            if (!CollectionUtils.isEmpty(patterns)) {
                startTag("supported_patterns");
                for (PatternData pattern : patterns) {
                    String[] paletteColorIndexes =
                            TextUtils.isEmpty(pattern.getPaletteColorIndex()) ? null
                                    : pattern.getPaletteColorIndex().trim().split(",");
                    String[] colorIntensities = pattern.getColorIntensities().trim().split(",");
                    String[] shineIntensities = pattern.getShineIntensities().trim().split(",");

                    ArrayList<Integer> ints = new ArrayList<>();
                    ints.add(colorIntensities.length);
                    // Same two-pass rule as in writePalette: without palette indexes and with a
                    // count mismatch, the pattern is written a second time using the pattern's
                    // colour count. As in writePalette, positions past the end of the split
                    // arrays fall back to the loop index and an intensity of "0".
                    if(paletteColorIndexes==null && colorIntensities.length!=pattern.getColorCount()){
                        ints.add(pattern.getColorCount());
                    }

                    for (int i : ints) {
                        startTag("pattern");
                        writeAttr("pattern_guid",pattern.getPatternGuid());
                        startTag("color_references");
                        for (int j = 0; j < i; j++) {
                            startTag("color_reference");
                            writeAttr("palette_color_index",(paletteColorIndexes == null) ? String.valueOf(j) : paletteColorIndexes[j].trim());
                            writeAttr("color_intensity", (j < colorIntensities.length) ? colorIntensities[j].trim() : "0");
                            if(!CollectionUtils.isArrayEmpty(shineIntensities) && shineIntensities.length == colorIntensities.length
                                    && j < shineIntensities.length){
                                writeAttr("shine_intensity",shineIntensities[j]);
                            }
                            endTag("color_reference");
                        }
                        endTag("color_references");
                        endTag("pattern");
                    }
                }
                endTag("supported_patterns");
            }
            endTag("palette");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }

    }

    /**
     * Collects distinct palette guids from each look's colour settings, keeping first-seen order,
     * then writes one hair_dye palette per guid. If any look has an empty guid or one without item
     * records, the method returns before writing any palette.
     */
    public final void writeHairDyes(Iterable<ZendeMex> looks) {
        try {
            List<String> paletteGuidList = new ArrayList<>();
            for (ZendeMex look : looks) {
                String paletteGuid = ZendeMex.ColorSettings.fromJson(look.getIconPath()).getPaletteGuid();
                if (!TextUtils.isEmpty(paletteGuid) && PanelDataCenter.hasItemRecords(paletteGuid)) {
                    if(!paletteGuidList.contains(paletteGuid)) {
                        paletteGuidList.add(paletteGuid);
                    }
                } else {
                    return;
                }
            }
            for (String paletteGuid : paletteGuidList) {
                writePeltaRel(PanelDataCenter.getBeautyGroupWith(paletteGuid, false));
            }
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Always writes a palettes element, possibly empty. hair_dye is delegated to writeHairDyes;
     * face_contour_pattern and eye_shadow collect distinct palette guids in first-seen order and
     * write each once through writePalette; other tags produce an empty palettes element.
     */
    public final void writeGroupedPalettes(List<ZendeMex> looks, String tag) throws IOException {
        startTag("palettes");
        switch (tag) {
            case "hair_dye":
                writeHairDyes(looks);
                break;
            case "face_contour_pattern":
            case "eye_shadow":
                List<String> paletteGuidList = new ArrayList<>();
                for (ZendeMex look : looks) {
                    String paletteGuid = TemplateUtils.getPaletteGuidOf(look);
                    if (!TextUtils.isEmpty(paletteGuid) && PanelDataCenter.hasItemRecords(paletteGuid)) {
                        if(!paletteGuidList.contains(paletteGuid)){
                            paletteGuidList.add(paletteGuid);
                        }
                    } else {
                        endTag("palettes");
                        return;
                    }
                }
                for (String paletteGuid : paletteGuidList) {
                    writePalette(PanelDataCenter.getBeautyGroupWith(paletteGuid, false), tag,TemplateUtils.getFolderName(tag));
                }
                break;
        }
        endTag("palettes");
    }

    /**
     * Gathers pattern guids for a group of looks: patterns linked to the palettes of looks whose
     * mode is not excluded, plus every look's own kind. It keeps those with a default pattern
     * record whose texture mode is not excluded for the first look's label, and writes them
     * through writePatterns with the first look's palette guid. looks must be non-empty because of
     * get(0); writeLooks passes a singleton or a non-empty group. Set ordering means the output
     * order is not tied to the input order.
     */
    public final void writePatternList(List<ZendeMex> looks) {
        Set<String> patternGuidList = new HashSet<>();
        Set<String> paletteGuidList = new HashSet<>();
        for (ZendeMex look : looks) {
            if (!SkuTemplateUtils.isExcludedMode(SkuTemplateUtils.modeOf(look.getLabel()))) {
                paletteGuidList.add(TemplateUtils.getPaletteGuidOf(look));
            }
        }
        for (String paletteGuid : paletteGuidList) {
            patternGuidList.addAll(PanelDataCenter.getPaletteIdsByType(paletteGuid,null));
        }
        for (ZendeMex look : looks) {
            patternGuidList.add(look.getKind());
        }
        String modeString = looks.get(0).getLabel();
        List<YMKPrimitiveData.PatternData> palettes = new ArrayList<>();
        for (String patternGuid : patternGuidList) {
            YMKPrimitiveData.PatternData legacyPattern =   PanelDataCenter.getPaletteDefault(patternGuid);
            if ((legacyPattern != null)
                    && !TemplateUtils.isExcluded(modeString, legacyPattern.getTextureMode())) {
                palettes.add(legacyPattern);
            }
        }
        // With no surviving pattern, no patterns element is written at all.
        if(palettes.isEmpty()){
            return;
        }
        writePatterns(palettes, modeString,TemplateUtils.getFolderName(modeString),
                TemplateUtils.getPaletteGuidOf(looks.get(0)));
    }

    /**
     * For each pattern writes its attributes, a mode-specific child, its mask set and, for
     * excluded modes and lip_art, its palettes. Mask images go to basePath through writeMaskSet
     * and thumbnails to thumbPath; both directories are created before any output. is_premium and
     * is_nft appear only when true, so their value is always "true".
     */
    public final void writePatterns(Collection<YMKPrimitiveData.PatternData> legacyPatterns,
                               String modeString, String path, String paletteGuid) {
        String basePath = paths.root + path + "/";
        String thumbPath = basePath + "thumb/";
        ensureDir(basePath);
        ensureDir(thumbPath);
        try{
            startTag("patterns");
            //遍历所有Pattern
            for (YMKPrimitiveData.PatternData pattern : legacyPatterns) {
                ItemDetails itemDetails = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabase(), pattern.getGuid());
                startTag("pattern");
                writeAttr("guid", pattern.getGuid());
                String resourcePath = TemplateUtils.getThumbnailPath(modeString, pattern.getImagePath());
                //图片路径
                writeAttr("thumbnail", resourcePath);
                String skuGuid = pattern.getSkuGuid();
                if(skuGuid!=null && !skuGuid.isEmpty()) {
                    writeAttr("sku_guid", skuGuid);
                }
                //copy缩略图到新路径
                TemplateUtils.copyImage(pattern.getImagePath(), thumbPath);
                // These enum-backed values go through writeAttr, so an empty getValue() leaves the
                // attribute out.
                writeAttr("texture_supported_mode", pattern.getTextureMode().getValue());
                writeAttr("hidden_in_room", pattern.getVisibility().getValue());
                writeAttr("wig_coloring_mode", pattern.getWigColoringMode().getValue());
                writeAttr("face_art_layer2", pattern.getFaceArtLayer().getValue());
                writeAttr("wig_model_mode",pattern.getWigModelMode().getValue());
                writeAttr("type", pattern.getType().getValue());
                // ombre_range is omitted at -1 and ombre_line_offset at -2, compared with
                // Floats.compare, so only an exact match counts as unset.
                writeFloatAttr("ombre_range", pattern.getOmbreRange(), -1);
                writeFloatAttr("ombre_line_offset", pattern.getOmbreLineOffset(),-2);
                //可选：写入is_premium
                if (itemDetails!=null && itemDetails.isPremium())
                    writeAttr("is_premium", String.valueOf(itemDetails.isPremium()));
                //可选：写入is_nft
                if (itemDetails!=null && itemDetails.isNft())
                    writeAttr("is_nft", String.valueOf(itemDetails.isNft()));

                //进入各mode模块
                switch (modeString) {
                    // The lipstick profile, brow modes and wig names are children, so they come
                    // after all of the pattern's attributes.
                    case "lipstick":
                        startTag("lipstick_profile");
                        String profileType = pattern.getLipstickProfile().getProfileType().name();
                        writeAttr("type", profileType);
                        endTag("lipstick_profile");
                        break;
                    case "eye_brow":
                        if (itemDetails!=null && !TextUtils.isEmpty(itemDetails.getCategory())) {
                            // The item details category text is parsed as JSON. Missing
                            // eyebrow_mode or eyebrow_mode_3d keys give empty strings and the
                            // matching child is skipped, while text that is not JSON throws and is
                            // wrapped.
                            JSONObject json = new JSONObject(itemDetails.getCategory());
                            String eyebrowMode = json.optString("eyebrow_mode");
                            if (!TextUtils.isEmpty(eyebrowMode)) {
                                startTag("eyebrow_mode");
                                writeAttr("type", eyebrowMode);
                                endTag("eyebrow_mode");
                            }
                            String eyebrowMode3d = json.optString("eyebrow_mode_3d");
                            if (!TextUtils.isEmpty(eyebrowMode3d)) {
                                startTag("eyebrow_mode_3d");
                                writeAttr("type", eyebrowMode3d);
                                endTag("eyebrow_mode_3d");
                            }
                        }
                        break;
                    case "wig":
                        //写入多语言名称
                        startTag("name");
                        // Names are written through writeLocalizedText, one child per locale key
                        // found in the text.
                        writeLocalizedText(pattern.getNames().getMap().toString());
                        endTag("name");
                        break;
                }

                //写入Mask相关 - 包括了Mask、Colored Mask、Tattoo Mask三种类型
                //贴片资源的信息由PatternID指定
                writeMaskSet(pattern.getGuid(), paletteGuid, modeString,basePath);
                // Palettes are listed inside the pattern only for modes SkuTemplateUtils excludes
                // and for lip_art.
                if (SkuTemplateUtils.isExcludedMode(pattern.getMode()) || pattern.getMode() == BeautyMode.LIP_ART) {
                    writePatternPalettes(pattern);
                }
                endTag("pattern");
            }
            endTag("patterns");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Lists each palette linked to the pattern with its intensities, radius and lipstick
     * parameters. When the pattern-palette lookup has no colour intensities, the first look params
     * row for the palette item's name supplies its colouring section; a missing palette item makes
     * requireNonNull throw. Integer parameters equal to -1 and empty strings are omitted.
     */
    public final void writePatternPalettes(YMKPrimitiveData.PatternData legacyPattern) throws IOException {
        SQLiteDatabase db = YmkDatabase.getReadableDatabase();
        List<String> paletteGuids = PatternLookup
                .getPaletteGuids(db, legacyPattern.getGuid(), null);
        // No linked palettes: a debug line is logged and no palettes element is written.
        if (paletteGuids.isEmpty()) {
            Log.debug("TemplateGenerator","getPattern: getPalettesGuidList is empty, patternID: " + legacyPattern.getGuid());
            return;
        }
        //下面开始写入palettes条目
        startTag("palettes");
        if(!CollectionUtils.isEmpty(paletteGuids)) {
            //所有paletteGuid
            for (String paletteGuid : paletteGuids) {
                String colorIntensity = PatternLookup.getColorIntensities(db, legacyPattern.getGuid(), paletteGuid);
                if (TextUtils.isEmpty(colorIntensity)) {
                    Item paletteItem = PaletteRepository
                            .getItem(db, paletteGuid);
                    List<LookParams> patterns = LookRepository
                            .getLookParams(db, Objects.requireNonNull(paletteItem).getName());
                    if (!patterns.isEmpty()) {
                        colorIntensity = patterns.get(0).getColoringSection();
                    }
                }
                String radius = PatternLookup.getRadius(db, legacyPattern.getGuid(), paletteGuid);
                PatternData.PatternParams patternParams = PatternLookup.getPatternParams(db, legacyPattern.getGuid(), paletteGuid);

                startTag("palette_guid");
                writeAttr("color_intensities", colorIntensity);
                writeAttr("radius", radius);
                writeAttr("lipstick_pattern", patternParams.getLipstickPattern());
                writeIntAttr("gloss", patternParams.getGloss());
                writeAttr("shimmer_color", patternParams.getShimmerColor());
                writeIntAttr("shimmer_intensity", patternParams.getShimmerIntensity());
                writeIntAttr("shimmer_density", patternParams.getShimmerDensity());
                writeIntAttr("shimmer_granularity", patternParams.getShimmerGranularity());
                writeAttr("lipstick_style", patternParams.getLipstickStyle());
                writeAttr("inner_ratio", patternParams.getInnerRatio());
                writeAttr("feather_strength", patternParams.getFeatherStrength());
                writeText(paletteGuid);
                endTag("palette_guid");
            }
        }
        endTag("palettes");
    }

    /**
     * Writes hair_dye effect data for a group of looks: options from the first look's colour
     * settings, colour lists from look_params, then one pattern per distinct kind and pattern mask
     * index. A null look_params is treated as empty, and an empty looks list writes nothing.
     */
    public final void writeBrightness(List<ZendeMex> looks, List<LookParams> look_params) {
        try{
            if (look_params == null) {
                look_params = Collections.emptyList();
            }
            if (!CollectionUtils.isEmpty(looks)) {
                // selectMap groups looks by "kind,maskIndex" and paletteMap records each palette
                // guid's colour index. Both keep first-insertion order, and a palette guid seen
                // twice keeps its position but takes the later index.
                Map<String, List<ZendeMex>> selectMap = new LinkedHashMap<>();
                Map<String, Integer> paletteMap = new LinkedHashMap<>();
                for (ZendeMex look : looks) {
                    ZendeMex.ColorSettings setting = ZendeMex.ColorSettings.fromJson(look.getIconPath());
                    int patternMaskIndex = setting.getPatternMaskIndex();
                    String paletteGuid = setting.getPaletteGuid();
                    int paletteColorIndex = setting.getPaletteColorIndex();
                    if (!TextUtils.isEmpty(paletteGuid)) {
                        paletteMap.put(paletteGuid, paletteColorIndex);
                    }
                    // Example: kind "p1" with mask index 2 gives key "p1,2", which is later split
                    // back into pattern_guid "p1" and pattern_mask_index "2".
                    String key = look.getKind() + "," + patternMaskIndex;
                    List<ZendeMex> selectKeys = selectMap.get(key);
                    if (selectKeys == null) {
                        selectKeys = new ArrayList<>();
                    }
                    selectKeys.add(look);
                    selectMap.put(key, selectKeys);
                }
                ZendeMex.ColorSettings itemSetting = ZendeMex.ColorSettings.fromJson(looks.get(0).getIconPath());
                String dalveTro = itemSetting.getDalveTro();
                float ombreRange = itemSetting.getOmbreRange();
                float ombreLineOffset = itemSetting.getOmbreLineOffset();
                int brightness = itemSetting.getBrightness();

                if (!TextUtils.isEmpty(dalveTro)) {
                    writeStringIfSet("sku_set", dalveTro);
                }
                // Sentinels: ombre_range -1, ombre_line_offset -2 and brightness -1 mean unset and
                // write no element.
                writeFloatIfChanged("ombre_range", ombreRange, -1);
                writeFloatIfChanged("ombre_line_offset", ombreLineOffset, -2);
                writeIntIfChanged("brightness", brightness, -1);

                if (!CollectionUtils.isEmpty(look_params)) {
                    startTag("colors");
                    for (LookParams look : look_params) {
                        startTag("color");
                        writeText("00" + look.getPosition());
                        endTag("color");
                    }
                    endTag("colors");
                }
                // shine_intensities is always opened, even with no rows. optDouble gives NaN for a
                // missing key, and casting NaN to int gives 0, so a missing shine intensity is
                // written as 0; only an exact -1 is skipped.
                startTag("shine_intensities");
                for (LookParams look : look_params) {
                    JSONObject json = new JSONObject(look.getDalveTro());
                    int shineIntensity = (int) json.optDouble("shine_intensity");
                    writeIntIfSet("shine_intensity", shineIntensity);
                }
                endTag("shine_intensities");
                startTag("color_intensities");
                for (LookParams look : look_params) {
                    writeStringIfSet("color_intensity", look.getColoringSection());
                }
                endTag("color_intensities");

                startTag("patterns");
                for (String key : selectMap.keySet()) {
                    startTag("pattern");
                    writeAttr("pattern_guid", key.split(",")[0]);
                    writeAttr("pattern_mask_index", key.split(",")[1]);
                    startTag("palettes");
                    // With a non-empty sku_set and known palette guids, every pattern lists those
                    // palettes with their recorded indexes. Otherwise it lists one palette per
                    // look params row, all using the first look's palette guid with indexes 0, 1,
                    // 2 and so on.
                    if (!TextUtils.isEmpty(dalveTro) && !CollectionUtils.isEmpty(paletteMap)) {
                        for (Map.Entry<String, Integer> palette : paletteMap.entrySet()) {
                            startTag("palette");
                            writeAttr("palette_guid", palette.getKey());
                            writeIntAttr("palette_color_index", palette.getValue());
                            endTag("palette");
                        }
                    } else {
                        for (int i = 0; i < look_params.size(); i++) {
                            startTag("palette");
                            writeAttr("palette_guid", itemSetting.getPaletteGuid());
                            writeIntAttr("palette_color_index", i);
                            endTag("palette");
                        }
                    }
                    endTag("palettes");
                    endTag("pattern");
                }
                endTag("patterns");
            }
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes the body of one effect element for looks sharing a label. The first look supplies the
     * common fields, and its look params come from data.content.lookParamsByKey. Fields are child
     * elements written through the IfSet and IfChanged helpers, so unset values leave no element.
     * eye_shadow and face_contour_pattern also group the looks into patterns, and hair_dye
     * delegates to writeBrightness.
     */
    public final void writeEffect(List<ZendeMex> looks) {
        try{
            // looks must be non-empty; writePresets passes groups built from at least one look.
            ZendeMex look = looks.get(0);
            List<LookParams> look_params =
                    data.content.lookParamsByKey.get(look.getKey());

            ZendeMex.ColorSettings setting = ZendeMex.ColorSettings.fromJson(look.getIconPath());
            String patternGuid = look.getKind();
            String paletteGuid = setting.getPaletteGuid();
            String modeString = look.getLabel();

            writeStringIfSet("effect_type", modeString);
            // pattern_guid is left out for face_contour_pattern and hair_dye, and palette_guid for
            // those two and skin_toner; skin_toner instead puts the palette guid on each plain
            // color element below.
            if (!modeString.equals("face_contour_pattern") && !modeString.equals("hair_dye")) {
                writeStringIfSet("pattern_guid", patternGuid);
            }
            if (!(modeString.equals("skin_toner") || modeString.equals("face_contour_pattern") || modeString.equals("hair_dye"))) {
                writeStringIfSet("palette_guid", paletteGuid);
            }
            // global_intensity is written only for face_contour_pattern and is skipped when it is
            // -1.
            if (modeString.equals("face_contour_pattern")) {
                writeIntIfSet("global_intensity", setting.getGlobalIntensity());
            }

            // colors and color_intensities are written only with params present and for modes
            // outside face_art, face_contour_pattern, eye_shadow, hair_dye and lip_art; eye_shadow
            // and face_contour_pattern write their colours in the switch below, and hair_dye in
            // writeBrightness.
            if (look_params != null && !look_params.isEmpty() && !modeString.equals("face_art")
                    && !modeString.equals("face_contour_pattern") && !modeString.equals("eye_shadow")
                    && !modeString.equals("hair_dye") && !modeString.equals("lip_art")) {
                startTag("colors");
                for (LookParams look_param : look_params) {
                    JSONObject json = new JSONObject(look_param.getDalveTro());
                    String levelDefault = json.optString("level_default");
                    String levelMax = json.optString("level_max");
                    // A row needs both level_max and level_default to become a level_color;
                    // otherwise it is a plain color with "00" plus the position.
                    if (TextUtils.isEmpty(levelMax) || TextUtils.isEmpty(levelDefault)) {
                        startTag("color");
                        if (modeString.equals("skin_toner") && !TextUtils.isEmpty(paletteGuid)) {
                            writeAttr("guid", paletteGuid);
                        }
                        writeText("00" + look_param.getPosition());
                        endTag("color");
                    } else {
                        // These hex values are padded to two digits but not upper-cased. For
                        // example, level_max 10, level_default 3 and position "C06070" give
                        // "0a0300C06070", and 16 and 3 give "100300C06070".
                        // Non-numeric level text makes parseInt throw, and the catch below wraps
                        // the exception.
                        writeStringIfSet("level_color", String.format("%02x", Integer.parseInt(levelMax))
                                + String.format("%02x", Integer.parseInt(levelDefault))
                                + "00" + look_param.getPosition());
                    }
                }
                endTag("colors");
            }

            if (look_params != null && !look_params.isEmpty() && !modeString.equals("face_art")
                    && !modeString.equals("face_contour_pattern") && !modeString.equals("eye_shadow")
                    && !modeString.equals("hair_dye") && !modeString.equals("lip_art")) {
                // Same condition as colors, so both lists follow row order, but rows with an empty
                // colouring section are skipped here.
                startTag("color_intensities");
                for (LookParams look_param : look_params) {
                    writeStringIfSet("color_intensity", look_param.getColoringSection());
                }
                endTag("color_intensities");
            }

            // Brow settings are parsed from the first look's thumbnail URL field in every mode.
            // intensity, hidden intensity and radius use -1 as unset, brow geometry uses -1000,
            // and brow definition uses -1.
            ZendeMex.BrowSettings browSettings = ZendeMex.BrowSettings.fromJson(look.getThumbnailUrl());
            writeIntIfSet("intensity", browSettings.getIntensity());
            writeIntIfSet("hidden_intensity", browSettings.getHiddenIntensity());
            writeIntIfSet("radius", browSettings.getRadius());
            writeIntIfChanged("browdefinition", browSettings.getBrowDefinition(),-1);
            writeIntIfChanged("browcurvature", browSettings.getBrowCurvature(),-1000);
            writeIntIfChanged("browthickness", browSettings.getBrowThickness(),-1000);
            writeIntIfChanged("browpositionx", browSettings.getBrowPositionX(),-1000);
            writeIntIfChanged("browpositiony", browSettings.getBrowPositionY(),-1000);
            writeIntIfChanged("browheadlocation", browSettings.getBrowHeadLocation(),-1000);
            writeIntIfChanged("browtaillocation", browSettings.getBrowTailLocation(),-1000);
            // colored_mask_index is skipped only at -1; position and foundation_intensity_mode
            // only when empty.
            writeIntIfSet("colored_mask_index", setting.getColoredMaskIndex());
            writeStringIfSet("position", setting.getPosition());
            writeStringIfSet("foundation_intensity_mode", setting.getFoundationIntensityMode());
            switch (modeString) {
                case "face_contour_pattern":
                case "eye_shadow":
                    if (!CollectionUtils.isEmpty(looks)) {
                        // Grouping as in writeBrightness, but each pattern lists the palette guid
                        // and colour index of every look in its group, in look order, without
                        // removing duplicates.
                        Map<String, List<ZendeMex>> selectMap = new LinkedHashMap<>();
                        for (ZendeMex look1 : looks) {
                            int patternMaskIndex =
                                    ZendeMex.ColorSettings.fromJson(look1.getIconPath()).getPatternMaskIndex();
                            String key = look1.getKind() + "," + patternMaskIndex;
                            List<ZendeMex> selectKeys = selectMap.get(key);
                            if (selectKeys == null) {
                                selectKeys = new ArrayList<>();
                            }
                            selectKeys.add(look1);
                            selectMap.put(key, selectKeys);
                        }
                        // Four lists with one entry per params row, in the same order. A missing
                        // is_shimmer reads as false and writes "0"; a missing shimmer_intensity
                        // reads as NaN, casts to 0 and is written.
                        if (!CollectionUtils.isEmpty(look_params)) {
                            startTag("colors");
                            for (LookParams look_param : look_params) {
                                startTag("color");
                                writeText("00" + look_param.getPosition());
                                endTag("color");
                            }
                            endTag("colors");

                            startTag("color_is_shimmers");
                            for (LookParams look_param : look_params) {
                                JSONObject json = new JSONObject(look_param.getDalveTro());
                                boolean is_shimmer = json.optBoolean("is_shimmer");
                                writeStringIfSet("color_is_shimmer", is_shimmer ? "1" : "0");
                            }
                            endTag("color_is_shimmers");
                            startTag("shimmer_intensities");
                            for (LookParams look_param : look_params) {
                                JSONObject json = new JSONObject(look_param.getDalveTro());
                                int shimmer_intensity = (int) json.optDouble("shimmer_intensity");
                                writeIntIfSet("shimmer_intensity", shimmer_intensity);
                            }
                            endTag("shimmer_intensities");
                            startTag("color_intensities");
                            for (LookParams look_param : look_params) {
                                writeStringIfSet("color_intensity", look_param.getColoringSection());
                            }
                            endTag("color_intensities");
                        }
                        startTag("patterns");
                        for (String key : selectMap.keySet()) {
                            startTag("pattern");
                            List<ZendeMex> keyLooks = selectMap.get(key);
                            writeAttr("pattern_guid", key.split(",")[0]);
                            writeAttr("pattern_mask_index", key.split(",")[1]);
                            startTag("palettes");
                            for (ZendeMex look1 : Objects.requireNonNull(keyLooks)) {
                                startTag("palette");
                                ZendeMex.ColorSettings lipstickSetting =
                                        ZendeMex.ColorSettings.fromJson(look1.getIconPath());
                                writeAttr("palette_guid", lipstickSetting.getPaletteGuid());
                                writeIntAttr("palette_color_index", lipstickSetting.getPaletteColorIndex());
                                endTag("palette");
                            }
                            endTag("palettes");
                            endTag("pattern");
                        }
                        endTag("patterns");
                    }
                    break;
                case "lipstick":
                    // Lipstick effects take feather strength and inner ratio from the style named
                    // by the look's flags; empty flags or an unknown style add nothing.
                    StyleItem style = !TextUtils.isEmpty(look.getFlags()) ? StyleRepository
                            .findStyle(YmkDatabase.getReadableDatabase(), look.getFlags()) : null;
                    if (style != null) {
                        writeStringIfSet("feather_strength", style.getFeatherStrength());
                        writeStringIfSet("inner_ratio", style.getInnerRatio());
                    }
                    break;
                case "hair_dye":
                    writeBrightness(looks,look_params);
                    break;
                // face_art adds nothing beyond the common fields.
                case "face_art":
                    break;
            }
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes one preset element per entry of data.content.presets, in list order, with guid,
     * thumbnail, preview image, look type, supported mode, localized name and description,
     * categories and effects. Thumbnails are copied into the root's thumb folder. Categories and
     * effects are built from the whole content, so every preset carries the same category block
     * and the same effect list.
     */
    public final void writePresets() {
        try{
            String path = paths.root + "/thumb/";
            ensureDir(path);
            startTag("presets");
            for (int i = 0; i < data.content.presets.size(); i++) {
                LookInfo preset = data.content.presets.get(i);
                look.LookCategory favoriteLook = null;
                // look_type comes from the first look item with the same guid; without a match the
                // user-made look type key is used.
                for (look.LookCategory look : data.content.lookItems) {
                    if (look.getGuid().equals(preset.getGuid())) {
                        favoriteLook = look;
                        break;
                    }
                }

                startTag("preset");
                writeAttr("guid", preset.getGuid());

                String thumbnail = preset.getThumbnail();
                writeAttr("thumbnail", TemplateUtils.getResourcePath("", thumbnail));
                TemplateUtils.copyImage(thumbnail, path);

                // The preview image is referenced but, unlike the thumbnail, not copied here.
                writeAttr("preview_image", TemplateUtils.getResourcePath("", preset.getPreviewImage()));
                writeAttr("look_type", (favoriteLook != null) ? favoriteLook.getType() : PanelDataCenter.LookType.USERMADE.getKey());
                // Enum valueOf throws IllegalArgumentException for a supported mode string that is
                // not a SupportMode constant name; the catch below wraps it.
                writeAttr("supported_mode", PanelDataCenter.SupportMode.valueOf(preset.getSupportMode()).getXml());
                startTag("name");
                writeLocalizedText(preset.getName());
                endTag("name");
                startTag("description");
                writeLocalizedText(preset.getDescription());
                endTag("description");

                startTag("look_categories");
                startTag("look_category");
                // All categories go into one JSON object keyed by category key, and
                // writeLocalizedText keeps only keys matching a locale name; a later category with
                // the same key replaces an earlier one.
                JSONObject jsonObject = new JSONObject();
                for (LookCategory favoriteCategory : data.content.categories) {
                    jsonObject.put(favoriteCategory.getKey(), favoriteCategory.getValue());
                }
                writeLocalizedText(jsonObject.toString());
                endTag("look_category");
                endTag("look_categories");

                // Looks are grouped by label in a HashMap, so the order of effect elements across
                // labels is not tied to the input order; within a label the looks keep their
                // order.
                Map<String, List<ZendeMex>> labelLooks = new HashMap<>();
                for (ZendeMex look : data.content.looks) {
                    List<ZendeMex> selectKeys = labelLooks.get(look.getLabel());
                    if (CollectionUtils.isEmpty(selectKeys)) {
                        selectKeys = new ArrayList<>();
                    }
                    selectKeys.add(look);
                    labelLooks.put(look.getLabel(), selectKeys);
                }
                for (String label : labelLooks.keySet()) {
                    switch (label) {
                        // face_art gets one effect per look; every other label gets a single
                        // effect built from all its looks.
                        case "face_art":
                            List<ZendeMex> parendLooks = Objects.requireNonNull(labelLooks.get(label));
                            for (ZendeMex look : parendLooks) {
                                startTag("effect");
                                writeEffect(Collections.singletonList(look));
                                endTag("effect");
                            }
                            break;
                        default:
                            startTag("effect");
                            writeEffect(labelLooks.get(label));
                            endTag("effect");
                            break;
                    }
                }
                endTag("preset");
            }
            endTag("presets");
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Writes the look sections of the template. Looks labelled face_art, face_contour_pattern,
     * eye_shadow and hair_dye are collected and written after the loop as one element per label,
     * in that fixed order. nose_enhancement is skipped, and every other look gets its own element
     * named by its label, in input order, with patterns, style and palette. Grouped labels also
     * get grouped palettes, except face_art, which gets patterns only.
     */
    public final void writeLooks() {
        try{
            // The full set of looks is written once, whatever the number of presets.
            {
                List<ZendeMex> faceArtLooks = new ArrayList<>();
                List<ZendeMex> faceContourPatternPalettes = new ArrayList<>();
                List<ZendeMex> fragmentPalettes = new ArrayList<>();
                List<ZendeMex> peltaRelPalettes = new ArrayList<>();

                for (ZendeMex look : data.content.looks) {
                    String label = look.getLabel();
                    if (label.equals("face_art")) {
                        faceArtLooks.add(look);
                    } else if (label.equals("face_contour_pattern")) {
                        faceContourPatternPalettes.add(look);
                    } else if (label.equals("eye_shadow")) {
                        fragmentPalettes.add(look);
                    } else if (label.equals("nose_enhancement")) {
                        //nose_enhancement不写入模板
                    } else if (label.equals("hair_dye")) {
                        peltaRelPalettes.add(look);
                    } else {
                        // The label is used directly as the element name, so it must be a valid
                        // XML name.
                        startTag(label);
                        // Patterns are written only when the look has a kind.
                        if (!TextUtils.isEmpty(look.getKind())) {
                            writePatternList(Collections.singletonList(look));
                        }
                        writeStyle(look);
                        writePaletteItem(look);
                        endTag(label);
                    }
                }
                if (!faceArtLooks.isEmpty()) {
                    startTag("face_art");
                    writePatternList(faceArtLooks);
                    endTag("face_art");
                }
                if (!CollectionUtils.isEmpty(faceContourPatternPalettes)) {
                    startTag("face_contour_pattern");
                    writePatternList(faceContourPatternPalettes);
                    writeGroupedPalettes(faceContourPatternPalettes, "face_contour_pattern");
                    endTag("face_contour_pattern");
                }
                if (!CollectionUtils.isEmpty(fragmentPalettes)) {
                    startTag("eye_shadow");
                    writePatternList(fragmentPalettes);
                    writeGroupedPalettes(fragmentPalettes, "eye_shadow");
                    endTag("eye_shadow");
                }
                if (!CollectionUtils.isEmpty(peltaRelPalettes)) {
                    startTag("hair_dye");
                    writePatternList(peltaRelPalettes);
                    writeGroupedPalettes(peltaRelPalettes, "hair_dye");
                    endTag("hair_dye");
                }
            }
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Preview path: writes one element named by the first item detail name or, when there are no
     * details, the first item shade. Inside it come the patterns for all item details, with a null
     * palette guid, then colours or palettes for the items, chosen by label as in
     * writePaletteItem. Throws a RuntimeException before writing anything when both lists are
     * empty.
     */
    public final void writeSelection() {
        if (CollectionUtils.isEmpty(data.content.itemDetails) && CollectionUtils.isEmpty(data.content.items)) {
            throw new RuntimeException("No any pattern or palette!");
        }
        try{
            String label;
            {
                List<String> names = Lists.transform(ImmutableList.copyOf(data.content.itemDetails), ItemDetails::getName);
                List<String> shades = Lists.transform(ImmutableList.copyOf(data.content.items), Item::getShade);
                // Detail names come first and shades after, so get(0) is the first detail name
                // when any exist, else the first item shade.
                label = (String) ConcatLists.concatVarargs(names, shades).get(0);
            }
            startTag(label);
            if (!CollectionUtils.isEmpty(data.content.itemDetails)) {
                List<YMKPrimitiveData.PatternData> transform =
                        Lists.transform(ImmutableList.copyOf(data.content.itemDetails), TemplateGenerator::toPalette);
                writePatterns(transform, label, TemplateUtils.getFolderName(label), null);
            }
            if (!CollectionUtils.isEmpty(data.content.items)) {
                switch (label) {
                    case "skin_toner":
                        startTag("colors");
                        for (Item item : data.content.items) {
                            writeSkinToner(PanelDataCenter.getBeautyGroup(item.getId()));
                        }
                        endTag("colors");
                        break;
                    default:
                        startTag("palettes");
                        for (Item item : data.content.items) {
                            YMKPrimitiveData.PaletteData palette = PanelDataCenter.getBeautyGroup(item.getId());
                            switch (label) {
                                case "eye_contact":
                                    // eye_contact items use the default pattern's guid for the
                                    // intensity and radius lookups.
                                    writeAlmeZa(palette, YMKPrimitiveData.PatternData.DEFAULT.getGuid());
                                    break;
                                case "hair_dye":
                                    writePeltaRel(palette);
                                    break;
                                default:
                                    writePalette(palette, label,TemplateUtils.getFolderName(label));
                            }
                        }
                        endTag("palettes");
                        break;
                }
            }
            endTag(label);
        }catch (Throwable throwable){
            throw Exceptions.wrap(throwable);
        }
    }

    /**写lipstick_style模块**/
    public final void writeStyle(ZendeMex look) {
        //根据palette_style查询lipstick_style
        PaletteStyle paletteStyle
                = PaletteStyleLookup.findByPaletteGuid(YmkDatabase.getReadableDatabase(),
                TemplateUtils.getPaletteGuidOf(look));
        // No style element is written unless the look's palette has a palette style and that style
        // exists; its attributes are the style's own strings, dropped when empty.
        StyleItem style = (paletteStyle != null) ? StyleRepository
                .findStyle(YmkDatabase.getReadableDatabase(), paletteStyle.getStyleGuid()) : null;
        if (style != null) {
            try{
                startTag("styles");
                startTag("style");
                writeAttr("guid", style.getGuid());
                writeAttr("inner_ratio", style.getInnerRatio());
                writeAttr("feather_strength", style.getFeatherStrength());
                endTag("style");
                endTag("styles");
            }catch (Throwable throwable){
                throw Exceptions.wrap(throwable);
            }
        }
    }

    /**
     * Unlike writeStyle, writes the palette style's own inner ratio and feather strength as
     * integer attributes, skipped at -1, and the style guid as text.
     */
    public final void writeStyleGuid(String guid) {
        PaletteStyle paletteStyle
                = PaletteStyleLookup.findByPaletteGuid(YmkDatabase.getReadableDatabase(), guid);
        if (paletteStyle == null) {
            return;
        }
        try {
            startTag("styles");
            startTag("style_guid");
            writeIntAttr("inner_ratio", paletteStyle.getInnerRatio());
            writeIntAttr("feather_strength", paletteStyle.getFeatherStrength());
            writeText(paletteStyle.getStyleGuid());
            endTag("style_guid");
            endTag("styles");
        }catch (Throwable e){
            throw Exceptions.wrap(e);
        }
    }

    /**
     * Writes val as a child element unless Floats.compare finds it equal to initVal, which also
     * treats NaN as equal to itself. The text comes from float concatenation, so 0.5 becomes "0.5"
     * and 1 becomes "1.0".
     */
    public final void writeFloatIfChanged(String tag, float val, float initVal) throws IOException {
        if (Floats.compare(val, initVal) == 0) {
            return;
        }
        startTag(tag);
        writeText(val + "");
        endTag(tag);
    }

    /**
     * Child element for an int, skipped only at -1; 0 and other negative values are written.
     */
    public final void writeIntIfSet(String tag, int val) throws IOException {
        if (-1 == val) {
            return;
        }
        startTag(tag);
        writeText(val + "");
        endTag(tag);
    }

    /**
     * Like writeIntIfSet but with a caller-given sentinel, such as -1000 for brow geometry.
     */
    public final void writeIntIfChanged(String tag, int val, int initVal) throws IOException {
        if (initVal == val) {
            return;
        }
        startTag(tag);
        writeText(val + "");
        endTag(tag);
    }

    /**
     * Child element for text, skipped for null or empty strings.
     */
    public final void writeStringIfSet(String tag, String val) throws IOException {
        if (TextUtils.isEmpty(val)) {
            return;
        }
        startTag(tag);
        writeText(val);
        endTag(tag);
    }

    /**
     * Writes one child per TemplateConsts locale whose name is a key in the JSON text, named after
     * the locale constant and in enum order. Missing keys give empty strings and are skipped; text
     * that is not JSON throws on the first constant and is wrapped.
     */
    public final void writeLocalizedText(String text) {
        for (TemplateConsts.LocaleEnum localeEnum : TemplateConsts.LocaleEnum.values()) {
            try {
                JSONObject json = new JSONObject(text);
                String languageTag = localeEnum.name();
                String locText = json.optString(languageTag);
                if (locText != null && !locText.isEmpty()) {
                    startTag(languageTag);
                    writeText(locText);
                    endTag(languageTag);
                }
            } catch (Exception e) {
                throw Exceptions.wrap(e);
            }
        }
    }

    /**
     * Elements are written without a namespace. Attributes must be added right after startTag and
     * before any child or text, which is why every writer sets attributes first.
     */
    public final void startTag(String tag) throws IOException {
        serializer.startTag(null, tag);
    }

    public final void endTag(String tag) throws IOException {
        serializer.endTag(null, tag);
    }

    /**
     * The serializer escapes markup characters in text, so values are passed as they are.
     */
    public final void writeText(String text) throws IOException {
        serializer.text(text);
    }

    public final void writeIntText(int val) throws IOException {
        serializer.text(val + "");
    }

    /**
     * True only in preview mode with a custom version enabled; it selects the version attribute in
     * generate and the pattern format in writePalette.
     */
    public final boolean isLookMode() {
        return (previewMode && data.content.customVersionEnabled);
    }

    /**
     * The second argument is the value to write; -1 means unset and is omitted, and any other
     * number is written.
     */
    public final void writeIntAttr(String name, int defaultVal) throws IOException {
        writeIntAttrIfChanged(name, defaultVal, -1);
    }

    /**
     * Attribute form of writeIntIfChanged: nothing is written when val equals defaultVal.
     */
    public final void writeIntAttrIfChanged(String name, int val, int defaultVal) throws IOException {
        if (defaultVal == val) {
            return;
        }
        serializer.attribute(null, name, val + "");
    }

    /**
     * Attribute form of writeFloatIfChanged, with the same Floats.compare rule.
     */
    public final void writeFloatAttr(String name, float val, float initVal) throws IOException {
        if (Floats.compare(val, initVal) == 0) {
            return;
        }
        serializer.attribute(null, name, val + "");
    }

    /**
     * The invalid point marks a missing position and is skipped; other points are formatted by
     * TemplateUtils.pointToString.
     */
    public final void writePoint(String name, Point point) throws IOException {
        if (TemplateConsts.INVALID_POINT.equals(point)) {
            return;
        }
        writeAttr(name, TemplateUtils.pointToString(point));
    }

    /**
     * Null or empty values write no attribute, which is how most optional fields in this file are
     * left out.
     */
    public final void writeAttr(String name, String value) throws IOException {
        if (!TextUtils.isEmpty(value)) {
            serializer.attribute(null, name, value);
        }
    }

    /**
     * Produces the whole file: ensures the root directory, builds the XML in a StringWriter, then
     * writes the text to the file in one step. The file is opened for writing only after the
     * document is complete, so a failure while building leaves an existing file's content
     * unchanged. Errors are logged and rethrown wrapped.
     */
    public void generate() {
        String path = paths.root + paths.fileName;
        ensureDir(paths.root);
        try {
            File file = new File(path);
            // If the file neither exists nor can be created, nothing is written and no exception
            // is raised.
            if (file.exists() || file.createNewFile()) {
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                StringWriter writer = new StringWriter();
                serializer.setOutput(writer);
                // The declaration names UTF-8 with standalone set to true.
                serializer.startDocument("UTF-8", true);
                startTag("makeup");
                writeAttr("content_version", "59900");
                // The version gets one decimal with Locale.US, so a float 3 becomes "3.0" with a
                // dot on any device; look mode writes the content's custom version instead of the
                // constructor's.
                if (isLookMode()) {
                    writeAttr("version", String.format(Locale.US, "%.1f", data.content.customVersion));
                } else {
                    writeAttr("version", String.format(Locale.US, "%.1f", version));
                }
                // Three comments record the platform, the build number and the generation date in
                // yyyyMMdd form.
                serializer.comment("From Android");
                serializer.comment(ProductInfo.getBuildNumber());
                String date = DateUtils.format(new Date(), "yyyyMMdd");
                serializer.comment(date);
                // Preview writes only the selection; otherwise looks are written before presets.
                if (previewMode) {
                    writeSelection();
                } else {
                    writeLooks();
                    writePresets();
                }
                endTag("makeup");
                serializer.endDocument();

                // try-with-resources closes the writer even if write fails, and FileWriter
                // replaces any existing content.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                    bw.write(writer.toString());
                }
            }
        } catch (Throwable throwable) {
            Log.errorThrowable("TemplateGenerator","generate error.",throwable);
            throw Exceptions.wrap(throwable);
        }
    }

    /**
     * Method reference target for Lists.transform when joining colour intensities in
     * writePeltaRel.
     */
    public static String integerToString(Integer integer) {
        return String.valueOf(integer);
    }

    /**
     * Method reference target for Lists.transform when joining shine intensities in writePeltaRel.
     */
    public static String shineToString(Integer i) {
        return String.valueOf(i);
    }

    /**
     * Maps an item detail to its default pattern data by id; a null detail makes requireNonNull
     * throw NullPointerException.
     */
    public static YMKPrimitiveData.PatternData toPalette(ItemDetails pattern) {
        return PanelDataCenter.getPaletteDefault(Objects.requireNonNull(pattern).getId());
    }

    /**
     * Creates the directory and any missing parents. The result is true only when something was
     * created, and callers here ignore it, so an existing directory is not an error.
     */
    public static boolean ensureDir(String path) {
        return (new File(path)).mkdirs();
    }
}
