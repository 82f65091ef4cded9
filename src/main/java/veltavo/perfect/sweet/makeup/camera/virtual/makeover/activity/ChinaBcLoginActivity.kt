/*
 * Adapts the Beauty Circle registration screen for a business login that needs a privacy checkbox
 * and, for users without a session, a consent dialog. performLogin first asks BcLib whether a
 * session exists and handles the answer on the main thread. Signed-in users go straight to the
 * base login, and the others must accept ChinaConsentDialog first. The checkbox controls both the
 * accept button and validateInput. Register results lead to the profile or launcher screen,
 * depending on whether a user was logged in when the activity was created.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.appinfo.PfCommons
import app.dialogs.ChinaConsentDialog
import intents.ActivityLauncher
import app.util.LocaleUtils2
import app.util.ResourceUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.beautycircle.BcLib
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.controller.activity.RegisterActivity
import com.torletro.beautycircle.utility.AccountManager
import com.pf.common.utility.Log

class ChinaBcLoginActivity : RegisterActivity() {

    companion object {
    }

    /**
     * Captured once in onCreate, so a login during this screen does not change where
     * navigateAfterLogin goes.
     */
    private var isLoggedIn = false

    private val loginFailedView: View by lazy { findViewById(R.id.loginFailed) }
    private val checkBox: View by lazy { findViewById(R.id.checkbox) }
    private val checkText: TextView by lazy { findViewById(R.id.checkText) }
    private val acceptButton: View by lazy { findViewById(R.id.register_accept_btn) }

    private fun openWebPage(pageTitle: String?, pageUrl: String?) {
        Intents.openWebView(this, pageUrl, 0, 0, pageTitle, false)
    }

    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        titleView.setText(R.string.business_login)
        checkBox.setOnClickListener { v: View -> onCheckToggle(v) }
        checkText.text = StringUtils2.fromHtml(PfCommons.getAppContext().getString(R.string.check_privacy))
        checkText.setOnClickListener { v: View -> onPrivacyClick(v) }
        // Disabled until the privacy checkbox is selected in onCheckToggle.
        acceptButton.isEnabled = false
        isLoggedIn = AccountManager.getUserInfo() != null
    }

    /**
     * Only logs and stops the progress indicator; the failure view is not shown for this path.
     */
    private fun onLoginError(e: Throwable) {
        Log.debug("ChinaBcLoginActivity", "" + e.message)
        hideLoginError()
    }

    private fun onCheckToggle(v: View) {
        v.isSelected = !v.isSelected
        // The accept button follows the checkbox state on every toggle.
        acceptButton.isEnabled = v.isSelected
    }

    private fun onPrivacyClick(v: View) {
        // The policy URL comes from a format string filled with the current locale tag.
        openWebPage(
            ResourceUtils.getString(R.string.bc_user_profile_privacy),
            String.format(
                ResourceUtils.getString(R.string.china_training_privacy_policy),
                LocaleUtils2.getLocaleTag()
            )
        )
    }

    /**
     * The subscription is not kept, so it is not disposed with the activity.
     */
    @SuppressLint("CheckResult")
    override fun performLogin(email: String?, pass: String?) {
        BcLib.getInstance().isSignedInAsync()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { signedIn: Boolean -> onAccountChecked(email, pass, signedIn) },
                { e: Throwable -> onLoginError(e) })
    }

    private fun continueRegister(email: String?, pass: String?) {
        super.performLogin(email, pass)
    }

    private fun onAccountChecked(email: String?, pass: String?, signedIn: Boolean) {
        if (signedIn) {
            super.performLogin(email, pass)
        } else {
            // Accepting continues to the base login; declining only hides progress and leaves the
            // user on this screen.
            ChinaConsentDialog(this, { continueRegister(email, pass) }, { hideLoginError() }).show()
        }
    }

    override fun validateInput(email: String?, pass: String?): Boolean {
        val baseValid = super.validateInput(email, pass)
        // Even input the base class accepts is rejected until the privacy box is checked.
        return baseValid && checkBox.isSelected
    }

    override fun onRegisterResult(code: Int) {
        // Only this one result code counts as success; any other code restarts the launcher and
        // closes this screen.
        if (code == 48256) {
            BcLib.getInstance().updateAccountSession(true)
            loginFailedView.visibility = View.GONE
            navigateAfterLogin()
        } else {
            ActivityLauncher.startLauncher(this)
            finish()
        }
    }

    /**
     * Shows the persistent failure view; it is hidden again in onRegisterResult on success.
     */
    override fun onLoginFailed(code: Int) {
        hideProgress()
        loginFailedView.visibility = View.VISIBLE
    }

    private fun navigateAfterLogin() {
        startActivity(
            if (isLoggedIn) Intent(this, ChinaBcProfileActivity::class.java) else Intent(this, LauncherActivity::class.java)
        )
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.china_bc_login_activity
    }

    private fun hideLoginError() {
        hideProgress()
    }
}
