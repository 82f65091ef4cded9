/*
 * Seven factories, each a companion object whose create method Java can call statically, pass the
 * template generator data to TagProcessor.forTag with one fixed reshape tag and return the
 * serializers it yields. The classes differ only in that tag string, so another nose feature needs
 * one more class of the same shape with its own tag.
 */
package nosefeature

import app.template.generator.TagProcessor
import app.template.serializer.TemplateSerializer
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils

// Factories of the reshape features known by their tag alone (see TagProcessor).

class NoseEnhancementFactory {
    /**
     * JvmStatic lets Java call NoseEnhancementFactory.create directly rather than through
     * Companion; every factory below does the same.
     */
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_enhancement")
    }
}

class NoseSizeFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_size")
    }
}

/**
 * The tag passed here is nose_lift, not a length tag, so this factory matches templates by that
 * string.
 */
class NoseLengthFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_lift")
    }
}

class NoseBridgeFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_bridge")
    }
}

class NoseTipFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_tip")
    }
}

class NoseWingFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_wing")
    }
}

class NoseWidthFactory {
    companion object {
        @JvmStatic
        fun create(processGeneratorData: TemplateUtils.GeneratorData): List<TemplateSerializer> =
            TagProcessor.forTag(processGeneratorData, "nose_width")
    }
}
