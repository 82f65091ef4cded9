/*
 * Ranks a SKU's palette colors against a target color with the live makeup engine, then records
 * for each SKU which palettes count as cooler, lighter, best match, darker or warmer.
 * matchShadesAsync drives the pipeline: it loads skin toner SKUs, turns each SKU's palettes into
 * PaletteData with flattenSkuItems, orders them with sortPaletteDatas, then sorts them into
 * categories with getBestMatchAndNeighbors. Results go into the shared shadeCache, keyed by SKU
 * guid. getSkuShadeMap, getShadeCategories, findSkuItemByCategory and hasShadeCache read that
 * cache, and clearShadeCache empties it. Every engine call runs while holding the engine's lock.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import android.text.TextUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2
import com.torletro.youcammakeup.jniproxy.ShadeFinderMode
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode
import com.pf.common.utility.ColorDistance
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.SkuBeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import com.pf.ymk.shadefinder.NeighborShadeResult
import app.sku.SkuFilterSetting
import app.shade.palette.PaletteData
import app.shade.palette.ShadeFinderProduct
import app.appinfo.PfCommons
import app.util.CollectionUtils
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import java.util.Collections

class ShadeFinderUtils {

    /**
     * Declaration order (COOLER, LIGHTER, BEST_MATCH, DARKER, WARMER) matches the order
     * getBestMatchAndNeighbors emits products, and NONE carries resource 0 because it has no
     * display string of its own.
     */
    enum class ShadeFinderCategory(private val stringRes: Int, val eventName: String) {
        COOLER(R.string.shade_finder_category_cooler, "cooler"),
        LIGHTER(R.string.shade_finder_category_lighter, "lighter"),
        BEST_MATCH(R.string.shade_finder_category_best_match, "recommended"),
        DARKER(R.string.shade_finder_category_darker, "darker"),
        WARMER(R.string.shade_finder_category_warmer, "warmer"),
        NONE(0, "not_color_matched");

        fun getStringResource(): Int = stringRes
    }

    companion object {

        // SKU to its shade map
        private val shadeCache = linkedMapOf<String, Map<String, List<ShadeFinderCategory>>>()

        /**
         * Get neighbor shade result.
         *
         * @param colors           An array of colors.
         * @param centerShadeIndex Center index.
         * @return [NeighborShadeResult].
         */
        fun getNeighborShadeResult(
            colors: IntArray,
            centerShadeIndex: Int
        ): NeighborShadeResult {
            // The result object is filled in by the engine call below, and that call is made while
            // holding the engine's lock.
            val venus = VenusLiveHolder.getInstance()
            val result = NeighborShadeResult()
            venus.lock.lock()
            try {
                // A false return means the engine produced no usable result; the failure is logged
                // and turned into an exception rather than returning a half-filled result.
                if (!venus.getShadeFinderNeighborShade(
                        colors,
                        centerShadeIndex,
                        result
                    )
                ) {
                    Log.error(
                        "ShadeFinderUtils",
                        "Get shade finder neighbor shade result failed."
                    )
                    throw RuntimeException("Can't get shade finder neighbor shade result.")
                }
            } finally {
                // Runs even when the exception above is thrown, so a failed lookup never leaves
                // the engine locked.
                venus.lock.unlock()
            }
            return result
        }

        /**
         * Run shade matching.
         *
         * @param skinColor    Skin color.
         * @param colors       An array of colors.
         * @param paletteDatas An array of [PaletteData].
         */
        @JvmStatic
        fun runShadeMatching(
            skinColor: Int,
            colors: IntArray,
            paletteDatas: Array<PaletteData>
        ) {
            val venus = VenusLiveHolder.getInstance()
            // Setting the mode and running the match happen under one lock hold, so no other lock
            // holder can switch the engine mode between the two calls.
            venus.lock.lock()
            try {
                venus.setShadeFinderMode(
                    ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4
                )
                // The engine receives the palette array itself; nothing is returned, so any
                // outcome of matching has to be read from those PaletteData objects afterwards.
                if (!venus.getShadeFinderShadeMatching(
                        skinColor,
                        colors,
                        paletteDatas
                    )
                ) {
                    Log.error(
                        "ShadeFinderUtils",
                        "Get shade finder matching result failed."
                    )
                    throw RuntimeException("Can't get shade finder matching result.")
                }
            } finally {
                venus.lock.unlock()
            }
        }

        @JvmStatic
        fun sortByColorDistance(targetColor: String, paletteDatas: List<PaletteData>): List<PaletteData> {
            // This is the caller's list, not a copy, so the distance written below changes the
            // caller's PaletteData objects too.
            val newDataList = paletteDatas
            for (paletteData in newDataList) {
                // Formats the color as eight hex digits, then keeps the last six to drop the alpha
                // byte. For example 0xFF336699 becomes "FF336699" and then "336699", which is what
                // ColorDistance compares against targetColor.
                var color = String.format("%08X", paletteData.color)
                color = color.substring(2, 8)
                Log.debug("ShadeFinderUtils", "color:$color")
                val distance = ColorDistance.computeDistance(color, targetColor)
                Log.debug("ShadeFinderUtils", "distance:$distance")
                paletteData.distance = distance
            }
            // Ascending, so the closest color comes first; sortedBy returns a new list and keeps
            // equal distances in their input order.
            val sorted = newDataList.sortedBy { it.distance }
            return sorted

        }

        @JvmStatic
        fun sortPaletteDatas(paletteColor: Int, paletteDatas: List<PaletteData>): List<PaletteData> {
            // Empty input returns early so the engine is never called with an empty color array.
            if (paletteDatas.isEmpty()) {
                Log.debug("ShadeFinderUtils", "[sortPaletteDatas] paletteDatas is empty")
                return emptyList()
            }

            // A list of colors for ShadeFinder.
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] " +
                    "Collect color array for Venus. paletteDatas#size()=${paletteDatas.size}")
            val colors = paletteDatas.map { it.color }.toIntArray()

            // Get shade finding result.
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] Get matching results.")
            // toTypedArray puts the same PaletteData objects into a new array, so any field the
            // engine writes on them is visible to the sort that follows.
            runShadeMatching(paletteColor, colors, paletteDatas.toTypedArray())
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] paletteDatas=$paletteDatas")

            // Sort by order.
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] Sort data by order.")
            // Sorting by order happens only after matching has run on these objects. Callers such
            // as getBestMatchAndNeighbors treat index 0 of this result as the best match.
            val sortedPaletteDatas = paletteDatas.sortedBy { it.order }
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] sortedPaletteDatas=$sortedPaletteDatas")
            Log.debug("ShadeFinderUtils", "[sortPaletteDatas] Return result.")
            return sortedPaletteDatas
        }

        @JvmStatic
        fun getBestMatchAndNeighbors(paletteDatas: List<PaletteData>): List<ShadeFinderProduct> {
            // Guards the index-0 access further down, which would otherwise throw on an empty
            // list.
            if (paletteDatas.isEmpty()) {
                Log.debug("ShadeFinderUtils", "[getBestMatchAndNeighbors] skuDatas is empty")
                return emptyList()
            }

            // A list of colors for ShadeFinder.
            Log.debug(
                "ShadeFinderUtils", "[getBestMatchAndNeighbors] " +
                        "Collect color array for Venus. paletteDatas#size()=${paletteDatas.size}"
            )
            // Colors must keep the same index as paletteDatas, because the engine's neighbor
            // results are indexes back into this list.
            val colors = IntArray(paletteDatas.size) { i ->
                paletteDatas[i].color
            }

            // Get neighbor shade result.
            val centerIndex = 0
            Log.debug(
                "ShadeFinderUtils",
                "[getBestMatchAndNeighbors] Get neighbor shade result."
            )
            // Index 0 is used as the center, so the input must already be in best-first order, as
            // sortPaletteDatas returns it.
            val result = getNeighborShadeResult(colors, centerIndex)
            Log.debug(
                "ShadeFinderUtils",
                "[getBestMatchAndNeighbors] result=$result"
            )
            val products = ArrayList<ShadeFinderProduct>()

            // Cooler
            val coolerIndex = result.cooler_item_index
            // A neighbor counts only if the engine found one (index is zero or more) and its delta
            // E is at most 3. For example, delta E 2.5 is kept, while 3.2 or index -1 is skipped.
            if (coolerIndex >= 0 && result.cooler_item_delta_e <= 3) {
                val coolerData = paletteDatas[coolerIndex]
                // Stores the engine's delta E on the shared PaletteData, overwriting whatever
                // distance it had before.
                coolerData.distance = result.cooler_item_delta_e
                products.add(
                    ShadeFinderProduct(
                        coolerData.skuMetadata,
                        coolerData.palette,
                        ShadeFinderCategory.COOLER
                    )
                )
            }

            // Lighter
            val lighterIndex = result.lighter_item_index
            if (lighterIndex >= 0 && result.lighter_item_delta_e <= 3) {
                val lighterData = paletteDatas[lighterIndex]
                lighterData.distance = result.lighter_item_delta_e
                products.add(
                    ShadeFinderProduct(
                        lighterData.skuMetadata,
                        lighterData.palette,
                        ShadeFinderCategory.LIGHTER
                    )
                )
            }

            // Best match
            val bestMatchGroup = paletteDatas[0]
            // The best match uses index 0's existing distance, which this method does not set,
            // rather than a delta E from the engine result.
            if (bestMatchGroup.distance <= 3) {
                products.add(
                    ShadeFinderProduct(
                        bestMatchGroup.skuMetadata, bestMatchGroup.palette,
                        ShadeFinderCategory.BEST_MATCH
                    )
                )
            }

            // Darker
            val darkerIndex = result.darker_item_index
            // Same rule as cooler and lighter: the index must be valid and delta E at most 3.
            if (darkerIndex >= 0 && result.darker_item_delta_e <= 3) {
                val darkerData = paletteDatas[darkerIndex]
                darkerData.distance = result.darker_item_delta_e
                products.add(
                    ShadeFinderProduct(
                        darkerData.skuMetadata, darkerData.palette,
                        ShadeFinderCategory.DARKER
                    )
                )
            }

            // Warmer
            val warmerIndex = result.warmer_item_index
            if (warmerIndex >= 0 && result.warmer_item_delta_e <= 3) {
                val warmerData = paletteDatas[warmerIndex]
                warmerData.distance = result.warmer_item_delta_e
                products.add(
                    ShadeFinderProduct(
                        warmerData.skuMetadata, warmerData.palette,
                        ShadeFinderCategory.WARMER
                    )
                )
            }
            Log.debug("ShadeFinderUtils", "[getBestMatchAndNeighbors] Return result. products=$products")
            // At most five products come back, in the order cooler, lighter, best match, darker,
            // warmer. Any of them can be missing, so index 0 is not always the best match.
            return products
        }

        /**
         * Match shades in an asynchronous way.
         *
         * @param pantoneColor Color to match against.
         * @return Pair of the first best matched SKU guid and its palette guid.
         */
        @JvmStatic
        fun matchShadesAsync(pantoneColor: Int): Single<Pair<String, String>> {
            // The whole pipeline runs inside the callable's chain on the io scheduler (see
            // subscribeOn). The cache and white list are cleared first, so entries from an earlier
            // run do not survive.
            return Single.fromCallable {
                shadeCache.clear()
                SkuUnit2.clearWhiteList()
                // Loads skin toner SKUs usable in live modes, limited to white-listed SKUs when
                // SkuUnit2 is in filtered mode.
                SkuManager2.getSkuDao().getSkuMetadataWithFilter(
                    SkuFilterSetting.SkuFilterSettingBuilder()
                        .setType(BeautyMode.SKIN_TONER.featureType.toString())
                        .setSkuSupportedMode(SupportedMode.LIVE_MODES)
                        .setUseOnlyWhiteListSkus(SkuUnit2.isFilteredMode())
                        .build()
                )
            }.map { skus: List<SkuMetadata> ->
                var sbPaletteId = ""
                var sbSkuId = ""
                // Only the first SKU, in list order, that has a best match supplies the returned
                // pair. Later matches are still cached and white-listed.
                var isFirstBestMatch = true
                if (!CollectionUtils.isEmpty(skus)) {
                    skus.forEach { skuData ->
                        val versatilePaletteNames = arrayListOf<String>()
                        // Palette ids come from the SKU itself unless it is the perfect SKU, which
                        // uses the skin toner palette ids from PanelDataCenter instead.
                        if (!SkuManager2.isPerfectSku(skuData)) {
                            versatilePaletteNames.addAll(
                                PanelDataCenter.getPaletteIdsBySkuId(skuData, emptyList<Any>())
                            )
                        } else {
                            versatilePaletteNames.addAll(
                                PanelDataCenter.getFeatureSpecifiedPaletteIDs(BeautyMode.SKIN_TONER, 1)
                            )
                        }
                        val paletteDatas = arrayListOf<YMKPrimitiveData.PaletteData>()
                        versatilePaletteNames.forEach { name ->
                            if (!SkuUnit2.shouldSkipPalette(
                                    name,
                                    SkuManager2.isPerfectSku(skuData)
                                )
                            ) {
                                paletteDatas.add(PanelDataCenter.getPalette(name))
                            }
                        }
                        // flattenSkuItems drops palettes without a shade finder color, so
                        // sortPaletteDatas may get an empty list and then returns empty.
                        val sortedGroups = sortPaletteDatas(
                            pantoneColor,
                            flattenSkuItems(skuData, paletteDatas)
                        )
                        // mutableMapOf keeps insertion order, so getBestMatchKey and
                        // findSkuItemByCategory later return the first palette in product order.
                        val sortedShadeMap = mutableMapOf<String, MutableList<ShadeFinderCategory>>()
                        val sortedProducts = getBestMatchAndNeighbors(sortedGroups)
                        sortedProducts.forEach { product ->
                            val categories = sortedShadeMap[product.paletteGuid]
                            // One palette can land in several categories, for example both DARKER
                            // and COOLER, so categories are collected in a list per palette.
                            if (CollectionUtils.isEmpty(categories)) {
                                sortedShadeMap[product.paletteGuid] =
                                    mutableListOf(product.category)
                            } else {
                                categories?.add(product.category)
                            }
                        }
                        // Every PaletteData from flattenSkuItems carries this same skuMetadata, so
                        // the first product is enough to identify the SKU whatever its category.
                        val firstMatchSkuId = if (!CollectionUtils.isEmpty(sortedProducts)) sortedProducts[0].skuGuid else ""
                        // A SKU is kept only if one of its palettes is the best match. SKUs with
                        // only neighbors are neither cached nor white-listed.
                        if (!TextUtils.isEmpty(firstMatchSkuId) && hasBestMatch(sortedShadeMap)) {
                            if (isFirstBestMatch) {
                                isFirstBestMatch = false
                                sbPaletteId = getBestMatchKey(sortedShadeMap)
                                sbSkuId = firstMatchSkuId
                            }
                            cacheShadeMap(
                                firstMatchSkuId, sortedShadeMap
                            )
                            SkuUnit2.addSkuIdToWhiteList(firstMatchSkuId)
                        }
                    }
                }
                // Pair order is SKU guid first, then palette guid; both stay empty strings when no
                // SKU has a best match.
                sbSkuId to sbPaletteId
            }.subscribeOn(Schedulers.io())
        }

        /**
         * True when at least one palette in the map has BEST_MATCH among its categories.
         */
        fun hasBestMatch(shadeFinderMap: Map<String, List<ShadeFinderCategory>>): Boolean {
            val bestGroups =
                shadeFinderMap.filter { it.value.contains(ShadeFinderCategory.BEST_MATCH) }
            return !CollectionUtils.isEmpty(bestGroups)
        }

        /**
         * Returns the first palette key in map iteration order whose categories include
         * BEST_MATCH, or an empty string if none does.
         */
        fun getBestMatchKey(shadeFinderMap: Map<String, List<ShadeFinderCategory>>): String {
            shadeFinderMap.forEach { (paletteKey, categories) ->
                if (categories.contains(ShadeFinderCategory.BEST_MATCH)) {
                    return paletteKey
                }
            }
            return ""
        }

        @JvmStatic
        fun getCategoryName(categories: List<ShadeFinderCategory>): String {
            return if (!CollectionUtils.isEmpty(categories)) {
                // Combined labels are checked first. For example, [COOLER, DARKER] matches the
                // first branch and yields the darker-cooler string. If no pair matches, only the
                // first category is shown.
                if (categories.containsAll(listOf(ShadeFinderCategory.DARKER, ShadeFinderCategory.COOLER))) {
                    PfCommons.getApplicationContext().getString(R.string.shade_finder_category_darker_cooler)
                } else if (categories.containsAll(listOf(ShadeFinderCategory.DARKER, ShadeFinderCategory.WARMER))) {
                    PfCommons.getApplicationContext().getString(R.string.shade_finder_category_darker_warmer)
                } else if (categories.containsAll(listOf(ShadeFinderCategory.LIGHTER, ShadeFinderCategory.COOLER))) {
                    PfCommons.getApplicationContext().getString(R.string.shade_finder_category_lighter_cooler)
                } else if (categories.containsAll(listOf(ShadeFinderCategory.LIGHTER, ShadeFinderCategory.WARMER))) {
                    PfCommons.getApplicationContext().getString(R.string.shade_finder_category_lighter_warmer)
                } else {
                    PfCommons.getApplicationContext().getString(categories[0].getStringResource())
                }
            } else {
                ""
            }
        }

        /**
         * Get map of at most five categories with corresponding available SKU item guid.
         * @param skuGuid SKU guid.
         * @return A completed skin toner SKU shade map.
         */
        @JvmStatic
        fun getSkuShadeMap(skuGuid: String): Map<String, List<ShadeFinderCategory>> {
            // Returns the cached map only when the SKU is present and its map is not empty;
            // otherwise an empty map, so callers never get null.
            if (shadeCache.containsKey(skuGuid)) {
                shadeCache[skuGuid]?.let { shadeFinderMap ->
                    if (!CollectionUtils.isEmpty(shadeFinderMap)) {
                        return shadeFinderMap
                    }
                }
            }
            return emptyMap()
        }

        /**
         * Get corresponding shade categories for SKU item.
         */
        @JvmStatic
        fun getShadeCategories(
            skuGuid: String,
            skuItemGuid: String
        ): List<ShadeFinderCategory> {
            // A SKU missing from the cache, an empty map, or an unknown or empty item entry all
            // give a single-element NONE list, never an empty list.
            if (shadeCache.containsKey(skuGuid)) {
                shadeCache[skuGuid]?.let { shadeFinderMap ->
                    if (!CollectionUtils.isEmpty(shadeFinderMap)) {
                        when {
                            shadeFinderMap.containsKey(skuItemGuid) ->
                                return if (!CollectionUtils.isEmpty(shadeFinderMap[skuItemGuid])) {
                                    // Returns a mutable copy, so the caller can change the list
                                    // without touching the cached one.
                                    shadeFinderMap[skuItemGuid]!!.toMutableList()
                                } else {
                                    Collections.singletonList(ShadeFinderCategory.NONE)
                                }
                        }
                    }
                }
            }
            return Collections.singletonList(ShadeFinderCategory.NONE)
        }

        /**
         * Find skuItem by shade category.
         * e.g. Given SKUItem1 with a category list containing categories <BEST_MATCH>,
         * Given SKUItem2 with a category list containing categories <COOLER>,
         * Given SKUItem3 with a category list containing categories <DARKER>,
         * Then it will return SKUItem1 when searching for <BEST_MATCH>,
         * otherwise return empty string.
         * @return Single skuGuid from a map looking for a shade category.
         */
        @JvmStatic
        fun findSkuItemByCategory(
            skuGuid: String,
            shadeCategory: ShadeFinderCategory
        ): String {
            // Walks the map in insertion order and returns the first item whose categories contain
            // shadeCategory. An uncached SKU yields an empty map, and so an empty string.
            getSkuShadeMap(skuGuid).forEach { (key, value) ->
                if (value.contains(shadeCategory)) {
                    return key
                }
            }
            return ""
        }

        /**
         * Get corresponding image path for imageView.
         * @return Perfect room image for the perfect SKU, otherwise the SKU menu popup path.
         */
        @JvmStatic
        fun getSkuSeriesImagePath(sku: SkuInfo, mode: SkuBeautyMode.FeatureMode): String {
            Log.debug("ShadeFinderUtils", "[getSkuSeriesImagePath] sku: ${sku}")
            // The perfect SKU has no menu popup path of its own here, so its image comes from the
            // template for the given feature mode.
            return if (SkuManager2.isPerfectInfo(sku)) {
                SkuTemplateUtils.getTemplateImageUrl(mode)
            } else {
                sku.menuPopupPath
            }
        }

        /**
         * The shade matching runs on the live makeup engine, which low-end devices don't get.
         */
        @JvmStatic
        fun isSupported(): Boolean = veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.CameraCtrl.isLiveCameraSupported()

        /**
         * Whether the ShadeFinder categories cache is available.
         *
         * @return Returns true if the ShadeFinder categories cache is available.
         */
        @JvmStatic
        fun hasShadeCache(): Boolean {
            // Becomes true once matchShadesAsync has cached at least one SKU with a best match.
            return !CollectionUtils.isEmpty(shadeCache)
        }

        /**
         * Clear the ShadeFinder categories cache.
         */
        @JvmStatic
        fun clearShadeCache() {
            // Besides emptying the cache, this resets the consultation camera mode to DEFAULT, so
            // clearing it also affects ConsultationModeUnit.
            shadeCache.clear()
            // end camera mode if exists
            ConsultationModeUnit.setCameraMode(ConsultationModeUnit.CameraMode.DEFAULT)
        }

        @JvmStatic
        fun cacheShadeMap(skuGuid: String, shadeFinderMap: Map<String, List<ShadeFinderCategory>>) {
            // The first stored map wins; a later call for the same SKU is ignored until the cache
            // is cleared.
            if (!shadeCache.containsKey(skuGuid)) {
                shadeCache[skuGuid] = shadeFinderMap
            }
        }

        @JvmStatic
        fun flattenPalettes(palettes: List<YMKPrimitiveData.PaletteData>): List<PaletteData> {
            Log.debug(
                "ShadeFinderUtils", "[flattenPalettes] Flatten all palettes. " +
                        "palettes#size()=${palettes.size}"
            )
            val paletteDatas = mutableListOf<PaletteData>()
            // Gives one PaletteData per effect color, indexed by its position in the palette and
            // tagged with the perfect SKU metadata. A palette with two effects yields indexes 0
            // and 1.
            palettes.forEach { palette ->
                val effects = PanelDataCenter.getEffectsForGroup(palette)
                when {
                    CollectionUtils.isEmpty(effects) -> {
                        Log.debug(
                            "ShadeFinderUtils", "[flattenPalettes] Skip palette=\"${palette.paletteId}\" " +
                                    "since it has no color."
                        )
                    }
                    else -> {
                        effects.forEachIndexed { index, item ->
                            paletteDatas.add(
                                PaletteData(
                                    SkuManager2.PERFECT_SKU_METADATA,
                                    palette,
                                    index,
                                    item.color
                                )
                            )
                        }
                    }
                }
            }
            Log.debug(
                "ShadeFinderUtils", "[flattenPalettes] All palettes are flattened. " +
                        "palettes#size()=${paletteDatas.size}"
            )
            return paletteDatas
        }

        fun flattenSkuItems(skuMetadata: SkuMetadata, palettes: List<YMKPrimitiveData.PaletteData>): List<PaletteData> {
            Log.debug(
                "ShadeFinderUtils", "[flattenSkuItems] Flatten all palettes. " +
                        "palettes#size()=${palettes.size}"
            )
            val paletteDatas = mutableListOf<PaletteData>()
            palettes.forEach { palette ->
                val rgb = skuMetadata.shadeFinderMapping[palette.paletteId]?.toIntOrNull(16)
                rgb?.let {
                    // Each kept palette gives exactly one PaletteData with index 0, unlike
                    // flattenPalettes, which gives one per effect.
                    paletteDatas.add(
                        PaletteData(
                            skuMetadata,
                            palette,
                            0,
                            it
                        )
                    )
                }
            }
            return paletteDatas
        }
    }
}
