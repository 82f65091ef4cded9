/*
 * Turns a template upload failure into user-facing text: unsupported content gets a fixed message
 * followed by a list of the offending types, invalid data gets the exception's own message, and
 * anything else gets a generic upload-failure message.
 */
package app.template.serializer

import app.util.ResourceUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.InvalidDataException
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.serializers.SerializationException

class ErrorMessageFormatter {
    companion object {
        @JvmStatic
        fun formatErrorMessage(throwable: Throwable): String {
            val sb = StringBuilder()
            when (throwable) {
                is SerializationException -> {
                    sb.append(ResourceUtils.getString(R.string.create_look_unsupported_upload_failure_message))
                    var unsupportedTypes: List<String> = throwable.unsupportedTypes
                    var unsupportedTypesSize: Int = unsupportedTypes.size

                    // Each type becomes "- type", with newlines only between entries; ["A", "B"]
                    // appends "- A\n- B", and an empty list leaves just the message.
                    for (index in 0 until unsupportedTypesSize) {
                        sb.append("- ")
                        sb.append(unsupportedTypes[index])
                        if (index < unsupportedTypes.size - 1) {
                            sb.append("\n")
                        }
                    }
                }
                is InvalidDataException -> sb.append(throwable.message)
                else -> sb.append(ResourceUtils.getString(R.string.create_look_upload_failure_message))
            }

            return sb.toString()
        }
    }
}
