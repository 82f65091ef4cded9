/*
 * Unchecked exception that carries only an optional message about rejected data.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers

class InvalidDataException(message: String?) : RuntimeException(message)
