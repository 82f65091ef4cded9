/*
 * Turns a map of template tag names to GeneratorData into a list of TemplateSerializer objects
 * plus the highest version among them. serializeAll walks the map and resolves each tag through
 * tagToSerializerType to a SerializerType constant. That constant's serialize builds candidates
 * with a feature-specific factory and hands them, with the version cap, to
 * SerializerRegistry.select. Tags that fail with SerializationException get readable labels from
 * lookupDisplayName and tagToDisplayName, and all of them are reported in one
 * SerializationException after the whole map has been processed. The two lookup maps are immutable
 * companion state shared by every call.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers

import app.template.effect.BackgroundFilterFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils.GeneratorData
import blush.export.BlushExporterFactory
import com.google.common.collect.ImmutableMap
import app.earrings.PatternSerializers
import effect.export.EffectGeneratorFactory
import export.template.EyebrowSerializerFactory
import app.almeza.ProcessGeneratorFactory
import belveren.EyeDistanceFactory
import belveren.EyeEnlargeFactory
import belveren.EyeEnlargeLeftFactory
import belveren.EyeEnlargeRightFactory
import belveren.EyeHeightFactory
import belveren.EyeSlantFactory
import belveren.EyeWidthFactory
import makeover.export.EyelashSerializerFactory
import torvarix.TorvaRixExporterFactory
import eyelid.export.EyeLidFactory
import app.eyeshadow.ProcessorFactory as EyeShadowProcessorFactory
import app.eyewear.EyewearSerializerFactory
import face.art.FaceArtGeneratorFactory
import app.generator.ProcessorFactory as FaceContourProcessorFactory
import face.effects.ChinLengthEffectFactory
import face.effects.ChinReshapeEffectFactory
import face.effects.ChinReshapeLeftEffectFactory
import face.effects.ChinReshapeRightEffectFactory
import face.effects.FaceCheekEffectFactory
import face.effects.FaceCheekboneEffectFactory
import face.effects.FaceForeheadEffectFactory
import face.effects.FaceJawEffectFactory
import face.effects.FaceReshaperEffectFactory
import face.effects.FaceReshaperLeftEffectFactory
import face.effects.FaceReshaperRightEffectFactory
import face.effects.FaceWidthEffectFactory
import vellezo.VelleZoSerializers
import app.peltarel.ProcessorFactory as PeltaRelProcessorFactory
import app.template.serializer2.TemplateSerializers as HatSerializers
import makeup.effects.export.ExporterFactory
import lanrenor.LipHeightFactory
import lanrenor.LipHeightLowerFactory
import lanrenor.LipHeightUpperFactory
import lanrenor.LipPeakFactory
import lanrenor.LipReshapeFactory
import lanrenor.LipWidthFactory
import app.lipstick.LipstickGenerators
import export.serializer.NecklaceSerializerFactory
import nosefeature.NoseBridgeFactory
import nosefeature.NoseEnhancementFactory
import nosefeature.NoseLengthFactory
import nosefeature.NoseSizeFactory
import nosefeature.NoseTipFactory
import nosefeature.NoseWidthFactory
import nosefeature.NoseWingFactory
import app.template.serializer.SerializerRegistry
import app.template.serializer.TemplateSerializer
import makeup.skintoner.SkinTonerGenerators
import app.util.CollectionUtils
import template.serializer.TemplateSerializers as WigSerializers

/**
 * Holds no instance state: its body is only the nested enum and the companion object, so callers
 * use SerializerFactory.serializeAll or SerializerType constants directly.
 */
class SerializerFactory {

    /**
     * One constant per template feature, all with the same shape: call one factory with the
     * GeneratorData, pass the factory's result and the caller's cap to SerializerRegistry.select,
     * and return the chosen TemplateSerializer unchanged. serializeAll reaches these constants
     * only through tagToSerializerType keys, so constant names need not match tag strings.
     */
    enum class SerializerType {
        /**
         * Reached from the eye_line tag; a failure here is reported under the label Eyeliner.
         */
        EYELINER {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(TorvaRixExporterFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYELASH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyelashSerializerFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYEBROW {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyebrowSerializerFactory.createSerializers(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from eye_contact; a failure here is labelled Eye Color.
         */
        EYE_CONTACT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ProcessGeneratorFactory.createProcessors(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from eye_lid; a failure here is labelled Double Eyelid.
         */
        EYELID {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeLidFactory.createSerializers(processGeneratorData), maxAllowedVersion)
            }
        },
        LIPSTICK {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipstickGenerators.createGenerators(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_ART {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ExporterFactory.createExporters(processGeneratorData), maxAllowedVersion)
            }
        },
        BLUSH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(BlushExporterFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from the skin_toner tag, not from a tag named after foundation; a failure here
         * is still reported as Foundation.
         */
        FOUNDATION {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(SkinTonerGenerators.createGenerators(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * WigSerializers aliases template.serializer.TemplateSerializers and HatSerializers
         * aliases app.template.serializer2.TemplateSerializers; the import aliases are what keep
         * these two same-named classes apart in this file.
         */
        WIG {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(WigSerializers.createSerializers(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_WEAR {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyewearSerializerFactory.createSerializers(processGeneratorData), maxAllowedVersion)
            }
        },
        HAIR_BAND {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(VelleZoSerializers.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NECKLACE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NecklaceSerializerFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EARRINGS {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(PatternSerializers.create(processGeneratorData), maxAllowedVersion)
            }
        },
        HAT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(HatSerializers.createSerializers(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from effect_filter. The enum lists it before EYE_SHADOW while
         * tagToSerializerType lists it after hair_dye; lookup is by key, so neither order matters.
         */
        EFFECTS {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EffectGeneratorFactory.createGenerators(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * EyeShadowProcessorFactory, FaceContourProcessorFactory and PeltaRelProcessorFactory are
         * aliases for three different classes all named ProcessorFactory, imported from
         * app.eyeshadow, app.generator and app.peltarel.
         */
        EYE_SHADOW {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeShadowProcessorFactory.createProcessors(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_CONTOUR {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceContourProcessorFactory.createProcessors(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_ART {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceArtGeneratorFactory.createGenerators(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from hair_dye. When its serialize fails with a serializerVersion above 41.0,
         * lookupDisplayName reports the ombre label instead of Hair Color.
         */
        HAIR_DYE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(PeltaRelProcessorFactory.createProcessors(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Every constant from EYELINER down to this one has a label in tagToDisplayName, so a
         * SerializationException from any of them is reported to the caller.
         */
        BACKGROUND {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(BackgroundFilterFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from lip_reshape. This constant and every one after it has no entry in
         * tagToDisplayName, so lookupDisplayName returns null for their tags. A
         * SerializationException from any of them then adds nothing to the unsupported list, and
         * the tag is simply absent from the returned list.
         */
        LIP_SIZE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipReshapeFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_WIDTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipWidthFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_HEIGHT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipHeightFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_HEIGHT_UPPER {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipHeightUpperFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_HEIGHT_LOWER {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipHeightLowerFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        LIP_PEAK {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(LipPeakFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from face_reshaper. The left and right variants below have their own tags and
         * factories, so each side is serialized only when its own tag is in the input map.
         */
        FACE_RESHAPE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceReshaperEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_RESHAPE_LEFT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceReshaperLeftEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_RESHAPE_RIGHT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceReshaperRightEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        CHIN_RESHAPE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ChinReshapeEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        CHIN_RESHAPE_LEFT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ChinReshapeLeftEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        CHIN_RESHAPE_RIGHT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ChinReshapeRightEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        CHIN_LENGTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(ChinLengthEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_WIDTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceWidthEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_CHEEK {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceCheekEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_CHEEKBONE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceCheekboneEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_JAW {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceJawEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        FACE_FOREHEAD {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(FaceForeheadEffectFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_ENHANCEMENT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseEnhancementFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_SIZE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseSizeFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from the nose_lift tag; tagToSerializerType has no nose_length key.
         */
        NOSE_LENGTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseLengthFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_BRIDGE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseBridgeFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_TIP {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseTipFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_WING {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseWingFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        NOSE_WIDTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(NoseWidthFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * Reached from eye_enlarge, while eye_enlarge_left and eye_enlarge_right feed the two
         * constants that follow.
         */
        EYE_SIZE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeEnlargeFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_SIZE_LEFT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeEnlargeLeftFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_SIZE_RIGHT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeEnlargeRightFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_WIDTH {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeWidthFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_HEIGHT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeHeightFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        EYE_DISTANCE {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeDistanceFactory.create(processGeneratorData), maxAllowedVersion)
            }
        },
        /**
         * The semicolon after this last constant ends the entry list so the enum can declare its
         * abstract member. A new feature needs a constant with its override and a matching key in
         * tagToSerializerType, or serializeAll never reaches it.
         */
        EYE_SLANT {
            override fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer {
                return SerializerRegistry.select(EyeSlantFactory.create(processGeneratorData), maxAllowedVersion)
            }
        };

        /**
         * Contract each constant fulfils. SerializationException is the only type serializeAll
         * catches per tag, and its handler reads serializerVersion to choose a label. Exceptions
         * of any other type escape serializeAll at once and abandon the serializers collected so
         * far.
         */
        @Throws(SerializationException::class)
        abstract fun serialize(processGeneratorData: GeneratorData, maxAllowedVersion: Float): TemplateSerializer
    }

    /**
     * Both maps are built once when the companion is initialised, before any of its functions can
     * run, so their place below the functions does not matter.
     */
    companion object {
        /**
         * Each entry is handled on its own, in the map's iteration order, which also becomes the
         * order of the returned list. Example: versions 7.5 and 12.0 give (12.0, both
         * serializers); versions 3.0 and 8.0 give (9.0, both serializers); an empty map gives
         * (9.0, empty list). If any tag fails with a labelled SerializationException, no pair is
         * returned and all labelled failures are thrown together after the loop.
         */
        @Throws(SerializationException::class)
        fun serializeAll(tagNameToProcessGeneratorDataMap: Map<String, GeneratorData>, maxAllowedVersion: Float): Pair<Float, MutableList<TemplateSerializer>> {
            // Holds the TemplateSerializer chosen for each tag that serialized; this same mutable
            // list becomes the second element of the returned pair.
            val processGeneratorDataList = mutableListOf<TemplateSerializer>()
            // Readable labels of failed tags, gathered so that one exception can name all of them
            // instead of stopping at the first failure.
            val unsupported = mutableListOf<String>()
            // Starts at 9.0 and can only rise, so the returned version is never below 9.0, even
            // when every serializer reports less or the map is empty.
            var targetVersion = 9.0f
            for ((key, value) in tagNameToProcessGeneratorDataMap) {
                // A tag missing from tagToSerializerType gives null. The safe call below then
                // skips serialize, so such a tag neither appears in the result nor counts as
                // unsupported.
                val serializerType = tagToSerializerType.get(key)
                try {
                    // Every type receives the same maxAllowedVersion that the caller passed to
                    // serializeAll.
                    val templateSerializer = serializerType?.serialize(value, maxAllowedVersion)
                    if (templateSerializer != null) {
                        // Strict comparison: a serializer whose version equals the current target
                        // leaves it unchanged. The running maximum becomes the first element of
                        // the result.
                        if (templateSerializer.version > targetVersion) {
                            targetVersion = templateSerializer.version
                        }
                        processGeneratorDataList.add(templateSerializer)
                    }
                } catch (exception: SerializationException) {
                    // The label depends on the failing serializer's version as well as on the tag.
                    // When lookupDisplayName returns null the failure is not recorded, and the
                    // loop moves on to the next entry.
                    lookupDisplayName(key, exception.serializerVersion)?.let { unsupported.add(it) }
                }

            }
            // Checked only after the loop, so every tag is tried first. A non-empty list means the
            // serializers already built are never returned, and all labels are reported at once,
            // for example [Eyeliner, Wig].
            if (!CollectionUtils.isEmpty(unsupported)) {
                // The same list goes into the message text and also into the exception as its own
                // argument, so callers can read the labels without parsing the message.
                throw SerializationException("Error with unsupported types: " + unsupported, unsupported)
            }
            // Reached only when no labelled failure occurred; unknown tags and unlabelled failures
            // are absent from the list rather than reported.
            return Pair(targetVersion, processGeneratorDataList)
        }

        /**
         * Maps a tag, together with the version carried by a SerializationException, to the label
         * shown for that failure. Only hair_dye looks at the version: 41.5 gives the ombre label,
         * and 41.0 or below gives Hair Color. Any tag absent from tagToDisplayName gives null,
         * which serializeAll treats as nothing to report.
         */
        fun lookupDisplayName(tagName: String?, serializerVersion: Float): String? {
            // Special case for the Ombre Color
            return if ("hair_dye" == tagName && serializerVersion > 41.0f) {
                "1 color ombre hair color"
            } else tagToDisplayName.get(tagName)
        }

        /**
         * Resolves input tag strings to SerializerType by exact string match, so a tag that
         * differs in case or spacing counts as unknown and is skipped. Guava's builder rejects
         * duplicate keys when build runs, which would make companion initialisation fail, so each
         * tag may appear only once.
         */
        private val tagToSerializerType: ImmutableMap<String, SerializerType> = ImmutableMap.builder<String, SerializerType>()
                .put("eye_line", SerializerType.EYELINER)
                .put("eye_lash", SerializerType.EYELASH)
                .put("eye_brow", SerializerType.EYEBROW)
                .put("eye_contact", SerializerType.EYE_CONTACT)
                .put("eye_lid", SerializerType.EYELID)
                .put("lipstick", SerializerType.LIPSTICK)
                .put("lip_art", SerializerType.LIP_ART)
                .put("blush", SerializerType.BLUSH)
                .put("skin_toner", SerializerType.FOUNDATION)
                .put("wig", SerializerType.WIG)
                .put("eye_wear", SerializerType.EYE_WEAR)
                .put("hair_band", SerializerType.HAIR_BAND)
                .put("necklace", SerializerType.NECKLACE)
                .put("earrings", SerializerType.EARRINGS)
                .put("hat", SerializerType.HAT)
                .put("eye_shadow", SerializerType.EYE_SHADOW)
                .put("face_contour_pattern", SerializerType.FACE_CONTOUR)
                .put("face_art", SerializerType.FACE_ART)
                .put("hair_dye", SerializerType.HAIR_DYE)
                .put("effect_filter", SerializerType.EFFECTS)
                .put("background_filter", SerializerType.BACKGROUND)
                .put("lip_reshape", SerializerType.LIP_SIZE)
                .put("lip_width", SerializerType.LIP_WIDTH)
                .put("lip_height", SerializerType.LIP_HEIGHT)
                .put("lip_height_upper", SerializerType.LIP_HEIGHT_UPPER)
                .put("lip_height_lower", SerializerType.LIP_HEIGHT_LOWER)
                .put("lip_peak", SerializerType.LIP_PEAK)
                .put("face_reshaper", SerializerType.FACE_RESHAPE)
                .put("face_reshaper_left", SerializerType.FACE_RESHAPE_LEFT)
                .put("face_reshaper_right", SerializerType.FACE_RESHAPE_RIGHT)
                .put("chin_reshape", SerializerType.CHIN_RESHAPE)
                .put("chin_reshape_left", SerializerType.CHIN_RESHAPE_LEFT)
                .put("chin_reshape_right", SerializerType.CHIN_RESHAPE_RIGHT)
                .put("chin_length", SerializerType.CHIN_LENGTH)
                .put("face_width", SerializerType.FACE_WIDTH)
                .put("face_cheek", SerializerType.FACE_CHEEK)
                .put("face_cheekbone", SerializerType.FACE_CHEEKBONE)
                .put("face_jaw", SerializerType.FACE_JAW)
                .put("face_forehead", SerializerType.FACE_FOREHEAD)
                .put("nose_enhancement", SerializerType.NOSE_ENHANCEMENT)
                .put("nose_size", SerializerType.NOSE_SIZE)
                .put("nose_lift", SerializerType.NOSE_LENGTH)
                .put("nose_bridge", SerializerType.NOSE_BRIDGE)
                .put("nose_tip", SerializerType.NOSE_TIP)
                .put("nose_wing", SerializerType.NOSE_WING)
                .put("nose_width", SerializerType.NOSE_WIDTH)
                .put("eye_enlarge", SerializerType.EYE_SIZE)
                .put("eye_enlarge_left", SerializerType.EYE_SIZE_LEFT)
                .put("eye_enlarge_right", SerializerType.EYE_SIZE_RIGHT)
                .put("eye_width", SerializerType.EYE_WIDTH)
                .put("eye_height", SerializerType.EYE_HEIGHT)
                .put("eye_distance", SerializerType.EYE_DISTANCE)
                .put("eye_slant", SerializerType.EYE_SLANT)
                .build()

        /**
         * Labels used only to report failures. The map covers the makeup, accessory, hair and
         * filter tags through background_filter, but none of the reshaping tags from lip_reshape
         * onward in tagToSerializerType, so lookupDisplayName returns null for those.
         */
        private val tagToDisplayName: ImmutableMap<String, String> = ImmutableMap.builder<String, String>()
                .put("eye_line", "Eyeliner")
                .put("eye_lash", "Eyelashes")
                .put("eye_brow", "Eyebrow")
                .put("eye_contact", "Eye Color")
                .put("eye_lid", "Double Eyelid")
                .put("lipstick", "Lip Color")
                .put("lip_art", "Lip Art")
                .put("blush", "Blush")
                .put("skin_toner", "Foundation")
                .put("wig", "Wig")
                .put("eye_wear", "Eyewear")
                .put("hair_band", "Headband")
                .put("necklace", "Necklace")
                .put("earrings", "Earrings")
                .put("hat", "Hat")
                .put("eye_shadow", "Eye Shadow")
                .put("face_contour_pattern", "Face Contour")
                .put("face_art", "Face Paint")
                .put("hair_dye", "Hair Color")
                .put("effect_filter", "Effect Filter")
                .put("background_filter", "Background")
                .build()
    }
}
