/*
 * Rating dialog that reports each user choice as a YMKRatingCardEvent tagged with the given
 * source. The base dialog gets the source name and the rate-us title. Each override sends one
 * event with the matching operation and the star count it receives.
 */
package app.dialogs

import android.app.Activity

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKRatingCardEvent

import rating.BaseRatingDialog

/**
 * eventSource is passed by name to the base class and also kept so each event carries it.
 */
class RatingCardDialog(activity: Activity,
                       isShowStarAnim: Boolean,
                       private val eventSource: YMKRatingCardEvent.Source) : BaseRatingDialog(activity, isShowStarAnim, eventSource.name, R.string.rate_us_dialog_title) {

    override fun onBack(stars: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.BACK, stars, eventSource).send()
    }

    override fun onSendFeedback(stars: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.SEND_FEEDBACK, stars, eventSource).send()
    }

    override fun onWriteReview(stars: Int) {
        YMKRatingCardEvent(YMKRatingCardEvent.Operation.WRITE_REVIEW, stars, eventSource).send()
    }
}
