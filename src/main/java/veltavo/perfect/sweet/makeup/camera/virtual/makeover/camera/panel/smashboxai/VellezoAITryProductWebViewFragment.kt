/*
 * Hosts a web panel whose page drives eye shadow try-ons on the live camera through a JavaScript
 * bridge. A "tryProduct" command flows through handleTryProduct and tryProduct into a chain that
 * acquires a busy session on the main thread, then resolves palette and pattern on
 * YmkDatabase.queryScheduler (downloading SKU metadata when either is missing) and applies the
 * effect. Back on the main thread it watches the camera future, sends a tryout event and closes
 * the session. The shape, productId and skuId arguments are fed back to the page through
 * genericGetData, and imageData, set on each try-on, is read later by getSharedBitmap to overlay a
 * label on a shared image. setCameraCtrl must run before any try-on, and onActivityCreated before
 * the session is acquired.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.smashboxai

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.CameraEyeShadowPanel
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.WebViewFragment
import ycl.daltarex.clflurry.CLFlurryAgentHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKClickFeatureRoomPromotionButtonEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import app.beauty.settings.BeautyEffectBuilder
import checks.Preconditions2
import com.torletro.beautycircle.utility.js.JSEventHandler
import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.annotations.SerializedName
import com.pf.common.android.DeviceUtils
import com.pf.common.gson.Gsonlizable
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKFeatures
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.template.TemplateConsts
import app.sku.Result2
import io.reactivex.functions.Function
import app.ids.YmkDatabase
import app.futures.ChainedFuture
import java.io.Serializable
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref
import rx.SingleObservers
import app.editflow.Session
import app.util.CollectionUtils
import app.util.Exceptions
import app.util.ResourceUtils
import app.util.StringUtils2
import app.vellezo.WebEvents
import io.reactivex.Single
/**
 * Customizes the base web view fragment through its hooks: a JsBridge per WebView, a transparent
 * background, a scaled panel height and a WebViewClient that filters URL loads.
 */
class VellezoAITryProductWebViewFragment : WebViewFragment() {

    companion object {
        /**
         * Panel height in dp for a screen 360dp wide, rescaled to the real width in
         * configureRefreshLayout; it is lazy, so DeviceUtils is queried once, on first use.
         */
        private val LAYOUT_HEIGHT: Int by lazy {
            if (DeviceUtils.isTablet()) 94 else 151
        }
    }

    /**
     * lateinit, so a try-on that reaches applyEffect before setCameraCtrl has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tryProductCameraCtrl: CameraCtrl

    /**
     * Assigned in onActivityCreated and used by acquireBusySession for the duration of each try-on
     * chain.
     */
    private lateinit var baseSupport: BaseFragmentActivity.Support

    /**
     * shape, productId and skuId are filled from the fragment arguments, default to empty and are
     * echoed back to the page in handleGenericGetData.
     */
    private var shape = ""
    private var productId = ""
    private var skuId = ""
    /**
     * Holds the frameImage of the latest try-on. It is written on the thread that builds the
     * try-on chain and read inside getSharedBitmap on an io thread, hence the volatile. Empty
     * means no label is composed.
     */
    @Volatile
    private var imageData = ""
    /**
     * Holds every try-on subscription; onDestroy disposes it, which also runs each chain's
     * doFinally and releases its session.
     */
    private val disposables2 = io.reactivex.disposables.CompositeDisposable()

    /**
     * The first try-on reports user selection as false, and every later one as true.
     */
    private var isFirstTry = true
    /**
     * Created lazily, so one instance is shared by every attachWebViewClient call on this
     * fragment.
     */
    private val webViewClient by lazy {
        object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Blank-page loads neither clear history nor mark the handler ready.
                if (!TextUtils.equals("about:blank", url)) {
                    val _webView = webView
                    // resumed is inherited state. When set, the first real page load clears the
                    // history and resets the flag, so going back cannot land on earlier pages.
                    if (resumed && _webView != null) {
                        resumed = false
                        _webView.clearHistory()
                    }

                    // The handler is marked ready only after a named page has finished loading.
                    jsHandler?.let {
                        if (!url.isNullOrEmpty()) {
                            it.markReady()
                        }
                    }
                }
            }

            /**
             * handleUrlOverride decides first; the default client is asked only when it returns
             * false.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrlOverride(view, url)
                        || super.shouldOverrideUrlLoading(view, url)
            }

            /**
             * Load errors are only logged, with no retry and no error page.
             */
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                Log.debug("VellezoAIWebViewFragment", "WebView onReceivedError: $errorCode, description: ${description}")
            }
        }
    }

    fun setCameraCtrl(cameraCtrl: CameraCtrl) {
        tryProductCameraCtrl = cameraCtrl
    }

    /**
     * The palette is looked up by skuID. The pattern is read only when its item is already in the
     * file system, otherwise PatternData.NONE is used, which makes SkuDownloadFunction fetch
     * metadata.
     */
    private fun buildProductInfo(tryProductInfo: TryProductInfo, channelId: NetworkTaskHelper.NetworkTaskContext, beautyMode: BeautyMode): ProductInfo {
        val productId = tryProductInfo.productID
        val paletteId = tryProductInfo.skuID
        val patternId = tryProductInfo.patternID
        val palette = PanelDataCenter.getPalette(paletteId, false, channelId)
        val patternInfo = if (PanelDataCenter.isItemInFileSystem(patternId, channelId)) PanelDataCenter.getPatternInfo(patternId, channelId)
                          else YMKPrimitiveData.PatternData.NONE

        return ProductInfo(productId, paletteId, patternId, palette, patternInfo, beautyMode)
    }

    /**
     * Immutable bundle that carries the ids, the resolved palette and pattern and the beauty mode
     * through the try-on chain.
     */
    class ProductInfo(val productId: String, val paletteId: String, val patternId: String, val palette: YMKPrimitiveData.PaletteData,
                      val pattern: YMKPrimitiveData.PatternData?, val beautyMode: BeautyMode)

    /**
     * flatMap step of the try-on chain. It passes ProductInfo through when palette and pattern are
     * both resolved, otherwise it downloads SKU metadata for the product and resolves them again.
     */
    class SkuDownloadFunction(private val channelId: NetworkTaskHelper.NetworkTaskContext) : Function<ProductInfo, Single<ProductInfo>> {

        override fun apply(productInfo: ProductInfo): Single<ProductInfo> {
            // A null pattern counts as missing, just like the NONE sentinels.
            return if (productInfo.palette != YMKPrimitiveData.PaletteData.NONE
                    && productInfo.pattern != null
                    && productInfo.pattern != YMKPrimitiveData.PatternData.NONE) {
                Single.just(productInfo)
            } else downloadSkuMetadata(productInfo)
        }

        /**
         * Each downloaded item is unwrapped and its type checked against the beauty mode's feature
         * type, for example the string form of EYE_SHADOW's feature type. Any error or mismatch
         * fails the whole Single. toList waits for every item, but the list only signals success;
         * the real data comes from the repeated lookups.
         */
        private fun downloadSkuMetadata(productInfo: ProductInfo): Single<ProductInfo> {
            val skuType = productInfo.beautyMode.featureType.toString()
            val paletteId = productInfo.paletteId
            val patternId = productInfo.patternId

            return SkuManager2.getInstance()
                .downloadSkuIdsHigh(productInfo.productId)
                .map { result: Result2<SkuMetadata> -> extractSkuMetadata(result) }
                .map { metadata: SkuMetadata -> checkSkuType(skuType, metadata) }
                .toList()
                .map { list ->
                    buildProductInfoFromSku(paletteId, channelId, patternId, productInfo, list)
                }
        }

        /**
         * A missing value is turned into an exception through Exceptions.of and thrown, which ends
         * the stream with that error.
         */
        private fun extractSkuMetadata(result: Result2<SkuMetadata>): SkuMetadata {
            if (!result.hasValue()) {
                throw Exceptions.of(result.error)
            }
            return result.value
        }

        /**
         * A SKU of another type (say, lipstick metadata for an eye shadow try-on) aborts the
         * try-on with DownloadFailedException.
         */
        private fun checkSkuType(skuType: String, metadata: SkuMetadata): SkuMetadata {
            if (!TextUtils.equals(skuType, metadata.type)) {
                throw YMKNetworkAPI.DownloadFailedException()
            }
            return metadata
        }

        /**
         * Runs after a successful download. Unlike buildProductInfo, it reads the pattern without
         * checking the file system first.
         */
        private fun buildProductInfoFromSku(paletteId: String, channelId: NetworkTaskHelper.NetworkTaskContext,
                                            patternId: String, productInfo: ProductInfo,
                                            list: List<*>): ProductInfo {
            val palette = PanelDataCenter.getPalette(paletteId, false, channelId)
            val pattern = PanelDataCenter.getPatternInfo(patternId, channelId)

            return ProductInfo(productInfo.productId, paletteId, patternId, palette, pattern, productInfo.beautyMode)
        }
    }

    /**
     * Resolves the colors to apply. Color-set id strings are sorted shortest first and the first
     * one is used. For example, ids ["0,1,2", "1"] pick "1", giving colorIndex [1]. An empty id
     * string applies the whole palette with loaded intensities; otherwise the listed colors are
     * applied in index order.
     */
    @WorkerThread
    private fun applyProductInfo(productInfo: ProductInfo): ListenableFuture<ApplyEffectCtrl.EffectFeature> {
        val beautyMode = productInfo.beautyMode
        val paletteId = productInfo.paletteId
        val patternId = productInfo.patternId
        val palette = productInfo.palette
        val pattern = productInfo.pattern

        // Rejects a null pattern before any color lookup is done.
        Preconditions2.checkNotNull(palette)
        Preconditions2.checkNotNull(pattern)

        val colorList = PanelDataCenter.getColorsOfPalette(palette, NetworkTaskHelper.channelId())
        val sortedColorIndexes = PanelDataCenter.getColorSetIdsByIds(paletteId, null, NetworkTaskHelper.channelId())
        // Sorting is stable, so ids of equal length keep the order PanelDataCenter returned.
        sortedColorIndexes.sortWith(Comparator { o1, o2 -> compareByLength(o1, o2) })
        val paletteColorIndex = sortedColorIndexes[0]
        val colorIndex = parseIntList(paletteColorIndex)
        val newColorList = mutableListOf<YMKPrimitiveData.ColorData>()

        if (StringUtils2.isEmpty(paletteColorIndex)) {
            // With no color-set id, the pattern and palette intensities are filled into the full
            // color list, which is then passed both as the applied colors and as the palette
            // colors.
            val intensities = PanelDataCenter.loadPatternIntensities(patternId, paletteId, NetworkTaskHelper.channelId())
            TemplateConsts.PrimitiveDefaults.fillValues(colorList, intensities, 0)
            return applyEffect(beautyMode, paletteId, patternId, colorList, colorList, colorIndex)
        } else {
            // Entry i of colorIndex receives intensities[i]. For palette [A, B, C], id "2,0" and
            // intensities [40, 70], C gets 40 and A gets 70.
            val intensities = PanelDataCenter.loadPatternPaletteIntensities(patternId, paletteId, paletteColorIndex, NetworkTaskHelper.channelId())
            for (index in colorIndex.indices) {
                // An intensity beyond the list or an index beyond the palette is skipped silently
                // instead of throwing.
                if (index < intensities.size && colorIndex[index] < colorList.size) {
                    colorList[colorIndex[index]].setIntensity(intensities[index])
                }
            }

            // Builds the applied list in colorIndex order; in the example above, newColorList is
            // [C, A], while colorList still holds all three colors.
            for (index in colorIndex.indices) {
                if (colorIndex[index] < colorList.size) {
                    newColorList.add(colorList[colorIndex[index]])
                }
            }
            return applyEffect(beautyMode, paletteId, patternId, newColorList, colorList, colorIndex)
        }
    }

    /**
     * Compares only lengths, so "10" and "99" count as equal.
     */
    private fun compareByLength(o1: String, o2: String): Int {
        return o1.length.compareTo(o2.length)
    }

    /**
     * Applies [colorList] to the camera; [paletteColors] holds all colors of the palette.
     */
    private fun applyEffect(beautyMode: BeautyMode, paletteId: String, patternId: String,
                            colorList: List<YMKPrimitiveData.ColorData>, paletteColors: List<YMKPrimitiveData.ColorData>,
                            colorIndex: List<Int>): ListenableFuture<ApplyEffectCtrl.EffectFeature> {
        // Builds the camera configuration from palette, pattern and the applied colors. The first
        // setting goes to PanelDataCenter.applyEffectToMode before the makeup payload, built from
        // the full palette and the index list, is attached to every setting. The live camera's
        // future is returned unchanged.
        val colorState = tryProductCameraCtrl.applyEffectCtrl.newConfiguration(beautyMode)
            .setPaletteGuid(paletteId)
            .setPatternGuid(patternId)
            .setColors(colorList)
        val colorState2 = colorState
            .getSetting(0)
        PanelDataCenter.applyEffectToMode(beautyMode, colorState2)
        val colorState3 = colorState
            .setPayloadForAll(CameraEyeShadowPanel.buildMakeup(patternId, paletteId, paletteColors, colorIndex, NetworkTaskHelper.channelId()))
        val future = tryProductCameraCtrl.liveCamCtrl.applyEffect(colorState3.build())
        return future
    }

    /**
     * Returns false, letting the WebView load the URL, only for http and https, or when launching
     * a ymk deep link fails. Every other URL is consumed. For example, an https URL loads in
     * place, a ymk URL starts an activity and returns true, and a mailto URL is dropped. A null
     * URL makes Uri.parse throw, and that is treated as consumed.
     */
    private fun handleUrlOverride(v: WebView?, url: String?): Boolean {
        var override = true
        val param: Uri
        try {
            param = Uri.parse(url)
        } catch (e: NullPointerException) {
            return override
        }

        val scheme = param.scheme
        val host = param.host
        val path = param.pathSegments

        // This runs for every scheme: when the first path segment equals the host_iap_page string,
        // the activity intent is tagged with request code 1205.
        if (!CollectionUtils.isEmpty(path)) {
            val pp = path[0]
            if (getString(R.string.host_iap_page) == pp) {
                activity?.intent?.let {
                    it.putExtra("LIVE_PREVIEW_REQUEST_CODE_KEY", 1205)
                }
            }
        }

        if (!StringUtils2.isEmpty(scheme)) {
            if ("ymk" == scheme) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, param)
                    // Promotion info stored on the activity intent by handleOpenEvent is copied
                    // onto the deep-link intent only when it is Serializable.
                    val tmpExtra = activity?.intent?.extras?.get("FEATURE_ROOM_PROMOTE_BUTTON_INFO").let {
                        if (it is Serializable) {
                            it as? Serializable
                        } else {
                            null
                        }
                    }
                    if (tmpExtra != null) {
                        intent.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO", tmpExtra)
                    }
                    this.startActivity(intent)
                } catch (e: Exception) {
                    Log.error("VellezoAIWebViewFragment", "Not support deeplink: $param")
                    return false
                }

            }
        }

        // Case-insensitive, so an HTTPS scheme also loads in the WebView; ymk links that launched
        // fine fall through to here and return true.
        override = !(!StringUtils2.isEmpty(scheme) && (scheme.equals("http", true) || scheme.equals("https", true)))
        return override
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Log.debug("VellezoAIWebViewFragment", "onActivityCreated")
        // Reuses the activity's own Support when it has one, otherwise wraps the activity.
        // activity!! throws if the fragment is detached.
        baseSupport = if (activity is BaseFragmentActivity) {
            (activity as BaseFragmentActivity).support
        } else {
            BaseFragmentActivity.Support(activity!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.debug("VellezoAIWebViewFragment", "onCreate")
        // Arguments are read in onCreate, before the page exists, so they are in place when the
        // page asks for generic data.
        readArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.debug("VellezoAIWebViewFragment", "onCreateView")
        // An inflation failure yields a null view instead of crashing onCreateView.
        return try {
            inflater.inflate(R.layout.vellezo_ai_try_product_webview_fragment_layout, container, false)
        } catch (e: Throwable) {
            null
        }
    }

    override fun onDestroy() {
        Log.debug("VellezoAIWebViewFragment", "onDestroy")
        // The JS handler is closed and pending try-ons disposed before the base class tears down.
        if (jsHandler != null) {
            jsHandler!!.close()
        }
        disposables2.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        Log.debug("VellezoAIWebViewFragment", "onPause")
        webView?.onPause()
    }

    /**
     * Each WebView gets its own JsBridge, whose handlers reach this fragment's state.
     */
    override fun createJsInterface(webView: WebView): WebViewFragment.WebJsInterface {
        return JsBridge()
    }

    /**
     * Height equals LAYOUT_HEIGHT in dp, scaled by the screen width over 360dp. A phone 1080px
     * wide at density 3 is 360dp wide, giving 151 × 3 × 1 = 453px.
     */
    override fun configureRefreshLayout(layout: BiDirectionSwipeRefreshLayout?) {
        layout?.let {
            val params = it.layoutParams
            val deviceScale = ResourceUtils.getDensity()
            val deviceWidth = ResourceUtils.getScreenWidth() / deviceScale
            params.height = (LAYOUT_HEIGHT * deviceScale * (deviceWidth / 360)).toInt()
            Log.debug("VellezoAIWebViewFragment",
                "Device is $deviceWidth" + "dp. try product panel height: ${params.height}" +
                        "px, ${params.height / deviceScale}dp"
            )
            it.layoutParams = params
        }
    }

    override fun configureWebView(webView: WebView) {
        // Lets whatever lies beneath the fragment show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun attachWebViewClient(webView: WebView) {
        webView.webViewClient = this.webViewClient
    }

    /**
     * Bridge called by the page. Command names match case-insensitively and unknown commands are
     * ignored. JavascriptInterface methods run on a WebView background thread, not the main
     * thread.
     */
    inner class JsBridge : WebViewFragment.BaseWebJsInterface() {
        private val genericGetDataCommand = "genericGetData"
        private val tryProductCommand = "tryProduct"
        private val networkStatusCommand = "networkStatus"
        private val eventCommand = "event"
        private val vellezoOpenEventCommand = "vellezoOpenEvent"
        private val gson: com.google.gson.Gson = com.google.gson.GsonBuilder().create()
        private val vellezoAIFaceType = "vellezoAIFace"

        @JavascriptInterface
        override fun action(command: String?, params: String?) {
            Log.debug("VellezoAIWebViewFragment", "command: $command, params: $params")
            // Only the first matching command runs; the order of the branches does not matter,
            // since the names are distinct.
            when {
                genericGetDataCommand.equals(command, true) -> handleGenericGetData(params)
                tryProductCommand.equals(command, true) -> handleTryProduct(params)
                networkStatusCommand.equals(command, true) -> handleNetworkStatus()
                eventCommand.equals(command, true) -> handleEvent(params)
                vellezoOpenEventCommand.equals(command, true) -> handleOpenEvent(params)
            }
        }

        private fun handleEvent(params: String?) {
            if (params != null && params.isNotEmpty()) {
                // Expects a JSON array of the form [eventName, infoObject]. Only the
                // promotion-button event is forwarded, and url_correct equal to "yes" maps to
                // true, anything else to false.
                val reportEvent = gson.fromJson(params, GenericListType().type) as List<*>
                val event = reportEvent[0] as? String
                val info = reportEvent[1] as? Map<*, *>
                if (TextUtils.equals(event, "YMK_Click_FeatureRoom_PromotionButton") && info != null) {
                    YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.fromName(info["page"] as String?))
                    YMKClickFeatureRoomPromotionButtonEvent.Builder(info["sku_guid"] as String?, info["item_guid"] as String?, info["button_name"] as String?)
                        .setEventFeature(YMKFeatures.fromFeatureName(info["feature"] as CharSequence?))
                        .setUrlCorrect(TextUtils.equals(info["url_correct"] as CharSequence?, "yes"))
                        .setFaceAttribute(info["face_attribute"] as String?).build().send()
                }
            }
        }

        private fun handleOpenEvent(params: String?) {
            if (params != null && params.isNotEmpty()) {
                // Sets the event page and stores the button info, with button name "purchase", on
                // the activity intent, where handleUrlOverride picks it up when a ymk link is
                // opened.
                val featureRoomPromotionInfo = gson.fromJson(params, FeatureRoomPromotionInfo::class.java)
                YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.fromName(featureRoomPromotionInfo.page))
                activity?.intent?.putExtra("FEATURE_ROOM_PROMOTE_BUTTON_INFO",
                    YMKClickFeatureRoomPromotionButtonEvent.Builder(featureRoomPromotionInfo.skuGuid, featureRoomPromotionInfo.itemGuid, "purchase")
                        .setFaceAttribute(featureRoomPromotionInfo.faceAttribute).build().buttonInfo)
            }
        }

        private fun handleGenericGetData(params: String?) {
            if (params != null && params.isNotEmpty()) {
                // An existing "vellezoAIFaceProduct" key is replaced with this fragment's
                // arguments. The two JS events below are queued in order: data first, then
                // initTryProduct.
                val genericDataInfoMap = gson.fromJson(params, GenericMapType().type) as MutableMap<String, Any?>
                // The product always carries the current argument values, empty strings for
                // missing arguments.
                val product = VellezoAIFaceProduct(shape, productId, skuId)
                GenericDataHelper.addProductIfPresent(genericDataInfoMap, product)
                val genericDataJsonString = gson.toJson(genericDataInfoMap, GenericStringMapType().type)
                executeJsEvent(Callable<JSEventHandler.JsEvent> {
                    parseGenericData(genericDataJsonString)
                })
                executeJsEvent(Callable<JSEventHandler.JsEvent> {
                    this@JsBridge.defaultGenericData()
                })

            }
        }

        /**
         * The session is acquired on the main thread, lookups run on queryScheduler, and the
         * result comes back on the main thread. doFinally closes the session on success, error or
         * disposal. tryProduct itself is called while the chain is being built, so its bookkeeping
         * runs at once on the bridge thread, before the session is taken.
         */
        private fun handleTryProduct(params: String?) {
            if (params != null && params.isNotEmpty()) {
                val tryProductInfo = gson.fromJson(params, TryProductInfo::class.java)
                // Only the vellezoAIFace command type triggers a try-on. Other types are dropped.
                if (vellezoAIFaceType.equals(tryProductInfo.commandType, true)) {
                    // Ref carries the session from the acquiring lambda to doFinally, because it
                    // is obtained inside the chain.
                    val busySession = Ref.ObjectRef<Session>()
                    disposables2.add(io.reactivex.Completable.fromRunnable { acquireBusySession(busySession, this@VellezoAITryProductWebViewFragment) }
                        .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .observeOn(YmkDatabase.queryScheduler)
                        .andThen(tryProduct(tryProductInfo))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally { releaseBusySession(busySession) }
                        .subscribe({ future -> observeTryProduct(future) }, { e -> logTryProductError(e) })
                    )
                }
            }
        }

        private fun handleNetworkStatus() {
            // Replies with the networkStatus event; params are ignored.
            executeJsEvent(Callable<JSEventHandler.JsEvent> {
                this@JsBridge.emptyGenericData()
            })
        }

        /**
         * Waits for the camera's effect future. Success records a tryout event and failure is only
         * logged.
         */
        private fun observeTryProduct(future: ListenableFuture<ApplyEffectCtrl.EffectFeature>) {
            ChainedFuture.wrap(future).addCallback(object : FutureCallback<ApplyEffectCtrl.EffectFeature> {
                override fun onSuccess(result: ApplyEffectCtrl.EffectFeature?) {
                    Log.debug("VellezoAIWebViewFragment", "[tryProduct onSuccess] - onSuccess")
                    recordTryoutEvent()
                }

                // Always reports an eye shadow tryout on the LIVE_CAM page. The event is built on
                // the calling thread and applied and sent on CLFlurryAgentHelper.SCHEDULER; the
                // result is discarded through SingleObservers.empty.
                private fun recordTryoutEvent() {
                    val eyeShadowFeature = BeautyMode.EYE_SHADOW.getEventFeature()
                    val ymkTryoutEvent = YMKTryoutEvent(eyeShadowFeature, YMKTryoutEvent.Page.LIVE_CAM)
                    ymkTryoutEvent.addFaceAttribute()
                    Single.fromCallable(Callable<YMKTryoutEvent> {
                        YMKApplyBaseEvent.applySingleItem(eyeShadowFeature, BeautyEffectBuilder.createEyeShadowData(), ymkTryoutEvent)
                        ymkTryoutEvent.submit().send()
                        ymkTryoutEvent
                    }).subscribeOn(CLFlurryAgentHelper.SCHEDULER).subscribe(SingleObservers.empty())
                }

                override fun onFailure(t: Throwable) {
                    Log.errorThrowable("VellezoAIWebViewFragment", "[tryProduct onSuccess] - onFailure: ", t)
                }
            })
        }

        private fun logTryProductError(e: Throwable) {
            Log.errorThrowable("VellezoAIWebViewFragment", "[tryProduct] - onFailure: ", e)
        }

        private fun parseGenericData(genericDataJsonString: String): JSEventHandler.JsEvent {
            return WebEvents.setGenericData(genericDataJsonString)
        }

        private fun defaultGenericData(): JSEventHandler.JsEvent {
            return WebEvents.initTryProduct()
        }

        private fun emptyGenericData(): JSEventHandler.JsEvent {
            return WebEvents.networkStatus()
        }

        /**
         * If the chain is disposed before this runs, element stays null and releaseBusySession
         * does nothing.
         */
        private fun acquireBusySession(busySession: Ref.ObjectRef<Session>, fragment: VellezoAITryProductWebViewFragment) {
            busySession.element = fragment.baseSupport.acquireSession()
        }

        private fun releaseBusySession(busySession: Ref.ObjectRef<Session>) {
            val session = busySession.element
            session?.close()
        }
    }

    /**
     * When imageData is empty, the Single returns makeupResultImage unchanged, not scaled to the
     * target. Otherwise the label is decoded, scaled to the image's width, drawn along the bottom
     * of a copy of the image, and the composite is fitted into targetWidth × targetHeight. The
     * work runs on the io scheduler.
     */
    fun getSharedBitmap(makeupResultImage: Bitmap, targetWidth: Int, targetHeight: Int): Single<Bitmap> {
        Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 1")

        // Maps src onto dst with the given fit; with CENTER the scale is uniform, so aspect ratio
        // is kept.
        fun scaleMatrix(src: RectF, dst: RectF, scaleToFit: Matrix.ScaleToFit): Matrix {
            return Matrix().also { it.setRectToRect(src, dst, scaleToFit) }
        }

        return Single.fromCallable(Callable<Bitmap> {
            Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 2")
            if (imageData.length != 0) {
                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 3 pureBase64Encoded")
                // Everything up to and including the first comma is dropped before decoding. With
                // no comma, indexOf gives -1 and the whole string is decoded.
                val pureBase64Encoded = imageData.substring(imageData.indexOf(",") + 1)
                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 4 Base64.decode")
                val decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT)
                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 5 decodeByteArray")
                val decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)

                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 6")
                // For a 1080×1440 result and a 540×100 label, the factor is 2, so the label
                // becomes 1080×200 and is drawn at y = 1240.
                val scalarFactor = makeupResultImage.width.toFloat() / decodedBitmap.width
                val scaledProductLabel = Bitmap.createBitmap(
                    decodedBitmap,
                    0,
                    0,
                    decodedBitmap.width,
                    decodedBitmap.height,
                    scaleMatrix(
                        RectF(0f, 0f, decodedBitmap.width.toFloat(), decodedBitmap.height.toFloat()),
                        RectF(0f, 0f, makeupResultImage.width.toFloat(), scalarFactor * decodedBitmap.height),
                        Matrix.ScaleToFit.CENTER
                    ),
                    true
                )
                // createBitmap can return the source itself, so the decoded bitmap is recycled
                // only when a new one was made.
                if (scaledProductLabel !== decodedBitmap) {
                    decodedBitmap.recycle()
                }

                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 7")
                val paint = Paint(Paint.FILTER_BITMAP_FLAG)
                // Drawing happens on a fresh bitmap, so the caller's makeupResultImage is never
                // modified.
                val unscaledResultImage = Bitmap.createBitmap(makeupResultImage.width, makeupResultImage.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(unscaledResultImage)
                canvas.drawBitmap(makeupResultImage, 0f, 0f, paint)

                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 8")
                canvas.drawBitmap(scaledProductLabel, 0f, (makeupResultImage.height - scaledProductLabel.height).toFloat(), paint)

                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 9")
                // Because CENTER keeps the aspect ratio, the output size may differ from the
                // target. A 1080×1440 composite fitted into 1000×1000 comes out at 750×1000.
                val finalResult = Bitmap.createBitmap(
                    unscaledResultImage,
                    0,
                    0,
                    unscaledResultImage.width,
                    unscaledResultImage.height,
                    scaleMatrix(
                        RectF(0f, 0f, makeupResultImage.width.toFloat(), makeupResultImage.height.toFloat()),
                        RectF(0f, 0f, targetWidth.toFloat(), targetHeight.toFloat()),
                        Matrix.ScaleToFit.CENTER
                    ),
                    true
                )
                // Same rule as above: the intermediate composite is recycled only when scaling
                // produced a new bitmap.
                if (finalResult !== unscaledResultImage) {
                    unscaledResultImage.recycle()
                }

                Log.verbose("VellezoAIWebViewFragment", "getSharedBitmap flag 10")
                finalResult
            } else {
                makeupResultImage
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Does nothing without arguments; each missing key or null value leaves an empty string.
     */
    private fun readArguments() {
        arguments?.let {
            shape = it.getString("shape", "")
            productId = it.getString("productID", "")
            skuId = it.getString("skuID", "")
        }
    }

    /**
     * The beauty mode is always EYE_SHADOW. channelId is read once and used for every lookup in
     * this chain, which runs on YmkDatabase.queryScheduler.
     */
    private fun tryProduct(tryProductInfo: TryProductInfo): Single<ListenableFuture<ApplyEffectCtrl.EffectFeature>> {
        val channelId = NetworkTaskHelper.channelId()
        val beautyMode = BeautyMode.EYE_SHADOW
        // The second flag passed to setUserSelection is always false here.
        YMKTryoutEvent.setUserSelection(!isFirstTry, false)
        isFirstTry = false
        // Replaced on every try-on, so a try-on without frameImage turns label composition off in
        // getSharedBitmap.
        imageData = tryProductInfo.frameImage
        Log.debug("VellezoAIWebViewFragment", "[tryProduct] - productId: ${tryProductInfo.productID}, skuID: ${tryProductInfo.skuID}, " +
                "patternId: ${tryProductInfo.patternID}, channelId: $channelId")

        // Build, then optional download, then apply: each step needs the previous step's
        // ProductInfo, and a failure at any step skips the rest and reaches logTryProductError.
        return Single
            .fromCallable(Callable<ProductInfo> {
                buildProductInfo(tryProductInfo, channelId, beautyMode)
            })
            .flatMap(SkuDownloadFunction(channelId))
            .map { productInfo: ProductInfo ->
                applyProductInfo(productInfo)
            }
            .subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Splits on commas, skips empty parts, trims each part and parses it with toInt. For example,
     * " 2, 0," gives [2, 0]. A part that is not a number throws NumberFormatException.
     */
    private fun parseIntList(paletteColorIndex: String?): List<Int> {
        val colorIndex = mutableListOf<Int>()

        if (!TextUtils.isEmpty(paletteColorIndex)) {
            for (part in paletteColorIndex!!.split(",").iterator()) {
                if (!TextUtils.isEmpty(part)) {
                    // Skip leading and trailing whitespace before parsing
                    var len = part.length - 1
                    var st = 0
                    var off = 0

                    // While off is 0, st moves past leading characters at or below the space code;
                    // after the first visible one, len moves back over trailing ones. For " 12 ",
                    // st ends at 1 and len at 2, giving "12".
                    while (st <= len) {
                        val index = if (off == 0) st else len
                        val codePoint = part[index].code
                        val match = codePoint <= ' '.code
                        if (off == 0) {
                            if (!match) {
                                off = 1
                            } else {
                                st++
                            }
                        } else {
                            if (!match) break
                            len--
                        }
                    }

                    colorIndex.add(part.subSequence(st, len + 1).toString().toInt())
                }
            }
        }

        return colorIndex
    }

    /**
     * Filled by Gson from the tryProduct params; fields the JSON leaves out keep their
     * empty-string initializers.
     */
    @Gsonlizable
    class TryProductInfo {
        val commandType: String = ""
        val frameImage: String = ""
        val patternID: String = ""
        val productID: String = ""
        val skuID: String = ""
        private val subPalette: String = ""
    }

    /**
     * Snake_case keys from the page map onto these fields. handleOpenEvent reads skuGuid,
     * itemGuid, page and faceAttribute.
     */
    @Gsonlizable
    class FeatureRoomPromotionInfo {
        @SerializedName("button_name")
        private val buttonName: String = ""
        private val feature: String = ""
        @SerializedName("sku_guid")
        val skuGuid: String = ""
        @SerializedName("item_guid")
        val itemGuid: String = ""
        private val network: String = ""
        val page: String = ""
        @SerializedName("face_attribute")
        val faceAttribute: String = ""
        private val ver: String = ""
        @SerializedName("url_correct")
        private val urlCorrect: String = ""
    }

    /**
     * Serialized into the generic-data map, so shape, productID and skuID become its JSON keys.
     */
    @Gsonlizable
    class VellezoAIFaceProduct(private val shape: String = "", private val productID: String = "", private val skuID: String = "")

    class GenericDataHelper {
        companion object {
            /**
             * Replaces the value only when the page already sent the key; it never adds the key.
             */
            fun addProductIfPresent(genericDataInfoMap: MutableMap<String, Any?>, vellezoAIFaceProduct: VellezoAIFaceProduct) {
                if (genericDataInfoMap.containsKey("vellezoAIFaceProduct")) {
                    genericDataInfoMap["vellezoAIFaceProduct"] = vellezoAIFaceProduct
                }
            }
        }
    }

    /**
     * TypeToken subclasses keep the generic types for Gson: a list for event arrays, and maps for
     * parsing and re-serializing generic data.
     */
    class GenericListType : com.google.gson.reflect.TypeToken<List<Any>>()
    class GenericMapType : com.google.gson.reflect.TypeToken<MutableMap<String, Any?>>()
    class GenericStringMapType : com.google.gson.reflect.TypeToken<Map<String, Any?>>()
}
