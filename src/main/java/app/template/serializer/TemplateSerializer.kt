/*
 * Contract for a template part that reports its tag, version and support, and writes itself
 * through XmlTemplateWriter.
 */
package app.template.serializer

import java.io.IOException

interface TemplateSerializer {
    val tagName: String
    val version: Float
    val isSupported: Boolean

    fun writeAttributes(writer: XmlTemplateWriter)

    @Throws(IOException::class)
    fun writeTo(writer: XmlTemplateWriter)
}
