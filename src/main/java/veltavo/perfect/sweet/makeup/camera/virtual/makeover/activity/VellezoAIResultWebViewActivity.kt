/*
 * Shows the web result page and connects the page's JavaScript to the app. The launch intent
 * supplies a promotion page URL and an eye shape. Back first steps through the web history, unless
 * a back or launcher request flag has been set. A launcher request restarts LauncherActivity in a
 * cleared task. The JS bridge answers genericGetData by rewriting the face-shape entry in the
 * page's JSON and posting it back. It answers redirectToPage with pageName vellezoRecommendList by
 * opening VellezoAITryProductCameraActivity with the product fields, and passes any other command
 * to the base bridge.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.appinfo.PfCommons
import app.vellezo.WebEvents
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import com.torletro.beautycircle.controller.fragment.TopBarFragment
import com.torletro.beautycircle.utility.js.JSEventHandler
import com.pf.common.gson.Gsonlizable
import com.pf.common.utility.Log
import com.google.gson.reflect.TypeToken
import json.GsonHelper
class VellezoAIResultWebViewActivity : WebViewerExActivity() {
    /**
     * Both flags are set on the UI thread just before handleBack runs. Once either is set, the
     * WebView history is bypassed.
     */
    private var backRequested = false
    private var launcherRequested = false
    /**
     * openTryProductPage does nothing while this is empty.
     */
    private var tryOnPromotionPageUrl: String = ""
    /**
     * Replaces the vellezoAIFaceShape value in data returned to the page. It falls back to the
     * default when the extra is absent.
     */
    private var eyeShape: String = ""

    override fun askShouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
        Log.debug(TAG,"[askShouldOverrideUrlLoading] - url: $url")
        return super.askShouldOverrideUrlLoading(webView, url)
    }

    override fun onBackBtnClicked() {
        Log.debug(TAG, "onBackBtnClicked")
        requestBackNavigation()
    }

    override fun handleBack(): Boolean {
        val webView = mWebView
        // Steps back inside the page only with history and no request flag. For example, after the
        // top-bar back sets backRequested, this is skipped and super.handleBack runs.
        if (webView != null && webView.canGoBack() && !backRequested && !launcherRequested) {
            Log.debug(TAG,"mWebView.goBack")
            webView.goBack()
            return true
        }

        if (launcherRequested) {
            Log.debug(TAG,"backToLauncher")
            // CLEAR_TASK together with NEW_TASK clears the current task, so the launcher starts
            // fresh and this activity is not kept under it.
            val backToLauncherIntent = Intent(applicationContext, LauncherActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
            startActivity(backToLauncherIntent)
            finish()
            return true
        }

        return super.handleBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent?.let {
            tryOnPromotionPageUrl = it.getStringExtra("TRY_ON_PROMOTION_PAGE_URL") ?: ""
            eyeShape = it.getStringExtra("EYE_SHAPE") ?: ""
        }

        // Shows back and right buttons. A right click goes through onRightBtnClick to launcher
        // navigation.
        getTopBarFragment().setButtons(
            -469762048,
            TopBarFragment.ButtonType.BACK,
            TopBarFragment.ButtonType.RIGHT,
            0)

        getTopBarFragment().setTitleMode(TopBarFragment.TITLE_MODE_CENTER)
    }

    private fun requestBackNavigation() {
        // The flag and handleBack run together on the UI thread, so handleBack always sees the
        // flag already set.
        PfCommons.runOnUiThread {
            backRequested = true
            handleBack()
        }
    }

    private fun requestLauncherNavigation() {
        PfCommons.runOnUiThread {
            launcherRequested = true
            handleBack()
        }
    }

    override fun onRightBtnClick(btn: View?) {
        requestLauncherNavigation()
    }

    /**
     * Routes the page's action calls to WebJsBridge.
     */
    override fun createJsBridge(webView: WebView): JsBridge {
        return WebJsBridge(this, webView)
    }

    class FaceShapeUpdater {
        companion object {
            /**
             * Update face shape in the map parsed from JSON
             * @param genericDataInfoMap Map parsed from the generic data of the web page
             * @param faceShape Face shape passed in the launching intent
             */
            fun updateFaceShape(genericDataInfoMap: MutableMap<String, Any>, faceShape: String) {
                // Only replaces an existing key and never adds one. For example,
                // {"vellezoAIFaceShape":"round"} with "almond" becomes "almond", while a map
                // without the key is unchanged.
                if (genericDataInfoMap.containsKey("vellezoAIFaceShape")) {
                    genericDataInfoMap["vellezoAIFaceShape"] = faceShape
                }
            }
        }
    }

    @Gsonlizable
    class TryProductParams {
        /**
         * Gson uses the no-argument constructor of this class, so fields missing from the JSON
         * keep their empty initial values.
         */
        val pageName: String = ""
        val shape: String = ""
        val productID: String = ""
        val skuID: String = ""
        val patternID: String = ""
        val subPalette: String = ""
    }

    inner class WebJsBridge(activity: Activity, webView: WebView): BaseJsBridge(activity, webView) {
        private val genericGetDataCommand = "genericGetData"
        private val redirectToPageCommand = "redirectToPage"

        /**
         * Compared against pageName in redirectToPage params, not against the command.
         */
        private val recommendListCommand = "vellezoRecommendList"

        private fun handleGenericData(genericDataInfo: String?) {
            // Null or empty data gets no reply.
            if (!genericDataInfo.isNullOrEmpty()) {
                val genericDataInfoMap: MutableMap<String, Any> =
                    GsonHelper.gson.fromJson(genericDataInfo, object : TypeToken<MutableMap<String, Any>>() {}.getType())

                // Update face shape to be that what we passed to webview
                FaceShapeUpdater.updateFaceShape(genericDataInfoMap, eyeShape)

                // Return data to web view
                val genericDataJsonString = GsonHelper.gson.toJson(genericDataInfoMap, object : TypeToken<Map<String, Any>>() {}.getType())
                Log.debug(TAG, "setGenericData genericDataJsonString: $genericDataJsonString")

                // The rewritten JSON goes back to the page as the event built by
                // WebEvents.setGenericData.
                postJsEvent {
                    wrapJsResult(genericDataJsonString)
                }
            }
        }

        private fun openTryProductPage(params: String?) {
            // Requires both params and a promotion URL. Otherwise the redirect is ignored.
            if (!params.isNullOrEmpty() && tryOnPromotionPageUrl.isNotEmpty()) {
                val tryProductParams = GsonHelper.gson.fromJson(params, TryProductParams::class.java)

                // Only a pageName of vellezoRecommendList, in any letter case, opens the camera;
                // other page names are dropped here.
                if (tryProductParams.pageName.equals(recommendListCommand, ignoreCase = true)) {
                    // Forwards this activity's own launch flag, so the camera keeps or clears
                    // sessions the same way.
                    val skipClearSession = intent != null && intent.getBooleanExtra("SKIP_CLEAR_SESSION_AND_BUFFER", false)

                    val tryProductIntent = Intent(this@VellezoAIResultWebViewActivity, VellezoAITryProductCameraActivity::class.java)
                    tryProductIntent.putExtra("TRY_ON_PROMOTION_PAGE_URL", tryOnPromotionPageUrl)
                    tryProductIntent.putExtra("shape", tryProductParams.shape)
                    tryProductIntent.putExtra("productID", tryProductParams.productID)
                    tryProductIntent.putExtra("skuID", tryProductParams.skuID)
                    tryProductIntent.putExtra("patternID", tryProductParams.patternID)
                    tryProductIntent.putExtra("subPalette", tryProductParams.subPalette)
                    tryProductIntent.putExtra("VELLEZO_AI_TRY_PRODUCT_MODE", true)
                    tryProductIntent.putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", skipClearSession)
                    // The extra key is read from the BACK_TARGET_FINISH string resource.
                    tryProductIntent.putExtra(
                        PfCommons.getAppContext().resources.getString(R.string.BACK_TARGET_FINISH), true)

                    // Open VellezoAITryProductCameraActivity
                    startActivity(tryProductIntent)
                }
            }
        }

        @JavascriptInterface
        override fun action(command: String?, params: String?) {
            Log.debug(TAG, "command: $command, params: $params")

            when {
                // Matching ignores case, so "GENERICGETDATA" is handled the same as
                // "genericGetData".
                genericGetDataCommand.equals(command, ignoreCase = true) -> {
                    handleGenericData(params)
                }
                redirectToPageCommand.equals(command, ignoreCase = true) -> {
                    openTryProductPage(params)
                }
                else -> super.action(command, params)
            }
        }

        private fun wrapJsResult(result: String): JSEventHandler.JsEvent {
            return WebEvents.setGenericData(result)
        }
    }

    companion object {
        private const val TAG = "VellezoAIResultWebViewActivity"
    }
}
