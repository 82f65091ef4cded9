/*
 * Upsell dialog built from a caller-chosen layout. The setters for the description, image and
 * start-trial label write straight into the views, while the store URL and listener are kept in
 * fields and read on click. The start-trial button opens the store with iapUrl, notifies the
 * listener and dismisses. The no-thanks button only notifies and dismisses.
 */
package app.dialogs

import android.app.Activity
import android.os.Bundle
import android.text.Spanned
import android.widget.ImageView
import android.widget.TextView

import com.applovin.sdk.R
import com.bumptech.glide.Glide
import com.pf.common.utility.Log

import ad.dialog.BaseDialog

import intents.ActivityLauncher
class PromotePremiumFeatureDialog(
        activity: Activity,
        layoutId: Int
) : BaseDialog(activity, layoutId) {

    private var listener: PremiumFeatureListener? = null
    /**
     * Stays empty until setIapUrl gets a non-null value. A null argument keeps the previous URL.
     */
    private var iapUrl: String = ""

    fun loadImage(imagePath: String) {
        // The image view id is resolved through the imported R class, while the other views use
        // the app's R class by full name. Glide loads the path into that view asynchronously.
        Glide.with(activity2).load(imagePath).into(findViewById<ImageView>(R.id.image))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.no_thanks_button).setOnClickListener{
            listener?.onNoThanks()
            dismiss()
        }
        findViewById<TextView>(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.start_trial_button).setOnClickListener{
            Log.debug(TAG,"startIAPWebViewActivity")
            // Requires activity2 to be non-null. The store is opened before the listener is told,
            // and dismissal comes last.
            ActivityLauncher.startIapWebStore(activity2!!, iapUrl)
            listener?.onStartTrial()
            dismiss()
        }
    }

    fun setListener(listener: PremiumFeatureListener) {
        this.listener = listener
    }

    fun setDescription(msg: Spanned) {
        findViewById<TextView>(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.description).setText(msg)
    }

    fun setIapUrl(iapUrl: String?) {
        if (iapUrl != null) {
            this.iapUrl = iapUrl
        }
    }

    fun setStartTrialText(s: String?) {
        if (s != null) {
            findViewById<TextView>(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id.start_trial_button).setText(s)
        }
    }

    /**
     * Open class with empty defaults, so a subclass overrides only the callbacks it needs.
     */
    open class PremiumFeatureListener {
        open fun onNoThanks() {}
        open fun onStartTrial() {}
    }

    companion object {
        private val TAG = "PromotePremiumFeatureDialog"
    }
}
