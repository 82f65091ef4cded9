package app.dau

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PushMessage {
    var adUnitItemId: String = ""

    var title: String = ""

    var message: String = ""

    var actionUrl: String = ""

    var imageUrl: String = ""

    /**
     * A week in minutes is used when no period is given.
     */
    var periodOfMinutes: Int = DauPromoteScheduler.minutesPerWeek

    var lastModified: Long = 0

    var isPushed: Boolean = false
}
