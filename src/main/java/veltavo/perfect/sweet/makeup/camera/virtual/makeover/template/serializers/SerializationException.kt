/*
 * Unchecked exception that records either a serializer version or a list of unsupported type
 * names. The field a constructor does not set falls back to 0.0f or an empty list.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers

import app.util.CollectionUtils

class SerializationException : RuntimeException {
    val serializerVersion: Float
    val unsupportedTypes: List<String>

    constructor() {
        this.serializerVersion = 0.0f
        this.unsupportedTypes = listOf()
    }

    constructor(message: String, serializerVersion: Float) : super(message) {
        this.serializerVersion = serializerVersion
        this.unsupportedTypes = listOf()
    }

    constructor(message: String, unsupportedTypes: List<String>) : super(message) {
        this.serializerVersion = 0.0f
        // An empty input list is swapped for a new empty list; any other list is kept as given.
        this.unsupportedTypes = if(CollectionUtils.isEmpty(unsupportedTypes)) listOf() else unsupportedTypes
    }
}
