/*
 * Wraps an XmlPull serializer with helpers that write elements and attributes, always with a null
 * namespace, and skip values that carry no information: ints equal to -1 or to a given old value,
 * floats equal to their old value, empty strings and the invalid point. Callers drive the
 * structure, pairing writeStartTag with writeEndTag and writing attributes right after a start tag
 * before any text, as XmlSerializer requires.
 */
package app.template.serializer

import android.graphics.Point
import app.util.Exceptions
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.TemplateUtils
import com.google.common.primitives.Floats
import com.pf.ymk.template.TemplateConsts
import java.io.IOException
import org.json.JSONObject
import org.xmlpull.v1.XmlSerializer

class XmlTemplateWriter(val serializer: XmlSerializer) {
    /**
     * Negative values are skipped here, and failures are rethrown through Exceptions.of, so
     * callers need not handle IOException.
     */
    fun writeIntAttributeChecked(attributeName: String, value: Int) {
        try {
            if (value >= 0) {
                writeIntAttribute(attributeName, value)
            }
        } catch (th: Throwable) {
            throw Exceptions.of(th)
        }
    }

    @Throws(IOException::class)
    fun writeFloatAttributeIfChanged(name: String, value: Float, oldValue: Float) {
        // Floats.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so a change
        // from 0.0 to -0.0 is still written; the text comes from Float.toString, e.g. "1.5".
        if (Floats.compare(value, oldValue) != 0) {
            serializer.attribute(null, name, "" + value)
        }
    }

    @Throws(IOException::class)
    fun writePointAttribute(attribute: String, point: Point) {
        // Compared with equals, so any point with the same coordinates as INVALID_POINT is
        // skipped.
        if (TemplateConsts.INVALID_POINT != point) {
            writeStringAttribute(attribute, TemplateUtils.pointToString(point))
        }
    }

    @Throws(IOException::class)
    fun writeStringAttribute(name: String, value: String?) {
        if (!StringUtils2.isEmpty(value)) {
            this.serializer.attribute(null, name, value)
        }
    }

    // Writes one element per locale that has a non-empty text in the JSON object.
    fun writeLocalizedTexts(jsonString: String) {
        val locales = TemplateConsts.LocaleEnum.values()
        val count = locales.size

        for (index in 0 until count) {
            val e = locales[index]

            try {
                // The JSON is parsed again for each locale, and malformed input throws on the
                // first pass, before any element is written.
                val jsonObj = JSONObject(jsonString)
                val localeJsonName = e.name
                // optString gives an empty string for a missing key, so locales absent from the
                // JSON produce no element; each element is named after its enum constant, in enum
                // order.
                val localizedText = jsonObj.optString(localeJsonName)
                if (!StringUtils2.isEmpty(localizedText)) {
                    this.writeStartTag(localeJsonName)
                    this.writeText(localizedText)
                    this.writeEndTag(localeJsonName)
                }
            } catch (exception: Exception) {
                throw Exceptions.of(exception)
            }
        }

    }

    @Throws(IOException::class)
    fun writeFloatElementIfChanged(tagName: String, value: Float, oldValue: Float) {
        if (Floats.compare(value, oldValue) != 0) {
            this.writeStartTag(tagName)
            this.writeText("" + value)
            this.writeEndTag(tagName)
        }
    }

    @Throws(IOException::class)
    fun writeIntElementIfSet(tagName: String, value: Int) {
        // Only -1 means unset; 0 and other negative values are still written.
        if (-1 != value) {
            this.writeStartTag(tagName)
            this.writeText("" + value)
            this.writeEndTag(tagName)
        }
    }

    @Throws(IOException::class)
    fun writeIntElementIfChanged(tagName: String, value: Int, oldValue: Int) {
        if (oldValue != value) {
            this.writeStartTag(tagName)
            this.writeText("" + value)
            this.writeEndTag(tagName)
        }
    }

    @Throws(IOException::class)
    fun writeStringElement(tagName: String, value: String?) {
        if (!StringUtils2.isEmpty(value)) {
            this.writeStartTag(tagName)
            this.writeText(value!!)
            this.writeEndTag(tagName)
        }
    }

    @Throws(IOException::class)
    fun writeIntAttribute(name: String, value: Int) {
        // Passing -1 as the old value makes -1 mean absent, so writeIntAttribute never writes -1.
        writeIntAttributeIfChanged(name, value, -1)
    }

    @Throws(IOException::class)
    fun writeIntAttributeIfChanged(name: String, value: Int, oldValue: Int) {
        if (oldValue != value) {
            this.serializer.attribute(null, name, "" + value)
        }
    }

    @Throws(IOException::class)
    fun startTag(name: String) = writeStartTag(name)

    @Throws(IOException::class)
    fun endTag(name: String) = writeEndTag(name)

    @Throws(IOException::class)
    fun writeEndTag(name: String) {
        this.serializer.endTag(null, name)
    }

    @Throws(IOException::class)
    fun writeStartTag(name: String) {
        this.serializer.startTag(null, name)
    }

    @Throws(IOException::class)
    fun writeIntText(value: Int) {
        this.serializer.text("" + value)
    }

    @Throws(IOException::class)
    fun writeText(text: String) {
        this.serializer.text(text)
    }
}
