/*
 * Reads one makeup template XML file into the TemplateUtils.TemplateData held by a ParseResult.
 * parse opens the file from app assets or from disk, hands each known makeup section's patterns,
 * colors, palettes and styles to their parse methods, then parses presets and translations. Every
 * parse method appends items, colors, palettes, masks, patterns and download requests to the
 * shared data collections. Later steps look up what earlier steps stored in those same
 * collections, so sections must be parsed before presets. Any exception stops parsing and is
 * stored in result.error.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;

import makeup.look.LookRepository;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.pf.common.debug.NotAnError;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import look.LookCategory;
import look.LookInfo;

import makeup.mask.MaskRepository;

import app.zendemex.ZendeMex;
import app.zendemex.Item;
import app.zendemex.ItemDetails;
import app.zendemex.LookParams;
import makeup.mask.MaskInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import makeup.palette.PaletteRepository;
import makeup.palette.PaletteStyle;

import com.google.gson.JsonObject;

import makeup.pattern.PatternData;
import makeup.pattern.PatternRepository;

import app.content.SkuDownloader;

import app.ids.YmkDatabase;

import style.StyleItem;

import makeup.mask.TattooMaskInfo;

import translation.TranslationItem;

import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.Iterables2;
import app.util.LocaleUtils2;
import app.util.StringUtils2;

/**
 * Holds the parse settings and the result being filled. An instance is built for one file and one
 * ParseResult; parse fills that result and the other public methods are the steps it drives.
 */
public class AddPhotoPanelBase
{
	/**
	 * Log tag shared by every warning and error this parser writes.
	 */
	private static final String TAG = "TemplateParser";
	/**
	 * Receives the error from parse; the lookup helpers also search result.data for palettes and
	 * items parsed so far.
	 */
	public final TemplateUtils.ParseResult result;
	/**
	 * Shortcut to result.data; every parse step appends to its collections, so they grow across
	 * the whole run.
	 */
	public final TemplateUtils.TemplateData data;
	/**
	 * Prefix joined directly onto relative asset paths by resolvePath, parseLooks and
	 * isAssetExisting; no separator is inserted.
	 */
	public final String rootPath;
	public final String filePath;
	/**
	 * Source type written into every color, palette, pattern and item as its name; DOWNLOAD also
	 * sets the downloaded flag.
	 */
	public final YMKPrimitiveData.SourceType sourceType;
	/**
	 * When false, entries that carry a sku_guid attribute are skipped by parseSection,
	 * parsePalettes and the plain color loop of parseColors.
	 */
	public final boolean includeSkuItems;
	/**
	 * Always the negation of includeSkuItems; when true, parsePresetPattern drops effects whose
	 * pattern or palette cannot be found.
	 */
	public final boolean restrictedMode;
	/**
	 * Default Extra string, built once per parser; createHexColorItem uses it as the placeholder
	 * for level colors whose text is malformed.
	 */
	public final String generatedId = YMKPrimitiveData.ColorData.Extra.createDefault().toString();
	/**
	 * Database queried by isDownloadedTemplate, isAccessoryDownloaded and the accessory check in
	 * parsePresetPattern; getEngineColor opens its own readable database instead.
	 */
	public final SQLiteDatabase database;
	/**
	 * GUID of the entry to mark as selected; looks, palettes, color palettes and items compare it
	 * case-insensitively.
	 */
	public final String selectedGuid;
	/**
	 * GUIDs that isExcluded treats as allowed in restricted mode even though they are not
	 * available; may be null or empty.
	 */
	public final List<String> excludedGuids;

	/**
	 * Copies the parse params and derives the two SKU flags from restrictSkus and
	 * isFeatureEnabled. For example restrictSkus true with the feature enabled gives
	 * includeSkuItems false and restrictedMode true; any other combination gives the reverse, so
	 * the two flags are always opposite.
	 */
	public AddPhotoPanelBase(SQLiteDatabase database, TemplateUtils.ParseParams params, TemplateUtils.ParseResult result) {
		this.database = database;
		this.result = result;
		this.data = result.data;
		this.rootPath = params.rootPath;

		// The file name is appended to rootPath as is, so rootPath must already end where the file
		// name begins.
		this.filePath = rootPath + params.fileName;
		this.sourceType = params.sourceType;
		this.includeSkuItems = !params.restrictSkus || !isFeatureEnabled();
		this.restrictedMode = params.restrictSkus && isFeatureEnabled();
		this.selectedGuid = params.selectedGuid;
		this.excludedGuids = params.excludedGuids;
	}

	/**
	 * Collects the trimmed text of every engine_color under the first engine_colors element found
	 * anywhere below e. Returns null, not an empty list, when no engine_colors element exists, and
	 * callers test for null before indexing into the result.
	 */
	@Nullable
	public static List<String> parseEngineColors(Element e) {
		List<String> result = null;
		NodeList engineColorsList = e.getElementsByTagName("engine_colors");
		if(engineColorsList.getLength() > 0)
		{
			result = new ArrayList<>();
			NodeList engineColors = ((Element)engineColorsList.item(0)).getElementsByTagName("engine_color");
			for(int j = 0; j < engineColors.getLength(); j++)
			{
				Node node = engineColors.item(j);
				result.add(node.getTextContent().trim());
			}
		}

		return result;
	}

	/**
	 * Returns srcPath unchanged when it or version is null, when version is 5.0 or higher, or when
	 * the file exists under rootPath. Otherwise every "thumb/" is replaced by "thumb_android/":
	 * version 4.0 with "thumb/a.png" missing on disk gives "thumb_android/a.png". A null rootPath
	 * counts as a missing file, so the replacement still happens.
	 */
	public static String resolveThumbnail(String rootPath, String srcPath, Float version)
	{
		if (srcPath == null || version == null || version >= 5.0f || isAssetExisting(rootPath, srcPath)) {
			return srcPath;
		}
		return srcPath.replace("thumb/", "thumb_android/");
	}

	/**
	 * Returns false for a null rootPath without touching the file system; otherwise checks the
	 * joined path through TemplateUtils.fileExists.
	 */
	public static boolean isAssetExisting(String rootPath, String srcPath)
	{
		if (rootPath == null)
			return false;

		return TemplateUtils.fileExists(rootPath + srcPath);
	}

	/**
	 * Starts from the JSON of an empty LegacyLocalizedText and, when a description element exists,
	 * writes one key per locale from the first description only. A missing locale tag gives "",
	 * and a failure on one locale is logged and skipped, so the other locales are still filled. An
	 * empty list returns the default JSON unchanged.
	 */
	public static JSONObject extractDescriptionToJSON(NodeList descriptionList)
	{
		TemplateConsts.LocaleEnum[] values = TemplateConsts.LocaleEnum.values();
		JSONObject json = new PanelDataCenter.LegacyLocalizedText().toJson();

		if (descriptionList.getLength() > 0)
		{
			Element description = (Element)descriptionList.item(0);
			for (TemplateConsts.LocaleEnum localeEnum : values)
			{
				try
				{
					NodeList dFields = description.getElementsByTagName(localeEnum.name());
					json.put(localeEnum.name(), (dFields.getLength() > 0) ? dFields.item(0).getTextContent().trim() : "");
				}
				catch (Throwable th)
				{
					Log.errorThrowable(TAG, "[extractDescriptionToJSON] error occur on assign a description to JSON from a field: " + localeEnum.name() + ", exception: " + th.getMessage(), th);
				}
			}
		}
		return json;
	}

	/**
	 * Maps every locale to the trimmed text of its first child tag in node, or to "" when the tag
	 * is absent, so callers can call get on any locale without a null check. node must be an
	 * Element or the cast throws.
	 */
	public static Map<TemplateConsts.LocaleEnum, String> getLocaleMap(Node node)
	{
		TemplateConsts.LocaleEnum[] values = TemplateConsts.LocaleEnum.values();
		Map<TemplateConsts.LocaleEnum, String> map = new EnumMap<>(TemplateConsts.LocaleEnum.class);

		Element element = (Element)node;
		for (TemplateConsts.LocaleEnum locale : values)
		{
			NodeList items = element.getElementsByTagName(locale.name());
			if (items.getLength() > 0)
				map.put(locale, items.item(0).getTextContent().trim());
			else
				map.put(locale, "");
		}

		return map;
	}

	/**
	 * Works like extractDescriptionToJSON but starts from a DeprecatedLocalizedText. Both names of
	 * presets, palettes and items are built this way and stored as JSON strings.
	 */
	public static JSONObject extractLookNameToJSON(NodeList nameList)
	{
		TemplateConsts.LocaleEnum[] values = TemplateConsts.LocaleEnum.values();
		JSONObject json = new PanelDataCenter.DeprecatedLocalizedText().toJson();

		if (nameList.getLength() > 0)
		{
			Element description = (Element)nameList.item(0);
			for (TemplateConsts.LocaleEnum localeEnum : values)
			{
				try
				{
					NodeList nFields = description.getElementsByTagName(localeEnum.name());
					if (nFields.getLength() > 0)
						json.put(localeEnum.name(), nFields.item(0).getTextContent().trim());
					else
						json.put(localeEnum.name(), "");
				}
				catch (Throwable th)
				{
					Log.errorThrowable(TAG, "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + localeEnum.name() + ", exception: " + th.getMessage(), th);
				}
			}
		}
		return json;
	}

	/**
	 * Reads entry i of the list as a float and truncates it, so "45.7" gives 45. Returns -1 for a
	 * null list, an index past the end, or text that does not parse; parse failures are also
	 * logged.
	 */
	public static int getShimmerIntensity2(NodeList shimmerIntensityList, int i)
	{
		if(shimmerIntensityList == null || i > (shimmerIntensityList.getLength()-1))
			return -1;
		try
		{
			return (int) Float.parseFloat(shimmerIntensityList.item(i).getTextContent().trim());
		}
		catch(Throwable th)
		{
			Log.errorThrowable(TAG, "getShimmerIntensity() fail. exception=" + th.getMessage(), th);
			return -1;
		}
	}

	/**
	 * Builds one color entry from a color element. The element's text is converted by
	 * TemplateUtils.convertColor and its guid attribute is kept. Shimmer flag, shimmer and shine
	 * intensity, formatted engine color and hair dye mode are packed into an Extra string, which
	 * is passed as the sixth constructor argument. Intensity and source type are stored as
	 * strings.
	 */
	public static LookParams createColorItem(String paletteGuid, Node node, int intensity, boolean isShimmer,
	                                          int shimmerIntensity, int shineIntensity, String section, String engineColor, String peltaRelMode, String sourceTypeStr)
	{
		Element element = (Element) node;
		String colorGuid = element.getAttribute("guid");
		String reserved = YMKPrimitiveData.ColorData.Extra.formatEngineColor(engineColor);
		String imagePath = YMKPrimitiveData.ColorData.Extra.create("", "", String.valueOf(isShimmer), String.valueOf(shimmerIntensity), reserved, String.valueOf(shineIntensity), peltaRelMode).toString();
		return new LookParams(paletteGuid, section, TemplateUtils.convertColor(element.getTextContent().trim()), String.valueOf(intensity), sourceTypeStr, imagePath, colorGuid, "");
	}

	/**
	 * Turns one effect element of a preset into a look effect. Each field is read from the first
	 * matching tag anywhere below the effect, and the pattern and palette guids come from
	 * patternElement and paletteElement when they are given. On success the method stores the
	 * preset's colors, may create a palette and a style, adds the built ZendeMex, and queues
	 * downloads for a pattern or palette that is not yet available. In restricted mode it can
	 * return before storing anything.
	 */
	public final void parsePresetPattern(Element effect, String lookGuid, float version, int pairSectionIndex,
									@Nullable Element patternElement, @Nullable Element paletteElement) {
		NodeList name = effect.getElementsByTagName("name");
		// Fresh GUIDs are made on every call. presetName keys this effect's colors in
		// data.presetColors, and paletteGuid is the palette id written into those colors.
		String presetName = TemplateUtils.newGuid();
		String paletteGuid = TemplateUtils.newGuid();
		// One-based index of the effect within its preset: effect 0 gives "1".
		String description = String.valueOf(pairSectionIndex + 1);

		NodeList patternGuidList = effect.getElementsByTagName("pattern_guid");
		NodeList paletteGuidList = effect.getElementsByTagName("palette_guid");
		NodeList effectTypeList = effect.getElementsByTagName("effect_type");
		NodeList globalIntensityList = effect.getElementsByTagName("global_intensity");
		NodeList colorList = effect.getElementsByTagName("color");
		NodeList colorIntensityList = effect.getElementsByTagName("color_intensity");
		NodeList isShimmerList = effect.getElementsByTagName("color_is_shimmer");
		NodeList shimmerIntensityList = effect.getElementsByTagName("shimmer_intensity");
		NodeList intensityList = effect.getElementsByTagName("intensity");
		NodeList hiddenIntensityList = effect.getElementsByTagName("hidden_intensity");
		NodeList shineIntensityList = effect.getElementsByTagName("shine_intensity");
		NodeList radiusList = effect.getElementsByTagName("radius");
		NodeList levelColorList = effect.getElementsByTagName("level_color");
		NodeList featherStrengthList = effect.getElementsByTagName("feather_strength");
		NodeList innerRatioList = effect.getElementsByTagName("inner_ratio");
		NodeList coloredMaskIndexList = effect.getElementsByTagName("colored_mask_index");
		NodeList positionList = effect.getElementsByTagName("position");
		NodeList foundationIntensityModeList = effect.getElementsByTagName("foundation_intensity_mode");
		NodeList browDefinitionList = effect.getElementsByTagName("browdefinition");
		NodeList browCurvatureList = effect.getElementsByTagName("browcurvature");
		NodeList browThicknessList = effect.getElementsByTagName("browthickness");
		NodeList browPositionXList = effect.getElementsByTagName("browpositionx");
		NodeList browPositionYList = effect.getElementsByTagName("browpositiony");
		NodeList browHeadLocationList = effect.getElementsByTagName("browheadlocation");
		NodeList browTailLocationList = effect.getElementsByTagName("browtaillocation");
		NodeList skuList = effect.getElementsByTagName("sku_set");
		NodeList ombreRangeList = effect.getElementsByTagName("ombre_range");
		NodeList ombreLineOffsetList = effect.getElementsByTagName("ombre_line_offset");
		NodeList coloringSectionList = effect.getElementsByTagName("coloring_section");
		NodeList brightnessList = effect.getElementsByTagName("brightness");
		NodeList packGuidList = effect.getElementsByTagName("pack_guid");
		NodeList itemGuidList = effect.getElementsByTagName("item_guid");
		NodeList imagePathList = effect.getElementsByTagName("image_path");
		// attributes
		String patternGuid, patternMaskIndex, paletteGuid1, paletteColorIndex;
		if (patternElement != null)
		{
			patternGuid = patternElement.getAttribute("pattern_guid");
			patternMaskIndex = patternElement.getAttribute("pattern_mask_index");
		}
		else
		{
			patternGuid = patternGuidList.getLength() > 0 ? patternGuidList.item(0).getTextContent().trim() : "";
			patternMaskIndex = null;
		}
		if (paletteElement != null)
		{
			paletteGuid1 = paletteElement.getAttribute("palette_guid");
			paletteColorIndex = paletteElement.getAttribute("palette_color_index");
		}
		else
		{
			// Unlike the pattern guid, a missing palette guid gives null rather than "", and later
			// steps accept either through TextUtils.isEmpty.
			paletteGuid1 = paletteGuidList.getLength() > 0 ? paletteGuidList.item(0).getTextContent().trim() : null;
			paletteColorIndex = null;
		}
		String effectType = effectTypeList.getLength() > 0 ? effectTypeList.item(0).getTextContent().trim() : null;
		String globalIntensity = globalIntensityList.getLength() > 0 ? globalIntensityList.item(0).getTextContent().trim() : "";
		String coloredMaskIndex = coloredMaskIndexList.getLength() > 0 ? coloredMaskIndexList.item(0).getTextContent().trim() : "";
		String position = positionList.getLength() > 0 ? positionList.item(0).getTextContent().trim() : "";
		String intensity = intensityList.getLength() > 0 ? intensityList.item(0).getTextContent().trim() : "";
		String hiddenIntensity = hiddenIntensityList.getLength() > 0 ? hiddenIntensityList.item(0).getTextContent().trim() : "";
		String radius = radiusList.getLength() > 0 ? radiusList.item(0).getTextContent().trim() : "";
		String shineIntensity = shineIntensityList.getLength() > 0 ? shineIntensityList.item(0).getTextContent().trim() : "";
		// A non-empty hidden_intensity replaces shine_intensity. The result feeds the brow
		// settings' hidden intensity; the per-color shine values are read from shineIntensityList
		// separately.
		shineIntensity = !TextUtils.isEmpty(hiddenIntensity) ? hiddenIntensity : shineIntensity;
		String foundationIntensityMode = foundationIntensityModeList.getLength() > 0 ? foundationIntensityModeList.item(0).getTextContent().trim() : "";
		String browDefinition = browDefinitionList.getLength() > 0 ? browDefinitionList.item(0).getTextContent().trim() : "";
		String browCurvature = browCurvatureList.getLength() > 0 ? browCurvatureList.item(0).getTextContent().trim() : "";
		String browThickness = browThicknessList.getLength() > 0 ? browThicknessList.item(0).getTextContent().trim() : "";
		String browPositionX = browPositionXList.getLength() > 0 ? browPositionXList.item(0).getTextContent().trim() : "";
		String browPositionY = browPositionYList.getLength() > 0 ? browPositionYList.item(0).getTextContent().trim() : "";
		String browHeadLocation = browHeadLocationList.getLength() > 0 ? browHeadLocationList.item(0).getTextContent().trim() : "";
		String browTailLocation = browTailLocationList.getLength() > 0 ? browTailLocationList.item(0).getTextContent().trim() : "";
		String dalveTro = skuList.getLength() > 0 ? skuList.item(0).getTextContent().trim() : "";
		float ombreRange = TemplateConsts.toFloat(ombreRangeList.getLength() > 0 ? ombreRangeList.item(0).getTextContent().trim() : "");
		// A missing or unreadable ombre_line_offset defaults to -2.
		float ombreLineOffset = TemplateConsts.toFloatOrDefault(ombreLineOffsetList.getLength() > 0 ? ombreLineOffsetList.item(0).getTextContent().trim() : "", -2f);
		String coloringSection = coloringSectionList.getLength() > 0 ? coloringSectionList.item(0).getTextContent().trim() : "";
		int brightness = TemplateConsts.toInt(brightnessList.getLength() > 0 ? brightnessList.item(0).getTextContent().trim() : "");
		String packGuid = packGuidList.getLength() > 0 ? packGuidList.item(0).getTextContent().trim() : "";
		String itemGuid = itemGuidList.getLength() > 0 ? itemGuidList.item(0).getTextContent().trim() : "";
		String imagePath = imagePathList.getLength() > 0 ? imagePathList.item(0).getTextContent().trim() : "";

		// In restricted mode the whole effect is dropped when a named pattern is not a parsed
		// item, not in the database and not excluded. The same applies to a named palette that is
		// not a parsed palette, not in the database and not excluded. Nothing has been stored yet
		// at this point.
		if (restrictedMode)
		{
			if (!TextUtils.isEmpty(patternGuid) && !isPreset(patternGuid) &&
				!isAccessoryDownloaded(patternGuid) && !isExcluded(patternGuid))
				return;

			if (!TextUtils.isEmpty(paletteGuid1) && !isPaletteKnown(paletteGuid1) &&
				!isDownloadedTemplate(paletteGuid1) && !isExcluded(paletteGuid1))
				return;
		}

		// This warning only fires when there are more shimmer flags than colors, and it prints 0
		// as the color count whatever the actual count is.
		if (isShimmerList.getLength() != 0 && (isShimmerList.getLength() > colorList.getLength()))
			Log.warn(TAG, "parse() warning. colorCount(0) != isShimmerCount(" + isShimmerList.getLength() + ") (presetGUID=" + lookGuid + ")");

		// The list must exist before the loops below, because they add to it through
		// data.presetColors.get(presetName).
		data.presetColors.put(presetName, new ArrayList<LookParams>());

		String version0 = null;
		String patternMode = null;
		boolean generatedPalette = false;
		int count = 0;

		// Each color tag becomes one color entry. version0 records the count, such as "3" for
		// three colors, and is later passed to the look as its label.
		if (colorList.getLength() > 0)
		{
			count = colorList.getLength();
			version0 = String.valueOf(count);

			NodeList engineColorList2 = effect.getElementsByTagName("engine_color");
			String coloringSections = null;
			for (int index = 0; index < colorList.getLength(); index++)
			{
				// The nth color_intensity pairs with the nth color, or -1 when there are fewer
				// intensities. Text that is not a number throws, and parse catches it for the
				// whole file.
				int intensity1 = colorIntensityList.getLength() > index ? (int) Float.parseFloat(colorIntensityList.item(index).getTextContent().trim()) : -1;
				boolean isShimmer = TemplateUtils.isShimmer(isShimmerList, index);
				int shimmerIntensity = getShimmerIntensity2(shimmerIntensityList, index);
				int shineIntensity1 = TemplateConsts.toInt(shineIntensityList.getLength() > index ? shineIntensityList.item(index).getTextContent().trim() : "");
				String engineColor = engineColorList2.getLength() > index ? engineColorList2.item(index).getTextContent() : "";

				// fall back to the engine color of the referenced palette
				if (engineColor.isEmpty())
					engineColor = getEngineColor(paletteGuid1, effectType, index);

				LookParams item = createColorItem(paletteGuid, colorList.item(index), intensity1, isShimmer, shimmerIntensity, shineIntensity1, effectType, engineColor, null, sourceType.name());

				if (coloringSections == null)
					coloringSections = item.getColoringSection();
				else
					coloringSections = coloringSections + "," + item.getColoringSection();

				data.presetColors.get(presetName).add(item);
			}
			// This second restricted check runs after the colors were stored in data.presetColors,
			// so an effect dropped here still leaves its color list under presetName. It does not
			// consult excludedGuids.
			if (restrictedMode)
			{
				if (!TextUtils.isEmpty(paletteGuid1) && !isPaletteKnown(paletteGuid1) && !isDownloadedTemplate(paletteGuid1))
					return;
			}

			// Without an explicit palette guid, resolvePaletteGuid tries to match the stored
			// colors to an already parsed palette. generatedPalette is then true when the result
			// is neither a parsed palette nor in the database.
			paletteGuid1 = TextUtils.isEmpty(paletteGuid1) ? resolvePaletteGuid(data.presetColors.get(presetName)) : paletteGuid1;
			generatedPalette = !isPaletteKnown(paletteGuid1) && !isDownloadedTemplate(paletteGuid1);
		}

		// Level colors are handled after plain colors. When an effect has both, the level colors
		// overwrite count, version0 and generatedPalette, and they are appended to the same preset
		// color list.
		if (levelColorList.getLength() > 0)
		{
			count = levelColorList.getLength();
			version0 = String.valueOf(count);
			for (int index = 0; index < levelColorList.getLength(); index++)
			{
				int intensity1 = colorIntensityList.getLength() > index ? (int) Float.parseFloat(colorIntensityList.item(index).getTextContent().trim()) : -1;
				LookParams item = createHexColorItem(paletteGuid, intensity1, levelColorList.item(index), effectType);
				data.presetColors.get(presetName).add(item);
			}
			if (TextUtils.isEmpty(paletteGuid1))
				paletteGuid1 = resolvePaletteGuid(data.presetColors.get(presetName));
			generatedPalette = !isPaletteKnown(paletteGuid1) && !isDownloadedTemplate(paletteGuid1);
		}

		// A style is made only when both feather_strength and inner_ratio are present. It gets a
		// fresh GUID that is also stored as the look's flags, and it is linked to the explicit
		// palette or, failing that, to this effect's generated palette id, with opacity fixed at
		// 100.
		if (featherStrengthList.getLength() > 0 && innerRatioList.getLength() > 0)
		{
			patternMode = TemplateUtils.newGuid();
			String featherStrength = featherStrengthList.item(0).getTextContent().trim();
			String innerRatio = innerRatioList.item(0).getTextContent().trim();
			data.styles.add(new StyleItem(patternMode, "", innerRatio, featherStrength, "", "", ""));
			data.paletteStyles.add(new PaletteStyle(paletteGuid1 != null ? paletteGuid1 : paletteGuid, patternMode,
					TemplateConsts.toInt(innerRatio), TemplateConsts.toInt(featherStrength), TemplateConsts.toInt("100")));
		}

		// For a palette that is not available, the preset colors are copied into data.colors under
		// a new palette id and a palette item is added. An explicit palette guid is kept as the
		// item id; otherwise the new id serves as both, and paletteGuid1 becomes that id so the
		// color settings and the download check below use it.
		if (generatedPalette)
		{
			String newPaletteId = TemplateUtils.newGuid();
			// Lists.transform gives a lazy view, so withPaletteId makes the new entries while
			// addAll iterates, and data.colors receives those copies.
			List<LookParams> lookParamsList = Lists.transform(data.presetColors.get(presetName), item -> withPaletteId(newPaletteId, item));
			data.colors.addAll(lookParamsList);
			if (paletteGuid1 != null)
			{
				Item item = new Item(paletteGuid1, newPaletteId, count, extractLookNameToJSON(name).toString(), "", sourceType.name(), version,
						0, sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, "", effectType, "", "");
				data.colorPalettes.add(item);
			}
			else
			{
				Item item = new Item(newPaletteId, newPaletteId, count, extractLookNameToJSON(name).toString(), "", sourceType.name(), version,
						0, sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, "", effectType, "", "");
				data.colorPalettes.add(item);
				paletteGuid1 = newPaletteId;
			}
			// Registers an empty pattern list for the palette, replacing any list already stored
			// under the same guid.
			data.palettePatterns.put(paletteGuid1, new ArrayList<PatternData>());
		}

		// Brow values that are missing or unreadable default to -1000. The built settings are
		// serialized to JSON and passed to the look below.
		ZendeMex.BrowSettings browSettings = new ZendeMex.BrowSettings.BrowSettingsBuilder()
				.setIntensity(TemplateConsts.toInt(intensity))
				.setHiddenIntensity(TemplateConsts.toInt(shineIntensity))
				.setRadius(TemplateConsts.toInt(radius))
				.setBrowValues(
						TemplateConsts.toInt(browDefinition),
						TemplateConsts.toIntOrDefault(browCurvature, -1000),
						TemplateConsts.toIntOrDefault(browThickness, -1000),
						TemplateConsts.toIntOrDefault(browPositionX, -1000),
						TemplateConsts.toIntOrDefault(browPositionY, -1000),
						TemplateConsts.toIntOrDefault(browHeadLocation, -1000),
						TemplateConsts.toIntOrDefault(browTailLocation, -1000)
				)
				.build();

		ZendeMex.ColorSettings.ColorSettingsBuilder settingsBuilder = new ZendeMex.ColorSettings.ColorSettingsBuilder()
				.setPaletteGuid(paletteGuid1)
				.setVersion(version)
				.setGlobalIntensity(TemplateConsts.toInt(globalIntensity))
				.setColoredMaskIndex(TemplateConsts.toInt(coloredMaskIndex))
				.setPosition(position)
				.setFoundationIntensityMode(foundationIntensityMode)
				.setDalveTro(dalveTro)
				.setOmbreRange(ombreRange)
				.setOmbreLineOffset(ombreLineOffset)
				.setColoringSection(coloringSection)
				.setBrightness(brightness)
				.setPackGuid(packGuid)
				.setItemGuid(itemGuid)
				.setIntensity(TemplateConsts.toInt(intensity))
				.setImagePath(imagePath);
		// Mask and color indexes are set only when both came from pattern and palette elements.
		// They are always null on the effect-only path, where patternElement and paletteElement
		// are null.
		if (patternMaskIndex != null && paletteColorIndex != null)
			settingsBuilder.setPatternMaskIndex(TemplateConsts.toInt(patternMaskIndex)).setPaletteColorIndex(TemplateConsts.toInt(paletteColorIndex));
		ZendeMex.ColorSettings colorSettings = settingsBuilder.build();

		ZendeMex.ZendeMexBuilder lookBuilder = new ZendeMex.ZendeMexBuilder(presetName, lookGuid, patternGuid, effectType);
		// The look keeps its settings as strings: the brow settings JSON goes through
		// setThumbnailUrl, the color settings JSON through setIconPath, and the style GUID through
		// setFlags, which is null when no style was made.
		lookBuilder.setSubtitleAndLabel(paletteGuid, version0)
				.setThumbnailUrl(browSettings.toJson().toString())
				.setDescription(description)
				.setIconPath(colorSettings.toJson().toString())
				.setFlags(patternMode);
		data.lookEffects.add(lookBuilder.build());

		// A named pattern that is neither in the database nor a parsed item is queued for a MAKEUP
		// download.
		if (!TextUtils.isEmpty(patternGuid) &&
			!isAccessoryDownloaded(patternGuid) && !isPreset(patternGuid))
			data.downloadComponents.add(new TemplateUtils.DownloadComponent(patternGuid, TemplateUtils.DownloadComponent.Type.MAKEUP));

		// The palette is queued when it is neither in the database nor parsed. This also covers
		// generated palettes whose id was kept from paletteGuid1.
		if (!TextUtils.isEmpty(paletteGuid1) &&
			!isDownloadedTemplate(paletteGuid1) && !isPaletteKnown(paletteGuid1))
			data.downloadComponents.add(new TemplateUtils.DownloadComponent(paletteGuid1, TemplateUtils.DownloadComponent.Type.MAKEUP));

		// For a pattern already in the database with DEFAULT source, it is queued again as an
		// ACCESSORY when its first mask's file is missing. getItemDetails is expected to return an
		// entry because hasPattern just found one.
		if (isAccessoryDownloaded(patternGuid))
		{
			if (YMKPrimitiveData.SourceType.DEFAULT.name().equals(PatternRepository.getItemDetails(database, patternGuid).getSourceType()))
			{
				// download the accessory again when its mask file is missing
				List<MaskInfo> patterns = MaskRepository.getMasks(database, patternGuid);
				if (!patterns.isEmpty() && !TemplateUtils.fileExists(patterns.get(0).getSrcPath()))
				{
					data.downloadComponents.add(new TemplateUtils.DownloadComponent(patternGuid, TemplateUtils.DownloadComponent.Type.ACCESSORY));
				}
			}
		}
	}

	/**
	 * Walks only the direct children of a section element and sends each known child to its
	 * parser. The first parameter carries the section key from parse, and it is passed on as the
	 * section or key argument of the parsers. Children with other names are ignored.
	 */
	public final void parseSection(String version, Element section, float version1) throws JSONException
	{
		NodeList children = section.getChildNodes();
		for(int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			if(node.getNodeName().equals("patterns"))
			{
				NodeList list = ((Element)node).getElementsByTagName("pattern");
				for(int j = 0; j < list.getLength(); j++)
				{
					Element element = (Element)list.item(j);
					String skuGuid = element.getAttribute("sku_guid");
					// Without SKU items, only patterns with an empty sku_guid reach parseLooks.
					if (includeSkuItems || TextUtils.isEmpty(skuGuid))
						parseLooks(version, element, version1);
				}
			}
			else if(node.getNodeName().equals("colors"))
			{
				// Engine colors are searched in the whole section rather than only in the colors
				// child, and they are matched to colors by position.
				List<String> engineColors = parseEngineColors(section);
				parseColors(version, (Element)node, engineColors, version1);
			}
			else if(node.getNodeName().equals("palettes"))
				parsePalettes(version, (Element)node, version1);
			else if(node.getNodeName().equals("styles"))
				parseStyles((Element)node);
		}
	}

	/**
	 * Decodes a level color whose text has exactly 12 characters. Characters 0–1 and 2–3 are read
	 * as hex levels, characters 4–5 are not read, and the last six are uppercased as the color
	 * code. For example "1A2B3Cff00cc" gives levels 26 and 43 and color "FF00CC". Any other length
	 * returns a black placeholder with generatedId. Non-hex level digits throw
	 * NumberFormatException.
	 */
	public final LookParams createHexColorItem(String section, int intensity, Node node, String patternMode)
	{
		Element element = (Element)node;
		String pos = element.getTextContent().trim();
		if(pos.length() != 12)
			return new LookParams(section, patternMode, "000000", String.valueOf(intensity), sourceType.name(), generatedId, "", "");
		else
		{
			String guid = element.getAttribute("guid");
			String colorCode = pos.substring(6).toUpperCase(LocaleUtils2.getDefaultLocale());
			int l = Integer.parseInt(pos.substring(0, 2), 16);
			int a = Integer.parseInt(pos.substring(2, 4), 16);
			String cs = YMKPrimitiveData.ColorData.Extra.createFromLevels(l, a, false, 0, "", 0, "").toString();
			return new LookParams(section, patternMode, colorCode, String.valueOf(intensity), sourceType.name(), cs, guid, "");
		}
	}

	/**
	 * Parses each preset element into categories, translations, look effects and a LookInfo. It
	 * relies on items and palettes that the earlier section parsing has already stored. The
	 * thumbnail passes through resolveThumbnail, and both image paths are later joined to rootPath
	 * by resolvePath.
	 */
	public final void parsePresets(NodeList presetNodes, float version)
	{
		for(int i = 0; i < presetNodes.getLength(); i++)
		{
			Element lookNode = (Element)presetNodes.item(i);
			NodeList effectNodes = lookNode.getElementsByTagName("effect");
			NodeList name = lookNode.getElementsByTagName("name");
			NodeList lookCategory = lookNode.getElementsByTagName("look_category");
			NodeList description = lookNode.getElementsByTagName("description");
			String lookGUID = lookNode.getAttribute("guid");
			String holderPath = resolveThumbnail(rootPath, lookNode.getAttribute("thumbnail"), version);
			String previewPath = lookNode.getAttribute("preview_image");
			String supportedMode = lookNode.getAttribute("supported_mode");
			String lookType = lookNode.getAttribute("look_type");
			String lookDescription = extractLookNameToJSON(name).toString();
			String descriptions = extractDescriptionToJSON(description).toString();

			// Each look_category adds a translation for every locale, pairing the default-locale
			// text with that locale's text. It also adds a category under the look GUID, named
			// with the default text.
			for(int catIdx = 0; catIdx < lookCategory.getLength(); catIdx++)
			{
				Node tNode = lookCategory.item(catIdx);
				Map<TemplateConsts.LocaleEnum, String> trans1 = getLocaleMap(tNode);
				for(TemplateConsts.LocaleEnum localeEnum : trans1.keySet())
					data.translations.add(new TranslationItem(localeEnum.name(),
							trans1.get(TemplateConsts.LocaleEnum.def),
							trans1.get(localeEnum)));

				data.lookCategories.add(new LookCategory(lookGUID, lookType, trans1.get(TemplateConsts.LocaleEnum.def), null,
						null, null, null));
			}

			for(int j = 0; j < effectNodes.getLength(); j++)
			{
				Element presetElement = (Element)effectNodes.item(j);
				NodeList patternNodes = presetElement.getElementsByTagName("patterns");

				// With patterns, parsePresetPattern runs once for every palette of every pattern,
				// so an effect with 2 patterns of 3 palettes each gives 6 look effects. A pattern
				// without a palettes element throws a NullPointerException, which parse stores as
				// the error. Without patterns, the effect is parsed once from its own tags.
				if(patternNodes.getLength() > 0)
				{
					NodeList patternList = ((Element)patternNodes.item(0)).getElementsByTagName("pattern");
					for(int k = 0; k < patternList.getLength(); k++)
					{
						Element patternElement = (Element)patternList.item(k);
						NodeList paletteNodes = ((Element)patternElement.getElementsByTagName("palettes").item(0)).getElementsByTagName("palette");
						for(int l = 0; l < paletteNodes.getLength(); l++)
							parsePresetPattern(presetElement, lookGUID, version, j, patternElement, (Element)paletteNodes.item(l));
					}
				}
				else
					parsePresetPattern(presetElement, lookGUID, version, j, null, null);
			}

			PanelDataCenter.SupportMode mode;
			// User-made looks support every mode, whatever their supported_mode attribute says.
			if (PanelDataCenter.LookType.fromKey(lookType) == PanelDataCenter.LookType.USERMADE)
				mode = PanelDataCenter.SupportMode.ALL;
			else
				mode = PanelDataCenter.SupportMode.fromXml(supportedMode);
			boolean downloaded = sourceType == YMKPrimitiveData.SourceType.DOWNLOAD;
			boolean last = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(lookGUID);

			data.looks.add(new LookInfo.Builder(lookGUID).setVersion(version).setName(lookDescription).setDescription(descriptions)
					.setThumbnail(resolvePath(holderPath)).setPreviewImage(resolvePath(previewPath)).setSource(sourceType.name())
					.setSupportMode(mode.name()).setDownloaded(downloaded).setSelected(last).setExtraData("").build());
		}
	}

	/**
	 * Builds one palette item per palette element, together with its colors, styles and pattern
	 * links. Each palette gets a fresh internal id that its colors carry, while the XML guid is
	 * the palette item's id and the key for its pattern list. The key argument is the section name
	 * and tags every color and palette.
	 */
	public final void parsePalettes(String key, Element element, float version)
	{
		NodeList paletteNodes = element.getElementsByTagName("palette");
		for(int paletteIdx = 0; paletteIdx < paletteNodes.getLength(); paletteIdx++)
		{
			Element paletteNode = (Element)paletteNodes.item(paletteIdx);
			if (!includeSkuItems && !TextUtils.isEmpty(paletteNode.getAttribute("sku_guid")))
				continue;

			NodeList paletteName = paletteNode.getElementsByTagName("name");
			NodeList colorsNodes = paletteNode.getElementsByTagName("colors");
			NodeList isShimmers = paletteNode.getElementsByTagName("color_is_shimmers");
			NodeList shimmerIntensityNodes = paletteNode.getElementsByTagName("shimmer_intensity");
			NodeList patternsNode = paletteNode.getElementsByTagName("patterns");
			NodeList supportedPatternsNode = paletteNode.getElementsByTagName("supported_patterns");
			NodeList stylesNode = paletteNode.getElementsByTagName("styles");

			String paletteGUID = paletteNode.getAttribute("guid");
			String paletteId = TemplateUtils.newGuid();
			NodeList engineColorsNodes = paletteNode.getElementsByTagName("engine_colors");

			// Stays 0 when the palette has no colors element. That makes the default color index
			// list empty and gives the palette a color count of 0.
			int paletteCount = 0;

			List<String> engineColors = null;
			if(engineColorsNodes.getLength() > 0)
			{
				engineColors = new ArrayList<>();
				NodeList engineColorList = ((Element)engineColorsNodes.item(0)).getElementsByTagName("engine_color");
				for(int engineColorIdx = 0; engineColorIdx < engineColorList.getLength(); engineColorIdx++)
				{
					Node engineColorNode = engineColorList.item(engineColorIdx);
					engineColors.add(engineColorNode.getTextContent().trim());
					Log.debug(TAG, "engine color string=" + engineColorNode.getTextContent().trim());
				}
			}

			if(colorsNodes.getLength() > 0)
			{
				Element colorElement = (Element)colorsNodes.item(0);
				NodeList colors = colorElement.getElementsByTagName("color");
				NodeList levelColors = colorElement.getElementsByTagName("level_color");
				// The count is the larger of the two color kinds, not their sum. It is used as the
				// palette size and for the default color indexes.
				paletteCount = Math.max(colors.getLength(), levelColors.getLength());

				String colorIntensitiesText = paletteNode.getAttribute("color_intensities");
				// Comma-separated intensities pair with colors by position. "50,60.5" gives 50 and
				// 60, missing entries give -1, and an entry that is not a number throws for the
				// whole file.
				String[] intensities = colorIntensitiesText.isEmpty() ? new String[]{} : colorIntensitiesText.split(",");

				String shineIntensitiesText = paletteNode.getAttribute("shine_intensities");
				String[] shineIntensities = shineIntensitiesText.isEmpty() ? new String[]{} : shineIntensitiesText.split(",");

				String peltaRelMode = paletteNode.getAttribute("hair_dye_mode");

				NodeList isShimmer;
				if(isShimmers.getLength() > 0)
				{
					Element shimmerElement = (Element)isShimmers.item(0);
					isShimmer = shimmerElement.getElementsByTagName("color_is_shimmer");
					if(isShimmer != null)
					{
						int isShimmerCount = isShimmer.getLength();
						if(isShimmerCount != 0 && paletteCount != isShimmerCount)
							Log.warn(TAG, "parse() warning. colorCount(" + paletteCount + ") != isShimmerCount(" + isShimmerCount + ") (paletteGuid=" + paletteGUID + ")");
					}
				}
				else
					isShimmer = null;

				// Only plain colors use the shimmer, shine and engine-color data; level colors
				// below take their intensity from their own attribute.
				for(int colorIntensityIdx = 0; colorIntensityIdx < colors.getLength(); colorIntensityIdx++)
				{
					boolean shimmer = TemplateUtils.isShimmer(isShimmer, colorIntensityIdx);
					int shimmerIntensity = getShimmerIntensity2(shimmerIntensityNodes, colorIntensityIdx);
					Node colorNode = colors.item(colorIntensityIdx);

					int intensity = colorIntensityIdx < intensities.length ? (int)Float.parseFloat(intensities[colorIntensityIdx]) : -1;
					int shineIntensity = colorIntensityIdx < shineIntensities.length ? (int)Float.parseFloat(shineIntensities[colorIntensityIdx]) : -1;

					String engineColor = engineColors != null && engineColors.size() > colorIntensityIdx ? engineColors.get(colorIntensityIdx) : null;

					LookParams lookParams = createColorItem(paletteId, colorNode, intensity, shimmer, shimmerIntensity, shineIntensity, key, engineColor, peltaRelMode, sourceType.name());
					data.paletteColors.add(lookParams);
				}
				for(int colorIntensityIdx = 0; colorIntensityIdx < levelColors.getLength(); colorIntensityIdx++)
				{
					Node colorNode = levelColors.item(colorIntensityIdx);
					Element colorElement1 = (Element)colorNode;
					int intensity = TemplateConsts.toInt(colorElement1.getAttribute("intensity"));
					LookParams lookParams = createHexColorItem(paletteId, intensity, colorNode, key);
					data.paletteColors.add(lookParams);
				}
			}

			if(stylesNode.getLength() > 0)
			{
				Element styleElement = (Element)stylesNode.item(0);
				NodeList styles = styleElement.getElementsByTagName("style_guid");
				// Each style_guid must have inner_ratio and feather_strength attributes, or
				// getNamedItem returns null and the call throws. Opacity is always 100.
				for(int styleIdx = 0; styleIdx < styles.getLength(); styleIdx++)
				{
					NamedNodeMap styleAttributes = styles.item(styleIdx).getAttributes();
					String innerRatioStr = styleAttributes.getNamedItem("inner_ratio").getNodeValue();
					String featherStrengthStr = styleAttributes.getNamedItem("feather_strength").getNodeValue();

					int innerRatio = (int)Float.parseFloat(innerRatioStr);
					int featherStrength = (int)Float.parseFloat(featherStrengthStr);
					int opacity = (int)Float.parseFloat("100");

					String guid = styles.item(styleIdx).getTextContent().trim();
					PaletteStyle paletteStyle = new PaletteStyle(paletteGUID, guid, innerRatio, featherStrength, opacity);
					data.paletteStyles.add(paletteStyle);
				}
			}

			// Registers a fresh list under the palette guid. A later palette with the same guid
			// replaces this list, including patterns already added.
			data.palettePatterns.put(paletteGUID, new ArrayList<PatternData>());

			if(patternsNode.getLength() > 0)
			{
				Element patternElement = (Element)patternsNode.item(0);
				NodeList patternList = patternElement.getElementsByTagName("pattern_guid");
				for(int patternIdx = 0; patternIdx < patternList.getLength(); ++patternIdx)
				{
					Element patternNode = (Element)patternList.item(patternIdx);
					String pattern = patternNode.getTextContent().trim();
					// Every attribute of the pattern_guid element except color_intensities and
					// hidden_intensity is copied into the pattern's parameters; those two are
					// passed to PatternData separately.
					if (!TextUtils.isEmpty(pattern))
					{
						String pci = patternNode.getAttribute("color_intensities");
						String innerWrapIntensity = patternNode.getAttribute("hidden_intensity");
						JsonObject builder = new JsonObject();
						NamedNodeMap patternAttributes = patternNode.getAttributes();
						for (int i = 0; i < patternAttributes.getLength(); i++)
						{
							Node node = patternAttributes.item(i);
							String tagName = node.getNodeName();
							if ("color_intensities".equals(tagName) || "hidden_intensity".equals(tagName))
								continue;
							builder.addProperty(tagName, node.getNodeValue());
						}
						PatternData.PatternParams pe = new PatternData.PatternParams(builder, false);
						BeautyMode bm = TemplateConsts.toBeautyMode(key);
						// For face contour and eye shadow, the pattern uses every palette color by
						// default: a count of 3 gives "0, 1, 2". addIfAbsent then skips a pattern
						// whose palette, pattern and color index already match an entry.
						if(bm == BeautyMode.FACE_CONTOUR || bm == BeautyMode.EYE_SHADOW)
						{
							String ci = "";
							for(int i = 0; i < paletteCount; ++i) // default color indexes 0..count-1
								ci += (StringUtils2.isNullOrEmpty(ci) ? i : (", " + i));
							addIfAbsent(data.palettePatterns.get(paletteGUID), new PatternData(pattern, paletteGUID, ci, sourceType.name(), paletteCount, pci, "",  innerWrapIntensity, pe, version));
						}
						else
							addIfAbsent(data.palettePatterns.get(paletteGUID), new PatternData(pattern, paletteGUID, sourceType.name(), paletteCount, pci, "", innerWrapIntensity, pe, version));
					}
				}
			}

			// Selection compares the XML guid, not the generated internal id.
			boolean last = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(paletteGUID);
			if(supportedPatternsNode.getLength() > 0)
			{
				Element supportedPatterns = (Element)supportedPatternsNode.item(0);
				NodeList patternNodes = supportedPatterns.getElementsByTagName("pattern");
				for(int patternIdx = 0; patternIdx < patternNodes.getLength(); patternIdx++)
				{
					Element patternNode = (Element)patternNodes.item(patternIdx);
					// Each supported pattern must have a color_references element, or the call on
					// its first item throws.
					Element colorReferenceNode = (Element)patternNode.getElementsByTagName("color_references").item(0);
					NodeList colorReferenceList = colorReferenceNode.getElementsByTagName("color_reference");
					String id = colorReferenceNode.getAttribute("id");
					if (StringUtils2.isNullOrEmpty(id))
						id = "";
					String pattern = patternNode.getAttribute("pattern_guid");
					if(!TextUtils.isEmpty(pattern))
					{
						String paletteColorIndices = "";
						String colorIntensities = "";
						String shineIntensities = "";
						String ombreRangeValue = "";
						String brightnessValue = "";
						String coloringSectionValue = "";
						String ombreLineOffsetValue = "";

						// Each attribute of the color references is joined with ", " in reference
						// order, and the same position in every list belongs to the same
						// reference. The separator is added only after a non-empty value, so empty
						// leading values are dropped: values "" and "2" give "2".
						for(int colorReferenceIdx = 0; colorReferenceIdx < colorReferenceList.getLength(); colorReferenceIdx++)
						{
							Element colorReference = (Element)colorReferenceList.item(colorReferenceIdx);
							paletteColorIndices += (TextUtils.isEmpty(paletteColorIndices) ? "" : ", ") +
									colorReference.getAttribute("palette_color_index");
							colorIntensities += (TextUtils.isEmpty(colorIntensities) ? "" : ", ") +
									colorReference.getAttribute("color_intensity");
							shineIntensities += (TextUtils.isEmpty(shineIntensities) ? "" : ", ") +
									colorReference.getAttribute("shine_intensity");
							ombreRangeValue += (TextUtils.isEmpty(ombreRangeValue) ? "" : ", ") +
									colorReference.getAttribute("ombre_range");
							ombreLineOffsetValue += (TextUtils.isEmpty(ombreLineOffsetValue) ? "" : ", ") +
									colorReference.getAttribute("ombre_line_offset");
							coloringSectionValue += (TextUtils.isEmpty(coloringSectionValue) ? "" : ", ") +
									colorReference.getAttribute("coloring_section");
							brightnessValue += (TextUtils.isEmpty(brightnessValue) ? "" : ", ") +
									colorReference.getAttribute("brightness");
						}

						JsonObject builder = new JsonObject();
						builder.addProperty("shine_intensities", shineIntensities);
						builder.addProperty("ombre_range", ombreRangeValue);
						builder.addProperty("ombre_line_offset", ombreLineOffsetValue);
						builder.addProperty("coloring_section", coloringSectionValue);
						builder.addProperty("brightness", brightnessValue);
						builder.addProperty("id", id);
						PatternData.PatternParams pe = new PatternData.PatternParams(builder, false);

						// Supported patterns are appended without the duplicate check used above.
						List<PatternData> list = data.palettePatterns.get(paletteGUID);
						list.add(new PatternData(pattern, paletteGUID, paletteColorIndices, sourceType.name(), paletteCount, colorIntensities, "", "", pe, version));
					}
				}
			}

			String paletteSubtype = paletteNode.getAttribute("color_number");
			Item item = new Item(paletteGUID, paletteId, paletteCount, extractLookNameToJSON(paletteName).toString(),
			                                      resolvePath(paletteNode.getAttribute("thumbnail")), sourceType.name(), version, -1,
			                                      sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, paletteNode.getAttribute("sku_guid"), key, paletteSubtype, paletteNode.getAttribute("subtype"), last);
			// Only writes a debug line, for lipstick palettes when a consultation brand id is set
			// and one saved category is active; the parsed data does not change.
			if(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationModeUnit.getSavedCategory().equalsIgnoreCase("19759_9LIG") && "lipstick".equalsIgnoreCase(key))
			{
				Log.debug("COLOR_NUMBER_BUG_TAG", "[parsePalettes] - paletteGuid: " + paletteGUID + ", colorNumberAttribute: " + paletteSubtype);
			}
			data.palettes.add(item);
		}
	}

	/**
	 * Builds one ItemDetails from a pattern element of a section. It collects pattern, tattoo and
	 * colored masks, lipstick and eyebrow modes, and palette links. The item and its masks are
	 * stored only when every referenced mask file exists and the SKU check passes. The section
	 * argument is the section key and decides the BeautyMode and the colors' section.
	 */
	public final void parseLooks(String section, Element element, float version) throws JSONException
	{
		BeautyMode instance = TemplateConsts.toBeautyMode(section);
		String itemGUID = element.getAttribute("guid");
		String support = PanelDataCenter.SupportMode.EDIT.name();
		String thumbnail = resolveThumbnail(rootPath, element.getAttribute("thumbnail"), version);
		String textureEnabled = element.getAttribute("texture_supported_mode");
		String hiddenInRoom = element.getAttribute("hidden_in_room");
		String wigColoringMode = element.getAttribute("wig_coloring_mode");
		String faceArtLayer2 = element.getAttribute("face_art_layer2");
		String wigModelMode = element.getAttribute("wig_model_mode");
		String type = element.getAttribute("type");
		float ombreRange = TemplateConsts.toFloat(element.getAttribute("ombre_range"));
		float ombreLineOffset = TemplateConsts.toFloatOrDefault(element.getAttribute("ombre_line_offset"), -2f);
		boolean isPremium = Boolean.parseBoolean(element.getAttribute("is_premium"));
		boolean isNft = Boolean.parseBoolean(element.getAttribute("is_nft"));
		boolean valid = true;
		Collection<MaskInfo> colorMasks = new ArrayList<>();
		Collection<TattooMaskInfo> tattooMasks = new ArrayList<>();
		YMKPrimitiveData.LipstickInfo lipstickType = YMKPrimitiveData.LipstickInfo.getDefault();
		YMKPrimitiveData.EyebrowMode eyebrowMode = YMKPrimitiveData.EyebrowMode.NONE;
		JSONObject featuredIdJSON = new JSONObject();
		String defaultColor = "";
		String colorGroupGUID = "";
		int hanatailWrappingStrength;
		int exclusiveFlags = 0;
		String lookDescription = extractLookNameToJSON(element.getElementsByTagName("name")).toString();
		NodeList patternMask = element.getElementsByTagName("pattern_mask");
		NodeList tattooMask = element.getElementsByTagName("tattoo_mask");
		NodeList lipstickProfileList = element.getElementsByTagName("lipstick_profile");
		NodeList coloredMaskContainer = element.getElementsByTagName("colored_mask");
		// getElementsByTagName searches all descendants, so this list also contains the color
		// elements inside colored_mask masks.
		NodeList presetColorList = element.getElementsByTagName("color");
		NodeList dalveTro = element.getElementsByTagName("palettes");
		NodeList eyebrowModeList = element.getElementsByTagName("eyebrow_mode");
		NodeList eyebrowMode3DList = element.getElementsByTagName("eyebrow_mode_3d");

		// Each invalid mask ends its own inner loop, and the outer conditions on valid stop the
		// remaining mask containers, tattoo masks and colored masks. Lipstick, eyebrow and pattern
		// parsing below still run.
		for(int i = 0; i < patternMask.getLength() && valid; i++) // parse mask values
		{
			Element mask = (Element)patternMask.item(i);
			NodeList maskList = mask.getElementsByTagName("mask");
			for(int j = 0; j < maskList.getLength(); j++)
			{
				Element maskElement = (Element)maskList.item(j);
				String maskSrc = maskElement.getAttribute("src");
				maskSrc = resolvePath(maskSrc);
				String secondMaskSrcAttr = maskElement.getAttribute("imagesrc");
				secondMaskSrcAttr = resolvePath(secondMaskSrcAttr);
				String maskObbPath = maskElement.getAttribute("obb_path");
				maskObbPath = resolvePath(maskObbPath);
				String maskOccluderPath = maskElement.getAttribute("occluder_path");
				maskOccluderPath = resolvePath(maskOccluderPath);
				String maskStereoEmitterLeftPath = maskElement.getAttribute("left_obb_path");
				maskStereoEmitterLeftPath = resolvePath(maskStereoEmitterLeftPath);
				String maskStereoEmitterRightPath = maskElement.getAttribute("right_obb_path");
				maskStereoEmitterRightPath = resolvePath(maskStereoEmitterRightPath);
				String maskPosition = maskElement.getAttribute("position");
				// Positions of all masks are OR'd together, so masks on two positions set both
				// position bits in the item's exclusive flags.
				exclusiveFlags |= TemplateConsts.PatternPosition.fromTagName(maskPosition).getPosition();

				if(!TextUtils.isEmpty(maskSrc) && !TemplateUtils.fileExists(maskSrc))
				{
					Log.wtf(TAG, "src file is invalid. srcPath=" + maskSrc, new NotAnError());
					valid = false;
					break;
				}
				else if(!TextUtils.isEmpty(secondMaskSrcAttr) && !TemplateUtils.fileExists(secondMaskSrcAttr))
				{
					Log.wtf(TAG, "imageSrc file is invalid. imageSrcPath=" + secondMaskSrcAttr, new NotAnError());
					valid = false;
					break;
				}

				// These values are overwritten by each mask, so the item keeps those of the last
				// pattern mask read.
				defaultColor = maskElement.getAttribute("defaultcolor");
				colorGroupGUID = maskElement.getAttribute("defaultcolorguid");
				// A missing or unreadable warping strength becomes -1 through parseIntOrDefault.
				hanatailWrappingStrength = parseIntOrDefault(maskElement.getAttribute("hair_warping_strength"));

				JSONObject featuredIDJSON1 = new JSONObject();
				featuredIDJSON1.put("position", maskPosition);
				featuredIDJSON1.put("eyeleft", maskElement.getAttribute("eyeleft"));
				featuredIDJSON1.put("eyetop", maskElement.getAttribute("eyetop"));
				featuredIDJSON1.put("eyeright", maskElement.getAttribute("eyeright"));
				featuredIDJSON1.put("eyebottom", maskElement.getAttribute("eyebottom"));
				featuredIDJSON1.put("eyeshadowside", maskElement.getAttribute("eyeshadowside"));
				featuredIDJSON1.put("shapesrc", resolvePath(maskElement.getAttribute("shapesrc")));
				featuredIDJSON1.put("browhead", maskElement.getAttribute("browhead"));
				featuredIDJSON1.put("browtop", maskElement.getAttribute("browtop"));
				featuredIDJSON1.put("browtail", maskElement.getAttribute("browtail"));
				featuredIDJSON1.put("basicbrowhead", maskElement.getAttribute("basicbrowhead"));
				featuredIDJSON1.put("basicbrowtop", maskElement.getAttribute("basicbrowtop"));
				featuredIDJSON1.put("basicbrowtail", maskElement.getAttribute("basicbrowtail"));
				featuredIDJSON1.put("basiceyehead", maskElement.getAttribute("basiceyehead"));
				featuredIDJSON1.put("basiceyetop", maskElement.getAttribute("basiceyetop"));
				featuredIDJSON1.put("basiceyetail", maskElement.getAttribute("basiceyetail"));
				featuredIDJSON1.put("shapesrc3d", resolvePath(maskElement.getAttribute("shapesrc3d")));

				featuredIDJSON1.put("browhead3d", maskElement.getAttribute("browhead3d"));
				featuredIDJSON1.put("browtop3d", maskElement.getAttribute("browtop3d"));
				featuredIDJSON1.put("browtail3d", maskElement.getAttribute("browtail3d"));
				featuredIDJSON1.put("browcurvature", maskElement.getAttribute("browcurvature"));
				featuredIDJSON1.put("browthickness", maskElement.getAttribute("browthickness"));
				featuredIDJSON1.put("browpositionx", maskElement.getAttribute("browpositionx"));
				featuredIDJSON1.put("browpositiony", maskElement.getAttribute("browpositiony"));
				featuredIDJSON1.put("browdefinition", maskElement.getAttribute("browdefinition"));
				featuredIDJSON1.put("oversizedratio", maskElement.getAttribute("oversizedratio"));

				featuredIDJSON1.put("upperhead3d", maskElement.getAttribute("upperhead3d"));
				featuredIDJSON1.put("uppermiddle3d", maskElement.getAttribute("uppermiddle3d"));
				featuredIDJSON1.put("uppertail3d", maskElement.getAttribute("uppertail3d"));
				featuredIDJSON1.put("lowerhead3d", maskElement.getAttribute("lowerhead3d"));
				featuredIDJSON1.put("lowermiddle3d", maskElement.getAttribute("lowermiddle3d"));
				featuredIDJSON1.put("lowertail3d", maskElement.getAttribute("lowertail3d"));
				featuredIDJSON1.put("feathersrc3d", resolvePath(maskElement.getAttribute("feathersrc3d")));

				featuredIDJSON1.put("browgoldenratio", maskElement.getAttribute("browgoldenratio"));
				featuredIDJSON1.put("browmatchthickness", maskElement.getAttribute("browmatchthickness"));
				featuredIDJSON1.put("browheadlocation", maskElement.getAttribute("browheadlocation"));
				featuredIDJSON1.put("browtaillocation", maskElement.getAttribute("browtaillocation"));
				featuredIDJSON1.put("imagesrc", secondMaskSrcAttr);

				featuredIDJSON1.put("modelanchorleft", maskElement.getAttribute("modelanchorleft"));
				featuredIDJSON1.put("modelanchorright", maskElement.getAttribute("modelanchorright"));
				featuredIDJSON1.put("modelanchorlefttop", maskElement.getAttribute("modelanchorlefttop"));
				featuredIDJSON1.put("modelanchorleftbottom", maskElement.getAttribute("modelanchorleftbottom"));
				featuredIDJSON1.put("modelanchorrighttop", maskElement.getAttribute("modelanchorrighttop"));
				featuredIDJSON1.put("modelanchorrightbottom", maskElement.getAttribute("modelanchorrightbottom"));
				featuredIDJSON1.put("eyewearwidth", maskElement.getAttribute("eyewearwidth"));
				featuredIDJSON1.put("secondsrc", resolvePath(maskElement.getAttribute("secondsrc")));

				featuredIDJSON1.put("modelanchorlefteye", maskElement.getAttribute("modelanchorlefteye"));
				featuredIDJSON1.put("modelanchorrighteye", maskElement.getAttribute("modelanchorrighteye"));
				featuredIDJSON1.put("modelanchorleftface", maskElement.getAttribute("modelanchorleftface"));
				featuredIDJSON1.put("modelanchorrightface", maskElement.getAttribute("modelanchorrightface"));

				featuredIDJSON1.put("wigshadowstrength", maskElement.getAttribute("wigshadowstrength"));

				featuredIDJSON1.put("left_obb_path", maskStereoEmitterLeftPath);
				featuredIDJSON1.put("right_obb_path", maskStereoEmitterRightPath);

				String featuredIDText = featuredIDJSON1.toString();

				// Mask indexes are one-based strings and restart at "1" for each pattern_mask
				// container.
				MaskInfo maskItem1 = new MaskInfo(itemGUID, String.valueOf(j+1),
						maskSrc, featuredIDText, "", "", maskObbPath, maskOccluderPath, hanatailWrappingStrength);
				colorMasks.add(maskItem1);
			}
		}

		for(int i = 0; i < tattooMask.getLength() && valid; i++)
		{
			Element mask = (Element)tattooMask.item(i);
			NodeList maskList = mask.getElementsByTagName("mask");
			for(int j = 0; j < maskList.getLength(); j++)
			{
				Element maskElement = (Element)maskList.item(j);
				String src = maskElement.getAttribute("src");
				src = resolvePath(src);
				JSONObject patternPositionJson = new JSONObject();
				patternPositionJson.put("eyeleft", maskElement.getAttribute("eyeleft"));
				patternPositionJson.put("eyetop", maskElement.getAttribute("eyetop"));
				patternPositionJson.put("eyeright", maskElement.getAttribute("eyeright"));
				patternPositionJson.put("eyebottom", maskElement.getAttribute("eyebottom"));
				patternPositionJson.put("browhead", maskElement.getAttribute("browhead"));
				patternPositionJson.put("browtop", maskElement.getAttribute("browtop"));
				patternPositionJson.put("browtail", maskElement.getAttribute("browtail"));
				patternPositionJson.put("side", maskElement.getAttribute("side"));
				patternPositionJson.put("position", maskElement.getAttribute("position"));
				patternPositionJson.put("blend_mode", maskElement.getAttribute("blend_mode"));
				patternPositionJson.put("intensity", maskElement.getAttribute("intensity"));
				String p_pos = patternPositionJson.toString();
				// A tattoo mask whose resolved source file is not found by
				// TemplateUtils.fileExists makes the whole item invalid.
				if(!TemplateUtils.fileExists(src))
				{
					valid = false;
					break;
				}
				TattooMaskInfo maskItem1 = new TattooMaskInfo(itemGUID, String.valueOf(j + 1),
						src, p_pos, "", "");
				tattooMasks.add(maskItem1);
			}
		}

		for(int i = 0; i < coloredMaskContainer.getLength() && valid; i++) // parse colored mask values
		{
			Element mask = (Element)coloredMaskContainer.item(i);
			NodeList maskContainer = mask.getElementsByTagName("mask");

			for(int j = 0; j < maskContainer.getLength(); j++)
			{
				Element maskItem = (Element)maskContainer.item(j);
				String maskSrc = maskItem.getAttribute("src");
				maskSrc = resolvePath(maskSrc);
				String secondSrcAttr = maskItem.getAttribute("secondsrc");
				String thumbnailSrc = maskItem.getAttribute("thumbnail");
				thumbnailSrc = resolvePath(thumbnailSrc);
				secondSrcAttr = resolvePath(secondSrcAttr);
				hanatailWrappingStrength = parseIntOrDefault(maskItem.getAttribute("hair_warping_strength"));
				// The main source must exist, and the second source is checked only when it is
				// given.
				if(!TemplateUtils.fileExists(maskSrc) || (!TextUtils.isEmpty(secondSrcAttr) && !TemplateUtils.fileExists(secondSrcAttr)))
				{
					valid = false;
					break;
				}

				JSONObject featuredIDJSON1 = new JSONObject();
				featuredIDJSON1.put("modelanchorleft", maskItem.getAttribute("modelanchorleft"));
				featuredIDJSON1.put("modelanchorright", maskItem.getAttribute("modelanchorright"));
				featuredIDJSON1.put("modelanchorlefttop", maskItem.getAttribute("modelanchorlefttop"));
				featuredIDJSON1.put("modelanchorleftbottom", maskItem.getAttribute("modelanchorleftbottom"));
				featuredIDJSON1.put("modelanchorrighttop", maskItem.getAttribute("modelanchorrighttop"));
				featuredIDJSON1.put("modelanchorrightbottom", maskItem.getAttribute("modelanchorrightbottom"));
				featuredIDJSON1.put("eyewearwidth", maskItem.getAttribute("eyewearwidth"));
				featuredIDJSON1.put("secondsrc", TextUtils.isEmpty(secondSrcAttr)?"":secondSrcAttr);

				String p_pos = featuredIDJSON1.toString();
				// A fresh GUID groups this mask's colors. It is stored in the MaskInfo so the mask
				// can find them in data.colors.
				String setGuid = TemplateUtils.newGuid();

				NodeList presetColors = maskItem.getElementsByTagName("color");
				for(int z = 0; z < presetColors.getLength(); z++)
				{
					Node item = presetColors.item(z);

					LookParams lookParams = createColorItem(setGuid, item, -1, false, -1, -1, section, null, null, sourceType.name());
					// These colors go into data.colors at once, and they stay there even if the
					// item is later not stored.
					data.colors.add(lookParams);
				}
				MaskInfo maskItem1 = new MaskInfo(itemGUID, String.valueOf(j+1),
						maskSrc, p_pos, thumbnailSrc, setGuid, "", "", hanatailWrappingStrength);
				colorMasks.add(maskItem1);
			}
		}

		// Lipstick and eyebrow modes keep the value of the last matching element. The 3D eyebrow
		// mode reuses eyebrowMode, which starts as NONE.
		for(int i = 0; i < lipstickProfileList.getLength(); i++)
		{
			Element e = (Element)lipstickProfileList.item(i);
			String lipstickTypeName = e.getAttribute("type");
			lipstickType = new YMKPrimitiveData.LipstickInfo(YMKPrimitiveData.LipstickType.fromName(lipstickTypeName));
		}

		YMKPrimitiveData.EyebrowMode eyebrowMode2D = eyebrowMode;
		for(int i = 0; i < eyebrowModeList.getLength(); i++)
		{
			Element e = (Element)eyebrowModeList.item(i);
			String eyebrowModeTypeName = e.getAttribute("type");
			eyebrowMode2D = YMKPrimitiveData.EyebrowMode.fromType(eyebrowModeTypeName);
		}

		for(int i = 0; i < eyebrowMode3DList.getLength(); i++)
		{
			Element e = (Element)eyebrowMode3DList.item(i);
			String eyebrowMode3dName = e.getAttribute("type");
			eyebrowMode = YMKPrimitiveData.EyebrowMode.fromType(eyebrowMode3dName);
		}

		// Starts a fresh pattern list for this item, replacing any list left by an earlier element
		// with the same guid.
		data.itemPatterns.put(itemGUID, new ArrayList<PatternData>());

		for(int i = 0; i < presetColorList.getLength(); i++) // parse color values
		{
			Element presetColorElement = (Element)presetColorList.item(i);
			String guid = presetColorElement.getAttribute("guid");
			// Every color with a guid becomes a pattern link of size 1 from this item to that
			// guid, including the colors inside colored masks.
			if (!TextUtils.isEmpty(guid))
			{
				List<PatternData> list = data.itemPatterns.get(itemGUID);
				list.add(new PatternData(itemGUID, guid, sourceType.name(), 1, null, "", "", PatternData.DEFAULT_PARAMS, version));
			}
		}

		if(dalveTro.getLength() > 0)
		{
			Element tmp = (Element)dalveTro.item(0);
			NodeList skus = tmp.getElementsByTagName("palette_guid");
			for(int j = 0; j < skus.getLength(); j++)
			{
				Element paletteElement = (Element)skus.item(j);
				String pattern = paletteElement.getTextContent().trim();
				String colorIntensities = paletteElement.getAttribute("color_intensities");
				String[] intensities = colorIntensities.isEmpty() ? new String[]{} : colorIntensities.split(",");
				// The palette size is the number of comma-separated intensities, so "40,60" gives
				// 2 and an empty attribute gives 0.
				int paletteCount = intensities != null ? intensities.length : 0;
				String radius = paletteElement.getAttribute("radius");

				PatternData.PatternParams param = PatternData.DEFAULT_PARAMS;
				// Only lip art copies every attribute of the palette_guid element into the
				// pattern's parameters; other sections use the default parameters.
				if(BeautyMode.LIP_ART == instance)
				{
					JsonObject paramBuilder = new JsonObject();
					NamedNodeMap l = paletteElement.getAttributes();
					for (int i1 = 0; i1 < l.getLength(); ++i1)
					{
						Node node = l.item(i1);
						String attrName = node.getNodeName();
						String attrValue = node.getNodeValue();
						paramBuilder.addProperty(attrName, attrValue);
					}
					param = new PatternData.PatternParams(paramBuilder, false);
				}

				PatternData item = new PatternData(itemGUID, pattern, sourceType.name(), paletteCount, colorIntensities, radius, "", param, version);
				data.itemPatterns.get(itemGUID).add(item);
			}
		}

		try
		{
			// Optional settings are written only when present: ombre_range when it is not -1.0,
			// and ombre_line_offset only when it lies within NORMALIZED_RANGE. Any failure here is
			// rethrown wrapped, so it ends the whole parse.
			featuredIdJSON.put("lipstick_type", lipstickType.getType().name());
			if (eyebrowMode2D != YMKPrimitiveData.EyebrowMode.NONE)
				featuredIdJSON.put("eyebrow_mode", eyebrowMode2D.getTypeName());
			if (eyebrowMode != YMKPrimitiveData.EyebrowMode.NONE)
				featuredIdJSON.put("eyebrow_mode_3d", eyebrowMode.getTypeName());
			if (!TextUtils.isEmpty(wigColoringMode))
				featuredIdJSON.put("wig_coloring_mode", wigColoringMode);
			if (!TextUtils.isEmpty(faceArtLayer2))
				featuredIdJSON.put("face_art_layer2", faceArtLayer2);
			if (!TextUtils.isEmpty(wigModelMode))
				featuredIdJSON.put("wig_model_mode", wigModelMode);
			if (!TextUtils.isEmpty(type))
				featuredIdJSON.put("type", type);
			if (-1.0f != ombreRange)
				featuredIdJSON.put("ombre_range", ombreRange);
			if (TemplateConsts.NORMALIZED_RANGE.contains(ombreLineOffset))
				featuredIdJSON.put("ombre_line_offset", ombreLineOffset);
		}
		catch(Throwable th)
		{
			throw Exceptions.wrap(th);
		}

		boolean last = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(itemGUID);
		// The thumbnail is joined to rootPath here directly rather than through resolvePath; an
		// empty thumbnail gives "".
		ItemDetails item = new ItemDetails(itemGUID, section, lookDescription, TextUtils.isEmpty(thumbnail)?"":rootPath + thumbnail,
				sourceType.name(), support, version, sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, element.getAttribute("sku_guid"), featuredIdJSON.toString(),
				!TextUtils.isEmpty(defaultColor) ? TemplateUtils.convertColor(defaultColor) : "", colorGroupGUID,
				!TextUtils.isEmpty(textureEnabled) ? textureEnabled : "",
				!TextUtils.isEmpty(hiddenInRoom) ? hiddenInRoom : "",
				last, exclusiveFlags, isPremium, isNft);

		// The item, its masks and its tattoo masks are stored only when all mask files were found
		// and the SKU value is empty or names an existing file.
		if ((TextUtils.isEmpty(item.getSku()) || TemplateUtils.fileExists(item.getSku())) && valid)
		{
			for(MaskInfo ci : colorMasks)
				data.masks.add(ci);
			for(TattooMaskInfo at : tattooMasks)
				data.tattooMasks.add(at);
			data.items.add(item);
		}
	}

	/**
	 * Adds a style item for every style element below element, taking its guid, inner ratio and
	 * feather strength as strings.
	 */
	public final void parseStyles(Element element)
	{
		NodeList styles = element.getElementsByTagName("style");
		for(int i = 0; i < styles.getLength(); i++)
		{
			Element styleElement = (Element)styles.item(i);
			String guid = styleElement.getAttribute("guid");
			String innerRatio = styleElement.getAttribute("inner_ratio");
			String featherStrength = styleElement.getAttribute("feather_strength");
			data.styles.add(new StyleItem(guid, "", innerRatio, featherStrength, "", "", ""));
		}
	}

	/**
	 * For every Translation element it adds one entry per locale, the default locale included,
	 * keyed by the default-locale text. A locale without text gives "".
	 */
	public final void parseTranslations(NodeList trans)
	{
		for(int i = 0; i < trans.getLength(); i++)
		{
			Map<TemplateConsts.LocaleEnum, String> trans1 = getLocaleMap(trans.item(i));

			for(TemplateConsts.LocaleEnum localeEnum : trans1.keySet())
				data.translations.add(new TranslationItem(localeEnum.name(),
						trans1.get(TemplateConsts.LocaleEnum.def),
						trans1.get(localeEnum)));
		}
	}

	/**
	 * Adds item unless the container already holds a pattern with equal palette guid, pattern guid
	 * and palette color index; TextUtils.equals treats two nulls as equal. A null container is
	 * ignored, and the scan is linear in its size.
	 */
	public final void addIfAbsent(Collection<PatternData> container, PatternData item)
	{
		if(container != null)
		{
			boolean itemFound = false;
			for (Iterator<PatternData> iterator = container.iterator(); iterator.hasNext(); )
			{
				PatternData p = iterator.next();
				if (TextUtils.equals(p.getPaletteGuid(), item.getPaletteGuid()) &&
						TextUtils.equals(p.getPatternGuid(), item.getPatternGuid()) &&
						TextUtils.equals(p.getPaletteColorIndex(), item.getPaletteColorIndex()))
				{
					itemFound = true;
					break;
				}
			}
			if (!itemFound)
				container.add(item);
		}
	}

	/**
	 * Groups the positions of all palette colors and then all other colors by palette guid,
	 * keeping only entries whose version equals featureId. Order within each list follows the
	 * order of the data collections, which resolvePaletteGuid compares exactly.
	 */
	public final Map<String, List<String>> buildColorIdMap(String featureId)
	{
		Map<String, List<String>> colorIdMap = new HashMap<>();
		for (LookParams item : Iterables2.concatPair(data.paletteColors, data.colors))
		{
			if (featureId.equals(item.getVersion()))
			{
				List<String> colorList = colorIdMap.get(item.getPaletteGuid());
				if (colorList == null)
					colorList = new ArrayList<>();
				colorList.add(item.getPosition());
				colorIdMap.put(item.getPaletteGuid(), colorList);
			}
		}
		return colorIdMap;
	}

	/**
	 * Copies every field of c through its builder and changes only the palette guid, so the
	 * original entry is left as it was.
	 */
	public static LookParams withPaletteId(String paletteId, LookParams c)
	{
		return new LookParams(new LookParams.LookParamsBuilder(c).setPaletteGuid(paletteId));
	}

	/**
	 * True only for items already parsed in this run, found in result.data.items; items from
	 * earlier runs are not seen.
	 */
	public final boolean isPreset(String guid)
	{
		return findPresetByGuid(guid) != null;
	}

	/**
	 * Looks up the engine color at index i of a palette, only for the "wig" key; other keys return
	 * "" at once. A palette parsed in this run supplies its colors from paletteColors; otherwise
	 * the palette and its colors are read from the readable database. The chosen color's
	 * getDalveTro JSON is then read for engine_color.
	 */
	public final String getEngineColor(String paletteGuid, String key, int i)
	{
		if (!"wig".equals(key))
			return "";

		List<LookParams> paletteColors = Collections.emptyList();
		Item item = findPaletteById(paletteGuid);
		if (item != null)
		{
			paletteColors = findColorsByPalette(item.getName());
		}
		else
		{
			item = PaletteRepository.getItem(YmkDatabase.getReadableDatabase(), paletteGuid);
			if (item != null) paletteColors = LookRepository.getLookParams(YmkDatabase.getReadableDatabase(), item.getName());
		}

		LookParams selectedColor = null;
		if (paletteColors.size() > i)
			selectedColor = paletteColors.get(i);

		try
		{
			// With no color at index i the text is "", which JSONObject rejects. The exception is
			// logged and the method returns "".
			JSONObject js = new JSONObject(selectedColor != null ? selectedColor.getDalveTro() : "");
			return js.optString("engine_color");
		}
		catch (Throwable th)
		{
			Log.errorThrowable(TAG, th.getMessage(), th);
		}
		return "";
	}

	/**
	 * Runs the whole parse and stores any error in result.error instead of throwing. Data added
	 * before the failure stays in result.data.
	 */
	public void parse()
	{
		InputStream stream = null;
		try
		{
			if (filePath.indexOf("assets://") == 0)
				stream = Globals.getAppContext().getAssets().open(filePath.substring(9));
			else
				stream = new FileInputStream(filePath);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				// External entity expansion is turned off where the platform parser supports these
				// features. Where it does not, the exception is ignored and parsing goes on with
				// the default settings.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException ignored)
			{
				// the platform parser does not support these features
			}
			Document document = factory.newDocumentBuilder().parse(stream);
			document.getDocumentElement().normalize();
			// Only the first makeup element is used. Without one, makeup is null and the next line
			// throws, which ends up in result.error.
			Element makeup = (Element)document.getElementsByTagName("makeup").item(0);
			float version = TemplateConsts.toFloat(makeup.getAttribute("version"));
			// Sections are parsed in MAKEUP_SECTIONS order, using only the first element with each
			// name. They must come before presets, because preset parsing looks up the items and
			// palettes they store.
			for (String key : TemplateConsts.MAKEUP_SECTIONS)
			{
				NodeList sections = makeup.getElementsByTagName(key);
				if (sections.getLength() != 0)
					parseSection(key, (Element)sections.item(0), version);
			}
			parsePresets(makeup.getElementsByTagName("preset"), version);
			parseTranslations(makeup.getElementsByTagName("Translation"));
		}
		catch (Throwable th)
		{
			Log.wtf(TAG, "TemplateParser.parse()", th);
			result.error = th;
		}
		finally
		{
			// The stream is closed on success and on failure alike, and may still be null if
			// opening failed.
			IO.closeQuietly(stream);
		}
	}

	/**
	 * Turns every color into a palette of its own. Each color gets a fresh GUID as its palette
	 * guid and an empty pattern list. Colors outside the listed sections also get a single-color
	 * palette item and, with a pattern_guid, a pattern link. Level colors always get both; they
	 * skip neither SKU entries nor sections.
	 */
	public final void parseColors(String key, Element element, List<String> engineColors, float version)
	{
		NodeList colors = element.getElementsByTagName("color");
		NodeList levelColors = element.getElementsByTagName("level_color");
		for(int i = 0; i < colors.getLength(); i++)
		{
			Node colorNode = colors.item(i);
			Element colorElement = (Element)colorNode;
			if (!includeSkuItems && !TextUtils.isEmpty(colorElement.getAttribute("sku_guid")))
				continue;

			String intensity = colorElement.getAttribute("intensity");
			LookParams lookParams = createColorItem(TemplateUtils.newGuid(), colorNode, TemplateConsts.toInt(intensity), false, -1, -1, key,
					engineColors != null && engineColors.size() > i ? engineColors.get(i) : null, null, sourceType.name());
			// The palette key is the color's image path when that is not empty, otherwise its
			// fresh palette guid. The same key names the pattern list and the palette item.
			String paletteGuid = !TextUtils.isEmpty(lookParams.getImagePath()) ? lookParams.getImagePath() : lookParams.getPaletteGuid();
			data.colors.add(lookParams);
			data.palettePatterns.put(paletteGuid, new ArrayList<PatternData>());

			// no single color palette for these sections
			if (key.equals("eye_shadow") || key.equals("lipstick") || key.equals("lip_art")
					|| key.equals("face_contour_pattern") || key.equals("hair_dye"))
				continue;

			boolean last = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(paletteGuid);
			String colorNumber = colorElement.getAttribute("color_number");
			Item item = new Item(paletteGuid, lookParams.getPaletteGuid(), 1, "", "", sourceType.name(), version, -1,
					sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, colorElement.getAttribute("sku_guid"), key,
					colorElement.getAttribute("color_number"), "", last);
			if(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationModeUnit.getSavedCategory().equalsIgnoreCase("19759_9LIG") && "lipstick".equalsIgnoreCase(key))
			{
				Log.debug("COLOR_NUMBER_BUG_TAG", "[parseColors] 1 - paletteID: " + paletteGuid + ", colorNumberAttribute: " + colorNumber);
			}
			data.colorPalettes.add(item);
			String patternGuid = colorElement.getAttribute("pattern_guid");
			if (!TextUtils.isEmpty(patternGuid))
			{
				// The list was registered under this key just above, so requireNonNull only guards
				// that order.
				List<PatternData> list = data.palettePatterns.get(paletteGuid);
				Objects.requireNonNull(list);
				list.add(new PatternData(patternGuid, item.getId(), sourceType.name(), 1, intensity, "", "", PatternData.DEFAULT_PARAMS, version));
			}
		}

		for(int i = 0; i < levelColors.getLength(); i++)
		{
			Node colorNode = levelColors.item(i);
			Element colorElement = (Element)colorNode;
			int intensity = TemplateConsts.toInt(colorElement.getAttribute("intensity"));
			LookParams lookParams = createHexColorItem(TemplateUtils.newGuid(), intensity, colorNode, key);
			String paletteGuid;
			if (!TextUtils.isEmpty(lookParams.getImagePath()))
				paletteGuid = lookParams.getImagePath();
			else
				paletteGuid = lookParams.getPaletteGuid();
			// Level colors are not skipped for SKU or by section, so every level color always gets
			// a palette item.
			data.palettePatterns.put(paletteGuid, new ArrayList<PatternData>());
			String patternGuid = colorElement.getAttribute("pattern_guid");
			boolean last = !TextUtils.isEmpty(selectedGuid) && selectedGuid.equalsIgnoreCase(paletteGuid);
			String colorNumber = colorElement.getAttribute("color_number");
			Item item = new Item(paletteGuid, lookParams.getPaletteGuid(), 1, "", "", sourceType.name(), version, -1,
					sourceType == YMKPrimitiveData.SourceType.DOWNLOAD, colorElement.getAttribute("sku_guid"), key,
					colorElement.getAttribute("color_number"), "", last);
			if(QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() && ConsultationModeUnit.getSavedCategory().equalsIgnoreCase("19759_9LIG") && "lipstick".equalsIgnoreCase(key))
			{
				Log.debug("COLOR_NUMBER_BUG_TAG", "[parseColors] 2 - paletteID: " + paletteGuid + ", colorNumberAttribute: " + colorNumber);
			}
			data.colors.add(lookParams);
			data.colorPalettes.add(item);
			if (!TextUtils.isEmpty(patternGuid))
			{
				List<PatternData> list = data.palettePatterns.get(paletteGuid);
				Objects.requireNonNull(list);
				list.add(new PatternData(patternGuid, item.getId(), sourceType.name(), 1, "" + intensity, "", "", PatternData.DEFAULT_PARAMS, version));
			}
		}
	}

	/**
	 * Joins a non-empty path to rootPath; null or "" gives "", so missing attributes stay empty.
	 */
	public final String resolvePath(String path)
	{
		return !TextUtils.isEmpty(path) ? rootPath + path : "";
	}

	/**
	 * Truncates a float string: "12.9" gives 12. Null or text that is not a number gives -1
	 * instead of throwing.
	 */
	public final int parseIntOrDefault(String text) {
		try {
			return (int) Float.parseFloat(text);
		} catch (Throwable ignored) {
			return -1;
		}
	}

	/**
	 * False when the exclusion list is null or empty; otherwise an exact, case-sensitive match.
	 */
	public final boolean isExcluded(String id) {
		return !CollectionUtils.isEmpty(excludedGuids) && excludedGuids.contains(id);
	}

	/**
	 * Empty or null guids return false without a database query.
	 */
	public final boolean isDownloadedTemplate(String guid)
	{
		return !TextUtils.isEmpty(guid) && PaletteRepository.hasPalette(database, guid);
	}

	/**
	 * Empty or null guids return false without a database query.
	 */
	public final boolean isAccessoryDownloaded(String guid) {
		return !TextUtils.isEmpty(guid) && PatternRepository.hasPattern(database, guid);
	}

	/**
	 * Static, so the constructor can call it; it decides whether restrictSkus actually turns
	 * restricted mode on.
	 */
	public static boolean isFeatureEnabled()
	{
		return SkuDownloader.ConsoleSkuDownloader.hasConsoleName() || SkuDownloader.SeriesSkuDownloader.isSeriesActive();
	}

	/**
	 * True only for palettes or color palettes already parsed in this run.
	 */
	public final boolean isPaletteKnown(String paletteGuid)
	{
		return findPaletteById(paletteGuid) != null;
	}

	/**
	 * Searches palettes first and then color palettes, returning the first item whose id equals
	 * paletteId, or null. The search is linear over both lists.
	 */
	@Nullable
	public final Item findPaletteById(String paletteId)
	{
		for (Item palette : Iterables2.concatPair(result.data.palettes, result.data.colorPalettes))
		{
			if (palette.getId().equals(paletteId))
				return palette;
		}
		return null;
	}

	/**
	 * A color is identified by its position, and that value is what resolvePaletteGuid compares
	 * against buildColorIdMap.
	 */
	public static String getColorId(LookParams c)
	{
		Objects.requireNonNull(c);
		return c.getPosition();
	}

	/**
	 * Linear search over the items parsed so far for an exact id match; returns null when none
	 * matches.
	 */
	@Nullable
	public final ItemDetails findPresetByGuid(String guid)
	{
		for (ItemDetails preset : result.data.items)
		{
			if (preset.getId().equals(guid))
				return preset;
		}
		return null;
	}

	/**
	 * Only palette colors are searched, not data.colors. The setGuid argument is matched exactly
	 * against each color's palette guid.
	 */
	public final List<LookParams> findColorsByPalette(String setGuid)
	{
		List<LookParams> result = new ArrayList<>();
		List<LookParams> container = this.result.data.paletteColors;
		for (LookParams item : container)
		{
			if (item.getPaletteGuid().equals(setGuid))
				result.add(item);
		}
		return result;
	}

	/**
	 * Finds a palette for a preset's colors when none was named, and returns "" for an empty list.
	 * For a source other than DEFAULT, the first color's non-empty image path is returned
	 * directly.
	 */
	public final String resolvePaletteGuid(List<LookParams> looks) {
		if (CollectionUtils.isEmpty(looks)) return "";

		// when the source is not DEFAULT, prefer the palette guid carried by the first color
		if (sourceType != YMKPrimitiveData.SourceType.DEFAULT && !TextUtils.isEmpty(looks.get(0).getImagePath()))
			return looks.get(0).getImagePath();

		// Otherwise the first color's version is the key, and a palette group must hold exactly
		// the same ordered positions. For example, positions [A, B] with version "v" and a group
		// P1 of [A, B] return the id of the palette whose shade is "v" and whose name is "P1".
		// With no match, the first color's image path is returned.
		String uniqueColorId = looks.get(0).getVersion();
		List<String> colorIds = FluentIterable.from(looks).transform(AddPhotoPanelBase::getColorId).toList();
		for (Map.Entry<String, List<String>> entry : buildColorIdMap(uniqueColorId).entrySet())
		{
			if (colorIds.equals(entry.getValue()))
			{
				for (Item i : Iterables2.concatPair(result.data.palettes, result.data.colorPalettes))
				{
					if (i.getShade().equals(uniqueColorId) && i.getName().equals(entry.getKey()))
						return i.getId();
				}
			}
		}
		return looks.get(0).getImagePath();
	}
}
