/*
 * A list adapter for AI product swatches, choosing one of four row layouts from the product's
 * beauty mode and number of colors. Selection state feeds a background type, so neighbouring
 * selected rows draw as one joined strip. Each view holder binds the product's name and cropped
 * thumbnail, then the color swatches. Lipstick rows also load a mask bitmap asynchronously, tint
 * it with a shimmer color from a per-holder palette cache, and then load a gloss overlay. The
 * shared `colorMap` supplies shimmer flags for swatches, and each holder keeps its pending mask
 * and gloss loads so the next bind can cancel them.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.consultationmode

import app.colorlist.ItemListAdapter
import app.colorlist.SelectableAdapter
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.makeramen.roundedimageview.RoundedImageView
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.YMKPrimitiveData
import app.ai.panel.AIProductBasePanel
import makeup.pattern.PatternData
import transformation.CenterCrop2
import app.util.ResourceUtils
import java.util.Collections
import w.RoundedColorView
import w.TintableImageView

class AIProductAdapter(activity: Activity,
                       items: List<AIProductAdapter.ProductItem>,
                       colorMap: HashMap<String, YMKPrimitiveData.ColorData>)
    : ItemListAdapter<AIProductAdapter.ProductItem, AIProductAdapter.ProductViewHolder>(activity, listOf(*AIProductAdapter.ViewType.values())) {

    /**
     * `colorMap` is read on every bind and passed to the holder, so a map assigned here shows up
     * in rows as they are next bound. Its keys are matched against lowercased color codes.
     */
    var colorMap = colorMap

    init {
        setItems(items)
    }

    /**
     * The shape depends on whether this row and its two neighbours are selected. For example, with
     * positions 2, 3 and 4 selected, row 2 is LEFT, row 3 is MIDDLE and row 4 is RIGHT. A row
     * selected alone is SINGLE.
     */
    fun getBackgroundType(position: Int): BackgroundType {
        val checkPosition1 = position - 1
        val checkPosition2 = position + 1

        return if (!isSelectedPosition(position)) {
            BackgroundType.SINGLE

        } else if (isSelectedPosition(checkPosition1) && isSelectedPosition(checkPosition2)) {
            BackgroundType.MIDDLE

        } else if (isSelectedPosition(checkPosition1) && !isSelectedPosition(checkPosition2)) {
            BackgroundType.RIGHT

        } else if (!isSelectedPosition(checkPosition1) && isSelectedPosition(checkPosition2)) {
            BackgroundType.LEFT

        } else {
            // This branch is reached only for a selected row with neither neighbour selected.
            BackgroundType.SINGLE
        }
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val isSelected = isSelectedPosition(position)
        holder.itemView.isActivated = isSelected
        holder.itemView.isSelected = isSelected

        val type = getBackgroundType(position)
        val item = getItem(position)
        holder.bindItem(item, type, colorMap)
    }

    override fun getItemViewType(position: Int): Int {
        // The view type comes from the item, so each holder's layout has the swatch slots that
        // item's colors need.
        val item = getItem(position)
        return item.viewType
    }

    enum class BackgroundType {
        SINGLE,
        LEFT,
        RIGHT,
        MIDDLE
    }

    internal enum class ViewType : SelectableAdapter.ViewHolderFactory<ProductViewHolder> {
        ONE_COLOR {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color, parent, false)
                return ProductViewHolder(itemView)
            }
        },
        MULTI_COLOR_1 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_1_color, parent, false)
                return ProductViewHolder(itemView)
            }
        },
        MULTI_COLOR_2 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_2_color, parent, false)
                return ProductViewHolder(itemView)
            }
        },
        MULTI_COLOR_3 {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProductViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_product_color_eyeshadow_3_color, parent, false)
                return ProductViewHolder(itemView)
            }
        }
    }

    class ProductItem(val paletteId: String, val productName: String, val imagePath: String, val colorCodes: List<String>, internal val beautyMode: BeautyMode) : ItemListAdapter.ListItem {
        /**
         * Eye shadow uses the layout with one, two or three swatch slots to match the color count.
         * Zero or more than three colors falls back to the one-slot layout. Every other beauty
         * mode uses `ONE_COLOR`.
         */
        val viewType: Int
            get() {
                if (beautyMode == BeautyMode.EYE_SHADOW) {
                    return when (colorCodes.size) {
                        1 -> ViewType.MULTI_COLOR_1.ordinal
                        2 -> ViewType.MULTI_COLOR_2.ordinal
                        3 -> ViewType.MULTI_COLOR_3.ordinal
                        else -> ViewType.MULTI_COLOR_1.ordinal
                    }

                } else {
                    return ViewType.ONE_COLOR.ordinal
                }
            }
    }

    class ProductViewHolder(itemView: View) : SelectableAdapter.SelectableViewHolder(itemView) {
        val seriesText: TextView = itemView.findViewById(R.id.sku_series_text)
        val thumbnailImage: ImageView = itemView.findViewById(R.id.sku_series_thumbnail_image)
        val productItem: View = itemView.findViewById(R.id.productItem)
        val colorItemMask: TintableImageView = itemView.findViewById(R.id.colorItemMask)
        private val colorGlossMask: View = itemView.findViewById(R.id.colorGlossMask)
        /**
         * Each holder has its own unbounded cache of pattern parameters per palette id, loaded
         * through `PanelDataCenter` with the holographic lipstick guid. Load failures are absorbed
         * by `findPaletteInfo`.
         */
        val paletteExtraCache = CacheBuilder.newBuilder().build<String, PatternData.PatternParams>(
                CacheLoader.from<String, PatternData.PatternParams> { paletteId ->
                    PanelDataCenter.getPaletteExtra(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.guid, paletteId, com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper.getDefault())
                })

        /**
         * The row's mask and gloss loads. Cleared on each bind, so a load started for the product
         * this holder showed before never lands on the row it shows now.
         */
        private var maskTarget: CustomTarget<Bitmap>? = null
        private var glossTarget: CustomTarget<Bitmap>? = null

        fun bindItem(item: ProductItem, type: BackgroundType, colorMap: HashMap<String, YMKPrimitiveData.ColorData>) {
            Glide.with(colorItemMask).clear(maskTarget)
            Glide.with(colorGlossMask).clear(glossTarget)

            // The background drawable is chosen on every bind because a reused holder may have had
            // a different selection shape before.
            when (type) {
                BackgroundType.SINGLE -> {
                    productItem.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_1)
                }

                BackgroundType.LEFT -> {
                    productItem.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_2)
                }

                BackgroundType.RIGHT -> {
                    productItem.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_3)
                }

                BackgroundType.MIDDLE -> {
                    productItem.background = ResourceUtils.getDrawable(R.drawable.image_selector_multi_select_4)
                }

                else -> {

                }
            }

            seriesText.text = item.productName

            // The thumbnail is center-cropped at the scale from `getScale`: 0.7 for eye shadow and
            // 0.75 for other modes.
            Glide.with(itemView).load(item.imagePath)
                    .apply(RequestOptions()
                            .transform(CenterCrop2(getScale(item)))
                            .format(DecodeFormat.PREFER_ARGB_8888)
                    )
                    .into(thumbnailImage)

            val numColors = item.colorCodes.size
            // With no color codes, only the name and thumbnail are bound. Swatch views are left as
            // they were.
            if (numColors <= 0) {
                return
            }

            when (item.beautyMode) {
                BeautyMode.EYE_SHADOW -> {
                    // For eye shadow, each color code fills the slot with the same index (`color1`
                    // to `color3`). More than three colors only logs an error and binds no
                    // swatches.
                    when (numColors) {
                        1 -> bindColor1(AIProductBasePanel.normalizeColorCode(item.colorCodes[0]), colorMap)

                        2 -> {
                            bindColor1(AIProductBasePanel.normalizeColorCode(item.colorCodes[0]), colorMap)
                            bindColor2(AIProductBasePanel.normalizeColorCode(item.colorCodes[1]), colorMap)
                        }

                        3 -> {
                            bindColor1(AIProductBasePanel.normalizeColorCode(item.colorCodes[0]), colorMap)
                            bindColor2(AIProductBasePanel.normalizeColorCode(item.colorCodes[1]), colorMap)
                            bindColor3(AIProductBasePanel.normalizeColorCode(item.colorCodes[2]), colorMap)
                        }

                        else -> Log.error("AIProductAdapter", "color size is unexpected!")
                    }
                }

                BeautyMode.LIP_STICK -> {
                    val colorItemColor = itemView.findViewById<View>(R.id.colorItemColor)
                    // Only the first color code is used. `Color.parseColor` throws
                    // `IllegalArgumentException` if the normalized code plus "#" is not a valid
                    // color string.
                    colorItemColor.setBackgroundColor(Color.parseColor("#" + AIProductBasePanel.normalizeColorCode(item.colorCodes[0])))

                    // The default pattern id is looked up from a one-element list holding just
                    // this product.
                    val paletteData = Collections.singletonList(item)
                    val patternId = AIProductBasePanel.getDefaultPatternId(paletteData)

                    // `maskPath` stays null when there is no pattern id, which sends the bind down
                    // the no-mask path below.
                    var maskPath: String? = null
                    if (!TextUtils.isEmpty(patternId)) {
                        maskPath = YMKPrimitiveData.LipstickType.fromPatternId(patternId).maskPath
                    }

                    // The mask is loaded only when the pattern id maps to a non-empty mask path.
                    // Otherwise the mask view is cleared, as after a failed load.
                    if (!TextUtils.isEmpty(maskPath)) {
                        maskTarget = Glide.with(colorItemMask)
                                .asBitmap()
                                .load(maskPath)
                                .into(object : CustomTarget<Bitmap>() {
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        // The callbacks use the pattern id and palette id captured
                                        // from this bind, not the holder's current item.
                                        bindMask(patternId, item.paletteId, resource)
                                    }

                                    // A cleared load changes nothing here. The new bind sets the
                                    // mask views itself.
                                    override fun onLoadCleared(placeholder: Drawable?) {}

                                    override fun onLoadFailed(errorDrawable: Drawable?) {
                                        bindMask(patternId, item.paletteId, null)
                                    }
                                })
                    } else {
                        bindMask(patternId, item.paletteId, null)
                    }
                }

                else -> {
                    val colorItemColor = itemView.findViewById<View>(R.id.colorItemColor)
                    colorItemColor.setBackgroundColor(Color.parseColor("#" + AIProductBasePanel.normalizeColorCode(item.colorCodes[0])))
                }
            }
        }

        /**
         * This is the crop scale given to `CenterCrop2` for the thumbnail.
         */
        fun getScale(item: ProductItem) = when(item.beautyMode) {
            BeautyMode.EYE_SHADOW -> .7
            else -> .75
        }

        private fun bindColor1(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorData>) {
            val view = itemView.findViewById<View>(R.id.color1)
            bindColorView(colorCode, view, colorMap)
        }

        private fun bindColor2(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorData>) {
            val view = itemView.findViewById<View>(R.id.color2)
            bindColorView(colorCode, view, colorMap)
        }

        private fun bindColor3(colorCode: String, colorMap: HashMap<String, YMKPrimitiveData.ColorData>) {
            val view = itemView.findViewById<View>(R.id.color3)
            bindColorView(colorCode, view, colorMap)
        }

        private fun bindColorView(colorCode: String, view: View, colorMap: HashMap<String, YMKPrimitiveData.ColorData>) {
            val colorView = view.findViewById<RoundedColorView>(R.id.colorView)
            val shimmerImageView = view.findViewById<RoundedImageView>(R.id.textureShimmerImageView)

            // Lookup is by the lowercased code. A missing entry, or one that is not shimmer, hides
            // the shimmer texture.
            val colorData = colorMap[colorCode.lowercase()]
            if (colorData != null && colorData.isShimmer) {
                shimmerImageView.visibility = View.VISIBLE
            } else {
                shimmerImageView.visibility = View.GONE
            }

            // `colorCode` is expected to arrive without a leading "#".
            val colorCodeWithPrefix = "#$colorCode"
            val colorInt = Color.parseColor(colorCodeWithPrefix)
            colorView.setColor(colorInt)
        }

        private fun bindMask(patternId: String?, paletteId: String?, maskBitmap: Bitmap?) {
            // A missing bitmap, or a pattern id rejected by `isValidColorCode`, leaves a plain
            // mask: gloss hidden, a drawable wrapping the null bitmap, and no tint. Otherwise the
            // mask is tinted with the shimmer color and the gloss overlay is loaded.
            if (maskBitmap == null || !YMKPrimitiveData.isValidColorCode(patternId)) {
                colorGlossMask.visibility = View.GONE
                colorItemMask.setImageDrawable(BitmapDrawable(colorItemMask.context.resources, maskBitmap))
                colorItemMask.clearTint()
            } else {
                val patternParams = findPaletteInfo(paletteId, paletteExtraCache)
                // When the cache returns `DEFAULT_PARAMS` (also the result on any load error), the
                // tint falls back to `YMKPrimitiveData.DEFAULT_COLOR` instead of the params'
                // shimmer color.
                val shimmerColor = if ((patternParams != PatternData.DEFAULT_PARAMS)) patternParams.shimmerColorInt else YMKPrimitiveData.DEFAULT_COLOR
                colorItemMask.setImageBitmap(maskBitmap)
                colorItemMask.setColorFilter(ColorStateList.valueOf(shimmerColor))
                applyGloss()
            }
        }

        /**
         * The gloss view becomes visible whether the load succeeds or fails. On failure it gets a
         * drawable wrapping no bitmap. The target is kept so the next bind can clear it.
         */
        private fun applyGloss() {
            glossTarget = Glide.with(colorGlossMask)
                    .asBitmap()
                    .load(YMKPrimitiveData.getGlossMaskPath())
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            colorGlossMask.background =  BitmapDrawable(colorGlossMask.context.resources, resource)
                            colorGlossMask.visibility = View.VISIBLE
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            colorGlossMask.background =  BitmapDrawable(colorGlossMask.context.resources, null as Bitmap?)
                            colorGlossMask.visibility = View.VISIBLE
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
        }

        /**
         * Any throwable from the cache becomes `DEFAULT_PARAMS`. This includes a null palette id,
         * which `LoadingCache.get` rejects, and a failing or null-returning loader.
         */
        private fun findPaletteInfo(paletteId: String?, paletteExtraCache: LoadingCache<String, PatternData.PatternParams>): PatternData.PatternParams {
            return try {
                paletteExtraCache.get(paletteId)
            } catch (ignore: Throwable) {
                PatternData.DEFAULT_PARAMS
            }

        }
    }
    companion object Companion {

    }
}
