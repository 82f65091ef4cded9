/*
 * Modal consent dialog that reports each user action to an optional ConsentListener. onCreate
 * calls onShow, then wires the cancel, agree and more-info views. Cancel and agree both dismiss
 * the dialog. More-info only hands the privacy policy title and a localized URL to the listener
 * and leaves the dialog open.
 */
package consent

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import ad.dialog.BaseDialog
import app.appinfo.PfCommons
import app.util.LocaleUtils2
import app.util.ResourceUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.id as IdRes2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.layout as LayoutIds
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.string as StringRes2

class ConsentDialog(activity: Activity, val listener: ConsentListener?) : BaseDialog(activity, LayoutIds.dialog_bipa_consent) {
    private fun onCancelClick(dialog: ConsentDialog, v: View) {
        dialog.listener?.onCancel()
        dialog.dismiss()
    }

    private fun onAgreeClick(dialog: ConsentDialog, v: View) {
        // The flag is saved before onAgree, so BipaConsentManager.shouldShow already returns false
        // if the listener checks it.
        dialog.saveAgreement()
        dialog.listener?.onAgree()
        dialog.dismiss()
    }

    private fun onMoreInfoClick(dialog: ConsentDialog, view: View) {
        val title = ResourceUtils.getString(StringRes2.bc_user_profile_privacy)
        // The privacy URL resource is a format string whose placeholder receives the current
        // locale tag.
        val uri = String.format(ResourceUtils.getString(StringRes2.bc_url_privacy_policy), LocaleUtils2.getLocaleTag())
        dialog.listener?.onOpenPrivacyPolicy(title, uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener?.onShow()

        findViewById<TextView>(IdRes2.cancel_btn).setOnClickListener { v -> onCancelClick(this, v) }
        findViewById<TextView>(IdRes2.agree_btn).setOnClickListener { v -> onAgreeClick(this, v) }
        val moreInfo = findViewById<TextView>(IdRes2.more_info)
        moreInfo.text = StringUtils2.fromHtml(PfCommons.getAppContext().getString(StringRes2.bipa_description_more_info))
        moreInfo.setOnClickListener { view: View -> onMoreInfoClick(this, view) }
    }

    /**
     * Writes the same key that BipaConsentManager reads, so shouldShow turns false after agreeing.
     */
    private fun saveAgreement() {
        BipaPrefs.prefs.setBoolean("PREF_KEY_BIPA_AGREE", true)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Swallow the back key so the dialog stays until a button is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
