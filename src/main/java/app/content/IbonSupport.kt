/*
 * Gathers the ibon settings behind static members that Java can call. Stored URLs are read from
 * and removed through PreferenceHelper. Network work is handed to IbonRequests and
 * ConsultationWebPages and comes back as Single streams. The page URL uses a stored HTML URL when
 * one exists and otherwise falls back to the consultation page URL.
 */
package app.content

import android.text.TextUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationWebPages
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.IbonRequests
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import java.io.File
import io.reactivex.Single
class IbonSupport {
    companion object {
        @JvmStatic
        val ibonUrl: String
            get() = if (hasHtmlUrl()) PreferenceHelper.getIbonHtmlUrl() else ConsultationWebPages.getIbonPageUrl()

        @JvmStatic
        val ibonHtmlPackUrl: String
            get() = PreferenceHelper.getIbonHtmlPackUrl()

        /**
         * True when either the pack URL or the HTML URL is stored; TextUtils.isEmpty treats both
         * null and empty as absent.
         */
        @JvmStatic
        fun hasIbonUrl(): Boolean = !TextUtils.isEmpty(PreferenceHelper.getIbonHtmlPackUrl()) || !TextUtils.isEmpty(PreferenceHelper.getIbonHtmlUrl())

        @JvmStatic
        fun hasHtmlUrl(): Boolean = !TextUtils.isEmpty(PreferenceHelper.getIbonHtmlUrl())

        @JvmStatic
        fun clearIbonSettings() {
            PreferenceHelper.removeIbonHtmlPackUrl()
            PreferenceHelper.removeIbonHtmlUrl()
        }

        @JvmStatic
        fun requestIbonSetting(): Single<Boolean> = IbonRequests.requestIbonSetting()

        @JvmStatic
        fun fetchIbonWebPage(url: String): Single<String> = ConsultationWebPages.downloadIbonPage(url)

        @JvmStatic
        fun fetchCollages(): Single<List<File>> = IbonRequests.downloadCollages()
    }
}
