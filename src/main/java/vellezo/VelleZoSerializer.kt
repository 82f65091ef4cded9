/*
 * Writes the hair_band section of a template from a GeneratorData snapshot. writeAttributes emits
 * an effect block built from only the first entry of effects, and writeTo emits the pattern list.
 * For each pattern, serializePatterns copies its thumbnail and writes flags. It then calls
 * serializePattern for the pattern, colored and tattoo masks, and serializePalettes for palette
 * settings read from the channel's readable database. Image files are copied to disk as a side
 * effect of writing, into directories that serializePatterns creates first with ensureDir. Several
 * methods catch any Throwable and rethrow it through Exceptions.of.
 */
package vellezo

import android.database.sqlite.SQLiteDatabase
import app.zendemex.ZendeMex
import app.ids.YmkDatabase
import makeup.palette.PaletteRepository
import makeup.look.LookRepository
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject
import java.io.IOException
import java.util.Objects

/**
 * Writes the hair band effect and its patterns into a template.
 */
class VelleZoSerializer(private val processGeneratorData: TemplateUtils.GeneratorData) :
  TemplateSerializer {
  override val version: Float get() {
    return 30f
  }

  override val isSupported: Boolean get() {
    return true
  }

  /**
   * The tag name is used as the enclosing element in writeTo, to derive the export folder name,
   * and as the effect name passed to the template and thumbnail path helpers.
   */
  override val tagName: String get() {
    return "hair_band"
  }

  /**
   * Writes the effect settings of the first effect.
   */
  override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
    // The effect element wraps serializeEffectFields; if that throws, the end tag is not written
    // and the wrapped exception propagates.
    try {
      serializerHelper.writeStartTag("effect")
      val effects = processGeneratorData.effects
      serializeEffectFields(serializerHelper, effects)
      serializerHelper.writeEndTag("effect")
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }

  /**
   * Writes the patterns of the hair band.
   */
  @Throws(IOException::class)
  override fun writeTo(serializerHelper: XmlTemplateWriter) {
    // Read once, so the same name opens and closes the element and derives the export folder.
    val tagName = this.tagName
    serializerHelper.writeStartTag(tagName)
    // An empty pattern collection still yields an empty hair_band element, but no directories are
    // created and no files are copied.
    if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
      val patterns: Collection<YMKPrimitiveData.PatternData> = processGeneratorData.patterns
      // The export name becomes the subfolder of processFolderPath that receives masks and
      // thumbnails.
      val exportName = TemplateUtils.effectTypeToEffectExportName(tagName)
      serializePatterns(serializerHelper, patterns, tagName, exportName)
    }
    serializerHelper.writeEndTag(tagName)
  }

  /**
   * Copies colored mask image files and outputs their meta data.
   */
  @Throws(IOException::class)
  fun serializeColoredMasks(
    serializerHelper: XmlTemplateWriter,
    patternId: String,
    tagName: String,
    outputDirectory: String
  ) {
    // Colored masks are looked up for this pattern in the generator's channel; a count of zero
    // writes nothing, not even the colored_mask wrapper.
    val coloredMasks = PanelDataCenter.getColoredMasks(patternId, processGeneratorData.channelId)
    if (coloredMasks.size() == 0) {
      return
    }
    serializerHelper.writeStartTag("colored_mask")
    val maskCount = coloredMasks.size()
    // Masks are addressed by index because each mask's color list is fetched separately with the
    // same index through getColors.
    for (iMask in 0 until maskCount) {
      val mask = coloredMasks.getMask(iMask)
      val src = mask.getSrc()
      val secondSrc = mask.getSecondSrc()
      // Either source may be empty, and each file is copied only when its path is non-empty. Both
      // src and secondsrc attributes are still written through toTemplatePath.
      if (!StringUtils2.isEmpty(src)) {
        TemplateUtils.copyFile(src, outputDirectory)
      }
      if (!StringUtils2.isEmpty(secondSrc)) {
        TemplateUtils.copyFile(secondSrc, outputDirectory)
      }
      serializerHelper.writeStartTag("mask")
      serializerHelper.writeStringAttribute("src", TemplateUtils.toTemplatePath(tagName, src))
      serializerHelper.writeStringAttribute("secondsrc", TemplateUtils.toTemplatePath(tagName, secondSrc))
      serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
      serializerHelper.writePointAttribute("modelanchorleft", mask.getAnchorLeft())
      serializerHelper.writePointAttribute("modelanchorlefttop", mask.getAnchorLeftTop())
      serializerHelper.writePointAttribute("modelanchorleftbottom", mask.getAnchorLeftBottom())
      serializerHelper.writePointAttribute("modelanchorright", mask.getAnchorRight())
      serializerHelper.writePointAttribute("modelanchorrighttop", mask.getAnchorRightTop())
      serializerHelper.writePointAttribute("modelanchorrightbottom", mask.getAnchorRightBottom())
      // Colored mask thumbnails pass through toThumbnailUrl, whereas pattern mask thumbnails are
      // written as returned.
      serializerHelper.writeStringAttribute("thumbnail", TemplateUtils.toThumbnailUrl(mask.getThumbnail()))
      val masks = coloredMasks.getColors(iMask)
      // Each color becomes its own color element; a mask with no colors gets a mask element with
      // no color children.
      for (maskColor in masks) {
        serializerHelper.writeStartTag("color")
        val s = TemplateUtils.getColorCode(maskColor) // hex
        serializerHelper.writeText(s)
        serializerHelper.writeEndTag("color")
      }
      serializerHelper.writeEndTag("mask")
    }
    serializerHelper.writeEndTag("colored_mask")
  }

  /**
   * Writes the effect type, pattern and palette guids, colors and brow settings of the first effect.
   */
  fun serializeEffectFields(serializerHelper: XmlTemplateWriter, effectsList: List<ZendeMex>) {
    try {
      // Only the first effect is serialized; an empty list throws here and is rethrown through
      // Exceptions.of.
      val effects = effectsList[0]
      // Look parameters are keyed by the effect's key; a missing entry or an empty list skips both
      // the colors and color_intensities blocks.
      val patternParams = processGeneratorData.lookParams[effects.key]
      // Color settings come from ColorSettings.fromJson on iconPath, brow settings later from
      // BrowSettings.fromJson on thumbnailUrl, and the pattern guid from kind.
      val colorSettings = ZendeMex.ColorSettings.fromJson(effects.iconPath)
      val patternGuid = effects.kind
      val paletteGuid = colorSettings.paletteGuid
      serializerHelper.writeStringElement("effect_type", effects.label)
      serializerHelper.writeStringElement("pattern_guid", patternGuid)
      serializerHelper.writeStringElement("palette_guid", paletteGuid)

      if (patternParams != null && !patternParams.isEmpty()) {
        serializerHelper.writeStartTag("colors")
        for (colorParams in patternParams) {
          // Each parameter's dalveTro string is parsed as a JSON object; optString returns an
          // empty string for a missing key, so lacking either level produces a plain color element
          // instead of level_color.
          val dalveTroJson = JSONObject(colorParams.dalveTro)
          val level_default = dalveTroJson.optString("level_default")
          val level_max = dalveTroJson.optString("level_max")
          if (StringUtils2.isEmpty(level_max) || StringUtils2.isEmpty(level_default)) {
            serializerHelper.writeStartTag("color")
            // Plain color text is "00" followed by the position, e.g. position 3 gives "003".
            serializerHelper.writeText("00" + colorParams.position)
            serializerHelper.writeEndTag("color")
          } else {
            // Two-digit hex of the maximum level, of the default level, then "00" and the position.
            var level_hex_str = "%02x".format(level_max.toInt())
            // Worked example: level_max "255", level_default "128" and position 3 give "ff" + "80"
            // + "003" = "ff80003"; a non-numeric level makes toInt throw.
            level_hex_str += "%02x".format(level_default.toInt())
            level_hex_str += "00" + colorParams.position
            serializerHelper.writeStringElement("level_color", level_hex_str)
          }
        }
        serializerHelper.writeEndTag("colors")

        // A second pass over the same list writes one color_intensity per parameter in the same
        // order, so the i-th entry here matches the i-th entry in colors.
        serializerHelper.writeStartTag("color_intensities")
        for (colorParams in patternParams) {
          serializerHelper.writeStringElement("color_intensity", colorParams.coloringSection)
        }
        serializerHelper.writeEndTag("color_intensities")
      }
      val browSettings = ZendeMex.BrowSettings.fromJson(effects.thumbnailUrl)
      // Intensity, hidden intensity and radius go through writeIntElementIfSet. The brow shape
      // fields go through writeIntElementIfChanged with a reference value: -1 for browdefinition
      // and -1000 for the others.
      serializerHelper.writeIntElementIfSet("intensity", browSettings.intensity)
      serializerHelper.writeIntElementIfSet("hidden_intensity", browSettings.hiddenIntensity)
      serializerHelper.writeIntElementIfSet("radius", browSettings.radius)
      serializerHelper.writeIntElementIfChanged("browdefinition", browSettings.browDefinition, -1)
      serializerHelper.writeIntElementIfChanged("browcurvature", browSettings.browCurvature, -1000)
      serializerHelper.writeIntElementIfChanged("browthickness", browSettings.browThickness, -1000)
      serializerHelper.writeIntElementIfChanged("browpositionx", browSettings.browPositionX, -1000)
      serializerHelper.writeIntElementIfChanged("browpositiony", browSettings.browPositionY, -1000)
      serializerHelper.writeIntElementIfChanged("browheadlocation", browSettings.browHeadLocation, -1000)
      serializerHelper.writeIntElementIfChanged("browtaillocation", browSettings.browTailLocation, -1000)
      // These last three fields come from the color settings parsed at the start, not from the
      // brow settings.
      serializerHelper.writeIntElementIfSet("colored_mask_index", colorSettings.coloredMaskIndex)
      serializerHelper.writeStringElement("position", colorSettings.position)
      serializerHelper.writeStringElement("foundation_intensity_mode", colorSettings.foundationIntensityMode)
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }

  /**
   * Writes the pattern masks, colored masks and tattoo masks of a pattern.
   */
  fun serializePattern(
    serializerHelper: XmlTemplateWriter,
    patternId: String,
    tagName: String,
    outputDirectory: String
  ) {
    // Output order inside the pattern element is pattern masks, then colored masks, then tattoo
    // masks; palettes follow, written by the caller.
    try {
      serializePatternMasks(serializerHelper, patternId, tagName, outputDirectory)
      serializeColoredMasks(serializerHelper, patternId, tagName, outputDirectory)
      serializeTattooMasks(serializerHelper, patternId)
    } catch (e: Throwable) {
      throw Exceptions.of(e)
    }
  }

  /**
   * Writes the palettes of a pattern with their settings.
   */
  @Throws(IOException::class)
  fun serializePalettes(serializerHelper: XmlTemplateWriter, data: YMKPrimitiveData.PatternData) {
    // All palette lookups below share this one readable database for the generator's channel.
    val db: SQLiteDatabase = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
    val palettes = PatternLookup.getPaletteGuids(db, data.patternID, null)
    // Without palette guids nothing is written, not even an empty palettes element; only a debug
    // line is logged.
    if (CollectionUtils.isEmpty(palettes)) {
      Log.debug("HairbandSerializerV30", "getPattern: getPalettesGuidList is empty, patternID: " + data.patternID)
      return
    }
    serializerHelper.writeStartTag("palettes")
    for (paletteGuid in palettes) {
      val patternId = data.patternID
      var colorIntensities = PatternLookup.getColorIntensities(db, patternId, paletteGuid)
      if (StringUtils2.isEmpty(colorIntensities)) {
        // Falls back to the first look of the palette's item.
        val item = PaletteRepository.getItem(db, paletteGuid)!!
        // The item lookup is asserted non-null, so a guid with no item throws; an item with no
        // looks leaves colorIntensities empty.
        val looks = LookRepository.getLookParams(db, item.name)
        if (!looks.isEmpty()) {
          colorIntensities = looks[0].coloringSection
        }
      }
      // Radius and the remaining parameters are looked up per pattern and palette pair.
      val radius = PatternLookup.getRadius(db, patternId, paletteGuid)
      val params = PatternLookup.getPatternParams(db, patternId, paletteGuid)

      serializerHelper.writeStartTag("palette_guid")
      serializerHelper.writeStringAttribute("color_intensities", colorIntensities)
      serializerHelper.writeStringAttribute("radius", radius)
      serializerHelper.writeStringAttribute("lipstick_pattern", params.lipstickPattern)
      serializerHelper.writeIntAttribute("gloss", params.gloss)
      serializerHelper.writeStringAttribute("shimmer_color", params.shimmerColor)
      serializerHelper.writeIntAttribute("shimmer_intensity", params.shimmerIntensity)
      serializerHelper.writeIntAttribute("shimmer_density", params.shimmerDensity)
      serializerHelper.writeIntAttribute("shimmer_granularity", params.shimmerGranularity)
      serializerHelper.writeStringAttribute("lipstick_style", params.lipstickStyle)
      serializerHelper.writeStringAttribute("inner_ratio", params.innerRatio)
      serializerHelper.writeStringAttribute("feather_strength", params.featherStrength)
      // Each palette is one palette_guid element: the attributes carry the settings and the text
      // is the guid itself.
      serializerHelper.writeText(paletteGuid)
      serializerHelper.writeEndTag("palette_guid")
    }
    serializerHelper.writeEndTag("palettes")
  }

  /**
   * Copies the pattern thumbnails and writes each pattern with its masks and palettes.
   */
  fun serializePatterns(
    serializerHelper: XmlTemplateWriter, patterns: Collection<YMKPrimitiveData.PatternData>,
    effectName: String, exportName: String
  ) {
    // Paths are built by plain concatenation, e.g. folder "/p/" and export name "x" give "/p/x/"
    // and "/p/x/thumb/".
    val effectOutputDirectory = (processGeneratorData.processFolderPath + exportName + "/")
    val thumbnailOutputDirectory = effectOutputDirectory + "thumb/"
    // Both directories are created before writing starts, since the thumbnail and mask copies
    // below target them.
    TemplateUtils.ensureDir(effectOutputDirectory)
    TemplateUtils.ensureDir(thumbnailOutputDirectory)

    try {
      serializerHelper.writeStartTag("patterns")
      for (patternData in patterns) {
        // The database is read per pattern only to fetch the detail row; a null detail leaves out
        // both the premium and nft attributes.
        val db: SQLiteDatabase = YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
        val patternDataDetail = PatternRepository.getItemDetails(db, patternData.patternID)
        serializerHelper.writeStartTag("pattern")
        serializerHelper.writeStringAttribute("guid", patternData.patternID)
        val thumbnailServerPath = patternData.thumbnailPath
        // The attribute holds the client path derived from the effect name, while the file is
        // copied from the server path into the thumb folder.
        val thumbnailClientPath = TemplateUtils.patternThumbnailPath(effectName, thumbnailServerPath)
        serializerHelper.writeStringAttribute("thumbnail", thumbnailClientPath)
        val skuGuid = patternData.skuGuid
        if (!StringUtils2.isEmpty(skuGuid)) {
          serializerHelper.writeStringAttribute("sku_guid", skuGuid)
        }
        TemplateUtils.copyFile(thumbnailServerPath, thumbnailOutputDirectory)
        serializerHelper.writeStringAttribute(
          "texture_supported_mode", patternData.textureSupportedMode
            .value
        )
        serializerHelper.writeStringAttribute(
          "hidden_in_room",
          patternData.hiddenInRoom.value
        )

        // Written only when true, so these attributes only ever appear with the value "true".
        if (patternDataDetail != null && patternDataDetail.isPremium) {
          serializerHelper.writeStringAttribute("is_premium", patternDataDetail.isPremium.toString())
        }

        if (patternDataDetail != null && patternDataDetail.isNft) {
          serializerHelper.writeStringAttribute("is_nft", patternDataDetail.isNft.toString())
        }
        val patternId = patternData.patternID
        // Masks are written before palettes, and both finish before the pattern's end tag.
        serializePattern(
          serializerHelper, patternId, effectName,
          effectOutputDirectory
        )
        serializePalettes(serializerHelper, patternData)
        serializerHelper.writeEndTag("pattern")
      }
      serializerHelper.writeEndTag("patterns")
    } catch (e: Throwable) {
      throw Exceptions.of(e)
    }
  }

  /**
   * Copies mask image files and outputs their data.
   */
  @Throws(IOException::class)
  fun serializePatternMasks(
    serializerHelper: XmlTemplateWriter, patternId: String, tagName: String,
    outputDirectory: String
  ) {
    // No masks means no pattern_mask element at all.
    val masks = PanelDataCenter.getPatternMasks(patternId, processGeneratorData.channelId)
    if (CollectionUtils.isEmpty(masks)) {
      return
    }
    serializerHelper.writeStartTag("pattern_mask")
    for (mask in masks) {
      serializerHelper.writeStartTag("mask")
      val src = mask.getSrc()
      TemplateUtils.copyFile(src, outputDirectory)
      serializerHelper.writeStringAttribute("src", TemplateUtils.toTemplatePath(tagName, src))
      serializerHelper.writeIntAttribute("eyewearwidth", mask.getEyewearWidth())
      serializerHelper.writePointAttribute("modelanchorleft", mask.getAnchorLeft())
      serializerHelper.writePointAttribute("modelanchorlefttop", mask.getAnchorLeftTop())
      serializerHelper.writePointAttribute("modelanchorleftbottom", mask.getAnchorLeftBottom())
      serializerHelper.writePointAttribute("modelanchorright", mask.getAnchorRight())
      serializerHelper.writePointAttribute("modelanchorrighttop", mask.getAnchorRightTop())
      serializerHelper.writePointAttribute("modelanchorrightbottom", mask.getAnchorRightBottom())
      serializerHelper.writeStringAttribute("thumbnail", mask.getThumbnail())
      // Only pattern masks carry hair_warping_strength; colored masks do not write it.
      serializerHelper.writeIntAttribute("hair_warping_strength", mask.getHairWarpingStrength())
      serializerHelper.writeEndTag("mask")
    }
    serializerHelper.writeEndTag("pattern_mask")
  }

  /**
   * Outputs an empty mask element for each tattoo mask.
   */
  fun serializeTattooMasks(serializerHelper: XmlTemplateWriter, patternId: String) {
    // Tattoo masks come from TemplateUtils rather than PanelDataCenter; only their count affects
    // the output, one empty mask element each.
    val tattooMasks = TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)
    if (CollectionUtils.isEmpty(tattooMasks)) {
      return
    }
    try {
      serializerHelper.writeStartTag("tattoo_mask")
      for (tattooMask in tattooMasks) {
        serializerHelper.writeStartTag("mask")
        serializerHelper.writeEndTag("mask")
      }
      serializerHelper.writeEndTag("tattoo_mask")
    } catch (e: Throwable) {
      throw Exceptions.of(e)
    }
  }

  companion object
}
