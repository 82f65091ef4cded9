/*
 * Shows a list of product details (brand, product name and item name) for a set of palette ids
 * under one beauty mode. The constructor finds the list view and attaches an adapter that makes
 * one row per palette id. Each row starts with a shared placeholder ProductInfo. Binding a row
 * that still holds the placeholder hides it and loads the real info from the SKU database on an io
 * thread. The result is stored in the item and the row is rebound on the main thread, while a
 * session opened from the activity stays open until the load ends. load picks where the item name
 * comes from according to the beauty mode.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.WorkerThread
import androidx.recyclerview.widget.RecyclerView
import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import app.editflow.Session
import app.ids.YmkDatabase
import app.util.CollectionUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.pf.ymk.model.BeautyMode
import makeup.palette.PaletteRepository
import makeup.pattern.PatternRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.SingleObservers
import app.threading.ThreadChecks
import java.util.Arrays

class MultiProductItemInfoUnit(activity: Activity, beautyMode: BeautyMode, view: View?, paletteIds: List<String>, showBrandName: Boolean) {
    /**
     * The !! throws if no view is passed. The lookup itself may still give null, which every use
     * below checks.
     */
    val recyclerView: RecyclerView? = view!!.findViewById(R.id.productItemsInfo)

    /**
     * INVISIBLE keeps the list's space in the layout, unlike GONE.
     */
    fun hide() {
        recyclerView?.setVisibility(View.INVISIBLE)
    }

    fun show() {
        recyclerView?.setVisibility(View.VISIBLE)
    }

    /** Several products are applied: their list shows. */
    fun showMultiProductInfo() = show()

    /** One product (or the perfect colour) is applied: the list of several goes. */
    fun showSingleProductInfo() = hide()

    /**
     * Empty strings mean the text is unknown, and bindProductInfo hides the matching view for each
     * one.
     */
    class ProductInfo(
        val metadata: SkuMetadata, // SKU info
        val itemName: String, // Palette/item name
        val productName: String, // Product name
        val brandName: String, // Brand name
        val featureType: String
    ) { // Not used currently
        companion object {
            /**
             * One shared instance. ProductInfo is a plain class, so == in bindItem compares
             * references, and only this exact object means not loaded yet. A loaded info whose
             * strings are all empty still counts as loaded.
             */
            private val DEFAULT = ProductInfo(SkuManager2.PERFECT_SKU_METADATA, "", "", "", "")

            fun getDefault(): ProductInfo {
                return DEFAULT
            }
        }
    }

    class MultiProductItemInfoAdapter( // Support multi product info
        activity: Activity,
        val beautyMode: BeautyMode,
        paletteIds: Collection<String>,
        val showBrandName: Boolean
    ) : ItemListAdapter<MultiProductItemInfoAdapter.PaletteItem, MultiProductItemInfoAdapter.ProductViewHolder>(activity, Arrays.asList(*MultiProductItemInfoAdapter.ViewType.values())) {
        /**
         * productInfo starts as the shared default and is replaced on the main thread by
         * onProductInfoLoaded.
         */
        class PaletteItem(val paletteId: String, val beautyMode: BeautyMode) : ItemListAdapter.ListItem {
            var productInfo: ProductInfo = ProductInfo.getDefault()
        }

        enum class ViewType : SelectableAdapter.ViewHolderFactory<ProductViewHolder> {
            PRODUCT_ITEM {
                override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
                    // Inflates with the parent's context and attachToRoot false, because
                    // RecyclerView adds the row itself.
                    val v: View = LayoutInflater.from(parent.context).inflate(R.layout.unit_multi_product_item_info, parent, false)
                    return ProductViewHolder(v)
                }
            };
        }

        /**
         * A null or empty collection gives an empty list. Duplicate ids each get their own row, in
         * iteration order.
         */
        fun loadPaletteItems(paletteIds: Collection<String>) {
            val items: MutableList<PaletteItem> = ArrayList<PaletteItem>()
            if (!CollectionUtils.isEmpty(paletteIds)) {
                for (paletteId in paletteIds) {
                    items.add(PaletteItem(paletteId, beautyMode))
                }
            }
            setItems(items)
        }

        public override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val item: PaletteItem = getItem(position)
            bindItem(holder, item, position)
        }

        private fun bindItem(holder: ProductViewHolder, item: PaletteItem, position: Int) {
            val productInfo: ProductInfo = item.productInfo
            // Product info not loaded yet: hide the row and load it in the background
            if (productInfo == ProductInfo.getDefault()) {
                val activity = getActivity() as BaseFragmentActivity
                val session = activity.openSession()
                // The row stays hidden until its info arrives, so a recycled holder does not show
                // the previous row's text.
                holder.itemView.setVisibility(View.INVISIBLE)
                // load runs on the io scheduler and the result comes back on the main thread. The
                // position captured here is the one that is notified.
                Single.fromCallable { loadProductInfo(item) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { closeSession(session) }
                    .subscribe(SingleObservers.forSuccess { productInfo -> onProductInfoLoaded(item, this@MultiProductItemInfoAdapter, position, productInfo) })
            } else {
                holder.itemView.setVisibility(View.VISIBLE)
                bindProductInfo(holder, productInfo)
            }
        }

        /**
         * Each view shows only when its text is non-empty, and GONE collapses it otherwise. For
         * example, a Perfect result has three empty strings, so all three views go and the visible
         * row is blank. The brand also needs showBrandName.
         */
        private fun bindProductInfo(holder: ProductViewHolder, productInfo: ProductInfo) {
            // Brand name
            if (showBrandName && !TextUtils.isEmpty(productInfo.brandName)) {
                holder.brandNameView.setText(productInfo.brandName)
                holder.brandNameView.setVisibility(View.VISIBLE)
            } else {
                holder.brandNameView.setVisibility(View.GONE)
            }
            // Product name
            if (!TextUtils.isEmpty(productInfo.productName)) {
                holder.productNameView.setText(productInfo.productName)
                holder.productNameView.setVisibility(View.VISIBLE)
            } else {
                holder.productNameView.setVisibility(View.GONE)
            }
            // Product item name
            if (!TextUtils.isEmpty(productInfo.itemName)) {
                holder.itemNameView.setText(productInfo.itemName)
                holder.itemNameView.setVisibility(View.VISIBLE)
            } else {
                holder.itemNameView.setVisibility(View.GONE)
            }
        }

        override fun getItemViewType(position: Int): Int {
            // There is only one view type. Its ordinal 0 matches its index in the ViewType list
            // passed to the superclass.
            return ViewType.PRODUCT_ITEM.ordinal
        }

        class ProductViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView, false) {
            val brandNameView: TextView = findViewById(R.id.productBrandName) as TextView
            val productNameView: TextView = findViewById(R.id.productName) as TextView
            val itemNameView: TextView = findViewById(R.id.productItemName) as TextView
        }

        companion object {
            private fun loadProductInfo(item: PaletteItem): ProductInfo {
                // Reaches the outer class's private load. bindItem calls it off the main thread to
                // satisfy the worker-thread check.
                return MultiProductItemInfoUnit.load(item.beautyMode, item.paletteId)
            }

            private fun onProductInfoLoaded(item: PaletteItem, adapter: MultiProductItemInfoAdapter, position: Int, productInfo: ProductInfo) {
                // Runs on the main thread. Storing the info first makes the rebind from
                // notifyItemChanged take the visible branch of bindItem.
                item.productInfo = productInfo
                adapter.notifyItemChanged(position)
            }

            private fun closeSession(session: Session) {
                session.close()
            }
        }

        init {
            // Runs after the constructor vals are set, so beautyMode is already there for each
            // PaletteItem.
            loadPaletteItems(paletteIds)
        }
    }

    companion object {
        @WorkerThread
        private fun load(beautyMode: BeautyMode, skuItemGuid: String): ProductInfo {
            // This reads the SKU database and must run on a worker thread, so bindItem calls it
            // through Schedulers.
            ThreadChecks.assertWorkerThread()
            val dao = SkuManager2.getSkuDao()
            // The SKU is looked up by item guid, limited by the SKU white list. Its primary key
            // becomes the SKU guid used below.
            val info = dao.getSkuInfoByItemGuid(skuItemGuid, SkuUnit2.getSkuWhiteList())
            val skuGuid = info.primaryKey
            val itemName: String
            val productName: String
            val brandName: String
            val feature: String
            // With the Perfect guid, an empty SKU guid or an empty item guid, all four strings
            // stay empty. The metadata from the lookup is still kept.
            if ("Perfect" == skuGuid || TextUtils.isEmpty(skuGuid) || TextUtils.isEmpty(skuItemGuid)) {
                itemName = ""
                productName = ""
                brandName = ""
                feature = ""
            } else {
                feature = beautyMode.getFeatureType().toString()
                // The item's sub-item popup path is tried first as the item name. findItemName
                // falls back by beauty mode only if it is empty.
                itemName = findItemName(beautyMode, info.getSubItemPopupPath(skuItemGuid), skuGuid, skuItemGuid)
                productName = findProductName(info.metadata)
                brandName = info.getTag()
            }
            return ProductInfo(
                info.metadata, itemName, productName,
                brandName, feature
            )
        }

        /**
         * Prefers the long name and falls back to the short name. The result can still be empty if
         * both are.
         */
        fun findProductName(metadata: SkuMetadata): String {
            var productName = metadata.skuLongName
            if (TextUtils.isEmpty(productName)) {
                productName = metadata.skuName
            }
            return productName
        }

        /**
         * A non-empty itemName wins. Otherwise, accessory modes take the brand text of the pattern
         * item, colour modes take the palette item's material, and all other modes take the
         * sub-item label of the SKU found by skuGuid. The last two branches run the same lookup,
         * and both need skuGuid to be non-null.
         */
        fun findItemName(beautyMode: BeautyMode, itemName: String?, skuGuid: String?, itemGuid: String?): String {
            return if (!TextUtils.isEmpty(itemName)) {
                itemName!!
            } else when (beautyMode) {
                BeautyMode.HAT, BeautyMode.EARRINGS, BeautyMode.EYE_WEAR, BeautyMode.NECKLACE, BeautyMode.WIG, BeautyMode.HAIR_BAND -> findNameFromItem(
                    itemGuid
                )
                BeautyMode.HAIR_DYE, BeautyMode.BLUSH, BeautyMode.SKIN_TONER, BeautyMode.EYE_LASHES, BeautyMode.EYE_BROW, BeautyMode.LIP_STICK, BeautyMode.EYE_LINES -> findColorNumber(
                    itemGuid
                )
                BeautyMode.EYE_CONTACT, BeautyMode.EYE_SHADOW, BeautyMode.FACE_CONTOUR -> {
                    val dao = SkuManager2.getSkuDao()
                    val info = dao.getSkuInfoByGuid(skuGuid!!)
                    info.getSubItemLabel(itemGuid)
                }
                else -> {
                    val dao = SkuManager2.getSkuDao()
                    val info = dao.getSkuInfoByGuid(skuGuid!!)
                    info.getSubItemLabel(itemGuid)
                }
            }
        }

        /**
         * Resolve item name from selected generic pattern and brand name.
         */
        fun findNameFromItem(itemGuid: String?): String {
            // Gives an empty string when the pattern repository has no item for this guid.
            val db = YmkDatabase.getReadableDatabase()
            val item = PatternRepository.getItemDetails(db, itemGuid)
            return if (item != null) {
                PanelDataCenter.DeprecatedLocalizedText(item.brand).getText()
            } else ""
        }

        /**
         * Resolve item color number.
         */
        fun findColorNumber(itemGuid: String?): String {
            val db = YmkDatabase.getReadableDatabase()
            // The palette item's material is returned as the colour number, or an empty string
            // when there is no item.
            val item = PaletteRepository.getItem(db, itemGuid)
            return if (item == null) {
                ""
            } else item.material
        }
    }

    init {
        // The property is declared above this block, so it is already set. The adapter is attached
        // only when the view contains the list.
        if (recyclerView != null) {
            recyclerView!!.setAdapter(
                MultiProductItemInfoAdapter(
                    activity, beautyMode, paletteIds, showBrandName
                )
            )
        }
    }
}
