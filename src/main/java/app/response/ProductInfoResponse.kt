/*
 * Describes a product result made of a list of product strings, lipstick settings with a CMS id,
 * action URL and button text, and files with URL, checksum, size and name. Each field has a zero,
 * empty-string or empty-list default, so nested objects exist even when their keys are absent.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class ProductInfoResponse : GsonBaseResponse() {
    val result = ProductResult()

    @Gsonlizable
    data class ProductResult(
        val products: List<String> = Collections.emptyList(),
        val settings: Setting = Setting(),
        val files: List<File> = Collections.emptyList()
    )

    @Gsonlizable
    data class Setting(val lipstick: List<Lipstick> = Collections.emptyList())

    @Gsonlizable
    data class Lipstick(
        val cmsId: Int = 0,
        val actionUrl: String = "",
        val buttonText: ButtonText = ButtonText()
    )

    @Gsonlizable
    data class ButtonText(
        val def: String = "",
        val enu: String = ""
    )

    @Gsonlizable
    data class File(
        val URL: String = "",

        val checkSum: String = "",

        val fileSize: Int = 0,

        val fileName: String = ""
    )
}
