/*
 * Twelve factory classes each give one create function that hands the template generator data to
 * TagProcessor.forTag with one fixed tag and returns the serializer list it yields as is. The
 * classes keep no state and differ only in that tag string; which serializers a tag brings is
 * settled inside TagProcessor.
 */
package face.effects

import app.template.generator.TagProcessor
import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

// Factories of the reshape features known by their tag alone (see TagProcessor).

class FaceReshaperEffectFactory {
    companion object {
        /**
         * JvmStatic lets Java call FaceReshaperEffectFactory.create(...) without going through
         * Companion; every factory below has the same shape.
         */
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_reshaper")
    }
}

/**
 * The left and right variants use their own tags, separate from the whole-face "face_reshaper". No
 * factory here checks a tag, so each string must match one TagProcessor knows.
 */
class FaceReshaperLeftEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_reshaper_left")
    }
}

class FaceReshaperRightEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_reshaper_right")
    }
}

/**
 * The chin tags follow the same pattern, with one whole tag plus a _left and a _right tag.
 */
class ChinReshapeEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "chin_reshape")
    }
}

class ChinReshapeLeftEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "chin_reshape_left")
    }
}

class ChinReshapeRightEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "chin_reshape_right")
    }
}

/**
 * "chin_length" has no side variants, unlike the chin reshape tags above.
 */
class ChinLengthEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "chin_length")
    }
}

class FaceWidthEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_width")
    }
}

/**
 * "face_cheek" and "face_cheekbone" are separate tags, so swapping them would quietly select the
 * other feature.
 */
class FaceCheekEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_cheek")
    }
}

class FaceCheekboneEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_cheekbone")
    }
}

class FaceJawEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_jaw")
    }
}

/**
 * "face_forehead" is the last tag here; a new tag follows the same create shape.
 */
class FaceForeheadEffectFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "face_forehead")
    }
}
