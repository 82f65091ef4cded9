/*
 * Builds the display details of one SKU item: item, product and tag names, feature type and menu
 * image path. getSkuItem and getSkuItemForChannel look up the SKU by item GUID through the default
 * or a channel-specific DAO, then getSkuItemForSku fills the fields. When getSubItemPopupPath
 * gives nothing, the item name falls back to a palette, pattern or SKU-label lookup chosen by
 * beauty mode. These lookups read the database, so the entry methods check they run off the main
 * thread.
 */
package app.content

import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.annotation.WorkerThread
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import app.zendemex.Item
import app.zendemex.ItemDetails
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.pf.common.android.PackageUtils
import com.pf.ymk.model.BeautyMode
import app.ids.YmkDatabase
import makeup.palette.PaletteRepository
import makeup.pattern.PatternRepository
import app.threading.ThreadChecks

/**
 * Provides the SkuItemDetails instances.
 *
 * The creation methods that look up the SKU data are called at worker threads and
 * must not be called at the main thread.
 */
class SkuItemLoader {

    class SkuItemDetails(val sku: SkuInfo,
                         val itemName: String,
                         val productName: String,
                         val brandName: String,
                         val featureType: String,
                         val imagePath: String) {

        /** The item as one text for screen readers: brand, product and item names, empty ones left out. */
        fun getResult(): String = listOf(brandName, productName, itemName).filter { it.isNotEmpty() }.joinToString(" ")

        companion object {
            // Placeholder with the PERFECT_SKU_INFO SKU and every string empty, so its getResult
            // is an empty string.
            @JvmField val EMPTY = SkuItemDetails(SkuManager2.PERFECT_SKU_INFO, "", "", "", "", "")
        }
    }

    companion object {
        @WorkerThread
        @JvmStatic
        fun getItemName(beautyMode: BeautyMode, skuGuid: String, itemGuid: String): String =
                when (beautyMode) {
                    // Palette modes use the item's material from the palette repository, or empty
                    // when no item matches.
                    BeautyMode.BLUSH,
                    BeautyMode.SKIN_TONER,
                    BeautyMode.EYE_LINES,
                    BeautyMode.EYE_LASHES,
                    BeautyMode.EYE_BROW,
                    BeautyMode.LIP_STICK,
                    BeautyMode.HAIR_DYE -> {
                        getPaletteColorNumber(itemGuid)
                    }
                    // Pattern modes use the localized brand text from the pattern item details, or
                    // empty when none exist.
                    BeautyMode.WIG,
                    BeautyMode.EYE_WEAR,
                    BeautyMode.HAIR_BAND,
                    BeautyMode.NECKLACE,
                    BeautyMode.EARRINGS,
                    BeautyMode.HAT -> {
                        getPanelItemName(itemGuid)
                    }
                    // These modes and every other mode take the sub-item label of the SKU found by
                    // skuGuid.
                    BeautyMode.FACE_CONTOUR,
                    BeautyMode.EYE_SHADOW, BeautyMode.EYE_CONTACT -> {
                        SkuManager2.getSkuDao().getSkuInfoByGuid(skuGuid).getSubItemLabel(itemGuid)
                    }
                    else -> SkuManager2.getSkuDao().getSkuInfoByGuid(skuGuid).getSubItemLabel(itemGuid)
                }

        @WorkerThread
        @JvmStatic
        fun getPaletteColorNumber(itemGuid: String): String {
            val item: Item? = PaletteRepository.getItem(YmkDatabase.getReadableDatabase(), itemGuid)
            return if (item == null) "" else item.material
        }

        @WorkerThread
        @JvmStatic
        fun getPanelItemName(itemGuid: String): String {
            val item: ItemDetails? = PatternRepository.getItemDetails(YmkDatabase.getReadableDatabase(), itemGuid)
            if (item != null) {
                return PanelDataCenter.DeprecatedLocalizedText(item.brand).text
            }
            return ""
        }

        @WorkerThread
        @JvmStatic
        @NonNull
        fun getSkuItem(beautyMode: BeautyMode, skuItemGuid: String): SkuItemDetails {
            // Checks it runs off the main thread, since the SKU lookup and the fallback names read
            // the database.
            ThreadChecks.assertNotMainThread()

            return getSkuItemForSku(beautyMode, skuItemGuid,
                    SkuManager2.getSkuDao().getSkuInfoByItemGuid(skuItemGuid, SkuUnit2.getSkuIdWhiteList()))
        }

        @WorkerThread
        @JvmStatic
        @NonNull
        fun getSkuItemForChannel(beautyMode: BeautyMode,
                                 skuItemGuid: String,
                                 channelId: NetworkTaskHelper.NetworkTaskContext): SkuItemDetails {
            ThreadChecks.assertNotMainThread()

            return getSkuItemForSku(beautyMode, skuItemGuid,
                    SkuManager2.getSkuDaoFor(channelId).getSkuInfoByItemGuid(skuItemGuid, SkuUnit2.getSkuIdWhiteList()))
        }

        @JvmStatic
        @NonNull
        fun getSkuItemForSku(beautyMode: BeautyMode, skuItemGuid: String, sku: SkuInfo): SkuItemDetails {
            var itemName: String
            var featureType: String
            var productName: String
            var tagIconGuid: String
            var imagePath: String

            // The Perfect SKU, an empty SKU key or an empty item GUID give all-empty strings, as
            // in EMPTY, but with this sku kept.
            if ("Perfect" == sku.getSkuKey() || TextUtils.isEmpty(sku.getSkuKey()) ||
                    TextUtils.isEmpty(skuItemGuid)) {
                itemName = ""
                featureType = ""
                productName = ""
                tagIconGuid = ""
                imagePath = ""
            } else {
                featureType = beautyMode.getFeatureType().toString()
                itemName = sku.getSubItemPopupPath(skuItemGuid)
                if (TextUtils.isEmpty(itemName)) {
                    // The SKU key is passed as getItemName's skuGuid for the label lookup.
                    itemName = getItemName(beautyMode, sku.getSkuKey(), skuItemGuid)
                }
                productName = getDisplayName(sku.getMetadata())
                tagIconGuid = sku.getTag()

                // Eye shadow, and any mode on the platform isYmk4bPlatform reports, use the menu
                // image; all others use the popup path.
                imagePath = if (beautyMode == BeautyMode.EYE_SHADOW || PackageUtils.isYmk4bPlatform()) {
                    sku.getMenuImage()
                } else {
                    sku.getMenuPopupPath()
                }
            }


            // tagIconGuid fills the brandName slot, so getResult joins tag, product and item; tag
            // "", product "Matte", item "01" gives "Matte 01".
            return SkuItemDetails(sku, itemName, productName, tagIconGuid, featureType, imagePath)
        }

        @JvmStatic
        fun getDisplayName(metadata: SkuMetadata): String {
            var name: String = metadata.skuLongName
            if (TextUtils.isEmpty(name)) {
                name = metadata.skuName
            }
            return name
        }
    }
}
