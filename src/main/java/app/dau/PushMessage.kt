/*
 * Mutable data holder, marked @Gsonlizable, for one push message: its texts and URLs, a wait in
 * minutes defaulting to DauPromoteScheduler.minutesPerWeek, a timestamp and a pushed flag.
 */
package app.dau

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PushMessage {
    var id: String = ""

    var type: String = ""

    var title: String = ""

    var message: String = ""

    var actionUrl: String = ""

    var imageUrl: String = ""

    var waitMinutes: Int = DauPromoteScheduler.minutesPerWeek

    var lastModified: Long = 0

    var isPushed: Boolean = false
}
