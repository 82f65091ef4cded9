/*
 * Promotion dialog whose message, sign-up label and two button listeners are stored by setters and
 * only applied to the views in onCreate. The setters therefore need to run before the dialog is
 * created. Later changes to the stored fields do not reach the screen unless bindText is called
 * again. Each button calls its optional listener and then dismisses.
 */
package app.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ad.dialog.BaseDialog

import app.ids.ViewIds

import app.util.ResourceUtils
import app.util.StringUtils2

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

class FreeTrialPromotionDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_free_trial_promotion) {
    private var laterClickListener: View.OnClickListener? = null
    private var signUpClickListener: View.OnClickListener? = null

    private var signUpText: String? = null
    private var message: String? = null

    fun bindClickListeners() {
        // Views are looked up through the contentView from BaseDialog, so the layout must contain
        // both button ids from ViewIds.
        val contentView = contentView
        contentView.findViewById<TextView>(ViewIds.free_trial_promotion_sign_up).setOnClickListener {
            signUpClickListener?.onClick(it)
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            this@FreeTrialPromotionDialog.dismiss()
        }
        contentView.findViewById<TextView>(ViewIds.free_trial_promotion_later).setOnClickListener {
            laterClickListener?.onClick(it)
            this@FreeTrialPromotionDialog.dismiss()
        }
    }

    fun bindText() {
        val contentView = contentView
        // When StringUtils2.isEmpty reports the message as empty, the default subscribe-to-unlock
        // string is shown instead.
        contentView.findViewById<TextView>(ViewIds.free_trial_promotion_message).text = if (StringUtils2.isEmpty(message)) ResourceUtils.getString(R.string.free_trial_feature_subscribe_to_unlock) else message
        // Without a custom label, the sign-up button keeps the text set in the layout.
        if (signUpText != null) {
            contentView.findViewById<TextView>(ViewIds.free_trial_promotion_sign_up).text = signUpText
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindText()
        bindClickListeners()
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setLaterClickListener(laterClick: View.OnClickListener) {
        laterClickListener = laterClick
    }

    fun setSignUpClickListener(signUpClick: View.OnClickListener) {
        signUpClickListener = signUpClick
    }

    fun setSignUpText(signUpText: String?) {
        this.signUpText = signUpText
    }
}
