/*
 * Builds the shared base for the AI product panels: a recommended-product list, a pattern list and
 * a "perfect color" button, all read from the AI recommendation response held by
 * ConsultationModeUnit.AiRecommendHelper. The companion PanelHelper turns that response into
 * ColorData lists, pattern GUIDs and LiveSettings entries, and writes them per beauty mode in
 * applyEffects. The fragment first builds a colour map on the query scheduler and pairs it with
 * the products on an io thread. It then creates the product adapter on the main thread and loads
 * the pattern list after it. The product list, pattern list and perfect-colour button all share
 * appliedProducts, colorMap and the two adapters, and effect work is pushed to the camera's apply
 * executor or an io thread.
 */
package app.ai.panel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import app.beauty.settings.LiveBaseFragment
import app.ids.YmkDatabase
import app.share.CameraEventListener
import app.threading.ThreadChecks
import app.util.CollectionUtils
import app.response.ProductResponse
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIPatternAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.AIProductAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode.ConsultationPanelBase2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.MultiProductItemInfoUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.google.common.collect.Collections2
import com.google.common.collect.Lists
import com.google.common.util.concurrent.ListenableFutureTask
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.ApplyEffectCtrl
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData.ColorData
import java.util.ArrayList
import java.util.HashMap
import kotlin.Pair
import rx.ErrorConsumers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
/**
 * Subclasses choose the mode through getBeautyMode and can override onApplyEffects, refresh,
 * isAvailable, isPatternButtonVisible, isMultiProductMode and recommendedProducts; the base keeps
 * BeautyMode.UNDEFINED and an empty onApplyEffects.
 */
open class AIProductBasePanel : LiveBaseFragment() {

    /**
     * A helper object that provide common implementation of data source function.
     */
    companion object PanelHelper {
        private const val TAG = "AIProductBasePanel"
        /**
         * Intensity used by getIntensity for every mode except blush.
         */
        private const val DEFAULT_EFFECT_INTENSITY = 80
        /**
         * Colour codes are compared by their last six hex digits (RRGGBB); longer codes carry
         * extra leading or trailing characters that callers strip or parse.
         */
        private const val VALID_COLOR_CODE_LENGTH = 6
        /**
         * Used as the LiveSettings label, the effect-config name and the eye-shadow pattern effect
         * name in applyEffects.
         */
        private const val EXTRA_TRACKING_NAME = "ai_product"

        /**
         * Asserts it is off the main thread, then maps each recommended product to a ProductItem
         * keyed by its SKU item GUID, resolving the beauty mode from the SKU type XML name and
         * reading SKU info from the DAO.
         */
        @WorkerThread
        fun loadRecommendedProducts(): List<AIProductAdapter.ProductItem> {
            ThreadChecks.assertNotMainThread()
            val recommendList = ConsultationModeUnit.AiRecommendHelper.getAiRecommendPerfectColorModeResponse().recommendProducts
            val products = ArrayList<AIProductAdapter.ProductItem>()

            for (recommend in recommendList) {
                val skuTypeXmlName = recommend.skuTypeXmlName
                val productIcon = recommend.productIcon
                var shadeName = recommend.shadeName
                val skuGuid = recommend.skuGuid
                val skuItemGuid = recommend.skuItemGuid
                val hexColorCodes = recommend.hexColorCodes

                val beautyMode = SkuTemplateUtils.getBeautyMode(skuTypeXmlName)
                // firstOrNull yields null when the DAO has no info for the GUID; that null is
                // passed on to getSkuName unchanged.
                val info = SkuManager2.getSkuDao().getSkuInfos(listOf(skuGuid), SkuUnit2.isInWhiteList(skuGuid)).firstOrNull()

                // Eye-shadow items keep the shade name from the response; every other mode
                // replaces it with the SKU name.
                if (beautyMode != BeautyMode.EYE_SHADOW) {
                    shadeName = SkuUnit2.getSkuName(info)
                }

                products.add(
                        AIProductAdapter.ProductItem(
                                skuItemGuid,
                                shadeName,
                                productIcon,
                                hexColorCodes,
                                beautyMode
                        )
                )
            }

            return products
        }

        /**
         * Keeps the last six characters, so "12ABCDEF" becomes "ABCDEF". A shorter code is logged
         * through wtfThrowable and returned unchanged.
         */
        fun normalizeColorCode(colorCode: String): String {
            var colorCode = colorCode
            if (colorCode.length < VALID_COLOR_CODE_LENGTH) {
                Log.wtfThrowable(TAG, IllegalArgumentException("Color code has less than $VALID_COLOR_CODE_LENGTH characters!"))
            } else {
                colorCode = colorCode.substring(colorCode.length - VALID_COLOR_CODE_LENGTH)
            }
            return colorCode
        }

        /**
         * Blush takes its default from LiveSettings.defaultIntensity; every other mode gets 80.
         */
        fun getIntensity(beautyMode: BeautyMode): Int {
            return if (beautyMode == BeautyMode.BLUSH) LiveSettings.defaultIntensity(beautyMode).toInt() else DEFAULT_EFFECT_INTENSITY
        }

        /**
         * Picks the pattern of the first lipstick product's palette, blocking on the lookup, and
         * otherwise falls back to the first pattern in the response's lipstickPatterns.
         */
        fun getDefaultPatternId(products: List<AIProductAdapter.ProductItem>): String {
            if (!CollectionUtils.isEmpty(products)) {
                for (product in products) {
                    if (product.beautyMode === BeautyMode.LIP_STICK) {
                        // blockingGet waits on the calling thread, so this path is only reached
                        // from worker threads such as applyEffects.
                        return PanelDataCenter.getPatternByPaletteId(product.paletteId).blockingGet().patternID
                    }
                }
            }
            return getRecommendPerfectMisc().lipstickPatterns[0]
        }

        /**
         * Builds a ColorData from a code with getIntensity as intensity. Lipstick codes longer
         * than six characters are split into a prefix and a colour; other modes only drop a
         * two-character prefix.
         */
        fun createColor(beautyMode: BeautyMode, colorCode: String): ColorData {
            when (beautyMode) {
                BeautyMode.LIP_STICK -> {
                    val finish: String
                    var strength = 0
                    var nSize = 0
                    // For lipstick, "1E0A00FF8040" gives colour "#FF8040" from the characters
                    // after index 6, strength 0x1E = 30 from characters 0–1 and size 0x0A = 10
                    // from characters 2–3. Characters 4–5 are not read.
                    if (colorCode.length > VALID_COLOR_CODE_LENGTH) {
                        finish = colorCode.substring(VALID_COLOR_CODE_LENGTH)
                        strength = Integer.parseInt(colorCode.substring(0, 2), 16)
                        nSize = Integer.parseInt(colorCode.substring(2, 4), 16)
                        return ColorData(
                                Color.parseColor("#$finish"),
                                getIntensity(beautyMode),
                                "",
                                strength,
                                nSize,
                                false,
                                0,
                                ColorData.Extra.parse(""),
                                0,
                                ""
                        )
                    } else {
                        // A plain six-digit code goes straight to Color.parseColor, with -1 for
                        // strength and size and null for the text fields.
                        return ColorData(
                                Color.parseColor("#$colorCode"),
                                getIntensity(beautyMode),
                                null,
                                -1,
                                -1,
                                false,
                                0,
                                null,
                                0,
                                null
                        ).apply {
                            setIntensity(getIntensity(beautyMode))
                        }
                    }

                }

                else -> {
                    // A longer code loses its first two characters, so "80FF8040" is parsed as
                    // "#FF8040"; a six-digit code is used as is.
                    val realcolorCode = if (colorCode.length > VALID_COLOR_CODE_LENGTH) colorCode.substring(2) else colorCode
                    return ColorData(
                            Color.parseColor("#$realcolorCode"),
                            getIntensity(beautyMode),
                            null,
                            -1,
                            -1,
                            false,
                            0,
                            null,
                            0,
                            null
                    ).apply {
                        setIntensity(getIntensity(beautyMode))
                    }

                }
            }
        }

        /**
         * The full palette for lipstick, blush or eye shadow from the response's misc info; any
         * other mode gets an empty list.
         */
        fun getPaletteColorCodes(beautyMode: BeautyMode): List<String> {
            when (beautyMode) {
                BeautyMode.LIP_STICK -> return getRecommendPerfectMisc().lipstickPaletteColors
                BeautyMode.BLUSH -> return getRecommendPerfectMisc().blushPaletteColors
                BeautyMode.EYE_SHADOW -> return getRecommendPerfectMisc().eyeShadowPaletteColors
                else -> return emptyList()
            }
        }

        /**
         * Chooses the recommended colours for a mode, falling back to the palette where
         * recommendations are missing; unsupported modes get an empty list.
         */
        fun getColorCodesForMode(beautyMode: BeautyMode): List<String> {
            when (beautyMode) {
                BeautyMode.LIP_STICK -> {
                    // If the recommended color code list is empty or starts with null, use the default colors.
                    val colorCodes = getRecommendPerfectMisc().lipstickRecommendColors
                    return if (CollectionUtils.isEmpty(colorCodes) || colorCodes[0] == null) {
                        getRecommendPerfectMisc().lipstickPaletteColors
                    } else colorCodes
                }
                BeautyMode.BLUSH -> {
                    val colorCodes = getRecommendPerfectMisc().blushRecommendColors
                    return if (CollectionUtils.isEmpty(colorCodes) || colorCodes[0] == null) {
                        getRecommendPerfectMisc().blushPaletteColors
                    } else colorCodes
                }
                // Eye shadow is merged slot by slot: recommended [A, null, C] with palette [X, Y,
                // Z] gives [A, Y, C]. The result has the length of the recommended list.
                BeautyMode.EYE_SHADOW -> {
                    val upperColorCodes = getRecommendPerfectMisc().eyeShadowRecommendColors
                    val lowerColorCodes = getRecommendPerfectMisc().eyeShadowPaletteColors

                    val result = ArrayList<String>()
                    for (i in upperColorCodes.indices) {
                        if (upperColorCodes[i] != null) {
                            result.add(upperColorCodes[i])
                        } else {
                            result.add(lowerColorCodes[i])
                        }
                    }

                    return result
                }
                else -> return emptyList()
            }
        }

        /**
         * Returns a Single of pattern GUIDs for the mode. The config scan runs at call time, while
         * the eye-shadow filter runs only when the Single is subscribed.
         */
        fun getPatternGuids(beautyMode: BeautyMode): Single<List<String>> {
            //1. Collect the pattern GUIDs of this beauty mode
            val patterns = ArrayList<String>()
            for (pattern in ConsultationModeUnit.getInstance().patternConfig.patterns) {
                if (SkuTemplateUtils.getBeautyMode(pattern.type) == beautyMode) {
                    patterns.addAll(pattern.guidList)
                }
            }
            //2. Return pattern selection per beauty mode
            when (beautyMode) {
                BeautyMode.LIP_STICK -> {
                    // Lipstick ignores the GUIDs collected from the config and uses the response's
                    // own pattern list.
                    return Single.just(getRecommendPerfectMisc().lipstickPatterns)
                }
                BeautyMode.BLUSH -> {
                    return Single.just(patterns)
                }
                BeautyMode.EYE_SHADOW -> {
                    //Keep the patterns whose color count matches the palette
                    return Observable.fromIterable(patterns)
                            .filter { input ->
                                val preColorCount = PanelDataCenter.getPatternColors(input).size
                                preColorCount == getPaletteColorCodes(beautyMode).size
                            }.toList()
                }
                else -> return Single.just(emptyList())
            }
        }

        /**
         * Every PanelHelper method that needs palettes, recommended colours or lipstick patterns
         * reads them through here.
         */
        fun getRecommendPerfectMisc(): ProductResponse.MiscInfo {
            return ConsultationModeUnit.AiRecommendHelper.getAiRecommendPerfectColorModeResponse().recommendProductMisc
        }

        /**
         * For each mode, fills LiveSettings with a ColorData list, a pattern GUID and, for
         * lipstick and eye shadow, a payload, then applies and activates the mode. Recommended
         * colours are used when enableFeature is true, otherwise the plain palette.
         */
        @WorkerThread
        fun applyEffects(
                enableFeature: Boolean, effects: List<BeautyMode>,
                productColors: HashMap<String, ColorData>
        ) {
            val settings = LiveSettings.getInstance()
            for (mode in effects) {

                val colorCodes: List<String>
                if (enableFeature) {
                    colorCodes = getColorCodesForMode(mode)
                } else {
                    colorCodes = getPaletteColorCodes(mode)
                }
                val effectColorCode = ArrayList<ColorData>()
                for (colorCode in colorCodes) {
                    // The key is normalised and lowercased the same way buildColorMap builds its
                    // keys, so the lookup matches.
                    val filteredColorCode = normalizeColorCode(colorCode).lowercase()
                    val color: ColorData
                    // Blush never takes a product colour; it always builds a fresh one from the
                    // code.
                    if (productColors.keys.contains(filteredColorCode) && mode !== BeautyMode.BLUSH) {
                        // Use product color when color code contains in the color map.
                        color = productColors[filteredColorCode]!!
                    } else {
                        color = createColor(mode, colorCode)
                        color.setIntensity(getIntensity(mode))
                    }
                    effectColorCode.add(color)
                }
                // The label is set before setEffectsForMode so the effects written next carry this
                // tracking name.
                settings.setLabel(EXTRA_TRACKING_NAME)

                settings.setEffectsForMode(mode, effectColorCode)

                // Products are reloaded for every mode when enableFeature is true. When it is
                // false the list is empty, so lipstick falls back to the first misc lipstick
                // pattern.
                val products = if (enableFeature) loadRecommendedProducts() else emptyList()
                var category: String?
                if (mode === BeautyMode.LIP_STICK) {
                    category = getDefaultPatternId(products)
                } else {
                    category = settings.getPrimaryColor(mode)

                }

                // When no pattern or primary colour is known, the first GUID from getPatternGuids
                // is used.
                if (TextUtils.isEmpty(category)) {
                    val patterns = PanelHelper.getPatternGuids(mode).blockingGet()
                    if (CollectionUtils.isEmpty(patterns)) {
                        // A mode with no patterns is skipped after its colours are already in
                        // settings, so it gets no pattern, payload or activation in this call.
                        continue
                    }
                    category = patterns?.get(0)
                }

                when (mode) {
                    BeautyMode.LIP_STICK -> {
                        // Lipstick's payload comes from an effect handler built from the chosen
                        // pattern as category.
                        val effectConfig = ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                                .setMode(mode)
                                .setName(EXTRA_TRACKING_NAME)
                                .setCategory(category)
                                .build()

                        settings.setPatternGuid(mode, category)
                        settings.putPayload(
                                mode,
                                PanelDataCenter.getEffectHandler(effectConfig)
                        )
                    }
                    BeautyMode.BLUSH -> {
                        settings.setPatternGuid(mode, category)
                    }
                    // Eye shadow's payload is built from the same ColorData list that was stored
                    // for the mode above.
                    BeautyMode.EYE_SHADOW -> {
                        settings.setPatternGuid(mode, category)
                        settings.putPayload(
                                mode,
                                AIPatternPanel.buildPatternEffect(category!!, EXTRA_TRACKING_NAME, effectColorCode)
                        )
                    }
                    else -> Log.error(TAG, "ai product doesn't support this beauty mode:$mode")
                }
                // The mode item is applied before activation, so the mode is switched on with its
                // pattern already set.
                PanelDataCenter.applyModeItem(mode, category)
                settings.activateMode(mode)
            }
        }
    }

    /**
     * Set in onCreateView; every later view lookup goes through it, so those lookups give null
     * before inflation.
     */
    var rootView: View? = null

    var productRecyclerView: RecyclerView? = null
    /**
     * Created in applyColorMapAndProducts; until then the helpers that use it through ?. see no
     * items and return empty lists.
     */
    var productAdapter: AIProductAdapter? = null

    var patternRecyclerView: RecyclerView? = null
    /**
     * Created in setupPatternList, which runs only after the product adapter exists.
     */
    var patternAdapter: AIPatternAdapter? = null

    var patternButton: View? = null
    var perfectColorView: View? = null
    var perfectColorThumbnail: ImageView? = null
    /**
     * Shown for the length of the pattern-menu animation and hidden when it ends.
     */
    var animBarrierView: View? = null

    /**
     * Palette ids the user has applied. The main thread (product clicks) and an io thread
     * (perfect-colour reset) both change it, each under a lock on the list.
     */
    lateinit var appliedProducts: MutableList<String>
    /**
     * Keys are lowercased last-six-digit colour codes. Reading it before applyColorMapAndProducts
     * assigns it throws, as for any unset lateinit property.
     */
    lateinit var colorMap: HashMap<String, ColorData>
    /**
     * Assigned in applyColorMapAndProducts; updateSelectedProducts and the click handlers rely on
     * it being set.
     */
    lateinit var multiProductItemInfo: MultiProductItemInfoUnit


    /**
     * The base mode is UNDEFINED, which makes getPatternsObservable return an empty list and sends
     * the perfect-colour reset through applyRecommendedEffects.
     */
    override fun getBeautyMode(): BeautyMode
        = BeautyMode.UNDEFINED

    override fun getPageName(): String?
        = null

    override fun getContentView(): View?
        = null


    open fun refresh() {}


    open fun isAvailable(): Boolean {
        return true
    }

    override fun onFlingDirection(direction: FlingGestureListener.Direction) {}

    open val isPatternButtonVisible: Boolean
        get() = true

    /**
     * Hook run on the camera's apply executor via applyEffectsAsync, and on an io thread by the
     * perfect-colour reset.
     */
    @WorkerThread
    open fun onApplyEffects(enableFeature: Boolean) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept in rootView so onActivityCreated and later steps can find
        // child views in it.
        rootView = inflater.inflate(R.layout.panel_ai_product_base, container, false)
        return rootView
    }

    /**
     * Setup Color List.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Binds the perfect-colour view, reads the applied ids, then starts the async chain that
        // fills the product list and afterwards the pattern list.
        super.onActivityCreated(savedInstanceState)

        // Bind Perfect Color View.
        perfectColorView = rootView?.findViewById(R.id.perfectColorView)
        perfectColorThumbnail = rootView?.findViewById(R.id.perfectColorThumbnail)
        perfectColorThumbnail?.let {
            // Loads the photo from the recommendation response into the thumbnail; it is skipped
            // when the layout has no thumbnail.
            Glide.with(this)
                    .load(photoDownloadUrl)
                    .into(it)
        }
        perfectColorView?.setOnClickListener(OnPerfectColorClicked())

        // Get initially selected products.
        appliedProducts = ConsultationModeUnit.AiRecommendHelper.getAiRecommendPerfectColorModeResponse().appliedIds
        // The perfect-colour view starts selected exactly when no product ids have been applied.
        setPerfectColorSelected(CollectionUtils.isEmpty(appliedProducts))

        // Setup UI.
        productRecyclerView = rootView?.findViewById(R.id.productMenuRecyclerView)

        // The color map is built on the query scheduler and products are paired on Schedulers.io().
        // Adapters are created on the main thread because they touch views, then patterns are
        // fetched on the query scheduler and bound on the main thread. The pattern list must come
        // after the product adapter, since pattern clicks read its selected count. An error at any
        // step only reaches logPatternError.
        addDisposable(
            getColorMapObservable()
                .observeOn(Schedulers.io())
                .map { colorMap -> pairWithProducts(colorMap) }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { pair -> applyColorMapAndProducts(pair) }
                .observeOn(YmkDatabase.queryScheduler)
                .flatMap { getPatternsObservable() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ patterns -> setupPatternList(patterns) }, { tr -> logPatternError(tr) })
        )
    }

    /**
     * Read from the recommendation response on every access.
     */
    val photoDownloadUrl: String
        get() = ConsultationModeUnit.AiRecommendHelper.getAiRecommendPerfectColorModeResponse().photoDownloadUrl

    /**
     * Collects each product's paletteId, in list order.
     */
    fun getProductNames(aiProducts: List<AIProductAdapter.ProductItem>): List<String> {
        val result = ArrayList<String>()
        for (aiProduct in aiProducts) {
            result.add(aiProduct.paletteId)
        }
        return result
    }

    /** The palette (SKU item) ids of the listed products of the mode. */
    fun getAllSkuGuids(mode: BeautyMode): List<String> =
        (0 until (productAdapter?.itemCount ?: 0)).mapNotNull { productOf(it, mode)?.paletteId }

    /** The palette (SKU item) ids of the selected products of the mode. */
    fun getSelectedSkuGuids(mode: BeautyMode): List<String> =
        (productAdapter?.selectedPositions ?: emptySet<Int>()).mapNotNull { productOf(it, mode)?.paletteId }

    /**
     * Returns the item at a position only if it is a ProductItem of the given mode, so other items
     * are dropped by the callers' mapNotNull.
     */
    private fun productOf(position: Int, mode: BeautyMode): AIProductAdapter.ProductItem? =
        (productAdapter?.getItem(position) as? AIProductAdapter.ProductItem)?.takeIf { it.beautyMode == mode }

    /**
     * The colour a product (by its palette id) applies in the mode: its first colour code, taken from
     * the palette's colours when the colour map has it.
     */
    fun getColorData(mode: BeautyMode, paletteId: String): ColorData {
        // Scans the listed products of the mode for the given palette id, then reads the colour
        // map by the normalised first code, building a colour with createColor when the map lacks
        // it.
        val product = (0 until (productAdapter?.itemCount ?: 0)).mapNotNull { productOf(it, mode) }
            .firstOrNull { it.paletteId == paletteId }
        // A missing product or a product without codes yields a transparent colour at the mode's
        // intensity.
        val code = product?.colorCodes?.firstOrNull() ?: return ColorData(Color.TRANSPARENT, getIntensity(mode))
        return colorMap[normalizeColorCode(code).lowercase()] ?: createColor(mode, code)
    }

    /** Subclasses that keep views of their own drop them here (when the view goes). */
    open fun clearCachedViews() {}

    fun setPerfectColorSelected(isSelected: Boolean) {
        perfectColorView?.isSelected = isSelected
    }

    /**
     * fromCallable with subscribeOn puts the buildColorMap work, including its blocking product
     * load, on the query scheduler.
     */
    fun getColorMapObservable(): Single<HashMap<String, ColorData>> {
        return Single.fromCallable<HashMap<String, ColorData>> { buildColorMap() }.subscribeOn(YmkDatabase.queryScheduler)
    }

    /**
     * Turns the mode's pattern GUIDs into PatternItems, dropping any GUID that PanelDataCenter
     * cannot resolve.
     */
    fun getPatternsObservable(): Single<List<AIPatternAdapter.PatternItem>> {
        return PanelHelper.getPatternGuids(beautyMode)
                .flatMap { guidList ->
                    val patternModels = ArrayList<AIPatternAdapter.PatternItem>()
                    for (patternId in guidList) {
                        val pattern = PanelDataCenter.getPattern(patternId)
                        if (pattern != null) {
                            patternModels.add(AIPatternAdapter.PatternItem(pattern))
                        }
                    }
                    Single.just<List<AIPatternAdapter.PatternItem>>(patternModels)
                }
    }

    /**
     * Setup pattern list.
     */
    private fun setupPatternList(colorModels: List<AIPatternAdapter.PatternItem>) {
        // Runs on the main thread after the product adapter exists, because the pattern clicks
        // bound here read productAdapter.selectedCount.
        patternRecyclerView = rootView?.findViewById(R.id.subMenuRecyclerView)
        patternRecyclerView?.itemAnimator = null // Disable RecyclerView start up animation
        patternAdapter = AIPatternAdapter(activity!!, colorModels)
        patternRecyclerView!!.adapter = patternAdapter

        // Set up Show pattern button.
        patternButton = rootView?.findViewById(R.id.liveCamShowPatternButton)
        bindPatternClicks()

        // Select the current pattern.
        val selectedColor = LiveSettings.getDefaultInstance().getPrimaryColor(beautyMode)
        // The current pattern comes from the mode's primary colour in the default LiveSettings
        // instance. An empty value selects position 0, and an unknown id also gives 0 through
        // findPatternIndex.
        patternAdapter?.setSelectedPosition(if (TextUtils.isEmpty(selectedColor)) 0 else findPatternIndex(selectedColor!!))



        animBarrierView = rootView?.findViewById(R.id.showAnimBarrierView)
        // The button toggles the pattern menu; isPatternButtonVisible decides whether subclasses
        // show it at all.
        patternButton!!.setOnClickListener { view -> togglePatternMenu(view) }
        patternButton!!.visibility = if (isPatternButtonVisible) View.VISIBLE else View.GONE
    }

    /**
     * Animates the pattern list in or out and locks input while the animation runs.
     */
    private fun togglePatternMenu(view: View) {
        val isOpened = patternRecyclerView != null && patternRecyclerView!!
                .visibility == View.VISIBLE

        // Hides only when the button is activated and the list is visible; any other state, such
        // as a closed list, plays the show animation.
        val animator = if (view.isActivated && isOpened) {
            ConsultationPanelBase2.PanelAnimator.buildHideAnimation(
                    patternRecyclerView,
                    patternButton,
                    null
            )
        } else {
            ConsultationPanelBase2.PanelAnimator.buildShowAnimation(
                    patternRecyclerView,
                    patternButton,
                    null
            )
        }

        // isOpened is taken before the animation, so both callbacks pass its inverse; opening a
        // closed list passes true to setUiAnimating and setUiLoading.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                setUiLoading(!isOpened)
                hideAnimBarrier()
                view.isEnabled = true
            }

            override fun onAnimationStart(animation: Animator) {
                showAnimBarrier()
                setUiAnimating(!isOpened)
                view.isEnabled = false
            }
        })
        animator.start()
        // The activated flag flips as soon as the animation starts, not when it ends.
        view.isActivated = !view.isActivated
    }

    /**
     * Linear search by pattern id; non-pattern items compare as an empty id, and no match returns
     * 0 so the first pattern is selected.
     */
    fun findPatternIndex(targetPatternId: String): Int {
        for (i in 0 until patternAdapter?.itemCount!!) {
            val patternItem = patternAdapter?.getItem(i) as? AIPatternAdapter.PatternItem
            val patternId = patternItem?.pattern?.patternID ?: ""

            if (patternId == targetPatternId) {
                return i
            }
        }

        return 0
    }

    fun hideAnimBarrier() {
        animBarrierView?.visibility = View.GONE
    }

    fun showAnimBarrier() {
        animBarrierView?.visibility = View.VISIBLE
    }

    private fun logPatternError(tr: Throwable) {
        Log.errorThrowable(TAG, "getPatterns error.", tr)
    }

    fun setUiLoading(isLoading: Boolean) {
        // Forwards only when cameraCtrl implements CameraEventListener; otherwise nothing happens.
        if (cameraCtrl is CameraEventListener) {
            (cameraCtrl as CameraEventListener).onToggled(isLoading)
        }
    }

    fun setUiAnimating(isAnimating: Boolean) {
        if (cameraCtrl is CameraEventListener) {
            (cameraCtrl as CameraEventListener).onEnabledChanged(isAnimating)
        }
    }

    /**
     * Any pattern click selects that pattern and reapplies effects, using recommended colours only
     * when at least one product is selected.
     */
    fun bindPatternClicks() {
        patternAdapter?.setClickActionForAll { holder ->
            patternAdapter?.setSelectedPosition(holder.adapterPosition)
            applyEffectsAsync(productAdapter?.selectedCount!! > 0)
            true
        }
    }

    /**
     * Any product click adds every listed palette id to appliedProducts, skipping empty and
     * duplicate ids.
     */
    open fun bindProductClicks() {
        productAdapter?.setClickActionForAll { _ ->
            val positionList = ArrayList<Int>()
            for (i in 0 until productAdapter!!.itemCount) {
                positionList.add(i)
                val paletteId = (productAdapter?.getItem(i) as? AIProductAdapter.ProductItem)?.paletteId ?: ""
                // Locked because loadAppliedProducts changes the same list on an io thread.
                synchronized(appliedProducts) {
                    if (!TextUtils.isEmpty(paletteId) && !appliedProducts.contains(paletteId)) {
                        appliedProducts.add(paletteId)
                    }
                }
            }

            // Select all products only when nothing is selected yet.
            if (CollectionUtils.isEmpty(productAdapter!!.selectedPositions)) {
                productAdapter!!.setSelectedPositions(positionList)

                // The click runs on the main thread, so the effect work is handed to the apply
                // executor.
                applyEffectsAsync(true)

                // Update ui state.
                setPerfectColorSelected(false)
                multiProductItemInfo.showMultiProductInfo()
            }
            true
        }
    }

    /**
     * Runs onApplyEffects on the camera's apply executor; the parameter is passed on as
     * enableFeature, and the task's result is not awaited here.
     */
    fun applyEffectsAsync(isLoading: Boolean) {
        val task = ListenableFutureTask.create(Runnable {
                    onApplyEffects(isLoading)
                }, null)
        cameraCtrl!!.liveCamCtrl.applyExecutor.execute(task)
    }

    /**
     * Writes settings for every supported AI mode using colorMap, then builds a configuration from
     * those settings and applies it. The settings must be written first, since the configuration
     * is built from them.
     */
    @WorkerThread
    fun applyRecommendedEffects(enableSmartcam: Boolean) {
        val aiRecommendedModes: ArrayList<BeautyMode> = ArrayList(ConsultationModeUnit.AiRecommendHelper.supportedModes)
        PanelHelper.applyEffects(enableSmartcam, aiRecommendedModes, colorMap)
        val config = cameraCtrl!!.liveCamCtrl.effectCtrl.buildConfigurations(aiRecommendedModes)
        cameraCtrl!!.liveCamCtrl.applyEffect(config)
    }

    /**
     * When true, a non-empty selection shows the multi-product info; otherwise the single-product
     * info is shown.
     */
    open val isMultiProductMode: Boolean
            get() = true

    /**
     * Loads all recommended products, which must happen off the main thread, and keeps only those
     * of this panel's mode.
     */
    @get:WorkerThread
    open val recommendedProducts: List<AIProductAdapter.ProductItem>
        get() = Lists.newArrayList(
                Collections2.filter(
                        loadRecommendedProducts()
                ) { input -> input?.beautyMode == beautyMode }
        )

    /**
     * For each of this panel's products, keeps the palette colours whose last six digits match one
     * of the product's own codes, sets their intensity and stores them under a lowercase key.
     */
    private fun buildColorMap(): HashMap<String, ColorData> {
        val colorMap = HashMap<String, ColorData>()
        for (product in recommendedProducts) {
            val colorCodes = PanelDataCenter.getColorsOfPalette(product.paletteId) ?: continue

            for (color in colorCodes) {
                val filteredColorCode = PanelHelper.normalizeColorCode(color.colorHex)
                // The match ignores case, so palette "FF8040" matches a product code ending in
                // "ff8040".
                if (getColorCodeSuffixes(product).map { it.lowercase() }.contains(filteredColorCode.lowercase())) {

                    if (product.beautyMode == BeautyMode.EYE_SHADOW) {
                        // Eye-shadow colours get the intensity of the panel's mode, not the
                        // product's.
                        color.setIntensity(PanelHelper.getIntensity(beautyMode))
                    } else if (product.beautyMode == BeautyMode.LIP_STICK) {
                        // Lipstick reads the palette's intensities under the first misc lipstick
                        // pattern and uses the first one, or 80 when there are none. Other modes
                        // keep the colour's own intensity.
                        val intensities = PanelDataCenter.getPaletteIntensities(
                                PanelHelper.getRecommendPerfectMisc().lipstickPatterns[0],
                                product.paletteId
                        )
                        val intensity = if (CollectionUtils.isEmpty(intensities)) {
                            PanelHelper.getIntensity(product.beautyMode)
                        } else {
                            intensities[0].toInt()
                        }
                        color.setIntensity(intensity)
                    }
                    // A later palette colour with the same key replaces an earlier one.
                    colorMap.put(filteredColorCode.lowercase(), color)
                }
            }
        }

        return colorMap
    }

    /**
     * Runs on Schedulers.io() in the chain and loads the recommended products a second time there.
     */
    private fun pairWithProducts(colorMap: HashMap<String, ColorData>): Pair<HashMap<String, ColorData>, List<AIProductAdapter.ProductItem>> {
        return Pair(colorMap, recommendedProducts)
    }

    private fun applyColorMapAndProducts(pair: Pair<HashMap<String, ColorData>, List<AIProductAdapter.ProductItem>>): SingleSource<Boolean> {
        // colorMap is assigned before the adapter is built, since the adapter and later clicks
        // read it.
        this.colorMap = pair.first

        // Setup Products UI.
        productAdapter = AIProductAdapter(activity!!, pair.second, colorMap)
        productRecyclerView!!.adapter = productAdapter

        //Setup Multi-product info
        multiProductItemInfo = MultiProductItemInfoUnit(activity!!, beautyMode, rootView, getProductNames(pair.second), false)

        // multiProductItemInfo has to be set before this call and updateSelectedProducts, both of
        // which use it.
        bindProductClicks()
        updateSelectedProducts()

        // The Boolean only carries the chain on to the pattern step.
        return Single.just(true)
    }

    /**
     * Takes the last six characters of each product code, so "80FF8040" gives "FF8040". A code
     * shorter than six characters is logged first.
     */
    fun getColorCodeSuffixes(product: AIProductAdapter.ProductItem): List<String> {
        val filteredCodes = ArrayList<String>()
        for (code in product.colorCodes) {
            if (code.length < VALID_COLOR_CODE_LENGTH) {
                Log.wtfThrowable(TAG, IllegalArgumentException("Color code has less than $VALID_COLOR_CODE_LENGTH characters!"))
            }
            val filteredCode = code.substring(code.length - VALID_COLOR_CODE_LENGTH)
            filteredCodes.add(filteredCode)
        }

        return filteredCodes
    }

    /**
     * Selects the products whose palette ids are in appliedProducts. With none, the perfect-colour
     * view is selected and the single-product info is shown.
     */
    fun updateSelectedProducts() {
        val positionList = ArrayList<Int>()
        for (i in 0 until productAdapter!!.itemCount) {
            val paletteId = (productAdapter?.getItem(i) as? AIProductAdapter.ProductItem)?.paletteId ?: ""
            if (appliedProducts.contains(paletteId)) {
                positionList.add(i)
            }
        }

        if (positionList.isEmpty()) {
            // Select Perfect Color.
            setPerfectColorSelected(true)
            multiProductItemInfo.showSingleProductInfo()
        } else {
            productAdapter?.setSelectedPositions(positionList)
            if (isMultiProductMode) {
                multiProductItemInfo.showMultiProductInfo()
            } else {
                multiProductItemInfo.showSingleProductInfo()
            }
        }
    }

    /**
     * Resets effects to palette colours and clears the product selection when the perfect-colour
     * view is clicked.
     */
    private inner class OnPerfectColorClicked : View.OnClickListener {
        override fun onClick(v: View) {
            // Effects are rebuilt on Schedulers.io(), and the selection is reset on the main thread
            // only after that succeeds; a failure is only logged.
            addDisposable(
                    Completable.fromAction { loadAppliedProducts() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    {
                                        resetProductState()
                                    },
                                    ErrorConsumers.DEFAULT_ERROR_LOGGER
                            )
            )
        }

        /**
         * Runs on the main thread only after loadAppliedProducts completes without error.
         */
        private fun resetProductState() {
            productAdapter?.clearSelection()

            // Select Perfect Color.
            setPerfectColorSelected(true)
            multiProductItemInfo.showSingleProductInfo()
        }

        /**
         * The base panel (UNDEFINED) re-applies every supported mode with palette colours and
         * clears all ids. A subclass runs its own onApplyEffects(false) and removes only the
         * selected ids.
         */
        private fun loadAppliedProducts() {
            if (beautyMode == BeautyMode.UNDEFINED) {
                applyRecommendedEffects(false)
                synchronized(appliedProducts) {
                    appliedProducts.clear()
                }
            } else {
                onApplyEffects(false)
                synchronized(appliedProducts) {
                    // Selection is read here on the io thread, before resetProductState clears it
                    // on the main thread.
                    for (pos in selectedPositions) {
                        appliedProducts.remove(
                                (productAdapter?.getItem(pos) as? AIProductAdapter.ProductItem)?.paletteId ?: ""
                        )
                    }
                }
            }
        }

        /**
         * An empty list when the product adapter does not exist yet.
         */
        private val selectedPositions: Collection<Int>
            get() = productAdapter?.selectedPositions ?: emptyList()
    }
}
