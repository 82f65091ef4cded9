/*
 * Serializes the earrings effect and its patterns from one GeneratorData into an XML template
 * through XmlTemplateWriter, and copies referenced image files into an export folder.
 * writeAttributes emits an effect element built from the first effect, its look params and two
 * JSON strings stored on that effect. writeTo emits the earrings element with a patterns list.
 * Each pattern gets its plain, colored and tattoo masks through writePatternDetails, then its
 * palettes read from the channel's database. All methods append to the caller's writer in call
 * order, so every start tag must be closed before the next sibling is written, and failures inside
 * the try blocks are rethrown through Exceptions.of.
 */
package app.earrings

import makeup.palette.PaletteRepository
import app.zendemex.ZendeMex
import app.zendemex.LookParams as Item
import makeup.look.LookRepository
import app.ids.YmkDatabase
import app.template.serializer.TemplateSerializer
import app.template.serializer.XmlTemplateWriter
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.pf.common.utility.Log
import com.pf.ymk.model.YMKPrimitiveData
import java.io.IOException
import makeup.pattern.PatternLookup
import makeup.pattern.PatternRepository
import org.json.JSONObject

/**
 * Holds only the generator data, from which the methods read channelId, effects, lookParams,
 * patterns and processFolderPath, so one instance serves one export.
 */
internal class EarringsSerializer(private val processGeneratorData: TemplateUtils.GeneratorData) :
  TemplateSerializer {
  
  /**
   * Reports the companion VERSION, which is 22.
   */
  override val version: Float
    get() = VERSION
  override val isSupported: Boolean
    get() = true
  override val tagName: String
    get() = "earrings"
  
  /**
   * Wraps the effect details in an effect element; any throwable, including one from an empty
   * effects list, is rethrown through Exceptions.of.
   */
  override fun writeAttributes(serializerHelper: XmlTemplateWriter) {
    try {
      serializerHelper.writeStartTag("effect")
      val effects = processGeneratorData.effects
      writeEffectDetails(serializerHelper, effects)
      serializerHelper.writeEndTag("effect")
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }
  
  @Throws(IOException::class)
  override fun writeTo(serializerHelper: XmlTemplateWriter) {
    val tagName = tagName
    serializerHelper.writeStartTag(tagName)
    // With no patterns the earrings element is still written, just empty, and no export folders
    // are created.
    if (!CollectionUtils.isEmpty(processGeneratorData.patterns)) {
      val patterns = processGeneratorData.patterns
      // The export name derived from the tag name becomes the folder that writePatterns copies
      // files into.
      val exportName = TemplateUtils.effectTypeToEffectExportName(tagName)
      writePatterns(serializerHelper, patterns, tagName, exportName)
    }
    serializerHelper.writeEndTag(tagName)
  }
  
  @Throws(IOException::class)
  fun writeColoredMasks(
    writer: XmlTemplateWriter, patternId: String, featureName: String,
    exportDir: String
  ) {
    // Masks and colors are fetched per pattern and channel, and index i pairs getMask(i) with
    // getColors(i).
    val coloredMasks = PanelDataCenter.getColoredMasks(patternId, processGeneratorData.channelId)
    // No colored masks means no colored_mask element at all.
    if (coloredMasks.size() == 0) return
    writer.writeStartTag("colored_mask")
    for (i in 0 until coloredMasks.size()) {
      val coloredMask = coloredMasks.getMask(i)
      val primarySrc = coloredMask.primarySrc
      val secondarySrc = coloredMask.secondarySrc
      // Only non-empty sources are copied, yet src and secondsrc are both written whatever their
      // contents.
      if (!StringUtils2.isEmpty(primarySrc)) {
        TemplateUtils.copyFile(primarySrc, exportDir)
      }
      if (!StringUtils2.isEmpty(secondarySrc)) {
        TemplateUtils.copyFile(secondarySrc, exportDir)
      }
      writer.writeStartTag("mask")
      writer.writeStringAttribute("src", TemplateUtils.resolvePath(featureName, primarySrc))
      writer.writeStringAttribute("secondsrc", TemplateUtils.resolvePath(featureName, secondarySrc))
      writer.writeIntAttribute("eyewearwidth", coloredMask.eyewearWidth)
      val ancl = coloredMask.anchorLeft
      writer.writePointAttribute("modelanchorleft", ancl)
      val ancl_t = coloredMask.anchorLeftTop
      writer.writePointAttribute("modelanchorlefttop", ancl_t)
      val ancl_b = coloredMask.anchorLeftBottom
      writer.writePointAttribute("modelanchorleftbottom", ancl_b)
      val ancr = coloredMask.anchorRight
      writer.writePointAttribute("modelanchorright", ancr)
      val ancr_t = coloredMask.anchorRightTop
      writer.writePointAttribute("modelanchorrighttop", ancr_t)
      val ancr_b = coloredMask.anchorRightBottom
      writer.writePointAttribute("modelanchorrightbottom", ancr_b)
      // Unlike writePatternMasks, the thumbnail passes through thumbnailName instead of being
      // written as the raw file value.
      writer.writeStringAttribute("thumbnail", TemplateUtils.thumbnailName(coloredMask.thumbnailFile))
      val colors = coloredMasks.getColors(i)
      // Each color becomes its own color element holding the text from getColorCode.
      for (color in colors) {
        writer.writeStartTag("color")
        val colorCode = TemplateUtils.getColorCode(color)
        writer.writeText(colorCode)
        writer.writeEndTag("color")
      }
      writer.writeEndTag("mask")
    }
    writer.writeEndTag("colored_mask")
  }
  
  /**
   * Only effects[0] is used, and an empty list throws, which the catch rewraps. Look params come
   * from lookParams keyed by the effect key, palette info is parsed from iconPath, and brow
   * settings are parsed from thumbnailUrl.
   */
  fun writeEffectDetails(writer: XmlTemplateWriter, effects: List<ZendeMex>) {
    try {
      val effect = effects[0]
      val items: List<Item>? = processGeneratorData.lookParams[effect.key]
      val paletteInfo = ZendeMex.ColorSettings.fromJson(effect.iconPath)
      val patternGuid = effect.kind
      val paletteGuid = paletteInfo.paletteGuid
      writer.writeStringElement("effect_type", effect.label)
      writer.writeStringElement("pattern_guid", patternGuid)
      writer.writeStringElement("palette_guid", paletteGuid)
      // The colors and color_intensities blocks are skipped when there are no items; otherwise
      // both list the items in the same order.
      if (items != null && !items.isEmpty()) {
        writer.writeStartTag("colors")
        for (item in items) {
          // Each item's dalveTro is parsed as JSON, and text that is not valid JSON throws and is
          // rewrapped.
          val jsonObject = JSONObject(item.dalveTro)
          val levelDefault = jsonObject.optString("level_default")
          val levelMax = jsonObject.optString("level_max")
          // For example, level_max "100" and level_default "5" become 64 and 05, so the text is
          // 6405, then 00, then the position. padStart only widens, so a value above 255 gives
          // more than two digits, and non-numeric text fails in toInt.
          if (!StringUtils2.isEmpty(levelMax) && !StringUtils2.isEmpty(levelDefault)) {
            // hex max level, hex default level, then the color code
            writer.writeStringElement(
              "level_color",
              "${Integer.toHexString(
                levelMax.toInt()
              ).padStart(2, '0')}${Integer.toHexString(levelDefault.toInt()).padStart(2, '0')}00${item.position}"
            )
          } else {
            // If either level is missing, this falls back to a plain color element: 00 followed by
            // the position.
            writer.writeStartTag("color")
            writer.writeText("00" + item.position)
            writer.writeEndTag("color")
          }
        }
        writer.writeEndTag("colors")
        writer.writeStartTag("color_intensities")
        for (item in items) {
          writer.writeStringElement("color_intensity", item.coloringSection)
        }
        writer.writeEndTag("color_intensities")
      }
      val lookParams = ZendeMex.BrowSettings.fromJson(effect.thumbnailUrl)
      // IfSet writers handle intensity, hidden intensity, radius and colored mask index. The brow
      // values go through IfChanged with a reference of -1 for definition and -1000 for the other
      // six.
      writer.writeIntElementIfSet("intensity", lookParams.intensity)
      writer.writeIntElementIfSet("hidden_intensity", lookParams.hiddenIntensity)
      writer.writeIntElementIfSet("radius", lookParams.radius)
      writer.writeIntElementIfChanged("browdefinition", lookParams.browDefinition, -1)
      writer.writeIntElementIfChanged("browcurvature", lookParams.browCurvature, -1000)
      writer.writeIntElementIfChanged("browthickness", lookParams.browThickness, -1000)
      writer.writeIntElementIfChanged("browpositionx", lookParams.browPositionX, -1000)
      writer.writeIntElementIfChanged("browpositiony", lookParams.browPositionY, -1000)
      writer.writeIntElementIfChanged("browheadlocation", lookParams.browHeadLocation, -1000)
      writer.writeIntElementIfChanged("browtaillocation", lookParams.browTailLocation, -1000)
      writer.writeIntElementIfSet("colored_mask_index", paletteInfo.coloredMaskIndex)
      // position and foundation_intensity_mode are written unconditionally from the palette info.
      writer.writeStringElement("position", paletteInfo.position)
      writer.writeStringElement("foundation_intensity_mode", paletteInfo.foundationIntensityMode)
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }
  
  /**
   * Output order is pattern masks, then colored masks, then tattoo masks, and each is omitted when
   * its source list is empty; any failure is rewrapped.
   */
  fun writePatternDetails(
    writer: XmlTemplateWriter, patternId: String, featureName: String,
    exportDir: String
  ) {
    try {
      writePatternMasks(writer, patternId, featureName, exportDir)
      writeColoredMasks(writer, patternId, featureName, exportDir)
      writeTattooMasks(writer, patternId)
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }
  
  @Throws(IOException::class)
  fun writePalettes(writer: XmlTemplateWriter, pattern: YMKPrimitiveData.PatternData) {
    // One readable database for the channel is fetched per call and reused for every palette
    // lookup below.
    val database =
      YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId)
    val paletteIds = PatternLookup.getPaletteGuids(
      database, pattern.patternId,
      null
    )
    // With no palettes the pattern gets no palettes element, only a debug log line.
    if (CollectionUtils.isEmpty(paletteIds)) {
      Log.debug("EarringsSerializerV22", "getPattern: getPalettesGuidList is empty, " + "patternID: " + pattern.patternId)
      return
    }
    writer.writeStartTag("palettes")
    for (paletteID in paletteIds) {
      var colorIntensities = PatternLookup.getColorIntensities(
        database,
        pattern.patternId,
        paletteID
      )
      // When no color intensities are stored for this pattern and palette, the coloringSection of
      // the first look param for the palette item's name is used; with no looks, the looked-up
      // value is kept.
      if (StringUtils2.isEmpty(colorIntensities)) {
        val paletteItem = PaletteRepository.getItem(database, paletteID)
        val looks = LookRepository.getLookParams(database, paletteItem!!.name)
        if (!looks.isEmpty()) {
          colorIntensities = looks[0].coloringSection
        }
      }
      val radius = PatternLookup.getRadius(
        database,
        pattern.patternId, paletteID
      )
      val patternParams = PatternLookup.getPatternParams(
        database,
        pattern.patternId, paletteID
      )
      // Each palette becomes a palette_guid element whose attributes carry intensities, radius and
      // pattern params, with the palette id as its text.
      writer.writeStartTag("palette_guid")
      writer.writeStringAttribute("color_intensities", colorIntensities)
      writer.writeStringAttribute("radius", radius)
      writer.writeStringAttribute("lipstick_pattern", patternParams.lipstickPattern)
      writer.writeIntAttribute("gloss", patternParams.gloss)
      writer.writeStringAttribute("shimmer_color", patternParams.shimmerColor)
      writer.writeIntAttribute("shimmer_intensity", patternParams.shimmerIntensity)
      writer.writeIntAttribute("shimmer_density", patternParams.shimmerDensity)
      writer.writeIntAttribute("shimmer_granularity", patternParams.shimmerGranularity)
      writer.writeStringAttribute("lipstick_style", patternParams.lipstickStyle)
      writer.writeStringAttribute("inner_ratio", patternParams.innerRatio)
      writer.writeStringAttribute("feather_strength", patternParams.featherStrength)
      writer.writeText(paletteID)
      writer.writeEndTag("palette_guid")
    }
    writer.writeEndTag("palettes")
  }
  
  fun writePatterns(
    writer: XmlTemplateWriter,
    collection: Collection<YMKPrimitiveData.PatternData>,
    featureName: String, exportName: String
  ) {
    // The paths are built by plain concatenation, so processFolderPath must end in a separator;
    // "out/" with export name "e" gives "out/e/" and "out/e/thumb/".
    val exportDir = processGeneratorData.processFolderPath + exportName + "/"
    val thumbDir = exportDir + "thumb/"
    // Directory creation runs outside the try, so its failures are not rewrapped.
    TemplateUtils.ensureDirectory(exportDir)
    TemplateUtils.ensureDirectory(thumbDir)
    try {
      writer.writeStartTag("patterns")
      for (pattern in collection) {
        // Details may be null, and then is_premium and is_nft are left out.
        val details = PatternRepository.getItemDetails(
          YmkDatabase.getReadableDatabaseFor(processGeneratorData.channelId),
          pattern.patternId
        )
        writer.writeStartTag("pattern")
        writer.writeStringAttribute("guid", pattern.patternId)
        writer.writeStringAttribute("thumbnail", TemplateUtils.resolveThumbnail(featureName, pattern.thumbnailFile))
        val skuGuid = pattern.skuGuid
        if (!StringUtils2.isEmpty(skuGuid)) {
          writer.writeStringAttribute("sku_guid", skuGuid)
        }
        // Thumbnails are copied into thumb/, while mask images go into the export folder itself.
        TemplateUtils.copyFile(pattern.thumbnailFile, thumbDir)
        writer.writeStringAttribute("texture_supported_mode", pattern.textureSupportedMode.toStringValue())
        writer.writeStringAttribute("hidden_in_room", pattern.hiddenInRoom.toStringValue())
        // The premium and NFT flags are written only when true, so a false value never appears.
        if (details != null && details.isPremium) {
          writer.writeStringAttribute("is_premium", details.isPremium.toString())
        }
        if (details != null && details.isNft) {
          writer.writeStringAttribute("is_nft", details.isNft.toString())
        }
        val patternId = pattern.patternId
        // Masks are written before palettes inside each pattern element.
        writePatternDetails(writer, patternId, featureName, exportDir)
        writePalettes(writer, pattern)
        writer.writeEndTag("pattern")
      }
      writer.writeEndTag("patterns")
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }
  
  @Throws(IOException::class)
  fun writePatternMasks(
    writer: XmlTemplateWriter, patternId: String, featureName: String,
    exportDir: String
  ) {
    // Unlike colored masks, every mask's primary source is copied without an emptiness check.
    val masks = PanelDataCenter.getMasks(patternId, processGeneratorData.channelId)
    if (CollectionUtils.isEmpty(masks)) return
    writer.writeStartTag("pattern_mask")
    for (mask in masks) {
      writer.writeStartTag("mask")
      val primarySrc = mask.primarySrc
      TemplateUtils.copyFile(primarySrc, exportDir)
      writer.writeStringAttribute("src", TemplateUtils.resolvePath(featureName, primarySrc))
      writer.writeIntAttribute("eyewearwidth", mask.eyewearWidth)
      val ancl = mask.anchorLeft
      writer.writePointAttribute("modelanchorleft", ancl)
      val ancl_t = mask.anchorLeftTop
      writer.writePointAttribute("modelanchorlefttop", ancl_t)
      val ancl_b = mask.anchorLeftBottom
      writer.writePointAttribute("modelanchorleftbottom", ancl_b)
      val ancr = mask.anchorRight
      writer.writePointAttribute("modelanchorright", ancr)
      val ancr_t = mask.anchorRightTop
      writer.writePointAttribute("modelanchorrighttop", ancr_t)
      val ancr_b = mask.anchorRightBottom
      writer.writePointAttribute("modelanchorrightbottom", ancr_b)
      writer.writeStringAttribute("thumbnail", mask.thumbnailFile)
      writer.writeIntAttribute("hair_warping_strength", mask.hairWarpingStrength)
      writer.writeEndTag("mask")
    }
    writer.writeEndTag("pattern_mask")
  }
  
  /**
   * Writes one empty mask element per tattoo mask, so only the count carries over; nothing is
   * written for an empty list.
   */
  fun writeTattooMasks(writer: XmlTemplateWriter, patternId: String) {
    val tattooMasks =
      TemplateUtils.getTattooMasks(patternId, processGeneratorData.channelId)
    if (CollectionUtils.isEmpty(tattooMasks)) return
    try {
      writer.writeStartTag("tattoo_mask")
      for (mask in tattooMasks) {
        writer.writeStartTag("mask")
        writer.writeEndTag("mask")
      }
      writer.writeEndTag("tattoo_mask")
    } catch (t: Throwable) {
      throw Exceptions.of(t)
    }
  }
  
  companion object {
    protected const val VERSION = 22f
  }
}
