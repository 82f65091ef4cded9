/*
 * Shows a non-cancelable dialog with a web page and waits for the user's consent. The page calls
 * the JavaScript bridge with the command "bipa_privatePolicy" and a JSON payload. On "agree" the
 * fragment records consent through the view model, whose isAgreedBipa LiveData then runs
 * agreeAction and dismisses the dialog. On "cancel" it dismisses the dialog and runs cancelAction.
 * A custom WebViewClient sends link clicks back through handleUrlOverride.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import aging.BipaInfoViewModelFactory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.Y4BBIPADialogEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.viewmodel.BipaInfoViewModel
import com.pf.common.gson.Gsonlizable
import com.pf.common.utility.Log
import deeplink.DeepLinkParser
import json.GsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils

/**
 * agreeAction runs only once the view model reports agreement, and cancelAction runs after the
 * user cancels on the page. A copy the system recreates (after a rotation) has no actions; its
 * host, recreated with it, shows its own again under the same tag.
 */
class ConsultationBipaAnnounceDialogFragment(private val agreeAction: Runnable = Runnable {}, private val cancelAction: Runnable = Runnable {}) : WebViewFragment() {

    companion object {
        private const val TAG = "BipaAnnounceFragment"
        private const val ARGUMENT_BIPA_PAGE_PATH_KEY = "bipa_privacy_page_path"
    }

    // Read from the arguments, this is null if the argument is absent, and it is passed unchanged
    // as the web viewer's RedirectUrl.
    private var privacyPagePath: String? = ""
    private val viewModel : BipaInfoViewModel by lazy {
        ViewModelProvider(this, BipaInfoViewModelFactory(Globals.getInstance())).get(BipaInfoViewModel::class.java)
    }
    // Lazy, so one client instance is reused for this fragment's WebView.
    private val webViewClient2 : BipaWebViewClient by lazy { BipaWebViewClient(this) }

    inner class JsBridge : WebViewFragment.ControlJsInterface() {

        @JavascriptInterface
        override fun action(command: String, params: String) {
            Log.debug(TAG, "command: $command, params: $params")
            if ("bipa_privatePolicy" == command) {
                // For example, the params {"action":"agree"} lead to setAgreeBipa(true). A payload
                // without action keeps "" and falls to the empty else branch.
                val payload = GsonHelper.JsonCodec.fromJson(params, ActionPayload::class.java)
                when (payload.action) {
                    "agree" -> {
                        // This does not dismiss the dialog; dismissal waits until isAgreedBipa
                        // reports true.
                        setAgreeBipa(true)
                        Y4BBIPADialogEvent(Y4BBIPADialogEvent.Operation.agree).logSync()
                    }
                    "cancel" -> {
                        disagreeBipa()
                        Y4BBIPADialogEvent(Y4BBIPADialogEvent.Operation.cancel).logSync()
                    }
                    else -> {}
                }
            }
        }
    }

    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        // The value 0 is fully transparent ARGB, so the dialog's own background shows through the
        // page.
        webView.setBackgroundColor(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        privacyPagePath = arguments?.getString(ARGUMENT_BIPA_PAGE_PATH_KEY)
        Y4BBIPADialogEvent(Y4BBIPADialogEvent.Operation.show).logSync()
        // Back presses and outside touches cannot close the dialog, so it closes only through a
        // page action or agreement.
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before the answer is refreshed, so an agreement already on
        // record dismisses the dialog as soon as it is reported.
        observeAgree()
        viewModel.updateBipaAnswer()
    }


    fun handleUrlOverride(view: WebView, url: String): Boolean {
        if (StringUtils.isEmpty(url)) {
            return false
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = DeepLinkParser.parse(uri).host
        // The privacy deep link opens the privacy page in the in-app web viewer
        if ("ymk4b" == scheme && host == "privacy") {
            val intent = Intent(requireActivity(), WebViewerExActivity::class.java)
            intent.putExtra("RedirectUrl", privacyPagePath)
            intent.putExtra("Title", getString(R.string.bc_user_profile_privacy))
            startActivity(intent)
            return true
        }
        return false
    }

    private fun handleAgreeResult(isAgree: Boolean) {
        // A false result is ignored and the dialog stays open.
        if (isAgree) {
            agreeAction.run()
            dismiss()
        }
    }

    // Called from the JavaScript bridge thread, so the work is moved to the main thread
    fun disagreeBipa() {
        lifecycleScope.launch(Dispatchers.Main) {
            dismiss()
            cancelAction.run()
        }
    }

    fun observeAgree() {
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.isAgreedBipa.observe(viewLifecycleOwner) { handleAgreeResult(it) }
    }

    fun setAgreeBipa(agreeBipa : Boolean) {
        // Bridge calls arrive off the main thread, so the work is posted to Main in lifecycleScope
        // and is cancelled if the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.agreeBipa(agreeBipa)
        }
    }

    override fun createJsInterface(webView: WebView) = JsBridge()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun attachWebViewClient(webView: WebView) {
        webView.webViewClient = webViewClient2
    }

    @Gsonlizable
    private class ActionPayload {
        /**
         * The private setter leaves assignment to Gson's reflection during parsing.
         */
        var action: String = ""
            private set
    }
}
