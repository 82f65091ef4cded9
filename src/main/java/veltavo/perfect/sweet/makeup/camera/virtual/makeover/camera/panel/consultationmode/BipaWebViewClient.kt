/*
 * Connects the WebView of the consultation privacy dialog to its fragment. When a real page
 * finishes loading, it clears the history once after the fragment has set its resumed flag, and it
 * marks the JavaScript handler ready. Link clicks go to the fragment's handleUrlOverride first,
 * and load errors are only logged.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pf.common.utility.Log

class BipaWebViewClient(private val fragment: ConsultationBipaAnnounceDialogFragment) : WebViewClient() {

    companion object {
        private const val TAG = "BipaAnnounceFragment"
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Loads of "about:blank" are skipped, so a blank page neither clears history nor marks the
        // handler ready.
        if (!"about:blank".equals(url)) {
            if (fragment.resumed) {
                fragment.webView?.let {
                    // The flag is reset before the history is cleared, so this happens once each
                    // time the fragment sets resumed.
                    fragment.resumed = false
                    it.clearHistory()
                }
            }
            if (null != fragment.jsHandler) {
                if (!TextUtils.isEmpty(url)) {
                    fragment.jsHandler?.markReady()
                }
            }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Log.debug(TAG, "request.url = ${request.url}")
        // Returning true stops the WebView from loading the URL itself.
        if (fragment.handleUrlOverride(view, request.url.toString())) {
            return true
        }
        return super.shouldOverrideUrlLoading(view, request)
    }


    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.debug(TAG, "WebView onReceivedError: $errorCode, description: $description")
    }
}
