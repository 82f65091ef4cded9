/*
 * Builds `javascript:` scripts that call a named function on a web page with formatted arguments.
 * `WebEventFactory` creates the three events, each a `WebEventCall` that pairs a function name
 * with an `ArgList`. `ArgList` leaves Boolean and Int values bare and turns anything else into an
 * escaped, single-quoted JavaScript string.
 */
package app.vellezo

import com.torletro.beautycircle.utility.js.JSEventHandler.JsEvent
import com.google.common.base.Joiner
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.pf.common.utility.NetworkUtils

/**
 * JavaScript events sent to the web page.
 */
class WebEvents {

    companion object WebEventFactory {

        /**
         * The JSON reaches the page as a quoted string argument, not as an object literal.
         */
        fun setGenericData(genericDataJson: String): JsEvent {
            return WebEventCall("setGenericData", ArgList(genericDataJson))
        }

        /**
         * Network availability is read when the event is created, not when its script runs.
         */
        fun networkStatus(): JsEvent {
            return WebEventCall("networkStatus", ArgList(if (NetworkUtils.isNetworkAvailable()) "yes" else "no"))
        }

        fun initTryProduct(): JsEvent {
            return WebEventCall("vellezoInitTryProduct", ArgList())
        }
    }

    private class WebEventCall internal constructor(private val eventName: String, private val parameters: ArgList) : JsEvent {
        override fun toScript(): String {
            // For example "javascript:networkStatus('yes')", or
            // "javascript:vellezoInitTryProduct()" with no arguments.
            return String.format("javascript:%s(%s)", eventName, parameters.toJsArgs())
        }
    }

    class ArgList(vararg parameters: Any) {
        val values: ImmutableList<Any>

        init {
            this.values = ImmutableList.copyOf(parameters)
        }

        /**
         * The values are joined with commas and no spaces; for example, `ArgList(true, 3, "a'b")`
         * gives `true,3,'a\'b'`.
         */
        fun toJsArgs(): String {
            val transformed = Lists.transform(values) { value -> formatValue(value) }
            return Joiner.on(",").join(transformed)
        }

        companion object {
            /**
             * Long and Double values take the quoted path, so `2L` becomes `'2'`. Backslashes are
             * escaped first so the backslashes added by the later replacements are not doubled.
             */
            private fun formatValue(value: Any?): String {
                if (value is Boolean) {
                    return value.toString()
                }
                if (value is Int) {
                    return value.toString()
                }
                // Quoted as a JavaScript string literal; characters that would end it are escaped
                return "'" + value.toString()
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\n", "\\n")
                        .replace("\r", "\\r") + "'"
            }
        }
    }
}
