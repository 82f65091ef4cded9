/*
 * Describes popup campaigns in three levels: result holds ad-unit groups, each group pairs ad-unit
 * settings with its items, and each item carries display rules, banners and a list of posts. Every
 * field has a default, so keys missing from the JSON leave empty strings, empty lists, zero or
 * false. Most fields are private with no accessor. Callers read adUnitItems, posts, the
 * lastModified and showOncePerDay values, and the PopupItem content and show-condition fields.
 */
package app.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class PopupResponse : GsonBaseResponse() {

    val result: List<AdUnitGroup> = Collections.emptyList()

    @Gsonlizable
    class AdUnitGroup {
        // Defaults to an empty AdUnit, so a missing adUnit key still leaves an object here.
        private val adUnit: AdUnit = AdUnit()
        val adUnitItems: List<AdUnitItem> = Collections.emptyList()
    }

    @Gsonlizable
    class AdUnit {
        private val adUnitID: String = ""
        private val adUnitVersion: String = ""
        private var rotationPeriod: Int = 0
        private var maxDisplayCount: Int = 0
    }

    @Gsonlizable
    class AdUnitItem {
        private val adUnitItemID: String = ""
        private val type: String = ""
        private val adImageURL: String = ""
        private var endDate: Long = 0
        /**
         * Public getters with private setters let callers read these two values but not change
         * them.
         */
        var lastModified: Long = 0
            private set
        private val dialogTitleHtml: String = ""
        private val dialogSubTitleHtml: String = ""
        private val btnText: String = ""
        private var weight: Int = 0
        private val topTitle: String = ""
        private val topSubTitle: String = ""
        private val appearsIn: List<String> = Collections.emptyList()
        var showOncePerDay: Int = 0
            private set
        private var timingToShow: Int = 0
        private val bannerImageList: List<Banner> = Collections.emptyList()
        private val minAppVersion: String = ""
        private var isWithCloseBtn: Boolean = false
        private var queen: Boolean = false
        private var isPremium: Boolean = false
        val posts: List<PopupItem> = Collections.emptyList()
    }

    @Gsonlizable
    class Banner {
        val image: String = ""
        val video: String = ""
    }

    @Gsonlizable
    class PopupItem {
        val adUnitItemID: String = ""

        // content
        val topTitle: String = ""
        val topSubTitle: String = ""
        val dialogTitleHtml: String = ""
        val dialogSubTitleHtml: String = ""
        val btnText: String = ""
        val actionURL: String = ""

        // show condition
        val appearsIn: List<String> = Collections.emptyList()
        var isPremium: Boolean = false
            private set
        var isWithCloseBtn: Boolean = false
            private set
        private var queen: Boolean = false
        private var showOncePerDay: Int = 0
        private var endDate: Long = 0
        private var lastModified: Long = 0
        private var timingToShow: Int = 0
        private var weight: Int = 0

        // banner
        val bannerImageList: List<Banner> = Collections.emptyList()

        // image
        private val adImageURL: String = ""
        private val type: String = ""
        private val minAppVersion: String = ""
    }

}
