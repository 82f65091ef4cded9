/*
 * Models a JSON reply listing templates, each carrying download size, URL and checksum,
 * timestamps, date strings, support and usage types, a list of items and an info block. Nearly
 * every property has a private setter, so other code can only read values that Gson sets by
 * reflection.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class TemplateListResponse3 : GsonBaseResponse() {

    val templates: List<Template> = Collections.emptyList()

    @Gsonlizable
    class Template {
        var downloadFileSize: Long = 0
            private set
        var lastModified: Long = 0
            private set
        // type is private with no accessor, so no code outside Template can read it.
        private var type: String = ""
        var guid: String = ""
            private set
        var name: String = ""
            private set
        var thumbnail: String = ""
            private set
        // This and the other date-like fields stay raw strings; nothing here parses them.
        var expireddate: String = ""
            private set
        var promotionEndDate: String = ""
            private set
        // support_type and usage_type keep snake_case Kotlin names, unlike their neighbours.
        var support_type: List<String> = Collections.emptyList()
            private set
        var usage_type: String = ""
            private set
        var downloadurl: String = ""
            private set
        var downloadchecksum: String = ""
            private set
        var publishdate: String = ""
            private set
        var items: List<TemplateItem> = Collections.emptyList()
            private set
        var info: TemplateInfo = TemplateInfo()
            private set
    }

    @Gsonlizable
    class TemplateDownload {
        /**
         * Mirrors the three download fields of Template, but spelled downloadURL and
         * downloadCheckSum.
         */
        var downloadFileSize: Long = 0
            private set
        var downloadURL: String = ""
            private set
        var downloadCheckSum: String = ""
            private set
    }

    @Gsonlizable
    class TemplateItem {
        var itemGUID: String = ""
            private set
        var title: String = ""
            private set
        var description: String = ""
            private set
        var note: String = ""
            private set
        var thumbnailURL: String = ""
            private set
    }

    @Gsonlizable
    class TemplateInfo {
        /**
         * Binds hdItem to the upper-case JSON key HD.
         */
        @SerializedName("HD")
        var hdItem: String = ""
            private set

        /** Where alt-region devices download the template (a TemplateDownload as JSON); "" for none. */
        var altDownload: String = ""
            private set
    }
}
