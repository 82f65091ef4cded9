/*
 * Parses a list of value entries, each a public value string with a private type.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ValueListResponse : GsonBaseResponse() {

    val results: List<TypeValue> = Collections.emptyList()

    @Gsonlizable
    class TypeValue {
        val value: String = ""
        private val type: String = ""
    }

}
