/*
 * Picks the serializer to use from an ordered list under a version ceiling.
 */
package app.template.serializer

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.SerializationException

class SerializerRegistry {
    companion object {
        @JvmStatic
        @Throws(SerializationException::class)
        fun selectSerializer(serializers: List<TemplateSerializer>, maxAllowedVersion: Float): TemplateSerializer {
            // Only the first supported serializer decides: it is returned if its version is within
            // the ceiling, otherwise an exception is thrown and later ones are never tried; with
            // 3.0 and 2.0 both supported and a ceiling of 2.5, this throws for 3.0.
            for (candidate in serializers) {
                if (candidate.isSupported) {
                    if (candidate.version <= maxAllowedVersion) {
                        return candidate
                    }
                    throw SerializationException("Serializer " + candidate.tagName + " version " + candidate.version + " above maximum allowed version: " + maxAllowedVersion + ".", candidate.version)
                }
            }
            // No serializer is supported: fall back to the last one.
            return serializers.last()
        }

        @JvmStatic
        @Throws(SerializationException::class)
        fun select(serializers: List<TemplateSerializer>, maxAllowedVersion: Float): TemplateSerializer =
            selectSerializer(serializers, maxAllowedVersion)
    }
}
