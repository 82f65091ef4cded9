/*
 * Decides whether to show the BIPA consent dialog and keeps at most one open at a time.
 * showConsentIfNeeded checks shouldShow, which needs a restricted region and no stored agreement.
 * It then either opens ConsentDialog or reports onSkipped to the listener. The agreement flag is
 * kept in BipaPrefs under the same key that ConsentDialog writes when the user agrees.
 */
package consent

import android.app.Activity
import android.content.DialogInterface
import app.ui.PrivacyRegionUtils
import app.util.ActivityUtils
import app.util.LocaleUtils2
import com.pf.common.android.PackageUtils

class BipaConsentManager {
    private var dialog: ConsentDialog? = null

    /**
     * Restricted when the default locale's country counts as US per PrivacyRegionUtils, is listed
     * in restrictedCountries, or the build is an alt-store build; for example, country "HK" gives
     * true.
     */
    private val isRestrictedRegion: Boolean
        get() {
            val country: String = LocaleUtils2.getDefaultLocale().country
            return PrivacyRegionUtils.isUsCountry(
                country
            ) || restrictedCountries.contains(country) || PackageUtils.isAltStoreBuild()
        }

    fun showConsentIfNeeded(activity: Activity, consentListener: ConsentListener?) {
        if (shouldShow()) {
            showConsent(activity, consentListener)
        } else {
            consentListener?.onSkipped()
        }
    }

    fun showConsent(activity: Activity, consentListener: ConsentListener?) {
        if (ActivityUtils.isActivityAlive(activity)) {
            // A second call while a dialog is open does nothing, and the listener passed with that
            // call is ignored.
            if (dialog == null) {
                dialog = ConsentDialog(activity, consentListener)
                dialog!!.setOnDismissListener { di: DialogInterface? -> this.onDismissed(di) }
                dialog!!.show()
            }
        }
    }

    private fun onDismissed(di: DialogInterface?) {
        // Clearing the reference on dismissal lets a later showConsent create a new dialog.
        this.dialog = null
    }

    private val hasAgreed: Boolean
        get() = BipaPrefs.prefs.getBoolean("PREF_KEY_BIPA_AGREE", false)

    fun shouldShow(): Boolean {
        return isRestrictedRegion && !hasAgreed
    }

    fun setAgreed(agree: Boolean) {
        BipaPrefs.prefs.setBoolean("PREF_KEY_BIPA_AGREE", agree)
    }

    companion object {
        val restrictedCountries: Array<String> = arrayOf<String>("CN", "HK", "MO")
    }
}
