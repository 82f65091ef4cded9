/*
 * Shows the try-on tool products of one category during a video consultation, grouped by vendor,
 * with a brand selector above the product list. After the activity is created it reads the
 * category name from the pending bundle, binds the views, groups products by vendor, picks a brand
 * and fills both inner adapters. A brand row click swaps the product list. A product click either
 * opens a preselected-info overlay, whose confirmation saves the choice and sends a try-tool
 * message, or saves the choice directly in preview mode. Both adapters share the fragment's
 * productMap, brandIdList and views, so bindViews must run before any adapter data is set.
 */
package app.livepreview

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.appinfo.PfCommons
import app.beauty.settings.LiveBaseFragment
import app.content.ToastUtils
import app.editflow.ScrollHelper
import app.response.ProductResponse2.Product2
import app.response.ProductResponse2.ProductEntry
import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.StringUtils2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper
import com.bumptech.glide.Glide
import com.google.common.collect.Lists
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode
import java.security.SecureRandom
import java.util.Collections
import java.util.LinkedList
import w.BarrierView

class ToolPanel : LiveBaseFragment() {
    private var productRecycler: RecyclerView? = null

    private var vendorRecycler: RecyclerView? = null

    private var brandArea: View? = null

    private var divider: View? = null

    private var brandLogo: ImageView? = null

    private var morePriceButton: View? = null

    private var brandText: TextView? = null

    private var barrier: BarrierView? = null

    private var categoryName: String? = null

    //set in updateData method
    private var allProductList: MutableList<ProductEntry>? = null

    private var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Maps a vendor string to its products in load order. When more than one named vendor exists,
     * it also maps ALL_BRAND to every product.
     */
    private val productMap = HashMap<String, MutableList<ProductEntry>>()

    //brandId -> brandName
    private var brandIdList: MutableMap<String, String> = HashMap()

    private val brandAdapter = BrandSelectorAdapter()

    private val productAdapter = ToolProductsAdapter()

    /**
     * Passed to layoutWatcher when the selected product row is bound, so the item info bar's price
     * tap opens that product's info.
     */
    private val clickPrice = View.OnClickListener {
        onClickPrice(it)
    }

    /**
     * Shows the vendor list, which also hides the item info. It then arms the barrier around
     * vendorRecycler so the next touch can close the list.
     */
    private fun showBarrier(v: View) {
        setBrandView(View.VISIBLE)

        barrier!!.visibility = View.VISIBLE
        barrier!!.addBarrierView(vendorRecycler)
        barrier!!.setOnBarrierTouchListener { v, event, isInside ->
            onTouchBarrier(v, event, isInside)
        }
    }

    /**
     * The barrier works once: any touch clears and hides it. A touch outside the vendor list
     * closes the list and consumes the event. A touch inside returns false so the row receives it,
     * and the row's own click handler closes the list.
     */
    private fun onTouchBarrier(
        v: View,
        event: MotionEvent,
        isInside: Boolean
    ): Boolean {
        barrier!!.resetBarriers()
        barrier!!.visibility = View.GONE
        Log.debug(TAG, "isInside: $isInside")
        if (!isInside) {
            onPrepareLayout()
            return true
        }
        return false
    }

    /**
     * Looks up the shown product whose guid equals selectedProductId. If none matches, nothing is
     * shown.
     */
    private fun onClickPrice(v: View) {
        Log.debug(TAG, "onClickPrice")
        productAdapter.products.find { product ->
            product.guid == productAdapter.selectedProductId
        }?.let { product ->
            doServerMessage.baseUi?.showToolProductInfo(product)
        }
    }

    /**
     * readArguments must come first because loadProducts keys on categoryName. bindViews must
     * precede updateData because setBrand dereferences the bound views with !!.
     */
    private fun initViews() {
        readArguments()
        bindViews()
        updateData()
        updateMoreButton()
    }

    /**
     * The button shows only with two or more brand rows, and only then is the brand area
     * clickable. With one vendor there is no ALL_BRAND row, so the count is 1 and the button is
     * hidden. INVISIBLE keeps its layout space.
     */
    private fun updateMoreButton() {
        if (brandAdapter.itemCount > 1) {
            morePriceButton!!.visibility = View.VISIBLE
            brandArea!!.setOnClickListener {
                showBarrier(it)
            }
        } else {
            morePriceButton!!.visibility = View.INVISIBLE
            brandArea!!.setOnClickListener(null)
        }
    }

    /**
     * The key is removed after reading. A later call with the same bundle would therefore get the
     * empty-string default.
     */
    private fun readArguments() {
        pendingBundle?.run {
            categoryName = getString(BUNDLE_KEY_TOOL_CATEGORY_NAME, "")
            remove(BUNDLE_KEY_TOOL_CATEGORY_NAME)
        }
    }

    private fun bindViews() {
        view?.run {
            productRecycler = findViewById(R.id.toolProductRecyclerView)
            vendorRecycler = findViewById(R.id.vendorMenu)
            brandArea = findViewById(R.id.brandViewArea)
            brandLogo = findViewById(R.id.brandView)
            brandText = findViewById(R.id.brandText)
            divider = findViewById(R.id.divider)
            morePriceButton = findViewById(R.id.imgMore)
            barrier = findViewById(R.id.barrierViewForVendorMenu)

            productRecycler?.adapter = productAdapter
            vendorRecycler?.adapter = brandAdapter
        }
    }

    /**
     * Without meeting info it returns before touching any view or adapter, so both lists stay
     * empty.
     */
    private fun updateData() {
        Log.debug(TAG, "initData")
        if (!hasMeetingInfo) {
            return
        }
        loadProducts()
        // Flattened before ALL_BRAND is inserted, so the combined list holds each product once.
        allProductList = flattenProducts(productMap)
        // products[0] always exists because loadProducts only creates lists with one entry.
        // Vendors with an empty name get no brand row, but their products stay in allProductList.
        productMap.forEach { (id, products) ->
            if (!StringUtils2.isEmpty(products[0].payload.vendor)) {
                brandIdList[id] = products[0].payload.vendor!!
            }
        }
        // Example: vendors "B" and "A" give {A=A, B=B}. Two keys pass the next check, and
        // ALL_BRAND is appended last. The reordering below then yields [ALL_BRAND, A, B].
        brandIdList = sortMapByValue(brandIdList)

        if (brandIdList.keys.size > 1) {
            brandIdList[ALL_BRAND] = PfCommons.getAppContext().getString(R.string.skin_diag_all_brand)
            productMap[ALL_BRAND] = allProductList!!
        }

        // the "all brands" entry always comes first
        val brandList: MutableList<String> = ArrayList(brandIdList.keys)
        if (brandList.contains(ALL_BRAND)) {
            brandList.remove(ALL_BRAND)
            brandList.add(0, ALL_BRAND)
        }
        Log.debug(TAG, "brandIdList: $brandList")

        val toolIdSavedInLiveSetting = LiveSettings.getInstance().faceId
        val toolCategorySavedInLiveSetting = LiveSettings.getInstance().lipId
        // LiveSettings stores the vendor in faceId, the productId in eyeId and the category in
        // lipId (see setFaceEyeLipIds). The saved vendor is reused only when one exists and was
        // saved for this same category; otherwise a random brand is picked. nextInt needs a
        // positive bound, so an empty brandList falls back to an empty brand id.
        val brandId = if (TextUtils.isEmpty(toolIdSavedInLiveSetting)
            || !TextUtils.equals(
                toolCategorySavedInLiveSetting,
                categoryName
            )
        ) (if (brandList.isEmpty()) "" else brandList[SecureRandom().nextInt(brandList.size)])
        else toolIdSavedInLiveSetting

        setBrand(brandId, brandList)

        // A brand id of "", or a saved vendor that is not in this category, finds no entry.
        // sortProducts then returns an empty list.
        val cachedProductList: MutableList<ProductEntry>? = productMap[brandId]
        productAdapter.updateData(sortProducts(cachedProductList))
    }

    /**
     * Item info and the vendor list are shown alternately: showing the list hides item info, and
     * any other visibility shows it again.
     */
    private fun setBrandView(visibility: Int) {
        if (visibility == View.VISIBLE) {
            layoutWatcher.hideItemInfo()
        } else {
            layoutWatcher.showItemInfo()
        }
        vendorRecycler?.visibility = visibility
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.debug(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        initViews()
    }

    /**
     * The brandIdList parameter is the ordered list of ids, while this.brandIdList is the
     * id-to-name map. An id absent from the map sets a null text.
     */
    private fun setBrand(
        brandId: String,
        brandIdList: List<String>
    ) {
        brandText!!.text = this.brandIdList[brandId]
        brandText!!.visibility = View.VISIBLE
        brandLogo!!.setImageDrawable(null)

        if (brandIdList.isNotEmpty()) {
            brandArea!!.visibility = View.VISIBLE
            divider!!.visibility = View.VISIBLE
            brandAdapter.setBrands(brandIdList)
            brandAdapter.selectBrand(brandId)
        } else {
            brandArea!!.visibility = View.GONE
            divider!!.visibility = View.GONE
        }
    }

    /**
     * Copies the category's product list, or an empty one if the category is missing. It then
     * groups the entries by payload.vendor, keeping their original order within each vendor.
     */
    private fun loadProducts() {
        val products: List<ProductEntry> = ArrayList(VideoConsultationUtility.getCurrentInstance().formProductsByBrand[categoryName] ?: emptyList())
        productMap.clear()
        products.forEach {
            val entryValue: MutableList<ProductEntry>? = productMap[it.payload.vendor]
            if (entryValue != null) {
                entryValue.add(it)
                productMap[it.payload.vendor] = entryValue
            } else {
                productMap[it.payload.vendor] = Lists.newArrayList(it)
            }
        }
    }

    override fun onFlingDirection(direction: FlingGestureListener.Direction) {
    }

    override fun getBeautyMode(): BeautyMode {
        return BeautyMode.UNDEFINED
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.panel_tools, container, false)
    }

    fun handleBackPressed(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return "tool"
    }

    /**
     * The button type depends only on whether meeting info exists.
     */
    override fun getPanelButtonType(): VideoConsultationPanelButtonUnit.Type {
        return if (hasMeetingInfo) VideoConsultationPanelButtonUnit.Type.NO_BUTTON
        else VideoConsultationPanelButtonUnit.Type.NONE
    }

    override fun getContentView(): View? {
        return null
    }

    /**
     * Needs a live activity and all three info views. It then shows only the tool info view and
     * returns it; otherwise it returns the fragment's root view, which may be null.
     */
    override fun findProductInfoView(): View? {
        (view?.takeIf {
            HangupListeners.isActivityAlive(activity)
        })?.let {
            val generic: View? = it.findViewById(R.id.generic_product_info)
            val shop: View? = it.findViewById(R.id.shop_product_info)
            val tool: View? = it.findViewById(R.id.tool_product_info)
            if (generic != null && shop != null && tool != null) {
                shop.visibility = View.GONE
                generic.visibility = View.GONE
                tool.visibility = View.VISIBLE
                return tool
            }
        }
        return view
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun handleNewIntent() {
        super.handleNewIntent()
        Log.debug(TAG, "onNewIntent")
    }

    /**
     * Hides the vendor list (INVISIBLE keeps its space), which re-shows the item info.
     */
    fun onPrepareLayout() {
        setBrandView(View.INVISIBLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Holds the ordered brand ids for the vendor menu. Display names come from the fragment's
     * brandIdList map.
     */
    inner class BrandSelectorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val brandIds = ArrayList<String>()

        private var selectedIndex = RecyclerView.NO_POSITION

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            Log.debug(TAG, "BrandSelectorAdapter#onBindViewHolder, position: $position")
            val brandId = brandIds[position]
            val brandViewHolder = viewHolder as BrandViewHolder
            brandViewHolder.nameView.text = brandIdList[brandId]
            // A click updates the header, moves the highlight, replaces the product list with that
            // vendor's sorted products and closes the vendor list.
            brandViewHolder.itemView.setOnClickListener {
                Log.debug(
                    TAG,
                    "BrandSelectorAdapter#itemView onclick, brandName: " + brandViewHolder.nameView.text
                )
                brandText!!.text = brandIdList[brandId]
                brandText!!.visibility = View.VISIBLE
                brandLogo!!.setImageDrawable(null)
                selectBrand(brandId)
                val brandProductList = productMap[brandId]
                productAdapter.updateData(sortProducts(brandProductList))
                onPrepareLayout()
            }

            // The activated state marks the selected brand. It is reassigned on every bind because
            // views are recycled.
            brandViewHolder.itemView.isActivated = position == selectedIndex
        }

        override fun getItemCount(): Int {
            return brandIds.size
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_sku_vendor, viewGroup, false)
            return BrandViewHolder(view)
        }

        /**
         * An id not in the list gives NO_POSITION, so no row is activated. The whole list is
         * rebound.
         */
        fun selectBrand(brandId: String) {
            selectedIndex = getIndex(brandId)
            notifyDataSetChanged()
        }

        fun setBrands(brandIds: Collection<String>?) {
            this.brandIds.clear()
            this.brandIds.addAll(brandIds!!)
            notifyDataSetChanged()
        }

        private fun getIndex(brandId: String): Int {
            for (i in 0 until itemCount) {
                if (brandIds[i] == brandId) {
                    return i
                }
            }
            return RecyclerView.NO_POSITION
        }

        inner class BrandViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            internal val nameView: TextView

            internal val dividerView: View

            init {
                nameView = v.findViewById(R.id.skuItemVendorName)
                dividerView = v.findViewById(R.id.skuVendorItemBottomDivider)
            }
        }
    }

    /**
     * Product list for the current brand. selectedProductId is compared with payload.productId
     * when binding rows, but with guid in findSelectedIndex and onClickPrice.
     */
    inner class ToolProductsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val products = ArrayList<ProductEntry>()

        var selectedProductId: String? = null

        private fun findSelectedIndex(): Int {
            for (i in products.indices) {
                if (TextUtils.equals(products[i].guid, selectedProductId)) {
                    return i
                }
            }
            return -1
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            Log.debug(TAG, "ToolProductsAdapter#onBindViewHolder")
            val productViewHolder = viewHolder as ProductViewHolder
            val product = products[position]
            // Glide loads are only started while the activity is alive, because Glide rejects a
            // load for a destroyed activity.
            if (HangupListeners.isActivityAlive(activity)) {
                Glide.with(activity!!)
                    .load(product.payload.thumbnail)
                    .into(productViewHolder.productImage)
            }
            Log.debug(TAG, "toolProductIdSavedInLiveSetting: $selectedProductId")
            Log.debug(TAG, "position: $position")
            // The selected row has no click listener, is activated and becomes the panel buttons'
            // target. Its info bar binding is posted, so it runs after the current bind pass.
            if (product.payload.productId == selectedProductId) {
                Log.debug(TAG, "Activated item")
                productViewHolder.itemView.setOnClickListener(null)
                productViewHolder.itemView.isActivated = true
                panelButtons.setButtonCallback(product)
                PfCommons.post {
                    layoutWatcher.bindVideoConsultationProduct(product, clickPrice)
                    layoutWatcher.showItemInfo()
                }
            } else {
                Log.debug(TAG, "Non-activated item")
                // An unselected row hides the panel on click. Outside preview mode it asks for
                // confirmation through the overlay; in preview mode it selects at once.
                productViewHolder.itemView.setOnClickListener {
                    doServerMessage.baseUi
                        ?.setPanelVisible(false)
                    if (!VideoConsultationUtility.getCurrentInstance().isPreviewMode) {
                        showPreselectedInfo(product, productViewHolder)
                    } else {
                        saveSelectedProductToLiveSetting(product.payload)
                    }
                }
                productViewHolder.itemView.isActivated = false
            }
        }

        /**
         * notifyDataSetChanged rebinds every row, so the new row becomes activated and the old one
         * loses its highlight.
         */
        fun saveSelectedProductToLiveSetting(selProduct: Product2) {
            Log.debug(TAG, "ToolProductsAdapter#saveSelectedProductToLiveSetting")
            LiveSettings.getInstance()
                .setFaceEyeLipIds(selProduct.vendor, selProduct.productId, categoryName)
            selectedProductId = selProduct.productId
            notifyDataSetChanged()
        }

        /**
         * The overlay views are reused for each product, so the else branch clears the icon,
         * padding and listener left by a product that had a description. With a description, a tap
         * closes the overlay before opening the info.
         */
        private fun bindPriceButton(product: ProductEntry, canTop: Runnable, priceButton: TextView) {
            if (!StringUtils2.isEmpty(product.payload.productDesc)) {
                priceButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    PfCommons.getAppContext().resources.getDrawable(
                        R.drawable.btn_1on1_skincam_info_i
                    ),
                    null
                )
                priceButton.compoundDrawablePadding = ResourceUtils.getDimensionPixelSize(R.dimen.t6dp)

                priceButton.setOnClickListener {
                    canTop.run()
                    doServerMessage.baseUi?.showToolProductInfo(product)
                }
                return
            }

            priceButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            priceButton.compoundDrawablePadding = 0
            priceButton.setOnClickListener(null)
        }

        @SuppressLint("SetTextI18n")
        fun showPreselectedInfo(product: ProductEntry, viewHolder: ProductViewHolder) {
            val rootView = activity?.findViewById<View>(R.id.preselectedInfoNoDescription) ?: return
            val infoAreaView = rootView.findViewById<View>(R.id.preselectedInfoArea)
            val priceButton = rootView.findViewById<TextView>(R.id.price)
            val nameTextView = rootView.findViewById<TextView>(R.id.productName)
            val brandTextView = rootView.findViewById<TextView>(R.id.brandNameTextView)
            val transparentArea = rootView.findViewById<View>(R.id.reservedClickArea)
            val postBottomBtn = rootView.findViewById<View>(R.id.btnClose)
            val barrierViewForPreselectedInfo: BarrierView = rootView.findViewById(R.id.barrierViewForPreselectedInfo)
            val appLookPrice = VideoConsultationUtility.getCurrentInstance().getLookPrice(product)
            if (appLookPrice != null && !TextUtils.isEmpty(appLookPrice.price)) {
                // The parts are joined with no separator. For example, code "USD", symbol "$" and
                // price "12" give "USD$12".
                priceButton.text = appLookPrice.currencyCode + appLookPrice.currencySymbol + appLookPrice.price
                priceButton.visibility = View.VISIBLE
            } else {
                priceButton.visibility = View.GONE
            }
            nameTextView.text = product.payload.name
            brandTextView.text = product.payload.vendor
            brandTextView.visibility = View.VISIBLE
            // Closes the overlay: it frees the barrier and hides both the overlay and the tapped
            // row's preset marker. The close button, the reserved area, an outside touch and a
            // confirmed pick all use it.
            val canTop = Runnable {
                barrierViewForPreselectedInfo.resetBarriers()
                rootView.visibility = View.GONE
                viewHolder.presetButton?.visibility = View.GONE
            }
            bindPriceButton(product, canTop, priceButton)
            postBottomBtn.setOnClickListener {
                canTop.run()
            }
            transparentArea.setOnClickListener {
                canTop.run()
            }
            infoAreaView.setOnClickListener(null)
            // The barrier wraps the tapped product row. A touch on that row confirms the pick, and
            // a touch anywhere else dismisses the overlay.
            barrierViewForPreselectedInfo.addBarrierView(viewHolder.itemView)
            barrierViewForPreselectedInfo.setOnBarrierTouchListener(object : BarrierView.OnBarrierTouchListener {
                override fun onBarrierTouch(
                    v: View,
                    event: MotionEvent,
                    isInside: Boolean
                ): Boolean {
                    if (isInside) {
                        // While an earlier message is still pending, a new pick is refused with a
                        // toast and the overlay stays open.
                        if (doServerMessage.hasPendingMessage()) {
                            ToastUtils.showRes(R.string.last_item_has_not_been_sent_yet)
                        } else {
                            onProductSelected()
                        }
                    } else {
                        canTop.run()
                    }
                    // Returning false lets the touch pass on to the view underneath.
                    return false
                }

                // Saving first updates the highlight and LiveSettings. The server is then told of
                // the pick, and a control message with the product guid and category is sent
                // before the overlay closes.
                private fun onProductSelected() {
                    saveSelectedProductToLiveSetting(product.payload)
                    doServerMessage.baseUi?.sendProductPicked(
                        product.guid,
                        false,
                        YMK1to1RecommendProductEvent.Operation.PRODUCT_SHOW,
                        "ba"
                    )
                    val toolMessage = MessageHelper.createTryToolMessage(
                        MessageHelper.Action.CONTROL,
                        product.guid,
                        categoryName
                    )
                    doServerMessage.send(toolMessage)
                    canTop.run()
                }
            })
            rootView.visibility = View.VISIBLE
            viewHolder.presetButton?.visibility = View.VISIBLE
        }

        /**
         * A null collection would throw at the !! below. sortProducts never returns null.
         */
        fun updateData(collection: Collection<ProductEntry>?) {
            Log.debug(TAG, "ToolProductsAdapter#updateData")
            products.clear()
            products.addAll(collection!!)
            // The selection is reread from eyeId on every update. Switching brands therefore keeps
            // the saved product highlighted wherever it appears.
            selectedProductId = LiveSettings.getInstance().eyeId

            findSelectedIndex().takeIf { it > -1 }?.let {
                ScrollHelper.scrollToCenterItem(productRecycler, it)
            }

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_product, viewGroup, false)
            return ProductViewHolder(itemView)
        }

        override fun getItemCount(): Int {
            return products.size
        }

        inner class ProductViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val productImage: ImageView = v.findViewById(R.id.imgProduct)
            /**
             * Nullable because the item layout may lack this view. Callers use ?. on it.
             */
            val presetButton: View? = v.findViewById(R.id.itemPreselectedButton)
        }
    }

    companion object {
        private val TAG = "ToolPanel"

        private const val ALL_BRAND = "ALL_BRAND"

        private const val BUNDLE_KEY_TOOL_CATEGORY_NAME = "BUNDLE_KEY_TOOL_CATEGORY_NAME"

        /**
         * indexOf returns -1 for a guid that is not listed, so unlisted products sort before
         * listed ones. For example, with list [x, y], an unknown guid (-1) against y (1) gives -2.
         */
        private fun compareByIndex(
            list: List<String>,
            o1: ProductEntry?,
            o2: ProductEntry?
        ): Int {
            val index1 = list.indexOf(o1?.guid)
            val index2 = list.indexOf(o2?.guid)
            return index1 - index2
        }

        /**
         * The result order follows productMap's HashMap iteration order, not the vendor order.
         */
        private fun flattenProducts(map: Map<String, List<ProductEntry>>): MutableList<ProductEntry> {
            val result = ArrayList<ProductEntry>()
            map.entries.forEach {
                result.addAll(it.value)
            }
            return result
        }

        /**
         * Each value is cast to Comparable. The values here are Strings, so the order is
         * case-sensitive String order, and the sort is stable, so ties keep their entry order. The
         * LinkedHashMap result keeps that order, and keys added later go to the end.
         */
        private fun <K, V> sortMapByValue(map: Map<K, V>): MutableMap<K, V> {
            VideoConsultationUtility.Logger2.logInfo(TAG, "A map want to sort by value: $map")
            val list = LinkedList(map.entries)

            list.sortWith(Comparator { o1, o2 ->
                (o1.value as Comparable<Any?>).compareTo(o2.value)
            })

            val result = LinkedHashMap<K, V>()
            list.forEach {
                result[it.key] = it.value
            }
            VideoConsultationUtility.Logger2.logInfo(TAG, "Result map from sorting by value: $result")

            return result
        }

        /**
         * Sorts the given list in place and returns that same list, so the list stored in
         * productMap is reordered too. A null or empty input returns a new empty list.
         */
        fun sortProducts(toolProductList: MutableList<ProductEntry>?): List<ProductEntry> {
            if (CollectionUtils.isEmpty(toolProductList)) {
                return Collections.emptyList()
            }

            val sortedToolIds = VideoConsultationUtility.getCurrentInstance().toolIds

            toolProductList!!.sortWith(Comparator { o1, o2 ->
                compareByIndex(sortedToolIds, o1, o2)
            })

            return toolProductList
        }
    }
}
