/*
 * Consent dialog with agree and reject buttons that run optional actions before closing, and a
 * privacy link that opens a web page. All views are wired in onCreate, so the buttons respond only
 * after the dialog has been created.
 */
package app.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R

import ad.dialog.BaseDialog

import app.util.LocaleUtils2
import app.util.ResourceUtils
import app.util.StringUtils2

import app.appinfo.PfCommons

import com.torletro.beautycircle.Intents

class ChinaConsentDialog(
    activity: Activity,
    private val agreeAction: Runnable?,
    private val cancelAction: Runnable?
) : BaseDialog(activity, R.layout.dialog_china_consent) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Either action may be null, in which case the click only dismisses the dialog.
        findViewById<TextView>(R.id.agree_btn).setOnClickListener {
            agreeAction?.run()
            dismiss()
        }

        findViewById<TextView>(R.id.reject_btn).setOnClickListener {
            cancelAction?.run()
            dismiss()
        }

        findViewById<TextView>(R.id.more_info).apply {
            // The link text is an HTML string resource converted to styled text, so its markup
            // renders.
            text = StringUtils2.fromHtml(PfCommons.getAppContext().getString(R.string.consent_dialog_privacy))
            setOnClickListener {
                // The URL comes from a format string resource, with the tag from
                // LocaleUtils2.getLocaleTag filled into its placeholder.
                showPrivacyPolicy(
                    ResourceUtils.getString(R.string.bc_user_profile_privacy),
                    String.format(
                        ResourceUtils.getString(R.string.china_training_privacy_policy),
                        LocaleUtils2.getLocaleTag()
                    )
                )
            }
        }
    }

    /**
     * Opens the URL in a web view through Intents.openWebView, using the dialog's activity2 and
     * the given title.
     */
    fun showPrivacyPolicy(title: String, url: String) {
        Intents.openWebView(activity2, url, 0, 0, title, false)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Swallow the back key so the dialog can only be closed by agreeing or rejecting
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
