/*
 * Writes the eyebrow part of a makeup template as XML through an XmlTemplateWriter and copies the
 * image files it references into the export folder. writeAttributes emits the effect block from
 * the first effect in the generator data. writeTo emits the root tag, then the patterns (each with
 * pattern, colored and tattoo masks), then the palettes (each with colors and per-pattern brow
 * parameters). Every method reads the single GeneratorData held by the serializer and opens and
 * closes tags in nested pairs, so the call order fixes the element order in the output. Most
 * failures are rethrown through Exceptions.of.
 */
package export.template

import app.zendemex.ZendeMex
import app.zendemex.LookParams
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.ymk.model.YMKPrimitiveData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.util.Locale

/**
 * All reads go through processGeneratorData: effects, lookParams, patterns, palettes, channelId
 * and processFolderPath.
 */
class EyebrowSerializer(private val processGeneratorData: TemplateUtils.GeneratorData) : TemplateSerializer {
	/**
	 * Used both as the root element name and as the input to TemplateUtils.getEffectExportName,
	 * which gives the export folder name.
	 */
	override val tagName = "eye_brow"
	override val version = 36.0f

	override val isSupported: Boolean
		get() = true

	/**
	 * Wraps a single effect element around writeEffect; any Throwable, including one from a
	 * malformed JSON field, is rethrown through Exceptions.of.
	 */
	override fun writeAttributes(writer: XmlTemplateWriter) {
		try {
			writer.startTag("effect")
			// writeEffect reads only list[0], so an empty effects list fails with an index error,
			// which is then wrapped.
			val list: List<ZendeMex> = processGeneratorData.effects
			writeEffect(writer, list)
			writer.endTag("effect")
		} catch (t: Throwable) {
			throw Exceptions.of(t)
		}
	}

	override fun writeTo(writer: XmlTemplateWriter) {
		// This local copy shadows the property with the same value; it names both the element and
		// the export folder.
		val tagName = tagName
		writer.startTag(tagName)

		// The patterns element is written only when there are patterns, but palettes is always
		// written, even as an empty element.
		if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
			val patterns = processGeneratorData.patterns
			// The folder name is passed to writePatterns as basePath and to writePalettes as
			// folder, so both sections resolve to the same directory.
			val fileName = TemplateUtils.getEffectExportName(tagName)
			writePatterns(writer, patterns, tagName, fileName)
		}

		val palettes = processGeneratorData.palettes
		val fileName = TemplateUtils.getEffectExportName(tagName)
		writePalettes(writer, palettes, fileName)

		writer.endTag(tagName)
	}

	/**
	 * Writes nothing, not even the wrapper, when there are no colored masks for this pattern;
	 * otherwise each mask's files are copied into basePath and referenced relative to path.
	 */
	private fun writeColoredMasks(writer: XmlTemplateWriter, kind: String, path: String, basePath: String): Unit {
		val masks = PanelDataCenter.getColoredMasks(kind, processGeneratorData.channelId)

		if (masks.size() == 0) {
			return
		}
		writer.startTag("colored_mask")

		for (i in 0 until masks.size()) {
			val mask = masks.getMask(i)
			val src1 = mask.src
			val src2 = mask.secondSrc

			// Each file is copied only when its name is non-empty, but the src and secondsrc
			// attributes below are written in either case.
			if (!StringUtils2.isEmptyText(src1)) {
				TemplateUtils.copyFileTo(src1, basePath)
			}

			if (!StringUtils2.isEmptyText(src2)) {
				TemplateUtils.copyFileTo(src2, basePath)
			}

			writer.startTag("mask")
			writer.writeStringAttribute("src", TemplateUtils.buildSrcPath(path, src1))
			writer.writeStringAttribute("secondsrc", TemplateUtils.buildSrcPath(path, src2))
			writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
			writer.writePointAttribute("modelanchorleft", mask.anchorLeft)
			writer.writePointAttribute("modelanchorlefttop", mask.anchorLeftTop)
			writer.writePointAttribute("modelanchorleftbottom", mask.anchorLeftBottom)
			writer.writePointAttribute("modelanchorright", mask.anchorRight)
			writer.writePointAttribute("modelanchorrighttop", mask.anchorRightTop)
			writer.writePointAttribute("modelanchorrightbottom", mask.anchorRightBottom)
			writer.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailName(mask.thumbnail))

			// Colors are fetched by the same index i as the mask, so each mask element holds its
			// own colors.
			for (color in masks.getColors(i)) {
				writer.startTag("color")
				val code = TemplateUtils.getColorCode(color)
				writer.writeText(code)
				writer.endTag("color")
			}
			writer.endTag("mask")
		}
		writer.endTag("colored_mask")
	}

	/**
	 * Reads the first effect only: kind becomes the pattern guid, iconPath is parsed as
	 * ColorSettings JSON and thumbnailUrl as BrowSettings JSON, and lookParams is looked up by the
	 * effect's key.
	 */
	private fun writeEffect(writer: XmlTemplateWriter, list: List<ZendeMex>) {
		try {
			val look = list[0]
			val lookParams = processGeneratorData.lookParams[look.key]
			val colorSettings = ZendeMex.ColorSettings.fromJson(look.iconPath)
			val patternGuid = look.kind
			val paleteGuid = colorSettings.paletteGuid

			writer.writeStringElement("effect_type", look.label)
			writer.writeStringElement("pattern_guid", patternGuid)
			writer.writeStringElement("palette_guid", paleteGuid)

			// The colors and color_intensities blocks appear only when lookParams exist for this
			// key; both loops walk the same list in the same order, so the nth intensity matches
			// the nth color.
			if (!lookParams.isNullOrEmpty()) {
				writer.startTag("colors")

				for (c:LookParams in lookParams) {
					// dalveTro must be a JSON object; if it is not, the constructor throws and the
					// whole effect export fails through the catch below.
					val dalveTro = JSONObject(c.dalveTro)
					val defaultLevel = dalveTro.optString("level_default")
					val maxLevel = dalveTro.optString("level_max")

					if (!StringUtils2.isEmptyText(maxLevel) && !StringUtils2.isEmptyText(defaultLevel)) {
						// Both levels are parsed as decimal and written as two-digit hex;
						// max "100", default "50", position "3" gives "6432003". A non-numeric
						// level throws.
						writer.writeStringElement("level_color", "%02x".format(Integer.parseInt(maxLevel)) + "%02x".format(Integer.parseInt(defaultLevel)) + "00" + c.position)
					} else {
						// Fallback when either level is missing: the text is "00" followed by the
						// position, so position "3" gives "003".
						writer.startTag("color")
						writer.writeText("00" + c.position)
						writer.endTag("color")
					}
				}
				writer.endTag("colors")
				writer.startTag("color_intensities")

				for (c2:LookParams in lookParams)
				{
					writer.writeStringElement("color_intensity", c2.coloringSection)
				}
				writer.endTag("color_intensities")
			}

			val browSettings = ZendeMex.BrowSettings.fromJson(look.thumbnailUrl)
			writer.writeIntElementIfSet("intensity", browSettings.intensity)
			writer.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
			writer.writeIntElementIfSet("radius", browSettings.radius)
			// browdefinition is passed -1 while the other brow shape and location fields are
			// passed -1000; writePalette and writePatternMasks pass the same values for these
			// fields.
			writer.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
			writer.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
			writer.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
			writer.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
			writer.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
			writer.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
			writer.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
			// These three come from ColorSettings (the iconPath JSON), not from BrowSettings.
			writer.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
			writer.writeStringElement("position", colorSettings.position)
			writer.writeStringElement("foundation_intensity_mode", colorSettings.foundationIntensityMode)
		} catch (t: Throwable) {
			throw Exceptions.of(t)
		}
	}

	/**
	 * Writes the pattern_mask, colored_mask and tattoo_mask groups in that order inside one
	 * pattern element; each helper skips its group when it has no masks.
	 */
	private fun writePatternGroup(writer: XmlTemplateWriter, kind: String, path: String, basePath: String): Unit {
		try {
			writePatternMasks(writer, kind, path, basePath)
			writeColoredMasks(writer, kind, path, basePath)
			writeTattooMasks(writer, kind, path, basePath)
		} catch (e: Throwable) {
			throw Exceptions.of(e)
		}
	}

	/**
	 * Writes one palette element with its colors and, for each pattern linked to the palette, that
	 * pattern's intensities and brow parameters.
	 */
	private fun writePalette(writer: XmlTemplateWriter, palette: YMKPrimitiveData.PaletteData, folder: String) {
		try {
			val paletteId = palette.guid
			val patternIds = PanelDataCenter.getPaletteIdsOf(paletteId, null, processGeneratorData.channelId)
			val colors = PanelDataCenter.getOrLoadMasks(palette, processGeneratorData.channelId)
			// With processFolderPath "/tmp/proc/" and folder "brows" this is "/tmp/proc/brows/",
			// and the thumb directory is "/tmp/proc/brows/thumb/".
			val basePath = processGeneratorData.processFolderPath + folder + "/"
			val basePath2 = basePath + "thumb/"
			TemplateUtils.ensureDir(basePath)
			TemplateUtils.ensureDir(basePath2)
			writer.startTag("palette")
			writer.writeStringAttribute("guid", paletteId)
			writer.writeStringAttribute("color_number", palette.colorNumber)
			writer.writeStringAttribute("sku_guid", palette.skuGuid)
			val subtype = palette.subtype

			if (!StringUtils2.isEmptyText(subtype)) {
				writer.writeStringAttribute("subtype", subtype)
			}

			// The colors block depends on the palette's colorCount, while the colors written are
			// the ones loaded by getOrLoadMasks.
			if (palette.colorCount > 0) {
				writer.startTag("colors")

				for (color in colors) {
					writer.startTag("color")
					var code = TemplateUtils.getColorCode(color)
					writer.writeText(code)
					writer.endTag("color")
				}
				writer.endTag("colors")
			}

			if (!CollectionUtils.isEmpty(patternIds)) {
				writer.startTag("patterns")

				for (patternId in patternIds) {
					val pattern = PatternLookup.getPattern(YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), patternId, paletteId)
					val params = PatternLookup.getPatternParams(YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), patternId, paletteId)

					// A pattern id with no stored pattern is skipped and leaves no element.
					if (pattern != null) {
						val intensity = pattern.colorIntensities
						val hiddenIntensity = pattern.hiddenIntensity
						writer.startTag("pattern_guid")
						writer.writeStringAttribute("color_intensities", intensity)
						writer.writeStringAttribute("hidden_intensity", hiddenIntensity)
						// params is read without a null check, unlike pattern.
						writer.writeIntAttributeIfChanged("browcurvature", params.browCurvature, -1000)
						writer.writeIntAttributeIfChanged("browthickness", params.browThickness, -1000)
						writer.writeIntAttributeIfChanged("browpositionx", params.browPositionX, -1000)
						writer.writeIntAttributeIfChanged("browpositiony", params.browPositionY, -1000)
						writer.writeIntAttributeIfChanged("browdefinition", params.browDefinition, -1)
						writer.writeIntAttributeIfChanged("browheadlocation", params.browHeadLocation, -1000)
						writer.writeIntAttributeIfChanged("browtaillocation", params.browTailLocation, -1000)
						// The pattern id is the element text, with its intensities and brow
						// parameters as attributes.
						writer.writeText(patternId)
						writer.endTag("pattern_guid")
					}
				}
				writer.endTag("patterns")
			}
			writer.endTag("palette")
		} catch (t: Throwable) {
			throw Exceptions.of(t)
		}
	}

	/**
	 * Each palette is written in the collection's iteration order into the same folder.
	 */
	private fun writePalettes(writer: XmlTemplateWriter, palettes: Collection<YMKPrimitiveData.PaletteData>, folder: String) {
		writer.startTag("palettes")

		for (palette in palettes)
		{
			writePalette(writer, palette, folder)
		}
		writer.endTag("palettes")
	}

	/**
	 * path is the root tag name used in the src and thumbnail references, while basePath is the
	 * folder name that is joined to processFolderPath to build the copy target.
	 */
	private fun writePatterns(writer: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>, path: String, basePath: String) {
		val basePath2 = processGeneratorData.processFolderPath + basePath + "/"
		val basePath3 = basePath2 + "thumb/"
		// Pattern thumbnails are copied into the thumb subdirectory, and mask files go into
		// basePath2 itself through writePatternGroup.
		TemplateUtils.ensureDir(basePath2)
		TemplateUtils.ensureDir(basePath3)

		try {
			writer.startTag("patterns")

			for (pattern in patterns)
			{
				// item can be null, and then the premium, nft and category parts are all left out.
				val item = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId), pattern.patternID)
				writer.startTag("pattern")
				writer.writeStringAttribute("guid", pattern.patternID)
				writer.writeStringAttribute("thumbnail", TemplateUtils.getThumbnailPath(path, pattern.imagePath))
				val skuGuid = pattern.skuGuid

				if (!StringUtils2.isEmptyText(skuGuid)) {
					writer.writeStringAttribute("sku_guid", skuGuid)
				}
				TemplateUtils.copyFileTo(pattern.imagePath, basePath3)
				writer.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.value)
				writer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.value)

				// is_premium and is_nft are written only when true, so "false" never appears.
				if (item != null && item.isPremium) {
					writer.writeStringAttribute("is_premium", item.isPremium.toString())
				}

				if (item != null && item.isNft) {
					writer.writeStringAttribute("is_nft", item.isNft.toString())
				}

				if (item != null && !StringUtils2.isEmptyText(item.category)) {
					// category must be a JSON object when non-empty; a malformed one throws and
					// aborts the whole patterns export through the catch below.
					val category = JSONObject(item.category)
					val mode = category.optString("eyebrow_mode")

					if (!StringUtils2.isEmptyText(mode)) {
						writer.startTag("eyebrow_mode")
						writer.writeStringAttribute("type", mode)
						writer.endTag("eyebrow_mode")
					}
					val mode2 = category.optString("eyebrow_mode_3d")

					if (!StringUtils2.isEmptyText(mode2)) {
						writer.startTag("eyebrow_mode_3d")
						writer.writeStringAttribute("type", mode2)
						writer.endTag("eyebrow_mode_3d")
					}
				}
				val patternId = pattern.patternID
				// The mask groups are nested inside this pattern element, after the eyebrow mode
				// children.
				writePatternGroup(writer, patternId, path, basePath2)
				writer.endTag("pattern")
			}
			writer.endTag("patterns")
		} catch (e: Throwable) {
			throw Exceptions.of(e)
		}
	}

	/**
	 * Has no catch of its own, so its exceptions reach writePatternGroup, which wraps them.
	 */
	private fun writePatternMasks(writer: XmlTemplateWriter, kind: String, path: String, basePath: String): Unit {
		val masks = PanelDataCenter.getPatternMasks(kind, processGeneratorData.channelId)

		if (CollectionUtils.isEmpty(masks)) {
			return
		}
		writer.startTag("pattern_mask")

		for (mask in masks)
		{
			writer.startTag("mask")
			writer.writePointAttribute("browhead", mask.browHead)
			writer.writePointAttribute("browtop", mask.browTop)
			writer.writePointAttribute("browtail", mask.browTail)
			writer.writePointAttribute("basicbrowhead", mask.basicBrowHead)
			writer.writePointAttribute("basicbrowtail", mask.basicBrowTail)
			writer.writePointAttribute("basicbrowtop", mask.basicBrowTop)
			writer.writePointAttribute("basiceyehead", mask.basicEyeHead)
			writer.writePointAttribute("basiceyetail", mask.basicEyeTail)
			writer.writePointAttribute("basiceyetop", mask.basicEyeTop)
			writer.writePointAttribute("browhead3d", mask.browHead3d)
			writer.writePointAttribute("browtop3d", mask.browTop3d)
			writer.writePointAttribute("browtail3d", mask.browTail3d)
			writer.writeIntAttributeIfChanged("browcurvature", mask.browCurvature, -1000)
			writer.writeIntAttributeIfChanged("browthickness", mask.browThickness, -1000)
			writer.writeIntAttributeIfChanged("browpositionx", mask.browPositionX, -1000)
			writer.writeIntAttributeIfChanged("browpositiony", mask.browPositionY, -1000)
			writer.writeIntAttributeIfChanged("browdefinition", mask.browDefinition, -1)
			writer.writeIntAttributeIfChanged("oversizedratio", mask.oversizedRatio, -1)
			writer.writePointAttribute("upperhead3d", mask.upperHead3d)
			writer.writePointAttribute("uppermiddle3d", mask.upperMiddle3d)
			writer.writePointAttribute("uppertail3d", mask.upperTail3d)
			writer.writePointAttribute("lowerhead3d", mask.lowerHead3d)
			writer.writePointAttribute("lowermiddle3d", mask.lowerMiddle3d)
			writer.writePointAttribute("lowertail3d", mask.lowerTail3d)
			writer.writeIntAttributeIfChanged("browheadlocation", mask.browHeadLocation, -1000)
			writer.writeIntAttributeIfChanged("browtaillocation", mask.browTailLocation, -1000)
			val srcShape = mask.shapeSrc

			// Each of the four files is referenced and copied only when its name is non-empty; an
			// empty one leaves out both the attribute and the copy.
			if (!StringUtils2.isEmptyText(srcShape)) {
				writer.writeStringAttribute("shapesrc", TemplateUtils.buildSrcPath(path, srcShape))
				TemplateUtils.copyFileTo(srcShape, basePath)
			}
			val src = mask.src

			if (!StringUtils2.isEmptyText(src)) {
				writer.writeStringAttribute("src", TemplateUtils.buildSrcPath(path, src))
				TemplateUtils.copyFileTo(src, basePath)
			}
			val srcShape3d = mask.shapeSrc3d

			if (!StringUtils2.isEmptyText(srcShape3d)) {
				writer.writeStringAttribute("shapesrc3d", TemplateUtils.buildSrcPath(path, srcShape3d))
				TemplateUtils.copyFileTo(srcShape3d, basePath)
			}
			val srcFeather3d = mask.featherSrc3d

			if (!StringUtils2.isEmptyText(srcFeather3d)) {
				writer.writeStringAttribute("feathersrc3d", TemplateUtils.buildSrcPath(path, srcFeather3d))
				TemplateUtils.copyFileTo(srcFeather3d, basePath)
			}
			// Booleans are written as 1 or 0.
			writer.writeIntAttribute("browgoldenratio", if (mask.isBrowGoldenRatio) 1 else 0)
			writer.writeIntAttribute("browmatchthickness", if (mask.isBrowMatchThickness) 1 else 0)
			writer.endTag("mask")
		}
		writer.endTag("pattern_mask")
	}

	/**
	 * Writes each tattoo mask's three brow points, side, blend mode, opacity and source file, and
	 * skips the group when there are none.
	 */
	private fun writeTattooMasks(writer: XmlTemplateWriter, kind: String, path: String, basePath: String): Unit {
		val masks = TemplateUtils.getTattooMasks(kind, processGeneratorData.channelId)

		if (CollectionUtils.isEmpty(masks)) {
			return
		}
		try {
			writer.startTag("tattoo_mask")

			for (mask in masks)
			{
				writer.startTag("mask")
				// pointFive, pointSix and pointSeven are written as browhead, browtop and
				// browtail.
				writer.writePointAttribute("browhead", mask.pointFive)
				writer.writePointAttribute("browtop", mask.pointSix)
				writer.writePointAttribute("browtail", mask.pointSeven)
				val name = mask.eyeShadowSide.name
				// Locale.US keeps the lowercase conversion from depending on the device locale,
				// which could otherwise alter letters such as I.
				val side = name.lowercase(Locale.US)
				writer.writeStringAttribute("side", side)
				val blendName = mask.blendMode.name
				val blendMode = blendName.lowercase(Locale.US)
				writer.writeStringAttribute("blend_mode", blendMode)
				writer.writeStringAttribute("intensity", mask.opacity.toString())
				// The mask's guid is used as the source file name that is referenced and copied.
				val src = mask.guid

				if (!StringUtils2.isEmptyText(src)) {
					writer.writeStringAttribute("src", TemplateUtils.buildSrcPath(path, src))
					TemplateUtils.copyFileTo(src, basePath)
				}
				writer.endTag("mask")
			}
			writer.endTag("tattoo_mask")
		} catch (e: Throwable) {
			throw Exceptions.of(e)
		}
	}
}
