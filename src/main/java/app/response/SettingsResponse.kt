/*
 * Models a JSON reply whose result holds a settings map from string keys to CMS entry lists, plus
 * file entries giving size, URL and checksum. Each CmsEntry holds an id, string-keyed actionUrl
 * and buttonText maps and two lists of icon strings.
 */
package app.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class SettingsResponse : GsonBaseResponse() {

    /**
     * result is nullable and starts as null, so callers must check it before reading settings or
     * files.
     */
    var result: ResultData? = null
        private set

    @Gsonlizable
    class FileEntry {
        var fileSize: Int = 0
            private set
        /**
         * The key is upper-case "URL"; fileName below has no accessor.
         */
        @SerializedName("URL")
        val url: String = ""
        val checkSum: String = ""
        private val fileName: String = ""
    }

    @Gsonlizable
    class ResultData {
        val settings: Map<String, List<CmsEntry>> = Collections.emptyMap()
        val files: List<FileEntry> = Collections.emptyList()
    }

    @Gsonlizable
    class CmsEntry {
        val cmsId: String = ""
        val actionUrl: Map<String, String> = Collections.emptyMap()
        val buttonText: Map<String, String> = Collections.emptyMap()
        val iconList: List<String> = Collections.emptyList()
        val iconAnimSecond: List<String> = Collections.emptyList()
    }
}
